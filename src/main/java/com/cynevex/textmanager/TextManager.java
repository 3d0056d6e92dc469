package com.cynevex.textmanager;

import com.cynevex.autocorrect.model.AutoCorrections;
import com.cynevex.cynevex.Cynevex;
import com.cynevex.cynevex.WerdDBManager;
import com.cynevex.data.SharedPreferencesManager;
import com.cynevex.data.storage.db.DBAdapter;
import com.cynevex.ime.CynevexInputMethodService;

import java.util.ArrayList;
import java.util.List;

import znq.android.utils.logging.DebugLog;

/**
 * Puts what the keys, tracks, completions and sliders produce into the editor. Letters typed on the
 * keys are composed into a word while the field allows it; the word is learned when a space,
 * punctuation or enter ends it. Every change is told to the {@link TextListener}s.
 */
public final class TextManager implements CynevexListener {

	/**
	 * How far back the previous word is looked for when spacing inserted texts.
	 */
	private static final int PREVIOUS_WORD_LOOKUP_LENGTH = 48;

	private final CynevexInputMethodService inputMethodService;
	private final WerdLearner werdLearner;
	private final BarsSpaceRules spaceRules;
	private final SharedPreferencesManager preferencesManager;
	private final List<TextListener> textListeners = new ArrayList<TextListener>();

	/**
	 * Rebuilt for every new input, which drops the composing state of the last one.
	 */
	private TextConnection textConnection;

	/**
	 * The connection that output last, the text it gave and what was put into the editor for it
	 * (the text with the space put before it, if any).
	 */
	private CynevexConnection lastConnection;
	private String lastText;
	private String lastOutput;

	public TextManager(final CynevexInputMethodService ims) {
		this.inputMethodService = ims;
		this.werdLearner = WerdLearner.getInstance(new WerdDBManager(DBAdapter.getDBAdapterInstance(ims)));
		this.textConnection = new TextConnection(ims, werdLearner);
		this.spaceRules = new BarsSpaceRules(ims);
		this.preferencesManager = new SharedPreferencesManager(ims);
	}

	/**
	 * A new input started: its cursor is read afresh and nothing typed before carries over.
	 */
	public void restartInput() {
		textConnection = new TextConnection(inputMethodService, werdLearner);
		forgetLastConnection();
		notifyTextListeners();
	}

	/**
	 * The cursor moved. When it is not where the last edit left it, the user moved it: the word
	 * being composed is left as it is.
	 */
	public void onUpdateSelection(final int selStart, final int selEnd) {
		DebugLog.logMethodVerbose(selStart, selEnd, textConnection.getExpectedCursorPos());
		// The manager's own edits leave the cursor at the expected position. Any other position is
		// taken as the user moving it.
		if (selEnd != textConnection.getExpectedCursorPos()) {
			// The word left behind by the move is not learned.
			textConnection.finishComposing(TextConnection.DONT_LEARN);
			final ExtractedTextHolder extractedTextHolder = textConnection.buildNewExtractedTextHolder();
			if (extractedTextHolder != null) {
				// The expected position is read from the editor again so the next update compares
				// against it. When the editor gives no extracted text, the expected position stays
				// as it was.
				textConnection.updateExpectedCursorPos(extractedTextHolder);
			}
			// Otherwise a repeated tap would replace text away from the new cursor.
			forgetLastConnection();
		}
		notifyTextListeners();
	}

	/**
	 * A hardware key was typed: it ends the word being composed.
	 */
	public void onHardKey() {
		textConnection.finishComposing(TextConnection.DONT_LEARN);
		forgetLastConnection();
		notifyTextListeners();
	}

	/**
	 * Types the output of a key.
	 */
	public void onCharacter(final CynevexConnection c) {
		typeCharacter(c);
		// Kept so the next press of the same key continues its cycle of texts instead of
		// restarting.
		lastConnection = c;
		notifyTextListeners();
	}

	/**
	 * Types the output of a key that is not remembered as the last one.
	 */
	public void onForgettingClick(final CynevexConnection c) {
		typeCharacter(c);
		// The next press of this key therefore starts again from its first text.
		forgetLastConnection();
		notifyTextListeners();
	}

	public CynevexConnection getLastCynevexConnection() {
		return lastConnection;
	}

	/**
	 * Deletes the character before the cursor.
	 */
	public void onDelete() {
		// Inside a word the composition shrinks by one. Otherwise one character before the cursor
		// is replaced with nothing.
		if (textConnection.isComposing()) {
			textConnection.removeCharactersFromComposition(1);
		} else {
			textConnection.replaceTextBeforeCursor(1, "");
		}
		forgetLastConnection();
		notifyTextListeners();
	}

	/**
	 * Ends the word and sends a new line, which the editor may take as its action.
	 */
	public void onEnter() {
		// The word is finished and learned before the new line is sent, so the line stays out of
		// it.
		textConnection.finishComposing(TextConnection.LEARN);
		textConnection.replaceTextBeforeCursor(0, "\n");
		forgetLastConnection();
		notifyTextListeners();
	}

	/**
	 * Ends the word and types a space. A word typed on the keys is replaced by its auto-correction
	 * first, when word correction is on.
	 * 
	 * @param plainSpaceOnKeyboard true when the press came on the keyboard already in view
	 */
	public void onSpace(final boolean plainSpaceOnKeyboard) {
		final String word = textConnection.getComposingText().toString();
		// The second argument is how many composed characters the correction replaces, here the
		// whole word. Example: a 3-letter word with a correction has all 3 letters replaced.
		if (plainSpaceOnKeyboard && word.length() > 0 && preferencesManager.isWordCorrectionEnabled()) {
			final String correction = AutoCorrections.getInstance(inputMethodService).findAutoCorrection(word);
			if (correction != null) {
				textConnection.addToComposition(correction, word.length());
			}
		}
		// What is learned is the composition after any correction.
		textConnection.finishComposing(TextConnection.LEARN);
		textConnection.replaceTextBeforeCursor(0, " ");
		forgetLastConnection();
		notifyTextListeners();
	}

	/**
	 * Inserts the text a slider module rendered.
	 */
	public void onSpecialModule(final String output) {
		textConnection.finishComposing(TextConnection.LEARN);
		insertWithSpacing(output);
		forgetLastConnection();
		notifyTextListeners();
	}

	/**
	 * Puts the chosen completion in place of the word being composed, or inserts it when no word
	 * is composed. The completion is not learned here: its widget counts it.
	 */
	public void onCompletion(final Cynevex werd, final boolean fromDb) {
		// Only the completion's first text is used.
		final String text = werd.getTexts().get(0).text;
		if (textConnection.isComposing()) {
			// Replaces the whole composed word.
			textConnection.addToComposition(text, textConnection.getComposingText().length());
			textConnection.finishComposing(TextConnection.DONT_LEARN);
		} else {
			insertWithSpacing(text);
		}
		forgetLastConnection();
		notifyTextListeners();
	}

	public boolean hasText() {
		return textConnection.hasText();
	}

	/**
	 * The word being composed, empty when there is none.
	 */
	public String getComposingText() {
		return textConnection.getComposingText().toString();
	}

	public void addTextListener(final TextListener textListener) {
		// A listener is added once, however often it is registered.
		if (!textListeners.contains(textListener)) {
			textListeners.add(textListener);
		}
	}

	public void removeTextListener(final TextListener textListener) {
		textListeners.remove(textListener);
	}

	/**
	 * True when a text starting with the character always takes a space before it.
	 */
	public boolean needPrecedingSpace(final char c) {
		return Character.isLetterOrDigit(c);
	}

	/**
	 * True when a text starting with the character takes no space before it (spacing rules).
	 */
	public boolean needNoPrecedingSpace(final char c) {
		return spaceRules.noSpaceBefore(String.valueOf(c));
	}

	/*
	 * CynevexListener
	 */

	/**
	 * Inserts the text of a track or syntax word, spaced from the text before it. Tapping the same
	 * word again replaces what it inserted with its next text.
	 */
	@Override
	public void onClick(final CynevexConnection c) {
		textConnection.finishComposing(TextConnection.LEARN);
		// Tapping the same connection again steps to its next text and swaps it in.
		if (c == lastConnection) {
			c.incrementIndex();
			final String text = c.getText();
			// When the next text equals the last one, nothing is replaced and the text is inserted
			// again below.
			if (!text.equals(lastText)) {
				// The space put before the last text is kept. Example: last output " cat" and next
				// text "cats" give " cats", replacing 4 characters.
				final String output = lastOutput.substring(0, lastOutput.length() - lastText.length()) + text;
				textConnection.replaceTextBeforeCursor(lastOutput.length(), output);
				lastText = text;
				lastOutput = output;
				notifyTextListeners();
				return;
			}
		} else {
			// A different connection starts from its first text.
			c.reset();
		}
		lastText = c.getText();
		lastOutput = insertWithSpacing(lastText);
		lastConnection = c;
		notifyTextListeners();
	}

	@Override
	public boolean clickCausesNavigation(final CynevexConnection c) {
		return false;
	}

	@Override
	public boolean onLongClick(final CynevexConnection c) {
		return false;
	}

	/*
	 * Helpers
	 */

	/**
	 * Letters are composed into the word while the field allows composition; anything else ends
	 * the word and is committed.
	 */
	private void typeCharacter(final CynevexConnection c) {
		// Only a new key restarts its cycle. The same key continues from where it was.
		if (c != lastConnection) {
			c.reset();
		}
		final String text = c.getText();
		// Text is composed only when the configuration allows it and the text holds a letter.
		// Anything else ends the word first.
		if (inputMethodService.getConfiguration().shouldUseCompositionMode()
				&& WerdLearner.COMPOSITION_CONTENT_PATTERN.matcher(text).find()) {
			textConnection.addToComposition(text, 0);
		} else {
			textConnection.finishComposing(TextConnection.LEARN);
			textConnection.replaceTextBeforeCursor(0, text);
		}
		// The index steps after the text is taken, so the next press of the same key gives the
		// following text.
		c.incrementIndex();
		lastText = text;
		// No space is put before a key's text, so the output equals the text.
		lastOutput = text;
	}

	/**
	 * Commits the text with a space before it when the text before the cursor and the text itself
	 * both take one.
	 * 
	 * @return what was committed
	 */
	private String insertWithSpacing(final String text) {
		String output = text;
		// An empty text gets no space.
		if (text.length() > 0) {
			final CharSequence before = textConnection.getTextBeforeCursor(PREVIOUS_WORD_LOOKUP_LENGTH);
			// No space when nothing is before the cursor or it already ends in whitespace.
			if (before != null && before.length() > 0 && !Character.isWhitespace(before.charAt(before.length() - 1))) {
				final String previous = before.toString();
				// The previous word is what follows the last space in the looked-up text. With no
				// space, it is the whole lookup.
				final String previousWord = previous.substring(previous.lastIndexOf(' ') + 1);
				final char first = text.charAt(0);
				// Example: with "hello" before the cursor and the text "world", a letter comes
				// first, so " world" is committed, unless the rules forbid a space after "hello"
				// or after "o".
				if (!spaceRules.noSpaceAfter(previousWord)
						&& !spaceRules.noSpaceAfter(previous.substring(previous.length() - 1))
						&& (needPrecedingSpace(first) || !needNoPrecedingSpace(first))) {
					output = " " + text;
				}
			}
		}
		textConnection.replaceTextBeforeCursor(0, output);
		return output;
	}

	private void forgetLastConnection() {
		lastConnection = null;
		lastText = null;
		lastOutput = null;
	}

	private void notifyTextListeners() {
		// Iterates over a copy, so a listener may add or remove listeners from onText.
		for (TextListener textListener : new ArrayList<TextListener>(textListeners)) {
			textListener.onText();
		}
	}

}
