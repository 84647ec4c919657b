package com.belrazo.binder.ui.clip2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.Camera;
import android.view.View;

import com.belrazo.core.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/**
 * The clip recording's floating camera bubble (FloatingWindowService and its FloatingWindow), on
 * Robolectric's cameras.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingCameraTest {

    private static void addCamera(int id, int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        ShadowCamera.addCameraInfo(id, info);
    }

    private static Intent bindIntent(int cameraId) {
        return new Intent().putExtra("cameraId", cameraId).putExtra("statusBarHeight", 24);
    }

    @After
    public void tearDown() {
        ShadowCamera.clearCameraInfo();
    }

    @Test
    public void bindingShowsTheChosenCameraAndMaximizeHandsItBack() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
        FloatingWindowService service = Robolectric.buildService(FloatingWindowService.class).create().get();
        service.onBind(bindIntent(Camera.CameraInfo.CAMERA_FACING_FRONT));

        assertTrue(service.isCameraOpened());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, service.getCameraFacing());
        assertEquals(1, ShadowCamera.getLastOpenedCameraId());

        final int[] maximized = {-1};
        service.setOnFloatingWindowListener(new FloatingWindowService.OnFloatingWindowListener() {
            @Override
            public void onFloatingWindowMaximized(View v, int cameraId) {
                maximized[0] = cameraId;
            }
        });
        View cameraView = service.getCameraView();
        ((View) cameraView.getParent()).findViewById(R.id.btn_max).performClick();
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, maximized[0]);

        service.setFacing(Camera.CameraInfo.CAMERA_FACING_BACK);
        assertEquals(0, ShadowCamera.getLastOpenedCameraId());

        service.stopCamera();
        assertFalse(service.isCameraOpened());
        assertNull(service.getCameraView());
    }

    @Test
    public void withoutACameraOfThatFacingNoneIsOpened() {
        addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
        FloatingWindowService service = Robolectric.buildService(FloatingWindowService.class).create().get();
        service.onBind(bindIntent(Camera.CameraInfo.CAMERA_FACING_FRONT));

        assertFalse(service.isCameraOpened());
        assertEquals(Camera.CameraInfo.CAMERA_FACING_FRONT, service.getCameraFacing());
    }
}
