/*
 * View side of media pages that starts video or audio playback.
 */
package com.belrazo.binder.ui.page.media;

import com.belrazo.binder.ui.page.PageView;

public interface MediaPageView extends PageView{
    void playVideo(String url,String fileName);
    void playAudio(String url);

}
