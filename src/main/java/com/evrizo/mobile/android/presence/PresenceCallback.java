/*
 * Two-method callback that presence operations use to report success or failure.
 */
package com.evrizo.mobile.android.presence;

public interface PresenceCallback {
	public void onSuccess();
	public void onFailure();
}
