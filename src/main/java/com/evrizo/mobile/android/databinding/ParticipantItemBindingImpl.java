/*
 * Binds a participant row. On rebind it writes the participant's display name into the name view
 * and the contact address into the detail view, and hides the detail view when the address is null
 * or empty. The mask uses 0x2 for a new participant and 0x4 for a full invalidation, and bits 0x8
 * and 0x10 record locally which visibility branch was taken. Only setParticipant affects the
 * views; the listener setter stores nothing.
 */
package com.evrizo.mobile.android.databinding;

import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.evrizo.mobile.android.conference.AddParticipantDialog;
import com.evrizo.mobile.android.conference.Participant;

public class ParticipantItemBindingImpl extends ParticipantItemBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;

  static {
    sViewsWithIds = null;
  }

  private final LinearLayout rootLayout;

  private long mDirtyFlags = -1;

  public ParticipantItemBindingImpl(DataBindingComponent bindingComponent, View root) {
    // Three slots: 0 root, 1 name, 2 detail. There are no ids or includes.
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private ParticipantItemBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0, (CheckedTextView) bindings[1], (CheckedTextView) bindings[2]);
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.nameView.setTag(null);
    this.detailView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // 0x4 passes the 0x6 test, so the first pass sets both texts to null and hides the detail
        // view, because TextUtils.isEmpty(null) is true.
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
  public void setListener(AddParticipantDialog Listener) {
    // ignore
  }

  @Override
  public void setParticipant(Participant Participant) {
    this.mParticipant = Participant;
    synchronized(this) {
        // 0x2 alone also passes 0x6 (2 & 6 = 2), so each new participant refreshes both views.
        mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(23);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // Clearing under the lock lets a concurrent setParticipant set bits for the next pass.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    Participant participant = mParticipant;
    String stringContactAddressParticipant = null;
    String stringDisplayNameParticipant = null;
    boolean participantContactAddressNameViewAndroidStringUtilsIsEmptyParticipantContactAddress = false;
    int participantContactAddressNameViewAndroidStringUtilsIsEmptyParticipantContactAddressViewGONEViewVISIBLE = 0;

    if ((dirtyFlags & 0x6L) != 0) {

        // A null participant leaves both strings null, which gives an empty name and a hidden
        // detail line.
        if (participant != null) {
            // read participant.contactAddress
            stringContactAddressParticipant = participant.getContactAddress();
            // read participant.displayName
            stringDisplayNameParticipant = participant.getDisplayName();
        }


        // read android.text.TextUtils.isEmpty(participant.contactAddress)
        participantContactAddressNameViewAndroidStringUtilsIsEmptyParticipantContactAddress = TextUtils.isEmpty(stringContactAddressParticipant);
        // Always true here, because the enclosing block already required 0x6; it only picks the
        // branch bit.
        if((dirtyFlags & 0x6L) != 0) {
            if(participantContactAddressNameViewAndroidStringUtilsIsEmptyParticipantContactAddress) {
                    dirtyFlags |= 0x10L;
            }
            else {
                    dirtyFlags |= 0x8L;
            }
        }


        // read android.text.TextUtils.isEmpty(participant.contactAddress) ? View.GONE : View.VISIBLE
        participantContactAddressNameViewAndroidStringUtilsIsEmptyParticipantContactAddressViewGONEViewVISIBLE = ((participantContactAddressNameViewAndroidStringUtilsIsEmptyParticipantContactAddress) ? (8) : (0));
    }
    if ((dirtyFlags & 0x6L) != 0) {
        TextViewBindingAdapter.setText(this.nameView, stringDisplayNameParticipant);
        // Example: an address of "" makes isEmpty true, giving 8 (GONE); an address of "x" gives 0
        // (VISIBLE).
        this.detailView.setVisibility(participantContactAddressNameViewAndroidStringUtilsIsEmptyParticipantContactAddressViewGONEViewVISIBLE);
        // The detail text is set even when the view is hidden, so an empty address clears any
        // earlier text.
        TextViewBindingAdapter.setText(this.detailView, stringContactAddressParticipant);
    }
  }
  /* flag mapping
        flag 1 (0x2L): participant
        flag 2 (0x4L): invalidateAll
        flag 3 (0x8L): android.text.TextUtils.isEmpty(participant.contactAddress) is false
        flag 4 (0x10L): android.text.TextUtils.isEmpty(participant.contactAddress) is true
    flag mapping end*/
}
