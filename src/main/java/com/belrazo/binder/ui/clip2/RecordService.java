/*
 * Records the screen into an MP4 file by mirroring a MediaProjection onto a MediaRecorder's input
 * surface through a VirtualDisplay. Clients bind, obtain the service through RecordBinder, supply
 * a projection with setMediaProject and optionally sizes with setConfig, then call
 * startRecord(path) and stopRecord. The running flag guards against double starts and stops.
 * onDestroy stops any recording before stopping the projection.
 */
package com.belrazo.binder.ui.clip2;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.os.Binder;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Process;

import com.belrazo.util.Log;

import java.io.IOException;

public class RecordService extends Service {
    private static final String TAG = RecordService.class.getSimpleName();

    private boolean running;
    /**
     * These defaults apply until setConfig is called; frameRate stays 0 until then.
     */
    private int width = 720;
    private int height = 1280;
    private int dpi;

    private int frameRate;
    private MediaProjection mediaProjection;
    private MediaRecorder mediaRecorder;
    private VirtualDisplay virtualDisplay;

    public boolean isRunning() {
        return running;
    }

    @TargetApi(21)
    private void createVirtualDisplay() {
        // Must run after initRecorder, since MediaRecorder.getSurface is only valid after prepare;
        // the display then draws the mirrored screen into the encoder.
        virtualDisplay = mediaProjection.createVirtualDisplay("MainScreen", width, height, dpi,
                DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mediaRecorder.getSurface(), null, null);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new RecordBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it.
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");

        super.onCreate();

        final HandlerThread serviceThread = new HandlerThread("record_service_thread", Process.THREAD_PRIORITY_BACKGROUND);
        serviceThread.start();

        // Uses the display's density until setConfig replaces it.
        dpi = getResources().getDisplayMetrics().densityDpi;

        running = false;
    }

    @TargetApi(21)
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");

        super.onDestroy();

        // Recorder and virtual display are released before the projection they depend on is
        // stopped.
        stopRecord();

        if (mediaProjection != null) {
            mediaProjection.stop();
            mediaProjection = null;
        }
    }

    /**
     * Takes effect at the next startRecord; a recording already in progress keeps its settings.
     */
    public void setConfig(int width, int height, int dpi, int frameRate) {
        this.width = width;
        this.height = height;
        this.dpi = dpi;
        this.frameRate = frameRate;
    }

    public void setMediaProject(MediaProjection project) {
        mediaProjection = project;
    }

    public boolean startRecord(String videoPath) {
        Log.i(TAG, "startRecord: videoPath={}", videoPath);
        Log.i(TAG, "startRecord: running={}", running);

        // Returns false without creating a recorder if no projection is set or a recording is
        // already running.
        if (mediaProjection == null || running) {
            return false;
        }

        initRecorder(videoPath);
        // initRecorder leaves the recorder null when prepare fails.
        if (mediaRecorder == null) {
            return false;
        }

        createVirtualDisplay();

        mediaRecorder.start();

        running = true;

        return true;
    }

    @TargetApi(21)
    public boolean stopRecord() {
        if (!running) {
            return false;
        }

        // The flag is cleared first, so any later call returns false even if stopping the recorder
        // fails.
        running = false;

        if (mediaRecorder != null) {
            try {
                // MediaRecorder.stop throws a RuntimeException when no valid data was recorded,
                // for example right after start; catching it lets the release below still run.
                mediaRecorder.stop();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            mediaRecorder.reset();
            mediaRecorder.release();

            mediaRecorder = null;
        }

        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }

        return true;
    }
    
    @TargetApi(21)
    private void initRecorder(String videoPath) {
    	Log.i(TAG, "initRecorder: frameRate={}, width={}, height={}, videoPath={}", 
    	        frameRate, width, height, videoPath);


        // The setter order follows MediaRecorder's state machine: sources, then output format,
        // then file, size and encoders; the bit rate is 500,000 bps.
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setOutputFile(videoPath);
        mediaRecorder.setVideoSize(width, height);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);

        // Capture rate and encoded frame rate both use frameRate, for example 30 and 30.
        mediaRecorder.setCaptureRate(frameRate);
        mediaRecorder.setVideoFrameRate(frameRate);
        mediaRecorder.setVideoEncodingBitRate(500000);

        try {
            mediaRecorder.prepare();

        } catch (IOException e) {
            e.printStackTrace();
            // When prepare fails, the recorder is released and nulled so startRecord reports
            // false.
            mediaRecorder.release();
            mediaRecorder = null;
        }
    }

    /**
     * Returns the service instance itself, so clients in the same process call its methods
     * directly.
     */
    public class RecordBinder extends Binder {

        public RecordService getRecordService() {
            return RecordService.this;
        }
    }

}
