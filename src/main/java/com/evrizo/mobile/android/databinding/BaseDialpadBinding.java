/*
 * Holds the state shared by dial-pad bindings: a TextView fixed at construction, and a protected
 * EventView that subclasses store through their setEventView implementation. getEventView returns
 * that EventView, or null before any has been stored.
 */
package com.evrizo.mobile.android.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.ui.adapter.EventView;

public abstract class BaseDialpadBinding extends ViewDataBinding {

    public final TextView textView;

    protected EventView eventView;

    protected BaseDialpadBinding(Object bindingComponent, View root, int localFieldCount, TextView textView) {
        super(bindingComponent, root, localFieldCount);
        this.textView = textView;
    }

    public abstract void setEventView(EventView EventView);

    public EventView getEventView() {
        return eventView;
    }
}
