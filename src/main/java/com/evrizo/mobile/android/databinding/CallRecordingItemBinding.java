/*
 * Base binding for one call recording row. It holds references to the name, status and detail
 * texts, the photo, the timer, the primary and secondary action buttons and the layout guidelines.
 * It also carries two bound values: a recording and a view holder that acts as the row's view
 * model. The subclass implements both setters and decides which value drives the views, and rows
 * are created from the call_recording_item layout through the static inflate methods.
 */
package com.evrizo.mobile.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.rx.services.calls.model.CallRecordingDTO;
import com.evrizo.mobile.android.calls.recording.ui.CallRecordingViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

public abstract class CallRecordingItemBinding extends ViewDataBinding {
  public final Chronometer callTimerTv;

  public final Guideline callerInfoStartGuideline;

  public final TextView detailText;

  public final View divider1;

  public final Guideline guidelineActionButtons;

  public final Guideline guidelineVerticalStart;

  public final ImageView primaryButton;

  public final CircleImageView photoView;

  public final TextView nameText;

  public final TextView statusText;

  public final ImageView secondaryButton;

  public final View view2;

  protected CallRecordingDTO mCallRecording;

  protected CallRecordingViewHolder mViewModel;

  /**
   * The parameter order differs from the field order. Subclasses must pass views in exactly this
   * sequence, and because several parameters share a type, a swap would still compile.
   */
  protected CallRecordingItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Chronometer callTimerTv, Guideline callerInfoStartGuideline, TextView nameText,
      TextView statusText, View divider1, Guideline guidelineActionButtons,
      Guideline guidelineVerticalStart, ImageView primaryButton, CircleImageView photoView,
      TextView detailText, ImageView secondaryButton, View view2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.callTimerTv = callTimerTv;
    this.callerInfoStartGuideline = callerInfoStartGuideline;
    this.nameText = nameText;
    this.statusText = statusText;
    this.divider1 = divider1;
    this.guidelineActionButtons = guidelineActionButtons;
    this.guidelineVerticalStart = guidelineVerticalStart;
    this.primaryButton = primaryButton;
    this.photoView = photoView;
    this.detailText = detailText;
    this.secondaryButton = secondaryButton;
    this.view2 = view2;
  }

  public abstract void setCallRecording(CallRecordingDTO callRecording);

  public CallRecordingDTO getCallRecording() {
    return mCallRecording;
  }

  /**
   * No getter is declared for the view model, unlike the recording.
   */
  public abstract void setViewModel(CallRecordingViewHolder viewModel);

  /**
   * Delegates with the default binding component.
   */
  public static CallRecordingItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Casts the inflated binding, so the layout must map to this type.
   */
  @Deprecated
  public static CallRecordingItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ((CallRecordingItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.call_recording_item, root, attachToRoot, component));
  }
}
