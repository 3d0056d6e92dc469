package com.evriza.capptain;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayDeque;
import java.util.Deque;

import org.json.JSONObject;

/**
 * Writes JSON as a stream of calls. mode is 'i' before anything is written, 'o' in an object
 * awaiting a key, 'k' after a key, 'a' in an array and 'd' once the top value is complete.
 */
public class JsonWriterBase {

	protected char mode = 'i';

	protected Writer writer;

	/**
	 * Holds the modes of the enclosing containers; pop restores the mode of the parent.
	 */
	private final Deque<Character> stack = new ArrayDeque<Character>();

	/** Whether the current object or array already holds a value (a comma comes first). */
	private boolean comma;

	public JsonWriterBase(Writer writer) {
		this.writer = writer;
	}

	public JsonWriterBase beginObject() throws JsonException {
		beforeValue();
		push('o');
		write("{");
		return this;
	}

	public JsonWriterBase endObject() throws JsonException {
		// Closing needs mode 'o', so an object with a key still awaiting its value cannot be
		// closed.
		if (mode != 'o') {
			throw new JsonException("Misplaced endObject.");
		}
		write("}");
		pop();
		return this;
	}

	public JsonWriterBase beginArray() throws JsonException {
		beforeValue();
		push('a');
		write("[");
		return this;
	}

	public JsonWriterBase endArray() throws JsonException {
		if (mode != 'a') {
			throw new JsonException("Misplaced endArray.");
		}
		write("]");
		pop();
		return this;
	}

	public JsonWriterBase key(String key) throws JsonException {
		// Keys are only allowed where an object awaits one; a second key in a row fails because
		// mode is 'k'.
		if (mode != 'o' || key == null) {
			throw new JsonException("Misplaced key.");
		}
		// A comma goes before every key except the first in the object.
		write((comma ? "," : "") + JSONObject.quote(key) + ":");
		mode = 'k';
		return this;
	}

	public JsonWriterBase value(Object value) throws JsonException {
		beforeValue();
		String text;
		if (value == null) {
			text = "null";
		} else if (value instanceof Number || value instanceof Boolean) {
			text = value.toString();
		} else {
			text = JSONObject.quote(value.toString());
		}
		write(text);
		afterValue();
		return this;
	}

	private void beforeValue() throws JsonException {
		// In an array, a comma goes before every element except the first.
		if (mode == 'a') {
			write(comma ? "," : "");
		} else if (mode != 'k' && mode != 'i') {
			throw new JsonException("Misplaced value.");
		}
	}

	private void afterValue() {
		// A top-level value completes the document, so a further value fails.
		if (mode == 'i') {
			mode = 'd';
		} else {
			if (mode == 'k') {
				mode = 'o';
			}
			// The next key or element needs a comma before it.
			comma = true;
		}
	}

	private void push(char newMode) {
		// A container opened after a key is pushed as 'o', so the object awaits its next key once
		// the container closes.
		stack.push(mode == 'k' ? 'o' : mode);
		mode = newMode;
		// The new container starts empty, with no comma.
		comma = false;
	}

	private void pop() {
		mode = stack.pop();
		// The closed container counts as one value of its parent; afterValue sets the parent's
		// comma. For example, beginObject, key("a"), value(1), key("b"), beginArray, value(true),
		// endArray, endObject writes {"a":1,"b":[true]}.
		afterValue();
	}

	private void write(String text) throws JsonException {
		try {
			writer.write(text);
		} catch (IOException e) {
			throw new JsonException(e.getMessage());
		}
	}
}
