/*
 * Reads and writes a line-based message format: a start line of method, body length in UTF-8 bytes
 * and an optional URI, then "key: value" header lines, a blank line and the body. parse splits a
 * buffer into any number of consecutive messages. The Request, Response, R-Response and Ack
 * headers set the type and transaction id instead of landing in the header map. The factory
 * methods build outgoing messages: createRequest uses a fresh random transaction id, while
 * createResponse and createAck reuse the incoming one. toString writes messages back in the same
 * layout.
 */
package com.evrizo.mobile.android.eventchannel;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * Representing a MCC event message, this can be either a new message or a response or request.
 */
public class EventMessage {

	/**
	 * Parsed header keys are Strings compared to these tags with equals, and toString writes each
	 * tag followed by SEPARATOR.
	 */
	private static final Object REQUEST_TAG = "Request";
	private static final Object RESPONSE_TAG = "Response";
	private static final Object RELIABLE_RESPONSE_TAG = "R-Response";
	private static final Object ACK_TAG = "Ack";
	private static final Object SEPARATOR = ": ";
	
	private String method;
	private String uri;
	/**
	 * Insertion order is kept, so toString writes headers in the order they were parsed or added;
	 * adding an existing key replaces its value but keeps its position.
	 */
	private LinkedHashMap<String, String> headers;
	private String body;
	private Date date;
	private MessageType type;
	/**
	 * These stay null, 0 and null for EVENT messages; requests and acks set only transactionId,
	 * and responses set all three.
	 */
	private String transactionId = null;
	private int statusCode = 0;
	private String reason = null;
	
	public enum MessageType  {
		EVENT, REQUEST, RESPONSE, RELIABLE_RESPONSE, ACK
	}
	
	private EventMessage() {
		this.headers = new LinkedHashMap<String, String>();
	}
	
	/**
	 * Gives the body length in bytes as written on the start line, so "hé" counts 3; it returns 0
	 * if UTF-8 were unavailable.
	 */
	private static int utf8Length(String s) {
		try {
			return s.getBytes("UTF-8").length;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Only a RELIABLE_RESPONSE can be acknowledged. The ack copies its method and transaction id
	 * so the two can be matched, and it has an empty URI and no body.
	 */
	public static EventMessage createAck(EventMessage message) {
		if (message.getType() != MessageType.RELIABLE_RESPONSE) {
			throw new IllegalArgumentException("Ack can only be created on a " + MessageType.RELIABLE_RESPONSE + ", this is a " +
					message.getType());
		}
		EventMessage ack = new EventMessage();
		ack.type = MessageType.ACK;
		ack.method = message.getMethod();
		ack.uri = "";
		ack.transactionId = message.transactionId;
		return ack;
	}
	
	/**
	 * Each request gets a new random UUID as its transaction id, which responses and acks later
	 * echo.
	 */
	public static EventMessage createRequest(String method, String uri) {
		EventMessage m = new EventMessage();
		m.type = MessageType.REQUEST;
		m.method = method;
		m.uri = uri;
		m.transactionId = UUID.randomUUID().toString();
		return m;
	}
	
	/**
	 * Rejects anything but a REQUEST. The response copies the request's method and transaction id,
	 * and its URI is empty, so toString writes a trailing space after the length.
	 */
	public static EventMessage createResponse(EventMessage request, int status, String reason) {
		if (request.getType() != MessageType.REQUEST) {
			throw new IllegalArgumentException("Response can only be created on a " + MessageType.REQUEST + ", this is a " +
					request.getType());
		}
		EventMessage m = new EventMessage();
		m.type = MessageType.RESPONSE;
		m.method = request.getMethod();
		m.uri = "";
		m.transactionId = request.transactionId;
		m.statusCode = status;
		m.reason = reason;
		return m;
	}
	
	/**
	 * Consumes the buffer one message at a time until index reaches the end, and throws
	 * IllegalArgumentException on any incomplete or malformed part, so messages already parsed in
	 * the same call are lost. Example: "NOTIFY 5 sip:x\r\nRequest: abc\r\n\r\nhello" gives method
	 * NOTIFY, length 5, URI sip:x, type REQUEST, transaction id abc and body hello.
	 */
	public static Collection<EventMessage> parse(String text) {
		Collection<EventMessage> messages = new ArrayList<EventMessage>();
		int index = 0;
		while (text.length() > index) {
			EventMessage m = new EventMessage();
			int sp1 = text.indexOf(' ', index);
			if (sp1 == -1) {
				throw new IllegalArgumentException("Message not complete in buffer");
			}
			m.method = text.substring(index, sp1);
			int sp2 = text.indexOf(' ', sp1 + 1);
			int cr = text.indexOf('\n', sp1 + 1);
			int contentLength;
			// If no second space comes before the newline, the line holds only the method and the
			// length; the length text then runs up to the newline and the URI is left empty.
			if ((sp2 == -1) || (cr < sp2)) {
				// Uri not present
				String sContentLength = text.substring(sp1 + 1, cr);
				contentLength = Integer.parseInt(sContentLength.trim());
				m.uri = text.substring(cr, cr).trim();
			} else {
				String sContentLength = text.substring(sp1 + 1, sp2);
				contentLength = Integer.parseInt(sContentLength.trim());				
				m.uri = text.substring(sp2 + 1, cr).trim();
			}
			// A negative length is rejected here; zero is allowed and yields an empty body.
			if (contentLength < 0) {
				throw new IllegalArgumentException("Malformed event message");
			}
			int start = cr + 1;
			// Stays EVENT unless a tag header follows; if several tag headers appear, the last one
			// decides the type.
			m.type = MessageType.EVENT;
			int eol;
			while (true) {
				int col = text.indexOf(':', start);
				eol = text.indexOf('\n', start);
				
				if (eol == -1) {
					throw new IllegalArgumentException("Malformed event message");
				} else if ((eol == start + 1) || (eol == start + 2)) {
					// A line of at most two characters ends the header block
					break;
				} else if ((col == -1) || (col > eol)) {
					throw new IllegalArgumentException("Malformed event message");
				}
				// Only the first colon splits the line, so a value may itself contain colons, such
				// as a SIP address; both parts are trimmed, which also removes the trailing \r.
				String key = text.substring(start, col).trim();
				String value = text.substring(col + 1, eol).trim();
				
				if (REQUEST_TAG.equals(key)) {
					m.type = MessageType.REQUEST;
					m.transactionId = value;
				} else if (RESPONSE_TAG.equals(key)) {
					m.type = MessageType.RESPONSE;
					parseResponseHeader(value, m);
				} else if (RELIABLE_RESPONSE_TAG.equals(key)) {
					m.type = MessageType.RELIABLE_RESPONSE;
					parseResponseHeader(value, m);
				} else if (ACK_TAG.equals(key)) {
					m.type = MessageType.ACK;
					m.transactionId = value;
				} else {
					m.headers.put(key, value);
				}
				
				start = eol + 1;
			}
			// Steps past the blank line so the body starts right after it.
			start = eol + 1;

			m.body = buildBody(text.substring(start), contentLength);
			// The next message in the buffer starts right after this body.
			index = start + m.body.length();
			messages.add(m);			
		}
		
		return messages;
	}
	
	/**
	 * Splits "id status reason" at the first two spaces: "abc 404 Not Found" gives transaction id
	 * abc, status 404 and reason Not Found. A value with fewer than two spaces throws.
	 */
	private static void parseResponseHeader(String value, EventMessage m) {
		int sp1 = value.indexOf(' ');
		if (sp1 == -1) {
			throw new IllegalArgumentException("Malformed response header value");
		}
		int sp2 = value.indexOf(' ', sp1 + 1);
		if (sp2 == -1) {
			throw new IllegalArgumentException("Malformed response header value");
		}
		m.transactionId = value.substring(0, sp1).trim();
		String sStatus = value.substring(sp1 + 1, sp2);
		m.statusCode = Integer.parseInt(sStatus.trim());
		m.reason = value.substring(sp2 + 1).trim();
	}
	
	/**
	 * Cuts the first contentLength UTF-8 bytes of the remaining text. A length of 0 gives an empty
	 * body; fewer remaining bytes than contentLength throws.
	 */
	private static String buildBody(String after, int contentLength) {
		StringBuilder buffer = new StringBuilder();
		appendBytes(buffer, after, 0, contentLength);
		return buffer.toString();
	}
	
	/**
	 * from is a byte offset into s and to is the number of bytes to copy; buildBody always passes
	 * 0 for from.
	 */
	private static void appendBytes(StringBuilder buffer, String s,
			int from, int to) {
		try {
			byte[] bytes = s.getBytes("UTF-8");
			if (to == 0) {
				return;
			}
			if (bytes.length - from < to) {
				throw new IllegalArgumentException("Message not complete in buffer");
			}
			int length = to;
			if (length <= 0) {
				return;
			}
			byte[] content = Arrays.copyOfRange(bytes, from, from + length);
			buffer.append(new String(content));
			
		} catch (UnsupportedEncodingException e) {
			// Should never happen
			e.printStackTrace();
		}
	}
	
	public void addHeader(String key, String value) {
		headers.put(key, value);
	}
	
	public String getBody() {
		return this.body;
	}
	
	public String getUri() {
		return uri;
	}
	
	/**
	 * Returns null when the header is absent; otherwise it wraps the raw value, which the
	 * SipAddress getters parse on each call.
	 */
	public AddressHeader getAddressHeader(String key) {
		String address = headers.get(key);
		return (address == null) ? null : new SipAddress(address);
	}
	
	/**
	 * A missing or non-numeric header makes Integer.parseInt throw NumberFormatException.
	 */
	public int getIntHeader(String key) {
		String sInt = getHeader(key);
		return Integer.parseInt(sInt);
	}
	
	public String getHeader(String key) {
		return headers.get(key);
	}
	
	public String getTransactionId() {
		return transactionId;
	}
	
	public Date getDate() {
		return date;
	}
	
	public String getMethod() {
		return method;
	}
	
	public MessageType getType() {
		return type;
	}
	
	public int getStatusCode() {
		return statusCode;
	}
	
	public void setBody(String s) {
		this.body = s;
	}
	
	public void setDate(Date date) {
		this.date = date;
	}
	
	/**
	 * Writes the layout that parse reads, with CRLF line ends: a request POST with URI /a and body
	 * "hi" becomes "POST 2 /a\r\nRequest: <id>\r\n\r\nhi". A null URI is left out, and a null body
	 * counts as length 0.
	 */
	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(method).append(" ");
		if (body != null) {
			buffer.append(utf8Length(body));
		} else {
			buffer.append('0');
		}
		if (uri != null) {
			buffer.append(" ").append(uri);
		}
		buffer.append("\r\n");
		
		// EVENT has no case here, so it writes no tag line and only the ordinary headers follow.
		switch (type) {
			case ACK:
				buffer.append(ACK_TAG).append(SEPARATOR);
				buffer.append(transactionId).append("\r\n");
				break;
			case REQUEST:
				buffer.append(REQUEST_TAG).append(SEPARATOR);
				buffer.append(transactionId).append("\r\n");
				break;
			case RESPONSE:
				buffer.append(RESPONSE_TAG).append(SEPARATOR);
				buffer.append(transactionId).append(" ");
				buffer.append(statusCode).append(" ");
				buffer.append(reason).append("\r\n");
				break;
			case RELIABLE_RESPONSE:
				buffer.append(RELIABLE_RESPONSE_TAG).append(SEPARATOR);
				buffer.append(transactionId).append(" ");
				buffer.append(statusCode).append(" ");
				buffer.append(reason).append("\r\n");
				break;
		}
		Set<Map.Entry<String, String>> entries = headers.entrySet();
		for (Map.Entry<String, String> entry: entries) {
			buffer.append(entry.getKey()).append(SEPARATOR);
			buffer.append(entry.getValue()).append("\r\n");
		}
		// The empty line ends the header block, and parse uses it as the terminator.
		buffer.append("\r\n");
		if (body != null) {
			buffer.append(body);
		}
		
		try {
			byte[] content = buffer.toString().getBytes();
			return new String(content, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return buffer.toString();
	}
	
	/**
	 * Only RESPONSE and RELIABLE_RESPONSE carry a status; any other type throws
	 * IllegalStateException and leaves the message unchanged.
	 */
	public void setResponseStatus(int code, String reason) {
		switch (type) {
			case RESPONSE:
			case RELIABLE_RESPONSE:
				this.statusCode = code;
				this.reason = reason;
				break;
			default:
				throw new IllegalStateException("Message type is " + type + " cannot update response status");
		}
	}
	
	/**
	 * Reads parts of a raw address such as "\"Desk\" <sip:desk@host;x=1>;tag=7" by searching the
	 * string on each call; nothing is parsed up front.
	 */
	private static class SipAddress implements AddressHeader {

		private final String address;
		
		public SipAddress(String address) {
			this.address = address;
		}
		
		/**
		 * Searches only after the closing '>', so in the example tag gives 7, while x, which sits
		 * inside the brackets, gives null; the value runs to the next ';' or the end.
		 */
		@Override
		public String getParameter(String param) {
			int index = address.indexOf('>');
			if (index == -1) {
				return null;
			}
			int start = address.indexOf(param + "=", index);
			if (start == -1) {
				return null;
			}
			int end = address.indexOf(";", start);
			if (end == -1) {
				end = address.length();
			}
			return address.substring(start + param.length() + 1, end);
		}

		/**
		 * Takes the text between the first two double quotes, Desk in the example; it returns null
		 * when there are no quotes and throws when a quote is never closed.
		 */
		@Override
		public String getDisplayName() {
			int start = address.indexOf('\"');
			if (start == -1) {
				return null;
			}
			int end = address.indexOf('\"', start + 1);
			if (end == -1) {
				throw new IllegalArgumentException("Error in address format: " + address);
			}
			return address.substring(start + 1, end);
		}
		
		/**
		 * Returns what lies between the first '<' and the next '>', which is sip:desk@host;x=1 in
		 * the example, or null when there is no '<'.
		 */
		@Override
		public String getUri() {
			int start = address.indexOf('<');
			if (start == -1) {
				return null;
			}
			int end = address.indexOf('>', start);
			return address.substring(start + 1, end);
		}
		
		/**
		 * Strips the sip: prefix and any ';' parameters from getUri, giving desk@host in the
		 * example; any other scheme, or no URI at all, gives null.
		 */
		@Override
		public String getUserPart() {
			String uri = getUri();
			String prefix = "sip:";
			if (uri != null && uri.startsWith(prefix)) {
				String uriPart = uri.substring(prefix.length());
				int semicolonIndex = uriPart.indexOf(';');
				if (semicolonIndex != -1) {
					// Stripping params
					uriPart = uriPart.substring(0, semicolonIndex);
				}
				return uriPart;
			} else {
				return null;
			}
		}
	}
}
