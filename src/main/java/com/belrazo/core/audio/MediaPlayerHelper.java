package com.belrazo.core.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;

import java.io.IOException;

/**
 * Plays one voice clip at a time (voice comments, audio bubbles) and reports its progress to one
 * listener: the position while it plays, the end, and a return to normal when it is cleaned up.
 */
public class MediaPlayerHelper {

    public interface OnAudioPlayListener {
        void showNormal();

        void onPlayPositionChanged(float duration, float current);

        void onPlayCompleted();
    }

    private static final long TICK_MS = 100;
    private static MediaPlayerHelper sInstance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final MediaPlayer player = new MediaPlayer();
    private OnAudioPlayListener listener;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (player.isPlaying()) {
                if (listener != null) {
                    listener.onPlayPositionChanged(player.getDuration(), player.getCurrentPosition());
                }
                handler.postDelayed(this, TICK_MS);
            }
        }
    };

    private MediaPlayerHelper(Context context) {
        this.context = context.getApplicationContext();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(tick);
                if (listener != null) {
                    listener.onPlayCompleted();
                }
            }
        });
    }

    public static synchronized MediaPlayerHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MediaPlayerHelper(context);
        }
        return sInstance;
    }

    public void setOnAudioPlayListener(OnAudioPlayListener listener) {
        this.listener = listener;
    }

    /** Plays the file at path from its start, after whatever played before. */
    public void playAudio(String path) {
        handler.removeCallbacks(tick);
        player.reset();
        try {
            player.setDataSource(path);
            player.prepare();
        } catch (IOException e) {
            throw new IllegalStateException("can't play " + path, e);
        }
        player.start();
        handler.post(tick);
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void stop() {
        handler.removeCallbacks(tick);
        if (player.isPlaying()) {
            player.stop();
        }
    }

    public void reset() {
        handler.removeCallbacks(tick);
        player.reset();
    }

    /** Stops and forgets the clip; the listener shows its normal state. */
    public void cleanUp() {
        stop();
        player.reset();
        if (listener != null) {
            listener.showNormal();
        }
    }

    public boolean isScreenOn() {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm != null && pm.isInteractive();
    }
}
