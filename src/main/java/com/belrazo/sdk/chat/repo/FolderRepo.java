package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;

import java.util.List;

/**
 * Defines APIs for folders under groups of the current user.
 */
public interface FolderRepo extends BaseRepo<Folder> {

    /**
     * Fetch all folders under a specific folder.
     *
     * @param folder Parent folder.
     *               NULL will be treated as root of chats
     * @param callback ApiCallback.
     */
    void fetchFolders(Folder folder, ApiCallback<List<Folder>> callback);

    /**
     * Rename a folder.
     * @param folder The folder
     * @param newName The new name of the folder.
     */
    void renameFolder(Folder folder, String newName, ApiCallback<Void> callback);

    /**
     * Delete the folder.
     * @param folder The folder object which will be deleted.
     */
    void deleteFolder(Folder folder, ApiCallback<Void> callback);

    /**
     * Generate a share link of a folder.
     *
     * @param folders The folder object list.
     */
    void shareFolders(List<Folder> folders, ApiCallback<ShareData> callback);
}
