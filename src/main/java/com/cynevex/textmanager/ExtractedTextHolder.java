/*
 * Reads a snapshot of the editor's text through an InputConnection and converts its selection into
 * absolute positions in the document. build returns null when there is no connection or the editor
 * returns no text, so callers must check for null.
 */
package com.cynevex.textmanager;

import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

public class ExtractedTextHolder {
	private static final ExtractedTextRequest EXTRACTED_TEXT_REQUEST = new ExtractedTextRequest();

	public final int selectionStart;
	public final int selectionEnd;
	public final ExtractedText extractedText;

	public static ExtractedTextHolder build(final InputConnection currentInputConnection) {
		ExtractedTextHolder result = null;

		if (currentInputConnection != null) {
			final ExtractedText extractedText = currentInputConnection.getExtractedText(EXTRACTED_TEXT_REQUEST, 0);
			if (extractedText != null) {
				result = new ExtractedTextHolder(extractedText);
			}
		}
		return result;
	}

	private ExtractedTextHolder(ExtractedText extractedText) {
		this.extractedText = extractedText;
		// ExtractedText gives selection offsets relative to startOffset; e.g. startOffset 100 and
		// selectionEnd 5 give an absolute selectionEnd of 105.
		selectionStart = extractedText.startOffset + extractedText.selectionStart;
		selectionEnd = extractedText.startOffset + extractedText.selectionEnd;
	}

}
