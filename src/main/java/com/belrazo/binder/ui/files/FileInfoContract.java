package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

/**
 * The file info screen: the presenter holds one binder file and has the view show it.
 */
public interface FileInfoContract {

    interface View extends MvpView {

        void showFileInfo(BinderFile binderFile);
    }

    interface Presenter extends MvpPresenter<View, BinderFile> {
    }
}
