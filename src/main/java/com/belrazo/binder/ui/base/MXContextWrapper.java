/*
 * Wraps an activity's base context so resource lookups go through the branding MXResources and
 * layout inflation goes through an MXInflaterFactory bound to that activity.
 */
package com.belrazo.binder.ui.base;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.LayoutInflaterCompat;

public class MXContextWrapper extends ContextWrapper {
    private AppCompatActivity activity;

    private Resources resources;

    public MXContextWrapper(Context base, AppCompatActivity activity) {
        super(base);
        WebViewResourceHelper.addChromeResourceIfNeeded(base);
        this.activity = activity;
    }

    public static MXContextWrapper wrap(Context context, AppCompatActivity activity) {
        return new MXContextWrapper(context, activity);
    }

    @Override
    public Resources getResources() {
        // Created on first use and cached, so every caller shares one MXResources.
        if (resources == null) {
            resources = new MXResources(super.getResources());
        }
        return resources;
    }

    @Override
    public Object getSystemService(String name) {
        // An inflater that already has a different Factory2 is cloned into this context, since a
        // LayoutInflater accepts only one factory; an inflater without one gets the factory set
        // directly.
        if (name.equals(Context.LAYOUT_INFLATER_SERVICE)) {
            LayoutInflater inflater = (LayoutInflater) super.getSystemService(name);
            if (inflater.getFactory2() != null) {
                if (!(inflater.getFactory2() instanceof MXInflaterFactory)) {
                    inflater = inflater.cloneInContext(this);
                } else {
                    return inflater;
                }
            }
            LayoutInflaterCompat.setFactory(inflater, new MXInflaterFactory(activity));
            return inflater;
        }
        return super.getSystemService(name);
    }
}
