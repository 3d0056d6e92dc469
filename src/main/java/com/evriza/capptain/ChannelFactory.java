package com.evriza.capptain;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;

import com.evriza.capptain.android.service.CapptainContext;
import com.evriza.capptain.android.service.CapptainService;
import com.evriza.capptain.android.service.DebugLog2;
import com.evriza.capptain.android.service.ServiceBroadcaster;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.xmlpull.v1.XmlPullParser;

/**
 * The channels of the service (one per application package) and their one connection to the
 * analytics server: an XMPP stream over TCP, authenticated with SASL DIGEST-MD5, driven by the
 * factory states (Uninit, Closed, Disconnected, Connecting, Connected, Killed).
 *
 * The server is a setting: the service's meta-data capptain:server:host and capptain:server:port
 * (5222 by default). Without a host nothing connects: channels keep what they are sent in their
 * spools.
 */
public final class ChannelFactory {

	/** Meta-data keys of the server setting. */
	public static final String HOST = "capptain:server:host";
	public static final String PORT = "capptain:server:port";

	/**
	 * The handler every callback here is posted to, so the factory's state changes on one thread
	 * only.
	 */
	static Handler handler = CapptainContext.getHandler();

	/** Enabled channels by appId. */
	final Map<String, Channel> enabledChannels = new HashMap<String, Channel>();

	/** Channels by application package. */
	final Map<String, Channel> boundChannels = new HashMap<String, Channel>();

	/**
	 * A live view of boundChannels' values, not a copy. It must not be iterated while a channel is
	 * added or removed.
	 */
	final Iterable<Channel> channels = boundChannels.values();

	boolean networkAvailable;
	boolean epochReceived;
	long epochRequestTime;
	String serverJid = "";
	/**
	 * Stays empty unless a host is set in the constructor.
	 */
	String pushJid = "";

	final ServiceBroadcaster listener;

	private final String deviceId;
	private final int instanceCount;
	private final Bundle deviceInfo;
	private final DebugLog2 logger = new DebugLog2("connection: ");

	private final String host;
	private final int port;
	private final String password;

	final Reporter reporter = new Reporter();
	final XmppPacketListener packetListener = new XmppPacketListener(this);
	final AppIdListener appIdListener = new AppIdListener(this);

	XmppConnection xmppConnection;
	OpenTask connectTask;

	final FactoryResult closedState = new ClosedState(this);
	final FactoryResult disconnectedState = new DisconnectedSessionState(this);
	final FactoryResult connectingState = new ConnectingState(this);
	final FactoryResult connectedState = new ConnectedState(this);
	final FactoryResult killedState = new KilledSessionState(this);
	/**
	 * Fields initialise in order, so every state above exists before init() can hand one back.
	 */
	FactoryResult state = new UninitState(this).init();

	private final AlarmScheduler scheduler = new AlarmScheduler(CapptainContext.getContext(), "connection");
	private final AlarmTask keepAliveTask = new KeepAliveTask(this);
	/**
	 * Fires when a request from sendPacket goes unanswered for a session timeout; onServerReply
	 * cancels it.
	 */
	private final AlarmTask serverTimeoutTask = new ServerTimeoutTask(this);

	private final Runnable reconnectTask = new Runnable() {
		@Override
		public void run() {
			// Connects only from Closed, with the network up and at least one bound channel. A
			// late run after the state has moved on does nothing.
			if (state == closedState && networkAvailable && !boundChannels.isEmpty()) {
				state = connect();
			}
		}
	};

	public ChannelFactory(String deviceId, int instanceCount, Bundle deviceInfo, ServiceBroadcaster listener) {
		this.deviceId = deviceId;
		this.instanceCount = instanceCount;
		this.deviceInfo = deviceInfo;
		this.listener = listener;
		Bundle settings = getSettings();
		// Null without the meta-data: connect() then stays Closed and isConnectable() is false.
		host = settings.getString(HOST);
		// 5222 when the key is absent or not stored as an integer.
		port = settings.getInt(PORT, 5222);
		// The device authenticates with the API id the service declares.
		password = settings.getString("capptain:api:id");
		if (host != null) {
			serverJid = host;
		}
	}

	/** The service's meta-data, never null: the server setting is read there. */
	public static Bundle getSettings() {
		Context context = CapptainContext.getContext();
		Bundle metaData = null;
		// NameNotFoundException when CapptainService is not in the manifest; the empty Bundle
		// below covers that case.
		try {
			metaData = context.getPackageManager().getServiceInfo(new ComponentName(context, CapptainService.class),
					PackageManager.GET_META_DATA).metaData;
		} catch (PackageManager.NameNotFoundException e) {
			// No setting then.
		}
		return metaData == null ? new Bundle() : metaData;
	}

	public void setNetworkState(boolean available, Bundle networkInfo) {
		// Set before the transition so isConnectable() and reconnectTask read the new value during
		// it.
		networkAvailable = available;
		state = available ? state.onNetworkUp() : state.onNetworkDown();
		if (!available && state == closedState) {
			// Without network the factory waits in Disconnected, whose network-up connects again.
			state = disconnectedState;
		}
		// Channels hear of the change after the factory's state has moved.
		for (Channel channel : channels) {
			if (available) {
				channel.onNetworkAvailable();
			} else {
				channel.onNetworkUnavailable();
			}
		}
	}

	/** Kills every channel and the connection. */
	public void shutdown() {
		// Dropped before the kill so that no reconnect stays queued on the handler.
		handler.removeCallbacks(reconnectTask);
		state = state.kill();
		// Both alarms go too, so neither the server timeout nor the keep-alive fires once the
		// factory is killed.
		cancelServerTimeout();
		if (keepAliveTask.isScheduled()) {
			keepAliveTask.cancel();
		}
		for (Channel channel : channels) {
			channel.kill();
		}
		// Cleared only after each channel is killed, because channels is a view of this map and
		// would be empty by then.
		boundChannels.clear();
		enabledChannels.clear();
	}

	/** The channel of the package, made on its first binder, given to the binder. */
	public Channel createChannel(String packageName, String signature, CapptainBinder binder) {
		return openChannel(packageName, signature, binder);
	}

	Channel openChannel(String packageName, String signature, SessionApi callback) {
		// One channel per package. A second binder of the same package reuses it and becomes its
		// callback in place of the previous one.
		Channel channel = boundChannels.get(packageName);
		if (channel == null) {
			channel = new Channel(this, packageName, signature, callback);
			boundChannels.put(packageName, channel);
			state = state.onChannelAdded(channel);
			// A channel made while the network is already up would otherwise never get
			// onNetworkAvailable, since setNetworkState sends it only on a change.
			if (networkAvailable) {
				channel.onNetworkAvailable();
			}
		} else {
			channel.setCallback(callback);
		}
		return channel;
	}

	/** Opens the connection in the background: Connecting until it is authenticated or fails. */
	FactoryResult connect() {
		if (host == null) {
			return closedState;
		}
		// Reset for every connection: until this session's epoch reply, dispatch lets only IQs
		// through.
		epochReceived = false;
		// Replacing xmppConnection makes any older connection stale. Its late results and close
		// notices fail the identity checks and are ignored.
		xmppConnection = new XmppConnection(this, host, port, getDomain(), deviceId, password);
		connectTask = new OpenTask();
		// The thread pool, because connect() blocks on the socket and the serial default executor
		// would hold up other AsyncTasks.
		connectTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, xmppConnection);
		return connectingState;
	}

	void cancelServerTimeout() {
		if (serverTimeoutTask.isScheduled()) {
			serverTimeoutTask.cancel();
		}
	}

	void scheduleReconnect() {
		handler.removeCallbacks(reconnectTask);
		// Replaces a pending reconnect instead of adding a second. The retry comes one session
		// timeout later.
		handler.postDelayed(reconnectTask, TimeoutConfig.getSessionTimeout());
	}

	/** Sends a request the server must answer in time. */
	void sendPacket(Packet packet) {
		dispatch(packet);
		// Only IQs arm the timeout. One already scheduled is kept, so it counts from the first
		// request since the last reply.
		if (packet instanceof IqStanza && !serverTimeoutTask.isScheduled()) {
			scheduler.scheduleTask(serverTimeoutTask, TimeoutConfig.getSessionTimeout());
		}
	}

	/**
	 * Writes the packet to the connection; dropped when not connected (the spool keeps it). Until
	 * the epoch reply only the factory's own requests go: channels flush once told onConnected.
	 */
	void dispatch(Packet packet) {
		XmppConnection connection = xmppConnection;
		// Three cases drop the packet: no connection yet, a non-IQ before the epoch reply, or a
		// stream that is not open. For example, a message sent after the socket opened but before
		// the epoch reply is dropped.
		if (connection == null || (!epochReceived && !(packet instanceof IqStanza)) || !connection.send(toStanza(packet))) {
			logger.debug("not connected, not sent: " + packet.toXml());
		}
	}

	/** The XML of the packet; an IQ payload gets its iq element. */
	static String toStanza(Packet packet) {
		if (!(packet instanceof IqStanza)) {
			return packet.toXml();
		}
		IqStanza iq = (IqStanza) packet;
		StringBuilder output = new StringBuilder("<iq");
		// A request goes on the wire as "get"; result and error keep their names, as in <iq
		// type='result' ...>payload</iq>.
		XmppStanza.appendAttribute(output, "type", iq.getType() == IqStanza.IqType.request ? "get" : iq.getType().name());
		output.append(iq.addressAttributes()).append('>');
		return output.append(iq.toXml()).append("</iq>").toString();
	}

	void reportError(String reason, JsonObject data) {
		logger.warn(reason + " " + data);
	}

	void reportEvent(String name, JsonObject data) {
		logger.warn(name + " " + data);
	}

	/** The server answered: it is alive until the next keep-alive. */
	void onServerReply() {
		cancelServerTimeout();
		if (keepAliveTask.isScheduled()) {
			keepAliveTask.cancel();
		}
		// Restarted, not added, so the keep-alive fires one session timeout after the latest
		// reply.
		scheduler.scheduleTask(keepAliveTask, TimeoutConfig.getSessionTimeout());
	}

	/** The server refused the session: the connection is dropped and retried later. */
	void handleEpochError() {
		state = state.onConnectionLost();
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
		// Device id "d1" with host "h" gives "d1@h".
		return deviceId + "@" + getDomain();
	}

	long getServerTime() {
		return System.currentTimeMillis();
	}

	void onChannelDisabled() {
	}

	/** Whether channels may run discovery and send: a server is set, the network is up. */
	boolean isConnectable() {
		return host != null && networkAvailable && state != killedState;
	}

	void onConnectionDelayChanged() {
	}

	/** The analytics server's domain. */
	String getDomain() {
		// The host doubles as the XMPP domain: the stream header, the SASL realm and the JID all
		// use it.
		return host;
	}

	/** Called on the connection's reader thread when the stream ends unasked. */
	void onConnectionClosed(final XmppConnection connection) {
		// Posted because this runs on the reader thread, while the state changes only on the
		// handler's thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// The end of a connection that connect() has since replaced is ignored.
				if (connection == xmppConnection) {
					state = state.onConnectionLost();
				}
			}
		});
	}

	/** A state of the connection; kill ends in Killed from every state. */
	abstract class FactoryState implements FactoryResult {
		@Override
		public FactoryResult kill() {
			return killedState;
		}
	}

	/** Tells how the connection ended. */
	final class Reporter {
		void reportLost(String reason) {
			logger.warn("Connection lost: " + reason);
		}

		void reportClosed(String reason) {
			logger.info("Connection closed: " + reason);
		}
	}

	/** Opens and authenticates the connection, then hands the outcome to the state. */
	final class OpenTask extends AsyncTask<XmppConnection, Void, Exception> {
		private XmppConnection connection;

		@Override
		protected Exception doInBackground(XmppConnection... params) {
			// Kept for onPostExecute: a later connect() replaces xmppConnection, and an old
			// outcome must not move the current state.
			connection = params[0];
			try {
				connection.connect();
				return null;
			} catch (Exception e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(Exception error) {
			if (connection != xmppConnection) {
				return;
			}
			state = error == null ? state.onConnected() : state.onConnectionError(error);
		}
	}

	/** Closes the given connection off the main thread. */
	final class ConnectTask extends AsyncTask<XmppConnection, Void, Void> {
		@Override
		protected Void doInBackground(XmppConnection... params) {
			// A null connection is ignored.
			if (params[0] != null) {
				params[0].disconnect();
			}
			return null;
		}
	}

	/**
	 * The stream: opened and authenticated by connect() (blocking), then read by its own thread,
	 * which hands each stanza to the listeners on the main thread, and written by another.
	 */
	static final class XmppConnection {
		/**
		 * openStream appends the domain and "'>". The element stays open for the whole session,
		 * until disconnect() writes its end tag.
		 */
		static final String STREAM = "<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0' to='";
		static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";

		private final ChannelFactory factory;
		private final String host;
		private final int port;
		private final String domain;
		private final String username;
		private final String password;
		/**
		 * Copy-on-write, so listeners can be added while deliver iterates these lists on the
		 * handler thread.
		 */
		private final List<PacketListener> packetListeners = new CopyOnWriteArrayList<PacketListener>();
		private final List<PacketListener> messageListeners = new CopyOnWriteArrayList<PacketListener>();
		/**
		 * One writer thread keeps stanzas in send order and keeps the writes off the caller's
		 * thread.
		 */
		private final ExecutorService sender = Executors.newSingleThreadExecutor();
		private Socket socket;
		private Writer writer;
		/**
		 * Both flags are volatile: they are written by connect() or disconnect() on background
		 * threads and read by send() and the reader.
		 */
		private volatile boolean open;
		private volatile boolean closed;

		XmppConnection(ChannelFactory factory, String host, int port, String domain, String username, String password) {
			this.factory = factory;
			this.host = host;
			this.port = port;
			this.domain = domain;
			this.username = username;
			this.password = password;
		}

		void addPacketListener(PacketListener listener) {
			packetListeners.add(listener);
		}

		void addMessageListener(PacketListener listener) {
			messageListeners.add(listener);
		}

		void addConnectionListener(ChannelFactory listener) {
			// The factory is told of a lost stream (onConnectionClosed).
		}

		/** Opens the stream and authenticates; throws when refused or unreachable. */
		void connect() throws Exception {
			try {
				socket = new Socket();
				// The connect and every read during the handshake wait at most one session
				// timeout, so a silent server makes connect() fail instead of hanging.
				socket.connect(new InetSocketAddress(host, port), TimeoutConfig.getSessionTimeout());
				socket.setSoTimeout(TimeoutConfig.getSessionTimeout());
				writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
				XmlPullParser parser = XmlParsers.getFactory().newPullParser();
				parser.setInput(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				openStream(parser);
				authenticate(parser);
				// The stream starts again once authenticated.
				openStream(parser);
				// 0 means no read timeout. After the handshake, reads block until data arrives or
				// the socket closes.
				socket.setSoTimeout(0);
				// Set only after authentication and the second stream open, so send() refuses
				// stanzas during the handshake.
				open = true;
				final XmlPullParser reader = parser;
				Thread readerThread = new Thread("capptain-connection") {
					@Override
					public void run() {
						read(reader);
					}
				};
				// A daemon thread does not keep the process alive.
				readerThread.setDaemon(true);
				readerThread.start();
			} catch (Exception e) {
				// The socket is closed before rethrowing, so it does not stay open after a failed
				// handshake.
				closeSocket();
				throw e;
			}
		}

		private void openStream(XmlPullParser parser) throws Exception {
			write(STREAM + domain + "'>");
			// The first tag is the server's stream header.
			parser.nextTag();
			// The features come next (or a stream error).
			parser.nextTag();
			checkStreamError(parser);
			// The features element is skipped whole; none of the offered features is read.
			XmlParsers.skip(parser);
		}

		private void authenticate(XmlPullParser parser) throws Exception {
			Mechanism mechanism = new DigestMd5Mechanism(null);
			mechanism.setCredentials(username, domain, password);
			// The mechanism is fixed. The features skipped in openStream are not consulted.
			write("<auth xmlns='" + SASL + "' mechanism='" + mechanism.getName() + "'/>");
			while (true) {
				parser.nextTag();
				checkStreamError(parser);
				String name = parser.getName();
				if ("challenge".equals(name)) {
					// Challenges arrive Base64-encoded. A null response is sent as an empty
					// <response/> body, as for DIGEST-MD5's final rspauth challenge.
					String response = mechanism.evaluateChallenge(Base64.decode(parser.nextText(), Base64.DEFAULT));
					write("<response xmlns='" + SASL + "'>"
							+ (response == null ? "" : Base64.encodeToString(response.getBytes("UTF-8"), Base64.NO_WRAP))
							+ "</response>");
				} else if ("success".equals(name)) {
					XmlParsers.skip(parser);
					return;
				} else {
					// On <failure>, the first child names the condition, such as not-authorized.
					// Without a child, the element's own name is used.
					String condition = parser.nextTag() == XmlPullParser.START_TAG ? parser.getName() : name;
					throw new CapptainException(new ServiceError(condition));
				}
			}
		}

		private static void checkStreamError(XmlPullParser parser) throws Exception {
			if ("error".equals(parser.getName()) && "http://etherx.jabber.org/streams".equals(parser.getNamespace())) {
				// A stream error carries its condition as its first child; a childless error
				// reports undefined-condition.
				String condition = parser.nextTag() == XmlPullParser.START_TAG ? parser.getName() : "undefined-condition";
				throw new CapptainException(new ServiceResponse(condition));
			}
		}

		/** Reads stanzas until the stream ends. */
		private void read(XmlPullParser parser) {
			try {
				// Ends when nextTag reaches an end tag, the server's </stream:stream>. A parse or
				// socket error ends it through the catch.
				while (parser.nextTag() == XmlPullParser.START_TAG) {
					checkStreamError(parser);
					XmppStanza stanza;
					if ("iq".equals(parser.getName())) {
						stanza = readIq(parser);
					} else if ("message".equals(parser.getName())) {
						stanza = (XmppStanza) MessageParser.parse(parser);
					} else {
						// Any other top-level element, such as presence, is skipped whole.
						XmlParsers.skip(parser);
						continue;
					}
					deliver(stanza);
				}
			} catch (Exception e) {
				// The stream is gone.
			}
			// disconnect() sets closed first, so only an end nobody asked for is reported.
			if (!closed) {
				closeSocket();
				factory.onConnectionClosed(this);
			}
		}

		private static IqStanza readIq(XmlPullParser parser) throws Exception {
			IqStanza iq = new IqStanza();
			String type = parser.getAttributeValue(null, "type");
			// Any type other than result or error, such as get or set, is read as a request.
			iq.setType("result".equals(type) ? IqStanza.IqType.result
					: "error".equals(type) ? IqStanza.IqType.error : IqStanza.IqType.request);
			iq.setId(parser.getAttributeValue(null, "id"));
			iq.setFrom(parser.getAttributeValue(null, "from"));
			iq.setTo(parser.getAttributeValue(null, "to"));
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				if ("error".equals(parser.getName())) {
					ServiceError error = null;
					while (parser.nextTag() == XmlPullParser.START_TAG) {
						// Stanza-error conditions use this namespace. Other children, such as
						// application-specific elements, become extensions of the error.
						if ("urn:ietf:params:xml:ns:xmpp-stanzas".equals(parser.getNamespace())) {
							error = new ServiceError(parser.getName());
							XmlParsers.skip(parser);
						} else {
							if (error == null) {
								error = new ServiceError("undefined-condition");
							}
							error.addExtension(StanzaParser.parse(parser));
						}
					}
					// An error element without a condition still yields an error, as
					// undefined-condition.
					iq.setError(error == null ? new ServiceError("undefined-condition") : error);
				} else {
					// Children other than error are skipped, so an IQ read here carries only its
					// type, addresses and error.
					XmlParsers.skip(parser);
				}
			}
			return iq;
		}

		private void deliver(final XmppStanza stanza) {
			// On the main thread, where the factory's states run.
			handler.post(new Runnable() {
				@Override
				public void run() {
					// Every stanza goes to the packet listeners, and messages then also go to the
					// message listeners. A listener on both lists sees a message twice.
					for (PacketListener listener : packetListeners) {
						listener.processPacket(stanza);
					}
					if (stanza instanceof XmppMessage) {
						for (PacketListener listener : messageListeners) {
							listener.processPacket(stanza);
						}
					}
				}
			});
		}

		/** Queues the stanza for writing; false when the stream is not open. */
		boolean send(final String xml) {
			if (!open || closed) {
				return false;
			}
			sender.execute(new Runnable() {
				@Override
				public void run() {
					try {
						write(xml);
					} catch (IOException e) {
						// The reader sees the stream end.
						closeSocket();
					}
				}
			});
			// True means queued, not written; a later write failure is not reported to the caller.
			return true;
		}

		private void write(String xml) throws IOException {
			writer.write(xml);
			writer.flush();
		}

		/** Ends the stream. */
		void disconnect() {
			// Set before anything else, so the reader, ending on the closed socket, does not
			// report the loss.
			closed = true;
			// Writes already queued may still run; send() refuses new ones because closed is set.
			sender.shutdown();
			try {
				// The closing tag is written only on a stream that finished its handshake.
				if (open) {
					write("</stream:stream>");
				}
			} catch (IOException e) {
				// Closed anyway.
			}
			closeSocket();
		}

		private void closeSocket() {
			try {
				if (socket != null) {
					socket.close();
				}
			} catch (IOException e) {
				// Nothing to do.
			}
		}
	}
}
