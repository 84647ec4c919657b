/*
 * A portrait, action-bar-less screen shown while the app is unconfigured. While resumed it listens
 * for broadcasts whose action is the PreferenceStore class name, and finishes once one carries
 * INITIAL_CONFIG set to true. It also finishes on back and whenever it is stopped, so it does not
 * stay in the back stack. The receiver is registered in onResume and unregistered in onPause.
 */
package com.evrizo.mobile.android.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.PreferenceStore;

public class NotConfiguredActivity extends AppCompatActivity {
    private BroadcastReceiver configReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTheme(R.style.MyActionbarTheme);
        setContentView(R.layout.not_configured);
        getSupportActionBar().hide();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        configReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // hasExtra is checked first, so a broadcast without the extra does not close the
                // screen despite the true default.
                if (intent.hasExtra("INITIAL_CONFIG") && intent.getBooleanExtra("INITIAL_CONFIG", true)) {
                    finish();
                }
            }

        };

    }

    @Override
    protected void onDestroy() {
        try {
            // By now onPause has usually unregistered the receiver already; the
            // IllegalArgumentException thrown for an unregistered receiver is swallowed.
            if (configReceiver != null)
                unregisterReceiver(configReceiver);
        } catch (IllegalArgumentException e) {
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (configReceiver != null)
            unregisterReceiver(configReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerReceiver(configReceiver, new IntentFilter(PreferenceStore.class.getName()));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen for any reason ends it, so returning to the app never resumes this
        // activity.
        finish();
    }

}
