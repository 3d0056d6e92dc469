package com.evriza.capptain;

import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The same factory as XmlParsers gives.
 */
public final class XmlParserFactory {

	private XmlParserFactory() {
	}

	/**
	 * Each call returns a new namespace-aware factory.
	 */
	public static XmlPullParserFactory getFactory() {
		return XmlParsers.getFactory();
	}
}
