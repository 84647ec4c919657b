/*
 * Binds a CallViewModel onto the VoIP call-control strip: an expandable controls panel, a chevron,
 * a title and an end-call button whose word reads decline or hang up. setCallState registers the
 * view model in observable slot 0. A full change it signals later then sets bit 0x1 through
 * onFieldChange and triggers a rebind without another setter call. executeBindings refreshes the
 * panel, the chevron and the button word under mask 0x5. Under bit 0x4 from invalidateAll, it also
 * attaches the click listeners and picks the chevron drawable. onClick maps id 1 to audio routes,
 * 2 to ending the call, 3 to unmuting and 4 to expanding the controls.
 */
package com.evrizo.mobile.android.databinding;

import android.content.Context;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.generated.callback.ClickListener;
import com.evrizo.mobile.android.ui.ViewHelper;
import com.evrizo.mobile.android.ui.voip.AudioRouteHelper;
import com.evrizo.mobile.android.ui.voip.CallViewModel;
import com.evrizo.mobile.android.ui.voip.WordFloatingActionButton;

public class VoipCallControlsBinding extends VoipCallBindingBase implements ClickListener.ClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    private final View.OnClickListener mCallback1;
    private final View.OnClickListener mCallback2;
    private final View.OnClickListener mCallback3;
    private final View.OnClickListener mCallback4;
    // views
    private final android.widget.LinearLayout mboundView0;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // actionframe is found by id into slot 6 and becomes frameLayout.
        sViewsWithIds.put(R.id.actionframe, 6);
    }

    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        // sourceId is the id given to the ClickListener. Every case skips the call when no view
        // model is set.
        switch (sourceId) {
            case 1: {
                // localize variables for thread safety
                // callState
                CallViewModel callState = voipState;
                // callState != null
                boolean callStateJavaLangObjectNull = false;

                callStateJavaLangObjectNull = (callState) != (null);
                if (callStateJavaLangObjectNull) {
                    callState.showAudioRoutes(getRoot().getContext());
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // callState
                CallViewModel callState = voipState;
                // callState != null
                boolean callStateJavaLangObjectNull = false;

                callStateJavaLangObjectNull = (callState) != (null);
                if (callStateJavaLangObjectNull) {
                    callState.endCall();
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // callState
                CallViewModel callState = voipState;
                // callState != null
                boolean callStateJavaLangObjectNull = false;

                callStateJavaLangObjectNull = (callState) != (null);
                if (callStateJavaLangObjectNull) {
                    callState.setMuted(false);
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // callState
                CallViewModel callState = voipState;
                // callState != null
                boolean callStateJavaLangObjectNull = false;

                callStateJavaLangObjectNull = (callState) != (null);
                if (callStateJavaLangObjectNull) {
                    callState.setControlsExpanded(true);
                }
                break;
            }
        }
    }

    /**
     * Only fieldId 0, a change to the whole object, marks bit 0x2 and asks for a rebind. A change
     * to a single named property returns false and is ignored.
     */
    private boolean onChangeCallInfo(AudioRouteHelper object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    /**
     * Same rule for the call state: only fieldId 0 sets bit 0x1. The view model must signal a full
     * change for the controls to refresh.
     */
    private boolean onChangeCallState(CallViewModel object, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    public VoipCallControlsBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }

    private VoipCallControlsBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // There are two observable slots, 0 for the call state and 1 for the call info, matching
        // the cases in onFieldChange.
        super(bindingComponent, root, 2,
                (android.widget.FrameLayout) bindings[6]
                , (FloatingActionButton) bindings[1]
                , (FloatingActionButton) bindings[2]
                , (android.widget.RelativeLayout) bindings[3]
                , (android.widget.TextView) bindings[4]
                , (android.widget.ImageView) bindings[5]
        );
        // Clears the layout tags mapBindings used to locate these views, once they are held in
        // fields.
        this.callButton.setTag(null);
        this.endCallButton.setTag(null);
        this.controlsLayout.setTag(null);
        this.titleText.setTag(null);
        this.chevronView.setTag(null);
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new ClickListener(this, 4);
        mCallback2 = new ClickListener(this, 1);
        mCallback3 = new ClickListener(this, 3);
        mCallback4 = new ClickListener(this, 2);
        // Starts with the full-refresh bit, so the first pass attaches the listeners and sets the
        // chevron drawable.
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Registers before storing, so the old view model stops feeding onChangeCallState and the new
     * one starts. Bit 0x1 then refreshes the panel, the chevron and the button word.
     */
    @Override
    public void setCallState(CallViewModel CallState) {
        updateRegistration(0, CallState);
        this.voipState = CallState;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(11);
        super.requestRebind();
    }

    @Override
    public void setCallInfo(AudioRouteHelper CallInfo) {
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Routes a change by observable slot. Any other slot is not handled and returns false.
        switch (localFieldId) {
            case 0:
                return onChangeCallState((CallViewModel) object, fieldId);
            case 1:
                return onChangeCallInfo((AudioRouteHelper) object, fieldId);
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the bits in one locked step, so a change flagged mid-pass is rebound on
        // the next pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // callState
        CallViewModel callState = voipState;
        // callState.controlsExpanded ? VISIBLE : GONE
        int callStateControlsExpandedVISIBLEGONE = 0;
        // callState.chevronVisible ? VISIBLE : INVISIBLE
        int callStateChevronVisibleVISIBLEINVISIBLE = 0;

        if ((dirtyFlags & 0x4L) != 0) {
            if ((dirtyFlags & 0x4L) != 0) {
                if (ViewHelper.isDarkColor(ViewDataBinding.getColorFromResource(this.chevronView, R.color.voip_background))) {
                    dirtyFlags |= 0x100L;
                } else {
                    dirtyFlags |= 0x80L;
                }
            }
        }
        // Runs on a call-state change (0x1) or a full refresh (0x4), since mask 0x5 holds both
        // bits.
        if ((dirtyFlags & 0x5L) != 0) {
            // callState.controlsExpanded
            boolean callStateControlsExpanded = false;
            // callState.chevronVisible
            boolean callStateChevronVisible = false;

            // With no view model both flags stay false: the controls panel becomes GONE and the
            // chevron INVISIBLE, keeping its space.
            if (callState != null) {
                // read callState.getControlsExpanded()
                callStateControlsExpanded = callState.getControlsExpanded();
                // read callState.getChevronVisible()
                callStateChevronVisible = callState.getChevronVisible();
            }
            if ((dirtyFlags & 0x5L) != 0) {
                if (callStateControlsExpanded) {
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
            }
            if ((dirtyFlags & 0x5L) != 0) {
                if (callStateChevronVisible) {
                    dirtyFlags |= 0x10L;
                } else {
                    dirtyFlags |= 0x8L;
                }
            }
            // read callState.getControlsExpanded() ? VISIBLE : GONE
            callStateControlsExpandedVISIBLEGONE = ((callStateControlsExpanded) ? (View.VISIBLE) : (View.GONE));
            // read callState.getChevronVisible() ? VISIBLE : INVISIBLE
            callStateChevronVisibleVISIBLEINVISIBLE = ((callStateChevronVisible) ? (View.VISIBLE) : (View.INVISIBLE));
        }
        // batch finished
        if ((dirtyFlags & 0x4L) != 0) {
            // The button wiring matches the onClick ids: end ends the call, title unmutes, chevron
            // expands; the call button keeps the fragment's Answer (VoipDialogFragment.bindListeners).
            this.endCallButton.setOnClickListener(mCallback4);
            this.titleText.setOnClickListener(mCallback3);
            this.chevronView.setOnClickListener(mCallback1);
            android.widget.ImageView chevronView = this.chevronView;
            Context context;
            int chevronIcon;
            // white chevron on a dark background, black chevron otherwise
            if (ViewHelper.isDarkColor(ViewDataBinding.getColorFromResource(chevronView, R.color.voip_background))) {
                context = this.chevronView.getContext();
                chevronIcon = R.drawable.ic_voip_chevron_up_w;
            } else {
                context = this.chevronView.getContext();
                chevronIcon = R.drawable.ic_voip_chevron_up_b;
            }
            // The colour and the drawable are looked up only on a full refresh. A later change to
            // the view model leaves the chevron image as it was.
            ImageViewBindingAdapter.setImageDrawable(chevronView, AppCompatResources.getDrawable(context, chevronIcon));
        }
        // Besides visibility, this branch relabels the end button. A ringing incoming call gives
        // the decline string, while any other state or a null view model gives hang_up. The cast
        // requires the end button to be a WordFloatingActionButton.
        if ((dirtyFlags & 0x5L) != 0) {
            this.controlsLayout.setVisibility(callStateControlsExpandedVISIBLEGONE);
            this.chevronView.setVisibility(callStateChevronVisibleVISIBLEINVISIBLE);
            // The red button's word follows what CallViewModel.endCall does with the call.
            boolean ringing = callState != null && callState.isIncoming(callState.getCall());
            ((WordFloatingActionButton) this.endCallButton).setWord(getRoot().getResources().getString(ringing ? R.string.decline : R.string.hang_up));
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
