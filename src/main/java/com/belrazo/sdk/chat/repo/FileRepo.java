package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;

import java.util.List;

/**
 * Repository for chat files; every operation reports its result asynchronously through the
 * callback.
 */
public interface FileRepo extends BaseRepo<File> {

    /**
     * Fetch all files under a specific chat.
     *
     * @param folder   Path of directory containing the file.
     *                 NULL will be treated as root of chats
     * @param callback ApiCallback.
     */
    void fetchFiles(Folder folder, ApiCallback<List<File>> callback);

    /**
     * Rename a file.
     * @param file The file
     * @param newName The new name of the file.
     */
    void renameFile(File file, String newName, ApiCallback<Void> callback);

    /**
     * Delete a list of files.
     * @param files The file object list will be deleted.
     */
    void deleteFiles(List<File> files, ApiCallback<Void> callback);

    /**
     * Generate a share link of a file.
     *
     * @param files The file object list.
     */
    void shareFiles(List<File> files, ApiCallback<ShareData> callback);
}
