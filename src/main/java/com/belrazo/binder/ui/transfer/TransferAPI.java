package com.belrazo.binder.ui.transfer;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;

/**
 * Source of remote files for browsing, downloading and thumbnails; each operation says whether it
 * runs synchronously or asynchronously.
 */
public interface TransferAPI {

    /**
     * Sync or async model for download and getting thumbnail
     */
    enum TransferAPIMode {
        Synchronous,
        Asynchronous,
    }

    /**
     * return TransferAPIModel for downLoadFile
     */
    TransferAPIMode getDownloadFileModel();

    /**
     * return TransferAPIModel
     */
    TransferAPIMode getFileListModel();

    /**
     * return TransferAPIModel for getting thumbnail
     */
    TransferAPIMode getThumbnailModel();

    /**
     * attach API to activity
     * 
     * @param context
     */
    void attach(Context context);

    /**
     * detach API from activity
     */
    void detach();

    /**
     * get TransferFileEntry list for specified path
     * 
     * @param path
     * @param extra
     * @throws TransferGetFileListException
     */
    ArrayList<TransferFileEntry> getFileList(String path, Object extra) throws TransferGetFileListException;

    /**
     * download file from specified entry
     * 
     * @param entry
     * @param downloadFolder
     * @param progressInterface
     * @param downloadOptions
     * @throws TransferDownloadFileException
     */
    void downloadFile(
            TransferFileEntry entry,
            String downloadFolder,
            TransferDownloadProgressInterface progressInterface,
            Bundle downloadOptions)
            throws TransferDownloadFileException;

    /**
     * Progress and result callbacks for a thumbnail download, keyed by the entry path.
     */
    interface OnDownloadListener {
        void onProgressUpdate(String entryPath, long totalSize, long totalSent);

        void onComplete(String entryPath, String fileLocalPath);

        void onError(String entryPath, int errorCode, String errorMsg);
    }

    /**
     * get thumbnail for specified entry
     * 
     * @param entry
     * @param path
     * @param listener
     * @throws TransferGetThumbnailException
     */
    void getThumbnail(TransferFileEntry entry, String path, OnDownloadListener listener)
            throws TransferGetThumbnailException;
}
