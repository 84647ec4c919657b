/*
 * Tracks the app's current resumed activity and whether the app is in the background, and reports
 * changes to one optional listener. The shared instance must receive the Application through
 * setApplication before registerLifecycleCallbacks, or registration does nothing and every check
 * reports background. Resume sets the current activity and destroy clears it. Resume and stop both
 * recompute the foreground state from the running process list, and they notify only when that
 * state changes.
 */
package com.belrazo.binder.lifecycle;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.belrazo.util.Log;

import java.util.List;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {

    public interface AppStateListener{
        void onCurrentActivityChanged(Activity activity);
        void onBackgroundChanged(boolean isBackground);
    }

    private static final String TAG = ActivityLifecycleTracker.class.getSimpleName();

    private Application application;

    /**
     * This starts as false, so the first resume or stop that finds the app not in the foreground
     * fires onBackgroundChanged(true).
     */
    protected boolean isBackground;

    private Activity currentActivity;

    private AppStateListener stateListener;

    private static ActivityLifecycleTracker instance;

    /**
     * The instance is created lazily under the class lock, so concurrent first calls cannot create
     * two.
     */
    public static ActivityLifecycleTracker getInstance(){
        synchronized (ActivityLifecycleTracker.class){
            if(instance == null ){
                instance = new ActivityLifecycleTracker();
            }
        }
        return instance;
    }

    /**
     * Is Application in foreground
     * @return true if an activity in the application is in foreground,
     * false otherwise.
     */
    private boolean isAppInForeground(){
        // With no application the process list cannot be read, so this returns false, which
        // callers treat as being in the background.
        if(application == null) return false;
        ActivityManager manager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> procInfos = manager.getRunningAppProcesses();
        if(procInfos == null) return false;
        for(ActivityManager.RunningAppProcessInfo processInfo : procInfos){
            // Only the process named after the package is checked, and only IMPORTANCE_FOREGROUND
            // counts. For example, a matching process at IMPORTANCE_VISIBLE gives false.
            if(processInfo.processName.equals(application.getPackageName())){
                if(processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND){
                    return true;
                }
            }
        }
        return false;
    }

    public void registerLifecycleCallbacks(){
        if(application != null) {
            application.registerActivityLifecycleCallbacks(this);
        }
    }

    public Activity getCurrentActivity(){
        return currentActivity;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Log.d(TAG, "onActivityCreated activity=" + activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Log.d(TAG, "onActivityDestroyed activity=" + activity);
        // The field is cleared only if the destroyed activity is the tracked one, so destroying an
        // older activity leaves the current one in place.
        if(currentActivity == activity){
            currentActivity = null;
            if(stateListener != null){
                stateListener.onCurrentActivityChanged(null);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Log.d(TAG, "onActivityPaused activity=" + activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Log.d(TAG, "onActivityResumed activity=" + activity);
        // The activity is set and reported before the foreground check, so the listener learns of
        // it even when the background state stays the same.
        currentActivity = activity;
        if(stateListener != null){
            stateListener.onCurrentActivityChanged(activity);
        }
        boolean isAppBackground = !isAppInForeground();
        Log.d(TAG, "onActivityResumed isAppBackground=" + isAppBackground);
        if(isBackground != isAppBackground){
            isBackground = isAppBackground;
            if(stateListener != null){
                stateListener.onBackgroundChanged(isAppBackground);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        Log.d(TAG, "onActivitySaveInstanceState activity=" + activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Log.d(TAG, "onActivityStarted activity=" + activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The state is recomputed here as well as on resume, so a move to the background is
        // noticed when an activity stops, not only when one resumes.
        boolean isAppBackground = !isAppInForeground();
        Log.d(TAG, "onActivityStopped isAppBackground=" + isAppBackground + " activity=" + activity);
        if(isBackground != isAppBackground){
            isBackground = isAppBackground;
            if(stateListener != null){
                stateListener.onBackgroundChanged(isAppBackground);
            }
        }
    }

    public void setApplication(Application application) {
        this.application = application;
    }
}
