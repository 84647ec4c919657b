/*
 * Base binding for a bottom bar made of three LinearLayout containers (left, middle and right)
 * with no bound variables. AgentListBinding includes it as a child and reaches the containers
 * through these fields.
 */
package com.evrizo.mobile.android.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;

public abstract class ModalsBottomBarBinding extends ViewDataBinding {
  public final LinearLayout leftContainer;

  public final LinearLayout middleContainer;

  public final LinearLayout rightContainer;

  protected ModalsBottomBarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout leftContainer, LinearLayout middleContainer, LinearLayout rightContainer) {
    super(_bindingComponent, _root, _localFieldCount);
    this.leftContainer = leftContainer;
    this.middleContainer = middleContainer;
    this.rightContainer = rightContainer;
  }
}
