/*
 * A thumbnail item whose frame and video sizes depend on whether the current video is portrait
 * (width < height): portrait picks the base class's 1On1 dimensions, and other shapes pick the
 * regular ones. initSubViews can run again and again: it creates each child once, adds it only if
 * it is not already attached, and replaces its layout params every time. onVideoSizeChanged reruns
 * it when the orientation flips, and setRoster feeds each new roster's dimensions into it. The
 * name label is hidden in portrait and shown otherwise.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belrazo.binder.ui.meet.video.MXVideoRoster;

public class MXVideoCollapsedView extends MXVideoThumbItem {

	/**
	 * Both start at 0, and 0 < 0 is false, so the first build uses the non-portrait sizes.
	 */
	private int width;
	private int height;

	public MXVideoCollapsedView(Context context) {
		super(context);
	}

	private boolean isPortrait() {
		return width < height;
	}

	public int getExpectedHeight() {
		if (isPortrait()) {
			return getItemViewHeight1On1();
		} else {
			return getItemViewHeight();
		}
	}

	public int getExpectedVideoFrameHeight() {
		if (isPortrait()) {
			return getVideoFrameHeight1On1();
		} else {
			return getVideoFrameHeight();
		}
	}

	public int getExpectedVideoFrameWidth() {
		if (isPortrait()) {
			return getVideoFrameWidth1On1();
		} else {
			return getVideoFrameWidth();
		}
	}

	public int getExpectedWidth() {
		if (isPortrait()) {
			return getItemViewWidth1On1();
		} else {
			return getItemViewWidth();
		}
	}

	@Override
	protected void initSubViews() {
		setOrientation(VERTICAL);
		setBackgroundColor(Color.TRANSPARENT);

		// Children are reused because this method runs again on each orientation change.
		if (mThumbVideoFrame == null) {
			mThumbVideoFrame = new FrameLayout(getContext());
		}

		final int thumbVideoFrameWidth = getExpectedWidth();
		final int thumbVideoFrameHeight = getExpectedHeight();

		LinearLayout.LayoutParams frameLayoutparams = new LinearLayout.LayoutParams(thumbVideoFrameWidth,
				thumbVideoFrameHeight);

		if (indexOfChild(mThumbVideoFrame) == -1) {
			addView(mThumbVideoFrame);
		}
		mThumbVideoFrame.setLayoutParams(frameLayoutparams);

		final int thumbVideoWidth = getExpectedVideoFrameWidth();
		final int thumbVideoHeight = getExpectedVideoFrameHeight();
		if (mThumbVideo == null) {
			mThumbVideo = new MXVideoFrameView(getContext(), this);
			mThumbVideo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Log.w("MXVideoCollapsedView", "onClick");
					// The click is forwarded only when the base listener also implements
					// OnCollapsedViewListener; otherwise it is just logged.
					if (mOnListener instanceof OnCollapsedViewListener) {
						((OnCollapsedViewListener) mOnListener)
								.onVideoClicked(MXVideoCollapsedView.this);
					}
				}
			});

		}
		FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(
				thumbVideoWidth, thumbVideoHeight);

		// Anchors the video to the bottom center of the frame, so a smaller video leaves space
		// above it.
		lp1.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		if (mThumbVideoFrame.indexOfChild(mThumbVideo) == -1) {
			mThumbVideoFrame.addView(mThumbVideo);
		}
		mThumbVideo.setLayoutParams(lp1);

		initRightAsMinimizedIcon();
		initLeftAsExpandIcon();

		if (mNameView == null) {
			mNameView = new MXRosterNameView(getContext());
		}

		FrameLayout.LayoutParams nameLP = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		if (mThumbVideoFrame.indexOfChild(mNameView) == -1) {
			mThumbVideoFrame.addView(mNameView);
		}
		nameLP.gravity = Gravity.BOTTOM | Gravity.LEFT;

		// The name is inset by the item's horizontal margin plus the name margin, and lifted by
		// the name margin.
		int leftMargin = itemHorizontalMargin + videoTextNameMargin;
		int bottomMargin = videoTextNameMargin;
		nameLP.setMargins(leftMargin, 0, 0, bottomMargin);
		mNameView.setLayoutParams(nameLP);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Reasserts the name visibility on every layout, matching the orientation rule in
		// onVideoSizeChanged.
		if (isPortrait()) {
			mNameView.setVisibility(GONE);
		} else {
			mNameView.setVisibility(VISIBLE);
		}
	}

	public void onVideoSizeChanged(int width, int height) {
		// The old orientation is read before the fields are overwritten. Example: going from 0x0
		// to 480x640 turns portrait from false to true, so the views are rebuilt.
		boolean bOldPortrait = (this.width < this.height);
		boolean bNewPortrait = (width < height);
		this.width = width;
		this.height = height;
		if (bNewPortrait != bOldPortrait) {
			initSubViews();
		}
		if (isPortrait()) {
			mNameView.setVisibility(GONE);
		} else {
			mNameView.setVisibility(VISIBLE);
		}
	}

	@Override
	public void setRoster(MXVideoRoster roroster) {
		if (roroster == null) {
			return;
		}
		// Null and the same roster are ignored, so the same roster's size is not reapplied.
		if (roroster.equals(mRoster)) {
			return;
		}
		super.setRoster(roroster);
		onVideoSizeChanged(roroster.getVideoDimension().width,
				roroster.getVideoDimension().height);
	}

	public interface OnCollapsedViewListener extends OnVideoThumbItemListener {
		public void onVideoClicked(MXVideoThumbItem item);
	}

}
