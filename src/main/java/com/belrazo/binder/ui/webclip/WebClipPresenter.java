package com.belrazo.binder.ui.webclip;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * The web clip presenter definition
 */
public interface WebClipPresenter extends MvpPresenter<WebClipView, UserBinder> {

    /**
     * Method to bookmark URL
     *
     * @param url
     */
    void createUrlFile(String url, BinderFolder destFolder, String urlName);

    /**
     * Create a new webclip file
     */
    void createImageFile(
            BinderFolder destFolder,
            String imagePath,
            String thumbnailPath,
            long width,
            long height,
            String previewPath,
            String annoData);
}
