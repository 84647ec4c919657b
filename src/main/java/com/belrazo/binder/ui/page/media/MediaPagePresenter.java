/*
 * Media page presenter contract that adds online playback and forwards video status updates for
 * its page.
 */
package com.belrazo.binder.ui.page.media;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.page.PagePresenter;

public interface MediaPagePresenter extends PagePresenter<MediaPageView> {
    void playOnline();
    void onVideoStatusUpdate(BinderPage page, int status,long position);

}
