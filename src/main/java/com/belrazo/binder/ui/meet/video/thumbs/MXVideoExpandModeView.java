/*
 * Shows the expanded thumbnail list filling this frame, with a collapse icon at top left and a
 * minimize icon at top right. Clicks on the icons are forwarded to a
 * MXVideoThumbItem.OnVideoThumbItemListener. onLayout places every child itself: the list takes
 * the full bounds, and both icons get squares sized by the minimize bitmap width. As this view
 * listens to the list's scrolling, both icons are hidden while a scroll runs and shown when it
 * ends.
 */
package com.belrazo.binder.ui.meet.video.thumbs;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.video.main.MXVideoThumbItem;
import com.belrazo.sdk.R;

public class MXVideoExpandModeView extends FrameLayout implements MXVideoThumbsListView.OnVideoThumbsListListener {
    private MXVideoThumbsListView thumbsListView;
    private ImageView collapseIcon;
    private ImageView minimizeIcon;

    private MXVideoThumbItem.OnVideoThumbItemListener listener;
    /**
     * Width in px of the minimize bitmap, read lazily; 0 means it has not been read yet.
     */
    private static int minimizeIconSize = 0;

    public MXVideoExpandModeView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        thumbsListView = new MXVideoThumbsListView(getContext());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.gravity = Gravity.CENTER;
        // Gravity and these 2 px margins only affect measuring; onLayout then places the list over
        // the full bounds without them.
        lp.bottomMargin = 2;
        lp.topMargin = 2;
        addView(thumbsListView);
        thumbsListView.setLayoutParams(lp);
        // Registers this view so the list's scroll start and end reach onScrollStarted and
        // onScrollEnded.
        thumbsListView.setOnVideoListViewListener(this);
        initCollapseIcon();
        initMinimizeIcon();
    }

    private void initCollapseIcon() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.LEFT| Gravity.TOP;
        collapseIcon = new ImageView(getContext());
        collapseIcon.setId(R.id.iv_video_collapse);
        collapseIcon.setImageResource(R.drawable.video_thumbs_collapse);
        // Added after the list, so the icon draws above it.
        addView(collapseIcon);
        collapseIcon.setLayoutParams(lp);
        collapseIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so setOnItemListener may be called after
                // construction.
                if (listener != null)
                    listener.onCollapseClicked();
            }
        });
    }

    private void initMinimizeIcon() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        minimizeIcon = new ImageView(getContext());
        minimizeIcon.setId(R.id.iv_video_minimize);
        minimizeIcon.setImageResource(R.drawable.video_thumbs_minimize);
        addView(minimizeIcon);
        lp.gravity = Gravity.RIGHT | Gravity.TOP;
        minimizeIcon.setLayoutParams(lp);
        minimizeIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onMinmizeClicked();
            }
        });
    }

    private static int getMinimizeIconSize() {
        // Assumes a BitmapDrawable because of the cast; the width is cached across all instances.
        if (minimizeIconSize == 0) {
            minimizeIconSize = ((BitmapDrawable) ApplicationDelegate.getDrawable(R.drawable.video_thumbs_minimize))
                    .getBitmap().getWidth();
        }
        return minimizeIconSize;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;
        thumbsListView.layout(0, 0, width, height);
        // The collapse icon is also sized by the minimize bitmap width. Example: with a width of
        // 600 and a 48 px icon, collapse spans x 0 to 48 and minimize spans x 552 to 600, both at
        // the top.
        int iconSize = getMinimizeIconSize();

        collapseIcon.layout(0, 0, iconSize, iconSize);
        minimizeIcon.layout(width - iconSize, 0, width, iconSize);
    }

    public MXVideoThumbsListView getThumbsListView() {
        return thumbsListView;
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        thumbsListView.setOnItemClickListener(listener);
    }

    public void setOnItemChangedListener(MXVideoThumbsListView.OnItemChangedListener listener) {
        // Returns early when the list is missing, so the listener is dropped rather than stored.
        if (thumbsListView == null)
            return;

        thumbsListView.setOnItemChangedListener(listener);
    }

    public void setOnItemListener(MXVideoThumbItem.OnVideoThumbItemListener l) {
        listener = l;
    }

    @Override
    public void onScrollEnded() {
        showLeftRightIcons();
    }

    @Override
    public void onScrollStarted() {
        hideLeftRightIcons();
    }

    public void showLeftRightIcons() {
        collapseIcon.setVisibility(View.VISIBLE);
        minimizeIcon.setVisibility(View.VISIBLE);
    }

    public void hideLeftRightIcons() {
        // GONE stops the icons from drawing and receiving touches during a scroll;
        // showLeftRightIcons restores them.
        collapseIcon.setVisibility(View.GONE);
        minimizeIcon.setVisibility(View.GONE);
    }
}
