package com.evriza.capptain;

import org.json.JSONException;

/**
 * Thrown when JSON cannot be built or read.
 */
public class JsonException extends JSONException {

	/**
	 * Extends JSONException, so callers that catch JSONException also catch this.
	 */
	public JsonException(String message) {
		super(message);
	}
}
