/*
 * Checked exception raised by TransferAPI.getThumbnail; TransferGetThumbnailTask passes its
 * message to onGetThumbnailFailed.
 */
package com.belrazo.binder.ui.transfer;

public class TransferGetThumbnailException extends Exception {

    public TransferGetThumbnailException(){
        super();
    }

    public TransferGetThumbnailException(String message){
        super(message);
    }

}
