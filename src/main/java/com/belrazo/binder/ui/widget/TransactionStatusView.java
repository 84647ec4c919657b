package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.belrazo.binder.model.Constants;

import org.json.JSONObject;

/**
 * Shows a transaction's display status: its "text", coloured by its "type" (danger, warning,
 * success or info).
 */
public class TransactionStatusView extends AppCompatTextView {

    public TransactionStatusView(Context context) {
        super(context);
    }

    public TransactionStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setStatus(JSONObject status) {
        String text = status.optString("text");
        setText(text);
        setVisibility(text.isEmpty() ? GONE : VISIBLE);
        String type = status.optString("type");
        int color;
        if (Constants.TransactionDisplayStatus.DANGER.equals(type)) {
            color = Color.rgb(0xD3, 0x2F, 0x2F);
        } else if (Constants.TransactionDisplayStatus.WARNING.equals(type)) {
            color = Color.rgb(0xEF, 0x6C, 0x00);
        } else if (Constants.TransactionDisplayStatus.SUCCESS.equals(type)) {
            color = Color.rgb(0x2E, 0x7D, 0x32);
        } else {
            color = Color.rgb(0x15, 0x65, 0xC0);
        }
        setTextColor(color);
    }
}
