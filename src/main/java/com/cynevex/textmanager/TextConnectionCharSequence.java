package com.cynevex.textmanager;

import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.InputConnection;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import znq.android.utils.logging.DebugLog;

/**
 * Lazily loaded view of the editor text, cached in spans keyed by absolute start offset.
 */
class TextConnectionCharSequence implements CharSequence {

    /**
     * The method TreeMap#floorEntry, looked up by reflection;
     * null when it is not available.
     */
    private final static Method floorEntry = findFloorEntryMethod();

    private static Method findFloorEntryMethod() {
        Method result = null;

        try {
            // Looked up by reflection so the code still runs where TreeMap lacks this method.
            result = TreeMap.class.getMethod("floorEntry", Integer.class);
        }
        catch (Exception e) { /* Swallow this exception */ }

        return result;
    }

    private final TreeMap<Integer, CharSequence> spans = new TreeMap<Integer, CharSequence>();
    private final InputConnection connection;
    private final int selectionStart;
    private final int selectionEnd;

    public TextConnectionCharSequence(final ExtractedTextHolder extractedTextHolder, final InputConnection connection) {
        this.connection = connection;
        this.selectionStart = extractedTextHolder.selectionStart;
        this.selectionEnd = extractedTextHolder.selectionEnd;
        final ExtractedText extractedText = extractedTextHolder.extractedText;
        // Starts with the extracted text; other spans are fetched around the selection as they are
        // read.
        spans.put(extractedText.startOffset, extractedText.text);
    }

    @Override
    public char charAt(final int index) {
        DebugLog.logMethodVerbose(index);

        // Look for the span
        int spanOffset;
        CharSequence spanText;
        final Map.Entry<Integer, CharSequence> span = this.lookForSpan(index);
        if (span == null) {

            // Look for a span that is before the selection
            if (index < this.selectionStart) {

                // Android can only load text before the selection, not
                // before the n-th element, so everything up to the index is
                // loaded. The 10 extra characters avoid loading this portion
                // again if the index slightly decrements.
                final int deltaLoad = this.selectionStart - index + 10;
                spanText = connection.getTextBeforeCursor(deltaLoad, 0);
                // The editor may return fewer characters near the start, so the offset comes from
                // the actual length.
                spanOffset = this.selectionStart - spanText.length();
            }
            // Look for a span after the selection start
            else if (index < this.selectionEnd) {

                // Those characters are selected
                throw new ArrayIndexOutOfBoundsException(index);
            }
            // All the rest as the text after the selection end.
            else {

                // Android can only load text after the selection, so
                // everything up to the index is loaded. The 10 extra
                // characters avoid loading this portion again if the
                // index slightly increments.
                final int deltaLoad = index - this.selectionEnd +10;
                spanText = connection.getTextAfterCursor(deltaLoad, 0);
                spanOffset = this.selectionEnd;
            }

            // After this there are probably
            // 2 spans for this text connection char sequence.
            this.spans.put(spanOffset, spanText);
        }
        // Save the spanText and offset used later on
        else {
            spanText = span.getValue();
            spanOffset = span.getKey();
        }

        // Return the text
        int realIndex = index - spanOffset;
        // The floor span may end before the index; the span text then throws out of bounds.
        return spanText.charAt(realIndex);
    }



    @Override
    public CharSequence subSequence(int start, int end) {
        return new CharSubSequence(this, start, end);
    }

    /**
     * Ends at the last known span, so it grows as more text after the selection is loaded.
     */
    @Override
    public int length() {
    	// The offset of the last span is the key
    	Integer key = this.spans.lastKey();
    	// The length of the last span
    	int realLength = this.spans.get(key).length();
    	// Then we return both
        return key + realLength;
    }

    @SuppressWarnings("unchecked")
    private Map.Entry<Integer, CharSequence> lookForSpan(int index) {

        // Use TreeMap#floorEntry if it is available
        if (floorEntry != null) {

            try {
                // Returns the span with the greatest start at or before the index, or null if
                // none.
                return (Map.Entry<Integer, CharSequence>) floorEntry.invoke(this.spans, new Integer(index));
            }
            catch (Exception e) {
                DebugLog.e("Could not invoke the TreeMap.floorEntry() method", e);
            }
        }

        // If the method failed (or reflection is not supported)
        // we have to implement this myself..
        Map.Entry<Integer, CharSequence> result = null;

        // Looks for the larger key that is less or equal than the index.
        final Iterator<Map.Entry<Integer, CharSequence>> iterator = this.spans.entrySet().iterator();
        // Keys iterate ascending, so the last entry not past the index is the floor.
        while (iterator.hasNext()) {

            // Get the entry
            Map.Entry<Integer, CharSequence> e = iterator.next();
            if (e.getKey() > index) {
                break;
            }
            result = e;
        }

        return result;
    }

    @Override
    public String toString() {
        DebugLog.e("THIS IS INEFFICIENT, DON'T DO IT");
        // Does not build the text, returning only the default object string.
        return super.toString();
    }
}
