/*
 * Converts an Android Bundle to JSON text by walking it recursively through a BundleWriter.
 * Bundles become objects keyed by their keys, arrays and ArrayLists become arrays, and throwables
 * become their stack trace text. Any other value, null included, goes to writer.value.
 */
package com.evriza.capptain;

import android.os.Bundle;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Array;
import java.util.ArrayList;

public final class BundleSerializer {

	public static String serialize(Bundle bundle) {
		if(bundle == null) {
			throw new IllegalArgumentException("bundle can not be null");
		}
		BundleWriter writer = new BundleWriter();
		try {
			// A JsonException stops the walk and is dropped. The result then comes from
			// BundleWriter.toString, which is null unless the writer reached its completed 'd'
			// mode.
			writeValue(writer, bundle);
		}
		catch (JsonException e) {
			// ignored
		}
		return writer.toString();
	}
	
	private static void writeValue(BundleWriter writer, Object value) throws JsonException {
		if (value == null) {
			writer.value((Object) null);
		}
		else if (value instanceof Bundle) {
			Bundle bundle = (Bundle) value;
			writer.beginObject();
			for(String key : bundle.keySet()) {
				writer.key(key);
				writeValue(writer, bundle.get(key));
			}
			writer.endObject();
		}
		else if (value.getClass().isArray()) {
			writer.beginArray();
			// Array.get boxes primitive elements, so int[] and Object[] both take this path.
			for (int i = 0, l = Array.getLength(value); i < l; i++) {
				writeValue(writer, Array.get(value, i));
			}
			writer.endArray();
		}
		else if (value instanceof ArrayList) {
			writer.beginArray();
			for(Object item : (ArrayList) value) {
				writeValue(writer, item);
			}
			writer.endArray();
		}
		else if (value instanceof Throwable) {
			Throwable t = (Throwable) value;
			StringWriter sw = new StringWriter();
			t.printStackTrace(new PrintWriter(sw));
			writer.value((Object) sw.toString());
		}
		else {
			writer.value(value);
		}
	}
}
