/*
 * Factory state while a connection attempt runs. Closing or killing cancels the running
 * ConnectTask and starts another on the same connection. A connection error becomes a short reason
 * string, is reported with its stack trace, and is followed by a scheduled reconnect. On success
 * it requests the server epoch and attaches the factory's listeners before switching to the
 * connected state.
 */
package com.evriza.capptain;

import android.util.Log;

final class ConnectingState extends ChannelFactory.FactoryState {
	private ChannelFactory manager;

	ConnectingState(ChannelFactory manager) {
		manager.super();
		this.manager = manager;
	}

	private void restartConnect() {
		// Cancels with interruption allowed before starting the replacement task.
		manager.connectTask.cancel(true);
		manager.new ConnectTask()
				.execute(manager.xmppConnection);
	}

	@Override
	final public String toString() {
		return "Connecting";
	}

	@Override
	final public FactoryResult close() {
		restartConnect();
		return manager.closedState;
	}

	@Override
	final public FactoryResult kill() {
		restartConnect();
		return super.kill();
	}

	@Override
	final public FactoryResult onNetworkDown() {
		return close();
	}

	@Override
	final public FactoryResult onConnectionError(Exception error) {
		// For an IOException the reason becomes "xmpp/IO"; the regex strips only a trailing
		// Exception or Error from the simple class name.
		String reason = "xmpp/"
				+ error.getClass().getSimpleName()
						.replaceAll("(Exception|Error)$", "");

		if (error instanceof CapptainException) {
			CapptainException capptainException = (CapptainException) error;
			XmppError xmppError = capptainException.getError();
			if (xmppError != null) {
				reason = "xmpp/" + xmppError.getCondition();
			}
			// Within a CapptainException the XMPP error condition is always replaced. A stream
			// error condition wins; otherwise the cause's simplified class name is used, or plain
			// "xmpp" when there is no cause.
			StreamError streamError = capptainException
					.getResponse();
			if (streamError != null) {
				reason = "xmpp/stream/" + streamError.getCondition();
			} else {
				Throwable cause = error.getCause();
				if (cause != null) {
					reason = "xmpp/"
							+ cause.getClass().getSimpleName()
									.replaceAll("(Exception|Error)$", "");
				} else {
					reason = "xmpp";
				}
			}
		}

		JsonObject json = new JsonObject();
		try {
			json.put("stackTrace",
					Log.getStackTraceString(error));
		} catch (JsonException e) {
			// A JSON failure while storing the trace is rethrown unchecked, so no error is
			// reported and no reconnect is scheduled.
			throw new RuntimeException(e);
		}
		manager.reportError(reason, json);

		manager.scheduleReconnect();

		return manager.closedState;
	}

	@Override
	final public FactoryResult onConnected() {
		// Cleared before the request so channels are not treated as connected until the new epoch
		// result arrives.
		manager.epochReceived = false;
		IqStanza epoch = new EpochRequest();
		epoch.setType(IqStanza.IqType.request);
		epoch.setTo(manager.serverJid);
		epoch.setId("epoch");
		manager.sendPacket(epoch);
		manager.epochRequestTime = System.currentTimeMillis();
		try {
			manager.xmppConnection.addPacketListener(manager.packetListener);
			manager.xmppConnection.addMessageListener(manager.appIdListener);
			manager.xmppConnection.addConnectionListener(manager);
			return manager.connectedState;
		} catch (RuntimeException e) {
			// If attaching a listener throws, the connected state's lost-connection handling runs
			// at once, which reports the loss and schedules a reconnect.
			return manager.connectedState.onConnectionLost();
		}
	}
}
