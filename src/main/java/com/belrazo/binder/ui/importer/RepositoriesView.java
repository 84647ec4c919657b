/*
 * View side of the repositories screen, which receives the entries to list from the presenter.
 */
package com.belrazo.binder.ui.importer;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.FileImportEntry;

import java.util.List;

public interface RepositoriesView extends MvpView {
    void setListItems(List<FileImportEntry> items);
}
