/*
 * Binds one agent row. The root frame and a single name view come from a two-slot bindings array,
 * and on rebind the name view shows the first name, a space and the last name. Bit 0x1 marks a new
 * agent and 0x2 a full invalidation. setAgent sets its bit and requests a rebind; executeBindings
 * clears the mask under the lock and updates the text when either bit is set.
 */
package com.evrizo.mobile.android.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.evrizo.mobile.android.groups.DistributionGroup;

public class AgentSelectItemBindingImpl extends AgentSelectItemBinding {
  private static final ViewDataBinding.IncludedLayouts sIncludes = null;

  private static final SparseIntArray sViewsWithIds;

  static {
    // No ids or includes: the root at index 0 and the name view at index 1 are located through
    // their binding tags alone.
    sViewsWithIds = null;
  }

  private final FrameLayout container;

  private final TextView nameView;

  /**
   * Starts with every bit set until the constructor's invalidateAll replaces it with 0x2.
   */
  private long mDirtyFlags = -1;

  public AgentSelectItemBindingImpl(DataBindingComponent bindingComponent, View root) {
    this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }

  private AgentSelectItemBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    // Zero local fields, so nothing observable is watched and onFieldChange always returns false.
    super(bindingComponent, root, 0);
    this.container = (FrameLayout) bindings[0];
    this.container.setTag(null);
    this.nameView = (TextView) bindings[1];
    this.nameView.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Sets only 0x2, which the 0x3 test in executeBindings accepts, so the first pass writes
        // the name.
        mDirtyFlags = 2;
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
  public void setAgent(DistributionGroup.AgentDTO Agent) {
    this.mAgent = Agent;
    synchronized(this) {
        // 0x1 & 0x3 is non-zero, so the next pass recomputes the name.
        mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(4);
    super.requestRebind();
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    // Reading and clearing under the lock lets a concurrent setAgent leave its bit for the
    // following pass.
    synchronized(this) {
        dirtyFlags = mDirtyFlags;
        mDirtyFlags = 0;
    }
    DistributionGroup.AgentDTO agent = mAgent;
    String agentFirstNameJavaLangStringAgentLastName = null;
    String agentFirstName = null;
    String agentFirstNameJavaLangStringAgentLastNameAgentLastName = null;
    String agentLastName = null;

    // Java string concatenation writes a null part as the text "null". For example, first name
    // "Ann" with a null last name gives "Ann null", and a null agent gives "null null".
    if ((dirtyFlags & 0x3L) != 0) {

        if (agent != null) {
            // read agent.firstName
            agentFirstName = agent.getFirstName();
            // read agent.lastName
            agentLastName = agent.getLastName();
        }


        // read (agent.firstName) + (" ")
        agentFirstNameJavaLangStringAgentLastName = (agentFirstName) + (" ");


        // read ((agent.firstName) + (" ")) + (agent.lastName)
        agentFirstNameJavaLangStringAgentLastNameAgentLastName = (agentFirstNameJavaLangStringAgentLastName) + (agentLastName);
    }
    // Same mask as above, so the text is set exactly when the name was recomputed.
    if ((dirtyFlags & 0x3L) != 0) {
        TextViewBindingAdapter.setText(this.nameView, agentFirstNameJavaLangStringAgentLastNameAgentLastName);
    }
  }
  /* flag mapping
        flag 0 (0x1L): agent
        flag 1 (0x2L): invalidateAll
    flag mapping end*/
}
