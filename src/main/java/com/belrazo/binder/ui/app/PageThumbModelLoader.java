/*
 * Glide model loader that turns a BinderPage model into load data backed by a PageThumbFetcher.
 * Glide obtains instances through the nested Factory, which MXGlideModule registers for
 * BinderPage.
 */
package com.belrazo.binder.ui.app;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.signature.ObjectKey;
import com.belrazo.binder.model.entity.BinderPage;

import java.io.InputStream;

public class PageThumbModelLoader implements ModelLoader<BinderPage, InputStream> {

    private PageThumbModelLoader() {
        // default constructor
    }

    @Override
    public boolean handles(@NonNull BinderPage binderPage) {
        // Every page is accepted, so this loader always claims BinderPage models.
        return true;
    }

    @Nullable
    @Override
    public LoadData<InputStream> buildLoadData(@NonNull BinderPage binderPage, int width,
            int height, @NonNull Options options) {
        // ObjectKey keys the load on the page itself; PageThumbKey is not used here.
        return new LoadData<>(new ObjectKey(binderPage), new PageThumbFetcher(binderPage));
    }

    public static class Factory implements ModelLoaderFactory<BinderPage, InputStream> {

        @NonNull
        @Override
        public ModelLoader<BinderPage, InputStream> build(
                @NonNull MultiModelLoaderFactory multiFactory) {
            // A new loader is made on each build call; the loader holds no fields.
            return new PageThumbModelLoader();
        }

        /**
         * Nothing to release, because build keeps no shared state.
         */
        public void teardown() {
        }
    }
}
