/*
 * Adds signature images. With a saved signature path it adds the image and requests a redraw; with
 * none it opens the signature editor instead.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import android.text.TextUtils;

import com.annotation.svg.SvgSignatureElement;

public class SignatureDrawer extends ImageDrawerBase<SvgSignatureElement> {

    @Override
    protected void addNewImage() {
        String tempSavedPath = mPageControl.getSignaturePath();
        if (!TextUtils.isEmpty(tempSavedPath)) {
            addImage(tempSavedPath);
            drawRequired();
        } else {
            mPageControl.editSignature();
        }
    }

    @Override
    protected SvgSignatureElement newSvgElementInstance() {
        return new SvgSignatureElement();
    }
}
