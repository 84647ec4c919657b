package com.belrazo.binder.ui.util;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Saves files into the public Downloads folder through the system DownloadManager, and decides
 * whether a page or file is fetched as its original resource or as pages rendered by the server.
 */
public class DownloadUtils {

    private static final String TAG = DownloadUtils.class.getSimpleName();

    /**
     * Asks the presenter for a download URL. The first argument of each call is the path under
     * the binder's board URL.
     */
    public interface OnDownloadCallback {
        /**
         * @param asIs true to keep the page's own format, false to have the pages merged into a PDF.
         */
        void onDownloadPages(String urlSuffix, List<BinderPage> pages, boolean asIs);

        void onDownloadResource(String urlSuffix, BinderResource resource);
    }

    public static boolean download(Context context, String url, String fileName) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return download(context, Uri.parse(url), fileName);
    }

    /**
     * Queues the download with a notification that stays once it completes. False when there is
     * no download service or the URI can't be downloaded.
     */
    public static boolean download(Context context, Uri uri, String fileName) {
        if (context == null || uri == null) {
            return false;
        }
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        if (manager == null) {
            return false;
        }
        String name = TextUtils.isEmpty(fileName) ? uri.getLastPathSegment() : FileNameCleaner.cleanFileName(fileName);
        try {
            DownloadManager.Request request = new DownloadManager.Request(uri);
            request.setTitle(name);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
            manager.enqueue(request);
            return true;
        } catch (RuntimeException e) {
            Log.e(TAG, "download(), uri={}", uri, e);
            return false;
        }
    }

    /**
     * A page without annotations that came from a document is downloaded as that document; any
     * other page is rendered by the server, as an image when it holds one, else as a PDF.
     */
    public static void downloadByPage(Context context, PageElementsDataProvider provider, BinderPage page, OnDownloadCallback callback) {
        if (page == null || callback == null) {
            return;
        }
        BinderResource resource = page.getOriginalResource();
        if (resource != null && !isAnnotated(provider, page)) {
            callback.onDownloadResource(resourceSuffix(resource), resource);
        } else {
            List<BinderPage> pages = Collections.singletonList(page);
            callback.onDownloadPages(pagesSuffix(pages), pages, page.hasOriginalImage());
        }
    }

    /**
     * A file whose pages carry no annotations is downloaded as its original resource; otherwise its
     * pages are merged into a PDF.
     */
    public static void downloadByFile(Context context, PageElementsDataProvider provider, BinderFile file, OnDownloadCallback callback) {
        if (file == null || callback == null) {
            return;
        }
        List<BinderPage> pages = file.getPages();
        boolean annotated = false;
        for (BinderPage page : pages) {
            if (isAnnotated(provider, page)) {
                annotated = true;
                break;
            }
        }
        BinderResource resource = file.getOriginalResource();
        if (resource != null && !annotated) {
            callback.onDownloadResource(resourceSuffix(resource), resource);
        } else if (!pages.isEmpty()) {
            boolean singleImage = pages.size() == 1 && pages.get(0).hasOriginalImage();
            callback.onDownloadPages(pagesSuffix(pages), pages, singleImage);
        }
    }

    private static boolean isAnnotated(PageElementsDataProvider provider, BinderPage page) {
        if (page.hasAnnotation()) {
            return true;
        }
        if (provider != null) {
            List<BinderPageElement> elements = provider.getPageElements(page);
            return elements != null && !elements.isEmpty();
        }
        return false;
    }

    private static String resourceSuffix(BinderResource resource) {
        return "/" + resource.getSequence() + "/" + Uri.encode(resource.getName()) + "?d=1";
    }

    private static String pagesSuffix(List<BinderPage> pages) {
        List<String> sequences = new ArrayList<>();
        for (BinderPage page : pages) {
            sequences.add(String.valueOf(page.getSequence()));
        }
        return "/pages?d=1&p=" + TextUtils.join(",", sequences);
    }
}
