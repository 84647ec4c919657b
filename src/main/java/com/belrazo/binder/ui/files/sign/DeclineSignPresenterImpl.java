package com.belrazo.binder.ui.files.sign;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.util.Log;

import java.util.List;

/**
 *
 * To implement the DeclineSignPresenter.
 * <p>
 */
public class DeclineSignPresenterImpl extends MvpPresenterBase<DeclineSignView, BinderObjectVO> implements BinderFileFolderInteractor.OnSignatureFileCallback, BinderInteractor.OnBinderCallback, DeclineSignPresenter {
    private final static String TAG = DeclineSignPresenterImpl.class.getSimpleName();
    private BinderObject binderObject;
    private BinderInteractor binderInteractor;
    private BinderFileFolderInteractor fileFolderInteractor;
    private SignatureFile signFile;


    @Override
    public void cleanup() {
        super.cleanup();
        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }

        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    @Override
    public void declineSign(SignatureFile signatureFile, String reason) {
        Log.i(TAG, "declineSign() called with: signatureFile = {}, reason = {}", signatureFile, reason);
        if (mView != null) {
            mView.showProgress();
        }
        binderInteractor.declineSignatureFile(signatureFile, reason, new Interactor.Callback() {

            @Override
            public void onCompleted(Object response) {
                Log.i(TAG, "declineSignatureFile - onCompleted() called with: response = {}", response);
                if(mView != null) {
                    mView.hideProgress();
                    mView.declineSignSuccess();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "declineSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                if(mView != null) {
                    mView.hideProgress();
                }

                if (mView != null) {
                    if (errorCode == 400 && "item object not found".equals(errorMsg)) {
                        mView.showFileWasDeletedError();
                    } else {
                        mView.showGenericError();
                    }
                }
            }
        });
    }

    @Override
    public void onSignatureFilesCreated(List<SignatureFile> signatureFiles) {

    }

    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> signatureFiles) {

    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> signatureFiles) {
        if (signatureFiles.contains(signFile)) {
            mView.onFileDeleted();
        }
    }

    @Override
    public void setSignFile(SignatureFile file) {
        signFile = file;
    }

    @Override
    public void onBinderLoadSuccess(boolean b) {

    }

    @Override
    public void onBinderLoadFailed(int i, String s) {

    }

    @Override
    public void onBinderLoadError(int i, String s) {

    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderDeleted() {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> list) {

    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> list) {

    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> list) {

    }

    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderUpToDateFailed(int i, String s) {

    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {

    }

    @Override
    public void onBinderMemberTyping(BinderMember binderMember, long l) {

    }

    BinderFileFolderInteractor createFileFolderInteractor() {
        return new BinderFileFolderInteractorImpl();
    }

    BinderInteractor createBinderInteractor() {
        return new BinderInteractorImpl();
    }

    @Override
    public void initialize(BinderObjectVO model) {
        binderObject = model.toBinderObject();

        fileFolderInteractor = createFileFolderInteractor();
        fileFolderInteractor.init(binderObject, null, this);

        binderInteractor = createBinderInteractor();
        binderInteractor.init(this);
        binderInteractor.load(binderObject.getObjectId(), null);
    }

    @Override
    public void onViewCreate(DeclineSignView view) {
        super.onViewCreate(view);
        fileFolderInteractor.subscribeSignatureFiles(null);
    }
}
