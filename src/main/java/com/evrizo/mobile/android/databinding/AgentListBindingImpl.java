/*
 * Maps the inflated agent list view tree into the parent's fields, tracks in a bit mask what needs
 * redrawing, and on rebind writes the agent's display name into the title. Bit 0x1 marks a change
 * in the included bottom bar, 0x2 a new agent and 0x4 a full invalidation. Setters and child
 * notifications only set bits and request a rebind. executeBindings later reads and clears the
 * mask under the instance lock, updates only the views that the set bits touch, and always
 * forwards to the bottom bar binding.
 */
package com.evrizo.mobile.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.groups.DistributionGroup;

public class AgentListBindingImpl extends AgentListBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  private static final SparseIntArray sViewsWithIds;

  static {
    // Seven slots in the bindings array. Slot 2 under the root (index 0) is filled by the included
    // modals_bottom_bar layout, so bindings[2] arrives as a ModalsBottomBarBinding.
    sIncludes = new ViewDataBinding.IncludedLayouts(7);
    sIncludes.setIncludes(0, new String[] {"modals_bottom_bar"}, new int[] {2}, new int[] {R.layout.modals_bottom_bar});
    // Views reached by id, keyed to their index in the bindings array (app bar 3, toolbar 4, list
    // 5, divider 6). The title at index 1 is not listed here.
    sViewsWithIds = new SparseIntArray();
    sViewsWithIds.put(R.id.id_appbar, 3);
    sViewsWithIds.put(R.id.toolbar, 4);
    sViewsWithIds.put(R.id.recycler_view, 5);
    sViewsWithIds.put(R.id.view, 6);
  }

  private final RelativeLayout mboundView0;

  /**
   * Starts with every bit set. The constructor's invalidateAll then replaces it with 0x4.
   */
  private long mDirtyFlags = -1;

  public AgentListBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
  }

  private AgentListBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // One local field is declared, the observed bottom bar binding, which reaches onFieldChange as
    // localFieldId 0.
    super(bindingComponent, root, 1
        , (ModalsBottomBarBinding) bindings[2]
        , (AppBarLayout) bindings[3]
        , (RecyclerView) bindings[5]
        , (TextView) bindings[1]
        , (Toolbar) bindings[4]
        , (View) bindings[6]
        );
    this.mboundView0 = (RelativeLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.titleText.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Sets only 0x4. executeBindings tests 0x6, and 4 & 6 = 4, so the title is rebound even
        // when no agent is set; in that case it is given null text.
        mDirtyFlags = 4;
    }
    // The included bar is invalidated as well, because its own flags are not covered by this mask.
    modalsBottomBar.invalidateAll();
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    // Pending work in the child counts as pending for this parent.
    if (modalsBottomBar.hasPendingBindings()) {
        return true;
    }
    return false;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Only local field 0 (the bottom bar) is observed; any other id reports no change.
    switch (localFieldId) {
        case 0 :
            return onModalsChanged((ModalsBottomBarBinding) object, fieldId);
    }
    return false;
  }
  private boolean onModalsChanged(ModalsBottomBarBinding modalsBottomBar, int fieldId) {
    // field id 0 means every property changed
    if (fieldId == 0) {
      synchronized(this) {
          // Sets bit 0x1, which executeBindings does not test for the title, so a bar change
          // reaches the screen only through executeBindingsOn(modalsBottomBar).
          mDirtyFlags |= 0x1L;
      }
      return true;
    }
    // A change to one specific property returns false, so no rebind is scheduled for it.
    return false;
  }

  @Override
  public void setAgent(DistributionGroup.AgentDTO Agent) {
    this.mAgent = Agent;
    synchronized(this) {
        // The agent bit is marked before the rebind request, so the next pass refreshes the title.
        mDirtyFlags |= 0x2L;
    }
    notifyPropertyChanged(24);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
        // Snapshot and clear under the lock, so a setter running at the same time sets bits for
        // the next pass instead of losing them.
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    String stringValente = null;
    DistributionGroup.AgentDTO agent = mAgent;

    // Example: after setAgent alone the mask is 0x2, and 2 & 6 = 2, so displayName is read; a null
    // agent leaves the text null.
    if ((dirtyFlags & 0x6L) != 0) {

        if (agent != null) {
            // read agent.displayName
            stringValente = agent.getDisplayName();
        }
    }
    if ((dirtyFlags & 0x6L) != 0) {
        TextViewBindingAdapter.setText(this.titleText, stringValente);
    }
    // Runs last and unconditionally, letting the bottom bar apply its own pending bindings.
    executeBindingsOn(modalsBottomBar);
  }
  /* flag mapping
        flag 0 (0x1L): modalsBottomBar
        flag 1 (0x2L): agent
        flag 2 (0x4L): invalidateAll
    flag mapping end*/
}
