/*
 * Glide cache key built from a page's object id, id and thumbnail sequence joined with slashes.
 * The disk cache digest is fed the bytes of that string.
 */
package com.belrazo.binder.ui.app;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Key;
import com.belrazo.binder.model.entity.BinderPage;

import java.security.MessageDigest;

public class PageThumbKey implements Key {
    private final String key;

    private PageThumbKey(BinderPage page) {
        this.key = String.format("%s/%s/%s", page.getObjectId(), page.getId(),
                page.getThumbnailSequence());
    }

    public static PageThumbKey obtain(BinderPage page) {
        return new PageThumbKey(page);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // With object id A, id 5 and thumbnail sequence 3, the digested text is "A/5/3". A new
        // thumbnail sequence therefore yields a different key.
        messageDigest.update(key.getBytes());
    }
}
