/*
 * Moves work onto the Android main thread. postMessage can run on any thread: it queues a Runnable
 * on a Handler bound to the main Looper, and the Runnable hands the four values unchanged to the
 * native onPostMessageAtUiThread.
 */
package com.belrazo.mxvideo;

import android.os.Handler;
import android.os.Looper;

public class MXJniUtils {
    @SuppressWarnings("unused")
    public void postMessage(final long nSource, final long nMsg, final long nParam0, final long nParam1) {
        HandlerOnUIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                onPostMessageAtUiThread(nSource, nMsg, nParam0, nParam1);
            }
        });
    }

    // call at main thread
    private native void onPostMessageAtUiThread(long nSource, long nMsg, long nParam0, long nParam1);

    private static class HandlerOnUIThread {
        private Handler m_handler = null;

        private static HandlerOnUIThread m_instance = null;

        private HandlerOnUIThread() {
            m_handler = new Handler(Looper.getMainLooper());
        }

        /**
         * Synchronized, so concurrent first calls still create only one shared Handler.
         */
        public static synchronized HandlerOnUIThread getInstance() {
            if (m_instance == null) {
                m_instance = new HandlerOnUIThread();
            }
            return m_instance;
        }

        public void post(Runnable r) {
            m_handler.post(r);
        }
    }
}
