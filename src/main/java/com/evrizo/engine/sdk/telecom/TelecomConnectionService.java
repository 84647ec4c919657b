package com.evrizo.engine.sdk.telecom;

import android.content.Context;
import android.content.Intent;

/**
 * Switches the app's Telecom integration on or off and exposes phone account settings.
 */
public interface TelecomConnectionService {

	void enableTelecomConnectionService(final Context context);
	
	void disableTelecomConnectionService();
	
	/**
	 * Returns an intent for the phone account settings, to be started with
	 * context.startActivity(intent);
	 */
	Intent getPhoneAccountIntent();
}
