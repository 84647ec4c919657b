/*
 * Abstract variant of the page-type factory. It differs from PageContainerFactory by choosing a
 * PDF or image container for type 50 at runtime and an UnknownPageContainer for type 1, and it has
 * no case for type 90.
 */
package com.belrazo.binder.ui.page;

import android.content.Context;
import android.os.Build;

import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.page.image.ImagePageContainer;
import com.belrazo.binder.ui.page.media.MediaPageContainer;
import com.belrazo.binder.ui.page.pdf.PdfPageContainer;
import com.belrazo.binder.ui.page.web.WebPageContainer;
import com.belrazo.meetsdk.screenshare.MxDSPageContainerView;
import com.belrazo.sdk.R;

public abstract class PageContainerFactoryBase extends AbsPageContainerFactory {
    @Override
    public PageContainer create(Context context, int pageType) {
        switch (pageType) {
            case 0:
            case 10:
                return new ImagePageContainer(context);
            case 30:
            case 40:
            case 70:
                return new MediaPageContainer(context);
            case 20:
            case 60:
                return new WebPageContainer(context);
            case 50:
                // When the enable_native_pdf flag is on, it builds PdfPageContainer with false;
                // otherwise it builds PdfPageContainer with true on API 23 and above, and an image
                // container below that.
                if (Flaggr.getInstance().isEnabled(R.bool.enable_native_pdf)) {
                    return new PdfPageContainer(context, false);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        return new PdfPageContainer(context, true);
                    } else {
                        return new ImagePageContainer(context);
                    }
                }
            case 80:
                return new MxDSPageContainerView(context);
            case 1:
                return new UnknownPageContainer(context);
            default:
                break;
        }
        // Unlisted types, including 90, return null.
        return null;
    }
}
