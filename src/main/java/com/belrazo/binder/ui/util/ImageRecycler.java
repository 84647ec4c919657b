/*
 * Keeps weak references to image views and adapter views, grouped under a key, so a screen can
 * later drop their drawables in one call. Three static maps hold these groups, each created lazily
 * on its first add: one keyed by class, one by any object and one for adapter views. The maps are
 * WeakHashMaps and the lists hold WeakReferences, so neither keys nor views are kept alive here.
 * Recycling a key clears its views and removes the key.
 */
package com.belrazo.binder.ui.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.belrazo.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageRecycler {
    private static final String LOG_TAG = ImageRecycler.class.getSimpleName();

    private ImageRecycler() {
    }

    /**
     * Filled only by add(Class, ImageView). The overload is chosen by the key's static type, so a
     * Class held in an Object variable lands in objectImageViews instead.
     */
    private static Map<Class<?>, List<WeakReference<ImageView>>> classImageViews;

    private static Map<Object, List<WeakReference<View>>> adapterViews;

    public static void add(Class<?> key, ImageView imageView) {
        if (imageView == null)
            return;
        if (classImageViews == null) {
            classImageViews = new WeakHashMap<Class<?>, List<WeakReference<ImageView>>>();
        }
        List<WeakReference<ImageView>> imageViews = classImageViews.get(key);
        if (imageViews == null) {
            imageViews = new ArrayList<WeakReference<ImageView>>();
            classImageViews.put(key, imageViews);
        }
        // A view added twice gets two references and is simply cleared twice on recycle.
        imageViews.add(new WeakReference<ImageView>(imageView));
    }

    public static void addAdapterView(Object key, View adapterView) {
        if (adapterView == null)
            return;
        if (adapterViews == null) {
            adapterViews = new WeakHashMap<Object, List<WeakReference<View>>>();
        }
        List<WeakReference<View>> views = adapterViews.get(key);
        if (views == null) {
            views = new ArrayList<WeakReference<View>>();
            adapterViews.put(key, views);
        }
        views.add(new WeakReference<View>(adapterView));
    }

    public static void recycle(Class<?> key) {
        if (classImageViews == null)
            return;

        List<WeakReference<ImageView>> imageViews = classImageViews.get(key);
        if (imageViews == null)
            return;

        Log.d(LOG_TAG, "recycle() with key: " + key);
        // reference.get() is typed ImageView, so this calls recycle(ImageView). A collected view
        // yields null and is skipped there.
        for (WeakReference<ImageView> reference : imageViews) {
            recycle(reference.get());
        }
        imageViews.clear();
        classImageViews.remove(key);
    }

    public static void recycleAdapterView(Object key) {
        if (adapterViews == null)
            return;

        List<WeakReference<View>> views = adapterViews.get(key);
        if (views == null)
            return;
        for (WeakReference<View> reference : views) {
            // Each view, or null if it was collected, is handed to AndroidUtils.unbindDrawables.
            AndroidUtils.unbindDrawables(reference.get());
        }
        views.clear();
        adapterViews.remove(key);
    }

    private static Map<Object, List<WeakReference<ImageView>>> objectImageViews;

    public static void add(Object key, ImageView imageView) {
        if (imageView == null)
            return;
        if (objectImageViews == null) {
            objectImageViews = new WeakHashMap<Object, List<WeakReference<ImageView>>>();
        }
        List<WeakReference<ImageView>> imageViews = objectImageViews.get(key);
        if (imageViews == null) {
            imageViews = new ArrayList<WeakReference<ImageView>>();
            objectImageViews.put(key, imageViews);
        }
        imageViews.add(new WeakReference<ImageView>(imageView));
    }

    public static void recycle(Object key) {
        if (objectImageViews == null)
            return;
        List<WeakReference<ImageView>> imageViews = objectImageViews.get(key);
        if (imageViews == null)
            return;

        Log.d(LOG_TAG, "recycle() with key: " + key);
        for (WeakReference<ImageView> reference : imageViews) {
            recycle(reference.get());
        }
        imageViews.clear();
        objectImageViews.remove(key);
    }

    /**
     * Only detaches the drawable; the bitmap behind it is not recycled here.
     */
    public static void recycle(ImageView imageView) {
        if (imageView == null)
            return;

        imageView.setImageDrawable(null);
    }

    /**
     * Skips null and already recycled bitmaps, so recycle is not called twice on one bitmap.
     */
    public static void recycle(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled())
            return;
        bitmap.recycle();
    }
}
