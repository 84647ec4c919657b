/*
 * Glide module that sets the view tag id Glide uses and registers the two thumbnail model loaders.
 * registerComponents appends loaders mapping BinderPage and TransferGetThumbnailTask models to
 * InputStream data. Glide requests for those objects therefore go through PageThumbFetcher and
 * EntryThumbFetcher.
 */
package com.belrazo.binder.ui.app;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.request.target.ViewTarget;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.transfer.TransferGetThumbnailTask;
import com.belrazo.sdk.R;

import java.io.InputStream;

@SuppressWarnings("deprecation")
public class MXGlideModule implements GlideModule {

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // Glide stores its request on each target view under this resource id instead of the plain
        // view tag.
        ViewTarget.setTagId(R.id.glide_tag_id);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        registry.append(BinderPage.class, InputStream.class, new PageThumbModelLoader.Factory());
        registry.append(TransferGetThumbnailTask.class, InputStream.class,
                new EntryThumbModelLoader.Factory());
    }
}
