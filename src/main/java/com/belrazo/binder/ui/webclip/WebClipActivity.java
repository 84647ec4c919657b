/*
 * Stack activity that turns on both auto-rotation and full-screen display by returning true.
 */
package com.belrazo.binder.ui.webclip;

import com.belrazo.binder.ui.common.MXStackActivity;

public class WebClipActivity extends MXStackActivity {
	@Override
	protected boolean isAutoRotate() {
		return true;
	}
	
	@Override
	protected boolean isFullScreen() {
		return true;
	}
}
