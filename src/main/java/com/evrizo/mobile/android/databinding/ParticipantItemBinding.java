/*
 * Base binding for a participant row made of two checkable text views, a name and a detail line,
 * bound to a Participant. It also declares a listener setter that takes the add-participant
 * dialog; what that setter does is left to the subclass.
 */
package com.evrizo.mobile.android.databinding;

import android.view.View;
import android.widget.CheckedTextView;

import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.conference.AddParticipantDialog;
import com.evrizo.mobile.android.conference.Participant;

public abstract class ParticipantItemBinding extends ViewDataBinding {
  public final CheckedTextView detailView;

  public final CheckedTextView nameView;

  protected Participant mParticipant;

  protected ParticipantItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckedTextView nameView, CheckedTextView detailView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.nameView = nameView;
    this.detailView = detailView;
  }

  public abstract void setListener(AddParticipantDialog listener);

  public abstract void setParticipant(Participant participant);
}
