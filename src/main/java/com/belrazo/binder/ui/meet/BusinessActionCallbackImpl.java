package com.belrazo.binder.ui.meet;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.interactor.BinderInteractor;

import java.util.List;

/**
 * A binder callback for one load: success and failure of the load become onCompleted and onError,
 * and the later change notifications are ignored. The load notification carries neither the
 * interactor nor the binder, so both arguments of onCompleted are null.
 */
public abstract class BusinessActionCallbackImpl<T> implements BinderInteractor.OnBinderCallback {

    public abstract void onCompleted(BinderInteractor binderInteractor, T result);

    public abstract void onError(int errorCode, String errorMsg);

    @Override
    public void onBinderLoadSuccess(boolean includeNotChatMembers) {
        onCompleted(null, null);
    }

    @Override
    public void onBinderLoadFailed(int errorCode, String errorMessage) {
        onError(errorCode, errorMessage);
    }

    @Override
    public void onBinderLoadError(int errorCode, String errorMessage) {
        onError(errorCode, errorMessage);
    }

    @Override
    public void onBinderUpToDate() {
    }

    @Override
    public void onBinderUpToDateFailed(int errorCode, String errorMessage) {
    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {
    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {
    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {
    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {
    }

    @Override
    public void onBinderDeleted() {
    }

    @Override
    public void onBinderUpdated() {
    }

    @Override
    public void onBinderThumbnailUpdated() {
    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long ts) {
    }
}
