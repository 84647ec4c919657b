/*
 * Downloads a list of file entries into one folder through a TransferAPI, shows progress in a
 * ProgressDialog, and reports the outcome to an OnTransferDownloadFileListener. execute chooses a
 * path from api.getDownloadFileModel. In synchronous mode, a DownloadTask fetches the files one by
 * one on a background thread and sends percentages and the values -1, -2 and -3 to the UI thread
 * through publishProgress. In asynchronous mode, a queue is drained one entry at a time, and the
 * next entry starts only when onDownloadSingleFileCompleted is called. Both paths share the
 * progress fields, the dialog, errorMessage and the cancelled flag, and both refuse any entry
 * whose name resolves outside the download folder.
 */
package com.belrazo.binder.ui.transfer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;

import com.belrazo.sdk.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.Executors;

/**
 * class for downloading file
 * 
 */
public class TransferDownloadFileTask implements DialogInterface.OnCancelListener, TransferDownloadProgressInterface {

    private TransferAPI api; // TransferAPI for downloading file
    private String downloadPath; // download path
    private List<TransferFileEntry> files; // files to be downloaded
    private OnTransferDownloadFileListener listener; // Listener to be called
                                                     // when downloading
    // completes
    private List<String> downloadedPaths; // downloaded file paths
    private Context context;
    private final Bundle downloadOptions;
    private int totalFileCount;
    /**
     * Used only by DownloadTask. Both are set in onPreExecute, and remainingFileCount is counted
     * down in onProgressUpdate to number the current file in the dialog title.
     */
    private int remainingFileCount;

    public TransferDownloadFileTask(
            Context context,
            TransferAPI api,
            String downloadPath,
            List<TransferFileEntry> files,
            OnTransferDownloadFileListener listener,
            Bundle downloadOptions) {
        this.api = api;
        this.downloadPath = downloadPath;
        this.files = files;
        this.listener = listener;
        downloadedPaths = new ArrayList<String>();
        this.context = context;
        this.downloadOptions = downloadOptions;
    }

    /**
     * progress is the current file's percentage and lastProgress is the value last shown. In
     * synchronous mode, a drop from lastProgress marks the start of the next file.
     */
    private long lastProgress, progress;
    private ProgressDialog progressDialog = null;
    /**
     * Holds the name of the entry that failed, or Cancel, and is passed to onDownloadFileFailed.
     */
    private String errorMessage = "";

    private boolean cancelled = false;
    private DownloadTask downloadTask = null;

    public void cancel(boolean force) {
        // The asynchronous queue checks this flag after each file. In synchronous mode the
        // AsyncTask is also cancelled, and its loop checks isCancelled before each file.
        cancelled = true;

        if (downloadTask != null) {
            downloadTask.cancel(force);
        }
    }

    public void execute() {
        // Without an api nothing starts and the listener is never called.
        if (api == null)
            return;

        if (api.getDownloadFileModel() == TransferAPI.TransferAPIMode.Synchronous) {
            downloadTask = new DownloadTask();
            downloadTask.executeOnExecutor(Executors.newCachedThreadPool());
        } else if (api.getDownloadFileModel() == TransferAPI.TransferAPIMode.Asynchronous) {
            pendingFiles = new LinkedList<TransferFileEntry>();
            pendingFiles.addAll(files);
            // In asynchronous mode an empty file list shows no dialog and never calls the
            // listener.
            if (!pendingFiles.isEmpty()) {
                lastProgress = 0;
                progress = 0;
                progressDialog = new ProgressDialog(context);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // indeterminate is read here, so setIndeterminateProgress only takes effect if
                // called before execute. The synchronous dialog is always determinate.
                progressDialog.setIndeterminate(indeterminate);
                progressDialog.setTitle(context.getString(R.string.Downloading));
                progressDialog.setMax(100);
                progressDialog.setProgress(0);
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(this);
                progressDialog.show();
                downloadNextPending();
            }
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {

        // Cancelling the dialog stops further work in both modes. In synchronous mode, -1 is
        // published, which onProgressUpdate treats as a dismiss. The listener is told Cancel right
        // away.
        lastProgress = 0;
        cancelled = true;

        if (downloadTask != null) {
            downloadTask.reportProgress(-1);
            downloadTask.cancel(true);
        }

        listener.onDownloadFileFailed("Cancel");
    }

    @Override
    public void onDownloadProgress(long totalSend, long totalSize) {
        // Percentage of the current file, e.g. 512 of 2048 bytes gives 25. A zero total size
        // is skipped, and only synchronous mode reports through downloadTask.
        if (totalSize > 0) {
            progress = (totalSend * 100) / totalSize;
        }
        if (downloadTask != null) {
            downloadTask.reportProgress(progress);
        }
    }

    private Queue<TransferFileEntry> pendingFiles = null;
    private boolean anyFailed = false;

    public void onDownloadSingleFileCompleted(boolean failed) {
        // anyFailed stays true once any single file has failed.
        anyFailed |= failed;

        // Percentage of files taken from the queue: with 4 files and 1 still pending, (4 - 1) *
        // 100 / 4 = 75.
        progressDialog.setProgress((files.size() - pendingFiles.size()) * 100 / files.size());
        // The run ends when the queue is empty or after a cancel. The listener then gets null on
        // success, or an empty message if any file failed.
        if (pendingFiles.isEmpty() || cancelled) {
            progressDialog.dismiss();
            if (!anyFailed) {
                listener.onDownloadFileComplete(null);
            } else {
                listener.onDownloadFileFailed("");
            }
        } else {

            downloadNextPending();
        }
    }

    private void downloadNextPending() {
        // poll takes the head of the queue. If downloadEntry refuses the entry or fails to start
        // it, the entry counts as a failed completion, which moves on to the next one.
        if (!downloadEntry(pendingFiles.poll())) {
            onDownloadSingleFileCompleted(true);
        }
    }

    private boolean downloadEntry(final TransferFileEntry entry) {
        final String path = downloadPath + "/" + entry.mFileName;

        // Names that resolve outside downloadPath, such as ../x, are refused and recorded in
        // errorMessage without calling the api.
        if (!isInsideFolder(downloadPath, path)) {
            errorMessage = entry.mFileName;
            return false;
        }

        // The path is recorded before the api call, so downloadedPaths lists each entry that
        // passed the folder check.
        downloadedPaths.add(path);

        try {
            // Returns true once the call returns without an exception; in asynchronous mode the
            // file may still be in progress.
            api.downloadFile(entry, path, this, downloadOptions);
            return true;
        } catch (TransferDownloadFileException e) {

            errorMessage = entry.mFileName;
            return false;
        }

    }

    /**
     * Compares canonical paths, so .. segments and symbolic links are resolved first. The trailing
     * separator stops a sibling such as /d/dl2/a from matching the folder /d/dl, and the length
     * check rejects a path equal to the folder itself. An IOException while resolving counts as
     * outside.
     */
    private static boolean isInsideFolder(String folder, String path) {
        try {
            String base = new File(folder + "/").getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base += File.separator;
            }
            return target.startsWith(base) && target.length() > base.length();
        } catch (IOException e) {
            return false;
        }
    }

    private boolean indeterminate = false;

    public void setIndeterminateProgress(boolean value) {
        indeterminate = value;
    }

    private class DownloadTask extends AsyncTask<Void, Long, Boolean> {

        public void reportProgress(long pro) {
            this.publishProgress(pro);
        }

        @Override
        protected void onPreExecute() {
            totalFileCount = files.size();
            remainingFileCount = totalFileCount;
            lastProgress = 0;
            progress = 0;
            progressDialog = new ProgressDialog(context);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setTitle(context.getString(R.string.Downloading));
            progressDialog.setMax(100);
            progressDialog.setProgress(0);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(TransferDownloadFileTask.this);
            progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {

            // Files are fetched in order, and the loop stops at the first failure, leaving the
            // rest untouched. A cancel is noticed only between files.
            for (int i = 0; i < files.size(); i++) {
                if (isCancelled()) {
                    errorMessage = "Cancel";
                    return false;
                }
                if (!downloadEntry(files.get(i))) {
                    return false;
                }
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {

            if (listener != null) {
                if (isCancelled()) {
                    listener.onDownloadFileFailed("Cancel");
                }

                if (success) {
                    // -2 tells onProgressUpdate to complete the dialog and hand over
                    // downloadedPaths. -3 only dismisses the dialog, and the failure message is
                    // sent from here.
                    this.publishProgress(-2l);
                } else {
                    this.publishProgress(-3l);
                    listener.onDownloadFileFailed(errorMessage);
                }
            }

        }

        @Override
        protected void onProgressUpdate(Long... progress) {

            // A percentage lower than the one last shown means a new file has started.
            // remainingFileCount stops at 1, so the number in the title never exceeds the total.
            if (lastProgress > TransferDownloadFileTask.this.progress) {
                if (remainingFileCount > 1) {
                    remainingFileCount--;
                }
            }

            if (progress[0].equals(-2l)) {
                progressDialog.setProgress(100);
                progressDialog.dismiss();
                listener.onDownloadFileComplete(downloadedPaths);
            } else if (progress[0].equals(-1l) || progress[0].equals(-3l)) {
                progressDialog.dismiss();
            } else {
                // The title shows the current file number: with 3 files and 2 remaining, 3 - 2 + 1
                // gives Downloading 2/3.
                progressDialog.setTitle(context.getString(R.string.Downloading) + " " + String.valueOf(totalFileCount - remainingFileCount + 1) + "/" + String.valueOf(totalFileCount));
                // The percentage comes from the outer progress field, not from the published
                // value.
                progressDialog.setProgress((int) TransferDownloadFileTask.this.progress);
                lastProgress = TransferDownloadFileTask.this.progress;
            }

        }

    }

    /**
     * In synchronous mode onDownloadFileComplete receives downloadedPaths; in asynchronous mode it
     * receives null.
     */
    public interface OnTransferDownloadFileListener {
        void onDownloadFileComplete(List<String> downloadedFiles);

        void onDownloadFileFailed(String msg);
    }

}
