/*
 * Boots the app's services in onCreate, keeps a static instance for other classes to reach, and
 * turns app-wide lifecycle events from an ActivityLifecycleTracker into a foreground flag,
 * registration of a connectivity receiver, and starting or stopping CTI call recording. While the
 * app is started, connectivity broadcasts are fanned out to the registered IntentHandlers through
 * dispatchIntent. The static runOnMainThread helpers let any thread hand work to a shared Handler.
 */
package com.evrizo.mobile.android;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.evrizo.mobile.android.api.request.RequestQueueProvider;
import com.evrizo.mobile.android.cti.recordings.CtiCallsSseManager;
import com.evrizo.mobile.android.engine.EngineManager;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.belrazo.BelrazoManager;
import com.evrizo.mobile.android.net.NetworkMonitor;

import java.util.HashSet;

public class EvrizoApplication extends Application implements ActivityLifecycleTracker.AppLifecycleListener {
    private ConnectivityReceiver connectivityReceiver = new ConnectivityReceiver();

    /**
     * Shared by both runOnMainThread helpers; the no-argument constructor binds it to the looper
     * of the thread that first loads this class.
     */
    private static final Handler mainHandler = new Handler();

    private RequestQueueProvider database;

    /**
     * Returns the object set in onCreate, and null before onCreate has run.
     */
    public static EvrizoApplication getInstance() {
        return instance;
    }

    private static EvrizoApplication instance;
    private EngineManager session;

    /**
     * Receive every connectivity broadcast; being a set, it holds each handler only once.
     */
    private HashSet<IntentHandler> listeners = new HashSet<IntentHandler>();

    private class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            dispatchIntent(intent);
        }
    }

    private String getAppName(Context context) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label.toString();
    }

    private void handleUncaughtException(Thread thread, Throwable e) {
        // Turns the throwable into text and reports it with the app's label; it runs inside the
        // default handler installed in onCreate, before the previous handler is called.
        String javaStackStrace = Log.getStackTraceString(e);
        CrashReporter.getInstance().report(javaStackStrace, getAppName(getApplicationContext()));
    }

    private void dispatchIntent(Intent intent) {
        // Each handler gets one call per intent: onPhoneIntent when EvrizoUtils reports a network,
        // otherwise onCallIntent. Network availability is checked again for every handler.
        for (IntentHandler handler : listeners) {
            if (EvrizoUtils.isNetworkAvailable(this))
                handler.onPhoneIntent(intent);
            else
                handler.onCallIntent(intent);
        }
    }

    public static final void runOnMainThread(Runnable runnable) {
        // Runs synchronously when already on the main looper's thread, so the work is done when
        // the call returns; from any other thread it is only queued.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static final void runOnMainThreadDelayed(Runnable runnable, int timeMillis) {
        // A delay of 0 goes through runOnMainThread and may run at once; any other value is always
        // posted.
        if (timeMillis == 0) {
            runOnMainThread(runnable);
        } else {
            mainHandler.postDelayed(runnable, timeMillis);
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex has to be installed here, before onCreate, so classes in secondary dex files
        // can be loaded.
        MultiDex.install(this);
    }

    public void addListener(IntentHandler handler) {
        if (!listeners.contains(handler))
            listeners.add(handler);
    }

    public EngineManager getSession() {
        return session;
    }
    public RequestQueueProvider getDatabase(){
        return this.database;
    }

    public void removeListener(IntentHandler handler) {
        if (listeners.contains(handler))
            listeners.remove(handler);
    }

    public void startCallRecording() {
        // FeatureCTIV5 defaults to false; when it is on, this method only obtains the
        // CtiCallsSseManager instance.
        if (PreferenceStore.getInstance().getBoolean(
                PreferenceStore.PreferenceKey.FeatureCTIV5, false)) {
            Logger2.debug("CTICallRecordingSSE", "startCTICallRecordingSSE");
            CtiCallsSseManager.getInstance();
        }
    }

    public void stopCallRecording() {
        if (PreferenceStore.getInstance().getBoolean(
                PreferenceStore.PreferenceKey.FeatureCTIV5, false)) {
            Logger2.debug("CTICallRecordingSSE", "stopCTICallRecordingSSE");
            CtiCallsSseManager.getInstance().close();
        }
    }


    @Override
    public void onApplicationPaused() {
        // The stored flag lets other code read whether the app is in the foreground.
        PreferenceStore.getInstance()
                .putBoolean(PreferenceStore.PreferenceKey.AppForegroud, false);
    }

    @Override
    public void onApplicationResumed() {
        // PreferenceStore is initialised again before the write.
        PreferenceStore.getInstance().init(getApplicationContext());
        PreferenceStore.getInstance()
                .putBoolean(PreferenceStore.PreferenceKey.AppForegroud, true);
    }

    @Override
    public void onApplicationStarted() {
        // Registered when the app starts and unregistered in onApplicationStopped; the tracker
        // raises the two events in pairs, so each unregister matches an earlier register.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, intentFilter);
        startCallRecording();
    }

    @Override
    public void onApplicationStopped() {
        unregisterReceiver(connectivityReceiver);
        stopCallRecording();
    }

    private void initDefaults() {
    }

    @Override
    public void onCreate() {
        Logger2.info("EvrizoApp", "OnCreate");
        super.onCreate();
        // Set right after super.onCreate so that code below which calls getInstance, such as
        // EngineManager, finds it.
        instance = this;

        // The earlier handler is kept so the new one can chain to it after reporting, which leaves
        // the default crash behaviour in place.
        Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread t, Throwable e) {

                handleUncaughtException(t, e);

                // chain the previous exception handler
                if (previousHandler != null) {
                    previousHandler.uncaughtException(t, e);
                }
            }
        });

        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();

        crashlytics.setCrashlyticsCollectionEnabled(true);

        // Must come before any preference read below.
        PreferenceStore.getInstance().init(getApplicationContext());
        // The alerts are broadcast to the screens that show them (AlertFragment) through the app.
        EvrizoAlertsManager.getInstance().setContext(this);
        database = RequestQueueProvider.getInstance(this);
        session = new EngineManager(instance);
        session.registerLogger();
        session.startEngine();
        BelrazoManager.getInstance(this);
        // Listening starts if a transfer prefix is set or HTTP transfer is enabled; with prefix ""
        // and the flag false, it is skipped.
        if ((PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.TransferPrefix, "").length() != 0)
                || (PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureHTTPTransfer, false) == true)) {
            TransferStateManager.getInstance().startListening();
        }
        Logger2.info("EvrizoApp", "OnCreate done " + session.getEngine());

        // From here on, activity lifecycle events drive the onApplicationStarted, Stopped, Paused
        // and Resumed methods above.
        ActivityLifecycleTracker tracker = new ActivityLifecycleTracker(this);
        registerActivityLifecycleCallbacks(tracker);

        initDefaults();

        // Initialize branding data
        OrgBranding.getInstance().initialize();

        NetworkMonitor networkMonitor = new NetworkMonitor();
        ConnectivityManager connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        // registerDefaultNetworkCallback exists only from API 24 (N), so older devices get no
        // NetworkMonitor.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if(connectivityManager != null) {
                connectivityManager.registerDefaultNetworkCallback(networkMonitor);
            }
        }
    }
}
