/*
 * Binds a call recording row to a CallRecordingViewHolder. On rebind it reads the holder's display
 * name, device name, status text, icons and flags and writes them into the texts and the two image
 * buttons, and it routes taps on those buttons back to the holder. The dirty mask uses 0x2 for a
 * new view model and 0x4 for a full invalidation; bits 0x8 to 0x100 are set in a local copy during
 * a pass to record each boolean's branch. The click listeners are created once and attached only
 * on a full invalidation, while every content update passes the 0x6 test.
 */
package com.evrizo.mobile.android.databinding;

import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.ImageViewBindingAdapter;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.generated.callback.ClickListener;
import com.evrizo.mobile.android.rx.services.calls.model.CallRecordingDTO;
import com.evrizo.mobile.android.calls.recording.ui.CallRecordingViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

public class CallRecordingItemBindingImpl extends CallRecordingItemBinding implements ClickListener.ClickHandler {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;

  static {
    // Views reached by id, with their index in the thirteen-slot bindings array. Indices 1 to 5
    // (name, status, primary button, detail, secondary button) are not listed here.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.photoFrame, 6);
    sViewsWithIds.put(R.id.caller_info_start_guideline, 7);
    sViewsWithIds.put(R.id.guideline_vertical_start, 8);
    sViewsWithIds.put(R.id.divider1, 9);
    sViewsWithIds.put(R.id.call_timer_tv, 10);
    sViewsWithIds.put(R.id.guideline_action_buttons, 11);
    sViewsWithIds.put(R.id.view2, 12);
  }

  private final ConstraintLayout rootLayout;

  private final View.OnClickListener mCallback16;

  private final View.OnClickListener mCallback17;

  private long mDirtyFlags = -1;

  public CallRecordingItemBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
  }

  private CallRecordingItemBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Index to parameter mapping: 10 timer, 7, 11 and 8 guidelines, 1 name, 2 status, 9 divider, 4
    // primary button, 6 photo, 3 detail, 5 secondary button, 12 view2.
    super(bindingComponent, root, 0, (Chronometer) bindings[10], (Guideline) bindings[7], (TextView) bindings[1], (TextView) bindings[2], (View) bindings[9], (Guideline) bindings[11], (Guideline) bindings[8], (ImageView) bindings[4], (CircleImageView) bindings[6], (TextView) bindings[3], (ImageView) bindings[5], (View) bindings[12]);
    this.nameText.setTag(null);
    this.statusText.setTag(null);
    this.rootLayout = (ConstraintLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.primaryButton.setTag(null);
    this.detailText.setTag(null);
    this.secondaryButton.setTag(null);
    setRootTag(root);
    // Source ids 1 and 2 select the branch in onClick. The listeners are created before
    // invalidateAll, so they already exist when the first pass attaches them.
    mCallback16 = new ClickListener(this, 1);
    mCallback17 = new ClickListener(this, 2);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x4 alone passes both the 0x6 content test and the 0x4 listener test, so the first pass
        // sets both content and listeners.
        mDirtyFlags = 4;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void setCallRecording(CallRecordingDTO CallRecording) {
    this.mCallRecording = CallRecording;
  }

  @Override
  public void setViewModel(CallRecordingViewHolder ViewModel) {
    this.mViewModel = ViewModel;
    synchronized(this) {
        // Sets 0x2, which passes the 0x6 test but not the 0x4 test, so a new holder refreshes
        // content without reattaching listeners.
        mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(16);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // Snapshot and clear under the lock, so a setter that races with this pass leaves its bit
        // for the next one.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    // Read once into a local, so the whole pass works with a single holder reference.
    CallRecordingViewHolder viewModel = mViewModel;
    String viewModelGetDisplayName = null;
    boolean viewModelHasDeviceName = false;
    Drawable viewModelGetSaveIcon = null;
    String viewModelGetDeviceName = null;
    boolean viewModelCanPauseOrResume = false;
    int viewModelCanSaveOrDiscardViewVISIBLEViewGONE = 0;
    Drawable viewModelGetPauseIcon = null;
    boolean viewModelCanSaveOrDiscard = false;
    int viewModelHasDeviceNameViewVISIBLEViewINVISIBLE = 0;
    CharSequence viewModelGetStatusText = null;
    int viewModelCanPauseOrResumeViewVISIBLEViewGONE = 0;

    if ((dirtyFlags & 0x6L) != 0) {

        // With a null holder every value keeps its default: null texts and icons and false flags.
        // Those flags hide the status view (INVISIBLE) and both buttons (GONE).
        if (viewModel != null) {
            // read viewModel.pauseIcon
            viewModelGetPauseIcon = viewModel.getPauseIcon();
            // read viewModel.canSaveOrDiscard
            viewModelCanSaveOrDiscard = viewModel.canSaveOrDiscard();
            // read viewModel.displayName
            viewModelGetDisplayName = viewModel.getDisplayName();
            // read viewModel.hasDeviceName
            viewModelHasDeviceName = viewModel.hasDeviceName();
            // read viewModel.canPauseOrResume
            viewModelCanPauseOrResume = viewModel.canPauseOrResume();
            // read viewModel.deviceName
            viewModelGetDeviceName = viewModel.getDeviceName();
            // read viewModel.statusText
            viewModelGetStatusText = viewModel.getStatusText();
            // read viewModel.saveIcon
            viewModelGetSaveIcon = viewModel.getSaveIcon();
        }
        // Records each boolean's branch in the local mask only; mDirtyFlags is not affected.
        if(viewModelHasDeviceName) {
                dirtyFlags |= 0x10L;
        }
        else {
                dirtyFlags |= 0x8L;
        }
        if(viewModelCanPauseOrResume) {
                dirtyFlags |= 0x40L;
        }
        else {
                dirtyFlags |= 0x20L;
        }
        if(viewModelCanSaveOrDiscard) {
                dirtyFlags |= 0x100L;
        }
        else {
                dirtyFlags |= 0x80L;
        }


        // read viewModel.hasDeviceName ? View.VISIBLE : View.INVISIBLE
        viewModelHasDeviceNameViewVISIBLEViewINVISIBLE = ((viewModelHasDeviceName) ? (0) : (4));
        // read viewModel.canPauseOrResume ? View.VISIBLE : View.GONE
        viewModelCanPauseOrResumeViewVISIBLEViewGONE = ((viewModelCanPauseOrResume) ? (0) : (8));
        // read viewModel.canSaveOrDiscard ? View.VISIBLE : View.GONE
        viewModelCanSaveOrDiscardViewVISIBLEViewGONE = ((viewModelCanSaveOrDiscard) ? (0) : (8));
    }
    if ((dirtyFlags & 0x6L) != 0) {
        TextViewBindingAdapter.setText(this.nameText, viewModelGetDisplayName);
        TextViewBindingAdapter.setText(this.statusText, viewModelGetDeviceName);
        // INVISIBLE keeps the status view's space in the layout, whereas GONE on the buttons
        // removes their space.
        this.statusText.setVisibility(viewModelHasDeviceNameViewVISIBLEViewINVISIBLE);
        // The holder is not observed, so icons and visibility change only when a pass runs with
        // 0x2 or 0x4 set.
        ImageViewBindingAdapter.setImageDrawable(this.primaryButton, viewModelGetPauseIcon);
        this.primaryButton.setVisibility(viewModelCanPauseOrResumeViewVISIBLEViewGONE);
        TextViewBindingAdapter.setText(this.detailText, viewModelGetStatusText);
        ImageViewBindingAdapter.setImageDrawable(this.secondaryButton, viewModelGetSaveIcon);
        this.secondaryButton.setVisibility(viewModelCanSaveOrDiscardViewVISIBLEViewGONE);
    }
    if ((dirtyFlags & 0x4L) != 0) {
        // Attached only on a full invalidation. onClick reads mViewModel at tap time, so swapping
        // holders later needs no reattachment.
        this.primaryButton.setOnClickListener(mCallback16);
        this.secondaryButton.setOnClickListener(mCallback17);
    }
  }

  @Override
  public final void onClick(int sourceId, View callbackArg_0) {
    switch(sourceId) {
      case 1: {
        // localize variables for thread safety
        boolean viewModelJavaLangObjectNull = false;
        // Taps reach whichever holder is current when the tap happens; with none set, the tap does
        // nothing.
        CallRecordingViewHolder viewModel = mViewModel;


        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            viewModel.togglePause();
        }
        break;
      }
      // Secondary button taps go to toggleSave on the current holder and are likewise skipped when
      // no holder is set.
      case 2: {
        // localize variables for thread safety
        boolean viewModelJavaLangObjectNull = false;
        CallRecordingViewHolder viewModel = mViewModel;


        viewModelJavaLangObjectNull = (viewModel) != (null);
        if (viewModelJavaLangObjectNull) {


            viewModel.toggleSave();
        }
        break;
      }
    }
  }
  /* flag mapping
        flag 1 (0x2L): viewModel
        flag 2 (0x4L): invalidateAll
        flag 3 (0x8L): viewModel.hasDeviceName is false
        flag 4 (0x10L): viewModel.hasDeviceName is true
        flag 5 (0x20L): viewModel.canPauseOrResume is false
        flag 6 (0x40L): viewModel.canPauseOrResume is true
        flag 7 (0x80L): viewModel.canSaveOrDiscard is false
        flag 8 (0x100L): viewModel.canSaveOrDiscard is true
    flag mapping end*/
}
