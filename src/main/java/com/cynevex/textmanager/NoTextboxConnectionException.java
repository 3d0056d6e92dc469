package com.cynevex.textmanager;

/**
 *         This exception is thrown when the current input connection of the
 *         text connection is null
 */
public class NoTextboxConnectionException extends Exception {

	/**
	 * Version id.
	 */
	private static final long serialVersionUID = 1L;

	public NoTextboxConnectionException() {
		super();
	}

	public NoTextboxConnectionException(String s) {
		super(s);
	}

	public NoTextboxConnectionException(Throwable cause) {
		super(cause);
	}

	public NoTextboxConnectionException(String s, Throwable cause) {
		super(s, cause);
	}

}
