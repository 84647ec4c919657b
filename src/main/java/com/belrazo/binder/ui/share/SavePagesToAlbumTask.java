/*
 * Saves a list of pages to the device gallery behind a progress dialog, fetching any page files
 * that are not yet local. On the UI thread, onPreExecute counts the pages that take part, shows
 * the dialog and starts the downloads. doInBackground then saves each page whose file is already
 * present, parks the rest in pendingPages and polls every 500 ms until that list is empty.
 * Download callbacks save or drop a parked page and remove it; pages whose download ended before
 * they were parked wait in finishedPages. The pendingPages monitor guards both lists and
 * processedCount.
 */
package com.belrazo.binder.ui.share;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.util.BinderFileUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.GalleryUtil;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * The task is used to save a set of pages to album.
 */
public class SavePagesToAlbumTask extends AsyncTask<Boolean, Integer, Void> {
    private final static String TAG = SavePagesToAlbumTask.class.getSimpleName();

    private final Context context;
    private final List<BinderPage> pages;
    /**
     * Pages waiting for a download. doInBackground returns only once this is empty, and its
     * monitor is the lock for all shared state here.
     */
    private final Vector<BinderPage> pendingPages = new Vector<>();
    private ProgressDialog progressDialog;
    /**
     * Number of pages counted by countProcessablePages, used both as the progress maximum and as
     * the final progress value.
     */
    private int totalCount;
    /**
     * Pages saved or given up so far. It is advanced from both the worker thread and download
     * callbacks, so every increment happens under the pendingPages lock.
     */
    private int processedCount = 0;
    private PageElementsDataProvider dataProvider;
    /**
     * Pages whose download ended before processPages queued them; guarded by pendingPages.
     */
    private final Vector<BinderPage> finishedPages = new Vector<>();
    /**
     * Set in doInBackground before any page is queued, so callbacks that save queued pages use the
     * same annotation choice. Callbacks arriving earlier only record pages in finishedPages and
     * never read it.
     */
    private boolean saveWithAnnotation;

    public SavePagesToAlbumTask(final Context context,
                                PageElementsDataProvider dataProvider,
                                final List<BinderPage> pages) {
        this.context = context;
        this.dataProvider = dataProvider;
        this.pages = pages;
    }

    @Override
    protected void onPreExecute() {
        Log.i(TAG, "onPreExecute()");
        // Registered for the task's lifetime; onPostExecute unregisters.
        BusProvider.getInstance().register(this);

        totalCount = countProcessablePages();
        Log.d(TAG, "onPreExecute(), total processing: " + totalCount);
        // With nothing to count, no dialog is shown and no downloads start.
        if (totalCount > 0) {
            showProgressDialog(totalCount);
            prepareDownloads();
        }
    }

    @Override
    protected Void doInBackground(Boolean... params) {
        // Without an annotation argument the task skips all work and goes straight to
        // onPostExecute.
        if (params == null || params.length == 0) {
            return null;
        }
        boolean withAnnotation = params[0];
        saveWithAnnotation = withAnnotation;
        processPages(withAnnotation);
        // Wait for all the pending pages finished.
        try {
            // Download callbacks empty pendingPages as pages finish, and this loop only re-checks
            // it every 500 ms.
            while (!pendingPages.isEmpty()) {
                Thread.sleep(500);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d(TAG, "doInBackground(), exit");
        // Reports the total so the bar ends full, whatever order the pages finished in.
        publishProgress(totalCount);
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        Log.i(TAG, "onPostExecute()");
        // Balances the register in onPreExecute; the success toast follows every run that reaches
        // this point.
        BusProvider.getInstance().unregister(this);

        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Show the success widget.
        UIDevice.showLongToast(context, R.string.Saved_successfully);
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        // progress[0] is a count of finished pages, shown against the maximum set from totalCount.
        if (progress == null || progress.length <= 0) {
            return;
        }
        int total = progress[0];
        if (progressDialog != null) {
            progressDialog.setProgress(total);
        }
    }

    /**
     * Counts pages of the listed types. Other types, including 20, are neither counted nor saved;
     * for example pages of types 0, 10 and 20 give a total of 2.
     */
    private int countProcessablePages() {
        int total = 0;
        if (pages != null) {
            for (BinderPage page : pages) {
                int type = page.getType();
                // Page types counted for the progress
                if (type == 10
                        || type == 70
                        || type == 30
                        || type == 40
                        || type == 50
                        || type == 0) {
                    total++;
                }
            }
        }
        return total;
    }

    /**
     * Prepare for all the downloads.
     */
    private void prepareDownloads() {
        for (final BinderPage page : pages) {
            if (page == null) {
                continue;
            }
            int type = page.getType();
            // Types 0, 10 and 50 download the background and then also the vector path; types 20,
            // 30, 40 and 70 download only the vector path.
            if (type == 0 || type == 10 || type == 50) {
                // These types also need the background path
                page.downloadBackgroundPath(new EntityBase.OnDownloadListener() {
                    @Override
                    public void onProgressUpdate(String source, long current, long max) {
                        // An end reported before processPages queues the page is remembered and
                        // handled when the page is queued.
                        onDownloadProgress(page, current, max);
                    }

                    @Override
                    public void onComplete(String source, String localPath) {

                    }

                    @Override
                    public void onError(String source, int errorCode, String errorMsg) {
                    }
                });
            } else if (type != 20 && type != 30 && type != 40 && type != 50 && type != 70) {
                // No download needed for other types.
                continue;
            }
            // This listener and the background one both report into onDownloadProgress for the
            // same page. Whichever download first reaches its end while the page is pending
            // handles the page; a later end finds it no longer pending and is only recorded in
            // finishedPages.
            page.downloadVectorPath(new EntityBase.OnDownloadListener() {
                @Override
                public void onProgressUpdate(String source, long current, long max) {
                    onDownloadProgress(page, current, max);
                }

                @Override
                public void onComplete(String source, String localPath) {

                }

                @Override
                public void onError(String source, int errorCode, String errorMsg) {
                }
            });
        }
    }

    /**
     * Matches by equals rather than by identity; callers iterate the Vector while holding the
     * pendingPages lock.
     */
    private boolean isPending(final BinderPage page) {
        if (pendingPages == null || pendingPages.isEmpty()) {
            return false;
        }
        for (BinderPage pendingPage : pendingPages) {
            if (pendingPage != null && pendingPage.equals(page)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Runs on the worker thread. Type 0 is rendered at once and counted even when rendering gives
     * no bitmap, since the result is not checked. Types 10, 30, 40, 50 and 70 are saved if their
     * file is local and queued otherwise, and other types are skipped.
     */
    private void processPages(boolean withAnnotation) {
        if (pages == null || pages.isEmpty()) {
            Log.e(TAG, "process(), no pages");
            return;
        }
        for (BinderPage page : pages) {
            int type = page.getType();
            switch (type) {
                case 0:
                    // Rendered right away without waiting for a download
                    saveRenderedPage(page, withAnnotation);
                    publishProgress(nextProcessedCount());
                    break;
                case 10:
                case 50:
                case 30:
                case 40:
                case 70:
                    if (saveLocalPage(page, withAnnotation)) {
                        publishProgress(nextProcessedCount());
                    } else {
                        Log.i(TAG, "process(), type = " + type + ", downloading...");
                        // queuePending also covers a page whose download has already ended.
                        queuePending(page);
                    }
                    break;
            }
        }
    }

    /**
     * Render and save the page into album with/without annotations.
     *
     * @param page       - the page to be saved.
     * @param annotation - {@code True} is with annotations, otherwise, {@code False}
     * @return render result. {@code True}: success, {@code False} failure.
     */
    private boolean saveRenderedPage(final BinderPage page, boolean annotation) {
        // The name is IMG_ followed by the file base name and the page's update time, so a page
        // whose update time changed gets a new name.
        String imageName = String.format("IMG_%s_%s", BinderFileUtil.getFileBaseName(page), page.getUpdatedTime());
        Bitmap bitmap = BinderPageUtil.renderPage(dataProvider, page, annotation);
        if (bitmap == null) {
            return false;
        }
        saveBitmap(bitmap, imageName);
        return true;
    }

    /**
     * Ignores a missing or already recycled bitmap and an empty name. The bitmap is recycled after
     * saving, so callers must not use it afterwards.
     */
    private void saveBitmap(Bitmap bmp, String saveFileName) {
        if (bmp == null || bmp.isRecycled()
                || TextUtils.isEmpty(saveFileName)) {
            return;
        }
        GalleryUtil.saveImageToGallery(ApplicationDelegate.getContext(), bmp, saveFileName);
        // Recycle the bitmap after save to local
        ImageRecycler.recycle(bmp);
    }

    /**
     * Reads download progress: a zero maximum is ignored, current equal to max means finished, and
     * -1 in either value means failure. For example, current 2048 of max 2048 saves the page,
     * while current -1 drops it.
     */
    private void onDownloadProgress(BinderPage page, long current, long max) {
        if (max == 0) {
            return;
        }
        if (current == max) {
            onPageDownloaded(page);
        }
        if (current == -1 || max == -1) {
            onPageFailed(page);
        }
    }

    /**
     * Called from download callbacks and from queuePending. A page not yet queued is recorded for
     * queuePending. A queued page is saved with the annotation choice, counted and removed, which
     * lets doInBackground finish once the list empties.
     */
    private void onPageDownloaded(BinderPage page) {
        synchronized (pendingPages) {
            if (!isPending(page)) {
                finishedPages.add(page);
                return;
            }
            saveLocalPage(page, saveWithAnnotation);
            publishProgress(++processedCount);
            removePending(page);
        }
    }

    /**
     * Like onPageDownloaded, but it counts the page without saving it, so progress still reaches
     * the total.
     */
    private void onPageFailed(BinderPage page) {
        synchronized (pendingPages) {
            if (!isPending(page)) {
                finishedPages.add(page);
                return;
            }
            publishProgress(++processedCount);
            removePending(page);
        }
    }

    /**
     * Adds the page and, if its download already ended, handles it at once. The nested call
     * re-enters the same monitor, which Java allows.
     */
    private void queuePending(BinderPage page) {
        synchronized (pendingPages) {
            pendingPages.add(page);
            if (finishedPages.contains(page)) {
                onPageDownloaded(page);
            }
        }
    }

    /**
     * Shares the lock with the callbacks so that increments from the worker thread and from
     * callbacks are not lost.
     */
    private int nextProcessedCount() {
        synchronized (pendingPages) {
            return ++processedCount;
        }
    }

    /**
     * Types 10 and 50 are rendered once their background is local; the others save their vector
     * file. Returns false while the file still needs its download.
     */
    private boolean saveLocalPage(BinderPage page, boolean withAnnotation) {
        int type = page.getType();
        if (type == 10 || type == 50) {
            if (TextUtils.isEmpty(page.getBackgroundPath())) {
                return false;
            }
            saveRenderedPage(page, withAnnotation);
        } else {
            // Pages not rendered here go to the album as video through
            // GalleryUtil.saveVideoToAlbum.
            String filePath = page.getVectorPath();
            if (TextUtils.isEmpty(filePath)) {
                return false;
            }
            GalleryUtil.saveVideoToAlbum(ApplicationDelegate.getContext(), filePath);
        }
        return true;
    }

    /**
     * Removes only the first equal entry, so a page queued twice would need two calls.
     */
    private void removePending(BinderPage page) {
        if (pendingPages == null) {
            return;
        }
        for (Iterator<BinderPage> iterator = pendingPages.iterator(); iterator.hasNext(); ) {
            BinderPage pendingPage = iterator.next();
            if (pendingPage != null && pendingPage.equals(page)) {
                iterator.remove();
                return;
            }
        }
    }

    /**
     * Horizontal determinate bar whose maximum is the processable page count.
     */
    private void showProgressDialog(int max) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        String title = ApplicationDelegate.getString(R.string.Saving);
        progressDialog.setTitle(title);
        progressDialog.setMax(max);
        progressDialog.setProgress(0);
        progressDialog.setIndeterminate(false);
        progressDialog.show();
    }
}
