/*
 * Keeps a foreground service running that watches a login marker file and connects or tears down
 * the push SDK to match it. onCreate puts the service in the foreground, resolves the cache path
 * through RemoteServiceDelegate, and starts a 100 ms handler poll on lastuser.pb in the sibling
 * binder.data directory. When that file appears, connectSdk copies it into the cache directory and
 * creates the SDK, using domains delivered by onStartCommand or else the application's factory.
 * When the file disappears, the SDK is cleaned up and the copy is deleted. Clients bind to hand
 * over a binder whose death is watched, and a wakeful alarm is scheduled on creation.
 */
package com.belrazo.binder.ui.notification;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.sdk.common.SDKBizServerFactory;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.PrintWriter;

import org.apache.commons.io.FileUtils;

public class MXRemoteNotificationService extends Service {

	private static final String TAG = MXRemoteNotificationService.class.getSimpleName();
	/**
	 * Intent extra keys read by onStartCommand; the values stay in fields until the next
	 * connectSdk reads them.
	 */
	public static final String  KEY_WSS_DOMAIN = "belrazo.push.wss_domain";
	public static final String  KEY_BASE_DOMAIN = "belrazo.push.base_domain";
	public static final String  KEY_HTTPS_DOMAIN = "belrazo.push.https_domain";
	public static final String  ACTION_START_NOTIFICATION = "belrazo.intent.action.START_NOTIFICATION";
	public static final String  PUSH_INTENT_SERVICE_NAME = "belrazo.push.intentservice";
	public static final String  BOOLEAN_NOTIFICATION_CUSTOMISE = "belrazo.intent.boolean.NOTIFICATION_CUSTOMISE";
	
	/**
	 * Set only from start intents; if all three are empty, connectSdk falls back to
	 * ApplicationDelegate's factory.
	 */
	private String wssDomain;
	private String baseDomain;
	private String httpsDomain;
	
	/**
	 * Last observed existence of lastUserFile; checkUserFile compares against it so the SDK is
	 * connected or disconnected only when existence changes.
	 */
	private boolean loggedIn = false;
	private File lastUserFile;
	/**
	 * Modification time of lastUserFile at its last copy; a newer timestamp triggers another copy
	 * while logged in.
	 */
	private long lastUserModified = 0;
	/**
	 * Binder handed over through setBinder, and cleared by DeathListener when its process dies.
	 */
	private IBinder binder = null;
	private WifiManager.WifiLock wifiLock = null;
	
	/**
	 * Message 100 is a self-rescheduling poll: each run checks the user file and queues the next
	 * check 100 ms later, so polling runs until the service is destroyed.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				checkUserFile(lastUserFile);
				handler.sendEmptyMessageDelayed(100, 100);
			}
			super.handleMessage(msg);
		}
	};
	
    private void handleUserStateChange() {
    	Log.d(TAG, "onUserStateChange");
    	if (loggedIn == true) {
    		connectNotification();
    	} else {
    		disconnectNotification();
    	}
    }
    
    private void disconnectNotification()
    {
    	Log.d(TAG, "disconnectNotification");
    	RemoteServiceDelegate.getInstance().cleanup();
		// Deletes the copied lastuser.pb in the cache directory, not the watched file; forceDelete
		// throws when the file is absent, and that is only logged.
		File file = new File(RemoteServiceDelegate.getCachePath() + "/lastuser.pb");
    	try {
			FileUtils.forceDelete(file);
		} catch (IOException e) {
			e.printStackTrace();
		}
    }

    private void connectNotification()
    {
    	Log.d(TAG, "buildNotificationConnect");
    	connectSdk();
    }

    /**
     * baseDomain wins over the https/wss pair; e.g. with baseDomain empty and httpsDomain set, the
     * SDK gets SDKBizServerFactory(httpsDomain, wssDomain) even if wssDomain is null.
     */
    private void connectSdk() {
    	// Copies the watched file into the cache directory and records its timestamp before the
    	// SDK is created.
    	backupLastUser();
        if (!TextUtils.isEmpty(this.baseDomain) || !TextUtils.isEmpty(this.httpsDomain) || !TextUtils.isEmpty(this.wssDomain)){
        	SDKBizServerFactory  factory;
        	if (!TextUtils.isEmpty(this.baseDomain)) {
        		factory =  new SDKBizServerFactory(this.baseDomain);
        	} else {
        		factory = new SDKBizServerFactory(this.httpsDomain, this.wssDomain);
        	}
        	RemoteServiceDelegate.getInstance().createBinderSDK(this, factory);
        } else {
            RemoteServiceDelegate.getInstance().createBinderSDK(this, ApplicationDelegate.getInstance().getBizServerFactory());
        }
    }

    @Override
	protected void dump(FileDescriptor fd, PrintWriter writer, String[] args) {
		Log.d(TAG, "dump");
		super.dump(fd, writer, args);
	}

	private IRemoteNotificationService.Stub remoteBinderStub = new IRemoteNotificationService.Stub() {

		@Override
		public void setBinder(IBinder b) {
			binder = b;
			try {
				binder.linkToDeath(deathRecipient, 0);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	};
	
	private IBinder.DeathRecipient deathRecipient = new DeathListener();
	
	private class DeathListener implements IBinder.DeathRecipient {

		@Override
		public void binderDied() {
			Log.d(TAG, "binderDied()");
			if (binder != null)
			{
				binder.unlinkToDeath(deathRecipient, 0);
				binder = null;
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind");
		return remoteBinderStub;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
		super.onCreate();

		acquireWifiLock();
		NotificationCompat.Builder builder = createNotificationBuilder(this);
		// Below API 18 the service goes foreground directly; otherwise InnerService is started
		// first and posts a notification with the same id -1000 before stopping itself.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR2)
			startForeground(-1000, builder.build());
		else {
			Intent intent = new Intent(this, InnerService.class);
			this.startService(intent);
			startForeground(-1000, builder.build());
		}
		
		// initialize cache path
		RemoteServiceDelegate.getInstance().attachContext(this);

		loggedIn = false;
		// getCachePath relies on attachContext above; the cache directory ends in
		// binder.data.remote, so dropping its last seven characters (.remote) gives the sibling
		// binder.data/lastuser.pb that the poll watches.
		String path = RemoteServiceDelegate.getCachePath();
		String curUserFilePath = path.subSequence(0, path.length() - 7) + "/lastuser.pb";
		lastUserFile = new File(curUserFilePath);
		// The first poll runs 100 ms after creation; loggedIn starts false, so an existing file
		// triggers a connect on that first run.
		handler.sendEmptyMessageDelayed(100, 100);
		WakefulAlarmReceiver.setWakefulAlarm(this);
	}

	
	@Override
	public void onDestroy() {
		Log.d(TAG, "onDestroy");
		// Removing queued message 100 ends the self-rescheduling poll.
		handler.removeMessages(100);
		releaseWifiLock();
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		Log.d(TAG, "onLowMemory");
		super.onLowMemory();
	}

	@Override
	public void onRebind(Intent intent) {
		Log.d(TAG, "onRebind");
		super.onRebind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");
		// Each present extra overwrites its field; absent extras keep earlier values, and a null
		// intent on a sticky restart changes nothing.
		if (intent != null) {
			if (intent.hasExtra(PUSH_INTENT_SERVICE_NAME))
			{
				MXPushBaseIntentService.setPushIntentServiceClassName(intent.getStringExtra(PUSH_INTENT_SERVICE_NAME));
			}
			if (intent.hasExtra(KEY_BASE_DOMAIN)) {
				baseDomain = intent.getStringExtra(KEY_BASE_DOMAIN);
			}
			if (intent.hasExtra(KEY_HTTPS_DOMAIN)) {
				httpsDomain = intent.getStringExtra(KEY_HTTPS_DOMAIN);
			}
			if (intent.hasExtra(KEY_WSS_DOMAIN)) {
				wssDomain = intent.getStringExtra(KEY_WSS_DOMAIN);
			}

		}
		return super.onStartCommand(intent, START_STICKY, startId);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		Log.d(TAG, "onTaskRemoved");
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public void onTrimMemory(int level) {
		Log.d(TAG, "onTrimMemory level =" + level);
		super.onTrimMemory(level);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		Log.d(TAG, "onUnbind");
		return super.onUnbind(intent);
	}

	/**
	 * The lock is created once and is not reference-counted, so any number of acquire calls is
	 * undone by a single release.
	 */
	private void acquireWifiLock()
	{
	     Log.d(TAG, "Taking wifi lock");
	     if (wifiLock == null)
	     {
	        WifiManager manager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	        wifiLock = manager.createWifiLock("Belrazo_Notification_Service");
	        wifiLock.setReferenceCounted(false);
	     }
	     wifiLock.acquire();
	}
	
	private void releaseWifiLock()
	{
	     Log.d(TAG, "Releasing wifi lock");
	     if (wifiLock != null)
	     {
	        wifiLock.release();
	        wifiLock = null;
	     }
	}
	
	private void backupLastUser()
	{
		String strPath = RemoteServiceDelegate.getCachePath() + "/lastuser.pb";
		Log.d(TAG, "lastuser path = " + lastUserFile.getPath() + "\n" + strPath);
		File file = new File(strPath);
		// The timestamp is recorded before copying, so a failed copy is retried only after the
		// file changes again.
		if (lastUserFile.exists()) {
			lastUserModified = lastUserFile.lastModified();
			try {
				FileUtils.copyFile(lastUserFile, file);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "UnLogin");
		}
	}
	
	/**
	 * Existence change, e.g. the file appears while loggedIn is false: loggedIn becomes true and
	 * the SDK connects. No change while logged in: the file is re-copied only when lastModified
	 * exceeds the recorded time.
	 */
	private void checkUserFile(final File curFile) {
		if (curFile.exists() != loggedIn) {
			loggedIn = curFile.exists();
			handleUserStateChange();
		} else {
			if (loggedIn) {
				if (curFile.lastModified() > lastUserModified) {
					Log.d(TAG, "lastuser.pb update.");
					backupLastUser();
				}
			}
		}
	}
	
	/**
	 * Priority -1 is PRIORITY_LOW, category "service" is CATEGORY_SERVICE, and the sound is
	 * cleared; the channel id comes from ApplicationDelegate.
	 */
	private static NotificationCompat.Builder createNotificationBuilder(Context context){
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, ApplicationDelegate.getInstance().getNotificationChannelID());
		builder.setPriority(-1);
		builder.setCategory("service");
		builder.setSound(null);
		return builder;
	}
	
	/**
	 * Started from onCreate on API 18 and above; each start puts itself in the foreground with id
	 * -1000 using the same builder, then calls stopSelf. Binding throws.
	 */
	public static class InnerService extends Service {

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
			Log.i(TAG,"InnerService -> onDestroy");
			super.onDestroy();
		}

		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			Log.i(TAG,"InnerService -> onStartCommand");
			NotificationCompat.Builder builder = createNotificationBuilder(this);
			startForeground(-1000, builder.build());
			stopSelf();
			return super.onStartCommand(intent, flags, startId);
		}
	}
}
