/*
 * Shows a draggable CameraView preview in a small system overlay window, with a maximize button
 * that reports the current camera facing to a listener. show() sets the facing, starts the camera
 * if it is not already open and adds the view to the WindowManager. hide() stops the camera and
 * removes the view. The attached flag makes repeated show or hide calls no-ops. Dragging works in
 * two phases: ACTION_DOWN records where the finger sits inside the view, and each MOVE or UP
 * rebuilds the window's absolute position from raw screen coordinates.
 */
package com.belrazo.binder.ui.clip2;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.google.android.cameraview.CameraView;
import com.belrazo.core.R;
import com.belrazo.util.Log;

public class FloatingWindow implements View.OnClickListener, View.OnTouchListener {

    /**
     * These are static, so every constructor overwrites them for all instances with sizes derived
     * from the screen.
     */
    private static int initialWidth = 200;
    private static int initialHeight = 267;
    private final static String TAG = "FloatingWindow";

    private final Context context;
    private FloatingWindowService.OnFloatingWindowListener listener;

    private final View floatingView;
    private final CameraView cameraView;
    private final ImageButton maxButton;

    private final WindowManager windowManager;
    private final WindowManager.LayoutParams layoutParams;
    private int rawX;
    private int rawY;
    private int touchOffsetX;
    private int touchOffsetY;
    private final Point screenSize = new Point();
    private int statusBarHeight;
    private int margin;

    private boolean attached;

    public FloatingWindow(Context context) {
        this.context = context;

        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getSize(screenSize);        

        // Integer division runs left to right: a 1080x1920 screen gives min 1080, /3 = 360, times
        // 2 = 720, /3 = 240 wide and 360 high, a 2:3 box.
        initialWidth = 2 * (Math.min(screenSize.x, screenSize.y) / 3) / 3;
        initialHeight = Math.min(screenSize.x, screenSize.y) / 3;
        
        Log.i(TAG, "FloatingWindow: INITIAL_WIDTH={}, INITIAL_HEIGHT={}", initialWidth, initialHeight);
        
        layoutParams = createLayoutParams(initialWidth, initialHeight);

        floatingView = LayoutInflater.from(this.context).inflate(R.layout.layout_camera_view, null);
        cameraView = (CameraView) floatingView.findViewById(R.id.camera);

        cameraView.setOnTouchListener(this);

        if (cameraView != null) {
            cameraView.addCallback(cameraCallback);
        }

        maxButton = (ImageButton) floatingView.findViewById(R.id.btn_max);
        maxButton.setOnClickListener(this);

        // Convert margin dp to pixel.
        margin = (int) (13 * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The overlay type depends on the API level: TYPE_APPLICATION_OVERLAY on O and later,
     * TYPE_SYSTEM_ALERT before. NOT_TOUCH_MODAL lets touches outside the window reach the windows
     * behind it, and NOT_FOCUSABLE keeps key focus away from the overlay.
     */
    private static WindowManager.LayoutParams createLayoutParams(int width, int height) {
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        params.width = width;
        params.height = height;

        // Type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }

        // Flags.
        params.flags = WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

        params.format = PixelFormat.RGBA_8888;
        // The window starts anchored to the top-right, 100 px down; with END gravity, x counts
        // from the right edge until the first drag switches to LEFT.
        params.gravity = Gravity.END | Gravity.TOP;
        params.y = 100;

        return params;
    }

    public CameraView getCameraView() {
        return cameraView;
    }

    public int getFacing() {
        // Returns -1 when there is no camera view.
        return (cameraView != null) ? cameraView.getFacing() : -1;
    }

    public void hide() {
        Log.i(TAG, "hide: mIsAttached={}", attached);

        // WindowManager.removeView throws for a view that is not attached, so removal happens only
        // while the flag is set.
        if (attached) {
            if (cameraView != null) {
                cameraView.stop();
                cameraView.removeCallback(cameraCallback);
            }

            windowManager.removeView(floatingView);
            attached = false;
        }
    }

    public boolean isCameraOpened() {
        return (cameraView != null) && cameraView.isCameraOpened();
    }

    @Override
    public void onClick(View view) {
        final int viewId = view.getId();

        if (viewId == R.id.btn_max) {
            if (listener != null) {
                listener.onFloatingWindowMaximized(view, cameraView.getFacing());
            }
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Only refreshes the cached screen size; the window keeps its current size and position.
        windowManager.getDefaultDisplay().getSize(screenSize);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Raw coordinates are stored on every event, but only MOVE and UP use them.
        rawX = (int) event.getRawX();
        rawY = (int) event.getRawY();

        final int action = event.getAction();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The finger's offset inside the view keeps the same point under the finger while
                // dragging.
                touchOffsetX = (int) event.getX();
                touchOffsetY = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
                updateLayoutPosition();
                break;
            default:
                break;
        }

        // Returning true consumes ACTION_DOWN, which Android requires for the later MOVE and UP
        // events to arrive here.
        return true;
    }

    public void setFacing(int facing) {
        Log.i(TAG, "setFacing: facing={}", facing);

        if (cameraView != null) {
            cameraView.setFacing(facing);
        }
    }

    public void setOnFloatingWindowListener(FloatingWindowService.OnFloatingWindowListener listener) {
        this.listener = listener;
    }

    public void show(int facing) {
        Log.i(TAG, "show: cameraId={}, mIsAttached={}", facing, attached);

        if (!attached) {
            if (cameraView != null) {
                // The facing is set before start so the camera opens on the requested side; start
                // is skipped if a camera is already open.
                cameraView.setFacing(facing);

                if (!cameraView.isCameraOpened()) {
                    cameraView.start();
                }
            }

            windowManager.addView(floatingView, layoutParams);
            windowManager.updateViewLayout(floatingView, layoutParams);

            attached = true;
        }
    }

    /**
     * This value is subtracted in updateLayoutPosition, so it must be set before dragging for y to
     * line up; it defaults to 0.
     */
    public void setStatusBarHeight(int statusBarHeight) {
        this.statusBarHeight = statusBarHeight;
    }

    private void updateLayoutPosition() {
        // Example: raw (500, 800), offset (40, 60), margin 26, status bar 48 gives x = 500-40-26 =
        // 434 and y = 800-60-26-48 = 666. Gravity becomes LEFT so x counts from the left edge from
        // then on.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        layoutParams.x = rawX - touchOffsetX - margin;
        layoutParams.y = rawY - touchOffsetY - margin - statusBarHeight;

        windowManager.updateViewLayout(floatingView, layoutParams);
    }

    /**
     * All three callbacks are empty; opening, closing and captured pictures trigger nothing here.
     */
    private CameraView.Callback cameraCallback = new CameraView.Callback() {

        @Override
        public void onCameraClosed(CameraView cameraView) {
        }

        @Override
        public void onCameraOpened(CameraView cameraView) {
        }

        @Override
        public void onPictureTaken(CameraView cameraView, byte[] data) {
        }
    };

}
