/*
 * Abstract data-binding base for the VoIP call controls. It holds the six views a subclass maps
 * from its inflated layout and the CallViewModel the subclass binds and handles clicks against. It
 * also declares the two setters through which callers hand in state.
 */
package com.evrizo.mobile.android.databinding;

import android.view.View;

import androidx.databinding.ViewDataBinding;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evrizo.mobile.android.ui.voip.AudioRouteHelper;
import com.evrizo.mobile.android.ui.voip.CallViewModel;

public abstract class VoipCallBindingBase extends ViewDataBinding {

    public final android.widget.FrameLayout frameLayout;
    public final FloatingActionButton callButton;
    public final FloatingActionButton endCallButton;
    public final android.widget.RelativeLayout controlsLayout;
    public final android.widget.TextView titleText;
    public final android.widget.ImageView chevronView;
    /**
     * Null until a subclass stores one in its call-state setter. It is read when binding and when
     * handling clicks.
     */
    protected CallViewModel voipState;

    protected VoipCallBindingBase(Object bindingComponent, View root, int localFieldCount, android.widget.FrameLayout frameLayout, FloatingActionButton callButton, FloatingActionButton endCallButton, android.widget.RelativeLayout controlsLayout, android.widget.TextView titleText, android.widget.ImageView chevronView) {
        super(bindingComponent, root, localFieldCount);
        this.frameLayout = frameLayout;
        this.callButton = callButton;
        this.endCallButton = endCallButton;
        this.controlsLayout = controlsLayout;
        this.titleText = titleText;
        this.chevronView = chevronView;
    }

    /**
     * Callers bind through these two setters rather than touching the fields.
     */
    public abstract void setCallInfo(AudioRouteHelper callInfo);

    public abstract void setCallState(CallViewModel callState);
}
