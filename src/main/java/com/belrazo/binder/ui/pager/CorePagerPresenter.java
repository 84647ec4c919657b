package com.belrazo.binder.ui.pager;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;

import java.util.List;

/**
 * Loads the pages of a binder (or of one file, flow or to-do) for a pager and keeps its view up
 * to date as pages are created, changed, reordered or deleted.
 */
public interface CorePagerPresenter {
    void initialize(CorePagerVO value);

    void onViewCreate(CorePagerView view);

    void onViewDestroy();

    void cleanup();

    /**
     * Stops reloading the pages by itself when the binder changes.
     */
    void disableAutoReload();

    void reload(Interactor.Callback<List<EntityBase>> callback);
}
