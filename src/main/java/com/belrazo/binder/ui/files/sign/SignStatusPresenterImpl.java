/*
 * Watches the binder's signature files on behalf of the sign-status screen and tells the view when
 * the displayed file is deleted. initialize stores the file, setBinderObject stores its binder,
 * and onViewCreate creates and subscribes the interactor with this presenter as the callback.
 * Create and update events are ignored.
 */
package com.belrazo.binder.ui.files.sign;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.vo.BinderFileVO;

import java.util.List;

public class SignStatusPresenterImpl extends MvpPresenterBase<SignStatusView, BinderFileVO> implements BinderFileFolderInteractor.OnSignatureFileCallback, SignStatusPresenter {

    private SignatureFile signatureFile;
    private BinderFileFolderInteractor fileFolderInteractor;

    private BinderObject binderObject;

    @Override
    public void cleanup() {
        // The interactor is cleaned up before the base cleanup but is not nulled.
        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
        }
        super.cleanup();
    }

    @Override
    public void onSignatureFilesCreated(List<SignatureFile> files) {

    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> files) {
        // contains compares by equals, so a deleted entry equal to the shown file triggers the
        // alert.
        if (files.contains(signatureFile)) {
            if (mView != null) {
                mView.showFileWasDeletedError();
            }
        }
    }

    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> files) {

    }

    @Override
    public void setBinderObject(BinderObject binderObject) {
        this.binderObject = binderObject;
    }

    @Override
    public void initialize(BinderFileVO config) {
        signatureFile = config.toSignatureFile();
    }

    @Override
    public void onViewCreate(SignStatusView view) {
        super.onViewCreate(view);
        // The interactor is created here rather than in initialize, so setBinderObject must have
        // been called before the view is attached.
        fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(binderObject, null, this);
        // No callback is passed for the initial list; only the change events delivered to this
        // presenter are used.
        fileFolderInteractor.subscribeSignatureFiles(null);
    }
}
