/*
 * Declares the views of a call recording list item, from the timer and guidelines to the play,
 * stop and recording icons. It also carries a CTICallDTO and a CallRecordingViewHolder to bind.
 * The setters are abstract, so how either value reaches the views is left to a subclass. The
 * static inflate methods return the binding that inflateInternal builds for the
 * cti_call_recording_item layout.
 */
package com.evrizo.mobile.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.cti.recordings.CallRecordingViewHolder;
import com.evrizo.mobile.android.rx.services.cti.model.CTICallDTO;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class CallRecordingItemBinding2 extends ViewDataBinding {

    /**
     * Stores each view argument in its matching public final field; the first three arguments go
     * to ViewDataBinding unchanged.
     */
    protected CallRecordingItemBinding2(Object _bindingComponent, View _root, int _localFieldCount, Chronometer callTimer, Guideline startGuideline, TextView nameText, TextView statusText, View divider, Guideline endGuideline, Guideline centerGuideline, ImageView recordingIcon, CircleImageView photoView, TextView durationText, ImageView stopIcon, ImageView playIcon, View background) {
        super(_bindingComponent, _root, _localFieldCount);
        this.callTimer = callTimer;
        this.startGuideline = startGuideline;
        this.nameText = nameText;
        this.statusText = statusText;
        this.divider = divider;
        this.endGuideline = endGuideline;
        this.centerGuideline = centerGuideline;
        this.recordingIcon = recordingIcon;
        this.photoView = photoView;
        this.durationText = durationText;
        this.stopIcon = stopIcon;
        this.playIcon = playIcon;
        this.background = background;
    }

    @NonNull
    public final Chronometer callTimer;

    @NonNull
    public final Guideline startGuideline;

    @NonNull
    public final TextView nameText;

    @NonNull
    public final TextView statusText;

    @NonNull
    public final View divider;

    @NonNull
    public final Guideline endGuideline;

    @NonNull
    public final Guideline centerGuideline;

    @NonNull
    public final ImageView recordingIcon;

    @NonNull
    public final CircleImageView photoView;

    @NonNull
    public final TextView durationText;

    @NonNull
    public final ImageView stopIcon;

    @NonNull
    public final ImageView playIcon;

    @NonNull
    public final View background;

    /**
     * Returns the stored callDto, which stays null until something assigns it.
     */
    public CTICallDTO getCallDto() {
        return callDto;
    }

    public abstract void setCallDto(@Nullable CTICallDTO callDto);

    public abstract void setPresenter(@Nullable CallRecordingViewHolder presenter);

    protected CTICallDTO callDto;

    protected CallRecordingViewHolder presenter;

    /**
     * Uses the default DataBindingComponent. When attachToRoot is true the inflated item is added
     * to root; otherwise root only supplies layout parameters and may be null.
     */
    @NonNull
    public static CallRecordingItemBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    @Deprecated
    public static CallRecordingItemBinding2 inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
        // inflateInternal builds whatever binding the library has for this layout id. The cast
        // throws ClassCastException if that binding is not a CallRecordingItemBinding2.
        return ((CallRecordingItemBinding2)ViewDataBinding.inflateInternal(inflater, com.evrizo.mobile.android.R.layout.cti_call_recording_item, root, attachToRoot, component));
    }
}
