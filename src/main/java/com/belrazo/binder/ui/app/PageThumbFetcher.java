/*
 * Glide data fetcher that asks a BinderPage to download its thumbnail and gives Glide a
 * FileInputStream on the resulting path. loadData registers a download listener; on completion it
 * opens the stream and calls onDataReady, and on error it reports onLoadFailed with the message.
 * The stream field links that callback to cleanup, which closes it once Glide is done. The data is
 * declared as LOCAL InputStream.
 */
package com.belrazo.binder.ui.app;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.GlideException;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class PageThumbFetcher implements DataFetcher<InputStream> {

    private final BinderPage page;
    /**
     * Assigned in onComplete and closed in cleanup. It stays null until a path has been opened.
     */
    private InputStream stream;

    public PageThumbFetcher(BinderPage page) {
        this.page = page;
    }

    @Override
    public void loadData(@NonNull Priority priority,
            @NonNull final DataCallback<? super InputStream> dataCallback) {
        // With a null page no download starts, and Glide receives neither callback.
        if (page != null) {
            page.downloadThumbnailPath(new EntityBase.OnDownloadListener() {
                @Override
                public void onComplete(String objectID, String path) {
                    if (!TextUtils.isEmpty(path)) {
                        try {
                            // The objectID argument is not checked; the listener belongs to this
                            // fetcher's single page.
                            stream = new FileInputStream(path);
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }

                        if (dataCallback != null) {
                            dataCallback.onDataReady(stream);
                        }
                    }
                }

                @Override
                public void onProgressUpdate(String objectID, long update, long total) {

                }

                @Override
                public void onError(String objectID, int errorCode, String errorMsg) {
                    if (dataCallback != null) {
                        // The error code is dropped; only the message goes into the
                        // GlideException.
                        dataCallback.onLoadFailed(new GlideException(errorMsg));
                    }
                }
            });
        }
    }

    @Override
    public void cleanup() {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cancel() {

    }

    @NonNull
    @Override
    public Class<InputStream> getDataClass() {
        return InputStream.class;
    }

    @NonNull
    @Override
    public DataSource getDataSource() {
        return DataSource.LOCAL;
    }
}
