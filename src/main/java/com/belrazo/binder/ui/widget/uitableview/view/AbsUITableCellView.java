/*
 * Base class for table cells that carry an optional accessory image on the right. After inflation
 * it finds that image, widens its tap area, and lets callers change its picture or hide it. Taps
 * anywhere on the cell are forwarded with the cell's index path. Taps and long presses on the
 * accessory itself go to a separate internal listener. Subclasses call super.initChildViews so
 * that accessoryView and its touch delegate are set up.
 */
package com.belrazo.binder.ui.widget.uitableview.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;

import com.belrazo.binder.ui.widget.uitableview.adapter.UITableViewInternalAccessoryListener;
import com.belrazo.binder.ui.widget.uitableview.listener.OnCellClickListener;
import com.belrazo.binder.ui.widget.uitableview.model.AccessoryType;
import com.belrazo.binder.ui.widget.uitableview.model.IndexPath;
import com.belrazo.sdk.R;

public abstract class AbsUITableCellView extends UITableItemView implements View.OnClickListener {

    protected ImageView accessoryView;
    protected OnCellClickListener onCellClickListener;

    public AbsUITableCellView(Context context, IndexPath indexPath) {
        super(context, indexPath);
        // Registers the cell as its own click listener, so a tap anywhere on it arrives at onClick
        // below.
        super.setOnClickListener(this);
    }

    /**
     * Builds a task that enlarges child's tap area by the given margins, and negative margins
     * count as 0. For example, a 20x20 child at (100,10) with 30 on each side gets the bounds
     * (70,-20)-(150,60). The new delegate replaces any earlier delegate on parent.
     */
    protected static Runnable getTouchDelegateAction(final View parent, final View child, final int extraPaddingTop,
                                                     final int extraPaddingBottom, final int extraPaddingLeft, final int extraPaddingRight) {
        return new Runnable() {
            @Override
            public void run() {
                Rect bounds = new Rect();
                child.getHitRect(bounds);

                bounds.top -= Math.max(0, extraPaddingTop);
                bounds.bottom += Math.max(0, extraPaddingBottom);
                bounds.left -= Math.max(0, extraPaddingLeft);
                bounds.right += Math.max(0, extraPaddingRight);

                TouchDelegate touchDelegate = new TouchDelegate(bounds, child);
                parent.setTouchDelegate(touchDelegate);
            }
        };
    }

    @Override
    protected void initChildViews() {
        accessoryView = (ImageView) findViewById(R.id.accessory);
        setDefaultBackgroundColor();
        if (accessoryView != null) {
            // The task is posted rather than run now because getHitRect only reports real bounds
            // after layout. The margin is 30 pixels on every side.
            this.post(getTouchDelegateAction(this, accessoryView, 30, 30, 30, 30));
        }
    }

    @Override
    public void onClick(View v) {
        if (onCellClickListener != null) {
            onCellClickListener.onCellClick(v, indexPath);
        }
    }

    /**
     * All three overloads dereference accessoryView without a check, so the layout must contain
     * it. NONE hides the accessory. Any value other than DISCLOSURE or CHECKMARK makes it visible
     * but keeps its previous image. A null type passes the NONE test and then throws at the
     * switch.
     */
    public void setAccessory(AccessoryType type) {
        if (type == AccessoryType.NONE) {
            accessoryView.setVisibility(View.GONE);
        } else {
            accessoryView.setVisibility(View.VISIBLE);
            switch (type) {
                case DISCLOSURE:
                    accessoryView.setImageResource(R.drawable.accessory_disclosure);
                    break;
                case CHECKMARK:
                    accessoryView.setImageResource(R.drawable.acessory_checkmark);
                    break;
            }
        }
    }

    @Override
    public void setIndexPath(IndexPath indexPath) {
        super.setIndexPath(indexPath);
        setBackgroundColor(colorLineDefault, colorLinePressed);
    }

    @Override
    public void setInternalAccessoryListener(final UITableViewInternalAccessoryListener listener) {
        // The handlers read the indexPath field when the tap happens, so a cell rebound through
        // setIndexPath reports its new position. The listener is stored even when there is no
        // accessory view. On a long press, the listener's return value decides whether the press
        // is consumed.
        if (listener != null && accessoryView != null ) {
            accessoryView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onCellAccessoryClick(v,indexPath);
                }
            });
            accessoryView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return listener.onCellAccessoryLongClick(v,indexPath);
                }
            });
        }
        internalAccessoryListener = listener;
    }

    public void setOnCellClickListener(OnCellClickListener cellClickListener) {
        this.onCellClickListener = cellClickListener;
    }

    public void setAccessory(Drawable drawable) {
        // Null hides the accessory rather than clearing its image.
        if (drawable == null) {
            accessoryView.setVisibility(View.GONE);
        } else {
            accessoryView.setVisibility(View.VISIBLE);
            accessoryView.setImageDrawable(drawable);
        }
    }

    public void setAccessory(int res) {
        // Resource id 0 means no image and hides the accessory.
        if (res == 0) {
            accessoryView.setVisibility(View.GONE);
        } else {
            accessoryView.setVisibility(View.VISIBLE);
            accessoryView.setImageResource(res);
        }
    }
}
