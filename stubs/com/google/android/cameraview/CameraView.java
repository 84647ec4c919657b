package com.google.android.cameraview;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the camera preview view of the google/cameraview sample, as forked by the app
 * (preview frames handed to a b_2 listener): shows the camera of the chosen facing on a surface
 * through android.hardware.Camera and tells its callbacks when it opens and closes.
 */
public class CameraView extends FrameLayout implements SurfaceHolder.Callback {

    /** Hears the camera open, close and take a picture. */
    public abstract static class Callback {
        public void onCameraOpened(CameraView cameraView) {
        }

        public void onCameraClosed(CameraView cameraView) {
        }

        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    }

    /** Gets each preview frame (the fork's preview callback). */
    public interface b_2 {
        void onDataAvailable(byte[] data, int format, int width, int height, int rotation);
    }

    private final List<Callback> mCallbacks = new ArrayList<>();
    private final SurfaceView mSurface;
    private Camera mCamera;
    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    private b_2 mPreviewCallback;

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSurface = new SurfaceView(context);
        addView(mSurface, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mSurface.getHolder().addCallback(this);
    }

    public void addCallback(Callback callback) {
        mCallbacks.add(callback);
    }

    public void removeCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    public void setPreviewCallback(b_2 callback) {
        mPreviewCallback = callback;
        if (mCamera != null) {
            installPreviewCallback();
        }
    }

    public int getFacing() {
        return mFacing;
    }

    /** Chooses the front (1) or back (0) camera; an open camera is reopened on the new side. */
    public void setFacing(int facing) {
        if (mFacing == facing) {
            return;
        }
        mFacing = facing;
        if (mCamera != null) {
            stop();
            start();
        }
    }

    /** Opens the camera of the chosen facing and starts its preview. */
    public void start() {
        if (mCamera != null) {
            return;
        }
        int id = cameraIdFor(mFacing);
        if (id < 0) {
            return;
        }
        mCamera = Camera.open(id);
        if (mCamera == null) {
            return;
        }
        installPreviewCallback();
        try {
            mCamera.setPreviewDisplay(mSurface.getHolder());
        } catch (IOException e) {
            // the preview starts once the surface is there (surfaceCreated)
        }
        mCamera.startPreview();
        for (Callback callback : new ArrayList<>(mCallbacks)) {
            callback.onCameraOpened(this);
        }
    }

    public void stop() {
        if (mCamera == null) {
            return;
        }
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
        for (Callback callback : new ArrayList<>(mCallbacks)) {
            callback.onCameraClosed(this);
        }
    }

    public boolean isCameraOpened() {
        return mCamera != null;
    }

    /** The fork's short name for isCameraOpened. */
    public boolean c() {
        return isCameraOpened();
    }

    private void installPreviewCallback() {
        if (mPreviewCallback == null) {
            mCamera.setPreviewCallback(null);
            return;
        }
        mCamera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                if (mPreviewCallback == null || camera == null) {
                    return;
                }
                Camera.Size size = camera.getParameters().getPreviewSize();
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(cameraIdFor(mFacing), info);
                mPreviewCallback.onDataAvailable(data, ImageFormat.NV21, size.width, size.height, info.orientation);
            }
        });
    }

    private static int cameraIdFor(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (mCamera != null) {
            try {
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
            } catch (IOException e) {
                stop();
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
