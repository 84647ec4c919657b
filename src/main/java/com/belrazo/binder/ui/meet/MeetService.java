/*
 * Foreground service that marks a meet as running for as long as it lives. onCreate registers with
 * the app event bus, posts ACTION_MEET_STARTED and goes to the foreground with a low-priority
 * notification; tapping the notification opens an activity flagged by
 * EXTRA_FOREGROUND_NOTIFICATION. A start command with ACTION_END_MEET stops the service, and
 * onDestroy then posts ACTION_MEET_ENDED and unregisters. The service is only started, never
 * bound.
 */
package com.belrazo.binder.ui.meet;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXResources;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

public class MeetService extends Service {
    private static final String logTag = MeetService.class.getSimpleName();
    public static final String EXTRA_FOREGROUND_NOTIFICATION = "meet_foreground_notification";

    public static final String ACTION_START_MEET = "belrazo.intent.action.START_MEET";
    public static final String ACTION_END_MEET = "belrazo.intent.action.END_MEET";

    private Resources overrideResources;

    @Override
    public Resources getResources() {
        // Wraps the platform resources in MXResources whenever no override is set, building a new
        // wrapper on each call.
        return overrideResources == null ? new MXResources(super.getResources()) : overrideResources;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(logTag, "onCreate()");
        BusProvider.getInstance().register(this);
        ActionEvent bevent = new ActionEvent(ActionEvent.ACTION_MEET_STARTED);
        BusProvider.getInstance().post(bevent);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, ApplicationDelegate.getInstance().getNotificationChannelID());
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        builder.setCategory(NotificationCompat.CATEGORY_SERVICE);
        builder.setSmallIcon(R.drawable.mx_notification_small_icon);
        builder.setColor(OrgBranding.getInstance().getBrandingColor());
        builder.setContentTitle(getString(R.string.mx_notification_title));
        builder.setContentText(getString(R.string.Meet_In_Progress));
        Intent intent;
        intent = new Intent(this, Navigator.getActivity(4));
        intent.putExtra(EXTRA_FOREGROUND_NOTIFICATION, true);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses any matching pending intent and replaces
        // its extras with these.
        PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(pi);

        Notification notification = builder.build();

        // The first argument is the notification id under which this ongoing notification is
        // posted while the service stays in the foreground.
        super.startForeground(-1001, notification);
    }

    @Override
    public void onDestroy() {
        Log.i(logTag, "onDestroy()");
        super.onDestroy();
        ActionEvent bevent = new ActionEvent(ActionEvent.ACTION_MEET_ENDED);
        BusProvider.getInstance().post(bevent);
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(logTag, "onStartCommand(), intent={}", intent);
        // The intent is null when the system restarts the service after its process was killed, so
        // the action is read only when an intent is given. Any action other than ACTION_END_MEET,
        // including ACTION_START_MEET, leaves the service running.
        if (intent != null) {
            if (ACTION_END_MEET.equals(intent.getAction())) {
                super.stopSelf();
            }
        }
        // The default Service implementation asks the system to restart the service if its process
        // is killed.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

}
