package com.evrizo.mobile.android.eventchannel;

/**
 * An address header of an event message, such as From or Reply-To:
 * "Display Name" &lt;sip:user@domain&gt;;param=value.
 */
public interface AddressHeader {

	/** The value of a parameter after the address, or null. */
	String getParameter(String param);

	/** The quoted display name, or null. */
	String getDisplayName();

	/** The address between the angle brackets, or null. */
	String getUri();

	/** user@domain of a sip: address without its parameters, or null. */
	String getUserPart();
}
