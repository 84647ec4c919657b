/*
 * Image tool built on ImageDrawerBase: adding an image opens the page control's image picker, and
 * new elements are plain SvgImageElement instances.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer;

import com.annotation.svg.SvgImageElement;

public class ImageDrawer extends ImageDrawerBase<SvgImageElement> {

    @Override
    protected void addNewImage() {
        mPageControl.pickImage();
    }

    @Override
    protected SvgImageElement newSvgElementInstance() {
        return new SvgImageElement();
    }
}
