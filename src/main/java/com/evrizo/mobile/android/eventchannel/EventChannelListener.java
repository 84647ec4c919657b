/*
 * Callback interface for notifications; EventNotification is an empty marker type.
 */
package com.evrizo.mobile.android.eventchannel;

public interface EventChannelListener {
	
	interface EventNotification {
		
	}
	
	void onEvent(EventNotification event);
}
