package com.belrazo.binder.ui.util;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * A view-less stopwatch on the elapsed-realtime clock: once started it tells its listener, on the
 * main thread and once a second, the time since its base as hours, minutes and seconds.
 */
public class Chronometer {

    public interface OnChronometerTickListener {
        void onChronometerTick(long hours, long minutes, long seconds);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private long base = SystemClock.elapsedRealtime();
    private boolean running;
    private OnChronometerTickListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            dispatchTick();
            handler.postDelayed(this, 1000);
        }
    };

    public static Chronometer createInstance() {
        return new Chronometer();
    }

    public void setOnChronometerTickListener(OnChronometerTickListener listener) {
        this.listener = listener;
    }

    public void setBase(long base) {
        this.base = base;
        if (running) {
            dispatchTick();
        }
    }

    public long getBase() {
        return base;
    }

    public void start() {
        if (!running) {
            running = true;
            handler.post(tick);
        }
    }

    public void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }

    /** Stops the clock and sets its base to now, so it reads zero. */
    public void reset() {
        stop();
        base = SystemClock.elapsedRealtime();
    }

    private void dispatchTick() {
        if (listener == null) {
            return;
        }
        long seconds = Math.max(0, (SystemClock.elapsedRealtime() - base) / 1000);
        listener.onChronometerTick(seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
