package com.belrazo.binder.ui.transfer;

/**
 * Callback used by downloadFile to report byte progress of the current file.
 */
public interface TransferDownloadProgressInterface {
    /**
     * report progress
     * @param length    the downloaded length
     * @param totalLength   total length
     */
    void onDownloadProgress(long length, long totalLength);
}
