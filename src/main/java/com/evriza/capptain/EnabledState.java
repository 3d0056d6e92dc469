/*
 * Channel state for an enabled channel that sends data with burst throttling. A send goes out at
 * once when at least burstThreshold milliseconds have passed since the last send. Otherwise a
 * FlushTask is scheduled on the channel's statusStore for the remaining time. Acknowledgements
 * clear pending batches and trigger another flush. Session changes cancel the timer before the
 * channel moves to the disconnected, retry or disabled state.
 */
package com.evriza.capptain;

import android.os.SystemClock;

import com.evriza.capptain.android.service.DeviceJidResolver;

final class EnabledState extends Channel.ChannelState {
	final Channel connection;

	/**
	 * One timer per state instance; the isScheduled checks keep it from being scheduled twice.
	 */
	private final AlarmTask flushTimer;

	EnabledState(Channel connection) {
		connection.super();
		this.connection = connection;
		flushTimer = new FlushTask(this);
	}

	@Override
	final public String toString() {
		return "Enabled";
	}

	private void cancelFlush() {
		if (flushTimer.isScheduled())
			flushTimer.cancel();
	}

	private boolean shouldSendNow() {
		// Example: with a threshold of 1000 ms and a last send 300 ms ago, remaining is 700, so
		// the flush is scheduled in 700 ms and false is returned. A last send 1200 ms ago gives
		// -200 and an immediate send.
		long remaining = connection.burstThreshold
				- (SystemClock.elapsedRealtime() - connection.lastSendTime);
		if (remaining <= 0) {
			String logLine = connection.name + " Packet sent in real time";
			return true;
		} else {
			if (!flushTimer.isScheduled())
				connection.statusStore.scheduleTask(flushTimer, remaining);
			return false;
		}
	}

	@Override
	final public EventBuilder send(XmlElement value, long time) {
		// Values the channel does not report as registered are dropped without any send time being
		// recorded.
		if (connection.registered(value.toXml())) {
			connection.updateLastSendTime(value, time);
			if (shouldSendNow()) {
				PacketBatch batch = connection.newBatch();
				connection.emptySpool(value, time);
				batch.getPackets().add(value);
				connection.send(batch);
			}
		}
		return this;
	}

	@Override
	final public EventBuilder sendMessage(XmppMessage message) {
		String name = message.toXml();
		if (connection.registered(name)) {
			// The send time returned here is passed on with the message when it goes out at once.
			Long time = connection.updateLastSendTime(name);
			if (shouldSendNow())
				connection.send(message, time);
		}
		return this;
	}

	@Override
	final public EventBuilder sendToDevice(String alias, final String domain,
			final String subdomain) {
	    // Resolution completes through a callback that dispatches to whatever state the channel
	    // holds at that moment. In that call, subdomain becomes the message text and domain
	    // becomes the package name.
	    DeviceJidResolver.resolve(alias,
	            new DeviceJidResolver.ResolveCallback() {
	        @Override
	        public void onResolved(String deviceJid) {
	            connection.state = connection.state
	                    .sendToResolvedDevice(deviceJid, subdomain, domain);
	        }
	    });
		return this;
	}

	@Override
	final public EventBuilder sendToResolvedDevice(String deviceJid,
			final String message, String packageName) {
	    XmppMessage xmppMessage = new XmppMessage(deviceJid);
	    XmlElement texEl = new XmlElement("deviceMessage");
	    texEl.setNamespaced(true);
	    // A null package name falls back to this application's own package.
	    if (packageName == null) {
	        texEl.setAttribute("packageName", connection.applicationPackage);
	    } else {
	        texEl.setAttribute("packageName", packageName);
	    }
	    texEl.setRawText(message);
	    xmppMessage.addExtension(texEl);

	    // The message goes straight to the host, without throttling or spooling, but only when
	    // registered.
	    if (connection.registered(xmppMessage.toXml())) {
	        connection.host.sendPacket(xmppMessage);
	    }
		return this;
	}

	@Override
	final public EventBuilder sendC2DMRegistrationId(String value) {
		connection.recordText(value);
		return this;
	}

	@Override
	final public EventBuilder onConnected() {
		connection.flushSpool();
		return this;
	}

	@Override
	final public EventBuilder onDisconnected() {
		connection.clearPending();
		return this;
	}

	@Override
	final public EventBuilder onSignatureChanged() {
		// Each session-ending event cancels a pending flush before the channel resets its session.
		cancelFlush();
		connection.onSessionChanged();
		return checkRegistration();
	}

	@Override
	final public EventBuilder onNetworkUnavailable() {
		cancelFlush();
		connection.onSessionChanged();
		return connection.discoState;
	}

	@Override
	final public EventBuilder onConnectionFailed() {
		cancelFlush();
		connection.onSessionChanged();
		// Without an application package, or when the channel is inactive, it goes straight to the
		// disconnected state instead of waiting for a retry.
		return (connection.applicationPackage == null || !connection.active) ? connection.discoState
				: scheduleDiscoRetry();
	}

	@Override
	final public EventBuilder onDisabled(boolean value) {
		cancelFlush();
		connection.onSessionChanged();
		return disableState(value);
	}

	@Override
	final public EventBuilder onBurstThresholdChanged() {
		// Only a flush that is already pending is recomputed with the new threshold. Example: a
		// new threshold of 500 ms and a last send 800 ms ago gives -300, so the spool is flushed
		// immediately. Zero schedules the flush with no delay.
		if (flushTimer.isScheduled()) {
			flushTimer.cancel();
			long remaining = connection.burstThreshold
					- (SystemClock.elapsedRealtime() - connection.lastSendTime);
			if (remaining >= 0) {
				connection.statusStore.scheduleTask(flushTimer, remaining);
			} else {
				connection.flushSpool();
			}
		}
		return this;
	}

	@Override
	final public EventBuilder onLogAcknowledged(int value) {
		// The acknowledged counter keys a pending batch, and each packet in it that carries a
		// sequence number is acknowledged. A flush follows even when no batch matched.
		PacketBatch batch = connection.pendingPackets.remove(value);
		if (batch != null) {
			for (XmlElement packet : batch.getPackets()) {
				Long sequence = packet.getSequence();
				if (sequence != null) {
					connection.acknowledge(sequence);
				}
			}
		}
		connection.internalFlush();
		return this;
	}

	@Override
	final public EventBuilder onMessageSent(int value) {
		// The counter is mapped to a stored sequence through pendingAcks before being
		// acknowledged.
		connection.acknowledge(connection.pendingAcks.get(value));
		connection.internalFlush();
		return this;
	}

	@Override
	final public EventBuilder onC2DMRegistrationIdAcked(int value) {
		// Only the acknowledgement of the current logCounter marks the registration id as acked;
		// older counters are ignored.
		if (value == connection.logCounter) {
			connection.preferences.edit()
					.putBoolean("c2dmRegistrationIdAcked",
							true).commit();
		}
		return this;
	}

	@Override
	final public EventBuilder unbind() {
		cancelFlush();
		// The spool is flushed only when internalFlush returns false.
		if (!connection.internalFlush())
			connection.flushSpool();
		// Returns whatever state the channel holds after flushing rather than this instance.
		return connection.state;
	}
}
