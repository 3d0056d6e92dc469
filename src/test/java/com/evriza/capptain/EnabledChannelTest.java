package com.evriza.capptain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.evriza.capptain.android.service.CapptainContext;
import com.evriza.capptain.android.service.ServiceBroadcaster;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * An enabled channel sends its spool as a batch when connected, deletes the rows the server
 * acknowledges and drops its pending batches when disconnected.
 */
@RunWith(RobolectricTestRunner.class)
public class EnabledChannelTest {

	@Test
	public void connectedChannelFlushesSpoolAndAckDeletesRows() {
		// The batch id joins the appId and the counter 0; onLogAcknowledged(0) names that same
		// batch, so the spooled rows go.
		CapptainContext.init(RuntimeEnvironment.getApplication());
		ChannelFactory factory = new ChannelFactory("device", 1, new Bundle(), new ServiceBroadcaster());
		Channel channel = factory.createChannel("com.example.client", "signature", null);
		XmlElement first = new XmlElement("event");
		first.setAttribute("name", "first");
		XmlElement second = new XmlElement("event");
		second.setAttribute("name", "second");
		channel.send(first);
		channel.send(second);

		// Registered under its appId, the channel is enabled.
		channel.appId = "app1";
		channel.state = channel.signatureState;
		channel.onConnected();
		assertEquals(1, channel.pendingPackets.size());
		Stanza batch = (Stanza) channel.pendingPackets.get(0);
		assertEquals(2, batch.getChildren().size());
		assertTrue(batch.toXml(), batch.toXml().startsWith("<iq type='set' id='app1:0' to='app1'"));

		channel.onLogAcknowledged(0);
		assertTrue(channel.spool.isEmpty());

		// The event is sent again before disconnecting, so the check below covers a packet queued
		// while connected.
		channel.send(first);
		channel.onDisconnected();
		assertTrue(channel.pendingPackets.isEmpty());
	}
}
