package com.belrazo.meetsdk;

/**
 * The local camera of a video session.
 */
public interface CameraCapture {
    /**
     * Camera sources, in the order of the device's camera ids (0 back, 1 front); getValue is the
     * id passed to the video engine.
     */
    enum VideoCaptureSource {
        Back, Front;

        public int getValue() {
            return ordinal();
        }
    }

    VideoCaptureSource getCaptureSource();

    VideoTrack getLocalVideoTrack();

    void switchOnCamera(VideoCaptureSource source, ApiCallback<Void> callback);

    void switchOffCamera(ApiCallback<Void> callback);
}
