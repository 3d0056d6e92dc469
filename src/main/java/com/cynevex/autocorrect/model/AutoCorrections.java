/*
 * Keeps one shared set of autocorrections: shortcuts and word corrections, each keyed by a
 * lowercased source, plus the sources of word corrections the user deleted. On the first
 * getInstance call the object is deserialized from a private app file, or created empty, and then
 * merged with a text asset bundled with the app. The MD5 digest of that asset is compared with the
 * stored one, so the merge runs only when the asset changed. Each user edit changes the maps and
 * then rewrites the whole object to the file through save. Each path that adds an entry first
 * checks the other map, and findAutoCorrection gives shortcuts precedence over word corrections.
 */
package com.cynevex.autocorrect.model;

import android.content.Context;
import android.util.Pair;

import com.cynevex.ime.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import znq.android.utils.logging.DebugLog;

/**
 * Stores all the auto corrections to be used by the engine, as are all data like <i>shortcuts</i>, <i>word corrections</i>, but also the storing of
 * all the user actions on them (like <i>disabled shortcuts</i>, or <i>edited word corrections</i>)
 */
public class AutoCorrections implements Serializable {
   private static final long serialVersionUID = 1L;
   /**
    * Only the first colon splits a line, so "a:b:c" gives source "a" and target "b:c".
    */
   private static final char SOURCE_TARGET_SEPARATOR = ':';
   /**
    * A line exactly equal to this ends the shortcut section; every later line is read as a word
    * correction.
    */
   private static final String SHORTCUT_WORDCORRECTION_SEPARATOR = "--";
   private static final String AUTO_CORRECTIONS_FILE_NAME = "AutoCorrections.data";
   private static final String ASSETS_FILE_NAME = "autocorrections/autocorrections.txt";
   /**
    * Created lazily in getInstance under the class lock.
    */
   private static AutoCorrections instance;
   private Map<String, Shortcut> shortcutsBySource = new HashMap<String, Shortcut>();
   private Map<String, WordCorrection> wordCorrectionsBySource = new HashMap<String, WordCorrection>();
   /**
    * Kept so the asset merge does not recreate a word correction the user removed; an entry is
    * cleared when the user recreates that source or the asset adds a shortcut for it.
    */
   private Set<String> deletedWordCorrections = new HashSet<String>();
   /**
    * Not serialized, so loadFromLocalStorage must set it after reading; save and every
    * InvalidInputException message depend on it.
    */
   private transient Context applicationContext;
   /**
    * MD5 of the asset at the last merge; null on a fresh object or when MD5 is unavailable, which
    * forces the next merge.
    */
   private byte[] apkDataSignature;

   private static final String TAG = AutoCorrections.class.getSimpleName();

   /**
    * Synchronized so concurrent first calls, such as the preload thread and a caller, load and
    * merge only once; later calls ignore the context passed.
    */
   public static synchronized AutoCorrections getInstance(Context context) {
      if (instance == null) {
         instance = loadFromLocalStorage(context);
         instance.updateFromApkData();
      }
      return instance;
   }

   /**
    * Pays the file and asset loading cost on a background thread; the result is dropped because
    * getInstance caches it.
    */
   public static void preloadAsynchronously(final Context context) {
      new Thread() {
         @Override
         public void run() {
            AutoCorrections.getInstance(context);
         }
      }.start();
   }

   /**
    * A missing file, as on first run, silently yields an empty object; any other failure is logged
    * and also yields an empty object, whose null signature makes the asset merge refill it.
    */
   private static AutoCorrections loadFromLocalStorage(Context context) {
      long startLocalLoading = System.currentTimeMillis();
      Context appContext = context.getApplicationContext();
      AutoCorrections autocorrections;
      ObjectInputStream is = null;
      try {
         is = new ObjectInputStream(appContext.openFileInput(AUTO_CORRECTIONS_FILE_NAME));
         autocorrections = (AutoCorrections) is.readObject();
      } catch (FileNotFoundException e) {
         autocorrections = new AutoCorrections();
      } catch (Exception e) {
         DebugLog.e(TAG, "Could not save the autocorrections local data", e);
         autocorrections = new AutoCorrections();
      } finally {
         if (is != null) {
            try {
               is.close();
            } catch (IOException e) {
            }
         }
      }
      // Deserialization leaves the transient context null, so it is set here for both the loaded
      // and the new object.
      autocorrections.applicationContext = appContext;
      DebugLog.d(TAG, "Loaded autocorrections from local storage, duration in ms: " + (System.currentTimeMillis() - startLocalLoading));
      return autocorrections;
   }

   /**
    * Returns a new list sorted by source, since Shortcut compares sources; the elements are the
    * stored objects, so toggling one through toggleShortcut changes the lookup result.
    */
   public List<Shortcut> shortcutsAsList() {
      List<Shortcut> shortcuts = new ArrayList<Shortcut>(shortcutsBySource.values());
      Collections.sort(shortcuts);
      return shortcuts;
   }

   public List<WordCorrection> wordCorrectionsAsList() {
      List<WordCorrection> wordCorrections = new ArrayList<WordCorrection>(wordCorrectionsBySource.values());
      Collections.sort(wordCorrections);
      return wordCorrections;
   }

   /**
    * Lookup is by the given object's source; when nothing was removed, no tombstone is recorded
    * and nothing is saved.
    */
   public void deleteWordCorrection(WordCorrection wordCorrection) {
      WordCorrection removed = wordCorrectionsBySource.remove(wordCorrection.getSource());
      if (removed != null) {
         deletedWordCorrections.add(wordCorrection.getSource());
         save();
      }
   }

   /**
    * The source is trimmed and lowercased to match lookup keys, while the target keeps its case,
    * so " Teh " and " The " become teh -> The. The checks run in order and the first failing one
    * throws before anything changes or is saved.
    */
   public void createWordCorrection(String enteredSource, String enteredTarget) throws InvalidInputException {
      String source = enteredSource.trim().toLowerCase();
      String target = enteredTarget.trim();
      if (source.length() == 0) {
         throw new InvalidInputException(applicationContext.getString(R.string.word_correction_source_empty));
      }
      if (target.length() == 0) {
         throw new InvalidInputException(applicationContext.getString(R.string.word_correction_target_empty));
      }
      if (shortcutsBySource.containsKey(source)) {
         throw new InvalidInputException(applicationContext.getString(R.string.shortcut_already_exist));
      }
      if (wordCorrectionsBySource.containsKey(source)) {
         throw new InvalidInputException(applicationContext.getString(R.string.word_correction_already_exist));
      }
      WordCorrection.createAndPutByUser(wordCorrectionsBySource, source, target);
      // The source is live again, so it is no longer marked as deleted.
      deletedWordCorrections.remove(source);
      save();
   }

   /**
    * A disabled shortcut stays in the map, so findAutoCorrection returns null for its source
    * instead of trying word corrections.
    */
   public void toggleShortcut(Shortcut shortcut) {
      shortcut.toggle();
      save();
   }

   /**
    * Only the target is checked; the source, and so the map key, stays unchanged.
    */
   public void updateWordCorrectionTarget(WordCorrection wordCorrection, String newTarget) throws InvalidInputException {
      String target = newTarget.trim();
      if (target.length() == 0) {
         throw new InvalidInputException(applicationContext.getString(R.string.word_correction_target_empty));
      }
      wordCorrection.setTargetByUser(target);
      save();
   }

   /**
    * Writes the whole object each time; an IO failure is only logged, so the in-memory change
    * stays but is absent from the file on the next load.
    */
   private void save() {
      ObjectOutputStream out = null;
      try {
         long start = System.currentTimeMillis();
         // MODE_PRIVATE replaces any existing file content.
         out = new ObjectOutputStream(applicationContext.openFileOutput(AUTO_CORRECTIONS_FILE_NAME, Context.MODE_PRIVATE));
         out.writeObject(this);
         DebugLog.d(TAG, "Saved auto corrections, duration in ms: " + (System.currentTimeMillis() - start));
      } catch (IOException e) {
         DebugLog.e(TAG, "Could not save the autocorrections local data", e);
      } finally {
         if (out != null) {
            try {
               out.close();
            } catch (IOException e) {
            }
         }
      }
   }

   /*
    * Merges the shortcuts and word corrections of the asset into the local data without losing the user's modifications: deleted word
    * corrections are not recreated, and word corrections are only updated while the user has not modified them. An MD5 signature of the
    * asset is stored, so the merge only runs when the asset has changed (or when no signature can be computed).
    */
   private void updateFromApkData() {
      List<Pair<String, String>> shortcutsToCreate = new ArrayList<Pair<String, String>>();
      List<Pair<String, String>> wordCorrectionsToCreate = new ArrayList<Pair<String, String>>();

      MessageDigest messageDigest = getMessageDigestInstanceOrNull();
      readApkAutoCorrectionAsset(shortcutsToCreate, wordCorrectionsToCreate, messageDigest);
      // The digest covers exactly the bytes that passed through the DigestInputStream while
      // reading the asset.
      byte[] newApkDataSignature = messageDigest != null ? messageDigest.digest() : null;
      // A fresh object's signature is null, so the first run always merges; with MD5 unavailable
      // the merge runs on every load.
      if (newApkDataSignature == null || !Arrays.equals(newApkDataSignature, apkDataSignature)) {
         updateShortcuts(shortcutsToCreate);
         updateWordCorrections(wordCorrectionsToCreate);
         // Set before save so the stored file holds the signature together with the merged data.
         apkDataSignature = newApkDataSignature;
         DebugLog.d(TAG, "Updated from APK");
         save();
      }
   }

   /**
    * Returns null instead of throwing, so the asset is still read and merged without a signature.
    */
   private MessageDigest getMessageDigestInstanceOrNull() {
      MessageDigest messageDigest = null;
      try {
         messageDigest = MessageDigest.getInstance("MD5");
      } catch (NoSuchAlgorithmException e) {
         DebugLog.e(TAG, "Could not find MD5 algorithm", e);
      }
      return messageDigest;
   }

   /**
    * Fills both lists in asset order: shortcut lines, then "--", then word correction lines. Lines
    * starting with # are skipped, and so are lines without a usable colon or with an empty trimmed
    * source or target.
    */
   private void readApkAutoCorrectionAsset(List<Pair<String, String>> shortcutsToCreate, List<Pair<String, String>> wordCorrectionsToCreate,
                                           MessageDigest messageDigest) {
      long startReadingAsset = System.currentTimeMillis();
      InputStream in = null;
      try {
         Set<String> shortcutSources = new HashSet<String>();
         InputStream originalIn = applicationContext.getAssets().open(ASSETS_FILE_NAME);
         in = messageDigest != null ? new DigestInputStream(originalIn, messageDigest) : originalIn;
         BufferedReader buffreader = new BufferedReader(new InputStreamReader(in));
         String line;
         boolean shortcutsRead = false;
         while ((line = buffreader.readLine()) != null) {
            if (line.equals(SHORTCUT_WORDCORRECTION_SEPARATOR)) {
               shortcutsRead = true;
            } else if (!line.startsWith("#")) {
               int separatorPosition = line.indexOf(SOURCE_TARGET_SEPARATOR);
               // "brb:be right back" has the separator at 3 and gives brb -> "be right back";
               // "brb:" fails the second check.
               if (separatorPosition != -1 && separatorPosition + 1 < line.length()) {
                  String source = line.substring(0, separatorPosition).trim().toLowerCase();
                  String target = line.substring(separatorPosition + 1).trim();
                  if (source.length() > 0 && target.length() > 0) {
                     if (shortcutsRead) {
                        // Word corrections whose source is also an asset shortcut are dropped;
                        // this works because all shortcut lines come before the separator.
                        if (!shortcutSources.contains(source)) {
                           wordCorrectionsToCreate.add(Pair.create(source, target));
                        }
                     } else {
                        shortcutsToCreate.add(Pair.create(source, target));
                        shortcutSources.add(source);
                     }
                  }
               }
            }
         }
      } catch (Exception e) {
         DebugLog.e(TAG, "Could not read the autocorrections APK data", e);
      } finally {
         if (in != null) {
            try {
               in.close();
            } catch (IOException e) {
            }
         }
      }
      DebugLog.d(TAG, "Read APK autocorrection asset, duration in ms: " + (System.currentTimeMillis() - startReadingAsset));
   }

   /**
    * Existing shortcuts get the asset target and keep their enabled state. New sources are created
    * enabled. A source already held by a word correction is skipped. For repeated shortcut sources
    * in the asset, the last target wins.
    */
   private void updateShortcuts(List<Pair<String, String>> shortcutsToCreate) {
      int createdShortcuts = 0;
      int updatedShortcuts = 0;
      for (Pair<String, String> shortcutToCreate : shortcutsToCreate) {
         String source = shortcutToCreate.first;
         String target = shortcutToCreate.second;
         Shortcut shortcut = shortcutsBySource.get(source);
         if (shortcutExistsAndHasDifferentTarget(target, shortcut)) {
            shortcut.setTarget(target);
            updatedShortcuts++;
         } else if (sourceDoesntExistAtAll(shortcut, source)) {
            Shortcut.createAndPut(shortcutsBySource, source, target);
            createdShortcuts++;
            // The source now belongs to a shortcut, so its deletion mark no longer applies.
            if (sourceExistedInWordCorrectionsAndHasBeenDeleted(source)) {
               deletedWordCorrections.remove(source);
            }
         }
      }
      DebugLog.d(TAG, String.format("Reading from APK Asset, created %d shortcuts and updated %d shortcuts", createdShortcuts, updatedShortcuts));
   }

   private boolean sourceExistedInWordCorrectionsAndHasBeenDeleted(String source) {
      return deletedWordCorrections.contains(source);
   }

   private boolean shortcutExistsAndHasDifferentTarget(String target, Shortcut shortcut) {
      return shortcut != null && !shortcut.getTarget().equals(target);
   }

   /**
    * True only when the source is in neither map.
    */
   private boolean sourceDoesntExistAtAll(Shortcut shortcut, String source) {
      return shortcut == null && !wordCorrectionsBySource.containsKey(source);
   }

   /**
    * Skips sources held by shortcuts. A missing entry is created unless the user deleted it. An
    * existing one gets the asset target only under shouldUpdate.
    */
   private void updateWordCorrections(List<Pair<String, String>> wordCorrectionsToCreate) {
      int createdWordCorrections = 0;
      int updatedWordCorrections = 0;
      for (Pair<String, String> wordCorrectionToCreate : wordCorrectionsToCreate) {
         String source = wordCorrectionToCreate.first;
         String target = wordCorrectionToCreate.second;
         if (sourceDoesntExistInShortcuts(source)) {
            WordCorrection wordCorrection = wordCorrectionsBySource.get(source);
            if (wordCorrectionNeverExisted(wordCorrection, source)) {
               WordCorrection.createAndPutFromUpdate(wordCorrectionsBySource, source, target);
               createdWordCorrections++;
            } else if (shouldUpdate(wordCorrection, target)) {
               wordCorrection.setTargetOnUpdate(target);
               updatedWordCorrections++;
            }
         }
      }
      DebugLog.d(TAG, String.format("Reading from APK Asset, created %d word corrections and updated %d word corrections", createdWordCorrections, updatedWordCorrections));
   }

   /**
    * User edits are kept: the target changes only while isNotUserModified reports true and the
    * asset target differs.
    */
   private boolean shouldUpdate(WordCorrection wordCorrection, String target) {
      return wordCorrection.isNotUserModified() && !target.equals(wordCorrection.getTarget());
   }

   /**
    * A null entry whose source is in deletedWordCorrections was removed by the user and must stay
    * absent.
    */
   private boolean wordCorrectionNeverExisted(WordCorrection wordCorrection, String source) {
      return wordCorrection == null && !deletedWordCorrections.contains(source);
   }

   private boolean sourceDoesntExistInShortcuts(String source) {
      return !shortcutsBySource.containsKey(source);
   }

   /**
    * Returns the correction for the given string, lowercases the word before looking in the dictionary
    * 
    * @param in the word to correct
    * @return corrected word if corrected otherwise returns null
    */
   public String findAutoCorrection(String in) {
      String out = null;
      in = in.toLowerCase();
      // A shortcut match decides the result even when disabled, in which case null is returned
      // without consulting word corrections.
      Shortcut shortcut = shortcutsBySource.get(in);
      if (shortcut != null) {
         if (shortcut.isEnabled()) {
            out = shortcut.getTarget();
         }
      } else {
         WordCorrection dic = wordCorrectionsBySource.get(in);
         if (dic != null) {
            // Word corrections have no enabled flag, so any match is returned.
            out = dic.getTarget();
         }
      }
      return out;
   }
}
