package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFile;

/**
 * Shows the file it was initialized with as soon as the view is there.
 */
public class FileInfoPresenterImpl implements FileInfoContract.Presenter {

    private BinderFile mBinderFile;
    private FileInfoContract.View mView;

    @Override
    public void initialize(BinderFile binderFile) {
        mBinderFile = binderFile;
    }

    @Override
    public void onViewCreate(FileInfoContract.View view) {
        mView = view;
        if (mBinderFile != null) {
            mView.showFileInfo(mBinderFile);
        }
    }

    @Override
    public void onViewDestroy() {
        mView = null;
    }

    @Override
    public void cleanup() {
        mView = null;
        mBinderFile = null;
    }
}
