/*
 * Factory state while the XMPP link is up. Every exit goes through closeWith, which cancels the
 * server timeout, starts a fresh ConnectTask on the current connection, reports the reason and
 * returns the closed state. Only lost-connection and server-timeout exits pass retry, so only they
 * schedule a reconnect. A keep-alive sends a ping IQ, which the packet listener counts as a server
 * reply.
 */
package com.evriza.capptain;

final class ConnectedState extends ChannelFactory.FactoryState {
	private ChannelFactory manager;

	ConnectedState(ChannelFactory manager) {
		manager.super();
		this.manager = manager;
	}

	/**
	 * Shared teardown. Retry chooses reportLost over reportClosed. Channels are told of the
	 * disconnect only if the epoch was received; a reconnect is scheduled only on retry.
	 */
	final private FactoryResult closeWith(String reason,
			boolean retry) {
		manager.cancelServerTimeout();

		// A new ConnectTask is started on the same connection object on every close path.
		manager.new ConnectTask()
				.execute(manager.xmppConnection);

		if (retry)
			manager.reporter.reportLost(reason);
		else
			manager.reporter.reportClosed(reason);

		if (manager.epochReceived) {
			for (Channel connection : manager.channels)
				connection.onDisconnected();
			if (manager.listener != null) {
				manager.listener.onDisconnected();
			}
		}
		if (retry)
			manager.scheduleReconnect();

		return manager.closedState;
	}

	@Override
	final public String toString() {
		return "Connected";
	}

	@Override
	final public FactoryResult close() {
		return closeWith("Closed", false);
	}

	@Override
	final public FactoryResult kill() {
		// The state closeWith returns is dropped so that the base kill result becomes the next
		// state.
		closeWith("Closed", false);
		return super.kill();
	}

	@Override
	final public FactoryResult onChannelAdded(Channel connection) {
		// Channels added before the epoch reply are told later, when the packet listener receives
		// the epoch result.
		if (manager.epochReceived)
			connection.onConnected();
		return this;
	}

	@Override
	final public FactoryResult onNetworkDown() {
		return closeWith("Disconnected (no network)", false);
	}

	@Override
	final public FactoryResult onConnectionLost() {
		return closeWith("Lost", true);
	}

	@Override
	final public FactoryResult onServerReplyTimeout() {
		return closeWith("Disconnected (server timeout)", true);
	}

	@Override
	final public FactoryResult onKeepAliveNeeded() {
		IqRequest ping = new IqRequest();
		ping.setTo(manager.serverJid);
		ping.setId("ping");
		manager.sendPacket(ping);
		return this;
	}
}
