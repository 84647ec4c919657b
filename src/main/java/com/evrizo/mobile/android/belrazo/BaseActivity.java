/*
 * Activities that extend this class get their base context passed through ContextWrapper.wrap,
 * together with the activity itself, before it is attached.
 */
package com.evrizo.mobile.android.belrazo;

import android.content.Context;

import androidx.appcompat.app.AppCompatActivity;

import com.belrazo.sdk.common.ContextWrapper;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(ContextWrapper.wrap(base, this));
    }
}
