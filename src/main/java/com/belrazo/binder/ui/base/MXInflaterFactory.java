/*
 * Layout inflater factory that creates each view through the activity's AppCompatDelegate, then
 * passes the text and hint of any TextView through OrgBranding before returning it.
 */
package com.belrazo.binder.ui.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.LayoutInflaterFactory;

import com.belrazo.binder.ui.branding.OrgBranding;

public class MXInflaterFactory implements LayoutInflaterFactory {
    private AppCompatActivity activity;

    public MXInflaterFactory(AppCompatActivity activity) {
        this.activity = activity;
    }

    private View brandView(View view) {
        // A null result from the delegate, or any view that isn't a TextView, is returned
        // unchanged; empty text or hints are skipped, and the branded string replaces the plain
        // toString form.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (!TextUtils.isEmpty(textView.getText())) {
                CharSequence branding = OrgBranding.getInstance().getBrandingString(textView.getText().toString());
                textView.setText(branding);
            }
            if (!TextUtils.isEmpty(textView.getHint())) {
                CharSequence branding = OrgBranding.getInstance().getBrandingString(textView.getHint().toString());
                textView.setHint(branding);
            }
        }
        return view;
    }

    @Override
    public View onCreateView(View paramView, String paramString, Context paramContext, AttributeSet paramAttributeSet) {
        AppCompatDelegate delegate = activity.getDelegate();
        return brandView(delegate.createView(paramView, paramString, paramContext, paramAttributeSet));
    }
}
