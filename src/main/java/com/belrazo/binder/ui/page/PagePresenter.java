/*
 * Page presenter lifecycle: initialize with a BinderPage, attach or detach a view of type T, then
 * clean up.
 */
package com.belrazo.binder.ui.page;

import com.belrazo.binder.model.entity.BinderPage;

/**
 * PagePresenter interface
 */

public interface PagePresenter<T> {
    void initialize(BinderPage page);
    void cleanup();

    void onViewDestroy();
    void onViewCreate(T view);
}
