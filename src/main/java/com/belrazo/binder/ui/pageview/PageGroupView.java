/*
 * View contract that the page group presenter fills with the pages to preview.
 */
package com.belrazo.binder.ui.pageview;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface PageGroupView extends MvpView {
    void setListItems(List<BinderPage> pageList);
}
