/*
 * Holds the call-controls layout views exposed to callers and the four bound variables. The
 * subclass setters write those variables, and the subclass's executeBindings and onClick read
 * them.
 */
package com.evrizo.mobile.android.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.ui.voip.AudioRouteHelper;
import com.evrizo.mobile.android.ui.voip.CallSession;
import com.evrizo.mobile.android.ui.voip.CallViewModel;

public abstract class CallControlsBindingBase extends ViewDataBinding {
    @NonNull
    public final LinearLayout addGroup;
    @NonNull
    public final LinearLayout swapGroup;
    @NonNull
    public final LinearLayout holdGroup;
    @NonNull
    public final LinearLayout keypadGroup;
    @NonNull
    public final LinearLayout muteGroup;
    @NonNull
    public final ImageView muteIcon;
    @NonNull
    public final ImageView recordIcon;
    @NonNull
    public final LinearLayout recordingGroup;
    @NonNull
    public final LinearLayout speakerGroup;
    @NonNull
    public final ImageView speakerIcon;
    @NonNull
    public final TextView speakerText;
    @NonNull
    public final LinearLayout transferGroup;
    /**
     * Bound variables are null until their setter runs. The subclass reads them at bind and click
     * time and treats null as showing no data or taking no action.
     */
    protected CallViewModel mAudioController;
    protected CallSession mCallSession;
    protected ImageView mIconAnchorView;
    protected AudioRouteHelper mMenuController;

    /**
     * Stores the views that the subclass picked from its mapped array. localFieldCount tells
     * ViewDataBinding how many observable slots to reserve; the subclass passes three.
     */
    protected CallControlsBindingBase(Object bindingComponent, View root, int localFieldCount
            , LinearLayout addGroup, LinearLayout recordingGroup, LinearLayout holdGroup
            , ImageView recordIcon, LinearLayout keypadGroup, LinearLayout muteGroup
            , ImageView muteIcon, LinearLayout speakerGroup, ImageView speakerIcon
            , TextView speakerText, LinearLayout swapGroup, LinearLayout transferGroup) {
        super(bindingComponent, root, localFieldCount);
        this.addGroup = addGroup;
        this.recordingGroup = recordingGroup;
        this.holdGroup = holdGroup;
        this.recordIcon = recordIcon;
        this.keypadGroup = keypadGroup;
        this.muteGroup = muteGroup;
        this.muteIcon = muteIcon;
        this.speakerGroup = speakerGroup;
        this.speakerIcon = speakerIcon;
        this.speakerText = speakerText;
        this.swapGroup = swapGroup;
        this.transferGroup = transferGroup;
    }

    /**
     * The subclass implements each setter to store the value, set a dirty bit and request a
     * rebind. Three of the setters also register their object for change notifications;
     * setIconAnchorView does not.
     */
    public abstract void setAudioController(@Nullable CallViewModel callViewModel);

    public abstract void setCallSession(@Nullable CallSession callSession);

    public abstract void setIconAnchorView(@Nullable ImageView anchorView);

    public abstract void setMenuController(@Nullable AudioRouteHelper menuController);

}
