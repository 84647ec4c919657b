/*
 * Base binding for a single agent row in a selection list. It holds the bound agent and offers
 * static inflation from the agent_select_item layout, and the subclass decides how the agent is
 * shown.
 */
package com.evrizo.mobile.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.groups.DistributionGroup;

public abstract class AgentSelectItemBinding extends ViewDataBinding {
  protected DistributionGroup.AgentDTO mAgent;

  protected AgentSelectItemBinding(Object _bindingComponent, View _root, int _localFieldCount) {
    super(_bindingComponent, _root, _localFieldCount);
  }

  public abstract void setAgent(DistributionGroup.AgentDTO agent);

  public DistributionGroup.AgentDTO getAgent() {
    return mAgent;
  }

  /**
   * Inflates with the app-wide default binding component.
   */
  public static AgentSelectItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Inflates through the data binding library and casts the result, so the layout must resolve to
   * this binding type or the cast fails.
   */
  @Deprecated
  public static AgentSelectItemBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ((AgentSelectItemBinding) ViewDataBinding.inflateInternal(inflater, R.layout.agent_select_item, root, attachToRoot, component));
  }
}
