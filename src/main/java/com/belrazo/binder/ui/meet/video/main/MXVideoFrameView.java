/*
 * Wraps a surface container in a colored border. frameContainer fills this view, and the surface
 * container sits 2 px inside it on every side, so frameContainer's background shows as a 2 px
 * frame. setSurfaceFrameColor sets the border color directly, and setSelected switches it between
 * the branding meet color and gray. The listener passed to the constructor is handed to the
 * surface container when it is created.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrazo.binder.ui.branding.OrgBranding;

public class MXVideoFrameView extends FrameLayout {

	private FrameLayout frameContainer;
	private MXVideoSurfaceContainerView surfaceContainer;
	/**
	 * Must be set before initSubViews runs; the attribute-based constructors leave it null, so
	 * their surface container gets no listener.
	 */
	MXVideoSurfaceContainerView.OnSurfaceContainerViewListener listener;

	public MXVideoFrameView(Context context,
			MXVideoSurfaceContainerView.OnSurfaceContainerViewListener l) {
		super(context);
		// Assigned before initSubViews because that method passes it on to the new surface
		// container.
		listener = l;
		initSubViews();
	}

	public MXVideoFrameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSubViews();

	}

	public MXVideoFrameView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initSubViews();
	}

	public MXVideoSurfaceContainerView getSurfaceContainer() {
		return surfaceContainer;
	}

    protected void initSubViews() {
		setBackgroundResource(android.R.color.background_dark);
		FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		frameContainer = new FrameLayout(getContext());
		addView(frameContainer);
		frameContainer.setLayoutParams(lp1);

		surfaceContainer = new MXVideoSurfaceContainerView(getContext());
		surfaceContainer.setOnSurfaceContainerViewListener(listener);

		FrameLayout.LayoutParams lp3 = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		int margin = 2;
		lp3.setMargins(margin, margin, margin, margin);
		lp3.gravity = Gravity.CENTER;
		frameContainer.addView(surfaceContainer);
		frameContainer.setBackgroundColor(Color.GRAY);
		surfaceContainer.setLayoutParams(lp3);

	}

	/**
	 * Manual placement that ignores the layout params. Its margin must match the 2 used in
	 * initSubViews. Example: a 100x80 view puts the surface at (2,2)-(98,78).
	 */
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l;
		int h = b - t;
		int margin = 2;
		frameContainer.layout(0, 0, w, h);
		surfaceContainer.layout(margin, margin, w - margin, h - margin);
	}

	@Override
	public void setSelected(boolean sel) {
		if (frameContainer != null) {
			if (sel) {
				int color = OrgBranding.getInstance().getMeetColor();
				frameContainer.setBackgroundColor(color);
			} else {
				frameContainer.setBackgroundColor(Color.GRAY);
			}
		}
	}

	/**
	 * The color persists until the next call or setSelected.
	 */
	public void setSurfaceFrameColor(int color) {
		frameContainer.setBackgroundColor(color);
	}
}
