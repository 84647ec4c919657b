/*
 * Handles Firebase Cloud Messaging callbacks for token refreshes and incoming data messages. A new
 * token goes to the engine and to BelrazoManager as the chat device token; if a Belrazo sender id
 * is stored, a separate token for that sender is fetched first. Each received message is logged
 * and its data map is copied into an Intent. Belrazo messages can become a local notification for
 * the last signed-in user. Other messages from the default sender, while auto sign-in is on, are
 * treated as incoming calls. Such a call is either cancelled on the server with an HTTP DELETE
 * under a Wi-Fi-only policy, or passed on the main thread to handleIncomingCallPush.
 */
package com.evrizo.mobile.android.firebase;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.belrazo.sdk.notification.NotificationHelper;
import com.evrizo.engine.sdk.EngineFactory;
import com.evrizo.engine.sdk.NetworkService;
import com.evrizo.engine.sdk.firebase.PushNotificationManager;
import com.evrizo.engine.sdk.telecom.impl.TelecomConnectioServiceImpl;
import com.evrizo.mobile.android.NotificationHelper2;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.PreferenceStore.PreferenceKey;
import com.evrizo.mobile.android.CollaborationManager;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.engine.EngineManager;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.belrazo.BelrazoManager;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class FirebaseMessageReceiver extends FirebaseMessagingService
{
	/**
	 * Read when the service instance is created; isForLastUser compares each message's "user_id"
	 * extra with the "userId" entry stored here.
	 */
	private SharedPreferences lastUserPrefs = EvrizoApplication.getInstance().getSharedPreferences("last_user", Context.MODE_PRIVATE);

	@Override
	public void onNewToken(String newToken)
	{
		super.onNewToken(newToken);

		// updatePushToken forwards only when EngineFactory already holds an instance, so a token
		// arriving before the engine exists is not set on it here.
		updatePushToken(newToken);

		Logger2.verbose("NEW_TOKEN", "voip token : " + newToken);

		// The store is initialised with this service's context before the sender id is read from
		// it.
		PreferenceStore.getInstance().init(this);
		String senderId = PreferenceStore.getInstance().getString(PreferenceKey.BelrazoPushSenderId, "");

		// With a stored sender id, a token scoped to that sender is requested for chat; with none,
		// the VoIP token is reused as the chat token.
		if(!TextUtils.isEmpty(senderId))
		{
			try
			{
				// getToken does blocking network I/O and throws IOException on failure; the
				// exception is only printed, so no chat token is sent in that case.
				String token = FirebaseInstanceId.getInstance().getToken(senderId, "FCM");

				BelrazoManager.getInstance(EvrizoApplication.getInstance()).sendDeviceToken(token);

				Logger2.info("NEW_TOKEN", "chat token : " + token);
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			BelrazoManager.getInstance(EvrizoApplication.getInstance()).sendDeviceToken(newToken);
			Logger2.info("NEW_TOKEN", "chat token same as voip : " + newToken);
		}
	}

	private void updatePushToken(String newToken)
	{
		if( EngineFactory.hasInstance(this.getApplicationContext()) )
			EngineFactory.getInstance(this.getApplicationContext()).setPushToken(newToken);
	}

	/**
	 * True only when Wi-Fi is not connected and the stored policy equals WifiOnly; with no stored
	 * policy the default WifiAndMobile makes it false even when Wi-Fi is off.
	 */
	private boolean isWifiOnlyMobileBlocked() {
		return (!EvrizoUtils.isWifiConnected(getApplication()) &&
				PreferenceStore.getInstance().getInt(PreferenceKey.NetworkPolicy,
						NetworkService.NetworkPolicy.WifiAndMobile.getValue()) ==
						NetworkService.NetworkPolicy.WifiOnly.getValue());
	}

	private void handleIncomingCallPush(final RemoteMessage message) {

		// Without the telecom connection service, the app starts the engine session itself and
		// forces a resume. Otherwise the push goes to the PushNotificationManager handler on the
		// main thread, but only if shouldHandlePush accepts it.
		if (!TelecomConnectioServiceImpl.isEnabled(getApplicationContext())) {

			// Acquire a wake lock while the screen is off to give the app a chance to process VoIP connectivity.
			final PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
			// The wake lock is taken only while the screen is not interactive; acquire(10000)
			// releases it automatically after 10 seconds, so no release call follows.
			if (pm != null && !pm.isInteractive()) {
				Logger2.info(TAG, "Acquiring WakeLock");
				PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK |
								PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE,
						" evrizo:incomingCallWakeLock");
				if (wl != null) {
					wl.acquire(10000);
				}
			}

			// The session is started before forceResume is called on its engine.
			EngineManager session = EvrizoApplication.getInstance().getSession();
			session.start();

			Logger2.debug(TAG, "forceResume");

			EvrizoApplication.getInstance().getSession().getEngine().forceResume();
		} else {
			if (PushNotificationManager.shouldHandlePush(message)) {
				EvrizoApplication.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						PushNotificationManager.getHandler().handlePush(FirebaseMessageReceiver.this.getApplication(), message);
					}
				});
			}
		}
	}

	private static final String TAG = "FirebaseMessageReceiver";

	/**
	 * Returns true only when collaboration is enabled, the intent is a valid Belrazo message, and
	 * its user id equals the stored last user id.
	 */
	private boolean isForLastUser(Intent intent)
	{
		if(!CollaborationManager.isCollaborationEnabled())
		{
			return false;
		}

		if(!NotificationHelper.isValidBelrazoMessage(intent))
		{
			return false;
		}

		if(lastUserPrefs == null)
		{
			return true;
		}

		String intentUserId = intent.getStringExtra("user_id");
		String lastUserId = lastUserPrefs.getString("userId", null);

		Logger2.debug(TAG, "user_id : " + intentUserId + " , last_user_id  : " + lastUserId);
		// TextUtils.equals treats two nulls as equal, so a message without "user_id" matches when
		// no last user id is stored.
		return TextUtils.equals(intentUserId, lastUserId);
	}

	/**
	 * Builds one line of "key : value , " pairs followed by the sent time, e.g. "a : 1 , b : 2 ,
	 * Sent time : ...". The time uses the default locale and a numeric zone offset.
	 */
	private void logPushMessage(RemoteMessage remoteMessage)
	{
		if(remoteMessage != null)
		{
			StringBuilder stringBuilder = new StringBuilder();
			Map<String, String> dataMap = remoteMessage.getData();
			for(Map.Entry<String, String> entry : dataMap.entrySet())
			{
				String key = entry.getKey();
				String value = entry.getValue();

				stringBuilder.append(key).append(" : ").append(value).append(" , ");
			}

			String dt = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault()).format(new Date(remoteMessage.getSentTime()));
			stringBuilder.append("Sent time : ").append(dt);
			String message = stringBuilder.toString();
			EngineManager engineManager = EvrizoApplication.getInstance().getSession();
			Logger2.debug(TAG, message);
			// The engine logger receives the line only when a session and logger exist; Logger2
			// always gets it.
			if(engineManager != null && engineManager.getLogger() != null)
			{
				engineManager.getLogger().logInfoAt(message, "PushMessage", System.currentTimeMillis());
				// Also records whether the device was in Doze idle mode when the message arrived.
				engineManager.getLogger().logInfoAt("DozeMode: " + ((PowerManager)getSystemService(POWER_SERVICE)).isDeviceIdleMode(), "", System.currentTimeMillis());
			}
		}
	}

	/**
	 * The notification opens MainFragmentActivity with every push extra plus "ntype" 12. The title
	 * defaults to the app label and is replaced by a "board_name" extra when one is present.
	 */
	private void showNotification(String body, Intent intent)
	{
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(this);
		Intent intent1 = new Intent(this, MainFragmentActivity.class);

		String title = getString(getApplicationInfo().labelRes);
		if(intent != null)
		{
			intent1.putExtras(intent);
			if(intent.hasExtra("board_name"))
			{
				title = intent.getStringExtra("board_name");
			}
		}

		intent1.putExtra("ntype", 12);

		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each new
		// notification overwrites the extras of the previous one.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent1, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationHelper2 notificationHelper = NotificationHelper2.getInstance(getApplicationContext());
		// Channels are created before the builder names its channel id, so the channel exists on
		// Android O and later.
		notificationHelper.createNotificationChannels();


		NotificationCompat.Builder builder = new NotificationCompat.Builder(this, "evrizo_app_notifications_with_sound_channel");
		builder.setSmallIcon(R.drawable.ic_notification);
		builder.setContentTitle(title);

		NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();

		style.bigText(body);
		builder.setStyle(style);

		builder.setContentText(body);
		builder.setAutoCancel(true);
		builder.setOnlyAlertOnce(true);
		builder.setDefaults(4);

		// Below Android O the sound is set on the builder; from O on, it comes from the channel.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
		{
			builder.setSound(NotificationHelper2.notificationSound);
		}

		builder.setContentIntent(pendingIntent);

        // The notification is posted only when both the general and the IM notification
        // preferences are on, each defaulting to true. The fixed id 123880 makes a newer
        // notification replace the older one.
        if(PreferenceStore.getInstance().getBoolean(PreferenceKey.Notification, true))
            if(PreferenceStore.getInstance().getBoolean(PreferenceKey.NotificationIM, true))
                notificationManager.notify(123880, builder.build());
	}

	@Override
	public void onMessageReceived(final RemoteMessage message)
	{
		Logger2.debug(TAG, "Push Message Received : " + message.toString());

        logPushMessage(message);
        // Each data entry becomes a string extra, so the NotificationHelper checks below can read
        // the payload from an Intent.
        Intent intent = new Intent();

        Map<String, String> dataMap = message.getData();

        for(String key : dataMap.keySet())
        {
            intent.putExtra(key, dataMap.get(key));
        }

        if(NotificationHelper.isBelrazoMessage(intent))
        {
        	String title = NotificationHelper.getNotificationMessageText(this, intent);
        	// The result of preProcessMXNotification is only logged and does not affect whether a
        	// notification is shown.
        	boolean handled = NotificationHelper.preProcessMXNotification(intent);
        	boolean isValidBelrazoNotification = isForLastUser(intent);
        	Logger2.debug(TAG, "handled : " + handled + " , title : " + title + " , isValidBelrazoNotification : " + isValidBelrazoNotification);

	        // A valid target and non-empty text are both required. After that, only types 100 and
	        // 200 are shown, and any other type is dropped without a log.
	        if(isValidBelrazoNotification && !TextUtils.isEmpty(title))
	        {
		        int type = NotificationHelper.getValidNotificationType(intent);
		        Logger2.info(TAG, "Here comes a notification: type=" + type + ", title=" + title);

		        if(type == 100 || type == 200)
		        {
		        	showNotification(title, intent);
		        }
	        }
	        else
	        {
		        Logger2.warn(TAG, "Ignore invalid remote notification.");
	        }
        }
        else
        {
	        SharedPreferences sharedPreferences = getSharedPreferences("EngineSettings", MODE_PRIVATE);

	        // Non-Belrazo pushes are acted on only when auto sign-in is enabled and the sender
	        // equals the gcm_defaultSenderId resource; anything else falls through silently.
	        if (EvrizoApplication.getInstance().getSession().getEngine().isAutoSignIn() && TextUtils.equals(message.getFrom(), getString(R.string.gcm_defaultSenderId))) {
		        Logger2.info(TAG, "Got push: " + message.getSentTime() + ":" + System.currentTimeMillis());

		        if (isWifiOnlyMobileBlocked()) {

		            Logger2.info(TAG, "shouldCancelIncomingVoIPCall");

		            // Cancel the incoming call on the server, the network policy does not allow calls on the current network
		            String callId = message.getData().get("callId");
		            String instance = sharedPreferences.getString("server/instance", null);

		            // Builds
		            // <server>/api/calls/<callId>/mvoip/sip-instances/<instance>?t=<ticket>&jsonver=2
		            // from the stored server address, the push's "callId", the stored instance and
		            // the stored ticket.
		            Uri uri = Uri.parse(PreferenceStore.getInstance().getString(PreferenceKey.ServerAddress, "")).buildUpon()
		                    .appendPath("api")
		                    .appendPath("calls")
		                    .appendPath(callId)
		                    .appendPath("mvoip")
		                    .appendPath("sip-instances")
		                    .appendPath(instance)
		                    .appendQueryParameter("t", PreferenceStore.getInstance().getString(PreferenceKey.Ticket, ""))
		                    .appendQueryParameter("jsonver", "2")
		                    .build();

		            Request<String> request  = new StringRequest(Request.Method.DELETE, uri.toString(), new Response.Listener<String>() {
		                @Override
		                public void onResponse(String response) {
		                    Logger2.info(TAG, "Cancelled VoIP call");
		                }
		            }, new Response.ErrorListener() {
		                @Override
		                public void onErrorResponse(VolleyError error) {
		                    Logger2.warn(TAG, "Failed to cancel VoIP call");
		                }
		            });

		            // Caching is disabled and the request is queued on the object returned by
		            // getDatabase(). Success and failure are only logged.
		            request.setShouldCache(false);
		            ((EvrizoApplication)getApplication()).getDatabase().add(request);

		        } else {

		            // Call handling is posted to the main thread.
		            EvrizoApplication.runOnMainThread(new Runnable() {
		                @Override
		                public void run() {

		                    handleIncomingCallPush(message);
		                }
		            });
		        }
	        }
        }
	}
}
