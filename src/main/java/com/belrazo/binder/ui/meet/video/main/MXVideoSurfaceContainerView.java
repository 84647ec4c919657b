/*
 * Holds either a meeting-SDK render view group or a default avatar image, with a centered progress
 * bar on top. addRenderView replaces any previous render view, clears the avatar image and reports
 * the attach to the listener. removeRenderView reverses this, restoring the avatar and reporting
 * the detach. onLayout gives the whole area to the render view when one is attached, or to the
 * avatar otherwise, and places the progress bar as a centered square.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belrazo.meetsdk.RenderViewGroup;
import com.belrazo.sdk.R;

public class MXVideoSurfaceContainerView extends FrameLayout {

	private final static String TAG = MXVideoSurfaceContainerView.class
			.getSimpleName();
	/**
	 * Null while no render view is attached; most methods check for this.
	 */
	private RenderViewGroup renderView;
	private ProgressBar progressBar;

	public interface OnSurfaceContainerViewListener {
		public void onRenderViewAttached(ViewGroup renderView);

		public void onRenderViewDeattched();
	}

	private OnSurfaceContainerViewListener listener;

	private ImageView avatarView;

	/** Whether enable horizontal flip or not. */
	private boolean horizontalFlip = false;

	public MXVideoSurfaceContainerView(Context context) {
		super(context);
		initViews();
	}

	private void initViews() {
		avatarView = new ImageView(getContext());
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		lp.gravity = Gravity.CENTER;
		addView(avatarView);
		avatarView.setLayoutParams(lp);
		// FIT_XY stretches the avatar to the container's exact shape, ignoring its aspect ratio.
		avatarView.setScaleType(ImageView.ScaleType.FIT_XY);
		avatarView.setImageResource(R.drawable.video_default_avatar);

		progressBar = new ProgressBar(getContext());
		progressBar.setMinimumHeight(30);
		addView(progressBar);
		LayoutParams lp2 = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		lp2.gravity = Gravity.CENTER;
		progressBar.setLayoutParams(lp2);
		progressBar.setIndeterminate(false);
		progressBar.setVisibility(View.GONE);
	}

	public void addRenderView(RenderViewGroup renderView) {
		// Only one render view is held at a time; the previous one is detached before the new one
		// is added.
		if (this.renderView != null) {
			removeView(this.renderView);
		}
		addView(renderView);
		this.renderView = renderView;
		LayoutParams lp2 = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		this.renderView.setLayoutParams(lp2);
		// Clears the avatar image while live video is attached.
		avatarView.setImageBitmap(null);
		if (listener != null) {
			listener.onRenderViewAttached(renderView);
		}
		Log.d(TAG, "addRenderView childCnt=" + this.renderView.getChildCount());
	}

	/**
	 * Get current render view
	 * 
	 * @return the render view, or null if none is attached
	 */
	public RenderViewGroup getRenderView() {
		return renderView;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int h = b - t;
		Log.d(TAG, "onLayout myWidth=" + w);

		if (renderView != null) {
			renderView.layout(0, 0, w, h);
		} else {
			avatarView.layout(0, 0, w, h);
		}

		// Layout progress bar
		int progressWidth = h / 4;
		if (progressWidth > 120) {
			progressWidth = 120;
		}
		int left = (w - progressWidth) / 2;
		int top = (h - progressWidth) / 2;
		progressBar.layout(left, top, left + progressWidth, top
				+ progressWidth);

	}

	public void onVideoRenderStarted() {
		showProgressingBar(false);
	}

	/**
	 * Reapplies full-size bounds to the render view without waiting for a layout pass.
	 */
	public void reLayoutRenderView() {
		if(renderView != null){
			renderView.layout(0, 0, getWidth(), getHeight());
		}
	}

	public void removeRenderView() {
		// Returns early so the listener gets no detach without a matching attach.
		if (renderView == null) {
			return;
		}
		Log.d(TAG, "removeRenderView childs=" + renderView.getChildCount());

		removeView(renderView);
		renderView = null;
		avatarView.setImageResource(R.drawable.video_default_avatar);
		if (listener != null) {
			listener.onRenderViewDeattched();
		}
	}

	public void setHorizontalFlip(boolean horizontalFlip) {
		this.horizontalFlip = horizontalFlip;
		if (horizontalFlip) {
			Log.d(TAG, "enable horizontal flip");
		}
	}

	public void setOnSurfaceContainerViewListener(
			OnSurfaceContainerViewListener listener) {
		this.listener = listener;
	}

	/**
	 * Sets both z-order flags to the same value on each SurfaceView that is a direct child of the
	 * render view; nested surfaces are not reached.
	 */
	public void setZOrderOnTop(boolean bTop) {
		Log.d(TAG, "bTop=" + bTop + " childs=" + getChildCount());
		if (renderView == null) {
			return;
		}
		if (renderView.getChildCount() <= 0) {
			return;
		}

		for (int i = 0; i < renderView.getChildCount(); i++) {
			View v = renderView.getChildAt(i);
			if (v instanceof SurfaceView) {
				SurfaceView sv = (SurfaceView) v;
				sv.setZOrderOnTop(bTop);
				sv.setZOrderMediaOverlay(bTop);
			}
		}
	}

	public void showProgressingBar(boolean bShow) {
		Log.d(TAG, "showProgressingBar bShow=" + bShow);
		if (progressBar != null) {
			if (bShow) {
				// Removing and re-adding makes the bar the last child, so it draws above a render
				// view added after it.
				removeView(progressBar);
				addView(progressBar);
				progressBar.setVisibility(View.VISIBLE);
			} else {
				progressBar.setVisibility(View.GONE);
			}
		}
	}
}
