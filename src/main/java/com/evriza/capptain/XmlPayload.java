package com.evriza.capptain;

/**
 * An IQ whose payload is written by the subclass.
 */
public abstract class XmlPayload extends IqStanza {

	/**
	 * Declared abstract again so that every subclass must write its own XML.
	 */
	@Override
	public abstract String toXml();
}
