/*
 * Schedules a repeating wake-up broadcast and, on receiving it, starts WakeNotifyService, which
 * puts itself in the foreground and asks to be restarted if killed. setWakefulAlarm uses an
 * inexact RTC_WAKEUP alarm that first fires at once and then about every five minutes. Both
 * services use foreground id -1001 with an empty Notification. On API 18 and above,
 * WakeNotifyService also starts WakeInnerService, which goes foreground with that id and stops
 * itself, mirroring InnerService in MXRemoteNotificationService.
 */
package com.belrazo.binder.ui.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.belrazo.util.Log;

public class WakefulAlarmReceiver extends BroadcastReceiver {

	private static final String TAG = WakefulAlarmReceiver.class.getSimpleName();
	
	/**
	 * Request code 9999 with FLAG_UPDATE_CURRENT yields the same PendingIntent on each call, so
	 * AlarmManager replaces the earlier alarm instead of adding another; a null context does
	 * nothing.
	 */
	public static void setWakefulAlarm(Context context) {
		if (context == null)
			return;
		
		Log.i(TAG, "setWakefulAlarm");
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent();
		intent.setAction("belrazo.intent.action.ACTION_WAKEUP_DEVICE");
		PendingIntent pi = PendingIntent.getBroadcast(context, 9999, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// repeat every 5 minutes
		alarmMgr.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
				300*1000L, pi);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Other actions are ignored; each matching broadcast starts the service, and repeated
		// starts reach onStartCommand of the running instance.
		if("belrazo.intent.action.ACTION_WAKEUP_DEVICE".equals(intent.getAction())) {
			Log.d(TAG, "wake !! wake !! ");
			Intent i = new Intent(context, WakeNotifyService.class);
			context.startService(i);
		}
	}
	
	public static class WakeNotifyService extends Service {

		@Override
		public IBinder onBind(Intent intent) {
			throw new UnsupportedOperationException("Not yet implemented");
		}
		@Override
		public void onCreate() {
			Log.i(TAG,"WakeNotifyService->onCreate");
			super.onCreate();
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			Log.i(TAG,"WakeNotifyService->onStartCommand");
			if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR2)
				startForeground(-1001, new Notification());
			else {
				Intent innerIntent = new Intent(this, WakeInnerService.class);
				this.startService(innerIntent);
				startForeground(-1001, new Notification());
			}
			// START_STICKY asks the system to recreate the service after it is killed.
			return START_STICKY;
		}

		@Override
		public void onDestroy() {
			Log.i(TAG,"WakeNotifyService->onDestroy");
			super.onDestroy();
		}
	}
	
	/**
	 * Binding throws; each start goes foreground with id -1001 and then immediately stops.
	 */
	public static class WakeInnerService extends Service {

		@Override
		public IBinder onBind(Intent intent) {
			throw new UnsupportedOperationException("Not yet implemented");
		}
		@Override
		public void onCreate() {
			Log.i(TAG,"InnerService -> onCreate");
			super.onCreate();
		}

		@Override
		public void onDestroy() {
			Log.i(TAG, "InnerService -> onDestroy");
			super.onDestroy();
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			Log.i(TAG, "InnerService -> onStartCommand");

			startForeground(-1001, new Notification());
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
	}
}
