/*
 * Declares the member request presenter: bulk and single approve and deny calls on request feeds,
 * plus access to the binder that initialize set up.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.UserBinderVO;

import java.util.List;

public interface MemberRequestsPresenter extends MvpPresenter<MemberRequestsView, UserBinderVO> {

    void approveAllRequests(List<BinderFeed> requests);

    void denyAllRequests(List<BinderFeed> requests);

    void approveInviteRequest(BinderFeed request);

    void denyInviteRequest(BinderFeed invite);

    BinderObject getBinder();
}
