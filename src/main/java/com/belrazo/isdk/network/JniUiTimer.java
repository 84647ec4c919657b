package com.belrazo.isdk.network;

import android.os.Handler;
import android.os.Looper;

/*
 * Repeating timer on the main thread that calls back into native code.
 */
public class JniUiTimer extends Handler {
    private TimerRunnable mTimerRun;
    private long mNativePointer = 0;
    private int mDelayMillis;

    /**
     * The native pointer is fixed for the life of the timer and passed to every tick.
     */
    public JniUiTimer (long aNativePointer) {
        super(Looper.getMainLooper());
        mNativePointer = aNativePointer;
    }

    public void startTimer (int aDelayMillis) {
        // Restarting drops any pending tick first, so only one runnable is ever queued.
        if (mTimerRun != null) {
            stopTimer();
        }
        mDelayMillis = aDelayMillis;
        if (mTimerRun == null) {
            mTimerRun = new TimerRunnable();
        }
        // The first tick fires right away on the main thread; later ticks repeat every
        // mDelayMillis.
        post(mTimerRun);
    }

    public void stopTimer () {
        // Removing a null runnable is harmless, so stopping an idle timer does nothing.
        removeCallbacks(mTimerRun);
        mTimerRun = null;
    }

    private native void nativeOnTimer (long aNativePointer);

    private class TimerRunnable implements Runnable {

        @Override
        public void run() {
            nativeOnTimer(mNativePointer);
            // Re-posts itself after each native call while it is still the current runnable,
            // so ticks stop only through stopTimer().
            if (mTimerRun == this) {
                postDelayed(this, mDelayMillis);
            }
        }
    }
}
