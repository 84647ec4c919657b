package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenter;
import java.util.List;

/**
 * The files tab's presenter: folder navigation, file and folder changes, sharing and downloads.
 */
public interface FilesPresenter extends MvpPresenter<FilesView, BinderObject> {

    void openFolder(BinderFolder folder);

    void backToParentFolder();

    void reloadCurrentFolder();

    boolean hasTodo();

    boolean hasShareOption();

    boolean hasCopyMoveToAnotherBinder();

    boolean ownerHasDelegate();

    boolean isDelegateOrOwner();

    void createFolder(String name);

    boolean canWrite();

    void shareFile(BinderFile file);

    void shareFiles(List<BinderFile> files);

    void sharePages(List<BinderPage> pages);

    void shareFolder(BinderFolder folder);

    boolean handleShareResource(String viewUrl, String pictureUrl, String downloadUrl);

    boolean handleShareResourceFailed(int code, String message);

    void renameFile(BinderFile file, String name);

    void renameFolder(BinderFolder folder, String name);

    void deleteFolder(BinderFolder folder);

    void deleteFiles(List<BinderFile> files);

    void rotatePages(List<BinderPage> pages);

    void rotateFiles(List<BinderFile> files);

    void rotateFile(BinderFile file);

    void setCopiedFiles(List<BinderFile> files);

    void setMovedFiles(List<BinderFile> files);

    void declineSign(SignatureFile signatureFile, String reasonText);

    void cancelUploadingFile(BinderFile file);

    void requestDownloadUrl(String subpath, BinderResource binderResource);

    void requestDownloadUrl(String subpath, List<BinderPage> pages, boolean isImage);

    void addTodoAttachments(BinderTodo todo, List<EntityBase> resources);

    void addTodoItem(String name, List<String> assignTo, Interactor.Callback<BinderTodo> callback);
}
