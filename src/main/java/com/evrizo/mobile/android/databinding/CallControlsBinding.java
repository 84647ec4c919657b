/*
 * Binds the in-call control panel to three observed sources (a CallSession, a CallViewModel and an
 * AudioRouteHelper) plus an anchor ImageView, and sends taps on the control icons back to them.
 * Each setter or observed change sets one bit in mDirtyFlags and asks for a rebind: 1 is the
 * session, 2 the view model, 4 the route helper, 8 the anchor and 16 a full refresh.
 * executeBindings then takes and clears those bits and refreshes only the views tied to them.
 * Every tap arrives through a ClickListener that carries a source id. onClick switches on that id
 * and reads the bound objects at tap time.
 */
package com.evrizo.mobile.android.databinding;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.evrizo.mobile.android.BR;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.generated.callback.ClickListener;
import com.evrizo.mobile.android.ui.ViewHelper;
import com.evrizo.mobile.android.ui.voip.AudioRouteHelper;
import com.evrizo.mobile.android.ui.voip.CallSession;
import com.evrizo.mobile.android.ui.voip.CallViewModel;

public class CallControlsBinding extends CallControlsBindingBase implements ClickListener.ClickHandler {

    /**
     * No included sub-layouts, so mapBindings receives null for them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @NonNull
    private static final SparseIntArray sViewsWithIds;

    static {
        // These five views are found by id rather than by binding tag. They land at indices 13 to
        // 17 of the 18-entry array that the private constructor unpacks.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.mute, 13);
        sViewsWithIds.put(R.id.keypad, 14);
        sViewsWithIds.put(R.id.speaker, 15);
        sViewsWithIds.put(R.id.speaker_text, 16);
        sViewsWithIds.put(R.id.transfer, 17);
    }

    @NonNull
    private final ConstraintLayout rootLayout;
    /**
     * These icons are not exposed by the base class. A full refresh gives each one a background
     * chosen by how dark the voip background is. Each also gets a fixed click listener, except
     * swapIcon, whose listener is toggled with canSwapCalls.
     */
    @NonNull
    private final ImageView transferIcon;
    @NonNull
    private final ImageView keypadIcon;
    @NonNull
    private final ImageView addIcon;
    @NonNull
    private final ImageView holdIcon;
    @NonNull
    private final ImageView swapIcon;
    /**
     * There is one listener per control, created once in the constructor. Its source id is what
     * onClick switches on: mute 1, keypad 2, audio route menu 3, add 4, hold 5, swap 6, transfer
     * 7.
     */
    @Nullable
    private final View.OnClickListener swapClickListener;
    @Nullable
    private final View.OnClickListener keypadClickListener;
    @Nullable
    private final View.OnClickListener transferClickListener;
    @Nullable
    private final View.OnClickListener addClickListener;
    @Nullable
    private final View.OnClickListener menuClickListener;
    @Nullable
    private final View.OnClickListener holdClickListener;
    @Nullable
    private final View.OnClickListener muteClickListener;
    /**
     * Bit set of pending changes, guarded by synchronized(this). Starting at -1 sets every bit, so
     * a fresh binding reports pending work until its first executeBindings.
     */
    private long mDirtyFlags = -1;

    /**
     * mapBindings walks the inflated view tree and returns an 18-slot array of views, indexed by
     * layout tags and by sViewsWithIds, for the private constructor to unpack.
     */
    public CallControlsBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View view) {
        this(bindingComponent, view, mapBindings(bindingComponent, view, 18, sIncludes, sViewsWithIds));
    }

    @Override
    public boolean hasPendingBindings() {
        // Any nonzero bit counts as pending, including bit 8 for the anchor view, even though no
        // view block reads that bit.
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // This assigns rather than ORs. Bit 16 alone stands for everything, because each view
            // block in executeBindings tests a mask that includes 16 (17, 18, 20 or 16 itself).
            mDirtyFlags = 16L;
        }
        requestRebind();
    }

    /**
     * Reached through onFieldChange for local field 2. fieldId 0 is the data binding whole-object
     * notification. Any other property change of the route helper returns false, so no rebind is
     * scheduled for it.
     */
    private boolean onChangeMenuController(AudioRouteHelper menuController, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeCallSession(CallSession callSession, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 1L;
            }
            return true;
        }
        return false;
    }

    /**
     * Unlike the other two handlers, this one also reacts to BR.mute. A mute property notification
     * alone therefore refreshes the mute, hold and recording views through bit 2.
     */
    private boolean onChangeAudioController(CallViewModel audioController, int fieldId) {
        if (fieldId == 0 || fieldId == BR.mute) {
            synchronized (this) {
                mDirtyFlags |= 2L;
            }
            return true;
        }
        return false;
    }

    /**
     * localFieldId is the slot the setters passed to updateRegistration: 0 is the session, 1 the
     * view model, 2 the route helper. The cast in each case relies on that mapping, and returning
     * true tells the framework a rebind is needed.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeCallSession((CallSession) object, fieldId);
            case 1:
                return onChangeAudioController((CallViewModel) object, fieldId);
            case 2:
                return onChangeMenuController((AudioRouteHelper) object, fieldId);
            default:
                return false;

        }
    }

    @Override
    public void setMenuController(@Nullable final AudioRouteHelper menuController) {
        // Registering slot 2 replaces whatever route helper was observed before, so only the new
        // object's changes reach onChangeMenuController.
        updateRegistration(2, menuController);
        this.mMenuController = menuController;
        synchronized (this) {
            mDirtyFlags |= 4L;
        }
        // Notifies observers of this binding about the property id, then schedules
        // executeBindings, which picks up bit 4.
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public void setAudioController(@Nullable final CallViewModel audioController) {
        updateRegistration(1, audioController);
        this.mAudioController = audioController;
        synchronized (this) {
            mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    public void setCallSession(@Nullable final CallSession callSession) {
        updateRegistration(0, callSession);
        this.mCallSession = callSession;
        synchronized (this) {
            mDirtyFlags |= 1L;
        }
        notifyPropertyChanged(21);
        super.requestRebind();
    }

    @Override
    public void setIconAnchorView(@Nullable final ImageView iconAnchorView) {
        // The anchor is not registered for changes, and no view block reads it. Bit 8 only marks
        // the binding pending; onClick case 3 reads the field when the route menu is opened.
        this.mIconAnchorView = iconAnchorView;
        synchronized (this) {
            mDirtyFlags |= 8L;
        }
        notifyPropertyChanged(25);
        super.requestRebind();
    }

    /**
     * Each case copies the bound field into a local before its null check, so a setter running
     * meanwhile cannot null it between the check and the call. A null target makes the tap do
     * nothing, and an id without a case is ignored.
     */
    @Override
    public final void onClick(final int sourceId, final View view) {
        // localize variables for thread safety
        // audioController
        CallViewModel audioController = null;
        // audioController != null
        boolean audioControllerJavaLangObjectNull = false;
        // menuController
        AudioRouteHelper menuController = null;
        // menuController != null
        boolean menuControllerJavaLangObjectNull = false;
        // audioController.isMute()
        boolean audioControllerIsMute = false;
        // callSession
        CallSession callSession = null;
        // callSession != null
        boolean callSessionJavaLangObjectNull = false;
        // audioController.isOnHold()
        boolean audioControllerIsOnHold = false;
        // iconAnchorView
        ImageView iconAnchorView = null;

        switch (sourceId) {
            case 6: {
                callSession = mCallSession;
                callSessionJavaLangObjectNull = (callSession) != (null);
                if (callSessionJavaLangObjectNull) {

                    callSession.swapCalls();
                }
                break;
            }
            case 2: {
                audioController = mAudioController;
                audioControllerJavaLangObjectNull = (audioController) != (null);
                if (audioControllerJavaLangObjectNull) {

                    audioController.showKeypad(true);
                }
                break;
            }
            case 7: {
                audioController = mAudioController;
                audioControllerJavaLangObjectNull = (audioController) != (null);
                if (audioControllerJavaLangObjectNull) {

                    audioController.startTransfer(getRoot().getContext());
                }
                break;
            }
            case 4: {
                audioController = mAudioController;
                audioControllerJavaLangObjectNull = (audioController) != (null);
                if (audioControllerJavaLangObjectNull) {

                    audioController.showAddCall(true);
                }
                break;
            }
            case 3: {
                iconAnchorView = mIconAnchorView;
                menuController = mMenuController;
                menuControllerJavaLangObjectNull = (menuController) != (null);
                if (menuControllerJavaLangObjectNull) {

                    // The anchor is passed on unchecked, so it is null here if setIconAnchorView
                    // was never called.
                    menuController.showAudioRouteMenu(getRoot().getContext(), iconAnchorView);
                }
                break;
            }
            // Hold has two paths. If the session does not manage hold itself, the view model
            // decides: it unholds when on hold and holds otherwise, and nothing happens without a
            // view model. If the session manages hold, its toggleHold does the work. With no
            // session at all the tap is ignored, even when a view model is set.
            case 5: {
                audioController = mAudioController;
                callSession = mCallSession;
                callSessionJavaLangObjectNull = (callSession) != (null);
                if (callSessionJavaLangObjectNull) {


                    // The flag variable is reused for a different test here: true now means
                    // managesHold() returned false.
                    callSessionJavaLangObjectNull = (callSession.managesHold()) != (true);
                    if (callSessionJavaLangObjectNull) {


                        audioControllerJavaLangObjectNull = (audioController) != (null);
                        if (audioControllerJavaLangObjectNull) {

                            audioControllerIsOnHold = audioController.isOnHold();
                            // Reused again: true means the call is not on hold, so this branch
                            // puts it on hold.
                            audioControllerJavaLangObjectNull = (audioControllerIsOnHold) != (true);
                            if (audioControllerJavaLangObjectNull) {

                                audioController.hold();
                            } else {

                                audioController.unhold();
                            }
                        }
                    } else {

                        callSession.toggleHold();
                    }
                }
                break;
            }
            case 1: {
                audioController = mAudioController;
                audioControllerJavaLangObjectNull = (audioController) != (null);
                if (audioControllerJavaLangObjectNull) {

                    // Toggle: a muted call is unmuted, and an unmuted call is muted.
                    audioControllerIsMute = audioController.isMute();
                    if (audioControllerIsMute) {

                        audioController.unmute();
                    } else {

                        audioController.mute();
                    }
                }
                break;
            }
        }
    }

    /**
     * Snapshots and clears the dirty bits under the lock, so a setter that runs during binding
     * sets fresh bits for the next pass instead of being lost. The bound fields are read once into
     * locals, and each view block runs only if its mask hits. For example, after setCallSession
     * alone the snapshot is 1: 1 & 17 runs the session block, while 1 & 18, 1 & 20 and 1 & 16 are
     * all zero.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field descriptions
        @Nullable final CallSession callSession = this.mCallSession;
        @Nullable final CallViewModel audioController = this.mAudioController;
        @Nullable final AudioRouteHelper menuController = this.mMenuController;
        // callSession.isAddCallHidden()
        boolean callSessionIsAddCallHidden = false;
        // callSession.canSwapCalls() ? 1.0f : 0.6f
        float callSessionCanSwapCallsOneF_0F6F = 0;
        // callSession.canSwapCalls()
        boolean callSessionCanSwapCalls = false;
        // callSession.canSwapCalls() ? 8 : 0
        int callSessionCanSwapCallsViewGONEViewVISIBLE = 0;
        // callSession.canSwapCalls() ? 0 : 8
        int callSessionCanSwapCallsViewVISIBLEViewGONE = 0;
        // callSession.isAddCallHidden() ? 8 : 0
        int callSessionIsAddCallHiddenViewGONEViewVISIBLE = 0;
        // menuController.getAudioRouteIcon(getRoot().getContext())
        Drawable menuControllerAudioRouteIcon = null;
        // audioController.isRecording()
        boolean audioControllerIsRecording = false;
        // audioController.isMute()
        boolean audioControllerIsMute = false;
        // audioController.isOnHold()
        boolean audioControllerIsOnHold = false;
        // audioController.isRecordingAvailable()
        boolean audioControllerIsRecordingAvailable = false;
        // audioController.isRecordingAvailable() ? 0 : 8
        int audioControllerIsRecordingAvailableViewVISIBLEViewGONE = 0;

        // Runs on full refresh only. For each icon it checks whether the voip background colour is
        // dark and records the outcome as one of a pair of high bits in the local copy. For
        // example, swapIcon gets 1048576 on a dark background and 524288 on a light one. The same
        // darkness test is repeated below where the backgrounds are chosen.
        if ((dirtyFlags & 16L) != 0) {
            if ((dirtyFlags & 16L) != 0) {
                dirtyFlags |= ViewHelper.isDarkColor(getColorFromResource(this.swapIcon, R.color.voip_background)) ? 1048576L : 524288L;
            }
            if ((dirtyFlags & 16L) != 0) {
                dirtyFlags |= ViewHelper.isDarkColor(getColorFromResource(this.muteIcon, R.color.voip_background)) ? 256L : 128L;
            }
            if ((dirtyFlags & 16L) != 0) {
                dirtyFlags |= ViewHelper.isDarkColor(getColorFromResource(this.transferIcon, R.color.voip_background)) ? 4096L : 2048L;
            }
            if ((dirtyFlags & 16L) != 0) {
                dirtyFlags |= ViewHelper.isDarkColor(getColorFromResource(this.recordIcon, R.color.voip_background)) ? 1024L : 512L;
            }
            if ((dirtyFlags & 16L) != 0) {
                dirtyFlags |= ViewHelper.isDarkColor(getColorFromResource(this.holdIcon, R.color.voip_background)) ? 268435456L : 134217728L;
            }
            if ((dirtyFlags & 16L) != 0) {
                dirtyFlags |= ViewHelper.isDarkColor(getColorFromResource(this.addIcon, R.color.voip_background)) ? 16777216L : 8388608L;
            }
            if ((dirtyFlags & 16L) != 0) {
                dirtyFlags |= ViewHelper.isDarkColor(getColorFromResource(this.keypadIcon, R.color.voip_background)) ? 1073741824L : 536870912L;
            }
        }
        // Mask 17 is the session bit or a full refresh. With a null session both flags stay false,
        // so the add and hold groups show and the swap group is hidden, dimmed to 0.6 and not
        // clickable.
        if ((dirtyFlags & 17L) != 0) {

            if (callSession != null) {
                // read callSession.isAddCallHidden()
                callSessionIsAddCallHidden = callSession.isAddCallHidden();
                // read callSession.canSwapCalls()
                callSessionCanSwapCalls = callSession.canSwapCalls();
            }

            if ((dirtyFlags & 17) != 0) {
                // Same branch-recording scheme as above: one high bit for each outcome of
                // isAddCallHidden and canSwapCalls.
                dirtyFlags |= ((callSessionIsAddCallHidden) ? (262144L /* 0b1000000000000000000 */) : (131072L /* 0b100000000000000000 */));
            }
            if ((dirtyFlags & 17) != 0) {
                dirtyFlags |= ((callSessionCanSwapCalls) ? (64L /* 0b1000000 */ | 16384L /* 0b100000000000000 */) : (32L /* 0b100000 */ | 8192L /* 0b10000000000000 */));
                dirtyFlags |= ((callSessionCanSwapCalls) ? (4194304L /* 0b10000000000000000000000 */) : (2097152L /* 0b1000000000000000000000 */));
            }
            // read callSession.canSwapCalls() ? 0 : 8
            callSessionCanSwapCallsViewVISIBLEViewGONE = ((callSessionCanSwapCalls) ? (0) : (8));
            // read callSession.canSwapCalls() ? 8 : 0
            callSessionCanSwapCallsViewGONEViewVISIBLE = ((callSessionCanSwapCalls) ? (8) : (0));
            // read callSession.isAddCallHidden() ? 8 : 0
            callSessionIsAddCallHiddenViewGONEViewVISIBLE = ((callSessionIsAddCallHidden) ? (8) : (0));
            // read callSession.canSwapCalls() ? 1.0f : 0.6f
            callSessionCanSwapCallsOneF_0F6F = ((callSessionCanSwapCalls) ? (1.0f) : (0.6f));
        }
        // Mask 18 is the view model bit or a full refresh. A null view model leaves every flag
        // false, which hides the recording group (8) and deselects the record, hold and mute
        // icons.
        if ((dirtyFlags & 18L) != 0) {

            if (audioController != null) {
                // read audioController.isRecording()
                audioControllerIsRecording = audioController.isRecording();
                // read audioController.isMute()
                audioControllerIsMute = audioController.isMute();
                // read audioController.isRecordingAvailable()
                audioControllerIsRecordingAvailable = audioController.isRecordingAvailable();
                // read audioController.isOnHold()
                audioControllerIsOnHold = audioController.isOnHold();
            }

            if ((dirtyFlags & 18) != 0) {
                dirtyFlags |= ((audioControllerIsMute) ? (65536L /* 0b10000000000000000 */) : (32768L /* 0b1000000000000000 */));
            }
            if ((dirtyFlags & 18) != 0) {
                dirtyFlags |= ((audioControllerIsRecordingAvailable) ? (67108864L /* 0b100000000000000000000000000 */) : (33554432L /* 0b10000000000000000000000000 */));
            }
            // read audioController.isRecordingAvailable() ? 0 : 8
            audioControllerIsRecordingAvailableViewVISIBLEViewGONE = ((audioControllerIsRecordingAvailable) ? (0) : (8));
        }
        // Mask 20 is the route helper bit or a full refresh. The route icon is resolved with the
        // root view's context. With no helper it stays null, and speakerIcon's background is
        // cleared at the end.
        if ((dirtyFlags & 20) != 0) {

            if (menuController != null) {
                // read menuController.getAudioRouteIcon(getRoot().getContext())
                menuControllerAudioRouteIcon = menuController.getAudioRouteIcon(getRoot().getContext());
            }
        }

        if ((dirtyFlags & 17) != 0) {

            // Visibility values follow the View constants, 0 for VISIBLE and 8 for GONE. The hold
            // and swap groups take opposite values, so exactly one of them shows. Example:
            // isAddCallHidden true and canSwapCalls false give addGroup 8, holdGroup 0, swapGroup
            // 8 with alpha 0.6, and a swap icon that is not clickable.
            this.addGroup.setVisibility(callSessionIsAddCallHiddenViewGONEViewVISIBLE);
            this.holdGroup.setVisibility(callSessionCanSwapCallsViewGONEViewVISIBLE);
            // ViewBindingAdapter.setOnClick attaches the listener and sets clickable from its
            // third argument. The swap icon therefore responds only while canSwapCalls is true.
            ViewBindingAdapter.setOnClick(this.swapIcon, this.swapClickListener, callSessionCanSwapCalls);
            this.swapGroup.setVisibility(callSessionCanSwapCallsViewVISIBLEViewGONE);
            // setAlpha needs API level 11, so the SDK level is checked first.
            if (getBuildSdkInt() >= 11) {
                this.swapGroup.setAlpha(callSessionCanSwapCallsOneF_0F6F);
            }
        }
        if ((dirtyFlags & 18) != 0) {

            this.recordingGroup.setVisibility(audioControllerIsRecordingAvailableViewVISIBLEViewGONE);
            this.recordIcon.setSelected(audioControllerIsRecording);
            this.holdIcon.setSelected(audioControllerIsOnHold);
            this.muteIcon.setSelected(audioControllerIsMute);
        }
        // Backgrounds and fixed listeners are set only on a full refresh, which the constructor's
        // invalidateAll guarantees once. Each icon gets its _w drawable on a dark voip background
        // and its _b drawable otherwise. recordIcon instead picks between voip_control_rec and
        // voip_control_rec_b.
        if ((dirtyFlags & 16L) != 0) {

            ViewBindingAdapter.setBackground(this.addIcon, ViewHelper.isDarkColor(getColorFromResource(this.addIcon, R.color.voip_background))?AppCompatResources.getDrawable(this.addIcon.getContext(), R.drawable.voip_control_add_w):AppCompatResources.getDrawable(this.addIcon.getContext(), R.drawable.voip_control_add_b));
            this.addIcon.setOnClickListener(this.addClickListener);
            ViewBindingAdapter.setBackground(this.holdIcon, ViewHelper.isDarkColor(getColorFromResource(this.holdIcon, R.color.voip_background))?AppCompatResources.getDrawable(this.holdIcon.getContext(), R.drawable.voip_control_hold_w):AppCompatResources.getDrawable(this.holdIcon.getContext(), R.drawable.voip_control_hold_b));
            this.holdIcon.setOnClickListener(this.holdClickListener);
            ViewBindingAdapter.setBackground(this.keypadIcon, ViewHelper.isDarkColor(getColorFromResource(this.keypadIcon, R.color.voip_background))?AppCompatResources.getDrawable(this.keypadIcon.getContext(), R.drawable.voip_control_keypad_w):AppCompatResources.getDrawable(this.keypadIcon.getContext(), R.drawable.voip_control_keypad_b));
            this.keypadIcon.setOnClickListener(this.keypadClickListener);
            ViewBindingAdapter.setBackground(this.muteIcon, ViewHelper.isDarkColor(getColorFromResource(this.muteIcon, R.color.voip_background))?AppCompatResources.getDrawable(this.muteIcon.getContext(), R.drawable.voip_control_mute_w):AppCompatResources.getDrawable(this.muteIcon.getContext(), R.drawable.voip_control_mute_b));
            this.muteIcon.setOnClickListener(this.muteClickListener);
            ViewBindingAdapter.setBackground(this.recordIcon, ViewHelper.isDarkColor(getColorFromResource(this.recordIcon, R.color.voip_background))?AppCompatResources.getDrawable(this.recordIcon.getContext(), R.drawable.voip_control_rec):AppCompatResources.getDrawable(this.recordIcon.getContext(), R.drawable.voip_control_rec_b));
            ViewBindingAdapter.setBackground(this.swapIcon, ViewHelper.isDarkColor(getColorFromResource(this.swapIcon, R.color.voip_background))?AppCompatResources.getDrawable(this.swapIcon.getContext(), R.drawable.voip_control_swap_w):AppCompatResources.getDrawable(this.swapIcon.getContext(), R.drawable.voip_control_swap_b));
            this.transferIcon.setOnClickListener(this.transferClickListener);
            ViewBindingAdapter.setBackground(this.transferIcon, ViewHelper.isDarkColor(getColorFromResource(this.transferIcon, R.color.voip_background))?AppCompatResources.getDrawable(this.transferIcon.getContext(), R.drawable.voip_control_transfer_w):AppCompatResources.getDrawable(this.transferIcon.getContext(), R.drawable.voip_control_transfer_b));
            // The speaker icon opens the audio route menu (source id 3). Its background comes from
            // the route helper in the block below.
            this.speakerIcon.setOnClickListener(this.menuClickListener);
        }
        if ((dirtyFlags & 20) != 0) {

                ViewBindingAdapter.setBackground(this.speakerIcon, menuControllerAudioRouteIcon);
        }
    }

    /**
     * Unpacks the mapBindings array. Views the base class exposes go to super, together with a
     * local field count of 3 for the three observed slots; the rest are cast here. Clearing each
     * tag removes the binding tag mapBindings used to find that view, and setRootTag ties the root
     * to this binding. invalidateAll at the end sets bit 16 so the first pass binds everything.
     */
    @SuppressLint("RestrictedApi")
    private CallControlsBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View view, @NonNull final Object[] objects) {
        super(bindingComponent, view, 3
                , (LinearLayout) objects[4]
                , (LinearLayout) objects[11]
                , (LinearLayout) objects[6]
                , (ImageView) objects[12]
                , (LinearLayout) objects[14]
                , (LinearLayout) objects[13]
                , (ImageView) objects[1]
                , (LinearLayout) objects[15]
                , (ImageView) objects[3]
                , (TextView) objects[16]
                , (LinearLayout) objects[8]
                , (LinearLayout) objects[17]
        );
        this.addGroup.setTag(null);
        this.recordingGroup.setTag(null);
        this.holdGroup.setTag(null);
        this.recordIcon.setTag(null);
        this.rootLayout = (ConstraintLayout) objects[0];
        this.rootLayout.setTag(null);
        this.transferIcon = (ImageView) objects[10];
        this.transferIcon.setTag(null);
        this.keypadIcon = (ImageView) objects[2];
        this.keypadIcon.setTag(null);
        this.addIcon = (ImageView) objects[5];
        this.addIcon.setTag(null);
        this.holdIcon = (ImageView) objects[7];
        this.holdIcon.setTag(null);
        this.swapIcon = (ImageView) objects[9];
        this.swapIcon.setTag(null);
        this.muteIcon.setTag(null);
        this.speakerIcon.setTag(null);
        this.swapGroup.setTag(null);
        setRootTag(view);
        // listeners
        this.swapClickListener = new ClickListener(this, 6);
        // These ids must match the cases in onClick. The switch has no default, so a mismatched id
        // makes the tap do nothing.
        this.keypadClickListener = new ClickListener(this, 2);
        this.transferClickListener = new ClickListener(this, 7);
        this.addClickListener = new ClickListener(this, 4);
        this.menuClickListener = new ClickListener(this, 3);
        this.holdClickListener = new ClickListener(this, 5);
        this.muteClickListener = new ClickListener(this, 1);
        // invalidate target instances;
        invalidateAll();
    }
}
