/*
 * Follows the phone's call state as a singleton. While a call is off-hook and CallTransferManager
 * reports a transfer available, it shows an ongoing notification and broadcasts the transfer
 * state. startListening registers it with TelephonyManager and as an IntentHandler of
 * EvrizoApplication, then syncs with the current call state. After that, call state changes and
 * connectivity intents drive showTransferNotification and cancelTransfer. During an off-hook call,
 * a PopupReceiver listens for AUTO_POPUP_UI and reopens the main screen after a delay.
 */
package com.evrizo.mobile.android;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.core.app.NotificationCompat;

import com.evrizo.mobile.android.history.HistorySyncHelper;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

public class TransferStateManager extends PhoneStateListener implements IntentHandler {
	/**
	 * The same id is used to post and cancel, so a new notification replaces the one before it.
	 */
	private int notificationId = 123890;
	private String tag = "MidcallManager";
		
	public static TransferStateManager instance;
	private TelephonyManager telephonyManager;
	private boolean listening = false;

	private NotificationManager notificationManager;
	private Notification transferNotification;

	private PopupReceiver popupReceiver = new PopupReceiver();
	private Handler handler = new Handler(Looper.getMainLooper());
	
	private void broadcastState(String state) {
		// Scoped to the app's own package; state is "SINGLE" when the notification is shown and
		// "IDLE" when it is cancelled.
		Intent intent = new Intent("GSM_TRANSFER_STATE");
		intent.setPackage(EvrizoApplication.getInstance().getString(
				R.string.package_name));
		intent.putExtra("state", state);
		EvrizoApplication.getInstance().sendBroadcast(intent);
	}

	private TransferStateManager() {
	}

	public static TransferStateManager getInstance() {
		// Created lazily on the first call.
		return instance == null ? instance = new TransferStateManager()
				: instance;
	}

	private void cancelTransfer() {
		// May run before startListening has set the manager, so it is fetched here when missing.
		if (notificationManager == null) {
			notificationManager = (NotificationManager) EvrizoApplication
					.getInstance().getSystemService(
							EvrizoApplication.getInstance().NOTIFICATION_SERVICE);
		}

		if (notificationManager != null) {
			notificationManager.cancel(notificationId);
		}
		// Besides removing the notification, it resets the transfer in-progress state, drops the
		// "transfer_cancel" alert, broadcasts IDLE and starts a default history sync.
		CallTransferManager.resetInProgress(false);
		EvrizoAlertsManager.getInstance().removeAlert("transfer_cancel");
		broadcastState("IDLE");
		HistorySyncHelper.syncDefault(EvrizoApplication.getInstance());
	}

	private void showTransferNotification() {
		// Nothing is shown until startListening or cancelTransfer has obtained the manager.
		if (notificationManager == null) 
			return;
		
		NotificationHelper2.getInstance(EvrizoApplication.getInstance()).createNotificationChannels();

		Intent notificationIntent = new Intent(EvrizoApplication.getInstance() , MainFragmentActivity.class);
		notificationIntent.setAction("transfer");


		PendingIntent contentIntent = PendingIntent.getActivity(EvrizoApplication.getInstance(), 0, notificationIntent, 0);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(EvrizoApplication.getInstance(),"evrizo_app_notifications_without_sound_vibration_channel");

		builder.setContentIntent(contentIntent);
		builder.setTicker(EvrizoApplication.getInstance().getString(R.string.transfer_call_notification_one_ticker, EvrizoApplication.getInstance().getString(R.string.app_name)));
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);
		builder.setContentTitle(EvrizoApplication.getInstance().getString(R.string.transfer_call_notification_one_title, EvrizoApplication.getInstance().getString(R.string.app_name)));
		builder.setSmallIcon(R.drawable.ic_stat_notify_transfer);
		transferNotification = builder.build();
		// The ongoing flag keeps the notification from being swiped away; auto-cancel still
		// removes it when tapped.
		transferNotification.flags|= Notification.FLAG_ONGOING_EVENT;
		notificationManager.notify(notificationId, transferNotification);
		broadcastState("SINGLE");
	}

	@Override
	public void onCallIntent(Intent intent) {
		if (CallTransferManager.isTransferAvailable(EvrizoApplication.getInstance()))
			showTransferNotification();
		else
			cancelTransfer();

	}

	public void startListening() {
		// The guard makes registration happen once; later calls only re-check the current call
		// state.
		if (listening == false) {
			telephonyManager = (TelephonyManager) EvrizoApplication.getInstance().getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
			notificationManager = (NotificationManager) EvrizoApplication
					.getInstance().getSystemService(
							EvrizoApplication.getInstance().NOTIFICATION_SERVICE);

			listening = true;
			EvrizoApplication.getInstance().addListener(this);
		}

		if (telephonyManager != null) {
			Logger2.debug(tag, "TelephonyManager call state : "	+ telephonyManager.getCallState());
			// Off-hook with a transfer available shows the notification, idle cancels it, and
			// ringing changes nothing.
			if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
				if (CallTransferManager.isTransferAvailable(EvrizoApplication.getInstance()))
					showTransferNotification();
			} else if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
				cancelTransfer();
			}
		}
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);

		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			cancelTransfer();
			// popupShown records whether the receiver is registered, so it is unregistered only
			// when it was registered.
			if (popupReceiver.popupShown) {
				EvrizoApplication.getInstance().unregisterReceiver(popupReceiver);
				popupReceiver.popupShown = false;
			}
			break;

		case TelephonyManager.CALL_STATE_OFFHOOK:
			if (CallTransferManager.isTransferAvailable(EvrizoApplication.getInstance()))
				showTransferNotification();
			// Registered on each off-hook event; popupShown is set so the IDLE case knows to
			// unregister it.
			IntentFilter intentFilter = new IntentFilter("AUTO_POPUP_UI");
			EvrizoApplication.getInstance().registerReceiver(popupReceiver,intentFilter);
			popupReceiver.popupShown = true;
			break;

		case TelephonyManager.CALL_STATE_RINGING:
			break;

		default:
			break;
		}
	}

	@Override
	public void onPhoneIntent(Intent intent) {
		if (CallTransferManager.isTransferAvailable(EvrizoApplication.getInstance()))
			showTransferNotification();
		else
			cancelTransfer();
	}
	
	private class PopupReceiver extends BroadcastReceiver
	{
		public boolean popupShown = false;

		@Override
		public void onReceive(final Context context, Intent intent) {
			// The preference is a string that defaults to "true", so the popup is on unless it is
			// set to some other value.
			String popupMode = PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.gsmTransferPopup, "true");
			if (popupMode.equals("true"))
			{
				// After 5000 ms on the main-looper handler it opens MainFragmentActivity. NEW_TASK
				// is needed to start an activity from a non-activity context, and CLEAR_TOP brings
				// back an existing instance.
				handler.postDelayed(new Runnable() 
		    	{
					public void run() 
					{
						Intent intent = new Intent(context, MainFragmentActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
						context.startActivity(intent);
					}
		    	}, 5000);
			}
		} 
	}

}
