/*
 * Tracks the application's activity lifecycle through one shared monitor instance. It remembers
 * the most recently resumed activity and whether the app process is in the background. After
 * initialize registers it with the Application, the resume, stop and destroy callbacks update that
 * state and forward changes to one optional listener. Background state is recomputed by asking the
 * ActivityManager whether this package's process has foreground importance, and onAppStateChanged
 * fires only when that answer flips. cleanup unregisters the callbacks, while releaseInstance only
 * drops the listener and the shared instance.
 */
package com.belrazo.meetsdk.internal;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.os.Bundle;

import com.belrazo.util.Log;

import java.util.List;

public class MxActivityMonitor implements Application.ActivityLifecycleCallbacks {
    private static String logTag = MxActivityMonitor.class.getSimpleName();
    private static MxActivityMonitor instance;
    protected Application mApp;
    /**
     * Last resumed activity. It stays set after that activity stops, until it is destroyed or
     * another activity resumes.
     */
    protected Activity mTopActivity;
    /**
     * Starts false, so a first resume while in the foreground sends no onAppStateChanged.
     */
    protected boolean mIsAppBackground;
    protected OnActivityChangeListener mListener;

    public interface OnActivityChangeListener {
        void onActivityChanged(boolean bgState, Activity activity);

        void onAppStateChanged(boolean bgState, Activity activity);
    }

    private MxActivityMonitor() {
    }

    /**
     * Returns false when there is no Application or no process list, and callers read that as
     * background. Only a process whose name equals the package name exactly counts, so a
     * separately named process of the app is not matched.
     */
    private boolean isAppInForeground() {
        if (mApp == null) return false;

        final ActivityManager activityManager = (ActivityManager) mApp.getSystemService(mApp.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();

        if (runningAppProcesses == null) {
            return false;
        }

        for (ActivityManager.RunningAppProcessInfo processInfo : runningAppProcesses) {
            if (processInfo.processName.equals(mApp.getPackageName())
                    && processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    /**
     * Creates the instance on the first call; later calls return that same object until
     * releaseInstance.
     */
    public static MxActivityMonitor getInstance() {
        Log.w(logTag, "getInstance");
        if (instance == null)
            instance = new MxActivityMonitor();
        return instance;
    }

    /**
     * Does not unregister the lifecycle callbacks; call cleanup first if the old instance should
     * stop receiving them.
     */
    public static void releaseInstance() {
        Log.w(logTag, "releaseInstance");
        if (instance != null) {
            instance.setOnActivityChangeListener(null);
        }
        instance = null;
    }

    public void cleanup() {
        Log.w(logTag, "cleanup");
        if (mApp != null) {
            mApp.unregisterActivityLifecycleCallbacks(this);
            mApp = null;
        }
    }

    public Activity getTopActivity() {
        Log.w(logTag, "getTopActivity mTopActivity=" + mTopActivity);
        return mTopActivity;
    }

    public void initialize(Application app) throws Exception {
        mApp = app;
        if (mApp == null) {
            throw new Exception("Invalid Application Context!");
        }

        mApp.registerActivityLifecycleCallbacks(this);
    }

    public boolean isAppBackground() {
        return mIsAppBackground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        Log.w(logTag, "onActivityCreated activity=" + activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.w(logTag, "onActivityDestroyed activity=" + activity);
        // Clears only when the destroyed activity is the tracked one; the listener then gets a
        // null activity with the current background flag.
        if (mTopActivity == activity) {
            mTopActivity = null;
            if (mListener != null)
                mListener.onActivityChanged(mIsAppBackground, mTopActivity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.w(logTag, "onActivityPaused activity=" + activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.w(logTag, "onActivityResumed activity=" + activity);
        // The listener gets the new activity with the background flag from before this resume, and
        // any change in that flag is reported separately below. Example: returning from background
        // sends onActivityChanged(true, activity), then onAppStateChanged(false, activity).
        mTopActivity = activity;
        if (mListener != null)
            mListener.onActivityChanged(mIsAppBackground, mTopActivity);

        boolean isBg = !isAppInForeground();
        if (mIsAppBackground != isBg) {
            mIsAppBackground = isBg;
            if (mListener != null)
                mListener.onAppStateChanged(mIsAppBackground, mTopActivity);
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
        Log.w(logTag, "onActivitySaveInstanceState activity=" + activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.w(logTag, "onActivityStarted activity=" + activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Log.w(logTag, "onActivityStopped activity=" + activity);

        // Re-checks after every stop. If the process no longer has foreground importance, the flag
        // becomes true and the listener is told, with the stopped activity still passed as the top
        // activity.
        boolean isBg = !isAppInForeground();
        if (mIsAppBackground != isBg) {
            mIsAppBackground = isBg;
            if (mListener != null)
                mListener.onAppStateChanged(mIsAppBackground, mTopActivity);
        }
    }

    public void setOnActivityChangeListener(OnActivityChangeListener listener) {
        mListener = listener;
    }
}
