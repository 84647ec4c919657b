/*
 * Binds a PresenceActivityViewHolder (the widget) and a UserActivity onto a user row, and routes
 * two taps back to the widget. setWidget sets bit 0x1 and setUserActivity sets bit 0x2, each under
 * the lock, before requesting a rebind; invalidateAll sets 0x4. executeBindings refreshes the
 * widget views under mask 0x5 and the user texts under mask 0x6, so 0x4 refreshes both and also
 * attaches the click listeners. Click id 1 calls sendAvailability and id 2 calls showTimedPicker.
 */
package com.evrizo.mobile.android.databinding;

import android.view.View;

import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.generated.callback.ClickListener;
import com.evrizo.mobile.android.widgets.PresenceActivityViewHolder;

public class UserItemBinding extends UserActivityDataBinding implements ClickListener.ClickHandler {

    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final android.util.SparseIntArray sViewsWithIds;
    private final View.OnClickListener mCallback1;
    private final View.OnClickListener mCallback2;
    // views
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // imageView5 is found by id into slot 5 of the six-slot bindings array.
        sViewsWithIds.put(R.id.imageView5, 5);
    }

    @Override
    public final void onClick(int sourceId, android.view.View callbackArg_0) {
        // The id comes from the ClickListener that fired. A tap while no widget is set does
        // nothing.
        switch (sourceId) {
            case 1: {
                // localize variables for thread safety
                // user
                PresenceActivityViewHolder user = mWidget;
                // user != null
                boolean userJavaLangObjectNull = false;

                userJavaLangObjectNull = (user) != (null);
                if (userJavaLangObjectNull) {
                    user.sendAvailability();
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // user
                PresenceActivityViewHolder user = mWidget;
                // user != null
                boolean userJavaLangObjectNull = false;

                userJavaLangObjectNull = (user) != (null);
                if (userJavaLangObjectNull) {
                    user.showTimedPicker();
                }
                break;
            }
        }
    }

    public UserItemBinding(DataBindingComponent bindingComponent, View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }

    /**
     * Slots 1 to 5 go to the superclass in its constructor's order, and slot 0 is the root layout.
     */
    private UserItemBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0,
                (android.widget.TextView) bindings[1], (android.widget.ImageView) bindings[3],
                (android.widget.TextView) bindings[2], (android.widget.TextView) bindings[4]
                , (android.widget.ImageView) bindings[5]
        );
        this.nameView.setTag(null);
        this.avatarView.setTag(null);
        this.timeView.setTag(null);
        this.typeView.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // listeners
        mCallback1 = new ClickListener(this, 2);
        mCallback2 = new ClickListener(this, 1);
        invalidateAll();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Sets only the widget bit 0x1, so the next pass refreshes the status icon, note visibility
     * and description but not the name or time texts.
     */
    @Override
    public void setWidget(PresenceActivityViewHolder Widget) {
        this.mWidget = Widget;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(16);
        super.requestRebind();
    }

    /**
     * Sets only bit 0x2. With flags 0x2, 0x2 & 0x5 is zero and 0x2 & 0x6 is nonzero, so only the
     * nameView and timeView texts are rebound.
     */
    @Override
    public void setUserActivity(UserActivity UserActivity) {
        this.mUserActivity = UserActivity;
        synchronized (this) {
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the bits in one locked step, so a setter racing this pass is picked up
        // by the next one.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // widget
        PresenceActivityViewHolder widget = mWidget;
        // userActivity
        UserActivity userActivity = mUserActivity;
        // userActivity.name
        java.lang.String userActivityName = null;
        // userActivity.phone
        java.lang.String userActivityTime = null;
        // widget.description
        java.lang.String widgetNumberViewJavaLangStringWidgetSubtitle = null;
        // widget.statusIcon
        android.graphics.drawable.Drawable widgetStatusIcon = null;
        // widget.hasNote ? VISIBLE : GONE
        int widgetTimeViewVISIBLEWidgetTimer = 0;

        if ((dirtyFlags & 0x5L) != 0) {
            // widget.hasNote
            boolean widgetNoteLogic = false;

            // With no widget, hasNote stays false, so timeView is GONE and the icon and
            // description are null.
            if (widget != null) {
                // read widget.statusIcon
                widgetStatusIcon = widget.getStatusIcon();
                widgetNoteLogic = widget.hasNote();
                widgetNumberViewJavaLangStringWidgetSubtitle = widget.getDescription();
            }
            if ((dirtyFlags & 0x5L) != 0) {
                if (widgetNoteLogic) {
                    dirtyFlags |= 0x10L;
                } else {
                    dirtyFlags |= 0x8L;
                }
            }
            // GONE rather than INVISIBLE, so a widget without a note frees timeView's space.
            widgetTimeViewVISIBLEWidgetTimer = ((widgetNoteLogic) ? (View.VISIBLE) : (View.GONE));
        }
        if ((dirtyFlags & 0x6L) != 0) {
            // timeView is filled from getPhone. A null activity leaves both texts null.
            if (userActivity != null) {
                // read userActivity.name
                userActivityName = userActivity.getName();
                // read userActivity.phone
                userActivityTime = userActivity.getPhone();
            }
        }
        // batch finished
        if ((dirtyFlags & 0x5L) != 0) {
            // nameView is written by both branches: this one sets its start icon, and the user
            // branch sets its text.
            TextViewBindingAdapter.setDrawableStart(this.nameView, widgetStatusIcon);
            this.timeView.setVisibility(widgetTimeViewVISIBLEWidgetTimer);
            TextViewBindingAdapter.setText(this.typeView, widgetNumberViewJavaLangStringWidgetSubtitle);
        }
        if ((dirtyFlags & 0x6L) != 0) {
            TextViewBindingAdapter.setText(this.nameView, userActivityName);
            TextViewBindingAdapter.setText(this.timeView, userActivityTime);
        }
        // The listeners are fixed, so they are attached only on a full refresh.
        if ((dirtyFlags & 0x4L) != 0) {
            this.avatarView.setOnClickListener(mCallback1);
            this.mboundView0.setOnClickListener(mCallback2);
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}
