/*
 * Runs one folder listing through a TransferAPI and reports the result to an
 * OnGetFileListTaskListener. The API's getFileListModel decides the mode. In synchronous mode the
 * call runs in an AsyncTask background thread and the listener is told on completion. In
 * asynchronous mode the API is only asked to start, and the listener hears from this class only
 * when starting throws. cancel affects only the synchronous AsyncTask.
 */
package com.belrazo.binder.ui.transfer;

import android.os.AsyncTask;

import java.util.ArrayList;

public class TransferGetFileListTask {

    public interface OnGetFileListTaskListener {
        public void onGetListCompleted(ArrayList<TransferFileEntry> entries);
        public void onGetListFailed(String errorMessage);
    }

    private TransferAPI api = null;
    private OnGetFileListTaskListener listener = null;
    /**
     * Stays null in asynchronous mode and when the API is null, so cancel then does nothing.
     */
    private AsyncTask<Void, Long, Boolean> asyncTask = null;
    private String errorMessage;
    private String path;
    private Object originalEntry;

    /**
     * Written by the background thread and read in onPostExecute on the main thread.
     */
    ArrayList<TransferFileEntry> entries = new ArrayList<TransferFileEntry>();

    public TransferGetFileListTask(TransferAPI api, String path, Object originalObject, OnGetFileListTaskListener listener) {
        super();

        this.api = api;
        this.path = path;
        this.listener = listener;
        this.originalEntry = originalObject;
    }

    public void cancel(boolean state){
        if (asyncTask != null)
            asyncTask.cancel(state);
    }


    /**
     * With a null API, nothing happens and the listener is never called.
     */
    public void execute() {
        if (this.api == null)
            return;

        if (this.api.getFileListModel() == TransferAPI.TransferAPIMode.Synchronous) {
            asyncTask = new AsyncTask<Void, Long, Boolean>(){
                @Override
                protected Boolean doInBackground(Void... params) {
                    try {
                        entries = api.getFileList(path, originalEntry);
                    } catch (TransferGetFileListException e) {
                        errorMessage = e.getMessage();
                        return false;
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    if (listener != null) {
                        if(isCancelled()){
                            listener.onGetListFailed("Cancel");                            
                        }
                        // Success needs both a true result and a non-null list. A null list from
                        // the API is reported as a failure, with errorMessage still unset.
                        if (result && entries != null) {
                            listener.onGetListCompleted(entries);
                        } else {
                            listener.onGetListFailed(errorMessage);
                        }
                    }
                }

            }.execute();
        } else if (this.api.getFileListModel() == TransferAPI.TransferAPIMode.Asynchronous) {
            // Results and errors come back through the API's own path; a failure while starting
            // the listing is reported to the listener.
            try {
                // Any list this call returns is ignored in this mode.
                api.getFileList(path, originalEntry);
            } catch (TransferGetFileListException e) {
                errorMessage = e.getMessage();
                if (listener != null)
                    listener.onGetListFailed(errorMessage);
            }
        }
    }

}
