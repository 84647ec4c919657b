package com.evrizo.mobile.android.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.R;

/**
 * A small bubble drawn over other apps while a VoIP call runs: it shows the caller and the call
 * state, and a tap opens MainFragmentActivity, which shows the in-call screen. Without the overlay
 * permission nothing is drawn; the call notification remains.
 */
public class FloatingCallOverlay {

    private final Context context;
    private final WindowManager windowManager;
    private TextView bubble;
    private Call call;
    private String displayName;

    public FloatingCallOverlay(Context context) {
        this.context = context.getApplicationContext();
        this.windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    }

    public Call getCall() {
        return call;
    }

    public void setCall(Call call) {
        this.call = call;
        if (call != null && TextUtils.isEmpty(displayName)) {
            displayName = call.getRemotePartyDisplayName();
        }
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setCallerName(String name) {
        displayName = name;
        refresh();
    }

    /** Updates the bubble's text; it is shown only while it is attached. */
    public void refresh() {
        if (bubble != null) {
            bubble.setText(getText());
        }
    }

    public void reset() {
        call = null;
        displayName = null;
    }

    public void removeViews() {
        if (bubble != null) {
            windowManager.removeView(bubble);
            bubble = null;
        }
    }

    public void show() {
        if (bubble != null || call == null
                || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context))) {
            refresh();
            return;
        }
        bubble = new TextView(context);
        bubble.setBackgroundResource(R.color.floating_call_background);
        bubble.setTextColor(0xFFFFFFFF);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        bubble.setPadding(pad, pad, pad, pad);
        bubble.setText(getText());
        bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, MainFragmentActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("ntype", 10);
                intent.putExtra("callId", call != null ? call.getUniqueId() : null);
                context.startActivity(intent);
            }
        });
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, type, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.END;
        windowManager.addView(bubble, params);
    }

    private String getText() {
        String name = !TextUtils.isEmpty(displayName) ? displayName : context.getString(R.string.calling);
        if (call == null || call.getCallState() == null) {
            return name;
        }
        return name + " · " + call.getCallState().name();
    }
}
