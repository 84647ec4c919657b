package com.belrazo.binder.ui.files.sign;

import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.BinderObjectVO;

/**
 *
 * To present the decline sign panel.
 * <p>
 *
 */
public interface DeclineSignPresenter extends MvpPresenter<DeclineSignView, BinderObjectVO> {
    void declineSign(SignatureFile signatureFile, String reason);
    void setSignFile(SignatureFile file);
}
