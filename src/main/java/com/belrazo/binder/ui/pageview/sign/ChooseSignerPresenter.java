/*
 * Declares what the signer picker needs from its presenter: taking a chosen user or email, giving
 * member privileges and receiving the signature file.
 */
package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface ChooseSignerPresenter
        extends MvpPresenter<ChooseSignerView, BinderObject> {

    void postData(UserObject userObject);

    void postEmail(String email);

    BinderMemberPrivileges getBinderMemberPrivileges();

    void setSignatureFile(SignatureFile signatureFile);
}
