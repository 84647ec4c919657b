/*
 * Presenter contract for the repositories screen. Beyond the shared MVP lifecycle, it adds save,
 * which stores the given entries' states.
 */
package com.belrazo.binder.ui.importer;

import com.belrazo.binder.ui.app.PartnerServiceFactory;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.FileImportEntry;

import java.util.List;

public interface RepositoriesPresenter extends MvpPresenter<RepositoriesView, PartnerServiceFactory> {
    void save(List<FileImportEntry> entries);
}
