package com.evriza.capptain.android.service;

import com.evriza.capptain.CapptainException;
import com.evriza.capptain.ChannelFactory;
import com.evriza.capptain.HexUtil;
import com.evriza.capptain.ServiceError;
import com.evriza.capptain.TimeoutConfig;
import com.evriza.capptain.XmlParsers;

import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.xmlpull.v1.XmlPullParser;

/**
 * Asks the analytics server for the appId of an application: a stream of its own to the server
 * (the ChannelFactory's server setting) carrying one IQ, before any authentication:
 * {@code <iq type='get' id='disco' to='{domain}'><appId xmlns='urn:evriza:ermin:0' package='..'
 * signature='..'/></iq>}. A result carries the appId as the text of its appId child; an error
 * names its condition: forbidden, gone, or another (then the channel retries later).
 */
public final class XmppDiscovery {

	/** Outcome of a discovery: an appId, or forbidden, gone, or an error. */
	public static final class DiscoResult {
		public String appId;
		public Exception error;
		public boolean forbidden;
		public boolean gone;
	}

	private XmppDiscovery() {
	}

	/** Blocking: runs on a background thread. */
	public static DiscoResult discover(String domain, String packageName, String signature) {
		// Returned in every case; a failure sets error instead of throwing.
		DiscoResult result = new DiscoResult();
		Socket socket = new Socket();
		try {
			// The same timeout bounds the connect and every later read, so a silent server ends in
			// a timeout error rather than a blocked thread.
			int timeout = TimeoutConfig.getSessionTimeout();
			// 5222 is the standard XMPP client port, used when the settings give none.
			socket.connect(new InetSocketAddress(domain, ChannelFactory.getSettings().getInt(ChannelFactory.PORT, 5222)), timeout);
			socket.setSoTimeout(timeout);
			Writer writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			// Opens the stream and sends the IQ in one write, without waiting for the server's
			// stream header or features.
			writer.write("<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
					+ " version='1.0' to='" + HexUtil.escape(domain) + "'>"
					+ "<iq type='get' id='disco' to='" + HexUtil.escape(domain) + "'><appId xmlns='urn:evriza:ermin:0'"
					+ " package='" + HexUtil.escape(packageName) + "' signature='" + HexUtil.escape(signature) + "'/></iq>");
			writer.flush();
			XmlPullParser parser = XmlParsers.getFactory().newPullParser();
			parser.setInput(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			// Moves onto the server's stream:stream start tag; the loop below walks its children.
			parser.nextTag();
			// Skips the stream features up to the answer.
			while (parser.nextTag() == XmlPullParser.START_TAG && !"iq".equals(parser.getName())) {
				XmlParsers.skip(parser);
			}
			String type = parser.getAttributeValue(null, "type");
			// Kept when the error has no child in the stanzas namespace, so the ServiceError
			// always names a condition.
			String condition = "undefined-condition";
			// Walks the iq's children up to its end tag; only appId and error are read, others are
			// skipped whole.
			while (parser.nextTag() == XmlPullParser.START_TAG) {
				if ("appId".equals(parser.getName())) {
					result.appId = parser.nextText().trim();
				} else if ("error".equals(parser.getName())) {
					while (parser.nextTag() == XmlPullParser.START_TAG) {
						// Only a child in the stanzas namespace names the condition; if several
						// do, the last one wins.
						if ("urn:ietf:params:xml:ns:xmpp-stanzas".equals(parser.getNamespace())) {
							condition = parser.getName();
						}
						XmlParsers.skip(parser);
					}
				} else {
					XmlParsers.skip(parser);
				}
			}
			// A result whose appId is missing or blank counts as an error.
			if ("result".equals(type) && result.appId != null && result.appId.length() > 0) {
				// Found.
			} else if ("forbidden".equals(condition)) {
				result.forbidden = true;
			} else if ("gone".equals(condition)) {
				result.gone = true;
			} else {
				// On this branch any appId read is dropped, so the result carries only the error.
				result.appId = null;
				result.error = new CapptainException(new ServiceError(condition));
			}
			// If this write fails, the catch sets error while an appId already found stays set.
			writer.write("</stream:stream>");
			writer.flush();
		} catch (Exception e) {
			result.error = e;
		} finally {
			try {
				// Closed on every path, including after a failed connect.
				socket.close();
			} catch (Exception e) {
				// Closed anyway.
			}
		}
		return result;
	}
}
