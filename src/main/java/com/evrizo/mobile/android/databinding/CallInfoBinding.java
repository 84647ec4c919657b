/*
 * Binds one call-recording row to a CallRecordingViewHolder presenter. The presenter supplies the
 * remote and party numbers, a display text, and three action icons with their visibility flags;
 * taps on those icons go back to its toggle and save methods. Setting the presenter marks dirty
 * bit 2 and asks for a rebind. executeBindings copies and clears the bits and pushes every
 * presenter value to the views in one block. Bit 4, set by invalidateAll, also attaches the three
 * click listeners. Nothing is observed, so later presenter state reaches the screen only when a
 * rebind is requested again.
 */
package com.evrizo.mobile.android.databinding;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.cti.recordings.CallRecordingViewHolder;
import com.evrizo.mobile.android.generated.callback.ClickListener;
import com.evrizo.mobile.android.rx.services.cti.model.CTICallDTO;

import de.hdodenhof.circleimageview.CircleImageView;

public class CallInfoBinding extends CallRecordingItemBinding2 implements ClickListener.ClickHandler {

    /**
     * No included sub-layouts, so mapBindings receives null for them.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @NonNull
    private static final SparseIntArray sViewsWithIds;

    static {
        // These views are found by id and placed at slots 7 to 13 of the 14-entry array the
        // private constructor unpacks.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.photoFrame, 7);
        sViewsWithIds.put(R.id.caller_info_start_guideline, 8);
        sViewsWithIds.put(R.id.guideline_vertical_start, 9);
        sViewsWithIds.put(R.id.divider1, 10);
        sViewsWithIds.put(R.id.guideline_action_buttons, 11);
        sViewsWithIds.put(R.id.call_timer_tv, 12);
        sViewsWithIds.put(R.id.view2, 13);
    }

    @NonNull
    private final ConstraintLayout rootLayout;
    /**
     * Built once in the constructor. Their source ids (1 start/stop, 2 pause/resume, 3
     * save/discard) match the cases in onClick.
     */
    @Nullable
    private final View.OnClickListener pauseResumeClickListener;
    @Nullable
    private final View.OnClickListener saveDeleteClickListener;
    @Nullable
    private final View.OnClickListener startStopClickListener;
    /**
     * Bit 2 means the presenter changed and bit 4 means a full refresh. Starting at -1 sets every
     * bit, so the row reports pending work before its first bind.
     */
    private long mDirtyFlags = -1L;

    public CallInfoBinding(@NonNull final DataBindingComponent bindingComponent, @NonNull final View view) {
        // mapBindings walks the inflated row and fills a 14-slot view array from layout tags and
        // sViewsWithIds.
        this(bindingComponent, view, mapBindings(bindingComponent, view, 14, sIncludes, sViewsWithIds));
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

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces the bits with 4. That value hits both the presenter mask (6) and the
            // listener block, so one pass rebuilds the whole row.
            mDirtyFlags = 4L;
        }
        requestRebind();
    }

    /**
     * Only stores the DTO. No dirty bit is set and executeBindings never reads it, so this call
     * alone changes nothing on screen.
     */
    @Override
    public void setCallDto(CTICallDTO callDto) {
        this.callDto = callDto;
    }

    @Override
    public void setPresenter(CallRecordingViewHolder presenter) {
        // The presenter is a plain field, not registered through updateRegistration. Only this
        // setter or invalidateAll leads to a refresh of the views it feeds.
        this.presenter = presenter;
        synchronized (this) {
            mDirtyFlags |= 2L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    /**
     * The constructor reserves zero observable slots and nothing is ever registered, so there is
     * no change to handle and false is always returned.
     */
    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        return false;
    }

    /**
     * Copies the presenter into a local before the null check; a tap with no presenter is ignored.
     * Id 1 comes from playIcon, 2 from recordingIcon and 3 from stopIcon.
     */
    @Override
    public final void onClick(final int sourceId, final View view) {
        // localize variables for thread safety
        // presenter != null
        boolean presenterJavaLangObjectNull = false;
        // presenter
        CallRecordingViewHolder presenter = null;
        switch (sourceId) {
            case 1: {
                presenter = this.presenter;
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {

                    presenter.toggleStartStop();
                }
                break;
            }
            case 2: {
                presenter = this.presenter;
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {

                    presenter.togglePauseResume();
                }
                break;
            }
            case 3: {
                presenter = this.presenter;
                presenterJavaLangObjectNull = (presenter) != (null);
                if (presenterJavaLangObjectNull) {

                    presenter.saveOrDiscard();
                }
                break;
            }
        }
    }

    /**
     * Takes and clears the bits under the lock, so a setPresenter that arrives during binding
     * schedules another pass. It then reads the presenter once into a local.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // field descriptions
        @Nullable final CallRecordingViewHolder presenter = this.presenter;
        // Mask 6 means a presenter change (2) or a full refresh (4). Either one refreshes every
        // presenter-driven view.
        final long dirtyFlagsPresenter = dirtyFlags & 6;
        // presenter.hasSaveOrDiscardAction()
        boolean baseCallRecordingViewHolderHasSaveOrDiscardAction = false;
        // presenter.getRemoteNumber()
        String presenterGetRemoteNumber = null;
        // presenter.isRecordingPending()
        boolean baseCallRecordingViewHolderIsRecordingPending = false;
        // presenter.hasInfoText()
        boolean baseCallRecordingViewHolderHasInfoText = false;
        // presenter.hasPauseResumeAction()
        boolean baseCallRecordingViewHolderHasPauseResumeAction = false;
        // presenter.getPartyNumber()
        String presenterGetPartyNumber = null;
        // presenter.getDisplayText()
        CharSequence presenterGetDisplayText = null;
        // presenter.getStartStopIcon()
        Drawable presenterGetStartStopIcon = null;
        // presenter.getSaveDeleteIcon()
        Drawable presenterGetSaveDeleteIcon = null;
        // presenter.getPauseResumeIcon()
        Drawable presenterGetPauseResumeIcon = null;
        // presenter.hasSaveOrDiscardAction() ? 0 : 8
        int baseCallRecordingViewHolderHasSaveOrDiscardActionViewGONEViewVISIBLE = 0;
        // presenter.isRecordingPending() ? 0 : 8
        int baseCallRecordingViewHolderIsRecordingPendingViewVISIBLEViewGONE = 0;
        // presenter.hasInfoText() ? 0 : 4
        int baseCallRecordingViewHolderHasInfoTextViewVISIBLEViewINVISIBLE = 0;
        // presenter.hasPauseResumeAction() ? 0 : 8
        int baseCallRecordingViewHolderHasPauseResumeActionViewGONEViewVISIBLE = 0;

        if (dirtyFlagsPresenter != 0) {

            // With a null presenter every flag stays false and every text and drawable stays null.
            // The texts and icons are cleared, statusText becomes invisible (4) and the three
            // icons become gone (8).
            if (presenter != null) {
                // read presenter.hasSaveOrDiscardAction()
                baseCallRecordingViewHolderHasSaveOrDiscardAction = presenter.hasSaveOrDiscardAction();
                // read presenter.getRemoteNumber()
                presenterGetRemoteNumber = presenter.getRemoteNumber();
                // read presenter.isRecordingPending()
                baseCallRecordingViewHolderIsRecordingPending = presenter.isRecordingPending();
                // read presenter.hasInfoText()
                baseCallRecordingViewHolderHasInfoText = presenter.hasInfoText();
                // read presenter.hasPauseResumeAction()
                baseCallRecordingViewHolderHasPauseResumeAction = presenter.hasPauseResumeAction();
                // read presenter.getPartyNumber()
                presenterGetPartyNumber = presenter.getPartyNumber();
                // read presenter.getDisplayText()
                presenterGetDisplayText = presenter.getDisplayText();
                // read presenter.getStartStopIcon()
                presenterGetStartStopIcon = presenter.getStartStopIcon();
                // read presenter.getSaveDeleteIcon()
                presenterGetSaveDeleteIcon = presenter.getSaveDeleteIcon();
                // read presenter.getPauseResumeIcon()
                presenterGetPauseResumeIcon = presenter.getPauseResumeIcon();
            }

            if ((dirtyFlagsPresenter) != 0) {
                // Records each flag's outcome as one of a pair of bits in the local copy, for
                // example 1024 when save/discard is available and 512 otherwise.
                dirtyFlags |= ((baseCallRecordingViewHolderHasSaveOrDiscardAction) ? (1024L /* 0b10000000000L */) : (512L /* 0b1000000000L */));
            }
            if ((dirtyFlagsPresenter) != 0) {
                dirtyFlags |= ((baseCallRecordingViewHolderIsRecordingPending) ? (256L /* 0b100000000L */) : (128L /* 0b10000000L */));
            }
            if ((dirtyFlagsPresenter) != 0) {
                dirtyFlags |= ((baseCallRecordingViewHolderHasInfoText) ? (16L /* 0b10000L */) : (8L /* 0b1000L */));
            }
            if ((dirtyFlagsPresenter) != 0) {
                dirtyFlags |= ((baseCallRecordingViewHolderHasPauseResumeAction) ? (64L /* 0b1000000L */) : (32L /* 0b100000L */));
            }

            // read presenter.hasSaveOrDiscardAction() ? 0 : 8
            baseCallRecordingViewHolderHasSaveOrDiscardActionViewGONEViewVISIBLE = ((baseCallRecordingViewHolderHasSaveOrDiscardAction) ? (0) : (8));
            // read presenter.isRecordingPending() ? 0 : 8
            baseCallRecordingViewHolderIsRecordingPendingViewVISIBLEViewGONE = ((baseCallRecordingViewHolderIsRecordingPending) ? (0) : (8));
            // read presenter.hasInfoText() ? 0 : 4
            baseCallRecordingViewHolderHasInfoTextViewVISIBLEViewINVISIBLE = ((baseCallRecordingViewHolderHasInfoText) ? (0) : (4));
            // read presenter.hasPauseResumeAction() ? 0 : 8
            baseCallRecordingViewHolderHasPauseResumeActionViewGONEViewVISIBLE = ((baseCallRecordingViewHolderHasPauseResumeAction) ? (0) : (8));
        }
        if ((dirtyFlagsPresenter) != 0) {

            // Example: hasInfoText true, isRecordingPending false, hasPauseResumeAction true and
            // hasSaveOrDiscardAction false give statusText 0 (visible), playIcon 8 (gone),
            // recordingIcon 0 (visible) and stopIcon 8 (gone).
            TextViewBindingAdapter.setText(this.nameText, presenterGetRemoteNumber);
            TextViewBindingAdapter.setText(this.statusText, presenterGetPartyNumber);
            // INVISIBLE (4) is used instead of GONE here, so statusText keeps its space in the
            // layout while hidden.
            this.statusText.setVisibility(baseCallRecordingViewHolderHasInfoTextViewVISIBLEViewINVISIBLE);
            // recordingIcon shows the pause/resume drawable, stopIcon the save/delete drawable and
            // playIcon the start/stop drawable, matching the click ids each one sends.
            ImageViewBindingAdapter.setImageDrawable(this.recordingIcon, presenterGetPauseResumeIcon);
            this.recordingIcon.setVisibility(baseCallRecordingViewHolderHasPauseResumeActionViewGONEViewVISIBLE);
            TextViewBindingAdapter.setText(this.durationText, presenterGetDisplayText);
            ImageViewBindingAdapter.setImageDrawable(this.stopIcon, presenterGetSaveDeleteIcon);
            this.stopIcon.setVisibility(baseCallRecordingViewHolderHasSaveOrDiscardActionViewGONEViewVISIBLE);
            ImageViewBindingAdapter.setImageDrawable(this.playIcon, presenterGetStartStopIcon);
            this.playIcon.setVisibility(baseCallRecordingViewHolderIsRecordingPendingViewVISIBLEViewGONE);

        }
        // Listeners are attached only on a full refresh. The constructor's invalidateAll makes
        // sure this happens on the first bind.
        if ((dirtyFlags & 4) != 0) {

            this.recordingIcon.setOnClickListener(this.pauseResumeClickListener);
            this.stopIcon.setOnClickListener(this.saveDeleteClickListener);
            this.playIcon.setOnClickListener(this.startStopClickListener);
        }
    }

    /**
     * Hands the mapped views to the base class with a local field count of 0 and clears the
     * binding tags on views that carried one. It then ties the root to this binding, creates the
     * three click listeners and requests the first full bind.
     */
    @SuppressLint("RestrictedApi")
    private CallInfoBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
                , (Chronometer) bindings[12]
                , (Guideline) bindings[8]
                , (TextView) bindings[1]
                , (TextView) bindings[2]
                , (View) bindings[10]
                , (Guideline) bindings[11]
                , (Guideline) bindings[9]
                , (ImageView) bindings[5]
                , (CircleImageView) bindings[7]
                , (TextView) bindings[3]
                , (ImageView) bindings[6]
                , (ImageView) bindings[4]
                , (View) bindings[13]
        );
        this.nameText.setTag(null);
        this.statusText.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.recordingIcon.setTag(null);
        this.durationText.setTag(null);
        this.stopIcon.setTag(null);
        this.playIcon.setTag(null);
        setRootTag(root);
        // listeners
        this.pauseResumeClickListener = new ClickListener(this, 2);
        // These ids must match the onClick cases. An unknown id finds no case in the switch and
        // the tap does nothing.
        this.saveDeleteClickListener = new ClickListener(this, 3);
        this.startStopClickListener = new ClickListener(this, 1);
        // invalidate target instances;
        invalidateAll();
    }
}
