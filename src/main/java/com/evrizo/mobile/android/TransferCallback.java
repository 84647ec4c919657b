/*
 * Receives the result of the HTTP transfer request. On error it clears the flag, notifies
 * listeners and reports an HTTP failure; on success it posts a TransferNotifyRunnable for the
 * follow-up and then reports success. Its fields are read later by TransferNotifyRunnable and
 * TransferAlertListener.
 */
package com.evrizo.mobile.android;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import androidx.appcompat.app.AppCompatActivity;

final class TransferCallback implements TransferClient.TransferCallback {

	final PreferenceStore.TransferType type;
	final AppCompatActivity activity;
	final CallTransferManager.TransferTypeListener listener;
	
	TransferCallback(PreferenceStore.TransferType type, AppCompatActivity activity, CallTransferManager.TransferTypeListener listener) {
		this.type = type;
		this.activity = activity;
		this.listener = listener;
	}
	
	@Override
	public void onError(int errorCode, String errorMessage) {
		CallTransferManager.transferInProgress = false;
		CallTransferManager.resetTransferState();
		// Example: errorMessage "calls.transfer.already_in_progress" gives the failed text plus "
		// - " plus the already-in-progress text; any other value, null included, gives the failed
		// text alone.
		String message = 
			TextUtils.equals("calls.transfer.already_in_progress", errorMessage) ?
			activity.getString(R.string.transfer_failed) + " - " + activity.getString(R.string.transfer_already_in_progress) :
			activity.getString(R.string.transfer_failed);
		
		if(listener != null) {
			listener.onTransferFailed(CallTransferManager.TransferMode.HTTP, errorCode, message);
			if(activity instanceof Activity) {
				// The progress indicator is cleared only when a listener exists.
				activity.setProgressBarIndeterminateVisibility(false);
			}
		}
	}
	
	@Override
	public void onSuccess2(final String message) {
		// new Handler() binds to the calling thread's Looper, so the runnable runs after this
		// method returns and after the listener has been told of success.
		Handler h = new Handler();
		TransferNotifyRunnable r = new TransferNotifyRunnable(this, message);
		h.post(r);
		
		if(listener != null) {
			listener.onTransferSucceeded(CallTransferManager.TransferMode.HTTP, type, message);
			if(activity instanceof Activity) {
				activity.setProgressBarIndeterminateVisibility(false);
			}
		}
	}
}
