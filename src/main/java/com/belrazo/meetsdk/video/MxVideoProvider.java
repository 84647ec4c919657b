/*
 * Extends the public video provider with access to its AV provider and a listener that receives
 * the provider when video is left.
 */
package com.belrazo.meetsdk.video;

import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.mxvideo.AVProvider;

public interface MxVideoProvider extends VideoProvider {
    AVProvider getAvProvider();

    void setOnLeftListener(OnVideoLeftListener listener);

    interface OnVideoLeftListener {
        void onVideoLeft(VideoProvider videoProvider);
    }
}
