/*
 * Maps integer page types to containers: 0, 10, 50 and 90 to image containers, 30, 40 and 70 to
 * media containers, 20 and 60 to web containers, and 80 to the screen-share view.
 */
package com.belrazo.binder.ui.page;

import android.content.Context;

import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.binder.ui.page.media.MediaPageContainer;
import com.belrazo.binder.ui.page.web.WebPageContainer;
import com.belrazo.meetsdk.screenshare.MxDSPageContainerView;

public class PageContainerFactory extends AbsPageContainerFactory {
    @Override
    public PageContainer create(Context context, int pageType) {
        switch (pageType) {
            case 0:
            case 10:
            case 50:
            case 90:
                return new ImagePageContainer(context);
            case 30:
            case 40:
            case 70:
                return new MediaPageContainer(context);
            case 20:
            case 60:
                return new WebPageContainer(context);
            case 80:
                return new MxDSPageContainerView(context);
            default:
                break;
        }
        // Any other type yields null, so callers must check the result.
        return null;
    }
}
