package com.evrizo.mobile.android.eventchannel;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The event channel's text frames, as the server sends them and as the app sends its own. */
@RunWith(RobolectricTestRunner.class)
public class EventMessageTest {

	@Test
	public void readsASessionAndAChatMessageFromOneReply() {
		String reply = "CONNECTED 0 session-1\r\nExpires: 30\r\n\r\n"
				+ "MESSAGE 6 sip:bob@example.test\r\nFrom: \"Alice\" <sip:alice@example.test;transport=tls>;tag=a1\r\n\r\nhé ho"
				+ "MESSAGE 0\r\nResponse: t1 200 OK\r\n\r\n";
		List<EventMessage> messages = new ArrayList<EventMessage>(EventMessage.parse(reply));

		assertEquals(3, messages.size());
		assertEquals("CONNECTED", messages.get(0).getMethod());
		assertEquals("session-1", messages.get(0).getUri());
		assertEquals(30, messages.get(0).getIntHeader("Expires"));

		EventMessage chat = messages.get(1);
		assertEquals(EventMessage.MessageType.EVENT, chat.getType());
		assertEquals("a body is counted in UTF-8 bytes", "hé ho", chat.getBody());
		assertEquals("Alice", chat.getAddressHeader("From").getDisplayName());
		assertEquals("alice@example.test", chat.getAddressHeader("From").getUserPart());
		assertEquals("a1", chat.getAddressHeader("From").getParameter("tag"));

		assertEquals("the frame after a multi-byte body starts in the right place",
				EventMessage.MessageType.RESPONSE, messages.get(2).getType());
		assertEquals("t1", messages.get(2).getTransactionId());
	}

	@Test
	public void aRequestAndItsResponseSurviveTheWire() {
		EventMessage request = EventMessage.createRequest("MESSAGE", "sip:bob@example.test");
		request.addHeader("Conversation-Party-Tag", "c1");
		request.setBody("grüß dich");

		EventMessage read = EventMessage.parse(request.toString()).iterator().next();
		assertEquals(EventMessage.MessageType.REQUEST, read.getType());
		assertEquals(request.getTransactionId(), read.getTransactionId());
		assertEquals("sip:bob@example.test", read.getUri());
		assertEquals("c1", read.getHeader("Conversation-Party-Tag"));
		assertEquals("grüß dich", read.getBody());

		EventMessage response = EventMessage.parse(EventMessage.createResponse(read, 200, "Ok").toString()).iterator().next();
		assertEquals(EventMessage.MessageType.RESPONSE, response.getType());
		assertEquals(request.getTransactionId(), response.getTransactionId());
	}
}
