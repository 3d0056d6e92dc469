/*
 * JSONObject whose put rethrows any JSONException as the SDK's JsonException and returns itself,
 * typed as JsonObject, for chaining.
 */
package com.evriza.capptain;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object built by the SDK.
 */
public class JsonObject extends JSONObject {

	@Override
	public JsonObject put(String name, Object value) throws JsonException {
		try {
			super.put(name, value);
		} catch (JSONException e) {
			throw new JsonException(e.getMessage());
		}
		return this;
	}
}
