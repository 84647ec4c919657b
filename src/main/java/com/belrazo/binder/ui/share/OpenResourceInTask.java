/*
 * Exports a binder resource file, with or without annotations, to another app through the system
 * chooser. onPreExecute checks whether the needed local path exists; if not, it marks the resource
 * pending, shows a progress dialog and starts the matching download. doInBackground copies the
 * file into the app temp folder straight away, or polls every 500 ms until a download callback
 * clears pendingResources and then copies. The MIME type is set as a side effect of copying and
 * read later by onPostExecute.
 */
package com.belrazo.binder.ui.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

import org.apache.commons.io.FileUtils;

public class OpenResourceInTask extends AsyncTask<Void, Integer, File> {

    private static final String logTag = OpenResourceInTask.class.getSimpleName();
    /**
     * Download callbacks write to this list while the background polling loop reads it.
     */
    private final Vector<BinderResource> pendingResources = new Vector<>();
    private final Context context;
    private final BinderResource resource;
    private final boolean withAnnotation;
    /**
     * Set by the download callback and used ahead of the resource's annotation path when copying
     * an annotated share.
     */
    private String localPath;
    /**
     * Stays null unless copyToTempFolder gets past its source-path check.
     */
    private String mimeType;
    private ProgressDialog progressDialog;

    public OpenResourceInTask(Context context, BinderResource resource, boolean withAnnotation) {
        this.context = context;
        this.resource = resource;
        this.withAnnotation = withAnnotation;
    }

    private File resolveFile() {
        if (resource == null) {
            Log.w(logTag, "process(), no this file");
            return null;
        }

        return copyToTempFolder(resource);
    }

    /**
     * Picks downloadWithAnnotation or download from the same flag that needsDownload and
     * copyToTempFolder use, so the file the task waits for is the file it later copies.
     */
    private void startDownload() {
        EntityBase.OnDownloadListener listener = new EntityBase.OnDownloadListener() {

            @Override
            public void onProgressUpdate(String partId, long progress, long
                    maxProgress) {
                // Each callback acts only while the resource is still pending, so a late progress
                // or error callback after completion does nothing.
                if (resource != null && pendingResources.contains(resource)) {
                    updateProgress(progress, maxProgress);
                }
            }

            @Override
            public void onError(String partId, int error, String errorMsg) {
                if (resource != null && pendingResources.contains(resource)) {
                    dropPending(resource);
                }
            }

            @Override
            public void onComplete(String partId, String localPath) {
                if (resource != null && pendingResources.contains(resource)) {
                    onDownloaded(resource);
                    // The downloaded annotated copy is known from this callback; copyToTempFolder reads
                    // it for annotated shares.
                    OpenResourceInTask.this.localPath = localPath;
                }
            }
        };
        if (withAnnotation) {
            resource.downloadWithAnnotation(listener);
        } else {
            resource.download(listener);
        }
    }

    private void onDownloaded(BinderResource resource) {
        publishProgress(new Integer[]{100});
        pendingResources.remove(resource);
    }

    /**
     * Follows the annotation flag: an empty annotated path or an empty plain path means a download
     * is needed; a null resource never downloads.
     */
    private boolean needsDownload() {
        if (resource != null) {
            String path;
            if (withAnnotation) {
                path = resource.getWithAnnotationPath();
            } else {
                path = resource.getPath();
            }
            return TextUtils.isEmpty(path);

        }

        return false;
    }

    private void dropPending(BinderResource resource) {
        pendingResources.remove(resource);
    }

    /**
     * A resource whose content type is "application/pdf" keeps it, and annotated exports are
     * always PDF. Otherwise the first page's type picks the MIME type. Anything unmatched,
     * including a missing first page, falls back to "text/plain".
     */
    private String getMimeType(BinderResource page) {
        if (page == null) {
            return null;
        }

        if (page.getContentType() != null && page.getContentType().equals("application/pdf")) {
            return page.getContentType();
        }

        if (withAnnotation) {
            return "application/pdf";
        }

        BinderPage startPage = page.getFile().getFirstPage();
        if (startPage != null) {
            switch (startPage.getType()) {
                case 0:
                case 10:
                    return "image/*";
                case 40:
                    return "audio/*";
                case 30:
                case 70:
                    return "video/*";
                case 50:
                    return "application/pdf";
                case 80:
                    return "image/*";
                case 20:
                    return "text/html";
                default:
                    break;
            }
        }

        return "text/plain";
    }

    private File copyToTempFolder(BinderResource resource) {
        if (resource == null) {
            Log.w(logTag, "saveResource(), failed");
            return null;
        }

        String srcPath;
        if (withAnnotation) {
            srcPath = localPath != null ? localPath : resource.getWithAnnotationPath();
        } else {
            srcPath = resource.getPath();
        }

        if (TextUtils.isEmpty(srcPath))
            return null;
        mimeType = getMimeType(resource);
        String fileName = resource.getName();
        if (TextUtils.isEmpty(fileName))
            return null;
        // Annotated copies get ".pdf" added to the resource name, so "notes.docx" becomes
        // "notes.docx.pdf", which matches the PDF MIME type.
        if (withAnnotation) {
            fileName = fileName + ".pdf";
        }

        String fullPath = ApplicationDelegate.getTempFolder();

        if (TextUtils.isEmpty(fullPath))
            return null;

        File src = new File(srcPath);
        File dst = new File(fullPath, fileName);
        try {
            // The destination comes from the resource's own name, so canonical paths are compared
            // to keep the copy inside the temp folder; a name such as "../x" resolves outside the
            // folder and is refused.
            if (!isInsideFolder(new File(fullPath), dst)) {
                Log.w(logTag, "copyToTempFolder(), invalid file name");
                return null;
            }
            // With false, the copy does not keep the source's modification date; an existing file
            // with the same name is overwritten.
            FileUtils.copyFile(src, dst, false);
            return dst;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Adding the separator stops a sibling such as "tmp2" from matching the folder "tmp" by plain
     * string prefix.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String folderPath = folder.getCanonicalPath();
        if (!folderPath.endsWith(File.separator)) {
            folderPath = folderPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(folderPath);
    }

    @Override
    protected void onPreExecute() {
        Log.d(logTag, "onPreExecute()");

        if (needsDownload()) {
            pendingResources.add(resource);
            showProgressDialog(100);
            startDownload();
        }
    }

    @Override
    protected void onPostExecute(File result) {
        Log.d(logTag, "onPostExecute(), local path: " + result);

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // mimeType was set on the background thread during copyToTempFolder.
        shareFile(result, mimeType);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        if (values == null || values.length <= 0) {
            return;
        }

        int progress = values[0];
        if (progressDialog != null) {
            progressDialog.setProgress(progress);
        }
    }

    @Override
    protected File doInBackground(Void... params) {

        // A file already on disk is copied immediately, with no waiting.
        File localFile = resolveFile();
        if (localFile != null) {
            Log.d(logTag, "doInBackground(), local path: " + localFile);
            return localFile;
        }

        Log.d(logTag, "doInBackground(), downloading...");
        try {
            // Polls every 500 ms until a callback removes the resource; there is no timeout.
            while (!pendingResources.isEmpty()) {
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Log.d(logTag, "doInBackground(), downloaded");
        // The copy is tried again once; null here leads shareFile to show the not-ready toast.
        localFile = resolveFile();
        return localFile;
    }

    private void showProgressDialog(int maxProgress) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setTitle(ApplicationDelegate.getString(R.string.Downloading));
        progressDialog.setMax(maxProgress);
        progressDialog.setProgress(0);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
    }

    private void shareFile(File file, String mimeType) {
        if (null == context) {
            return;
        }

        if (file != null && file.exists()) {
            Intent it = new Intent();
            it.setAction(Intent.ACTION_SEND);
            // The content URI here is built with the application context, not the task's context.
            it.putExtra(Intent.EXTRA_STREAM, FileUriParser.fileToUri(ApplicationDelegate
                    .getContext(), file));
            it.setType(mimeType);
            context.startActivity(Intent.createChooser(it, ApplicationDelegate.getString(R
                    .string.Open_in)));
        } else {
            UIDevice.showLongToast(ApplicationDelegate.getContext(), ApplicationDelegate
                    .getString
                          (R
                                  .string
                                  .Resource_are_not_ready_for_sharing_Please_try_again));
        }
    }

    /**
     * Converts to a percentage; for example, 3 of 4 gives 75. A zero maximum is ignored, and
     * reaching the maximum does not end the wait, because only onComplete removes the pending
     * entry.
     */
    private void updateProgress(long progress, long maxProgress) {
        if (maxProgress == 0) {
            return;
        }

        double ratio = 1.0;
        ratio = progress * ratio / maxProgress;
        int intProgress = (int) (ratio * 100);
        publishProgress(intProgress);
    }
}
