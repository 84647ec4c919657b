package com.belrazo.binder.ui.webnote;

import com.belrazo.binder.ui.base.MvpView;

/**
 * The web note editor as its presenter drives it: progress and errors while a note is uploaded.
 */
public interface WEditorView extends MvpView {
}
