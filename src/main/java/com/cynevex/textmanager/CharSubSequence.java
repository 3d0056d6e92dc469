/*
 * Presents a window of another CharSequence without copying it: the constructor stores the source,
 * the start offset and the length, and charAt shifts each index by that offset.
 */
package com.cynevex.textmanager;

public class CharSubSequence implements CharSequence {
	private final CharSequence seq; 
	private final int offset; 
	private final int length; 

	public CharSubSequence(CharSequence s, int start, int end) {
		seq = s; 
		offset = start; 
		length = end - start; 
	}

	/**
	 * With start 2 and end 5 the length is 3, so charAt(1) reads source index 3.
	 */
	public char charAt(int index) {
		if (index < length) {
			return seq.charAt(offset+index); 
		} else {
			throw new ArrayIndexOutOfBoundsException(index);
		}
	}

	public int length() {
		return length; 
	}

	public CharSequence subSequence(int start, int end) {
		return new CharSubSequence(this, start, end); 
	}

	@Override
	public String toString() {
		return new StringBuilder(length).append(this).toString();
	}
}
