/*
 * Shows one participant's video scaled to fit and centered in this layout, with a name label at
 * its lower left and a switch-back text bar and lock icon at its top left. setActivRoster moves
 * the active flag from the old roster to the new one. On the first roster, or when the video
 * dimensions differ, it calls onVideoSizeChanged, which stores the size, picks a name color style
 * and requests layout. onLayout then places every child through layoutChildren using the stored
 * size. The two lock states are independent: a self-lock shows the clickable switch-back bar,
 * while a presenter-lock only shows the icon.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.video.MXVideoRoster;
import com.belrazo.sdk.R;

public class MXVideoActiveView extends FrameLayout implements MXVideoSurfaceContainerView.OnSurfaceContainerViewListener {

	private final static String TAG = MXVideoActiveView.class.getSimpleName();
	private MXVideoFrameView frameView;
	private MXRosterNameView nameView;
	private MXVideoRoster roster;
	private int videoWidth;
	private int videoHeight;
	private TextView switchBackView; // "Switch to active speaker"
	private ImageButton lockIcon;
	private boolean lockedBySelf = false;
	private boolean lockedByPresenter = false;
	private OnSwitchBackToActiveSpeaker switchBackListener = null;
	static final int nameMargin = ApplicationDelegate
			.getDimen(R.dimen.video_text_name_margin);

	public MXVideoActiveView(Context context) {
		super(context);
		initSubViews();

	}

	public MXVideoActiveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSubViews();
	}

	public MXVideoActiveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSubViews();
	}

	/**
	 * Scales the video by the smaller of the width and height ratios so all of it fits, then
	 * centers it. Example: a 1000x600 container with 640x480 video gives fw=1.5625 and fh=1.25, so
	 * the scale is 1.25, the video becomes 800x600, left=100 and top=0. With a zero video size it
	 * returns at once and the children keep their previous bounds.
	 */
	private void layoutChildren() {
		int cw = getWidth();
		int ch = getHeight();
		int vw = videoWidth;
		int vh = videoHeight;
		if (vw == 0 || vh == 0)
			return;
		float fw = cw * 1.0f / vw;
		float fh = ch * 1.0f / vh;
		// Keeps the smaller factor; the larger one would push one side of the video past the
		// container.
		if (fw > fh) {
			fw = fh;
		}
		vw = (int) (vw * fw);
		vh = (int) (vh * fw);
		int left = (cw - vw) / 2;
		int top = (ch - vh) / 2;
		frameView.layout(left, top, left + vw, top + vh);
		// The name label sits inside the bottom of the scaled frame, nameMargin above its lower
		// edge and getNameHeight tall, running from left+nameMargin to left+400 regardless of the
		// frame width.
		nameView.layout(left + nameMargin, top + vh - nameMargin
				- MXRosterNameView.getNameHeight(), left + 400, top + vh
				- nameMargin);

		// Layout "Switch to active speaker"
		switchBackView.layout(left, top, left
				+ switchBackView.getMeasuredWidth(), top
				+ switchBackView.getMeasuredHeight());
		// Layout lock icon
		lockIcon.layout(left, top, left + lockIcon.getMeasuredWidth(), top
				+ lockIcon.getMeasuredHeight());

	}

	public MXVideoRoster getActiveRoster() {
		return roster;
	}

	public MXVideoSurfaceContainerView getSurfaceContainer() {
		return frameView.getSurfaceContainer();
	}

	protected void initSubViews() {
		frameView = new MXVideoFrameView(getContext(), this);
		addView(frameView);

		// These params only feed measurement; the frame's real bounds come from layoutChildren,
		// because onLayout never lets FrameLayout place children.
		int width = 100;
		int height = 200;
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width,
				height, Gravity.CENTER);
		frameView.setLayoutParams(lp);
		frameView.setSurfaceFrameColor(Color.DKGRAY);

		nameView = new MXRosterNameView(getContext());
		addView(nameView);
		switchBackView = new TextView(getContext());
		switchBackView.setText(R.string.switch_to_active_speaker);
		switchBackView.setLines(1);
		switchBackView.setBackgroundColor(0x55000000);
		switchBackView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSwitchBackClick();

			}
		});
		// WRAP_CONTENT lets layoutChildren use each view's measured size; the same params object
		// is shared by both overlays.
		FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		switchBackView.setLayoutParams(lp2);
		addView(switchBackView);
		// Stays hidden until lockActiveVideoBySelf shows it.
		switchBackView.setVisibility(View.GONE);

		lockIcon = new ImageButton(getContext());
		lockIcon.setImageResource(R.drawable.video_btn_active_locked);
		// The icon is only an indicator of the presenter lock and takes no clicks.
		lockIcon.setClickable(false);
		lockIcon.setBackgroundColor(Color.TRANSPARENT);
		lockIcon.setLayoutParams(lp2);
		addView(lockIcon);
		lockIcon.setVisibility(View.GONE);
	}

	/**
	 * Null-tolerant comparison: both null gives true, only this.roster null gives false, and
	 * otherwise the result comes from the roster's equals.
	 */
	public boolean isSameRoster(MXVideoRoster roster) {
		if (this.roster == null && roster == null) {
			return true;
		}
		if (this.roster == null) {
			return false;
		}
		return this.roster.equals(roster);
	}

	/**
	 * Idempotent: repeated calls leave state and visibility unchanged until
	 * unlockActiveVideoByPresenter runs.
	 */
	public void lockActiveVideoByPresenter() {
		if (lockedByPresenter) {
			return;
		}
		lockedByPresenter = true;
		lockIcon.setVisibility(View.VISIBLE);
	}

	public void lockActiveVideoBySelf() {
		if (lockedBySelf) {
			return;
		}
		Log.d(TAG, "lockActiveVideo");
		lockedBySelf = true;
		switchBackView.setVisibility(View.VISIBLE);
	}

	/**
	 * Replaces FrameLayout's gravity-based placement; the given bounds are ignored, and
	 * layoutChildren reads getWidth and getHeight instead.
	 */
	@Override
	public void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		layoutChildren();
	}

	@Override
	public void onRenderViewAttached(ViewGroup renderView) {
		Log.d(TAG, "onRenderViewAttached");
		// The white border marks a live render view; setActivRoster resets it to dark gray.
		frameView.setSurfaceFrameColor(Color.WHITE);
	}

	@Override
	public void onRenderViewDeattched() {
		Log.d(TAG, "onRenderViewDeattched");
	}

	public void onVideoSizeChanged(int width, int height) {
		videoWidth = width;
		videoHeight = height;
		Log.w(TAG, "onVideoSizeChanged width=" + width + " height=" + height);
		// Style 2 if width >= 640 or height >= 600, style 1 if width >= 320 or height >= 300, else
		// 0. For example, 480x360 gives style 1.
		if (nameView != null) {
			// Update nameview color for the video image size
			int style = 0;
			if (videoWidth >= 640 || videoHeight >= 600) {
				style = 2;
			} else if (videoWidth >= 320 || videoHeight >= 300) {
				style = 1;
			}
			nameView.updateNameColorForVideoSizie(style);
		}
		// Triggers a layout pass so layoutChildren reruns with the new aspect ratio.
		requestLayout();
	}

	/**
	 * roster must be non-null, since it is dereferenced. The size check runs before the field is
	 * replaced because it compares against the previous roster.
	 */
	public void setActivRoster(MXVideoRoster roster) {
		if (this.roster != null) {
			this.roster.setActiveUser(false);
		}
		updateVideoSizeIfChanged(this.roster, roster);
		this.roster = roster;
		this.roster.setActiveUser(true);
		if (frameView != null) {
			frameView.setSurfaceFrameColor(Color.DKGRAY);
		}
		if (nameView != null) {
			nameView.setName(roster.getName(), roster.isPresenter());
		}
	}

	public void setSwitchBackToActiveSpeakerListener(
			OnSwitchBackToActiveSpeaker listener) {
		switchBackListener = listener;
	}

	public void showProgressingBar(boolean bShow) {
		if (frameView != null && frameView.getSurfaceContainer() != null) {
			frameView.getSurfaceContainer().showProgressingBar(bShow);
		}
	}

	public void unlockActiveVideoByPresenter() {
		if (!lockedByPresenter) {
			return;
		}
		lockedByPresenter = false;
		lockIcon.setVisibility(View.GONE);
	}

	public void unlockActiveVideoBySelf() {
		if (!lockedBySelf) {
			return;
		}
		Log.d(TAG, "unlockActiveVideo");
		lockedBySelf = false;
		switchBackView.setVisibility(View.GONE);
	}

	/**
	 * A first roster always applies its size; after that, only a change in width or height does.
	 */
	private void updateVideoSizeIfChanged(MXVideoRoster oldRoster,
			MXVideoRoster newRoster) {
		if (oldRoster == null) {
			onVideoSizeChanged(newRoster.getVideoDimension().width, newRoster
					.getVideoDimension().height);
			return;
		}
		if (oldRoster.getVideoDimension().width != newRoster.getVideoDimension().width
				|| oldRoster.getVideoDimension().height != newRoster
						.getVideoDimension().height) {
			onVideoSizeChanged(newRoster.getVideoDimension().width, newRoster
					.getVideoDimension().height);
		}
	}

	/**
	 * Clears the self-lock first, so the bar is already hidden when the listener runs.
	 */
	private void onSwitchBackClick() {
		unlockActiveVideoBySelf();
		if (switchBackListener != null) {
			switchBackListener.onSwitchBackToActiveSpeaker();
		}
	}

	public interface OnSwitchBackToActiveSpeaker {
		public void onSwitchBackToActiveSpeaker();
	}

}
