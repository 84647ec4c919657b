/*
 * Presenter contract for the page group screen, initialized with a BinderFile.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface PageGroupPresenter extends MvpPresenter<PageGroupView, BinderFile> {
}
