/*
 * Glide model loader that turns a TransferGetThumbnailTask model into load data backed by an
 * EntryThumbFetcher. Glide obtains instances through the nested Factory, which MXGlideModule
 * registers for this model type.
 */
package com.belrazo.binder.ui.app;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.belrazo.binder.ui.transfer.TransferGetThumbnailTask;

import java.io.InputStream;

public class EntryThumbModelLoader implements ModelLoader<TransferGetThumbnailTask, InputStream> {

    private EntryThumbModelLoader() {
        // default constructor
    }

    @Override
    public boolean handles(@NonNull TransferGetThumbnailTask task) {
        // No filtering is done: every task is accepted whatever its state, so this loader always
        // claims the model.
        return true;
    }

    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull TransferGetThumbnailTask task, int width,
            int height, @NonNull Options options) {
        // The source cache key is derived from the task itself, so each entry's thumbnail is
        // cached apart from the others.
        return new LoadData<>(new ObjectKey(task), new EntryThumbFetcher(task));
    }

    public static class Factory implements ModelLoaderFactory<TransferGetThumbnailTask, InputStream> {

        @NonNull
        @Override
        public ModelLoader<TransferGetThumbnailTask, InputStream> build(
                @NonNull MultiModelLoaderFactory multiFactory) {
            // A new loader is made on each build call; the loader holds no fields.
            return new EntryThumbModelLoader();
        }

        /**
         * Nothing to release, because build keeps no shared state.
         */
        public void teardown() {

        }
    }
}
