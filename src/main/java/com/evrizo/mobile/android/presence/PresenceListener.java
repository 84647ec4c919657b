/*
 * Receives presence events, one or a list, and success or error reports with an action code.
 */
package com.evrizo.mobile.android.presence;

import java.util.ArrayList;

public interface PresenceListener {
	public void onEvents(ArrayList<PresenceEvent> events);
	public void onEvent(PresenceEvent event);

	public void onSuccess();
	public void onError(int action, String error);
}
