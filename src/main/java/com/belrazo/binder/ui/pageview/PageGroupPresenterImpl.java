/*
 * Keeps the BinderFile from initialize and, once a view attaches, pushes that file's pages to it.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;

import java.util.List;

public class PageGroupPresenterImpl implements PageGroupPresenter {
    private PageGroupView view;
    private BinderFile binderFile;

    @Override
    public void cleanup() {
    }

    @Override
    public void onViewDestroy() {
        // cleanup holds nothing, so releasing the view is all teardown needs.
        this.view = null;
    }

    @Override
    public void initialize(BinderFile binderFile) {
        this.binderFile = binderFile;
    }

    @Override
    public void onViewCreate(PageGroupView view) {
        this.view = view;

        // Update UI after view is ready.
        if (binderFile != null) {
            // Reached only when initialize supplied a file; otherwise the view attaches with no
            // list.
            List<BinderPage> pages = binderFile.getPages();
            this.view.setListItems(pages);
        }
    }


}
