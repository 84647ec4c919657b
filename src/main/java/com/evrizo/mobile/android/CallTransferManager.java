/*
 * Runs call transfers during an active phone call: it checks whether a transfer is possible, picks
 * blind or attended from a stored policy or a dialog, and sends it either as an HTTP request
 * through TransferClient or through CallManager when a transfer prefix is set. The static
 * transferInProgress flag is shared with TransferCallback, TransferNotifyRunnable and
 * TransferAlertListener, and each of them sets it before calling resetTransferState so that
 * registered TransferListeners learn the new state. After an attended HTTP transfer succeeds,
 * statusPoller asks the server every five seconds until it reports false, and then clears the
 * alert and notifies listeners.
 */
package com.evrizo.mobile.android;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.evrizo.mobile.android.logging.Logger2;

import java.util.HashSet;
import java.util.Iterator;

public class CallTransferManager {
	/**
	 * HTTP is reported for the TransferClient path and DTMF for the CallManager path.
	 */
	public enum TransferMode {
		HTTP,
		DTMF
	}
	
	/**
	 * Created lazily by addListener; while it is still null, notifyListeners returns without doing
	 * anything.
	 */
	private static HashSet<TransferListener> listeners = null;
	/**
	 * Package-visible so the transfer helper classes can set it directly; it becomes true when an
	 * HTTP request is sent and false on error, blind success, cancel, or a false poll result.
	 */
	static boolean transferInProgress = false;
	
	/**
	 * Created on the first schedulePoll, and new Handler() binds to that thread's Looper;
	 * stopPolling does nothing until then.
	 */
	private static Handler handler = null;
	
	// Polls the server while a transfer is active and resets the state once it ends
	private static Runnable statusPoller = new Runnable() {
		
		@Override
		public void run() {
			TransferClient.getInstance().checkTransferSupport(new TransferClient.AvailabilityCallback() {
				
				@Override
				public void onResult(boolean isAvailable) {
					// The server's answer becomes the in-progress flag itself, so the
					// notifyListeners call below reports it.
					transferInProgress = isAvailable;
					if(!transferInProgress) {
						EvrizoAlertsManager.getInstance().removeAlert("transfer_cancel");
						resetTransferState();
					} else {
						// Reschedules itself, so the poll repeats every 5000 ms for as long as the
						// server answers true.
						handler.postDelayed(statusPoller, 5000);
					}
				}
				
				// An error ends polling: nothing is rescheduled and the transfer state is cleared
				// so listeners are told the transfer is unavailable.
				@Override
				public void onError(int errorCode, String errorMessage) {
					onResult(false);
				}
			});
		}
	};

	/**
	 * Returns false on a null context; otherwise it needs an off-hook call that is managed, plus
	 * either the HTTP feature on Wi-Fi or a fast mobile network, or a non-empty transfer prefix.
	 */
	public static boolean isTransferAvailable(Context context) {
		if (context == null)
			return false;
		
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if(tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK && isInManagedCall()) {
			if(PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureHTTPTransfer, false) &&
					(EvrizoUtils.isWifiConnected(context) || EvrizoUtils.isFastMobileNetwork(context))) {
				return true;
			}
			// Prefix fallback: if the HTTP feature is off but a prefix is stored, the result is
			// still true.
			if(PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.TransferPrefix, "").length() != 0) {
				return true;
			}
		}
		return false;
	}
	
	public interface TransferListener {
		public void onTransferAvailable();
		public void onTransferUnavailable();
		
	}
	
	public interface TransferTypeListener {
		public void onTransferFailed(TransferMode mode, int errorCode, String errorMessage);
		public void onTransferSucceeded(TransferMode mode, PreferenceStore.TransferType type, String message);
	}
	
	static void startPolling() {
		schedulePoll();
	}
	
	static void stopPolling() {
		if (handler != null) {
			handler.removeCallbacks(statusPoller);
		}
	}
	
	/**
	 * Only notifies listeners; callers must set transferInProgress first, because the flag decides
	 * which callback each listener gets.
	 */
	static void resetTransferState() {
		notifyListeners();
	}

	/**
	 * Positive button means blind and negative means attended; the builder is returned unshown,
	 * and startTransfer calls show() on it.
	 */
	public static AlertDialog.Builder buildTransferTypeDialog(final AppCompatActivity activity, final String target, final String displayName, final TransferTypeListener listener) {
	      AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
		  alertDialog.setTitle(R.string.select_transfer_type);
		  alertDialog.setPositiveButton(R.string.transfer_type_blind, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				performTransfer(activity, target, displayName, PreferenceStore.TransferType.BLIND_TRANSFER, listener);
			}
		});
		alertDialog.setNegativeButton(R.string.transfer_type_attended, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				performTransfer(activity, target, displayName, PreferenceStore.TransferType.ATTENDED_TRANSFER, listener);
			}
		});
		
	    alertDialog.setMessage(R.string.select_transfer_type_info);
	    
	    return alertDialog;
	}
	
	private static void schedulePoll() {
		if(handler == null)
			handler = new Handler();
		
		// Each call posts one more poll and does not remove a chain that is already queued.
		handler.postDelayed(statusPoller, 5000);
	}

	public static boolean isTransferInProgress() {
		return transferInProgress;
	}

	/**
	 * Stays true below API 26, so older systems skip the check; on API 26 and later it is false
	 * unless READ_PHONE_STATE is granted.
	 */
	private static boolean isInManagedCall()
	{
		boolean managedCall = true;
		
		TelecomManager tm = (TelecomManager) EvrizoApplication.getInstance().getSystemService(Context.TELECOM_SERVICE);
				
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			int permissionCheck = EvrizoApplication.getInstance().checkSelfPermission(Manifest.permission.READ_PHONE_STATE);
			managedCall = permissionCheck == PackageManager.PERMISSION_GRANTED ? tm.isInManagedCall() : false;
		}

		Logger2.debug("CallTransferManager", "isManagedCall -> " + managedCall);

		return managedCall;
	}
	
	/**
	 * While transferInProgress is true every listener gets onTransferAvailable, and otherwise
	 * every listener gets onTransferUnavailable.
	 */
	private static void notifyListeners()
	{
		if (listeners == null)
			return;
		
		Iterator<TransferListener> iterator = listeners.iterator();
		TransferListener listener = null;
		
		while(iterator.hasNext()) {
			listener = iterator.next();
			if(isTransferInProgress()) {
				listener.onTransferAvailable();
			} else {
				listener.onTransferUnavailable();
			}
		}
	}
	
	/**
	 * A HashSet, so adding the same listener twice keeps a single entry.
	 */
	public static void addListener(TransferListener listener) {
		if (listeners == null)
			listeners = new HashSet<CallTransferManager.TransferListener>();
		listeners.add(listener);
	}
	
	/**
	 * Clears the flag without notifying listeners.
	 */
	public static void resetInProgress(boolean success) {
		transferInProgress = false;
	}
	
	public static void startTransfer(final AppCompatActivity activity, final String target, final String displayName, final TransferTypeListener listener) {
		// A null or empty target, or a transfer already running, returns silently and no listener
		// callback is made.
		if(TextUtils.isEmpty(target) || CallTransferManager.isTransferInProgress())
			return;
		
		// The stored int is a TransferPolicy ordinal and defaults to ASK; for example, the
		// ALWAYS_BLIND_TRANSFER ordinal skips the dialog and transfers blind.
		PreferenceStore.TransferPolicy type = PreferenceStore.TransferPolicy.values()[PreferenceStore.getInstance().getInt(PreferenceStore.PreferenceKey.UserSeletedTransfer, PreferenceStore.TransferPolicy.ASK.ordinal())];

		switch(type) {
		case ALWAYS_ATTENDED_TRANSFER:
			performTransfer(activity, target, displayName, PreferenceStore.TransferType.ATTENDED_TRANSFER, listener);
			break;
		case ALWAYS_BLIND_TRANSFER:
			performTransfer(activity, target, displayName, PreferenceStore.TransferType.BLIND_TRANSFER, listener);
			break;
		case ASK:
			CallTransferManager.buildTransferTypeDialog(activity, target, displayName, listener).show();
			break;
		}		
	
	}
	
	
	/**
	 * Does nothing unless the call is off-hook; the HTTP path wins over the prefix path, and if
	 * neither applies the listener is never called.
	 */
	private static void performTransfer(final AppCompatActivity activity, final String target, final String displayName, final PreferenceStore.TransferType type, final TransferTypeListener listener) {
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		if(tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
			if(PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureHTTPTransfer, false) &&
					(EvrizoUtils.isWifiConnected(activity) || EvrizoUtils.isFastMobileNetwork(activity)) ) {

				if(activity instanceof AppCompatActivity) {
					activity.setProgressBarIndeterminateVisibility(true);
				}

				// The flag is set and listeners are notified before the request, so the UI shows
				// the transfer at once; TransferCallback clears the flag on error.
				CallTransferManager.transferInProgress = true;
				CallTransferManager.notifyListeners();
				TransferClient.getInstance().startTransfer(target, type, new TransferCallback(type, activity, listener));

			} else if(PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.TransferPrefix, "").length() != 0) {
				// The CallManager transfer runs off the main thread, and onPostExecute reports
				// success on the UI thread only; a failure makes no callback here, and
				// transferInProgress is not touched.
				new AsyncTask<Void, Void, String>() {

					String result = null;
					boolean success = false;
					@Override
					protected String doInBackground(Void... arg0) {
						success = CallManager.getInstance().startTransfer(activity, target, type, listener);
						return result;
					}

					@Override
					protected void onPostExecute(String result) {
						if(success)
							listener.onTransferSucceeded(TransferMode.DTMF, type, null);
					}
				}.execute();
			}

		}
	}

	/**
	 * Removes the entries identical to the listener by reference and then by equals; an absent or
	 * null set leaves everything unchanged.
	 */
	public static void removeListener(TransferListener listener) {
		// remove all instances of this anon listener  (should only be one)
		if (listeners != null && listeners.contains(listener)) {
			Iterator<TransferListener> iterator = listeners.iterator();
			while (iterator.hasNext()) {
				if (iterator.next() == listener) {
					iterator.remove();
				}
			}
			listeners.remove(listener);
		}
	}
}
