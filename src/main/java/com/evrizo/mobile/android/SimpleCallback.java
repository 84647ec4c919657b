/*
 * Completion callback with no payload: either success or failure.
 */
package com.evrizo.mobile.android;

public interface SimpleCallback {
	void onFailure();
	void onSuccess();
}
