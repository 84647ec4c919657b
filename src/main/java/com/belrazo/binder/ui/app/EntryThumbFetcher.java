/*
 * Glide data fetcher that runs a TransferGetThumbnailTask and gives Glide a FileInputStream on the
 * file path the task reports. loadData starts the task, and its listener either opens the stream
 * and calls onDataReady or reports onLoadFailed with the task's message. The stream field is the
 * state shared between that callback and cleanup, which closes whatever the callback opened. The
 * data is declared as LOCAL InputStream.
 */
package com.belrazo.binder.ui.app;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.engine.GlideException;
import com.belrazo.binder.ui.transfer.TransferGetThumbnailTask;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class EntryThumbFetcher implements DataFetcher<InputStream> {

    private final TransferGetThumbnailTask task;
    /**
     * Assigned in the success callback and closed in cleanup. It stays null until a path has been
     * opened.
     */
    private InputStream stream;

    public EntryThumbFetcher(TransferGetThumbnailTask task) {
        this.task = task;
    }

    @Override
    public void loadData(@NonNull Priority priority,
            @NonNull final DataCallback<? super InputStream> dataCallback) {
        // With a null task nothing runs, and Glide receives neither callback.
        if (task != null) {
            task.execute(new TransferGetThumbnailTask.OnGetThumbnailTaskListener() {
                @Override
                public void onGetThumbnailSuccess(String path) {
                    if (!TextUtils.isEmpty(path)) {
                        try {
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
                public void onGetThumbnailFailed(String path, int errorCode,
                        String errorMessage) {
                    if (dataCallback != null) {
                        // The error code and path are dropped; only the message goes into the
                        // GlideException.
                        dataCallback.onLoadFailed(new GlideException(errorMessage));
                    }
                }
            });
        }
    }

    @Override
    public void cleanup() {
        // Closing here releases the file handle after Glide has finished decoding the stream
        // handed to onDataReady.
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
        // LOCAL tells Glide the bytes come from the device, which Glide takes into account when
        // deciding what to write to its disk cache.
        return DataSource.LOCAL;
    }
}
