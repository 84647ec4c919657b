package com.belrazo.binder.ui.webclip;

import com.belrazo.binder.ui.base.MvpView;

/**
 * The webclip view definition
 */
public interface WebClipView extends MvpView {
}
