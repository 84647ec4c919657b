/*
 * Declares what a paged document screen must provide to its presenter: page navigation, the
 * signing and field-assignment flows, title, bookmark and comment state, and the handling of
 * asynchronous request results. Many requests report back through a success and failure pair, and
 * the failure side receives only the error code and message. It extends MvpView, so an
 * implementation must also meet that base contract.
 */
package com.belrazo.binder.ui.pageview;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface PagerView extends MvpView {
    void updateViewsAfterRoleChange();

    void refreshTitle();

    void sharePage(EntityBase pageInfo);

    void openWebEditor(BinderPage page, String url);

    void showFile(List<BinderFile> files);

    void doneSign();

    void showFileWasDeletedError(SignatureFile document);

    void jumpToPage(BinderPage page);

    EntityBase getOpenedPage();

    void hideCommentsView();

    void setBookmarkActivated(boolean bookmarked);

    void updateSigner();

    void updateUIForSign(boolean enterSignMode);

    void showPagesForSign(List<EntityBase> pages);

    /**
     * Success and failure outcomes of locking a page for web editing; the success side gets the
     * page and url back, while the failure side carries only the code and message.
     */
    void onLockWebEditorSuccess(final BinderPage page, final String url);

    void onLockWebEditorFailed(int errorCode, String message);

    /**
     * The signature file callbacks call this after hiding progress whenever file or signee
     * creation fails.
     */
    void showGenericError();

    void setCommentCount(int count);

    void showSignOptionMenu();

    void showRotatePageConfirm(BinderPage mPage);

    /**
     * The signature file callbacks call this when signNow is false, after any signee step has
     * succeeded, passing the file just stored on the presenter.
     */
    void startAssignFields(SignatureFile signatureFile);

    /**
     * Counterpart of startAssignFields, chosen by the same callbacks when signNow is true.
     */
    void startSignNow(SignatureFile signatureFile);

    void doneAssignFieldsConfirmed();

    void navigateToFileSelector(Bundle args);

    void onRequestDownloadUrlSuccess(String downloadUrl, String fileName);

    void onRequestDownloadUrlFailed(int errorCode, String message);

    void closeView();

    void navigateToFlow(BinderFlow flow, Bundle args, boolean forward);

    EntityBase getCurrentPage();

    void reloadBinderMembers(List<BinderMember> binderMembers);

    void doneCreatePositionComments();

    void showValidatingPassword(BinderFile file);

    void showInvalidPassword(BinderFile file);

    void openPdf(BinderFile file, String password, String fileName);

    /**
     * Delivers three URL sizes for a page's public view; failures arrive separately through
     * onPagePublicViewUrlRequestFailed.
     */
    void onPagePublicViewUrlRequestSuccess(BinderPage page, String thumbUrl, String smallUrl, String largeUrl);

    void onPagePublicViewUrlRequestFailed(int errorCode, String message);

    /**
     * Same pattern as the page variant, but for a file resource instead of a page.
     */
    void onResourcePublicViewUrlRequestSuccess(BinderFile file, String thumbUrl, String smallUrl, String largeUrl);

    void onResourcePublicViewUrlRequestFailed(int errorCode, String message);

    void onBinderPageCopyRequestSuccess(UserBinder userBinder);

    void onBinderPageCopyRequestFailed(int errorCode, String message);

    void onBinderFileCopyRequestSuccess(UserBinder userBinder);

    void onBinderFileCopyRequestFailed(int errorCode, String message);

    void onBinderTodoRequestSuccess();

    void onBinderTodoRequestFailed(int errorCode, String message);

    void navigateToViewSignFileAfterAssignField(SignatureFile signFile);

    void showBinderMemberPrivileges();

    void reloadBots(List<Bot> bots);
}
