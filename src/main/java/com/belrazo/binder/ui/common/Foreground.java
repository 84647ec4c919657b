/*
 * Tracks whether the app as a whole is in the foreground, from activity lifecycle callbacks
 * delivered to one process-wide instance registered on the Application. A resume marks foreground
 * at once and tells listeners if the app was in the background. A pause only schedules a check
 * CHECK_DELAY later, so moving between activities (one pauses, the next resumes) cancels that
 * check and no background event is sent. Listeners sit in a copy-on-write list so they can be
 * added or removed while events are being sent. An exception from one listener is logged without
 * stopping the rest.
 */
package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.belrazo.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Foreground implements Application.ActivityLifecycleCallbacks {

    /**
     * Milliseconds between a pause and the background check; a resume within this window keeps the
     * app counted as foreground.
     */
    public static final long CHECK_DELAY = 500L;
    private static final String TAG = Foreground.class.getSimpleName();
    private static Foreground sInstance;
    private boolean mIsForeground = false;
    /**
     * Starts as background and paused, so the first resume is reported as going foreground.
     */
    private boolean mPaused = true;

    /**
     * The no-argument Handler uses the looper of the thread that creates the instance, which is
     * where the delayed checks run.
     */
    private Handler mHandler = new Handler();
    private List<Listener> mListeners = new CopyOnWriteArrayList<>();
    /**
     * Only one check is pending at a time; each pause or resume cancels the previous one.
     */
    private Runnable checkRunnable;

    /**
     * Returns the singleton instance, initialising it with the given application if needed.
     *
     * @return Foreground Singleton instance.
     */
    public static Foreground get(Application application) {
        if (sInstance == null) {
            init(application);
        }
        return sInstance;
    }

    /**
     * Throws until one of the initialising get or init methods has run.
     */
    public static Foreground get() {
        if (sInstance == null) {
            throw new IllegalStateException("Foreground is not initialised - invoke "
                + "at least once with parameterised init/get");
        }
        return sInstance;
    }

    /**
     * Registers only on the first call; later calls return the same instance without registering
     * again.
     */
    public static Foreground init(Application application) {
        if (sInstance == null) {
            sInstance = new Foreground();
            application.registerActivityLifecycleCallbacks(sInstance);
        }
        return sInstance;
    }

    public void addListener(Listener listener) {
        mListeners.add(listener);
    }

    public boolean isBackground() {
        return !mIsForeground;
    }

    public boolean isForeground() {
        return mIsForeground;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(final Activity activity) {
        mPaused = true;
        if (checkRunnable != null) {
            mHandler.removeCallbacks(checkRunnable);
        }

        mHandler.postDelayed(checkRunnable = new Runnable() {
            @Override
            public void run() {
                // Both flags must hold, so a resume in the meantime keeps foreground and an app
                // already in the background is not reported twice.
                if (mIsForeground && mPaused) {
                    mIsForeground = false;
                    Log.i(TAG, "went background");
                    for (Listener l : mListeners) {
                        try {
                            l.onBecameBackground();
                        } catch (Exception exc) {
                            Log.e(TAG, "Listener threw exception!", exc);
                        }
                    }
                } else {
                    Log.i(TAG, "still foreground");
                }
            }
        }, CHECK_DELAY);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mPaused = false;
        boolean wasBackground = !mIsForeground;
        mIsForeground = true;

        if (checkRunnable != null) {
            mHandler.removeCallbacks(checkRunnable);
        }

        if (wasBackground) {
            Log.i(TAG, "went foreground");
            for (Listener l : mListeners) {
                try {
                    l.onBecameForeground();
                } catch (Exception exc) {
                    Log.e(TAG, "Listener threw exception!", exc);
                }
            }
        } else {
            Log.i(TAG, "still foreground");
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    /**
     * Returns the singleton instance, initialising it through the context's application if needed.
     *
     * @return Foreground Singleton instance.
     */
    public static Foreground get(Context ctx) {
        // If the application context is not an Application, init is skipped and get() throws.
        if (sInstance == null) {
            Context appContext = ctx.getApplicationContext();
            if (appContext instanceof Application) {
                init((Application) appContext);
            }
        }
        return get();
    }

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }
}
