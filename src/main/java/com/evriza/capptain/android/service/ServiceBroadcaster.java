package com.evriza.capptain.android.service;

import com.evriza.capptain.PushMessage;
import com.evriza.capptain.XmppMessage;

/**
 * Hears what the service and its connection have for the applications. No application of this
 * project listens for these, so they are only logged.
 */
public final class ServiceBroadcaster {

	private final DebugLog2 logger = new DebugLog2("service: ");

	public void notifyConnected(String packageName) {
		// Logged at debug level, so nothing appears unless DebugLog2.enabled is true.
		logger.debug(packageName + " bound");
	}

	public void onConnected() {
		logger.debug("connected");
	}

	public void onDisconnected() {
		logger.debug("disconnected");
	}

	/**
	 * Only the package and the sender are logged; the text and id are not.
	 */
	public void onDeviceMessage(String packageName, String deviceJid, String text, String id) {
		logger.debug("device message for " + packageName + " from " + deviceJid);
	}

	public void onMessage(XmppMessage message) {
		// Logs only the id; a message without an id logs "message null".
		logger.debug("message " + message.getId());
	}

	public void onPushMessage(String packageName, PushMessage message) {
		logger.debug("push message " + message.getId() + " for " + packageName);
	}
}
