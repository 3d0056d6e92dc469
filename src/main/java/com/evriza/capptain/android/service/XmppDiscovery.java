package com.evriza.capptain.android.service;

/**
 * Asks the analytics server for the appId of an application.
 * The discovery request itself comes with the connection (issue 11): until then every discovery
 * ends in an error, so the channel retries later.
 */
public final class XmppDiscovery {

	/** Outcome of a discovery: an appId, or forbidden, gone, or an error. */
	public static final class DiscoResult {
		public String appId;
		public Exception error;
		public boolean forbidden;
		public boolean gone;
	}

	private XmppDiscovery() {
	}

	/** Blocking: runs on a background thread. */
	public static DiscoResult discover(String domain, String packageName, String signature) {
		DiscoResult result = new DiscoResult();
		result.error = new UnsupportedOperationException("No discovery server for " + domain);
		return result;
	}
}
