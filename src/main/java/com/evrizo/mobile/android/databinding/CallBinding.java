/*
 * Holds the views of a call screen together with the two values bound to them, a CallViewModel and
 * a Call. The setters are abstract, so a subclass decides how setting either value refreshes the
 * views. CallBindingImpl fills these fields and derives the caller name, the status text and the
 * chronometer visibility from both values together.
 */
package com.evrizo.mobile.android.databinding;

import android.view.View;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.evrizo.engine.sdk.Call;
import com.evrizo.mobile.android.ui.voip.CallViewModel;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class CallBinding extends ViewDataBinding {

    /**
     * Each view argument is stored as given in the public final field of the same name. The first
     * three arguments go to ViewDataBinding unchanged; the local field count is how many
     * observable values a subclass may register.
     */
    protected CallBinding(Object _bindingComponent, View _root, int _localFieldCount, Chronometer durationChronometer, RelativeLayout callInfoLayout, FrameLayout photoContainer, CircleImageView photoView, TextView nameText, TextView statusText) {
        super(_bindingComponent, _root, _localFieldCount);
        this.durationChronometer = durationChronometer;
        this.callInfoLayout = callInfoLayout;
        this.photoContainer = photoContainer;
        this.photoView = photoView;
        this.nameText = nameText;
        this.statusText = statusText;
    }

    @NonNull
    public final Chronometer durationChronometer;

    @NonNull
    public final RelativeLayout callInfoLayout;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final CircleImageView photoView;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final FrameLayout photoContainer;

    /**
     * Returns the Call last stored in the protected field, or null before any has been stored.
     */
    public Call getCall() {
        return call;
    }

    public abstract void setCallViewModel(@Nullable CallViewModel callViewModel);

    public abstract void setCall(@Nullable Call call);

    protected CallViewModel callViewModel;

    protected Call call;
}
