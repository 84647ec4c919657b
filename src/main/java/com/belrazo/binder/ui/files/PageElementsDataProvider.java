package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;

import java.util.List;

/**
 * Gives the annotation elements of a page, as its presenter has subscribed them.
 */
public interface PageElementsDataProvider {
    List<BinderPageElement> getPageElements(BinderPage page);
}
