/*
 * Runs after an HTTP transfer request succeeds. For an attended transfer it shows a persistent
 * "transfer_cancel" alert whose buttons go to TransferAlertListener, and it starts server polling.
 * For a blind transfer it treats the transfer as finished, clearing the flag and notifying
 * listeners. response keeps the server message so the alert can cancel the transfer later.
 */
package com.evrizo.mobile.android;

import android.os.Build;

class TransferNotifyRunnable implements Runnable {
	final TransferCallback callback;
	final String response;
	TransferNotifyRunnable(TransferCallback c, String response) {
		callback = c;
		this.response = response;
	}
	
	@Override
	public void run() {

		if(callback.type == PreferenceStore.TransferType.ATTENDED_TRANSFER) {
			String cancelTransfer = callback.activity.getResources().getString(R.string.cancel_transfer);
			String transfer = callback.activity.getResources().getString(R.string.transfer);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

				// On Oreo and later the text asks the user to end the call instead, and
				// TransferAlertListener ignores the end-call button there.
				transfer = callback.activity.getResources().getString(R.string.to_transfer_end_the_call);

			}
			EvrizoAlertsManager.getInstance().addInfoActionAlert("transfer_cancel", transfer, false, cancelTransfer, R.drawable.ic_stat_notify_transfer, new TransferAlertListener(this));

			CallTransferManager.startPolling();
		} else if(callback.type == PreferenceStore.TransferType.BLIND_TRANSFER) {
			CallTransferManager.transferInProgress = false;
			CallTransferManager.resetTransferState();			
		}
	}
}
