/*
 * Holds the thumbnail area of a video meeting and shows one of three children at a time, chosen by
 * viewMode: a collapsed view with a single thumbnail, an expanded list of all thumbnails, or a
 * lone restore icon. Callers report participants through addVideoRoster, updateVideoRoster and
 * removeVideoRoster, and the meeting layout through setVideoWindowMode; these update the shared
 * rosters list and presenterRoster, then refresh the collapsed view and the restore icon. Hiding
 * the container removes every child, while showing it rebuilds the child that matches the
 * remembered viewMode. onMeasure and onLayout size the container from whichever child is attached,
 * and thumbnail display, hide and tap events go to OnThumbsListener.
 */
package com.belrazo.binder.ui.meet.video.thumbs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.video.E_AVVideoWindowMode;
import com.belrazo.binder.ui.meet.video.MXVideoRoster;
import com.belrazo.binder.ui.meet.video.main.MXVideoCollapsedView;
import com.belrazo.binder.ui.meet.video.main.MXVideoThumbItem;
import com.belrazo.sdk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * the container of the videos os two people's video and support expand/Minimize/close video size
 */
public class MXVideoThumbsContainerView extends FrameLayout
        implements AdapterView.OnItemClickListener, MXVideoCollapsedView.OnCollapsedViewListener,
        MXVideoThumbsListView.OnItemChangedListener {
    private static final String logTag = MXVideoThumbsContainerView.class.getSimpleName();
    /**
     * Only the showExpandMode, showCollapsedMode and showMinimizedMode methods assign this, so it
     * keeps the last mode shown even after setVisibility(GONE) removes every child, and
     * setVisibility(VISIBLE) rebuilds from it.
     */
    private E_ThumbsViewMode viewMode = E_ThumbsViewMode.COLLAPSED_MODE;
    /**
     * Null until setVideoWindowMode is first called; null matches neither normal nor presenting,
     * so isPresenterMode is false and updateRestoreIconVisibility leaves the icon as it is.
     */
    private E_AVVideoWindowMode windowMode;
    /**
     * Kept in insertion order; addVideoRoster does not check for duplicates, and removal and
     * update match entries with equals.
     */
    private List<MXVideoRoster> rosters = new ArrayList<>();
    private MXVideoCollapsedView collapsedView;
    private ImageView restoreIcon;
    private MXVideoRoster presenterRoster;
    private OnThumbsListener onThumbsListener;
    private MXVideoExpandModeView expandModeView;
    /**
     * Static, so it is shared by every instance; 0 means the size has not been read yet, and
     * getRestoreIconSize fills it on first use.
     */
    private static int cachedRestoreIconSize = 0;

    public MXVideoThumbsContainerView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        // With no rosters, isOnlyOneRoster is false, so a collapsed view with a null roster is
        // built and then hidden; no listener is set yet, so no display event fires.
        switchToCollapseMode();
        collapsedView.setVisibility(GONE);
    }

    private void showExpandMode() {
        viewMode = E_ThumbsViewMode.EXPAND_MODE;
        // A new expanded view is created on each call, with this container as its item, click and
        // change listener.
        expandModeView = new MXVideoExpandModeView(getContext());
        expandModeView.setOnItemListener(this);
        expandModeView.setOnItemClickListener(this);
        expandModeView.setOnItemChangedListener(this);
        addView(expandModeView);
        // Laid out at once to the current size so it has bounds before the next layout pass.
        expandModeView.layout(0, 0, getWidth(), getHeight());
        MXVideoThumbsListView gridView = expandModeView.getThumbsListView();
        gridView.setRosters(rosters);
    }

    private void showCollapsedMode() {
        viewMode = E_ThumbsViewMode.COLLAPSED_MODE;
        collapsedView = new MXVideoCollapsedView(getContext());
        collapsedView.setOnVideoThumbItemListener(this);
        // The expand button appears in presenting mode only when more than two rosters exist (3
        // rosters show it, 2 hide it); in any other window mode, including a null one, it is
        // always shown.
        if (windowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
            if (rosters.size() > 2) {
                // in Presenter Mode and Rosters.size() > 2, show Switch Button
                collapsedView.showLeftIconAsExpand();
            } else {
                // in Presenter Mode and Rosters.size() <= 2, hide Switch Button
                collapsedView.hideLeftIcon();
            }
        } else {
            collapsedView.showLeftIconAsExpand();
        }
        collapsedView.showRightIcon(true);
        // Presenting mode shows the presenter chosen by getPresenterModeItem; otherwise it shows
        // the first roster that is not the active user, which is null with one roster or fewer.
        if (isPresenterMode()) {
            MXVideoRoster presenter = getPresenterModeItem();
            collapsedView.setRoster(presenter);
            Log.w(logTag, "is presenter Mode presenter=" + presenter);
        } else {
            collapsedView.setRoster(getCollapsedRoster());
        }
        collapsedView.layout(0, 0, getWidth(), getHeight());
        addView(collapsedView);
        if (onThumbsListener != null) {
            onThumbsListener.onItemDisplay(collapsedView);
        }
    }

    private void showMinimizedMode() {
        viewMode = E_ThumbsViewMode.MINIMIZED_MODE;
        // The icon sits at the right edge, vertically centred; tapping it returns to collapsed
        // mode.
        restoreIcon = new ImageView(getContext());
        restoreIcon.setId(R.id.iv_video_restore);
        restoreIcon.setImageResource(R.drawable.video_thumbs_restore);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams
                .WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        addView(restoreIcon);
        // The layout params are applied after addView, so they replace the defaults that addView
        // gave the icon.
        restoreIcon.setLayoutParams(layoutParams);
        restoreIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchToCollapseMode();
            }
        });
    }

    private void removeCollapsedView() {
        if (collapsedView == null) {
            return;
        }
        // The view is detached and the listener hears onItemHidden before the reference is
        // dropped; a later show creates a new collapsed view.
        removeView(collapsedView);
        if (onThumbsListener != null) {
            onThumbsListener.onItemHidden(collapsedView);
        }
        collapsedView.setVisibility(GONE);
        collapsedView = null;
    }

    private void removeRestoreIcon() {
        if (null != restoreIcon) {
            removeView(restoreIcon);
            // The bitmap is cleared before the reference is dropped; a later minimize creates a
            // new icon.
            restoreIcon.setImageBitmap(null);
            restoreIcon = null;
        }
    }

    private void removeExpandView() {
        if (expandModeView == null) {
            return;
        }
        // The reference is cleared only when the view is still attached; if it was already
        // detached, the field keeps pointing at it.
        if (indexOfChild(expandModeView) != -1) {
            MXVideoThumbsListView gridView = expandModeView.getThumbsListView();
            // The list's rosters are cleared before the view is removed.
            gridView.setRosters(null);
            removeView(expandModeView);
            expandModeView = null;
        }
    }

    /**
     * Returns null with zero or one roster; otherwise it returns the first roster whose
     * isActiveUser is false, or null when every roster is active.
     */
    private MXVideoRoster getCollapsedRoster() {
        if (rosterNum() <= 1) {
            return null;
        }
        for (MXVideoRoster roster : rosters) {
            if (!roster.isActiveUser()) {
                return roster;
            }
        }
        return null;
    }

    private static int getRestoreIconSize() {
        if (cachedRestoreIconSize == 0) {
            // The drawable must be a BitmapDrawable; its bitmap width is used as the icon size in
            // both directions by onMeasure, onLayout and getExpectedHeight.
            Drawable drawable = ApplicationDelegate.getDrawable(R.drawable.video_thumbs_restore);
            cachedRestoreIconSize = ((BitmapDrawable) drawable).getBitmap().getWidth();
        }
        return cachedRestoreIconSize;
    }

    private void switchToCollapseMode() {
        Log.w(logTag, "switchToCollapseMode");
        // With exactly one roster in any mode other than presenting, nothing is removed or added,
        // so the current child stays; zero rosters still go on to build a collapsed view.
        if (isOnlyOneRoster() && windowMode != E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
            // just one window and normal mode, do nothing
            return;
        }
        removeExpandView();
        removeRestoreIcon();
        showCollapsedMode();
        //remove expand view and add collapsedView.
        // post a layout request for vertical view
        requestLayout();
    }

    private void minimize() {
        // The other children are removed first, so that only the icon is attached; onMeasure and
        // onLayout pick their branch from the attached child.
        removeCollapsedView();
        removeExpandView();
        showMinimizedMode();
        // A new icon is visible by default, so its visibility must be set here from the roster
        // count and window mode.
        updateRestoreIconVisibility();
        requestLayout();
    }

    private void expand() {
        removeCollapsedView();
        removeRestoreIcon();
        showExpandMode();
        requestLayout();
    }

    private void updateRestoreIconVisibility() {
        if (restoreIcon == null) {
            return;
        }
        // Normal mode hides the icon only when exactly one roster exists, so zero rosters leave it
        // visible; presenting mode shows it whenever any roster exists; any other mode leaves it
        // unchanged.
        if (windowMode == E_AVVideoWindowMode.kAVVideoWindowModeNormal) {
            if (isOnlyOneRoster()) {
                restoreIcon.setVisibility(GONE);//just me
            } else {
                restoreIcon.setVisibility(VISIBLE);//show minimize
            }
        } else if (windowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
            if (rosterNum() > 0) {//means that other peer is presenting
                restoreIcon.setVisibility(VISIBLE);//show minimize
            } else {
                restoreIcon.setVisibility(GONE);//just me
            }
        }
    }

    private void updateCollapseView() {
        if (collapsedView != null) {
            // The view is hidden in normal mode with at most one roster and in presenting mode
            // with none; a null window mode matches neither case, so the view is shown with the
            // non-presenter roster.
            if ((rosterNum() <= 1 && windowMode == E_AVVideoWindowMode.kAVVideoWindowModeNormal) ||
                    (rosterNum() == 0 && windowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting)) {
                //just one window and normal moe
                collapsedView.setVisibility(View.GONE);
            } else {
                collapsedView.setVisibility(View.VISIBLE);
                if (isPresenterMode()) {
                    collapsedView.setRoster(getPresenterModeItem());
                    // Same rule as in showCollapsedMode: fewer than three rosters hide the expand
                    // button.
                    if (rosters.size() < 3) {
                        //hide the left Icon
                        collapsedView.hideLeftIcon();
                    } else {
                        collapsedView.showLeftIconAsExpand();
                    }
                } else {
                    collapsedView.showLeftIconAsExpand();
                    MXVideoRoster roster = collapsedView.getRoster();
                    Log.d(logTag, "updateCollapseView set to roster=" + getCollapsedRoster());
                    Log.d(logTag, "updateCollapseView current Collapsed roster=" + roster);
                    collapsedView.setRoster(getCollapsedRoster());
                }
            }
            // The listener is told to display the collapsed thumbnail only if its roster's video
            // has started and to hide it otherwise; nothing is sent when the roster is null or the
            // view is hidden.
            if (onThumbsListener != null && collapsedView.getRoster() != null
                    && collapsedView.getVisibility() == View.VISIBLE) {
                if (collapsedView.getRoster().isVideoStarted()) {
                    onThumbsListener.onItemDisplay(collapsedView);
                } else {
                    onThumbsListener.onItemHidden(collapsedView);
                }
            }
        }
    }

    /**
     * add the roster to thumbsView
     */
    public void addVideoRoster(final MXVideoRoster roster) {
        // Null rosters are ignored; a presenter replaces any presenter recorded before it.
        if (roster == null) return;
        if (roster.isPresenter()) {
            this.presenterRoster = roster;
        }
        rosters.add(roster);
        // Rebuilds a missing collapsed view while the container is visible in collapsed mode; for
        // example, after one roster in normal mode left it absent, adding the second roster
        // creates it.
        if (collapsedView == null && viewMode == E_ThumbsViewMode.COLLAPSED_MODE
                && getVisibility() == View.VISIBLE) {
            switchToCollapseMode();
        }
        updateRestoreIconVisibility();
        updateCollapseView();
        if (null != expandModeView) {
            expandModeView.getThumbsListView().onRosterAdded(roster);
        }
    }

    /**
     * is 1On1, the video window get the 1On1 roster
     */
    public MXVideoRoster getActiveRoster() {
        // In a 1-on-1 call, self plus one other, the other participant is returned; otherwise the
        // first roster is returned, or null when the list is empty.
        if (is1On1Mode()) {
            for (MXVideoRoster roster : rosters) {
                if (!roster.isMyRoster()) {
                    return roster;
                }
            }
        }
        if (rosters.size() > 0) {
            return rosters.get(0);
        }
        return null;
    }

    public int getExpectedHeight() {
        // The attached child decides the height: the icon size, the collapsed view's height, or
        // one item's height when the expanded view or no child is attached.
        if (indexOfChild(restoreIcon) != -1) {
            return getRestoreIconSize();
        } else if (indexOfChild(collapsedView) != -1) {
            return collapsedView.getExpectedHeight();
        } else {
            return MXVideoThumbItem.getItemViewHeight();
        }
    }

    public int getExpectedWidth(int expectedTotalWidth) {
        // A total width of 0 returns 0 straight away, whichever child is attached.
        if (expectedTotalWidth == 0) {
            return 0;
        }
        int width = 0;
        if (expandModeView != null) {
            // expand, just let it expand full
            int thumbWidth = MXVideoThumbItem.getItemViewWidth();
            // Integer division fits as many thumbnails as the width allows: with a total of 500, a
            // thumb width of 100 and 4 rosters, 5 >= 4 gives 400; with 6 rosters the result is the
            // full 500.
            if ((expectedTotalWidth / thumbWidth) >= rosters.size()) {
                width = rosters.size() * thumbWidth;
            } else {
                width = expectedTotalWidth;
            }
        } else if (collapsedView != null) {
            width = collapsedView.getExpectedWidth();
        } else {
            // restore icon plus horizontal padding
            width = getRestoreIconSize() + 30;
        }
        return width;
    }

    /**
     * get presentation Item that show on the CollapsedView
     */
    public MXVideoRoster getPresenterModeItem() {
        if (rosters.size() == 0) {
            return null;
        }
        // The presenter is used when there are three or more rosters, or with fewer when the
        // presenter is not self; with 2 rosters and self presenting, the other participant is
        // shown instead.
        if (presenterRoster != null) {
            if (rosters.size() >= 3) {
                //means that this group is Presentation
                return presenterRoster;//return the presenter
            } else if (!presenterRoster.isMyRoster()) {
                //means that is 1 on 1 Video
                //but presenterRoster(is video) is not myRoster
                return presenterRoster;
            }
        }
        //means that presenter hasn't Video
        //so, show the first not me roster;
        for (int i = 0; i < rosters.size(); i++) {
            if (!rosters.get(i).isMyRoster()) {
                return rosters.get(i);
            }
        }
        //just a fault tolerant
        return rosters.get(0);

    }

    public E_ThumbsViewMode getViewMode() {
        return viewMode;
    }

    /**
     * is Current StatusBar 1on1
     */
    public boolean is1On1Mode() {
        // True only when self is among the rosters and there are exactly two; two rosters without
        // self give false.
        boolean hasSelfRoster = false;
        for (MXVideoRoster r : rosters) {
            if (r.isMyRoster()) {
                hasSelfRoster = true;
            }
        }
        if (!hasSelfRoster) return false;//in some case, will receive 1On1 Msg, but not me
        return rosters.size() == 2;
    }

    public boolean isOnlyOneRoster() {
        return rosters.size() == 1;
    }

    /**
     * user click collapse button of CollapseView
     */
    @Override
    public void onCollapseClicked() {
        switchToCollapseMode();
    }

    /**
     * user click expand button of CollapsedView
     */
    @Override
    public void onExpandClicked() {
        expand();
    }

    /**
     * user Click each MXVideoThumbItem in ExpandMode
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The cast expects the list to supply MXVideoThumbItem views; the tap is reported with
        // that item's roster.
        Log.d(logTag, "position=" + position + " view=" + view);
        if (onThumbsListener != null) {
            MXVideoThumbItem item = (MXVideoThumbItem) view;
            if (item != null) {
                onThumbsListener.onItemSingleTap(item.getRoster());
            }
        }

    }

    /**
     * Thumbnail display and hide events from the collapsed and expanded views are passed on
     * unchanged.
     */
    @Override
    public void onItemDisplay(MXVideoThumbItem item) {
        if (onThumbsListener != null) {
            onThumbsListener.onItemDisplay(item);
        }
    }

    @Override
    public void onItemHidden(MXVideoThumbItem item) {
        if (onThumbsListener != null) {
            onThumbsListener.onItemHidden(item);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Children are placed in this view's own coordinates: the expanded view fills it, and the
        // collapsed view is right-aligned at its expected width.
        int width = r - l;
        int height = b - t;
        if (indexOfChild(expandModeView) != -1) {
            expandModeView.layout(0, 0, width, height);
        }
        if (indexOfChild(collapsedView) != -1) {
            int cWidth = collapsedView.getExpectedWidth();
            // Right-aligned: the left edge is the width minus the collapsed width. The right and
            // bottom edges use this view's own width and height.
            collapsedView.layout(width - cWidth, 0, width, height);
        }
        // With a width of 200, a height of 60 and an icon of 40, the icon gets left 160, top
        // (60-40)/2 = 10, right 200 and bottom 60.
        if (indexOfChild(restoreIcon) != -1) {
            //minimize mode
            restoreIcon.layout(width - getRestoreIconSize(), (height - getRestoreIconSize()) / 2, width, height);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (indexOfChild(restoreIcon) != -1) {
            //minimize mode, control the size of itself, otherwise the width will always be full
            int width = getRestoreIconSize();
            setMeasuredDimension(width + 30, width);
        } else if (indexOfChild(collapsedView) != -1) {
            // In collapsed mode the container's size comes from the child's expected size, not
            // from the parent's specs, but the child itself is measured with the parent's specs.
            setMeasuredDimension(collapsedView.getExpectedWidth(), collapsedView.getExpectedHeight());
            collapsedView.measure(widthMeasureSpec, heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * user click Minimize button of CollapseView
     */
    @Override
    public void onMinmizeClicked() {
        minimize();
    }

    /**
     * user onClick small CollapsedView Item
     */
    @Override
    public void onVideoClicked(MXVideoThumbItem videoItem) {
        Log.d(logTag, "onVideoClicked videoItem=" + videoItem.getRoster() + " is1On1=" + is1On1Mode());
        // Only 1-on-1 calls act on a tap.
        if (!is1On1Mode()) {
            //presenter Mode
            return;
        }
        if (videoItem != null && onThumbsListener != null) {
            // After telling the listener, the collapsed view is dropped and rebuilt; with two
            // rosters switchToCollapseMode never returns early, so a new view is created.
            onThumbsListener.onItemSingleTap(videoItem.getRoster());
            removeCollapsedView();
            switchToCollapseMode();
        }
    }

    public void onVideoSizeChange(MXVideoRoster roster, int width, int height) {
        // Size changes are passed on only when the collapsed view is showing that roster.
        if (collapsedView != null && collapsedView.isSameRoster(roster)) {
            collapsedView.onVideoSizeChanged(width, height);
        }
    }

    /**
     * remove roster from Thumbs
     */
    public void removeVideoRoster(MXVideoRoster roster) {
        if (roster == null) return;
        // presenterRoster is cleared whenever the removed roster is flagged as presenter, even if
        // no matching roster is in the list.
        if (roster.isPresenter()) {
            presenterRoster = null;
        }
        MXVideoRoster toRemove = null;
        // Only the first roster that equals the argument is removed; if none matches, toRemove
        // stays null and null is passed to the expanded list.
        for (int i = 0; i < rosters.size(); i++) {
            if (rosters.get(i).equals(roster)) {
                toRemove = rosters.get(i);
                rosters.remove(toRemove);
                break;
            }
        }
        if (null != expandModeView) {
            expandModeView.getThumbsListView().onRosterRemoved(toRemove);
        }
        updateCollapseView();
        updateRestoreIconVisibility();
    }

    public int rosterNum() {
        return rosters.size();
    }

    public void setOnItemChangedListener(OnThumbsListener onClickListener) {
        this.onThumbsListener = onClickListener;
    }

    /**
     * current video Window Mode
     */
    public void setVideoWindowMode(E_AVVideoWindowMode windowMode) {
        Log.w(logTag, "setVideoWindowMode mode=" + windowMode);
        // Setting the same mode again does nothing.
        if (this.windowMode == windowMode) {
            return;
        }
        this.windowMode = windowMode;
        // Presenting mode always rebuilds a fresh collapsed view, even from expanded or minimized
        // mode; other modes only refresh the collapsed view, and only in collapsed mode.
        if (isPresenterMode()) {
            if (null != collapsedView) {
                removeCollapsedView();
            }
            switchToCollapseMode();
        } else {
            if (E_ThumbsViewMode.COLLAPSED_MODE == viewMode) {
                updateCollapseView();
            }
        }
    }

    @Override
    public void setVisibility(int visibility) {
        // Hiding removes every child but keeps viewMode; showing removes the child for that mode
        // and rebuilds it, and the show methods lay it out to the current size.
        if (visibility != View.VISIBLE) {
            removeCollapsedView();
            removeExpandView();
            removeRestoreIcon();
        } else {
            if (viewMode == E_ThumbsViewMode.COLLAPSED_MODE) {
                if (null != collapsedView) {
                    removeCollapsedView();
                }
                switchToCollapseMode();
            } else if (viewMode == E_ThumbsViewMode.EXPAND_MODE) {
                if (null != expandModeView) {
                    removeExpandView();
                }
                expand();
            } else {
                if (null != restoreIcon) {
                    removeRestoreIcon();
                }
                //update  minimize icon
                minimize();
            }
        }
        // super is called last, so getVisibility still returns the old value while children are
        // rebuilt.
        super.setVisibility(visibility);
    }

    /**
     * update Video roster
     */
    public void updateVideoRoster(MXVideoRoster roster) {
        if (roster == null) return;
        MXVideoRoster toUpdateRoster = null;
        for (int i = 0; i < rosters.size(); i++) {
            // The stored instance is merged with updateWith, so the list keeps its own object.
            if (rosters.get(i).equals(roster)) {
                toUpdateRoster = rosters.get(i);
                toUpdateRoster.updateWith(roster);
                break;
            }
        }
        // presenterRoster is replaced by the argument, not the stored instance, and only when the
        // roster is found and flagged as presenter; an update without the flag leaves
        // presenterRoster unchanged.
        if (toUpdateRoster != null && roster.isPresenter()) {
            this.presenterRoster = roster;
        }
        updateRestoreIconVisibility();
        updateCollapseView();
        if (null != expandModeView) {
            expandModeView.getThumbsListView().onRosterUpdated(roster);
        }
    }

    private boolean isPresenterMode() {
        return windowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting;
    }

    /**
     * Adds a single-tap callback, carrying the tapped roster, to the display and hide events it
     * inherits.
     */
    public interface OnThumbsListener extends MXVideoThumbsListView.OnItemChangedListener {
        void onItemSingleTap(MXVideoRoster roster);
    }

    public enum E_ThumbsViewMode {
        EXPAND_MODE(0), //全覆盖
        COLLAPSED_MODE(1), //缩小的collapsedView (1对1)
        MINIMIZED_MODE(2); //完全缩小， 只剩一个minize button

        /**
         * getValue exposes the numbers 0, 1 and 2 given to the three modes.
         */
        private int value;

        E_ThumbsViewMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
