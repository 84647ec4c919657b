package com.belrazo.binder.ui.flow;

import android.os.Bundle;
import android.view.Gravity;
import android.view.WindowManager;

import com.belrazo.binder.ui.common.MXStackActivity;

/**
 * Shows a page, file or signature thread in the lower half of the screen, over the screen that
 * opened it.
 */
public class HalfFlowDetailActivity extends MXStackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = getResources().getDisplayMetrics().heightPixels / 2;
        getWindow().setAttributes(params);
    }

    @Override
    protected boolean isFullScreen() {
        return false;
    }
}
