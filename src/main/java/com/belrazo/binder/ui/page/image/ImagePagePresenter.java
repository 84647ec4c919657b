/*
 * Presenter contract for an image page that also acts as the annotation model callback and fetches
 * the background and original image paths.
 */
package com.belrazo.binder.ui.page.image;

import android.content.Context;

import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;
import com.belrazo.binder.ui.page.PagePresenter;

public interface ImagePagePresenter extends ModelCallback, PagePresenter<ImagePageView> {
    void downloadBackgroundPath();

    void downloadOriginalPath();

    public void setContext(Context context);
}
