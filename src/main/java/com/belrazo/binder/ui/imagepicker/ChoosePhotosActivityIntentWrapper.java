package com.belrazo.binder.ui.imagepicker;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Opens the multi-image picker for a fragment, whose onActivityResult gets the pick.
 */
public class ChoosePhotosActivityIntentWrapper {
    private final Intent intent;

    public ChoosePhotosActivityIntentWrapper(Context context) {
        intent = new Intent(context, MultiImagePickerActivity.class);
    }

    public void startActivityForResult(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(intent, requestCode);
    }
}
