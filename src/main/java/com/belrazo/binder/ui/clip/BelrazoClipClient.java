/*
 * A video recording client contract: the caller attaches a CameraView preview and a recorded view,
 * registers a listener, then starts, pauses, resumes and stops recording to a given path while the
 * listener receives each transition.
 */
package com.belrazo.binder.ui.clip;

import android.graphics.Bitmap;
import android.view.View;

import com.google.android.cameraview.CameraView;

public interface BelrazoClipClient {

    interface OnRecordListener {

        void onRecordStarted();

        void onRecordPaused();

        void onRecordResumed();

        /**
         * Delivers the recorded file's path and its duration once recording ends.
         */
        void onRecordStopped(String filePath, long duration);

        void onRecordError();

        /**
         * The listener returns the bitmap to use as the video watermark, given the one passed in.
         */
        Bitmap onCreateVideoWatermark(Bitmap bitmap);
    }

    /***
     * set the video frame to show preview
     * @param view
     */
    void setCameraView(CameraView view);

    void setRecordedView(View view);

    void setOnRecordListener(OnRecordListener listener);

    void startRecording(String path);

    boolean isRecordingStarted();

    void stopRecording();

    void pauseRecording();

    void resumeRecording() ;

    boolean isRecordingPaused();

    /***
     * get the file size
     */
    long getRecordingFileSize();
}
