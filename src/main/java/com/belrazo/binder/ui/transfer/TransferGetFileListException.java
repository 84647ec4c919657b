/*
 * Checked exception raised by TransferAPI.getFileList; TransferGetFileListTask passes its message
 * to onGetListFailed.
 */
package com.belrazo.binder.ui.transfer;

public class TransferGetFileListException extends Exception {

	 public TransferGetFileListException(){
	        super();
	    }

	 public TransferGetFileListException(String message){
	        super(message);
	    }

}
