package com.evriza.capptain;

/**
 * A stream-level error, named by its condition.
 */
public class StreamError {

	private final String condition;

	/**
	 * The condition is stored as given, null included.
	 */
	public StreamError(String condition) {
		this.condition = condition;
	}

	public String getCondition() {
		return condition;
	}
}
