/*
 * Turns per-activity lifecycle callbacks into app-wide started, resumed, paused and stopped events
 * for one AppLifecycleListener, by counting started and resumed activities. The paused flag is set
 * when an activity pauses and cleared on resume or stop, which lets it tell a hand-off between two
 * activities apart from the app leaving the screen.
 */
package com.evrizo.mobile.android;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

public class ActivityLifecycleTracker implements Application.ActivityLifecycleCallbacks {
    public interface AppLifecycleListener {

        void onApplicationPaused();
        void onApplicationResumed();

        void onApplicationStarted();
        void onApplicationStopped();
    }

    private AppLifecycleListener callbacks;
    /**
     * Drops to 0 for a moment when one activity pauses before the next resumes; paused being true
     * at that point suppresses a resume event.
     */
    private int resumedCount;
    private int startedCount;
    private boolean paused;

    public ActivityLifecycleTracker(AppLifecycleListener callbacks) {
        this.callbacks = callbacks;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;
        resumedCount--;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Example: A pauses (paused true, count 0), then B resumes; the count is 0 but paused is
        // true, so no event fires. After a stop has cleared paused, the next resume fires
        // onApplicationResumed.
        if (resumedCount == 0 && !paused) {
            if (callbacks != null)
                callbacks.onApplicationResumed();
        }
        paused = false;
        resumedCount++;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedCount == 0) {
            if (callbacks != null)
                callbacks.onApplicationStarted();
        }
        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Events fire only when the last started activity stops; the paused event also needs no
        // activity resumed since the last pause.
        if (startedCount == 1) {
            if (callbacks != null) {
                if (paused && resumedCount == 0)
                    callbacks.onApplicationPaused();
                callbacks.onApplicationStopped();
            }
        }
        paused = false;
        startedCount--;
    }
}
