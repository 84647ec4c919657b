/*
 * Controls local camera capture on top of a shared video provider. Each start or stop request
 * first checks the provider's component validity, then goes to its AV provider, with the SDK
 * callback adapted to the AV callback. The chosen capture source and a local video track set from
 * outside are kept here; getters return null while the component is invalid. Switching off is only
 * forwarded once a track has been set through setLocalVideoTrack.
 */
package com.belrazo.meetsdk.video;

import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.CameraCapture;
import com.belrazo.meetsdk.VideoTrack;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.mxvideo.AVProvider;
import com.belrazo.util.Log;

public class CameraCaptureImp implements CameraCapture {
    private static final String TAG = "CameraCaptureImp";

    private MxVideoProviderImp videoProvider;

    /**
     * Starts as Front until switchOnCamera replaces it.
     */
    private VideoCaptureSource captureSource = VideoCaptureSource.Front;

    private VideoTrack localVideoTrack;

    public CameraCaptureImp(MxVideoProviderImp videoProvider) {
        this.videoProvider = videoProvider;
    }

    // Adapts the SDK callback to the AV provider's callback; null stays null.
    private static AVProvider.ApiCallback toAvProviderCallback(ApiCallback<Void> callback) {
        // Maps AV error codes into session errors and reports success as onCompleted(null).
        return callback != null ? new AVProvider.ApiCallback() {
            @Override
            public void onFailed(AVProvider.AVErrorCode errorCode) {
                callback.onFailed(SessionErrorImp.fromAVErrorCode(errorCode));
            }

            @Override
            public void onSuccess() {
                callback.onCompleted(null);
            }
        } : null;
    }

    @Override
    public VideoCaptureSource getCaptureSource() {
        if (!videoProvider.isComponentValid()) {
            return null;
        }
        return captureSource;
    }

    @Override
    public VideoTrack getLocalVideoTrack() {
        if (!videoProvider.isComponentValid()) {
            return null;
        }
        return localVideoTrack;
    }

    /**
     * switchOffCamera depends on this being non-null; no method here clears it after the camera
     * stops.
     */
    public void setLocalVideoTrack(VideoTrack videoTrack) {
        localVideoTrack = videoTrack;
    }

    @Override
    public void switchOffCamera(ApiCallback<Void> callback) {
        if (!videoProvider.isComponentValid()) {
            // The callback is optional; when it is null, the failure is only logged.
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            Log.e(TAG, "switchOffCamera, video component not valid");
            return;
        }

        // With no track, the camera counts as never turned on, so no stop request reaches the AV
        // provider.
        if (localVideoTrack == null) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(1284));
            }
            Log.e(TAG, "switchOffCamera, video camera has not been turned on");
            return;
        }

        Log.d(TAG, "switchOffCamera");
        videoProvider.getAvProvider().stopMyVideo(toAvProviderCallback(callback));
    }

    @Override
    public void switchOnCamera(VideoCaptureSource captureSource, ApiCallback<Void> callback) {
        if (!videoProvider.isComponentValid()) {
            if (callback != null) {
                callback.onFailed(SessionErrorImp.getError(260));
            }
            Log.e(TAG, "switchOnCamera, video component not valid");
            return;
        }
        Log.d(TAG, "switchOnCamera, source=" + captureSource);
        // Stored before the start request, so getCaptureSource reports the new source even if
        // startMyVideo later fails.
        this.captureSource = captureSource;
        videoProvider.getAvProvider().startMyVideo(this.captureSource.getValue(),
                toAvProviderCallback(callback));
    }
}
