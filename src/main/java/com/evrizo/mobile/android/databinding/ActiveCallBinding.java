/*
 * Holds the six views of an active-call screen and two bound variables, a CallViewModel and a
 * Call, for a concrete ViewDataBinding subclass. The subclass passes the views through the
 * protected constructor, implements both setters and turns the stored variables into view state
 * when bindings execute. getCall only reads back the last Call stored by the subclass.
 */
package com.evrizo.mobile.android.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public abstract class ActiveCallBinding extends ViewDataBinding {
    @NonNull
    public final android.widget.Chronometer callTimer;
    @NonNull
    public final android.widget.RelativeLayout callInfoLayout;
    @NonNull
    public final android.widget.RelativeLayout rootLayout;
    @NonNull
    public final de.hdodenhof.circleimageview.CircleImageView photo;
    @NonNull
    public final android.widget.TextView nameText;
    @NonNull
    public final android.widget.TextView detailText;
    /**
     * Written by the subclass setter and read when bindings execute, so a new value shows only
     * after the next binding pass.
     */
    protected com.evrizo.mobile.android.ui.voip.CallViewModel mViewModel;
    /**
     * Null until a Call is set; getCall returns this reference as stored.
     */
    protected com.evrizo.engine.sdk.Call mCall;
    protected ActiveCallBinding(Object _bindingComponent, View _root, int _localFieldCount
        , android.widget.Chronometer callTimer
        , android.widget.RelativeLayout callInfoLayout
        , android.widget.RelativeLayout rootLayout
        , de.hdodenhof.circleimageview.CircleImageView photo
        , android.widget.TextView nameText
        , android.widget.TextView detailText
    ) {
        // The local field count comes from the subclass and reserves slots for the objects it
        // observes.
        super(_bindingComponent, _root, _localFieldCount);
        this.callTimer = callTimer;
        this.callInfoLayout = callInfoLayout;
        this.rootLayout = rootLayout;
        this.photo = photo;
        this.nameText = nameText;
        this.detailText = detailText;
    }
    public abstract void setViewModel(@Nullable com.evrizo.mobile.android.ui.voip.CallViewModel ViewModel);
    public abstract void setCall(@Nullable com.evrizo.engine.sdk.Call Call);
    @Nullable
    public com.evrizo.engine.sdk.Call getCall() {
        return mCall;
    }
}
