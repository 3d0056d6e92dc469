/*
 * Moves each incoming stanza onto the ChannelFactory handler and dispatches it by sender and type.
 * IQ results and errors from the server JID count as server replies. The epoch reply connects or
 * fails the session, and other ids of the form "jid:counter" acknowledge logs or disable channels.
 * Messages carry push tickles, device messages or plain messages for the listener. Push-service
 * IQs deliver fetched messages or token acknowledgements.
 */
package com.evriza.capptain;

import android.content.pm.PackageManager;

import com.evriza.capptain.android.service.CapptainContext;

import java.util.List;

final class XmppPacketListener implements PacketListener {
	final ChannelFactory manager;

	XmppPacketListener(ChannelFactory manager) {
		this.manager = manager;
	}

	@Override
	public void processPacket(final XmppStanza packet) {
		// All factory and channel updates below run on the handler thread, the same handler
		// AppIdListener posts to.
		ChannelFactory.handler.post(new Runnable() {
			@Override
			public void run() {
				// Any non-IQ stanza from the server is ignored, because the else-if branches below
				// are tried only for other senders.
				if (manager.serverJid.equals(packet.getFrom())) {
					if (packet instanceof IqStanza) {
						IqStanza iq = (IqStanza) packet;
						if (iq.getType() == IqStanza.IqType.result
								|| iq.getType() == IqStanza.IqType.error) {
							// Every result or error counts as a server reply, pings included.
							manager.onServerReply();
							if (iq.getId().equals("epoch")) {
								if (iq.getType() == IqStanza.IqType.result) {
									// Once set, channels added later are told at once and teardown
									// notifies channels of the disconnect.
									manager.epochReceived = true;
									for (Channel connection : manager.channels)
										connection.onConnected();
									if (manager.listener != null) {
										manager.listener.onConnected();
									}
								} else {
									new CapptainException(iq.getError());
									// An epoch error leaves epochReceived false, so no channel is
									// told it is connected.
									manager.handleEpochError();
								}
							} else if (!iq.getId().equals("ping")) {
								try {
									// Example: id "dev42:7" gives jid "dev42" and counter 7. An id
									// of ":7" gives an empty jid, which routes to the bound
									// channel stored under the empty key.
									String[] elements = packet.getId().split(":");
									String jid = elements[0];
									int logCounter = Integer
											.parseInt(elements[1]);

									if (iq.getType() == IqStanza.IqType.result) {
										if (jid.length() > 0) {
											// If no enabled channel matches, the
											// NullPointerException is caught below and the IQ is
											// dropped.
											manager.enabledChannels.get(jid).onLogAcknowledged(
													logCounter);
										} else {
											manager.boundChannels.get("").onLogAcknowledged(
													logCounter);
										}
									} else {
										// A disabled extension names one device JID, and only that
										// channel is removed and disabled. The disable is hard
										// when the hard attribute parses as true.
										XmlNode disabled = packet.getError().getExtension("disabled",
												"urn:evriza:ermin:0");
										if (disabled != null) {
											XmlElement disabledElement = (XmlElement) disabled;
											String deviceJid = disabledElement
													.getText();
											Channel connection = manager.enabledChannels
													.remove(deviceJid);
											if (connection != null) {
												boolean hard = Boolean
														.parseBoolean(disabledElement
																.getAttribute("hard"));
												manager.disableChannel(connection,
														hard);
											}
										} else {
											// Without the extension, every enabled channel is
											// soft-disabled; the map is cleared only after the
											// loop, so it is not changed while being iterated.
											for (Channel connection : manager.enabledChannels
													.values()) {
												manager.disableChannel(connection,
														false);
											}
											manager.enabledChannels.clear();
										}
									}
								} catch (RuntimeException e) {
									// Ids with no colon, a non-numeric counter or no matching
									// channel end up here, and the IQ is dropped.
									String logLine = "Received unknown IQ result: "
											+ packet.getTo();
								}
							}
						}
					}
				} else if (packet instanceof XmppMessage) {
					XmppMessage message = (XmppMessage) packet;
					// Error-type messages are ignored entirely.
					if (message.getType() != XmppMessage.MessageType.error) {
						Tickle tickle = (Tickle) packet.getExtension("tickle",
								"urn:evriza:ermin:push:0");
						// A tickle counts only when it comes from the push JID; a tickle from any
						// other sender falls through to the device-message check.
						if (tickle != null
								&& manager.pushJid.equals(packet
										.getFrom())) {
							// The tickle's package name is used both as the key into bound
							// channels and for the signature lookup.
							String deviceJid = tickle.getPackageName();
							String signature;
							String appId = tickle.getAppId();
							String logLine = "Tickle received ("
									+ deviceJid + "," + appId + ")";
							try {
								Channel connection = manager.boundChannels.get(deviceJid);
								signature = CapptainContext
										.getPackageSignature(deviceJid);
								// With no bound channel, one is opened. A changed package
								// signature is pushed to the channel. Otherwise the tickle is
								// forwarded only when the channel knows its app id and it equals
								// the tickle's.
								if (connection == null) {
									manager.openChannel(deviceJid, signature, null);
								} else if (!signature.equals(connection
										.getSignature())) {
									String warning = "Signature changed while unbound for "
											+ deviceJid;
									connection.onSignatureChanged(signature);
								} else {
									String expectedAppId = connection.getAppId();
									if (expectedAppId != null) {
										if (expectedAppId.equals(appId)) {
											manager.handleTickle(
													deviceJid,
													appId);
										} else {
											String warning = "Tickle discarded, wrong appId (due to signature), expected "
													+ expectedAppId;
										}
									}
								}
							} catch (PackageManager.NameNotFoundException e) {
								// A package that is not installed on the device makes the
								// signature lookup throw, and the tickle is dropped.
								String warning = "Unknown application on device "
										+ deviceJid;
							}
						} else {
							XmlElement e = (XmlElement) packet.getExtension(
									"deviceMessage", "urn:evriza:ermin:0");
							if (e != null) {
								String packageName = e
										.getAttribute("packageName");
								// The sender JID is decoded with HexUtil before being handed to
								// the listener along with the message id.
								String deviceJid = HexUtil.decodeJid(packet.getFrom());
								String text = e.getText();
								String logLine = "Received message from device"
										+ " packageName=" + packageName;
								if (manager.listener != null) {
									manager.listener.onDeviceMessage(packageName, deviceJid, text, message.getId());
								}
							} else {
								// Messages with neither extension reach the listener unchanged.
								if (manager.listener != null) {
									manager.listener.onMessage(message);
								}
							}
						}
					}
				} else if (packet instanceof PushMessages
						&& manager.pushJid.equals(packet.getFrom())) {
					// Messages fetched for a given packageName
					PushMessages pushMessages = (PushMessages) packet;
					// For fetched push messages, the stanza id carries the package name.
					String packageName = packet.getId();
					if (pushMessages.getType() == IqStanza.IqType.result) {
						List<PushMessage> messages = pushMessages.getMessages();
						if (manager.listener != null) {
							// Messages are delivered one at a time in list order; with no listener
							// set, they are dropped.
							for (PushMessage message : messages)
								manager.listener.onPushMessage(packageName, message);
						}
					} else if (pushMessages.getType() == IqStanza.IqType.error) {
						String warning = "Cannot fetch messages for " + packageName;
					}
				} else if (packet instanceof IqStanza
						&& manager.pushJid.equals(packet.getFrom())) {
					// Result from token query
					try {
						// Example: id "token:com.app:3" gives type token, package com.app and
						// counter 3, which acknowledges the registration id on that enabled
						// channel.
						String[] elements = packet.getId().split(":");
						String type = elements[0];
						if (type.equals("token")) {
							String packageName = elements[1];
							// The counter is parsed and the channel looked up only for results; an
							// error result only builds a warning.
							if (((IqStanza) packet).getType() == IqStanza.IqType.result) {
								int logCounter = Integer
										.parseInt(elements[2]);
								manager.enabledChannels.get(packageName).onC2DMRegistrationIdAcked(
										logCounter);
							} else {
								String warning = "Could not set registration id for "
										+ packageName;
							}
						}
					} catch (RuntimeException e) {
						// Ids that are too short, non-numeric counters and unknown packages throw,
						// and the result is dropped here.
						String logLine = "Received unknown token result: "
								+ packet.getTo();
					}
				}
			}
		});
	}
}
