package com.belrazo.binder.ui.pageview;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.List;

public interface PagerPresenter extends MvpPresenter<PagerView, BinderObject> {
    void createTodo(String title, List<String> assigneeIds, BinderPage page);

    void createTodo(String title, List<String> assigneeIds, BinderFile binderFile);

    void checkLockedFile(BinderFile binderFile);

    void setBookmark(EntityBase pageOrFile, boolean bookmarked);

    /**
     * One overload asks for a single resource's URL; the other covers a list of pages and states
     * whether annotations are needed. The hint is passed back to the share handlers.
     */
    void requestDownloadUrl(String hint, BinderResource resource);

    void requestDownloadUrl(String hint, List<BinderPage> pages, boolean isAnnotationNeeded);

    /**
     * Both handlers return a boolean result; the failure variant takes an integer error code
     * together with the same hint.
     */
    boolean handleShareResource(String requestId, String downloadUrl, String hint);

    boolean handleShareResourceFailed(int errorCode, String hint);

    void preNavigateToFlow(EntityBase entity, Bundle bundle, boolean letSuperHandle);

    boolean isDelegateOrOwner();

    boolean isSignSupported(EntityBase entity);

    BinderMemberPrivileges getBinderMemberPrivileges();

    boolean isPublicConversation();

    List<BinderSignee> getAssigneeList();

    void createSignFile(EntityBase entity, boolean isPdfFile, UserObject user);

    void initSign(SignatureFile signFile, Interactor.Callback<Void> callback);

    boolean ownerHasDelegate();

    void preShowCommentCount(EntityBase page);

    /**
     * Stepping starts from an element id and returns the neighbouring element in either direction;
     * getPageByElement then finds the page that holds it.
     */
    BinderSignatureElement getNextSignElement(String fromElementId);

    BinderSignatureElement getPrevSignElement(String fromElementId);

    BinderPage getPageByElement(BinderSignatureElement element);

    boolean isAllElementSigned(String assoc);

    void resetSignedElements();

    SignatureFile getCurrentSignFile();

    void sharePage(BinderPage page);

    void shareFile(BinderFile file);

    void renamePage(BinderPage page, String newName);

    void renameFile(BinderFile file, String newName);

    void updateWebNote(BinderPage page, String html);

    void lockWebEditor(BinderPage page, String editorVersion, boolean autosave);

    void editWebNote(BinderPage page);

    /**
     * Rotation is split into a request and a separate confirmed call.
     */
    void rotatePage(BinderPage page);

    void rotatePageConfirmed(BinderPage page);

    void doneAssignField();

    void deleteFile(BinderFile file);

    void reorderSignees(List<BinderSignee> signees);

    void validatePassword(BinderFile binderFile, String password);

    void startSignWithAnnotation(EntityBase entity, boolean withAnnotationTray);

    void deleteSignFile();

    void setLocalMode(boolean localMode);

    void selectClipFile();

    void reloadMentionList();

    void reloadPages(SignatureFile signFile);

    void declineSign(SignatureFile signFile, String reason);

    void downloadMySignature();

    void downloadMyInitials();

    String getMySignature();

    String getMyInitials();

    void onSignConfirm(BinderFile binderFile);

    boolean hasAnnotationOnFile(EntityBase entity);

    /**
     * New comments take integer pixel coordinates, a permission string, a time and entity
     * snapshots, while updates move an existing comment with float coordinates.
     */
    void createPositionComments(BinderPage page, int x1, int y1, String comment, String permission, long time, List<String> entitySnapshots);

    void updatePositionComment(BinderPage page, BinderPositionComment bComment, float x, float y);

    void checkBookmarkFlag(EntityBase base);

    /**
     * These boolean queries report whether the current member may use each feature.
     */
    boolean canWrite();

    boolean isClipSupported(BinderPage page);

    boolean hasAddFile();

    boolean hasTodo();

    boolean hasShareOption();

	boolean hasCopyMoveToAnotherBinder();
}
