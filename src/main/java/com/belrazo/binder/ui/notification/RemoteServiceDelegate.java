/*
 * Process-wide singleton that owns the push SDK instance used by MXRemoteNotificationService.
 * attachContext must run first, because it stores the context and creates the cache directory
 * whose path getCachePath returns. createBinderSDK then builds a BinderSdkConfig from the server
 * factory, user agent, native library location and that cache path. It initialises the SDK and
 * registers itself as listener, so each SDK notification is rebroadcast inside the app's package.
 * cleanup releases the SDK and the notification helper state.
 */
package com.belrazo.binder.ui.notification;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.ui.app.BizServerFactory;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.sdk.R;
import com.belrazo.sdk.notification.NotificationHelper;
import com.belrazo.util.Log;

import dalvik.system.BaseDexClassLoader;

import java.io.File;

public class RemoteServiceDelegate implements MxBinderSdk.OnNotificationListener{
    private static final String TAG = "RemoteServiceDelegate";
    
    private boolean initialized = false;

    private Context context;
	private String cachePath;
	private BizServerFactory bizServerFactory;

    private static RemoteServiceDelegate instance;
    private MxBinderSdk binderSdk;

	/**
	 * Reads the singleton's field directly, so getInstance and attachContext must have run before
	 * any call.
	 */
	static String getCachePath() {
		return instance.cachePath;
	}
	/**
	 * With the external-storage flag on, uses the app's external files dir, or the internal files
	 * dir when that is unavailable; the directory is named binder.data.remote in every case and is
	 * created if missing.
	 */
	private void initCachePath() {
		File dataFile;
		if (Flaggr.getInstance().isEnabled(R.bool.enable_write_external_storage)) {
			if (context.getExternalFilesDir(null) == null) {
				Log.d(TAG, "external storage is not currently mounted");
				dataFile = new File(context.getFilesDir(), "binder.data.remote");
			} else {
				dataFile = new File(context.getExternalFilesDir(null), "binder.data.remote");
			}
		} else {
			dataFile = new File(context.getFilesDir(), "binder.data.remote");
		}
		if(!dataFile.exists()) {
			dataFile.mkdirs();
		}
		cachePath = dataFile.getAbsolutePath();
	}
	/**
	 * Produces "<userAgent>/5.2.16/<versionCode>/<model>/<release>"; with no factory the first and
	 * third parts are empty, as in "/5.2.16//<model>/<release>".
	 */
	private String buildUserAgent() {
		StringBuffer sb = new StringBuffer();
		if (bizServerFactory != null) {
			sb.append(bizServerFactory.getProvider().getUserAgent());
		}

		sb.append("/");
		sb.append("5.2.16");
		sb.append("/");
		if (bizServerFactory != null) {
			sb.append(bizServerFactory.getProvider().getVersionCode());
		}
		sb.append("/");
		sb.append(Build.MODEL);
		sb.append("/");
		sb.append(Build.VERSION.RELEASE);
		return sb.toString();
	}

    /**
     * Parent directory of the resolved mxisdkcore library, or null when the class loader cannot
     * resolve it; createBinderSDK then uses the application's nativeLibraryDir instead.
     */
    private String getNativeLibraryDir() {
        String libPath = findNativeLibrary("mxisdkcore");
        if (libPath == null) {
            return null;
        }
        File file = new File(libPath);
        return file.getParent();
    }

    /**
     * Lazily creates the single instance under a class lock.
     */
    public static RemoteServiceDelegate getInstance()
    {
        if (instance == null)
        {
            synchronized (RemoteServiceDelegate.class)
            {
                if (instance == null)
                {
                    instance = new RemoteServiceDelegate();
                }
            }
        }
        return instance;
    }
    
    /**
     * A second call skips the SDK part because binderSdk has been nulled, but
     * NotificationHelper.cleanup runs on each call.
     */
    public void cleanup()
    {
        Log.e(TAG, "cleanup");
        if (binderSdk != null) {
            binderSdk.cleanup();
            binderSdk = null;
        }

		NotificationHelper.cleanup();
    }
    
    public void createBinderSDK(Context _context, BizServerFactory _bizServerFactory)
    {
		// The context and factory are stored even when the factory is null, in which case the
		// method logs and returns without creating an SDK. cachePath must already be set by
		// attachContext.
		context = _context;
		bizServerFactory = _bizServerFactory;
		if (bizServerFactory == null) {
			Log.e(TAG, "createBinderSDK: no BizServerFactory implementation!");
			return;
		}

		Flaggr.getInstance().initialize(context);

		if (this.bizServerFactory != null) {
			BinderSdkConfig config = new BinderSdkConfig();
			config.appName = buildUserAgent();
			config.nativeLibraryDir = getNativeLibraryDir();
			if (config.nativeLibraryDir == null) {
				config.nativeLibraryDir = context.getApplicationInfo().nativeLibraryDir;
			}
			config.cachePath = cachePath;
			config.domainUrl = this.bizServerFactory.getProvider().getDomainUrl();
			config.domainWss = this.bizServerFactory.getProvider().getWssUrl();
			config.isSubscriptionDataOff = true;
			binderSdk = SdkFactory.getBinderSdk();
			binderSdk.init(config);
			binderSdk.setOnNotificationListener(this);
		}
    }
    
    public boolean isOnline()
    {
        return true;
    }

    @Override
    public void onNotification(Bundle data) {
        Intent intent = new Intent("com.belrazo.push.intent.RECEIVE");
        intent.setPackage(context.getPackageName());
        // The empty "belrazo" extra lets receivers tell these broadcasts apart from other push
        // intents.
        intent.putExtra("belrazo", "");
        intent.putExtras(data);
        context.sendBroadcast(intent);
    }

    /**
     * Package-private entry point used by MXRemoteNotificationService.onCreate; a later call
     * recomputes the cache path against the new context.
     */
    void attachContext(Context _context)
	{
		context = _context;
		initCachePath();
	}

	private String findNativeLibrary(String name) {
        Context appContext = context.getApplicationContext();
        ClassLoader classLoader = appContext.getClassLoader();
        // Only a BaseDexClassLoader can map a library name to a file path here; any other loader
        // yields null.
        if (classLoader instanceof BaseDexClassLoader) {
            return ((BaseDexClassLoader)classLoader).findLibrary(name);
        } else {
            return null;
        }
	}
}
