/*
 * Base binding for one user activity row with name, time and type texts plus avatar and icon
 * images. It is bound to a UserActivity and to a PresenceActivityViewHolder passed as the widget.
 * Subclasses implement both setters and decide how these fill the views, and rows are inflated
 * from the user_activity_data_binding layout through the static methods.
 */
package com.evrizo.mobile.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.widgets.PresenceActivityViewHolder;

public abstract class UserActivityDataBinding extends ViewDataBinding {
  public final ImageView avatarView;

  public final ImageView iconView;

  public final TextView nameView;

  public final TextView timeView;

  public final TextView typeView;

  protected UserActivity mUserActivity;

  protected PresenceActivityViewHolder mWidget;

  /**
   * Constructor order (name, avatar, time, type, icon) differs from the field order. With three
   * TextView parameters, a swap would still compile.
   */
  protected UserActivityDataBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView nameView, ImageView avatarView, TextView timeView, TextView typeView,
      ImageView iconView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.nameView = nameView;
    this.avatarView = avatarView;
    this.timeView = timeView;
    this.typeView = typeView;
    this.iconView = iconView;
  }

  public abstract void setUserActivity(UserActivity userActivity);

  public UserActivity getUserActivity() {
    return mUserActivity;
  }

  /**
   * Only the activity has a getter; the widget can be set but not read back through this class.
   */
  public abstract void setWidget(PresenceActivityViewHolder widget);

  public static UserActivityDataBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Delegates with the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Casts the inflated binding, so the layout must resolve to this type or the cast fails.
   */
  @Deprecated
  public static UserActivityDataBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return ((UserActivityDataBinding) ViewDataBinding.inflateInternal(inflater, R.layout.user_activity_data_binding, root, attachToRoot, component));
  }
}
