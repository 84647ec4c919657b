/*
 * Lazily creates one shared Handler bound to the Android main looper, so code on any thread can
 * queue a Runnable to run on the UI thread.
 */
package com.belrazo.binder.model;

import android.os.Handler;
import android.os.Looper;

public class HandlerOnUIThread {
    private Handler handler = null;

    private static HandlerOnUIThread instance = null;

    public static synchronized HandlerOnUIThread getInstance() {
        if (instance == null) {
            instance = new HandlerOnUIThread();
        }
        return instance;
    }

    private HandlerOnUIThread() {
        handler = new Handler(Looper.getMainLooper());
    }

    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    public void postImmediately(Runnable runnable) {
        // Jumps ahead of messages that are already queued.
        handler.postAtFrontOfQueue(runnable);
    }

}
