package com.belrazo.binder.ui.app;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.EmptySignature;
import com.belrazo.binder.ui.transfer.TransferGetThumbnailTask;

import java.io.InputStream;

/**
 * Glide model loader that turns a TransferGetThumbnailTask into an InputStream through
 * EntryThumbFetcher.
 */
public class EntryThumbModelLoader implements ModelLoader<TransferGetThumbnailTask, InputStream> {

    private EntryThumbModelLoader() {
        // default constructor
    }

    @Override
    public boolean handles(@NonNull TransferGetThumbnailTask task) {
        return true;
    }

    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull TransferGetThumbnailTask task, int width,
            int height, @NonNull Options options) {
        // EmptySignature gives no cache key that depends on the task's content; loads are told
        // apart only by Glide's own model handling.
        return new LoadData<>(EmptySignature.obtain(), new EntryThumbFetcher(task));
    }

    /**
     * Registered in MXGlideModule; each build returns a new stateless loader.
     */
    public static class Factory implements ModelLoaderFactory<TransferGetThumbnailTask, InputStream> {

        @NonNull
        @Override
        public ModelLoader<TransferGetThumbnailTask, InputStream> build(
                @NonNull MultiModelLoaderFactory multiFactory) {
            return new EntryThumbModelLoader();
        }

        public void teardown() {

        }
    }
}
