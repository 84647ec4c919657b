/*
 * Handles the buttons of the "transfer_cancel" alert shown during an attended transfer. On Oreo
 * and later, action 1 does nothing; below Oreo it clears the flag, notifies listeners, ends the
 * call and stops polling. Action 2 clears the flag, notifies listeners, asks the server to delete
 * the transfer and stops polling.
 */
package com.evrizo.mobile.android;

import android.os.Build;
import android.os.Bundle;

class TransferAlertListener implements EvrizoAlertsManager.AlertCallback {
	 final TransferNotifyRunnable notifyRunnable;
	
	TransferAlertListener(TransferNotifyRunnable r) {
		notifyRunnable = r;
	}
	
	@Override
	public void onResult(Bundle actionData) {
		// A missing key yields -1, which matches neither branch.
		int action = actionData.getInt("actionButton", -1);
		if (action == 1) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Oreo, have to end call
				
			} else {
				CallTransferManager.transferInProgress = false;
				CallTransferManager.resetTransferState();
				if(CallManager.getInstance().endCall(notifyRunnable.callback.activity)) {
					// The alert is removed only when CallManager reports that the call ended.
					EvrizoAlertsManager.getInstance().removeAlert("transfer_cancel");
				}
				CallTransferManager.stopPolling();
			}
		} else if (action == 2){
			CallTransferManager.transferInProgress = false;
			CallTransferManager.resetTransferState();
			// The success message kept by TransferNotifyRunnable is what deleteTransfer receives;
			// on error only the cancel alert is removed, while on success "transfer_info" is
			// removed too.
			TransferClient.getInstance().deleteTransfer(notifyRunnable.response, new TransferClient.CancelCallback() {
				
				@Override
				public void onError(int errorCode, String errorMessage) {
					EvrizoAlertsManager.getInstance().removeAlert("transfer_cancel");
				}
				
				@Override
				public void onSuccess() {
					EvrizoAlertsManager.getInstance().removeAlert("transfer_cancel");
					EvrizoAlertsManager.getInstance().removeAlert("transfer_info");
				}
			});
			
			CallTransferManager.stopPolling();
		} 		
	}
}
