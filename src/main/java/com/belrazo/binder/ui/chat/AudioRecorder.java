/*
 * Records microphone audio into an AAC-encoded MPEG-4 file under a temp-folder subdirectory.
 * Callers run createFilePath first so that start has a target path, then call stop, which can also
 * delete the file. getRecordAbsPath exposes the current file path. One shared instance keeps the
 * recorder and the paths between these calls.
 */
package com.belrazo.binder.ui.chat;

import android.media.MediaRecorder;
import android.text.TextUtils;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {
    private static final String TAG = AudioRecorder.class.getSimpleName();
    private static volatile AudioRecorder instance = null;
    private MediaRecorder recorder;
    private String recordFilePath;
    private String recordPath;

    private AudioRecorder() {
    }

    /**
     * Creates the shared instance on the first call and returns it afterwards, reading the
     * volatile field into a local only once.
     */
    public static AudioRecorder getInstance() {
        AudioRecorder localInstance = instance;
        if (localInstance == null) {
            localInstance = new AudioRecorder();
            instance = localInstance;
        }
        return localInstance;
    }

    /**
     * Uses the temp folder as the base when setRecordPath gave no non-empty path. The name carries
     * the current millis, so each call makes a new file, such as chat/voice<millis>.m4a. Parent
     * directories are created because of the chat/ prefix. If createNewFile throws, the path is
     * still stored and start will try to write there.
     */
    public void createFilePath() {
        if (recordPath == null || TextUtils.isEmpty(recordPath)) {
            recordPath = ApplicationDelegate.getTempFolder();
        }
        File f = null;
        String fileName = "chat/voice" + String.valueOf(System.currentTimeMillis()) + ".m4a";
        f = new File(recordPath, fileName);
        if (!f.exists()) {
            File parent = f.getParentFile();
            parent.mkdirs();
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        recordFilePath = f.getAbsolutePath();
    }

    public String getRecordAbsPath() {
        return recordFilePath;
    }

    public void setRecordPath(String path) {
        this.recordPath = path;
    }

    /**
     * Returns true once recording has begun. Source, format and encoder are set before
     * setOutputFile and prepare, as MediaRecorder requires. On any failure the recorder is
     * released and set to null, so a later stop does nothing.
     */
    public boolean start() {
        // set to true only when a start error was caught
        boolean ret = false;
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        try {
            recorder.setOutputFile(recordFilePath);
            recorder.prepare();
            recorder.start();
        } catch (IllegalStateException e) {
            ret = true;
            Log.e(TAG, "start recording error", e);
        } catch (IOException e) {
            ret = true;
            Log.e(TAG, "start recording error", e);
        } catch (RuntimeException e) {
            ret = true;
            Log.e(TAG, "start recording error", e);
        } finally {
            if (ret) {
                recorder.release();
                recorder = null;
            }
        }
        return !ret;
    }

    /**
     * Errors from stop, such as stopping right after start, are only logged. The finally block
     * always releases the recorder. Deletion targets the path from the latest createFilePath.
     */
    public void stop(boolean deleteRecordFile) {
        if (recorder == null) {
            return;
        }
        try {
            recorder.stop();
        } catch (Throwable e) {
            Log.e(TAG, "AudioRecorder", "stop()", e);
        } finally {
            recorder.release();
            recorder = null;
        }
        if (deleteRecordFile && !TextUtils.isEmpty(recordFilePath)) {
            File f = new File(recordFilePath);
            if (f.exists()) {
                f.delete();
            }
        }
    }
}
