/*
 * Accepts loopback TCP connections on one daemon thread and serves each on its own daemon thread,
 * reading the client's XML with a namespace-aware pull parser and writing each answer as a flushed
 * string. A session opens a stream, may authenticate with DIGEST-MD5, then exchanges IQs. The
 * appIds, disabled appIds, received batch elements and refusal count are shared by all connections
 * and guarded by the server's monitor. A parse or socket error ends only that connection, which is
 * then closed.
 */
package com.cynevex.stubs;

import android.util.Base64;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Stand-in for the analytics server the SDK's service connects to (com.evriza.capptain.ChannelFactory
 * and XmppDiscovery): a small TCP server on a free loopback port speaking their XMPP-like dialogue.
 * The stream; SASL DIGEST-MD5, checked against the password it is started with (the username is the
 * device id); the appId discovery (each package gets an appId, kept); the epoch request; pings; batch
 * IQs, whose elements it records and acknowledges, or refuses with a "disabled" error once a caller
 * has disabled the appId. Point the service at it with its meta-data capptain:server:host and
 * capptain:server:port.
 */
public class StandInAnalyticsServer {

    private static final String SASL = "urn:ietf:params:xml:ns:xmpp-sasl";
    private static final String ERMIN = "urn:evriza:ermin:0";

    private final String password;
    private final ServerSocket serverSocket;
    private final List<String> received = new ArrayList<String>();
    private final Map<String, String> appIds = new HashMap<String, String>();
    private final Map<String, Boolean> disabled = new HashMap<String, Boolean>();
    private int refusals;

    /** Starts listening on a free loopback port. */
    public StandInAnalyticsServer(String password) throws IOException {
        this.password = password;
        serverSocket = new ServerSocket(0, 10, InetAddress.getLoopbackAddress());
        Thread acceptor = new Thread("analytics-stand-in") {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket socket = serverSocket.accept();
                        Thread client = new Thread("analytics-stand-in-client") {
                            @Override
                            public void run() {
                                serve(socket);
                            }
                        };
                        client.setDaemon(true);
                        client.start();
                    }
                } catch (IOException closed) {
                    // Stopped.
                }
            }
        };
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public String getHost() {
        return serverSocket.getInetAddress().getHostAddress();
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    /** The elements received in batches, in order, as XML. */
    public synchronized List<String> received() {
        return new ArrayList<String>(received);
    }

    /** How many authentications were refused. */
    public synchronized int refusals() {
        return refusals;
    }

    /** The appId given to the package, null before its discovery. */
    public synchronized String appIdOf(String packageName) {
        return appIds.get(packageName);
    }

    /** From now on, batches for this appId are answered "disabled" (hard or soft). */
    public synchronized void disable(String appId, boolean hard) {
        disabled.put(appId, hard);
    }

    private void serve(Socket socket) {
        try {
            Writer out = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
            XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
            factory.setNamespaceAware(true);
            XmlPullParser in = factory.newPullParser();
            in.setInput(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            in.nextTag();
            String domain = in.getAttributeValue(null, "to");
            String jid = null;
            openStream(out, domain, true);
            while (in.nextTag() == XmlPullParser.START_TAG) {
                String name = in.getName();
                if ("stream".equals(name)) {
                    // The stream starts again after authentication.
                    openStream(out, domain, false);
                } else if ("auth".equals(name)) {
                    skip(in);
                    jid = authenticate(in, out, domain);
                    if (jid == null) {
                        write(out, "<failure xmlns='" + SASL + "'><not-authorized/></failure></stream:stream>");
                        break;
                    }
                } else if ("iq".equals(name)) {
                    answer(in, out, domain, jid);
                } else {
                    skip(in);
                }
            }
        } catch (Exception e) {
            // Connection ended.
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // Closed anyway.
            }
        }
    }

    private static void openStream(Writer out, String domain, boolean mechanisms) throws IOException {
        write(out, "<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams' version='1.0'"
                + " from='" + domain + "' id='" + Long.toHexString(new SecureRandom().nextLong()) + "'><stream:features>"
                + (mechanisms ? "<mechanisms xmlns='" + SASL + "'><mechanism>DIGEST-MD5</mechanism></mechanisms>" : "")
                + "</stream:features>");
    }

    /** DIGEST-MD5: the response must carry the digest of the password; returns the user's JID or null. */
    private String authenticate(XmlPullParser in, Writer out, String domain) throws Exception {
        byte[] nonceBytes = new byte[12];
        new SecureRandom().nextBytes(nonceBytes);
        String nonce = hex(nonceBytes);
        write(out, "<challenge xmlns='" + SASL + "'>" + base64("realm=\"" + domain + "\",nonce=\"" + nonce
                + "\",qop=\"auth,auth-int\",charset=utf-8,algorithm=md5-sess") + "</challenge>");
        in.nextTag();
        String response = new String(Base64.decode(in.nextText(), Base64.DEFAULT), "UTF-8");
        Map<String, String> values = new HashMap<String, String>();
        for (String pair : response.split(",")) {
            String[] parts = pair.split("=", 2);
            if (parts.length == 2) values.put(parts[0].trim(), parts[1].trim().replace("\"", ""));
        }
        String user = values.get("username");
        String realm = values.containsKey("realm") ? values.get("realm") : "";
        String cnonce = values.get("cnonce");
        String uri = values.get("digest-uri");
        // The digest-uri is taken as sent, and its service and host are not compared with the
        // domain, which a DIGEST-MD5 server is expected to check.
        boolean valid = user != null && cnonce != null && uri != null && nonce.equals(values.get("nonce"))
                && digest(user, realm, cnonce, nonce, "AUTHENTICATE:" + uri).equals(values.get("response"));
        if (!valid) {
            synchronized (this) {
                refusals++;
            }
            return null;
        }
        write(out, "<challenge xmlns='" + SASL + "'>" + base64("rspauth=" + digest(user, realm, cnonce, nonce, ":" + uri))
                + "</challenge>");
        in.nextTag();
        skip(in);
        write(out, "<success xmlns='" + SASL + "'/>");
        return user + "@" + domain;
    }

    private String digest(String user, String realm, String cnonce, String nonce, String a2) throws Exception {
        byte[] secret = md5((user + ":" + realm + ":" + password).getBytes("UTF-8"));
        byte[] tail = (":" + nonce + ":" + cnonce).getBytes("UTF-8");
        byte[] a1 = new byte[secret.length + tail.length];
        System.arraycopy(secret, 0, a1, 0, secret.length);
        System.arraycopy(tail, 0, a1, secret.length, tail.length);
        // The digest fixes nc at 00000001 and qop at auth, and A1 never gets an authzid.
        // DIGEST-MD5 itself takes nc, qop and any authzid from the client's response, so a client
        // sending other values is refused here.
        String value = hex(md5(a1)) + ":" + nonce + ":00000001:" + cnonce + ":auth:" + hex(md5(a2.getBytes("UTF-8")));
        return hex(md5(value.getBytes("UTF-8")));
    }

    /** Answers an IQ: discovery (also before authentication), then epoch, ping and batches. */
    private void answer(XmlPullParser in, Writer out, String domain, String jid) throws Exception {
        String id = in.getAttributeValue(null, "id");
        String to = in.getAttributeValue(null, "to");
        String head = "<iq id='" + id + "' from='" + domain + "'" + (jid == null ? "" : " to='" + jid + "'");
        if (in.nextTag() == XmlPullParser.END_TAG) {
            // An empty IQ: the ping.
            write(out, head + (jid == null ? " type='error'><error type='auth'>" + condition("not-authorized") + "</error></iq>" : " type='result'/>"));
            return;
        }
        String child = in.getName();
        if ("appId".equals(child)) {
            String packageName = in.getAttributeValue(null, "package");
            skip(in);
            in.nextTag();
            String appId;
            synchronized (this) {
                appId = appIds.get(packageName);
                if (appId == null) {
                    appId = "app" + (appIds.size() + 1);
                    appIds.put(packageName, appId);
                }
            }
            write(out, head + " type='result'><appId xmlns='" + ERMIN + "'>" + appId + "</appId></iq>");
        } else if (jid == null) {
            skip(in);
            in.nextTag();
            write(out, head + " type='error'><error type='auth'>" + condition("not-authorized") + "</error></iq>");
        } else if ("epoch".equals(child)) {
            skip(in);
            in.nextTag();
            write(out, head + " type='result'><epoch xmlns='" + ERMIN + "'>" + System.currentTimeMillis() + "</epoch></iq>");
        } else if ("batch".equals(child)) {
            String appId = to == null ? "" : to;
            List<String> elements = new ArrayList<String>();
            while (in.nextTag() == XmlPullParser.START_TAG) {
                elements.add(readElement(in));
            }
            in.nextTag();
            Boolean hard;
            synchronized (this) {
                hard = disabled.get(appId);
                if (hard == null) received.addAll(elements);
            }
            if (hard == null) {
                write(out, head + " type='result'/>");
            } else {
                write(out, head + " type='error'><error type='cancel'>" + condition("not-allowed") + "<disabled xmlns='"
                        + ERMIN + "' hard='" + hard + "'>" + appId + "</disabled></error></iq>");
            }
        } else {
            skip(in);
            in.nextTag();
            write(out, head + " type='error'><error type='cancel'>" + condition("feature-not-implemented") + "</error></iq>");
        }
    }

    private static String condition(String name) {
        return "<" + name + " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/>";
    }

    /** The element at the parser, written back as XML (attributes in document order). */
    private static String readElement(XmlPullParser in) throws Exception {
        StringBuilder xml = new StringBuilder("<").append(in.getName());
        for (int i = 0; i < in.getAttributeCount(); i++) {
            xml.append(' ').append(in.getAttributeName(i)).append("=\"").append(escape(in.getAttributeValue(i))).append('"');
        }
        xml.append('>');
        while (true) {
            int event = in.next();
            if (event == XmlPullParser.START_TAG) {
                xml.append(readElement(in));
            } else if (event == XmlPullParser.TEXT) {
                xml.append(escape(in.getText()));
            } else if (event == XmlPullParser.END_TAG) {
                return xml.append("</").append(in.getName()).append('>').toString();
            } else if (event == XmlPullParser.END_DOCUMENT) {
                throw new IOException("End of stream");
            }
        }
    }

    private static void skip(XmlPullParser in) throws Exception {
        int depth = 1;
        while (depth > 0) {
            int event = in.next();
            if (event == XmlPullParser.START_TAG) depth++;
            else if (event == XmlPullParser.END_TAG) depth--;
            else if (event == XmlPullParser.END_DOCUMENT) throw new IOException("End of stream");
        }
    }

    private static void write(Writer out, String xml) throws IOException {
        out.write(xml);
        out.flush();
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static String base64(String text) throws IOException {
        return Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
    }

    private static byte[] md5(byte[] data) throws Exception {
        return MessageDigest.getInstance("MD5").digest(data);
    }

    private static String hex(byte[] bytes) {
        StringBuilder out = new StringBuilder();
        for (byte b : bytes) out.append(String.format("%02x", b & 0xff));
        return out.toString();
    }
}
