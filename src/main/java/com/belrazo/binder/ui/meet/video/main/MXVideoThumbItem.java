/*
 * Builds one video thumbnail: a vertical LinearLayout holding a single FrameLayout that stacks the
 * video frame view at bottom center, a minimize icon at top right, an expand icon at top left and
 * a name label at bottom left. All sizes are fixed dp values converted once with the system
 * display density. The item height also adds half the collapse bitmap width above the video, and
 * the corner icons sit in that strip. setRoster keeps the previous roster, refreshes the label,
 * picks the selected state and toggles the surface container's progress bar. Icon clicks go to an
 * OnVideoThumbItemListener, and this view consumes a touch only when it lands on a visible icon.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.video.MXVideoRoster;
import com.belrazo.sdk.R;

/**
 * The video thumb item: a video frame with the roster name at its bottom left
 * and optional expand/minimize icons at its top corners.
 */
public class MXVideoThumbItem extends LinearLayout implements MXVideoSurfaceContainerView.OnSurfaceContainerViewListener {
    private static final String TAG = MXVideoThumbItem.class.getSimpleName();

    /**
     * Read once at class load from the system resources, not from a view context, so every dp size
     * below stays fixed for the whole process; for example, density 2.0 gives a 320 x 180 px video
     * frame.
     */
    public static final float MX_DENSITY = Resources.getSystem().getDisplayMetrics().density;

    // video frame width = 160 dp
    static final int videoFrameWidth = Math.round(160 * MX_DENSITY);
    // video frame height = 90 dp
    static final int videoFrameHeight = Math.round(90 * MX_DENSITY);

    // video 1:1 frame width = 96 dp
    static final int videoFrameWidth1On1 = Math.round(96 * MX_DENSITY);
    // video 1:1 frame height = 150 dp
    static final int videoFrameHeight1On1 = Math.round(150 * MX_DENSITY);

    // thumb item vertical margin = 1 dp
    static final int itemVerticalMargin = Math.round(1 * MX_DENSITY);
    // thumb item horizontal margin = 5 dp
    static final int itemHorizontalMargin = Math.round(5 * MX_DENSITY);

    /**
     * Resolved at class load through ApplicationDelegate, so that delegate must be able to serve
     * resources before this class is first touched.
     */
    static final int videoTextNameMargin = ApplicationDelegate.getDimen(R.dimen.video_text_name_margin);

    /**
     * Width in px of the collapse bitmap, cached by getCollapseIconSize; 0 means it has not been
     * read yet.
     */
    private static int collapseIconSize = 0;

    protected ImageView mIvLeft; // show expand icon.
    protected ImageView mIvRight; // show minimize icon.

    protected FrameLayout mThumbVideoFrame;
    protected MXVideoFrameView mThumbVideo;
    protected MXRosterNameView mNameView;

    protected MXVideoRoster mRoster;
    /**
     * Roster replaced by the latest setRoster call; resetLastRoster clears it to null.
     */
    protected MXVideoRoster mLastRoster;
    protected OnVideoThumbItemListener mOnListener;

    public static int getItemViewWidth() {
        // Adds the horizontal margin on both sides; at density 2.0 this is 320 + 10 * 2 = 340 px.
        return getVideoFrameWidth() + itemHorizontalMargin * 2;
    }

    public static int getItemViewWidth1On1() {
        return getVideoFrameWidth1On1() + itemHorizontalMargin * 2;
    }

    public static int getItemViewHeight1On1() {
        int collapseIconSize = getCollapseIconSize();
        /* the height of item view = video frame height + the vertical margin * 2 + collapse_icon/2*/
        return getVideoFrameHeight1On1() + itemVerticalMargin * 2 + collapseIconSize / 2;
    }

    /**
     * Worked example at density 2.0 with a 48 px collapse bitmap: 180 + 2 * 2 + 24 = 208 px; an
     * odd bitmap width loses its half pixel to integer division.
     */
    public static int getItemViewHeight() {
        int collapseIconSize = getCollapseIconSize();
        /* the height of item view = video frame height + the vertical margin * 2 + collapse_icon/2*/
        return getVideoFrameHeight() + itemVerticalMargin * 2 + collapseIconSize / 2;
    }

    public static int getVideoFrameWidth() {
        return videoFrameWidth;
    }

    public static int getVideoFrameHeight() {
        return videoFrameHeight;
    }

    public static int getVideoFrameWidth1On1() {
        return videoFrameWidth1On1;
    }

    public static int getVideoFrameHeight1On1() {
        return videoFrameHeight1On1;
    }


    /**
     * Child views are built here, so the icon, frame and name fields are set as soon as
     * construction returns.
     */
    public MXVideoThumbItem(Context context) {
        super(context);
        initSubViews();
    }

    public void setOnVideoThumbItemListener(OnVideoThumbItemListener l) {
        mOnListener = l;
    }

    /**
     * A null roster is ignored, so neither mRoster nor mLastRoster changes.
     */
    public void setRoster(MXVideoRoster roster) {
        if (roster == null)
            return;
        mLastRoster = mRoster;
        mRoster = roster;
        updateRosterName();
        // With both corner icons showing, the item is always selected; otherwise the selection
        // follows whether the roster is the active user.
        if (mIvLeft != null && mIvLeft.getVisibility() == View.VISIBLE && mIvRight != null && mIvRight.getVisibility() == View.VISIBLE) {
            setSelected(true);
        } else {
            setSelected(roster.isActiveUser());
        }
        // Shows the progress bar while this roster's video is blocked and hides it otherwise.
        showProgressingBar(roster.isVideoBlocked());
    }

    public MXVideoRoster getRoster() {
        return mRoster;
    }

    public MXVideoRoster getLastRoster() {
        return mLastRoster;
    }

    public void resetLastRoster() {
        mLastRoster = null;
    }

    public MXVideoSurfaceContainerView getSurfaceContainer() {
        if (mThumbVideo != null)
            return mThumbVideo.getSurfaceContainer();
        return null;
    }

    /**
     * Counts as the same when no roster is set yet, or when both sides hold no roster id;
     * otherwise the ids are compared. A null argument with a non-empty current id does not
     * count as the same.
     */
    public boolean isSameRoster(MXVideoRoster roster) {
        // Expects getRosterId to return a non-null id on the current roster. Example: ids "a" and
        // "a" match, while "a" and "b" do not.
        if (mRoster == null || (roster == null && mRoster.getRosterId().isEmpty()))
            return true;
        if (roster == null)
            return false;
        return roster.getRosterId().equals(mRoster.getRosterId());
    }

    public void hideLeftIcon() {
        if (mIvLeft != null) {
            // INVISIBLE keeps the icon's space in the frame and also removes it from the hit test
            // in onTouchEvent.
            mIvLeft.setVisibility(View.INVISIBLE);
        }
    }

    public void showLeftIconAsExpand() {
        Log.d(TAG, "showLeftIconAsExpand mIvLeft=" + mIvLeft);
        if (mIvLeft != null) {
            // The image is set again on each call, so the icon always shows the expand drawable
            // when made visible.
            mIvLeft.setImageResource(R.drawable.video_thumbs_expand);
            mIvLeft.setVisibility(View.VISIBLE);
        }
    }

    public void showRightIcon(boolean bShow) {
        Log.d(TAG, "showLeftIcon bShow=" + bShow);
        if (mIvRight == null)
            return;
        if (bShow)
            mIvRight.setVisibility(View.VISIBLE);
        else
            mIvRight.setVisibility(View.INVISIBLE);
    }

    public void showProgressingBar(boolean bShow) {
        Log.d(TAG, "showProgressingBar bShow=" + bShow);
        // Does nothing until the frame view and its surface container exist.
        if (mThumbVideo == null || mThumbVideo.getSurfaceContainer() == null)
            return;
        mThumbVideo.getSurfaceContainer().showProgressingBar(bShow);
    }

    protected void initSubViews() {
        setOrientation(LinearLayout.VERTICAL);
        setBackgroundColor(Color.argb(0, 0, 0, 0));
        {
            // The frame must be built first, because the icon and name setup below add their views
            // into it. Later children draw above earlier ones, so the icons and name overlay the
            // video.
            mThumbVideoFrame = new FrameLayout(getContext());
            // The frame is larger than the video by the margins, plus half the collapse icon in
            // height.
            LayoutParams lp = new LayoutParams(getItemViewWidth(), getItemViewHeight());
            addView(mThumbVideoFrame);
            mThumbVideoFrame.setLayoutParams(lp);
        }
        {
            mThumbVideo = new MXVideoFrameView(getContext(), this);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(getVideoFrameWidth(), getVideoFrameHeight());
            // Anchoring the video at the bottom leaves the extra height at the top, where the
            // corner icons overlap the video's upper edge.
            lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            mThumbVideoFrame.addView(mThumbVideo);
            mThumbVideo.setLayoutParams(lp);
        }
        {
            initRightAsMinimizedIcon();
        }
        {
            initLeftAsExpandIcon();
        }
        {
            mNameView = new MXRosterNameView(getContext());
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            mThumbVideoFrame.addView(mNameView);
            lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
            // The video is centred with itemHorizontalMargin on each side, so this left margin
            // lines the name up with the video's left edge plus the text margin.
            lp.setMargins(itemHorizontalMargin + videoTextNameMargin, 0, 0, videoTextNameMargin);
            mNameView.setLayoutParams(lp);
        }
    }



    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The raw pixel width is passed in place of the parent's spec. As a MeasureSpec its mode
        // bits are zero (UNSPECIFIED), so the parent's width constraint is ignored, while the
        // height follows the parent.
        super.onMeasure(getItemViewWidth(), heightSpec);
    }

    /**
     * consume the event only when touching the visible expand/minimize icons
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false hands the touch back to the parent; true keeps the gesture on this item.
        // Icon bounds come from the icons' positions inside the frame.
        Rect hitRect = new Rect();
        if (mIvRight.getVisibility() == View.VISIBLE) {
            hitRect.set(mIvRight.getLeft(), mIvRight.getTop(), mIvRight.getRight(), mIvRight.getBottom());
            if (hitRect.contains((int) event.getX(), (int) event.getY()))
                return true;
        }

        if (mIvLeft.getVisibility() == View.VISIBLE) {
            hitRect.set(mIvLeft.getLeft(), mIvLeft.getTop(), mIvLeft.getRight(), mIvLeft.getBottom());
            if (hitRect.contains((int) event.getX(), (int) event.getY()))
                return true;
        }
        return false;
    }

    protected void initLeftAsExpandIcon() {
        // Returns early once the icon exists, so a repeated call never adds a second view or
        // rebinds the listener.
        if (mIvLeft != null)
            return;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (mIvLeft == null) {
            mIvLeft = new ImageView(getContext());
            mIvLeft.setId(R.id.iv_video_expand);
        }
        mIvLeft.setImageResource(R.drawable.video_thumbs_expand);
        if (mThumbVideoFrame.indexOfChild(mIvLeft) == -1)
            mThumbVideoFrame.addView(mIvLeft);
        lp.gravity = Gravity.TOP | Gravity.LEFT;
        mIvLeft.setLayoutParams(lp);
        // Starts hidden; showLeftIconAsExpand makes it visible.
        mIvLeft.setVisibility(View.INVISIBLE);
        mIvLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is looked up at click time, so it may be set after construction.
                if (mOnListener != null)
                    mOnListener.onExpandClicked();
            }
        });
    }

    protected void initRightAsMinimizedIcon() {
        // Same guard and setup as the expand icon, but placed at the top right and wired to
        // onMinmizeClicked.
        if (mIvRight != null)
            return;
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        {
            lp.gravity = Gravity.TOP | Gravity.RIGHT;
        }
        if (mIvRight == null) {
            mIvRight = new ImageView(getContext());
            mIvRight.setId(R.id.iv_video_minimize);
        }
        mIvRight.setImageResource(R.drawable.video_thumbs_minimize);
        if (mThumbVideoFrame.indexOfChild(mIvRight) == -1)
            mThumbVideoFrame.addView(mIvRight);
        mIvRight.setLayoutParams(lp);
        mIvRight.setVisibility(View.INVISIBLE);
        mIvRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnListener != null)
                    mOnListener.onMinmizeClicked();
            }
        });
    }

    protected void updateRosterName() {
        if (mRoster == null)
            return;
        // Passes the presenter flag along with the name to the label.
        mNameView.setName(mRoster.getName(), mRoster.isPresenter());
    }

    private static int getCollapseIconSize() {
        if (collapseIconSize == 0) {
            // Assumes the drawable is a BitmapDrawable because of the cast. The value is cached
            // after the first read, unless the width is 0, in which case it is read again on each
            // call.
            collapseIconSize = ((BitmapDrawable) ApplicationDelegate.getDrawable(R.drawable.video_thumbs_collapse))
                    .getBitmap().getWidth();
        }
        return collapseIconSize;
    }

    public interface OnVideoThumbItemListener {
        /**
         * Raised by MXVideoExpandModeView's collapse icon; this item only raises minimize and
         * expand.
         */
        void onCollapseClicked();
        void onMinmizeClicked();
        void onExpandClicked();
    }

    @Override
    public void onRenderViewAttached(ViewGroup containerView) {

    }

    @Override
    public void onRenderViewDeattched() {

    }
}
