package com.evriza.capptain;

import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * The namespace-aware pull parser factory of the SDK.
 */
public final class XmlParsers {

	private XmlParsers() {
	}

	public static XmlPullParserFactory getFactory() {
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			return factory;
		} catch (XmlPullParserException e) {
			throw new RuntimeException(e);
		}
	}
}
