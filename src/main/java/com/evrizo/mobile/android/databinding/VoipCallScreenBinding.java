/*
 * Binds the in-call screen: a root RelativeLayout with an avatar, a timer and a divider, plus five
 * included layouts (voip_actionbar, voip_call_row, voip_second_call_row, voip_control,
 * voip_dialpad). A CallViewModel, a CallSession and an AudioRouteHelper drive it; each setter
 * registers its object for change events, sets a dirty bit and requests a rebind. executeBindings
 * turns the bits into visibilities, pushes the variables into the includes and runs their pending
 * work in the same pass. invalidateAll and hasPendingBindings also cascade to all five includes.
 */
package com.evrizo.mobile.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ViewBindingAdapter;

import com.evrizo.mobile.android.BR;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.generated.callback.ClickListener;
import com.evrizo.mobile.android.ui.voip.AudioRouteHelper;
import com.evrizo.mobile.android.ui.voip.CallSession;
import com.evrizo.mobile.android.ui.voip.CallViewModel;

public class VoipCallScreenBinding extends InCallBinding implements ClickListener.ClickHandler {

    /**
     * Nine slots: slot 0 is the root, slots 1 to 3 are the root's own tagged views, and slots 4 to
     * 8 hold the bindings of the included layouts.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(9);

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Each include under the root (slot 0) has its tag name, target slot and layout resource
        // at the same index; for example, "voip_dialpad" goes to slot 8 with
        // R.layout.voip_dialpad.
        sIncludes.setIncludes(0,
                new String[]{"voip_actionbar", "voip_call_row", "voip_second_call_row", "voip_control", "voip_dialpad"},
                new int[]{4, 5, 6, 7, 8},
                new int[]{R.layout.voip_actionbar, R.layout.voip_call_row, R.layout.voip_second_call_row, R.layout.voip_control, R.layout.voip_dialpad});
        // No view is looked up by ID; all are found through tags or includes.
        sViewsWithIds = null;
    }

    // views
    @NonNull
    private final RelativeLayout mRootLayout;

    // listeners
    @Nullable
    private final android.view.View.OnClickListener mCallback;
    private long mDirtyFlags;

    public VoipCallScreenBinding(@NonNull DataBindingComponent pBindingComponent, @NonNull View pRoot) {
        this(pBindingComponent,
                pRoot,
                ViewDataBinding.mapBindings(pBindingComponent, pRoot, 9, sIncludes, sViewsWithIds));
    }

    private VoipCallScreenBinding(@NonNull DataBindingComponent pBindingComponent,
                                  @NonNull View pRoot,
                                  @NonNull Object[] pBindings) {
        // The 8 sizes the observed-field table for local ids 0 to 7, which onFieldChange handles.
        // Slots 4 to 8 arrive as binding objects, not views.
        super(pBindingComponent,
                pRoot,
                8,
                (ImageView) pBindings[2],
                (CallBinding) pBindings[5],
                (ActiveCallBinding) pBindings[6],
                (CallControlsBindingBase) pBindings[7],
                (KeypadBindingBase) pBindings[8],
                (TextView) pBindings[3],
                (View) pBindings[1],
                (VoipCallBindingBase) pBindings[4]);

        // Replaced by 0x100 when invalidateAll runs at the end of this constructor.
        mDirtyFlags = -1L;

        this.avatar.setTag(null);
        this.mRootLayout = (RelativeLayout) pBindings[0];
        this.mRootLayout.setTag(null);
        this.timer.setTag(null);
        this.divider.setTag(null);
        setRootTag(pRoot);
        // listeners
        mCallback = new ClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // The screen counts as pending while any include still has work, because executeBindings
        // finishes that work.
        if (this.actions.hasPendingBindings()) {
            return true;
        }
        if (this.header.hasPendingBindings()) {
            return true;
        }
        if (this.footer.hasPendingBindings()) {
            return true;
        }
        if (this.mainControls.hasPendingBindings()) {
            return true;
        }
        if (this.keypad.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x100 falls inside every mask executeBindings tests (0x101, 0x108, 0x180), so
            // everything is recomputed. The includes are invalidated too, so they redraw as well.
            mDirtyFlags = 0x100L;
        }
        this.actions.invalidateAll();
        this.header.invalidateAll();
        this.footer.invalidateAll();
        this.mainControls.invalidateAll();
        this.keypad.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int pLocalFieldId,
                                    @Nullable Object pObject,
                                    int pFieldId) {
        // Local ids map to dirty bits as follows: 0 to 0x1, 1 to 0x2, 2 to 0x4, 3 to 0x8, 4 to
        // 0x10, 5 to 0x20, 6 to 0x40 and 7 to 0x80. Returning true asks the base class for a
        // rebind.
        switch (pLocalFieldId) {
            case 0: {
                return onChangeCallInfo((CallViewModel) pObject,
                        pFieldId);
            }
            case 1: {
                return onChangeSecondCallRow((ActiveCallBinding) pObject,
                        pFieldId);
            }
            case 2: {
                return onChangeDialpad((KeypadBindingBase) pObject,
                        pFieldId);
            }
            case 3: {
                return onChangeDialpadState((CallSession) pObject,
                        pFieldId);
            }
            case 4: {
                return onChangeActionBar((VoipCallBindingBase) pObject,
                        pFieldId);
            }
            case 5: {
                return onChangeControl((CallControlsBindingBase) pObject,
                        pFieldId);
            }
            case 6: {
                return onChangeCallRow((CallBinding) pObject,
                        pFieldId);
            }
            case 7: {
                return onChangeFirstCall((AudioRouteHelper) pObject,
                        pFieldId);
            }
        }

        // Unknown local ids are ignored.
        return false;
    }

    private boolean onChangeCallRow(CallBinding pCallRow, int pFieldId) {
        // Field id 0 is the all-properties id; narrower property changes are ignored for this
        // include.
        if (pFieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x40L;
            }
            return true;
        } else {
            return false;
        }
    }

    private boolean onChangeDialpadState(CallSession pCallbacks, int pFieldId) {
        if (pFieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        } else {
            return false;
        }
    }

    private boolean onChangeControl(CallControlsBindingBase pControl, int pFieldId) {
        if (pFieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        } else {
            return false;
        }
    }

    private boolean onChangeDialpad(KeypadBindingBase pDialpad, int pFieldId) {
        if (pFieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        } else {
            return false;
        }
    }

    private boolean onChangeCallInfo(CallViewModel pCallInfo, int pFieldId) {
        // Besides a whole-object change, a dialpadVisible change also marks the call dirty, so the
        // keypad and control visibilities are recomputed.
        if (pFieldId == 0 || pFieldId == BR.dialpadVisible) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        } else {
            return false;
        }
    }

    private boolean onChangeActionBar(VoipCallBindingBase pActionBar, int pFieldId) {
        if (pFieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        } else {
            return false;
        }
    }

    private boolean onChangeSecondCallRow(ActiveCallBinding pSecondCallRow, int pFieldId) {
        if (pFieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        } else {
            return false;
        }
    }

    private boolean onChangeFirstCall(AudioRouteHelper pFirstCall, int pFieldId) {
        if (pFieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x80L;
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setKeypadPresenter(@Nullable AudioRouteHelper pKeypadPresenter) {
        // Registration comes first, so the previous helper stops notifying this binding and a
        // non-null new one reports its changes as local id 7.
        updateRegistration(7, pKeypadPresenter);
        this.keypadPresenter = pKeypadPresenter;

        synchronized (this) {
            mDirtyFlags |= 0x80L;
        }

        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    public void setCall(@Nullable CallViewModel pCall) {
        // Registered as local id 0, whose changes set bit 0x1 again through onChangeCallInfo.
        updateRegistration(0, pCall);
        this.call = pCall;

        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }

        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    public void setCallbacks(@Nullable CallSession pCallbacks) {
        // Registered as local id 3; the avatar, the timer and the controls' call session depend on
        // it through mask 0x108.
        updateRegistration(3, pCallbacks);
        this.callbacks = pCallbacks;

        synchronized (this) {
            mDirtyFlags |= 0x8L;
        }

        notifyPropertyChanged(20);
        super.requestRebind();
    }

    /**
     * Reads callbacks at click time and does nothing while it is null; the root view supplies the
     * Context.
     */
    @Override
    public final void onClick(int pSourceId, View pView) {
        // localize variables for thread safety 
        // callbacks
        CallSession callbacks = this.callbacks;
        // callbacks != null
        boolean callbacksJavaLangObjectNull = false;

        // callbacks != null
        callbacksJavaLangObjectNull = (callbacks) != (null);
        if (callbacksJavaLangObjectNull) {

            callbacks.onAvatarClicked(getRoot().getContext());
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        // The snapshot and reset happen under the lock, so changes that arrive during this pass
        // set bits for the next one.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0L;
        }

        // localize variables for thread safety 
        // call
        CallViewModel call = this.call;
        // callbacks
        CallSession callbacks = this.callbacks;
        // keypadPresenter
        AudioRouteHelper keypadPresenter = this.keypadPresenter;

        long callDirtyFlags = dirtyFlags & 0x101L;
        boolean callKeypadVisible;
        int keypadVisibility;
        // !call.controlsHidden
        boolean controlsShown;
        int dividerVisibility;
        // Runs when the call (0x1) or a full invalidation (0x100) is pending.
        if (callDirtyFlags != 0L) {
            boolean callDividerVisible;
            boolean callControlsHidden;
            if (call != null) {
                callKeypadVisible = call.isKeypadVisible();
                callDividerVisible = call.isDividerVisible();
                callControlsHidden = call.controlsHidden;
            } else {
                callControlsHidden = false;
                callKeypadVisible = false;
                callDividerVisible = false;
            }
            if (callDirtyFlags != 0L) {
                dirtyFlags |= callKeypadVisible ? 0x10000L : 0x8000L;
            }
            if ((dirtyFlags & 0x101L) != 0L) {
                dirtyFlags |= callDividerVisible ? 0x100000L : 0x80000L;
            }
            keypadVisibility = callKeypadVisible ? View.VISIBLE : View.GONE;
            dividerVisibility = callDividerVisible ? View.VISIBLE : View.GONE;
            controlsShown = !callControlsHidden;
            if ((dirtyFlags & 0x101L) != 0L) {
                if (controlsShown) {
                    dirtyFlags |= 0x400L;
                } else {
                    dirtyFlags |= 0x200L;
                }
            }
        } else {
            // These zeros (View.VISIBLE) never reach a view, because they are applied only under
            // the same 0x101 mask.
            keypadVisibility = 0;
            controlsShown = false;
            dividerVisibility = 0;
            callKeypadVisible = false;
        }

        long callbacksDirtyFlags = dirtyFlags & 0x108L;
        int timerVisibility;
        boolean avatarClickable;
        int avatarVisibility;
        // A null session makes the avatar and timer GONE and the avatar not clickable.
        if (callbacksDirtyFlags != 0L) {
            boolean timerVisible;
            boolean avatarVisible;
            if (callbacks != null) {
                avatarClickable = callbacks.isAvatarClickable();
                timerVisible = callbacks.isTimerVisible();
                avatarVisible = callbacks.isAvatarVisible();
            } else {
                avatarClickable = false;
                timerVisible = false;
                avatarVisible = false;
            }
            if (callbacksDirtyFlags != 0L) {
                dirtyFlags |= timerVisible ? 0x4000L : 0x2000L;
            }
            if ((dirtyFlags & 0x108L) != 0L) {
                dirtyFlags |= avatarVisible ? 0x1000L : 0x800L;
            }
            timerVisibility = timerVisible ? View.VISIBLE : View.GONE;
            avatarVisibility = avatarVisible ? View.VISIBLE : View.GONE;
        } else {
            timerVisibility = 0;
            avatarClickable = false;
            avatarVisibility = 0;
        }

        // controls are shown while neither hidden nor replaced by the keypad
        boolean mainControlsShown;
        // Bit 0x400 is set above only when controls are shown in this pass, and no setter or
        // invalidation sets it. So the main controls need both controls shown and the keypad
        // hidden. Example: controlsHidden false and keypad visible set 0x400 but give
        // mainControlsShown false, so the main controls are GONE and the keypad is VISIBLE.
        if ((dirtyFlags & 0x400L) != 0L) {
            mainControlsShown = !callKeypadVisible;
        } else {
            mainControlsShown = false;
        }
        long controlsDirtyFlags = dirtyFlags & 0x101L;
        int mainControlsVisibility;
        if (controlsDirtyFlags != 0L) {
            // Hidden controls force the main controls GONE, whatever the keypad state.
            if (!controlsShown) {
                mainControlsShown = false;
            }
            if (controlsDirtyFlags != 0L) {
                dirtyFlags |= mainControlsShown ? 0x40000L : 0x20000L;
            }
            mainControlsVisibility = mainControlsShown ? View.VISIBLE : View.GONE;
        } else {
            mainControlsVisibility = 0;
        }

        if ((dirtyFlags & 0x108L) != 0L) {
            this.avatar.setVisibility(avatarVisibility);
            // The avatar gets mCallback and is made clickable only when isAvatarClickable returns
            // true.
            ViewBindingAdapter.setOnClick(this.avatar, mCallback, avatarClickable);
            this.mainControls.setCallSession(callbacks);
            this.timer.setVisibility(timerVisibility);
        }
        // The call goes to every include that takes it, and the visibilities computed above are
        // applied to the includes' root views.
        if ((dirtyFlags & 0x101L) != 0L) {
            this.header.setCallViewModel(call);
            this.footer.setViewModel(call);
            this.mainControls.setAudioController(call);
            this.mainControls.getRoot().setVisibility(mainControlsVisibility);
            this.keypad.setCall(call);
            this.keypad.getRoot().setVisibility(keypadVisibility);
            this.divider.setVisibility(dividerVisibility);
            this.actions.setCallState(call);
        }
        // Runs for a new audio route helper (0x80) or a full invalidation.
        if ((dirtyFlags & 0x180L) != 0L) {
            this.mainControls.setMenuController(keypadPresenter);
            this.actions.setCallInfo(keypadPresenter);
        }
        // Runs the includes' pending bindings right away, so the values pushed in above appear in
        // this same pass.
        ViewDataBinding.executeBindingsOn(actions);
        ViewDataBinding.executeBindingsOn(header);
        ViewDataBinding.executeBindingsOn(footer);
        ViewDataBinding.executeBindingsOn(mainControls);
        ViewDataBinding.executeBindingsOn(keypad);
    }

}
