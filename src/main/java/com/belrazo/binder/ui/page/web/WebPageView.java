/*
 * Adds to PageView three ways to show web content: a URL or HTML string, a local document, an
 * email URL.
 */
package com.belrazo.binder.ui.page.web;

import com.belrazo.binder.ui.page.PageView;

/**
 * Web view.
 *
 */
public interface WebPageView extends PageView {

    public abstract void showWebContent(String content, boolean url);

    public abstract void showWebDoc(String path);

    public abstract void showWebEmail(String uri);
}
