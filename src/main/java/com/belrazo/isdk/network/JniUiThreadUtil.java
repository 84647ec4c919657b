package com.belrazo.isdk.network;

import android.os.Handler;
import android.os.Looper;

/**
 * Base class for native helpers whose messages must be handled on the UI thread.
 */

abstract class JniUiThreadUtil {

    /**
     * Posts the message to the main looper; it is delivered to {@link #onPostMessage}
     * on the UI thread.
     */
    public void postMessage(final long nativeSrcObj, final long msg, final long wParam, final long lParam) {
        // A new main-looper Handler per call is enough, since all posts share the main message
        // queue and keep FIFO order.
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs later on the UI thread; the values were captured as finals, so callers may
                // reuse their own copies.
                onPostMessage(nativeSrcObj, msg, wParam, lParam);
            }
        });
    }

    /**
     * Called on the UI thread for each posted message; subclasses forward it to native code.
     */
    abstract void onPostMessage(long nativeSrcObj, long msg, long wParam, long lParam);
}
