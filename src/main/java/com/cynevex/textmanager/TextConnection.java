package com.cynevex.textmanager;

import android.inputmethodservice.InputMethodService;

import znq.android.utils.logging.DebugLog;

/**
 * 
 * A class that acts as a text connection to the textbox
 * 
 */
final class TextConnection {

	/*
	 *  Constants for learning
	 */
	public	static final boolean LEARN 						= true;
	/**
	 * Passed to finishComposing to say the composed text is not learned.
	 */
	public	static final boolean DONT_LEARN 							= false;

	private final InputMethodService inputMethodService;
	private final WerdLearner werdLearner;
	/**
	 * Local copy of the composing region; the editor is sent the full buffer on every change.
	 */
	private final StringBuilder mComposingText = new StringBuilder();
	
    // Position where the cursor of the underlying textbox is expected to be,
    // updated by every edit made through this connection.
	private int expectedCursorPos = 0;

	/**
	 * Default constructor.
	 * @param inputMethodService
	 * @param mWerdLearner
	 */
	public TextConnection(final InputMethodService inputMethodService, final WerdLearner mWerdLearner) {
		this.inputMethodService = inputMethodService;
		this.werdLearner = mWerdLearner;

		// Do this once upon creation to be prepared for the first time of usage
		final ExtractedTextHolder extractedTextHolder = buildNewExtractedTextHolder();
		if (extractedTextHolder != null) {
			// Without an editor at creation the position starts at 0 until an update supplies it.
			updateExpectedCursorPos(extractedTextHolder);
		}
	}

    int getExpectedCursorPos() {
    	return this.expectedCursorPos;
    }
    
	/**
	 * This method is used to build the ExtractedTextHolder
	 * 
	 * @return The ExtractedTextHolder.
	 */
	public ExtractedTextHolder buildNewExtractedTextHolder(){
		// May be null when there is no connection or the editor returns no text.
		return ExtractedTextHolder.build(inputMethodService.getCurrentInputConnection());
	}

	/**
	 * This method is used to get the text before the cursor
	 * 
	 * @return The text before the cursor.
	 */
	public final CharSequence getTextBeforeCursor(final int n) {
		CharSequence result = null;

		final android.view.inputmethod.InputConnection con = this.inputMethodService.getCurrentInputConnection();
		if (con != null) {
			// Returns null without a connection, so callers must handle null.
			result = con.getTextBeforeCursor(n, 0);
		}

		return result;
	}


	/**
	 * This method is used to get all the text of a composition window
	 * 
	 * @return All the text associated with the textbox.
	 */
	public final CharSequence getAllText(final ExtractedTextHolder extractedTextHolder) {
		CharSequence result = null;

		final android.view.inputmethod.InputConnection connection = this.inputMethodService.getCurrentInputConnection();
		if (connection != null) {
			// The sequence loads text lazily through this connection, so it is only valid while
			// the connection stays current.
			result = new TextConnectionCharSequence(extractedTextHolder, connection);
		}

		return result;
	}

	/**
	 * This method replaces the text from the current cursor up to a certain
	 * amount of characters.
	 * 
	 * @param delete
	 *            - The amount of character
	 * @param input
	 *            - The output
	 * @return true if there was an input connection
	 */
	public final boolean replaceTextBeforeCursor(int delete, final String input) {

		// The special character used by android to have a new line
		final String mustBeNewLineChar = "\n";
		boolean success = false;

		final android.view.inputmethod.InputConnection con = this.inputMethodService.getCurrentInputConnection();
		if (con != null) {

			// Replace the text. 
			con.beginBatchEdit();
			{
				// Only delete the n leading characters
				con.deleteSurroundingText(delete, 0);

				// A newline goes through the key path so the editor reacts as to the enter key.
				if (mustBeNewLineChar.equals(input)) {

					// A new line is sent as a key event
					inputMethodService.sendKeyChar('\n');
				}
				else {
					con.commitText(input, 1);
				}
			}
			con.endBatchEdit();
			// Update expected cursor pos. 
	        this.expectedCursorPos = this.expectedCursorPos - delete + input.length();
	        if (this.expectedCursorPos<0) {
		        this.expectedCursorPos = 0;
		        }
			success = true;
		}

		// The result
		return success;
	}

	/**
	 * This method is used to check if the given textbox has text in it
	 * 
	 * @return True if there is text that can be edited, and false if not.
	 */
	public final boolean hasText() {
		// Without a connection it reports text present, so callers do not treat the box as empty.
		boolean result = true;

		final android.view.inputmethod.InputConnection ic = this.inputMethodService.getCurrentInputConnection();
		if (ic != null) {
			CharSequence first = ic.getTextBeforeCursor(1, 0);
			// A null before-text counts as having text; only an empty result triggers the
			// after-cursor check.
			if (first != null && first.length() <= 0) {
				CharSequence second = ic.getTextAfterCursor(1, 0);
				if (second.length() <= 0) result = false;
			}
		}
		return result;
	}



	final void updateExpectedCursorPos(final ExtractedTextHolder extractedTextHolder) {
        // The selection end is taken as the cursor, so with a selection the cursor sits at its
        // end.
        this.expectedCursorPos = extractedTextHolder.selectionEnd;
        DebugLog.logMethodVerbose(this.expectedCursorPos);
	}
	
	/**
	 * This method is used to efficiently create the text
	 * 
	 * @param appendable
	 *            - The text to insert in the composition
	 * @param rightOverlap
	 *            - The number of characters at the end of the composition replaced by the text
	 * @return return true if no error occurs.
	 */
	public final boolean addToComposition(final String appendable, final int rightOverlap) {
		DebugLog.logMethodVerbose(appendable);
		boolean result = false;

		final android.view.inputmethod.InputConnection ic = this.inputMethodService.getCurrentInputConnection();
		if (ic == null) {	    
		}
		else {
			// Append the new text, or replace the overlapping end of the composition
			if (rightOverlap == 0) {
				this.mComposingText.append(appendable);
			} else {
				final int length = mComposingText.length();
				// An overlap larger than the composition is clamped so the whole composition is
				// replaced.
				int startIndex = length - rightOverlap;
				
				this.mComposingText.replace(startIndex < 0 ? 0 : startIndex, length, appendable);
			}
			// set new text into the buffer, redraw
			result = ic.setComposingText(this.mComposingText.toString(), 1);
		    // Update expected cursor pos. 
	        this.expectedCursorPos = this.expectedCursorPos - rightOverlap + appendable.length();
	        if (this.expectedCursorPos<0) {
		        this.expectedCursorPos = 0;
		        }			
		}
		return result;
	}

	/**
	 * This method removes a given number of character from the end of the buffer
	 * @param delete - The amount of characters to delete
	 * @return - true if the operation if performed successfully
	 */
	public final boolean removeCharactersFromComposition(int delete) {
		DebugLog.logMethodVerbose(delete);
		boolean result = false;

		final android.view.inputmethod.InputConnection ic = inputMethodService.getCurrentInputConnection();
		if (ic == null) {		
		}
		else {	
			final int length = mComposingText.length();
			final int finish = length;
			// A delete at or past the length clears the whole composition.
			if(length-delete<=0) delete = length;
			final int start = length-delete;
			mComposingText.delete(start, finish);
			if(mComposingText.length()>0){
				result = ic.setComposingText(mComposingText.toString(), 1);
			}
			else{
				//if no character left remove the composition 
				ic.setComposingText(mComposingText, 1);
				// An emptied composition is never learned.
				result = finishComposing(DONT_LEARN);
			}
			
		    // Update expected cursor pos. 
	        this.expectedCursorPos= this.expectedCursorPos - delete;
	        if (this.expectedCursorPos<0) {
		        this.expectedCursorPos = 0;
	        }
		}
		return result;
	}


	/**
	 * This method cancels the current composition, removing its text.
	 * 
	 * @return true if no error occurred.
	 **/
	public final boolean rollbackComposition() {
		DebugLog.logMethodVerbose();
		boolean result = false;

		final android.view.inputmethod.InputConnection ic = inputMethodService.getCurrentInputConnection();
		if (ic != null) {
		    // Update expected cursor pos.
	        this.expectedCursorPos = Math.max(0, this.expectedCursorPos - mComposingText.length());
			// Reset the composing text
			mComposingText.setLength(0);
			// Setting empty composing text removes the composed characters from the editor before
			// finishing.
			ic.setComposingText(mComposingText, 1);
			result = ic.finishComposingText();
		}
		return result;
	}

	/**
	 * This method finishes composition
	 * @param learn - whether the composed text is learned
	 * @return true if its performed successfully
	 */
	public final boolean finishComposing(final boolean learn) {
		boolean result = false;

		final android.view.inputmethod.InputConnection ic = inputMethodService.getCurrentInputConnection();
		if (ic != null) {

			if (learn) {

				//
				// Learn the current text
				//
				werdLearner.learnOrIncrementWerdAsync(
						mComposingText.toString()
						);
			}

			// Reset the composing text
			mComposingText.setLength(0);

			result = ic.finishComposingText();
		}

		return result;
	}



	/**
	 * This method is used to check if the textbox is
	 * currently in compose mode.
	 * 
	 * @return True if in compose mode, and false if not.
	 */
	public final boolean isComposing() {
		return mComposingText.length() > 0;
	}

	public final CharSequence getComposingText() {
		// Returns the live buffer, which later edits change; copy it to keep a snapshot.
		return mComposingText;
	}
	
}
