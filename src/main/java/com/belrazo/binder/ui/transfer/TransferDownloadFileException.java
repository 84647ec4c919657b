package com.belrazo.binder.ui.transfer;

/**
 * Exception for Error of downloading files
 */
public class TransferDownloadFileException extends Exception {

    /**
     * Thrown by downloadFile; the task then reports the failing file name.
     */
    public TransferDownloadFileException() {
        super();
    }

    public TransferDownloadFileException(String message) {
        super(message);
    }

}
