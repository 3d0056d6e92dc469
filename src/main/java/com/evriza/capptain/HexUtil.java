package com.evriza.capptain;

/**
 * String helpers: hex, XML escaping and JIDs.
 */
public final class HexUtil {

	private static final char[] DIGITS = "0123456789abcdef".toCharArray();

	private HexUtil() {
	}

	/** Lower-case hex of the bytes. */
	public static String toHex(byte[] bytes) {
		// Two chars per byte; an empty array gives an empty string.
		char[] chars = new char[bytes.length * 2];
		for (int i = 0; i < bytes.length; i++) {
			// The mask drops the sign extension of negative bytes: byte 0xAB gives "ab", not
			// "fab".
			chars[2 * i] = DIGITS[(bytes[i] >> 4) & 0xf];
			chars[2 * i + 1] = DIGITS[bytes[i] & 0xf];
		}
		return new String(chars);
	}

	/**
	 * Escapes the XML markup characters of the value; quotes too when it goes into an attribute.
	 */
	public static String encode(String value, boolean attribute) {
		// A null value throws NullPointerException.
		StringBuilder output = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
			case '&':
				output.append("&amp;");
				break;
			case '<':
				output.append("&lt;");
				break;
			case '>':
				output.append("&gt;");
				break;
			case '"':
				// Outside attributes, quotes pass through, since text content needs no quote
				// escaping.
				output.append(attribute ? "&quot;" : "\"");
				break;
			case '\'':
				output.append(attribute ? "&apos;" : "'");
				break;
			default:
				output.append(c);
			}
		}
		return output.toString();
	}

	/** Escapes an attribute value. */
	public static String escape(String value) {
		return encode(value, true);
	}

	/** Escapes a value read from a parser to be written back as XML. */
	public static String escapeXml(String value) {
		// Same as escape: quotes are escaped too.
		return encode(value, true);
	}

	/** The node of a JID (the device id of a device's JID): what precedes '@', or the bare JID. */
	public static String decodeJid(String jid) {
		// Null in, null out.
		if (jid == null) {
			return null;
		}
		int at = jid.indexOf('@');
		// '@' wins over '/': "dev@host/res" gives "dev", and "host/res" gives "host".
		if (at >= 0) {
			return jid.substring(0, at);
		}
		int slash = jid.indexOf('/');
		return slash >= 0 ? jid.substring(0, slash) : jid;
	}
}
