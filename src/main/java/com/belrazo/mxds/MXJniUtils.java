/*
 * Lets native code hop to the Android main thread: postMessage wraps its four long values in a
 * Runnable, posts it on a process-wide main-looper Handler, and there hands them back to native
 * onPostMessageAtUiThread.
 */
package com.belrazo.mxds;

import android.os.Handler;
import android.os.Looper;

public class MXJniUtils {
	
	private native void onPostMessageAtUiThread(long srcObj, long msg, long wParam, long lParam);

	public void postMessage(final long srcObj, final long msg, final long wParam, final long lParam) {
		HandlerOnUIThread.getInstance().post(new Runnable() {
			@Override
			public void run() {
				onPostMessageAtUiThread(srcObj, msg, wParam, lParam);
			}
		});
	}

	/**
	 * Lazy singleton; getInstance is synchronized, so concurrent first calls share one Handler.
	 */
	private static class HandlerOnUIThread {
        
        private Handler m_handler = null;
        
        private HandlerOnUIThread() {
            this.m_handler = new Handler( Looper.getMainLooper() );
        }
        
        static private HandlerOnUIThread m_instance = null;
        static public synchronized HandlerOnUIThread getInstance() {
            
            return (null == m_instance) ? ( m_instance = new HandlerOnUIThread() ) : m_instance;
        }
        
        public void post(Runnable runnable) {
            this.m_handler.post( runnable );
        }
    };
	
}
