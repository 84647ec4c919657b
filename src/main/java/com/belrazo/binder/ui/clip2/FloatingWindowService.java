package com.belrazo.binder.ui.clip2;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Binder;
import android.os.IBinder;
import android.view.View;

import com.google.android.cameraview.CameraView;

/**
 * Keeps the floating camera bubble of a clip recording on screen while the app is bound to it.
 * The bind intent carries the camera to show ("cameraId") and the status bar height.
 */
public class FloatingWindowService extends Service {

    /** Hears the bubble being tapped to bring the camera back to full size. */
    public interface OnFloatingWindowListener {
        void onFloatingWindowMaximized(View v, int cameraId);
    }

    /** Hands the bound client this service. */
    public class FloatingWindowBinder extends Binder {
        public FloatingWindowService getFloatingWindowService() {
            return FloatingWindowService.this;
        }
    }

    private final IBinder binder = new FloatingWindowBinder();
    private FloatingWindow floatingWindow;

    @Override
    public IBinder onBind(Intent intent) {
        floatingWindow = new FloatingWindow(this);
        floatingWindow.setStatusBarHeight(intent.getIntExtra("statusBarHeight", 0));
        floatingWindow.show(intent.getIntExtra("cameraId", 0));
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        stopCamera();
        return false;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (floatingWindow != null) {
            floatingWindow.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onDestroy() {
        stopCamera();
        super.onDestroy();
    }

    public void setOnFloatingWindowListener(OnFloatingWindowListener listener) {
        if (floatingWindow != null) {
            floatingWindow.setOnFloatingWindowListener(listener);
        }
    }

    public CameraView getCameraView() {
        return floatingWindow != null ? floatingWindow.getCameraView() : null;
    }

    public int getCameraFacing() {
        return floatingWindow != null ? floatingWindow.getFacing() : -1;
    }

    public void setFacing(int facing) {
        if (floatingWindow != null) {
            floatingWindow.setFacing(facing);
        }
    }

    public boolean isCameraOpened() {
        return floatingWindow != null && floatingWindow.isCameraOpened();
    }

    /** Closes the camera and takes the bubble off the screen. */
    public void stopCamera() {
        if (floatingWindow != null) {
            floatingWindow.hide();
            floatingWindow = null;
        }
    }
}
