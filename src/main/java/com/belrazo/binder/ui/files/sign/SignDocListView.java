/*
 * Operations the signature-document list presenter drives on its screen: filling the list of files
 * to sign, opening a file to sign or to continue preparing, closing, and showing deleted-file or
 * generic errors.
 */
package com.belrazo.binder.ui.files.sign;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface SignDocListView extends MvpView {
    void setListItems(List<SignatureFile> signatureFiles);

    void navToSign(BinderObject binderObject, SignatureFile signatureFile);

    void navToContinuePrepSign(BinderObject binderObject, SignatureFile signatureFile);

    void close();

    void showFileWasDeletedError();

    void showGenericError();
}
