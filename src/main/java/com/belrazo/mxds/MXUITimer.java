/*
 * Repeating timer on the main looper: startTimer calls the listener on the next loop turn and then
 * every delayMillis until stopTimer, replacing any running timer.
 */
package com.belrazo.mxds;

import android.os.Handler;
import android.os.Looper;

public class MXUITimer extends Handler {
	
	private TimerRunnable mTimerRun;
	private int mDelayMillis;
	private OnTimerListener mListener;
	
	public MXUITimer() {
		super(Looper.getMainLooper());
	}
	
	public void startTimer(OnTimerListener listener, int delayMillis) {
		if (mTimerRun != null) {
			stopTimer();
		}

		mListener = listener;
		mDelayMillis = delayMillis;
		if (mTimerRun == null) {
			mTimerRun = new TimerRunnable();
		}
		this.post(mTimerRun);
	}
	
	public void stopTimer() {
		this.removeCallbacks(mTimerRun);
		mTimerRun = null;
	}
	
    private class TimerRunnable implements Runnable {
        @Override
        public void run() {
        	if (mListener != null) {
        		mListener.onTimer();
        	}
        	// The identity check ends the chain once stopTimer or a restart has replaced
        	// mTimerRun, so an old runnable stops re-posting itself.
        	if (mTimerRun == this) {
        		MXUITimer.this.postDelayed(this, mDelayMillis);
        	}
        }
	}
	
	
	public interface OnTimerListener {
    	void onTimer();
    }
}
