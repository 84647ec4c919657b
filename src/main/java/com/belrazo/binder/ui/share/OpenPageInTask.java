/*
 * Exports one binder page to another app. On the UI thread, onPreExecute checks whether the page's
 * background or vector file is missing locally. If one is, it adds the page to pendingPages, shows
 * a 0 to 100 progress dialog and starts the downloads. doInBackground first tries renderToFile; if
 * that yields nothing, it polls pendingPages every 500 ms until a download callback removes the
 * page, then renders again. onPostExecute dismisses the dialog and passes the file and a MIME type
 * to shareFile, which opens a map, a link or a chooser depending on the page type. The Boolean
 * execute parameter selects rendering with annotations.
 */
package com.belrazo.binder.ui.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.FileUriParser;
import com.belrazo.binder.ui.util.JSONUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenPageInTask extends AsyncTask<Boolean, Integer, File> {
    private static final String logTag = OpenPageInTask.class.getSimpleName();
    /**
     * Download callbacks change this list while the background thread polls it, and Vector's
     * synchronized methods let both sides use it; onPreExecute adds at most this one page.
     */
    private final Vector<BinderPage> pendingPages = new Vector<>();
    private final Context context;
    private final BinderPage page;
    /**
     * Passed to BinderPageUtil.renderPage when drawing page types 0, 10 and 50.
     */
    private PageElementsDataProvider dataProvider;
    private ProgressDialog progressDialog;

    public OpenPageInTask(Context context, PageElementsDataProvider dataProvider, BinderPage
            page) {
        this.context = context;
        this.dataProvider = dataProvider;
        this.page = page;
    }

    /**
     * Types 0 and 10 start both a background and a vector download for the same page, while types
     * 20, 30, 50 and 70 start only the vector one. Both downloads share the one pending entry, so
     * the first one to complete removes the page and releases the waiting loop.
     */
    private void downloadPageFiles() {
        if (page != null) {
            int type = page.getType();
            if (type == 0 || type == 10) {
                page.downloadBackgroundPath(new EntityBase.OnDownloadListener() {
                    @Override
                    public void onComplete(String partId, String
                            localPath) {
                        finishPage(page);
                    }

                    @Override
                    public void onError(String partId, int error, String
                            errorMsg) {
                        // A failed download also removes the page, so the background loop ends and
                        // renders with whatever is local; shareFile may then show the not-ready
                        // toast.
                        dropPage(page);
                    }

                    @Override
                    public void onProgressUpdate(String partId, long progress, long
                            maxProgress) {
                        // Progress is reported only while the page is still pending, so callbacks
                        // that arrive after completion or failure leave the dialog alone.
                        if (isPending(page)) {
                            updateProgress(page, progress, maxProgress);
                        }
                    }
                });
            }

            if (type == 0 || type == 10 || type == 20 || type == 30 || type == 50 || type == 70) {
                page.downloadVectorPath(new EntityBase.OnDownloadListener() {
                    @Override
                    public void onComplete(String partId, String
                            localPath) {
                        finishPage(page);
                    }

                    @Override
                    public void onError(String partId, int error, String
                            errorMsg) {
                        dropPage(page);
                    }

                    @Override
                    public void onProgressUpdate(String partId, long progress, long
                            maxProgress) {
                        if (isPending(page)) {
                            updateProgress(page, progress, maxProgress);
                        }
                    }
                });
            }
        }
    }

    /**
     * Publishing 100 before removing the entry fills the bar just before the waiting loop is able
     * to exit.
     */
    private void finishPage(BinderPage page) {
        publishProgress(new Integer[]{100});
        removePending(page);
    }

    /**
     * Types 50 and 20 get fixed extensions. Any other type takes the extension of the original
     * document name, or of the page name when that is empty; for example, "report.docx" gives
     * ".docx". No name gives "", and a name without an extension gives ".". Used only when
     * createTempFile receives an empty extension.
     */
    private String getFileExtension(BinderPage page) {
        int type = page.getType();
        String ext = "";
        switch (type) {
            case 50:
                ext = ".pdf";
                break;
            case 20:
                ext = ".html";
                break;
            default:
                String name = page.getOriginalDocumentName();
                if (TextUtils.isEmpty(name)) {
                    name = page.getName();
                }

                if (!TextUtils.isEmpty(name)) {
                    ext = "." + FilenameUtils.getExtension(name);
                }

                break;
        }

        return ext;
    }

    /**
     * Removes only the first entry equal to the page, going through the iterator so the removal is
     * valid during the walk.
     */
    private void removePending(BinderPage page) {
        if (pendingPages == null)
            return;

        Iterator<BinderPage> it = pendingPages.iterator();
        while (it.hasNext()) {
            EntityBase p = it.next();
            if (p != null && p.equals(page)) {
                it.remove();
                break;
            }
        }
    }

    @Override
    protected void onPreExecute() {
        // Download the bg and vector files first
        Log.d(logTag, "onPreExecute()");

        // When nothing needs downloading, no dialog is shown and pendingPages stays empty, so
        // doInBackground never waits.
        if (needsDownload()) {
            pendingPages.add(page);
            showProgressDialog(100);
            downloadPageFiles();
        }
    }

    @Override
    protected void onPostExecute(File result) {
        Log.d(logTag, "onPostExecute(), local path: " + result);

        if (progressDialog != null) {
            progressDialog.dismiss();
        }

        // The MIME type comes from the page type, not from the rendered file; a type 50 page,
        // rendered to PNG, is sent as "image/png".
        shareFile(result, getMimeType(page));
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
    protected File doInBackground(Boolean... param) {
        // Without the Boolean argument the task returns null, and shareFile then shows the
        // not-ready toast unless the page is type 90 or 60.
        if (param == null || param.length == 0) {
            return null;
        }

        boolean withAnnotation = param[0];
        // The first attempt uses only files already on disk: types 0, 10 and 50 render a bitmap,
        // while types 20, 30 and 70 reuse the existing vector path.
        File localFile = renderToFile(withAnnotation);
        if (localFile != null) {
            Log.d(logTag, "doInBackground(), local path: " + localFile);
            return localFile;
        }

        Log.d(logTag, "doInBackground(), downloading...");
        try {
            // There is no timeout: this only ends when a download callback finishes or drops the
            // page.
            while (!pendingPages.isEmpty()) {
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        Log.d(logTag, "doInBackground(), downloaded");
        // After the wait, rendering is retried once; a null result here still goes to shareFile,
        // which handles the missing file.
        localFile = renderToFile(withAnnotation);
        return localFile;
    }

    private boolean isPending(BinderPage page) {
        if (pendingPages != null && !pendingPages.isEmpty()) {
            Iterator<BinderPage> it = pendingPages.iterator();
            while (it.hasNext()) {
                EntityBase p = it.next();
                if (p != null && p.equals(page)) {
                    return true;
                }
            }
        }
        return false;
    }

    private void dropPage(BinderPage page) {
        removePending(page);
    }

    /**
     * Types 0 and 10 need a download only when the background path is empty, and types 20, 30, 50
     * and 70 only when the vector path is empty; any other type, or a null page, never downloads.
     */
    private boolean needsDownload() {
        if (page != null) {
            int type = page.getType();
            if (type == 0 || type == 10) {
                return TextUtils.isEmpty(page.getBackgroundPath());
            } else if (type == 20 || type == 30 || type == 50 || type == 70) {
                return TextUtils.isEmpty(page.getVectorPath());
            }
        }

        return false;
    }

    /**
     * Maps the page type to the MIME type used on the send intent; unlisted types, such as 90,
     * give null.
     */
    private String getMimeType(BinderPage page) {
        if (page == null) {
            return null;
        }

        switch (page.getType()) {
            case 0:
            case 10:
                return "image/*";
            case 40:
                return "audio/*";
            case 30:
            case 70:
                return "video/*";
            case 50:
                return "image/png";
            case 60:
                return "text/plain";
            case 80:
                return "image/*";
            case 20:
                return "text/html";
            default:
                return null;
        }
    }

    private File renderToFile(boolean withAnnotation) {
        if (page == null) {
            Log.w(logTag, "process(), no this page");
            return null;
        }

        // Only types 0, 10 and 50 (rendered) and 20, 30 and 70 (vector file) produce a file; every
        // other type returns null.
        int type = page.getType();
        switch (type) {
            case 0:
            case 10:
            case 50:
                // The bitmap is written to a new PNG in the cache directory; PNG is lossless, so
                // the quality value 100 does not change the output.
                Bitmap bitmap = BinderPageUtil.renderPage(dataProvider, page, withAnnotation);
                if (null == bitmap)
                    return null;
                File localFile = null;
                FileOutputStream fos = null;
                try {
                    localFile = createTempFile(ApplicationDelegate.getContext(), page, ".png");
                    if (localFile == null)
                        return null;
                    fos = new FileOutputStream(localFile);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                    return localFile;
                } catch (IOException e) {
                    Log.e(logTag, "Error when save bitmap.", e);
                } finally {
                    // The stream is closed in finally whether or not compress succeeded; a failure
                    // to close is only printed.
                    if (null != fos) {
                        try {
                            fos.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
                return null;
            case 20:
            case 30:
            case 70:
                // For these types the vector file itself is shared, with no copy made.
                String vectorPath = page.getVectorPath();
                if (!TextUtils.isEmpty(vectorPath)) {
                    return new File(vectorPath);
                }

                return null;
        }

        return null;
    }

    /**
     * The maximum is 100 because updateProgress publishes percentages.
     */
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

        // Type 90 pages share no file. Instead, the "geo_location" tag is parsed as JSON, and the
        // lat and lng of its "location" object plus its title form a geo URI. For example, lat
        // 1.5, lng 2.0 and title "Home" give "geo:1.5,2.0?q=Home", which is opened with
        // ACTION_VIEW.
        if (page != null && page.getType() == 90) {
            final Map<String, String> pageTags = page.getPageTags();
            String geoLocation = pageTags.get("geo_location");
            if (TextUtils.isEmpty(geoLocation)) {
                Log.e(logTag, "getLocation() geoLocation null ");
                return;
            }

            Map<String, Object> geoLocationMap = JSONUtil.parse(geoLocation);
            if (null == geoLocationMap) {
                Log.e(logTag, "getLocation() map null ");
                return;
            }

            String title = (String) geoLocationMap.get("title");
            if (TextUtils.isEmpty(title)) {
                title = "";
            }

            Object locationObj = geoLocationMap.get("location");
            if (locationObj instanceof JSONObject) {
                double latitude = 0f;
                double longitude = 0f;
                try {
                    // If reading throws, any coordinate not yet read stays 0.0; a missing lng
                    // keeps the lat already read but uses 0.0 for lng.
                    latitude = ((JSONObject) locationObj).getDouble("lat");
                    longitude = ((JSONObject) locationObj).getDouble("lng");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String uri = "geo:" + latitude + "," + longitude + "?q=" + title;
                Uri gmmIntentUri = Uri.parse(uri);
                Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);

                context.startActivity(mapIntent);
            } else {
                Log.e(logTag, "getLocation() ! location instanceof JSONObject ");
            }

            return;
        }

        // An existing file is offered through a system chooser as an ACTION_SEND stream, using the
        // content URI that FileUriParser builds.
        if (file != null && file.exists()) {
            Intent it = new Intent();
            it.setAction(Intent.ACTION_SEND);
            it.putExtra(Intent.EXTRA_STREAM, FileUriParser.fileToUri(context, file));
            it.setType(mimeType);
            context.startActivity(Intent.createChooser(it, ApplicationDelegate.getString(R
                    .string.Open_in)));
        } else {
            if (page != null && page.getType() == 60) {
                String link = page.getUrl();
                Uri uri = Uri.parse(link);
                if (TextUtils.isEmpty(uri.getScheme())) {
                    uri = android.net.Uri.parse("http://" + link);
                }
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        uri);
                context.startActivity(intent);

            } else {
                UIDevice.showLongToast(ApplicationDelegate.getContext(), ApplicationDelegate
                        .getString
                                (R
                                        .string
                                        .Resource_are_not_ready_for_sharing_Please_try_again));
            }
        }

    }

    /**
     * Converts the byte counts to a percentage; for example, 250 of 1000 gives a ratio of 0.25 and
     * publishes 25. A zero maximum is ignored to avoid dividing by zero. Progress equal to the
     * maximum finishes the page, -1 in either value drops it, and the percentage is still
     * published after either case.
     */
    private void updateProgress(BinderPage file, long progress, long
            maxProgress) {
        if (maxProgress == 0) {
            return;
        }

        if (progress == maxProgress) {
            finishPage(file);
        }

        if (progress == -1 || maxProgress == -1) {
            dropPage(file);
        }

        double ratio = 1.0;
        ratio = progress * ratio / maxProgress;
        int intProgress = (int) (ratio * 100);
        publishProgress(intProgress);
    }

    /**
     * The file is named "tmp_" plus the page's base name, or the page id when that is empty.
     * File.createTempFile puts a unique number between prefix and suffix and needs a prefix of at
     * least three characters, which "tmp_" always meets. Returns null if creation throws an
     * IOException.
     */
    private File createTempFile(Context context, BinderPage
            page, String extension) {
        File file = null;
        try {
            String name = FilenameUtils.getBaseName(BinderPageUtil
                    .getPageName(page));
            if (TextUtils.isEmpty(name)) {
                name = page.getId();
            }

            if (TextUtils.isEmpty(extension)) {
                extension = getFileExtension(page);
            }

            file = File.createTempFile("tmp_" + name, extension, context.getCacheDir());

        } catch (IOException e) {
            Log.e(logTag, "Error when create temp file.", e);
        }

        return file;
    }
}
