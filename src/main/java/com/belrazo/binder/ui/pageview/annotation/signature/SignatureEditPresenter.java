/*
 * Presenter contract for editing a signature or initials; the Boolean passed at initialization
 * picks the mode, saves take an image file path, and deletions report back through the caller's
 * callback.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface SignatureEditPresenter extends MvpPresenter<SignatureEditView, Boolean> {

    void saveInitials(String signatureImageFile);

    void saveSignature(String signatureImageFile);

    void deleteInitials(Interactor.Callback<Void> callback);

    void deleteSignature(Interactor.Callback<Void> callback);
}
