/*
 * Throwable with no message, reported when a callback request gets a non-200 reply.
 */
package com.evrizo.mobile.android.callback;

public class CallbackFailedException extends Throwable
{
	
	public CallbackFailedException() {
		super();
	}
	
	
	
}
