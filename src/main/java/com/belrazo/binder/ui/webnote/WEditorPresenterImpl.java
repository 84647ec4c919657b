package com.belrazo.binder.ui.webnote;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.util.Log;

/**
 * Uploads web notes into the binder the editor was opened for.
 */
public class WEditorPresenterImpl extends MvpPresenterBase<WEditorView, UserBinder> implements WEditorPresenter {

    private static final String TAG = "WEditorPresenterImpl";

    private UserBinder mUserBinder;
    private FileImportInteractor mFileImportInteractor;

    @Override
    public void initialize(UserBinder userBinder) {
        mUserBinder = userBinder;
    }

    @Override
    public void onViewCreate(WEditorView view) {
        super.onViewCreate(view);
        if (mUserBinder != null) {
            BinderObject binder = new BinderObject();
            binder.setObjectId(mUserBinder.getBinderId());
            mFileImportInteractor = new FileImportInteractorImpl();
            mFileImportInteractor.init(binder);
        }
    }

    @Override
    public void createWebFile(BinderFolder folder, String path, String name, int pages, int width, String height) {
        if (mFileImportInteractor == null) {
            Log.w(TAG, "createWebFile(), no binder to upload {} to", name);
            return;
        }
        showProgress();
        mFileImportInteractor.createWebFile(folder, path, name, pages, width, height, false, new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile file) {
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "createWebFile(), errorCode={}, message={}", errorCode, message);
                hideProgress();
                showError(message);
            }
        });
    }
}
