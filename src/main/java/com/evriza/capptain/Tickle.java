/*
 * An immutable push notice naming a package and its appId, written as an empty tickle element in
 * the push namespace. getName and getNamespace report the same name and namespace that the XML
 * carries.
 */
package com.evriza.capptain;

/**
 * The push service's tickle: new push messages wait for a package and appId.
 */
public final class Tickle implements XmlNode {

	private final String packageName;
	private final String appId;

	public Tickle(String packageName, String appId) {
		this.packageName = packageName;
		this.appId = appId;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getAppId() {
		return appId;
	}

	@Override
	public String getName() {
		return "tickle";
	}

	@Override
	public String getNamespace() {
		return "urn:evriza:ermin:push:0";
	}

	@Override
	public String toXml() {
		StringBuilder output = new StringBuilder("<tickle xmlns='urn:evriza:ermin:push:0'");
		// Each attribute is left out when its value is null.
		XmppStanza.appendAttribute(output, "package", packageName);
		XmppStanza.appendAttribute(output, "appid", appId);
		return output.append("/>").toString();
	}
}
