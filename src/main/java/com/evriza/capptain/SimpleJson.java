package com.evriza.capptain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object read from a server response.
 */
public class SimpleJson extends JSONObject {

	/**
	 * Throws JSONException when the text is not a JSON object.
	 */
	public SimpleJson(String json) throws JSONException {
		super(json);
	}
}
