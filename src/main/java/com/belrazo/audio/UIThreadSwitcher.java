/*
 * Moves calls from native code onto the Android main thread. postMessage wraps its four values in
 * a Runnable and posts it to one shared Handler bound to the main looper. The native callback then
 * runs there with the same values.
 */
package com.belrazo.audio;

import android.os.Handler;
import android.os.Looper;

public class UIThreadSwitcher
{
    static private class HandlerOnUIThread {
        private Handler m_handler = null;
        private static HandlerOnUIThread m_instance;

        private HandlerOnUIThread() {
            m_handler = new Handler(Looper.getMainLooper());
        }

        /**
         * This method is synchronized so that concurrent first calls from different threads still
         * create only one Handler.
         */
        public static synchronized HandlerOnUIThread  getInstance() {
            if (m_instance == null) {
                m_instance = new HandlerOnUIThread();
            }
            return m_instance;
        }

        public void post(Runnable runnable) {
            m_handler.post(runnable);
        }
    }

    private native void onPostMessageAtUiThread(long srcObj, long msg, long wParam, long lParam);

    public void postMessage(final long srcObj, final long msg, final long wParam, final long lParam){
        HandlerOnUIThread.getInstance().post(new Runnable () {
            @Override
            public void run() {
                onPostMessageAtUiThread (srcObj, msg, wParam, lParam);
            }
        });
    }
}
