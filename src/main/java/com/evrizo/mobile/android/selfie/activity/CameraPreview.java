/*
 * Shows a camera preview on a SurfaceView and lets a tap choose where the camera focuses and
 * meters. The surface callbacks attach the camera to the holder and start the preview.
 * surfaceChanged first applies the preview size that onMeasure picked through chooseOptimalSize
 * from supportedSizes. A tap becomes a 200 px square around the touch point, mapped into the
 * camera's area space and handed to focusOn, which sets both areas and starts autofocus with this
 * view as the callback. The caller supplies the camera, and release only detaches the surface
 * callback.
 */
package com.evrizo.mobile.android.selfie.activity;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.appcompat.app.AppCompatActivity;

import com.evrizo.mobile.android.logging.Logger2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback, Camera.AutoFocusCallback {
    /**
     * Shared by the surface callbacks, focusOn and onAutoFocus; setCamera can replace it.
     */
    private Camera camera;
    private SurfaceHolder holder;
    private AppCompatActivity activity;
    /**
     * Candidate preview sizes; while null, onMeasure leaves previewSize unchanged.
     */
    private List<Camera.Size> supportedSizes;
    /**
     * Chosen in onMeasure and read in surfaceChanged.
     */
    private Camera.Size previewSize;

    public CameraPreview(AppCompatActivity context, Camera camera) {
        super(context);

        this.activity = context;

        this.camera = camera;

        holder = getHolder();
        // Registering this view makes surfaceCreated, surfaceChanged and surfaceDestroyed run as
        // the holder's surface comes and goes.
        holder.addCallback(this);

        setCamera(camera);
    }

    /**
     * Returns null only when supportedSizes is null; an empty list also leaves the result null.
     */
    private Camera.Size chooseOptimalSize(List<Camera.Size> supportedSizes, int width, int height) {
        final double ASPECT_TOLERANCE = 0.1;

        // Compared against each size's width/height ratio; e.g. a view of 1080x1920 gives
        // 1920/1080 ≈ 1.778, so a 1920x1080 size (ratio 1.778) passes the tolerance.
        double targetRatio = (double) height / width;

        Camera.Size optimalSize = null;

        if (supportedSizes == null) {
            return null;
        }

        double minHeightDiff = Double.MAX_VALUE;
        double minDiff = Double.MAX_VALUE;

        for (Camera.Size size : supportedSizes) {
            double ratio = (double) size.width / size.height;

            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) {
                continue;
            }

            // Among sizes that pass the ratio test, the one whose height is nearest the view
            // height wins; on ties the earlier size in the list is kept.
            if (Math.abs(size.height - height) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - height);
            }
        }

        // No size matches the aspect ratio: fall back to the closest height
        if (optimalSize == null) {
            for (Camera.Size size : supportedSizes) {
                if (Math.abs(size.height - height) < minHeightDiff) {
                    optimalSize = size;
                    minHeightDiff = Math.abs(size.height - height);
                }
            }
        }

        return optimalSize;
    }

    public void focusOn(Rect touchRect) {
        try {
            List<Camera.Area> focusList = new ArrayList<Camera.Area>();
            // 1000 is the highest weight Camera.Area accepts; the same single area is used for
            // focus and metering.
            Camera.Area focusArea = new Camera.Area(touchRect, 1000);
            focusList.add(focusArea);

            Camera.Parameters params = this.camera.getParameters();
            params.setFocusAreas(focusList);
            params.setMeteringAreas(focusList);

            camera.setParameters(params);
            camera.autoFocus(this);
        } catch (Exception e) {
            e.printStackTrace();
            Logger2.log("CameraPreview", "Unable to autofocus");
        }
    }

    public void setCamera(Camera camera) {
        this.camera = camera;
    }

    public void release() {
        // Stops surface events from reaching this view; the camera itself is not released here.
        holder.removeCallback(CameraPreview.this);
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // Autofocus is cancelled only after a successful focus.
        if (success) {
            this.camera.cancelAutoFocus();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {

        // resolveSize honours the parent's EXACTLY or AT_MOST constraint, so the view fills
        // whatever space it is given.
        final int width = resolveSize(getSuggestedMinimumWidth(), widthSpec);
        final int height = resolveSize(getSuggestedMinimumHeight(), heightSpec);
        setMeasuredDimension(width, height);

        if (supportedSizes != null) {
            previewSize = chooseOptimalSize(supportedSizes, width, height);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = event.getX();
            float y = event.getY();

            // Half the side of the square focus region, in view pixels.
            float touchMajor = 100;
            float touchMinor = 100;


            // Integer arithmetic, e.g. a touch at (500,1000) on a 1000x2000 view gives the view
            // rectangle (400,900,600,1100) and the camera rectangle (-200,-100,200,100); a touch
            // within 100 px of an edge yields bounds beyond -1000 or 1000.
            Rect touchRect = new Rect(
                    (int) (x - touchMajor),
                    (int) (y - touchMinor),
                    (int) (x + touchMajor),
                    (int) (y + touchMinor)
            );

            // Map view coordinates to the camera's -1000..1000 area space
            focusOn(new Rect(
                    touchRect.left * 2000 / this.getWidth() - 1000,
                    touchRect.top * 2000 / this.getHeight() - 1000,
                    touchRect.right * 2000 / this.getWidth() - 1000,
                    touchRect.bottom * 2000 / this.getHeight() - 1000
            ));

            // Returning false on ACTION_DOWN means this view receives no further events of that
            // gesture; any other action goes to the default handling.
            return false;
        } else {
            return super.onTouchEvent(event);
        }
    }


    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        try {
            final Camera.Parameters parameters = camera.getParameters();
            // Uses the size chosen during measurement, so the camera must be set and onMeasure
            // must already have run.
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            camera.setParameters(parameters);
            camera.setPreviewDisplay(holder);
            camera.startPreview();

            camera.getParameters().getMaxNumMeteringAreas();
        } catch (Exception e) {
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            // Starts the preview as soon as the surface exists; surfaceChanged then applies the
            // size and starts it again.
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
        }

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

}
