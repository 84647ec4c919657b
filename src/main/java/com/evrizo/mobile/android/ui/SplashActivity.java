/*
 * Shows the splash layout and opens MainFragmentActivity after delayMillis (3000 ms) or at the
 * first touch, whichever comes first.
 */
package com.evrizo.mobile.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.evrizo.mobile.android.R;

public class SplashActivity extends AppCompatActivity {

    protected Runnable launchRunnable = null;
    protected int delayMillis = 3000;
    protected Handler handler = null;

    /**
     * finish() only marks this activity to close, so starting the next activity right after it
     * still works, and the splash does not stay on the back stack.
     */
    private void navigateToMain() {
        finish();
        Intent intent = new Intent(this, MainFragmentActivity.class);
        startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);

        launchRunnable = new Runnable() {
            @Override
            public void run() {
                navigateToMain();
            }
        };

        handler = new Handler();
        handler.postDelayed(launchRunnable, delayMillis);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            // Cancelling the pending launch first keeps the timer from opening the main screen a
            // second time.
            handler.removeCallbacks(launchRunnable);
            navigateToMain();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        // Removing the runnable stops a splash that was closed early, for example with Back, from
        // still opening the main screen later.
        handler.removeCallbacks(launchRunnable);
        super.onDestroy();
    }
}
