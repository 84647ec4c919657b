package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;

import java.util.List;

/**
 * Gives the annotation elements a presenter holds for a page, so that share, save and render
 * helpers can tell whether a page has annotations and draw them.
 */
public interface PageElementsDataProvider {

    List<BinderPageElement> getPageElements(BinderPage page);
}
