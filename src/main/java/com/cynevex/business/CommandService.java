/*
 * Handles command intents that carry a sender and a command string, and shows a long Toast when
 * either is missing or the command is not recognised. For a command starting with "display " in
 * any case, it splits the rest of the text into free-text items and items matching Cynevex texts
 * from ObjectStore. It then starts DisplayCommandActivity with that ordered sequence and a Bundle
 * of the matched bitmaps keyed by image URL. handleDisplayCommand does the matching, using the
 * flattened text list built by buildCynevexTextsByTextContent and the free-text filtering in
 * addFreeText.
 */
package com.cynevex.business;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.cynevex.data.storage.ObjectStore;
import com.cynevex.cynevex.Cynevex;
import com.cynevex.ui.commanddisplay.DisplayCommandActivity;

import java.util.ArrayList;
import java.util.List;

public class CommandService extends WakefulIntentService {

    /**
     * Both extras must be present as strings, or doWakefulWork shows an error Toast instead of
     * running the command.
     */
    private static final String SENDER_EXTRA = "sender";
    private static final String COMMAND_EXTRA = "command";

    //-- Commands
    //   display - shows the given text, with the registered Cynevex texts replaced by their images
    private static final String DISPLAY_COMMAND = "display ";

    /**
     * Android constructs services on the main thread, so this Handler belongs to the main looper
     * and displayErrorInToast shows its Toast there, whatever thread calls doWakefulWork.
     */
    private final Handler handler = new Handler();

    public CommandService() {
        super(CommandService.class.getName());
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        acquireStaticLock(this);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void doWakefulWork(Intent intent) {

        String sender = intent.getStringExtra(SENDER_EXTRA);
        String command = intent.getStringExtra(COMMAND_EXTRA);

        if (sender == null) {
            displayErrorInToast("Missing sender extrain command");
        } else if (command == null) {
            displayErrorInToast("Missing command extra in command");
        } else {
            // The prefix check ignores case but needs the trailing space, so "display" alone or
            // "displayhi" is reported as unknown. For "Display hi", dropping the 8 prefix
            // characters leaves "hi".
            if (command.toLowerCase().startsWith(DISPLAY_COMMAND)) {
                command = command.substring(DISPLAY_COMMAND.length());
                handleDisplayCommand(sender, command);
            } else {
                String message = String.format("Unknown command [%s] sent by [%s]", command, sender);
                displayErrorInToast(message);
            }
        }

    }

    private void displayErrorInToast(final String message) {
        final Context applicationContext = getApplicationContext();
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(applicationContext, message, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Splits the command into free text and Cynevex matches by greedy longest match. With texts "hi"
     * and "hi there", "Hi there you" gives a Cynevex item "Hi there" and the free text " you".
     */
    private void handleDisplayCommand(String sender, String command) {

        ObjectStore store = ObjectStore.getInstance(this);
        List<Cynevex> siines = store.getSiines();

        // Rebuilt for every display command from the current store contents.
        List<CynevexTextItem> cynevexTexts = buildCynevexTextsByTextContent(siines);

        int currentStart = 0;
        List<DisplayCommandItem> displayCommandSequence = new ArrayList<DisplayCommandItem>();
        Bundle bitmapBundle = new Bundle();
        // Unmatched characters are appended one at a time and flushed only when a match starts or
        // the input ends, so a run of them becomes a single item.
        String currentFreeText = "";
        while (currentStart < command.length()) {
            String currentInput = command.substring(currentStart);
            String currentInputLowercase = currentInput.toLowerCase();

            CynevexTextItem currentMatchingText = null;
            for (CynevexTextItem cynevexText : cynevexTexts) {
                String textContent = cynevexText.text;
                // Both sides are lowercase, since the texts were lowercased when built, so
                // matching ignores case.
                if (currentInputLowercase.startsWith(textContent)) {
                    // The strict comparison keeps the earlier entry when two texts have equal
                    // length, so the first Cynevex in getSiines order wins a shared text.
                    if (currentMatchingText == null || (textContent.length() > currentMatchingText.text.length())) {
                        currentMatchingText = cynevexText;
                    }
                }
            }

            if (currentMatchingText == null) {
                currentFreeText += currentInput.charAt(0);
                currentStart += 1;
            } else {
                if (!currentFreeText.equals("")) {
                    addFreeText(displayCommandSequence, currentFreeText);
                    currentFreeText = "";
                }
                String imageUrl = currentMatchingText.imageUrl;
                Long cynevexId = currentMatchingText.cynevexId;
                // This slice has the same length as the lowercase text, so it is the matched span
                // in the sender's own casing.
                String originalText = currentInput.substring(0, currentMatchingText.text.length());
                Bitmap bitmap = store.getBitmap(this, imageUrl);
                // Keyed by image URL, so repeated matches of one Cynevex put a single bitmap in the
                // bundle.
                bitmapBundle.putParcelable(imageUrl, bitmap);
                CynevexTextItem cynevexTextCopy = new CynevexTextItem(cynevexId, originalText, imageUrl);
                displayCommandSequence.add(new DisplayCommandItem(cynevexTextCopy));
                // Texts are never empty, so each pass advances currentStart by at least one and
                // the loop ends.
                currentStart += currentMatchingText.text.length();
            }
        }

        // Flushes trailing unmatched input. For "hi you" with the text "hi", " you" is still
        // pending at this point.
        if (!currentFreeText.equals("")) {
            addFreeText(displayCommandSequence, currentFreeText);
        }

        DisplayCommandActivity.start(this, displayCommandSequence, bitmapBundle);
    }

    private void addFreeText(List<DisplayCommandItem> displayCommandSequence, String currentFreeText) {
        // Whitespace-only chunks are dropped, but other chunks keep their spaces. A lone " "
        // between two matches is discarded, while " you" is kept as " you".
        if (!currentFreeText.trim().equals("")) {
            displayCommandSequence.add(new DisplayCommandItem(currentFreeText));
        }
    }


    /**
     * Flattens every Cynevex's texts into one list of trimmed, lowercase entries. Null text lists,
     * null texts and blank texts are skipped; duplicates are kept.
     */
    private List<CynevexTextItem> buildCynevexTextsByTextContent(List<Cynevex> siines) {

        ArrayList<CynevexTextItem> cynevexTexts = new ArrayList<CynevexTextItem>();

        for (Cynevex cynevex : siines) {
            Long cynevexId = cynevex.getId();
            List<Cynevex.Text> texts = cynevex.getTexts();
            if (texts != null) {
                for (Cynevex.Text textHolder : texts) {
                    if (textHolder.text != null) {
                        String textContent = textHolder.text.trim().toLowerCase();
                        if (textContent.length() > 0) {
                            cynevexTexts.add(new CynevexTextItem(cynevexId, textContent, cynevex.getImageURL()));
                        }
                    }
                }
            }
        }

        return cynevexTexts;
    }
}
