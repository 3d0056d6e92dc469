package com.evriza.capptain;

/**
 * A stanza error, named by its condition.
 */
public class XmppError {

	private final String condition;

	/**
	 * Stored as given; a null condition is accepted.
	 */
	public XmppError(String condition) {
		this.condition = condition;
	}

	public String getCondition() {
		return condition;
	}
}
