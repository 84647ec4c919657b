/*
 * Receiver for intents routed as either call-related or phone-related.
 */
package com.evrizo.mobile.android;

import android.content.Intent;

public interface IntentHandler {
	void onCallIntent(Intent intent);
	void onPhoneIntent(Intent intent);
}
