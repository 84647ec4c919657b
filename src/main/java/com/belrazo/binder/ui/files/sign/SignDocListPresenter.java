package com.belrazo.binder.ui.files.sign;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.UserBinderVO;

/**
 *
 * To present the sign file list.
 * <p>
 *
 */
public interface SignDocListPresenter extends MvpPresenter<SignDocListView, UserBinderVO> {

    BinderObject getBinderObject();

    void startSign(SignatureFile signFile);

    void continuePrepareDoc(SignatureFile signFile);

    void declineSign(SignatureFile signatureFile, String reason);

    void discardFile(SignatureFile signatureFile);
}
