package com.evriza.capptain;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The namespace-aware pull parser factory of the SDK, and skipping an element on a stream.
 */
public final class XmlParsers {

	private XmlParsers() {
	}

	public static XmlPullParserFactory getFactory() {
		try {
			// A new factory on every call, so a caller can change its settings without affecting
			// other callers.
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			return factory;
		} catch (XmlPullParserException e) {
			// No pull parser implementation is available; there is no way to recover, so this is
			// rethrown unchecked.
			throw new RuntimeException(e);
		}
	}

	/** Skips the current element. */
	public static void skip(XmlPullParser parser) throws Exception {
		// Starts at one for the element already entered and returns just after that element's end
		// tag.
		int depth = 1;
		while (depth > 0) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				depth++;
			} else if (event == XmlPullParser.END_TAG) {
				depth--;
			} else if (event == XmlPullParser.END_DOCUMENT) {
				// A stream that ends inside the element is an error, not a normal return.
				throw new IOException("End of stream");
			}
		}
	}
}
