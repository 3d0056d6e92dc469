/*
 * Runs one outgoing message channel as a state machine: either the global connection channel or
 * one channel per application package. Every public event is handed to the current state object,
 * and whatever that state returns becomes the next state. Outgoing elements and messages are first
 * written to a database spool. flushSpool later reads the rows back, sends message rows one at a
 * time, and packs the other elements into batches that stay under a size limit before dispatching
 * them through the host. Sent batches and spooled messages are tracked by sequence number in
 * pendingPackets and pendingAcks. For application channels, a background discovery task must
 * finish before the channel becomes enabled, and retries use a randomized exponential backoff.
 */
package com.evriza.capptain;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.evriza.capptain.android.service.AppBroadcaster;
import com.evriza.capptain.android.service.CapptainContext;
import com.evriza.capptain.android.service.DebugLog2;
import com.evriza.capptain.android.service.XmppDiscovery;
import com.evriza.capptain.storage.CapptainStorage;

import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;

/**
 * Registers itself as the spool's error listener, so database failures are reported through
 * onError as "sqlite" events.
 */
public final class Channel implements CapptainStorage.ErrorListener
{
    /**
     * Shared by every channel and fetched once when the class loads; scheduleDiscoRetry posts
     * retries on it.
     */
    static Handler handler = CapptainContext.getHandler();
    final ChannelFactory host;
    final String name;
    private SessionApi callback;
    String applicationPackage;
    private String signature;
    private DebugLog2 logger;
    private static StanzaParser stanzaParser = new StanzaParser();
    /**
     * Numbers message ids; it only advances for messages that have a spool row.
     */
    private int ackSequence;
    String appId;
    /**
     * Numbers batch ids; it advances on every newBatch call.
     */
    private int sequence;
    private long connectionDelay;
    /**
     * Never negative, because setBurstThreshold clamps it with Math.max.
     */
    long burstThreshold = 0;

    /**
     * Set only by the application constructor, so it stays null on the global channel.
     */
    SharedPreferences preferences;
    /**
     * Batches created by newBatch, keyed by the sequence number each one was given.
     */
    final Map<Integer, PacketBatch> pendingPackets = new HashMap<Integer, PacketBatch>();
    /**
     * Links the id number of a sent message to the spool row it came from.
     */
    final Map<Integer, Long> pendingAcks = new HashMap<Integer, Long>();

    /**
     * Incremented before each send, so the first log is numbered 1.
     */
    int logCounter;
    /**
     * Set by unbind and cleared by rebind and disable; when it is set and the spool is empty, the
     * channel disables itself.
     */
    boolean unbound;
    /**
     * Current state; each event method replaces it with the state that the handler returns.
     */
    EventBuilder state;
    boolean active;
    final CapptainStorage spool;
    private static final Random random = new Random();
    /**
     * Stays null until the first retry is scheduled; after that it runs from 60000 ms and doubles
     * up to 3600000 ms.
     */
    Long retryDelay;
    final AlarmScheduler statusStore;
    /**
     * Taken from elapsedRealtime, a monotonic clock that wall-clock changes do not move.
     */
    long lastSendTime;

    /**
     * Each channel builds one instance of every state and reuses it on every transition.
     */
    final EventBuilder idleState = new KilledState(this);
    private final EventBuilder disabledState = new HardDisabledState(this);
    final EventBuilder discoState = new DisconnectedState(this);
    private final EventBuilder retryState = new WaitingRetryState(this);
    private final EventBuilder enabledState = new DiscoveringState(this);
    private final EventBuilder softDisabledState = new SoftDisabledState(this);
    final EventBuilder signatureState = new EnabledState(this);

    /**
     * Posted with a delay by scheduleDiscoRetry; it calls back into onDiscoRetry.
     */
    final Runnable discoRetryTask = new DiscoRetryTask(this);

    /**
     * Global channel: it is named "global" and spools to "capptain.connection.db", with no
     * package, signature, callback, logger or preferences.
     */
    public Channel(final ChannelFactory host)
    {
        this(host, "global", "connection");
    }

    private Channel(final ChannelFactory host, final String name,
            final String uniqueName)
    {
        this.host = host;
        this.name = name;
        // Template row values for the spool table: an empty xml and a zero timestamp.
        ContentValues initialValues = new ContentValues();
        initialValues.put("xml", "");
        initialValues.put("timestamp", Long.valueOf(0l));
        spool = new CapptainStorage(CapptainContext.getContext(),
                "capptain." + uniqueName + ".db", 1, "spool", initialValues,
                this);
        statusStore = new AlarmScheduler(CapptainContext.getContext(),
                "channel:" + this.name);

        // Every channel starts out active, in discoState.
        active = true;
        state = discoState;
    }

    public Channel(final ChannelFactory host,
            final String applicationPackage, final String signature,
            final SessionApi callback)
    {
        // The application channel spools to "capptain.channel.<package>.db" and has its own
        // preferences file.
        this(host, applicationPackage, "channel." + applicationPackage);

        // Fields
        this.applicationPackage = applicationPackage;
        this.signature = signature;
        this.callback = callback;
        logger = new DebugLog2(applicationPackage + ": ");

        // Persistence
        preferences = CapptainContext.getContext().getSharedPreferences(
                "capptain.channel." + applicationPackage,
                Context.MODE_PRIVATE);
    }

    public final void setCallback(final SessionApi callback)
    {
        this.callback = callback;
    }

    public final String getApplicationPackage()
    {
        return applicationPackage;
    }

    public final String getSignature()
    {
        return signature;
    }

    public final String getAppId()
    {
        return appId;
    }

    public final long getConnectionDelay()
    {
        return connectionDelay;
    }

    public final boolean isActive()
    {
        return active;
    }

    /**
     * Forgets every batch and message being tracked; the spool rows themselves are kept.
     */
    void clearPending()
    {
        pendingPackets.clear();
        pendingAcks.clear();
    }

    /**
     * Runs when discoRetryTask fires, letting the current state decide whether to try discovery
     * again.
     */
    void onDiscoRetry()
    {
        state = state.onDiscoRetry();
    }

    void reportError(final String shortDescription, final Throwable t)
    {
        reportError(shortDescription, null, t);
    }

    void sendLog(final String log)
    {
        // The counter is raised before sending, so each log carries a fresh number.
        logCounter++;
        host.sendLog(appId, log, logCounter);
    }

    /* Broadcasts the application id obtained for this channel's application */
    void notifyAppId()
    {
        // The global channel has no package, so nothing is broadcast or registered for it.
        if (applicationPackage != null) {
            final Intent intent = new Intent(
                    "com.evriza.capptain.intent.action.APPID_GOT");
            intent.putExtra("appId", appId);
            AppBroadcaster.send(intent, applicationPackage, false);
            SessionRegistry.getInstance().register(applicationPackage, appId);
        }
    }

    /* Sends every spooled stanza, grouping elements into batches */
    void flushSpool()
    {
        // Rows are handled in scanner order; message rows go out at once, and the other rows are
        // collected here for batching.
        final LinkedList elements = new LinkedList();
        final CapptainStorage.Scanner scanner = spool.getScanner();
        for (final ContentValues values : (Iterable<ContentValues>) scanner) {
            final Long id = values.getAsLong("id");
            final String xml = values.getAsString("xml");
            final Long timestamp = values.getAsLong("timestamp");
            try {
                final XmlPullParser parser = XmlParsers.getFactory()
                        .newPullParser();
                parser.setInput(new StringReader(xml));
                parser.nextTag();
                // A message row is sent on its own with its row id, so that pendingAcks can map it
                // back; it gets no time offset and no batch.
                if ("message".equals(parser.getName())) {
                    sendMessageWithId((XmppMessage) MessageParser.parse(parser),
                            id);
                    continue;
                }
                // Any other row becomes a batch child: its row id becomes its sequence, and the
                // stored timestamp becomes its toffset.
                final XmlElement element = StanzaParser.parse(parser);
                element.setSequence(id);
                setTimeOffset(element, timestamp.longValue());
                elements.add(element);
            } catch (final Exception e) {
                // A row that throws while being parsed or sent is deleted from the spool, so it is
                // not met again on the next flush.
                deleteFromSpool(id.longValue());
            }
        }
        // The scanner is closed before any batch is dispatched.
        scanner.close();
        // Each pass opens a new batch and measures its own UTF-8 size first, so the wrapper counts
        // toward the 65536-byte limit along with the children.
        while (!elements.isEmpty()) {
            try {
                final Stanza batch = newBatch();
                long size = batch.toXml().getBytes("UTF-8").length;
                while (!elements.isEmpty()) {
                    final XmlElement element = (XmlElement) elements.poll();
                    final int length = element.toXml().getBytes("UTF-8").length;
                    if (length + size >= 65536L) {
                        break;
                    }
                    batch.getChildren().add(element);
                    size += length;
                }
                // The batch has already been registered in pendingPackets by newBatch before it is
                // dispatched.
                sendPacket(batch);
            } catch (final UnsupportedEncodingException uee) {
                // Every Java platform supports UTF-8, so this exception is wrapped as unchecked.
                throw new RuntimeException(uee);
            }
        }
    }

    /**
     * Accepts xml under 63488 UTF-8 bytes, which leaves 2048 of the 65536-byte batch limit for the
     * wrapper; larger input is reported as "xml/toobig" and the caller then drops it.
     */
    private boolean isWithinSizeLimit(final String xml)
    {
        try {
            if (xml.getBytes("UTF-8").length >= 63488) {
                // keep stanzas well below the 65536-byte batch limit
                reportError("xml/toobig", null, null);
                return false;
            }
            return true;
        } catch (final UnsupportedEncodingException uee) {
            throw new RuntimeException(uee);
        }
    }

    /**
     * Returns the row id that spool.put gives back.
     */
    private Long spoolMessage(final String xml, final long t)
    {
        ContentValues newData = new ContentValues();
        newData.put("xml", xml);
        newData.put("timestamp", Long.valueOf(t));
        return spool.put(newData);
    }

    /**
     * Builds the event data with only the fields that are known; appID is added only when it is
     * non-empty.
     */
    private void reportError(final String shortDescription,
            final String operation, final Throwable t)
    {
        final JsonObject data = new JsonObject();
        try {
            if (operation != null)
                data.put("operation", operation);
            if (t != null)
                data.put("stackTrace", Log.getStackTraceString(t));
            if (applicationPackage != null)
                data.put("applicationPackage", applicationPackage);
            if (appId != null && appId.length() > 0)
                data.put("appID", appId);
        } catch (final JsonException je) {
            throw new RuntimeException(je);
        }
        host.reportEvent(shortDescription, data);
    }

    /**
     * With appId "a", ackSequence 3 and spoolId 12, the id is "a:3", pendingAcks maps 3 to 12, and
     * the counter becomes 4. With no spoolId the id is still "a:3", but the counter stays at 3.
     */
    void sendMessageWithId(final XmppMessage message, final Long spoolId)
    {
        message.setId(appId + ":" + ackSequence);
        if (spoolId != null)
            pendingAcks.put(ackSequence++, spoolId);

        final XmlElement appIdElement = new XmlElement("appID");
        appIdElement.setText(appId);
        appIdElement.setNamespaced(true);
        message.addChild(appIdElement);
        sendPacket(message);
    }

    void sendPacket(final Packet packet)
    {
        host.dispatch(packet);
        // The time is recorded after the host has been given the packet.
        lastSendTime = SystemClock.elapsedRealtime();
    }

    /**
     * With appId "a" and sequence 5, the batch gets id "a:5" and is stored under 5, and sequence
     * becomes 6. An empty appId passes null to Stanza.
     */
    final Stanza newBatch()
    {
        final Stanza packet = new Stanza(appId.length() > 0 ? appId : null);
        packet.setFrom(host.getJid());
        packet.setType(Iq.Type.SET);
        packet.setId(appId + ":" + sequence);
        pendingPackets.put(sequence++, packet);
        return packet;
    }

    void setTimeOffset(final XmlElement element, final long eventTime)
    {
        // offset of the event time relative to the server time
        final long elemTSWtRTD = eventTime - host.getServerTime();
        element.setAttribute("toffset", String.valueOf(elemTSWtRTD));
    }

    /**
     * Clears unbound as well as active, so internalFlush will not disable the channel a second
     * time until unbind runs again.
     */
    final void disable()
    {
        unbound = false;
        active = false;
        if (callback != null) {
            callback.onUnbound();
        }
        host.onChannelDisabled();
    }

    void deleteFromSpool(final long rowNumber)
    {
        spool.delete(rowNumber);
    }

    final void cancelDisco()
    {
        // cancel(true) may interrupt a discovery that is running, and a cancelled AsyncTask skips
        // onPostExecute. Nulling the field lets checkRegistration start a fresh task.
        if (discoTask != null) {
            discoTask.cancel(true);
            discoTask = null;
        }
    }

    // The members EnabledState calls under these names.

    boolean registered(final String xml)
    {
        // Only runs the size check and reports the result; nothing is spooled here.
        return isWithinSizeLimit(xml);
    }

    /* Spools the element (namespaced), its row id becoming its sequence */
    void updateLastSendTime(final XmlElement element, final long eventTime)
    {
        element.setNamespaced(true);
        element.setSequence(spoolMessage(element.toXml(), eventTime));
        element.setNamespaced(false);
    }

    /* Spools the message, returning its row id */
    Long updateLastSendTime(final String xml)
    {
        return spoolMessage(xml, 0);
    }

    /**
     * Only stamps the toffset attribute; nothing is removed from the spool.
     */
    void emptySpool(final XmlElement element, final long eventTime)
    {
        setTimeOffset(element, eventTime);
    }

    /**
     * Thin wrapper that dispatches the batch and records the send time.
     */
    void send(final PacketBatch batch)
    {
        sendPacket(batch);
    }

    /**
     * Thin wrapper that gives the message an id and an appID child before dispatching it.
     */
    void send(final XmppMessage message, final Long spoolId)
    {
        sendMessageWithId(message, spoolId);
    }

    /* Stores the registration id, then sends it */
    void recordText(final String registrationId)
    {
        // commit writes synchronously. Removing the acked key drops any stored acknowledgement
        // mark for the earlier id.
        preferences.edit().putString("c2dmRegistrationId", registrationId)
                .remove("c2dmRegistrationIdAcked").commit();
        sendLog(registrationId);
    }

    /**
     * Drops tracking of in-flight batches and messages; the spool rows stay, so they can be sent
     * again.
     */
    void onSessionChanged()
    {
        clearPending();
    }

    void acknowledge(final Long spoolId)
    {
        // Does nothing when the message has no spool row.
        if (spoolId != null)
            deleteFromSpool(spoolId.longValue());
    }

    /* Disables the channel once it is unbound and its spool is empty */
    boolean internalFlush()
    {
        // Returns true only when it disabled the channel.
        if (unbound && spool.isEmpty()) {
            disable();
            return true;
        }
        return false;
    }

    // ////////////////////////////
    // //////// Events /////////
    // ////////////////////////////

    public final void kill()
    {
        state = state.kill();
    }

    public final void send(final XmlElement element)
    {
        // The event time is wall-clock milliseconds, which setTimeOffset later turns into an
        // offset from server time.
        state = state.send(element, System.currentTimeMillis());
    }

    public final void sendMessage(final XmppMessage message)
    {
        state = state.sendMessage(message);
    }

    public final void sendToDevice(final String deviceId, final String id,
            final String toJson)
    {
        state = state.sendToDevice(deviceId, id, toJson);
    }

    public final void sendC2DMRegistrationId(final String c2dmRegistrationId)
    {
        state = state.sendC2DMRegistrationId(c2dmRegistrationId);
    }

    public final void rebind()
    {
        // The flags are reset before the state sees the event, so the state handles a channel that
        // is already active and bound.
        unbound = false;
        active = true;
        state = state.rebind();
    }

    public final void unbind()
    {
        // The flag is set first, because ChannelState.unbind tests it to decide whether to
        // disable.
        unbound = true;
        state = state.unbind();
    }

    public final void onSignatureChanged(final String signature)
    {
        // The new signature is stored before the state reacts, so any discovery started from here
        // uses it.
        this.signature = signature;
        state = state.onSignatureChanged();
    }

    public final void onNetworkAvailable()
    {
        state = state.onNetworkAvailable();
    }

    public final void onNetworkUnavailable()
    {
        state = state.onNetworkUnavailable();
    }

    public final void onConnected()
    {
        state = state.onConnected();
    }

    public final void onDisconnected()
    {
        state = state.onDisconnected();
    }

    public final void onConnectionFailed()
    {
        state = state.onConnectionFailed();
    }

    public final void onDisabled(final boolean hard)
    {
        state = state.onDisabled(hard);
    }

    public final void setBurstThreshold(final long threshold)
    {
        // A negative threshold is stored as 0, and the state is then told about the change.
        this.burstThreshold = Math.max(0, threshold);
        state = state.onBurstThresholdChanged();
    }

    public final void setConnectionDelay(final long delay)
    {
        this.connectionDelay = Math.max(0, delay);
        // A negative delay is stored as 0; only the host is notified, and the state is left
        // unchanged.
        host.onConnectionDelayChanged();
    }

    public final void onLogAcknowledged(final int sequence)
    {
        state = state.onLogAcknowledged(sequence);
    }

    public final void onMessageSent(final int sequence)
    {
        state = state.onMessageSent(sequence);
    }

    public final void onC2DMRegistrationIdAcked(final int sequence)
    {
        state = state.onC2DMRegistrationIdAcked(sequence);
    }

    @Override
    public final void onError(final String operation, final SQLException e)
    {
        // Spool failures go out as "sqlite" events, carrying the failed operation and its stack
        // trace.
        reportError("sqlite", operation, e);
    }

    @Override
    protected final void finalize()
    {
        final String event = "finalize() " + this + " (p=" + name + ", s="
                + state + ")";
    }

    // ////////////////////////////
    // ////// Background Tasks /////
    // ////////////////////////////

    private ConnectTask discoTask;

    /**
     * Runs discovery for the channel's package and signature on a background thread, then feeds
     * the result back into the state machine on the main thread.
     */
    private final class ConnectTask extends
            AsyncTask
    {
        private Channel channel;

        ConnectTask()
        {
            super();
            channel = Channel.this;
        }

        @Override
        protected final Object doInBackground(final Object[] params)
        {
            // Blocking network work, kept off the main thread by doInBackground.
            return XmppDiscovery.discover(channel.host.getDomain(),
                    channel.applicationPackage, channel.signature);
        }

        @Override
        protected final void onPostExecute(final Object result)
        {
            final XmppDiscovery.DiscoResult discoResult =
                    (XmppDiscovery.DiscoResult) result;
            // Cleared first, so that any state handler called below can start a new discovery.
            channel.discoTask = null;
            final Exception exception = discoResult.error;
            // The checks run in order: a forbidden result means a soft disable, gone means a hard
            // disable, and only after that are errors or success passed to the state.
            if (discoResult.forbidden) {
                channel.onDisabled(false);
            } else if (discoResult.gone) {
                channel.onDisabled(true);
            } else if (exception != null) {
                final String event = channel.name + " " + channel.state
                        + ".onXMPPDiscoFailed(...)";
                channel.state = channel.state.onDiscoveryFailed(exception);
            } else {
                channel.state = channel.state
                        .onDiscovered(discoResult);
            }
        }
    }

    // ////////////////////////////
    // ///////// States ///////
    // ////////////////////////////

    abstract class ChannelState extends NoOpEventBuilder
    {
        /**
         * Default handling shared by the states; a handler returns the next state, and returning
         * this keeps the current one.
         */
        private Channel channel;

        ChannelState()
        {
            super();
            channel = Channel.this;
        }

        // ////////////////////////
        // /// Events ///////
        // ////////////////////////

        @Override
        public EventBuilder kill()
        {
            // Closes the spool and leaves the channel inactive in idleState.
            channel.spool.close();
            channel.active = false;
            return channel.idleState;
        }

        @Override
        public EventBuilder send(final XmlElement element,
                final long eventTime)
        {
            // An element is spooled in its namespaced form and gets its row id as its sequence; an
            // oversized element is reported and dropped, and the state does not change either way.
            if (channel.isWithinSizeLimit(element.toXml())) {
                element.setNamespaced(true);
                element.setSequence(channel.spoolMessage(element.toXml(),
                        eventTime));
                element.setNamespaced(false);
            }
            return this;
        }

        @Override
        public EventBuilder sendMessage(final XmppMessage item)
        {
            final String xml = item.toXml();
            if (channel.isWithinSizeLimit(xml)) {
                // Messages are spooled with timestamp 0, because they carry no time offset.
                channel.spoolMessage(xml, 0);
            }
            return this;
        }

        @Override
        public EventBuilder sendC2DMRegistrationId(String text)
        {
            // By default the id is only stored and not sent; the send path lives in recordText.
            final SharedPreferences.Editor editor = channel.preferences.edit();
            editor.putString("c2dmRegistrationId", text);
            editor.remove("c2dmRegistrationIdAcked");
            editor.commit();
            return this;
        }

        @Override
        public EventBuilder unbind()
        {
            // Disables only once the channel is unbound and nothing is left in the spool;
            // otherwise it stays in the current state.
            final boolean disable = channel.unbound && channel.spool.isEmpty();
            if (disable) {
                channel.disable();
            }
            return this;
        }

        // ///////////////////////////////////////////
        // ////////// Service States ///////
        // ///////////////////////////////////////////

        final EventBuilder disableState(final boolean hard)
        {
            // Unregisters the package and marks the channel inactive before choosing which
            // disabled state comes next.
            if (channel.logger != null)
                channel.logger.warn("Application is disabled");
            if (channel.applicationPackage != null)
                SessionRegistry.getInstance().unregister(
                        channel.applicationPackage);
            channel.active = false;
            // A hard disable also clears the spool
            if (hard) {
                channel.spool.clear();
                return channel.disabledState;
            }
            // A soft disable keeps the spooled data.
            return channel.softDisabledState;
        }

        final EventBuilder checkRegistration()
        {
            // When the host cannot connect yet, the current state is kept.
            EventBuilder state = this;
            if (channel.host.isConnectable()) {
                if (channel.applicationPackage == null) {
                    // The global channel needs no discovery
                    state = channel.enabledState.onDiscovered(null);
                } else {
                    // Any earlier discovery is cancelled, so only one discovery task exists at a
                    // time.
                    channel.cancelDisco();
                    // Start discovery of channel service
                    channel.discoTask = channel.new ConnectTask();
                    channel.discoTask.execute();
                    // Clears any appId from an earlier discovery.
                    channel.appId = null;
                    state = channel.enabledState;
                }
            }
            return state;
        }

        final EventBuilder scheduleDiscoRetry()
        {
            // Exponential backoff from one minute up to one hour, with jitter
            // until the cap is reached
            boolean grow = true;
            if (channel.retryDelay == null) {
                channel.retryDelay = 60000L;
            } else if (channel.retryDelay.longValue() == 3600000L) {
                grow = false;
            } else {
                channel.retryDelay = Math.min(
                        2 * channel.retryDelay.longValue(),
                        3600000L);
            }
            long nextTryDelay;
            if (grow) {
                final long half = channel.retryDelay / 2;
                // The jittered delay falls between half the step and just under the full step; for
                // 60000 that is 30000 to 59999 ms. The capped step is jittered once, and later
                // retries wait exactly 3600000 ms.
                nextTryDelay = half + random.nextInt((int) half);
            } else {
                nextTryDelay = channel.retryDelay;
            }
            // discoRetryTask fires after the delay, and the channel waits in retryState until
            // then.
            handler.postDelayed(channel.discoRetryTask, nextTryDelay);
            return channel.retryState;
        }
    }
}
