/*
 * Lets a web page view bind a BinderPage, then attach and detach its view.
 */
package com.belrazo.binder.ui.page.web;

import com.belrazo.binder.model.entity.BinderPage;

public interface WebPagePresenter {

    void initialize(BinderPage page);

    void onViewCreate(WebPageView view);

    void onViewDestroy();
}
