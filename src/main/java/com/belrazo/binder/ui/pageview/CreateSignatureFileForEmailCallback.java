/*
 * Handles the result of creating a signature file for a presenter, then moves its view to either
 * the sign-now screen or the field-assignment screen. On success the file is stored in the
 * presenter's signatureFile field, and the later steps read it from there. If an email is given,
 * the email is first recorded in the shared AnnotationDataMgr, and a signee for it is created on
 * the file's first page through a new PageProfileInteractorImpl. The next screen opens only after
 * that second call succeeds. While a view is attached, each outcome hides progress, and each
 * failure shows a generic error.
 */
package com.belrazo.binder.ui.pageview;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.util.Log;

class CreateSignatureFileForEmailCallback implements Interactor.Callback<SignatureFile> {
    final PagerPresenterImpl presenter;
    final String email;
    /**
     * Picks the final screen: true starts signing at once, false opens field assignment.
     */
    final boolean signNow;
    
    CreateSignatureFileForEmailCallback(final PagerPresenterImpl presenter, final String email, final boolean signNow) {
        this.presenter = presenter;
        this.email = email;
        this.signNow = signNow;
    }
    
    @Override
    public void onCompleted(final SignatureFile response) {
        this.handleSignatureFile(response);
    }
    
    @Override
    public void onError(final int errorCode,  final String message) {
        // If the file cannot be created, the flow ends here: no signee is created and
        // presenter.signatureFile keeps its earlier value.
        Log.e(PagerPresenterImpl.TAG, "createSignatureFile() - onError() called with: errorCode = {}, message = {}", errorCode, message);
        if (presenter.view != null) {
            presenter.view.hideProgress();
            presenter.view.showGenericError();
        }
    }
    
    public void handleSignatureFile( final SignatureFile response) {
        Log.i(PagerPresenterImpl.TAG, "createSignatureFile() - onCompleted() called with: response = {}", response);
        // Stored before the view check, so the presenter keeps the file even when no view is
        // attached.
        presenter.signatureFile = response;
        if (presenter.view != null) {
            // A null or empty email skips signee creation and takes the direct path below.
            if (!TextUtils.isEmpty(email)) {
                AnnotationDataMgr.getInstance().setAssigneeEnail(email);
                final PageProfileInteractor pageInteractor = new PageProfileInteractorImpl();
                // The signee request is scoped to the file's first page, so signatureFile must be
                // non-null by this point.
                pageInteractor.init(presenter.signatureFile.getFirstPage(), null);
                pageInteractor.createSignee(email, new Interactor.Callback<BinderSignee>() {
                    @Override
                    public void onCompleted( final BinderSignee response) {
                        // The assignee actor comes from the returned signee, so it is known only
                        // after createSignee succeeds, unlike the email set just before the
                        // request.
                        AnnotationDataMgr.getInstance().setAssignee(response.getActor());
                        Log.i(PagerPresenterImpl.TAG, "createSignee - onCompleted() called with: response = {}", response);
                        // Checked again because the view can change between sending the request
                        // and this callback.
                        if (presenter.view != null) {
                            presenter.view.hideProgress();
                            if (signNow) {
                                presenter.view.startSignNow(presenter.signatureFile);
                            }
                            else {
                                presenter.view.startAssignFields(presenter.signatureFile);
                            }
                        }
                    }
                    
                    @Override
                    public void onError(final int errorCode,  final String message) {
                        // After this failure, presenter.signatureFile stays set and the email
                        // stays in AnnotationDataMgr, but no screen is opened.
                        Log.i(PagerPresenterImpl.TAG, "createSignee - onError() called with: errorCode = {}, message = {}", errorCode, message);
                        if (presenter.view != null) {
                            presenter.view.hideProgress();
                            presenter.view.showGenericError();
                        }
                    }
                });
            }
            else {
                // With no email there is no signee to create, so the next screen opens at once.
                presenter.view.hideProgress();
                if (signNow) {
                    presenter.view.startSignNow(presenter.signatureFile);
                }
                else {
                    presenter.view.startAssignFields(presenter.signatureFile);
                }
            }
        }
    }
}
