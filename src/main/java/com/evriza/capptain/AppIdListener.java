/*
 * Reacts to incoming messages that carry an appID extension by posting work to the shared
 * ChannelFactory handler. There the stanza id, read as "jid:counter", picks an enabled channel,
 * and that counter is reported to it as sent.
 */
package com.evriza.capptain;

/**
 * A listener for messages carrying an appID element, notifying the matching
 * channel.
 */
final class AppIdListener implements PacketListener {
	final ChannelFactory manager;

	AppIdListener(ChannelFactory manager) {
		this.manager = manager;
	}

	@Override
	public void processPacket(final XmppStanza packet) {
		if (packet instanceof XmppMessage) {
			XmppMessage xmppMsg = (XmppMessage)packet;
			if (xmppMsg.getExtension("appID", "urn:evriza:ermin:0") != null) {
				ChannelFactory.handler.post(new Runnable() {
					@Override
					public void run() {
						// An id such as "dev42:7" gives jid "dev42" and counter 7; nothing is
						// parsed when no enabled channel matches the jid.
						String[] elements = packet.getId().split(":");
						String jid = elements[0];
						Channel connection = manager.enabledChannels.get(jid);
						if (connection != null) {
							int logCounter = Integer.parseInt(elements[1]);
							connection.onMessageSent(logCounter);
						}
					}
				});
			}
		}
	}
}
