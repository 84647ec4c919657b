/*
 * Holds typed references to the views of an agent list screen (app bar, toolbar, title text, list,
 * divider and an included bottom bar binding) plus the bound agent. Concrete subclasses fill these
 * fields and implement setAgent, which stores the agent that getAgent returns.
 */
package com.evrizo.mobile.android.databinding;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.evrizo.mobile.android.groups.DistributionGroup;

public abstract class AgentListBinding extends ViewDataBinding {
  public final AppBarLayout appBar;

  public final View divider;

  public final ModalsBottomBarBinding modalsBottomBar;

  public final RecyclerView recyclerView;

  public final TextView titleText;

  public final Toolbar toolbar;

  protected DistributionGroup.AgentDTO mAgent;

  protected AgentListBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ModalsBottomBarBinding modalsBottomBar, AppBarLayout appBar, RecyclerView recyclerView,
      TextView titleText, Toolbar toolbar, View divider) {
    super(_bindingComponent, _root, _localFieldCount);
    this.modalsBottomBar = modalsBottomBar;
    // Registers the included bottom bar binding as a child, so its rebinds run through this parent
    // binding instead of on their own.
    setContainedBinding(this.modalsBottomBar);
    this.appBar = appBar;
    this.recyclerView = recyclerView;
    this.titleText = titleText;
    this.toolbar = toolbar;
    this.divider = divider;
  }

  public abstract void setAgent(DistributionGroup.AgentDTO agent);

  public DistributionGroup.AgentDTO getAgent() {
    return mAgent;
  }
}
