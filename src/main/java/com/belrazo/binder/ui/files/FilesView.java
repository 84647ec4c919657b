package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

/**
 * The files tab as its presenter drives it: folder and file list changes, navigation, share links.
 */
public interface FilesView extends MvpView {

    void addPageButtonClicked();

    void beforeFolderOpened(BinderFolder binderFolder);

    void cancelButtonPressed();

    void navigateTo(BinderFolder binderFolder);

    void notifyFilesItemsAdded(List<BinderFile> binderFiles);

    void notifyFilesItemsDeleted(List<BinderFile> binderFiles);

    void notifyFilesItemsUpdated(List<BinderFile> binderFiles);

    void notifyFilesOrderUpdated();

    void notifyFolderChanged(BinderFolder currentFolder, BinderFolder binderFolder);

    void notifyFolderItemsAdded(List<BinderFolder> binderFolders);

    void notifyFolderItemsDeleted(List<BinderFolder> binderFolders);

    void notifyFolderItemsUpdated(List<BinderFolder> binderFolders);

    void notifyPagesItemsDeleted(List<BinderPage> binderPages);

    void onFileCopyFailed();

    void onFileCopySuccess(UserBinder targetBinder);

    <T> void onFileFolderRequestPublicViewUrlFailed(T data, int errCode, String errMsg);

    <T> void onFileFolderRequestPublicViewUrlSuccess(T data, String solutionLink, String publicViewUrl, String fileUUID);

    void onFileMoveFailed();

    void onFileMoveSuccess(UserBinder userBinder);

    void onRequestDownloadUrlFailed(int errorCode, String errorMessage);

    void onRequestDownloadUrlSuccess(String urlString, String filename);

    void onSignatureFilesDeleted(List<SignatureFile> list);

    void reloadBinderMembers(List<BinderMember> members);

    void reloadBots(List<Bot> bots);

    void setListItems(List<BinderFolder> folders, List<BinderFile> files, boolean showAddFile, boolean canWrite, long timestamp);

    void showFileWasDeletedError();

    void showFooter(boolean show);

    void showGenericError();

    void updateViewsAfterRoleChange();
}
