package com.evrizo.mobile.android.selfie.activity;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.providers.ContactsProvider;

import java.io.ByteArrayOutputStream;

/**
 * Takes a selfie with the front camera (the back one when there is none) and stores it as the
 * user's own avatar image, where the profile screen reads it.
 */
@SuppressWarnings("deprecation")
public class CameraActivity extends AppCompatActivity {
    private Camera camera;
    private CameraPreview preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selfie_camera);
        findViewById(R.id.selfie_capture_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (camera != null) {
                    v.setEnabled(false);
                    camera.takePicture(null, null, new Camera.PictureCallback() {
                        @Override
                        public void onPictureTaken(byte[] data, Camera camera) {
                            saveAvatar(data);
                            finish();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera = openFrontCamera();
        if (camera == null) {
            finish();
            return;
        }
        preview = new CameraPreview(this, camera);
        FrameLayout container = findViewById(R.id.selfie_preview_container);
        container.removeAllViews();
        container.addView(preview);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (preview != null) {
            preview.release();
            preview = null;
        }
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private Camera openFrontCamera() {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
                Camera.getCameraInfo(i, info);
                if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                    return Camera.open(i);
                }
            }
            return Camera.open();
        } catch (RuntimeException e) {
            Logger2.log("CameraActivity", "Unable to open the camera: " + e.getMessage());
            return null;
        }
    }

    /** The photo and a thumbnail go into the image row of the user's own contact. */
    private void saveAvatar(byte[] jpeg) {
        Bitmap photo = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        String userId = PreferenceStore.getInstance().getUserAddress();
        if (photo == null || userId == null) {
            return;
        }
        Bitmap thumb = Bitmap.createScaledBitmap(photo, getResources().getDimensionPixelSize(R.dimen.contact_thumbnail),
                getResources().getDimensionPixelSize(R.dimen.contact_thumbnail_height), false);
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        ContentValues values = new ContentValues();
        values.put("thumb", stream.toByteArray());
        values.put("data", jpeg);
        values.put("type", "avatar");
        Uri uri = Uri.withAppendedPath(ContactsProvider.imageUri, userId);
        if (getContentResolver().update(uri, values, null, null) <= 0) {
            getContentResolver().insert(uri, values);
        }
        getContentResolver().notifyChange(uri, null);
    }
}
