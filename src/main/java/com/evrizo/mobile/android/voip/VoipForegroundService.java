/*
 * Keeps VoIP calls in the foreground, driven by start and stop action intents. On API 26 and
 * newer, onCreate posts a placeholder notification. A start intent then shows a call notification
 * under the same id, 123882, built by NotificationHelper2 from the callId and callState extras. A
 * stop intent, or a missing intent or action on API 26 and newer, posts the placeholder again,
 * removes the foreground notification and stops the service.
 */
package com.evrizo.mobile.android.voip;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.NotificationHelper2;
import com.evrizo.mobile.android.logging.Logger2;

public class VoipForegroundService extends Service {
    
    /**
     * onStartCommand compares incoming actions to these strings with equals, so senders must use
     * these exact values.
     */
    public static String startAction = "com.evrizo.mobile.android.voip.startforeground";
    public static String stopAction = "com.evrizo.mobile.android.voip.stopforeground";
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    // Posts a placeholder foreground notification on API 26 and newer
    private void startForegroundNotification()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "evrizo_app_notifications_without_sound_vibration_channel");
            notificationBuilder.setAutoCancel(true)
              .setContentTitle("Title")
              .setSmallIcon(R.drawable.ic_stat_notify_call)
              .setContentText("Content text")
              .setTicker("")
              .setWhen(System.currentTimeMillis());
            
            Notification not = notificationBuilder.build();
            // Uses the same id as showCallNotification, so a later call notification replaces this
            // one instead of adding a second.
            startForeground(123882, not);
        }
    }
    
    // Shows the call notification for the given call state and call id, if one can be built
    public void showCallNotification(CharSequence call_state, String callId)    {
        Notification notif = NotificationHelper2.getInstance(this.getApplicationContext()).buildCallNotification(call_state, callId);
        // When the helper returns null, any earlier foreground notification stays in place.
        if (notif != null) {
            startForeground(123882, notif);
            Logger2.e("VoipForegroundService","startForeground");
        }
    }
    
    public void onCreate()
    {
        super.onCreate();
        startForegroundNotification();
    }
    
    public void onDestroy()
    {
        super.onDestroy();
        Logger2.e("VoipForegroundService","In onDestroy");
    }
    
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent != null && intent.getAction() != null) {
            if(intent.getAction().equals(startAction))
            {
                String callId = intent.getStringExtra("callId");
                String callState = intent.getStringExtra("callState");
    
                Logger2.e("VoipForegroundService","Received Start Foreground Intent : "+callId+" "+callState);
    
                showCallNotification(callState, callId);
            }
            else if(intent.getAction().equals(stopAction))
            {
                // Posts the placeholder first, so stopForeground(true) then removes it along with
                // the foreground state before stopSelf ends the service.
                startForegroundNotification();
                Logger2.e("VoipForegroundService","Received Stop Foreground Intent");
                stopForeground(true);
                stopSelf();
            }
        }
        else {
            // The system delivers a null intent when it recreates a sticky service. On API 26 and
            // newer the service still enters the foreground briefly and then stops itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundNotification();
                stopForeground(true);
                stopSelf();
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed, which leads to
        // the null-intent branch above.
        return START_STICKY;
    }

}
