/*
 * Pairs a current total file size with a list of file strings; the list is stored and returned by
 * reference, not copied.
 */
package com.belrazo.sdk.chat.model;

import java.util.List;

public class UploadFilesData {

    private long currentTotalFileSize;
    private List<String> filesList;

    public UploadFilesData(long currentTotalFileSize, List<String> filesList) {
        this.filesList = filesList;
        this.currentTotalFileSize = currentTotalFileSize;
    }

    public long getCurrentTotalFileSize() {
        return currentTotalFileSize;
    }

    public List<String> getFilesList() {
        return filesList;
    }
}
