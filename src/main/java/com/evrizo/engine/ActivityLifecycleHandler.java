package com.evrizo.engine;

import com.evrizo.mobile.android.ActivityLifecycleTracker;

/**
 * The engine's name for the app's ActivityLifecycleTracker: app-level start, pause, resume and stop.
 */
public class ActivityLifecycleHandler extends ActivityLifecycleTracker {
    public interface LifecycleListener extends ActivityLifecycleTracker.AppLifecycleListener {
    }

    public ActivityLifecycleHandler(LifecycleListener listener) {
        super(listener);
    }
}
