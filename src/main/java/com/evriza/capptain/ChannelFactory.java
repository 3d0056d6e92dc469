package com.evriza.capptain;

import android.os.Bundle;
import android.os.Handler;

import com.evriza.capptain.android.service.CapptainContext;
import com.evriza.capptain.android.service.DebugLog2;
import com.evriza.capptain.android.service.ServiceBroadcaster;

import java.util.HashMap;
import java.util.Map;

/**
 * The channels of the service (one per application package) and their one connection to the
 * analytics server.
 *
 * The connection (its states, the stream, SASL, epoch, pings, discovery) is not written yet:
 * isConnectable() is false, so channels keep what they are sent in their spools, and dispatch()
 * has nothing to write packets to.
 */
public final class ChannelFactory {

	static Handler handler = CapptainContext.getHandler();

	/** Enabled channels by appId. */
	final Map<String, Channel> enabledChannels = new HashMap<String, Channel>();

	/** Channels by application package. */
	final Map<String, Channel> boundChannels = new HashMap<String, Channel>();

	final Iterable<Channel> channels = boundChannels.values();

	boolean networkAvailable;
	boolean epochReceived;
	long epochRequestTime;
	String serverJid = "";
	String pushJid = "";

	final ServiceBroadcaster listener;

	private final String deviceId;
	private final int instanceCount;
	private final Bundle deviceInfo;
	private final DebugLog2 logger = new DebugLog2("connection: ");

	public ChannelFactory(String deviceId, int instanceCount, Bundle deviceInfo, ServiceBroadcaster listener) {
		this.deviceId = deviceId;
		this.instanceCount = instanceCount;
		this.deviceInfo = deviceInfo;
		this.listener = listener;
	}

	public void setNetworkState(boolean available, Bundle networkInfo) {
		networkAvailable = available;
		for (Channel channel : channels) {
			if (available) {
				channel.onNetworkAvailable();
			} else {
				channel.onNetworkUnavailable();
			}
		}
	}

	/** Kills every channel. */
	public void shutdown() {
		for (Channel channel : channels) {
			channel.kill();
		}
		boundChannels.clear();
		enabledChannels.clear();
	}

	/** The channel of the package, made on its first binder, given to the binder. */
	public Channel createChannel(String packageName, String signature, CapptainBinder binder) {
		return openChannel(packageName, signature, binder);
	}

	Channel openChannel(String packageName, String signature, SessionApi callback) {
		Channel channel = boundChannels.get(packageName);
		if (channel == null) {
			channel = new Channel(this, packageName, signature, callback);
			boundChannels.put(packageName, channel);
			if (networkAvailable) {
				channel.onNetworkAvailable();
			}
		} else {
			channel.setCallback(callback);
		}
		return channel;
	}

	void sendPacket(Packet packet) {
		dispatch(packet);
	}

	/** Writes the packet to the connection: none yet, so nothing is sent. */
	void dispatch(Packet packet) {
		logger.debug("not connected, not sent: " + packet.toXml());
	}

	void reportError(String reason, JsonObject data) {
		logger.warn(reason + " " + data);
	}

	void reportEvent(String name, JsonObject data) {
		logger.warn(name + " " + data);
	}

	void onServerReply() {
	}

	void handleEpochError() {
	}

	void disableChannel(Channel channel, boolean hard) {
		channel.onDisabled(hard);
	}

	void handleTickle(String packageName, String appId) {
	}

	/** Sends the push registration id of the appId's application (token IQ). */
	void sendLog(String appId, String log, int counter) {
	}

	/** This device's JID. */
	String getJid() {
		return deviceId + "@" + getDomain();
	}

	long getServerTime() {
		return System.currentTimeMillis();
	}

	void onChannelDisabled() {
	}

	/** Whether channels may run discovery and send: only with a connection. */
	boolean isConnectable() {
		return false;
	}

	void onConnectionDelayChanged() {
	}

	/** The analytics server's domain. */
	String getDomain() {
		return "";
	}
}
