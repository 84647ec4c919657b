/*
 * Declares the file and folder operations of one binder: subscribing to folders, files and
 * signature files; creating, renaming, deleting, moving, copying and rotating them; and requesting
 * or emailing public view URLs. Calls report their result through Callback, which is inherited as
 * a member type from Interactor. Changes pushed later arrive on the two listeners passed to init.
 * Because OnBinderFileFolderCallback extends OnBinderFilePageCallback, a single folder listener
 * also receives page and file events.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;

import java.util.List;

public interface BinderFileFolderInteractor extends Interactor {
    /**
     * Takes one listener for folder, file and page changes and a separate one for signature files.
     */
    void init(BinderObject args, OnBinderFileFolderCallback folderCallback, OnSignatureFileCallback signatureFileCallback);

    void cleanup();

    void subscribeSubFolders(BinderFolder parent, Callback<List<BinderFolder>> callback);

    void subscribeSubFiles(BinderFolder parent, Callback<List<BinderFile>> callback);

    void subscribeSignatureFiles(Callback<List<SignatureFile>> callback);

    void createFolder(String folderName, BinderFolder parent, Callback<BinderFolder> callback);

    void renameFolder(BinderFolder entity, String newName, Callback<Void> callback);

    void renameFile(BinderFile entity, String newName, Callback<Void> callback);

    void deleteFolder(BinderFolder entity, boolean movePagesToParentFolder, Callback<Void> callback);

    void deleteFiles(List<BinderFile> entityList, Callback<Void> callback);

    void moveFiles(List<BinderFile> entityList, BinderFolder parent, UserBinder toBinder, Callback<Void> callback);

    void moveFile(BinderFile from, BinderFile to, Callback<Void> callback);

    /**
     * Four overloads cover a folder list, file and page lists, one file, or one folder. All of
     * them report through OnRequestPublicViewUrlCallback rather than Callback.
     */
    void requestPublicViewUrl(List<BinderFolder> folderList, OnRequestPublicViewUrlCallback callback);

    void requestPublicViewUrl(List<BinderFile> fileList, List<BinderPage> pageList, OnRequestPublicViewUrlCallback callback);

    void requestPublicViewUrl(BinderFile file, OnRequestPublicViewUrlCallback callback);

    void requestPublicViewUrl(BinderFolder folder, OnRequestPublicViewUrlCallback callback);

    void emailPublicViewUrl(List<BinderFolder> folderList, List<BinderFile> fileList, List<BinderPage> pageList,
                            List<String> emailList, String message, Callback<Void> callback);

    /**
     * The rotate methods take no callback, so this interface gives callers no completion or error
     * notice for them.
     */
    void rotateFile(BinderFile file, long angle);

    void rotatePage(BinderPage entity, long angle);

    void rotatePages(List<BinderPage> entityList, long angle);

    void cancelUploadingFile(BinderFile file, Callback<Void> callback);

    /**
     * The copyFiles overloads add overWrite and then keepOrder. The team-id variant reports Void
     * instead of the copied files, and copyFilesWithBinderId names the target binder by a string
     * id.
     */
    void copyFiles(List<BinderFile> entityList, UserBinder target, BinderFolder parent, Callback<List<BinderFile>> callback);

    void copyFiles(
            List<BinderFile> entityList, UserBinder target, BinderFolder parent, boolean overWrite, Callback<List<BinderFile>> callback);

    void copyFiles(List<BinderFile> entityList, UserBinder target, BinderFolder parent, boolean overWrite, boolean keepOrder,
                   Callback<List<BinderFile>> callback);

    void copyFiles(List<BinderFile> entityList, String teamId, BinderFolder parent, Callback<Void> callback);
    void copyFilesWithBinderId(List<BinderFile> entityList, String binderId, BinderFolder parent, boolean overWrite, Callback<List<BinderFile>> callback);

    /**
     * Counterpart of the moveFiles that takes a UserBinder; here the destination is a team id, and
     * the parent comes before it.
     */
    void moveFiles(List<BinderFile> entityList, BinderFolder parent, String teamId, Callback<Void> callback);

    interface OnBinderFileFolderCallback extends OnBinderFilePageCallback {
        void onBinderFoldersCreated(List<BinderFolder> entity);

        void onBinderFoldersUpdated(List<BinderFolder> entity);

        void onBinderFoldersDeleted(List<BinderFolder> entity);
    }

    /**
     * onBinderPageOrderUpdated carries nothing, while onBinderFileOrderUpdated passes the parent
     * folder concerned.
     */
    interface OnBinderFilePageCallback {
        void onBinderPagesCreated(List<BinderPage> entity);

        void onBinderPagesUpdated(List<BinderPage> entity);

        void onBinderPagesDeleted(List<BinderPage> entity);

        void onBinderPageOrderUpdated();

        void onBinderFilesCreated(List<BinderFile> entity);

        void onBinderFilesUpdated(List<BinderFile> entity);

        void onBinderFilesDeleted(List<BinderFile> entity);

        void onBinderFileOrderUpdated(BinderFolder parent);
    }

    interface OnSignatureFileCallback {
        void onSignatureFilesCreated(List<SignatureFile> entity);

        void onSignatureFilesUpdated(List<SignatureFile> entity);

        void onSignatureFilesDeleted(List<SignatureFile> entity);
    }
}
