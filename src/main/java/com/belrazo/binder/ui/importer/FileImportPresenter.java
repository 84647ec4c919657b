package com.belrazo.binder.ui.importer;

import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.FileImportEntry;

import java.util.List;

/**
 * FileImport presenter responsible for managing/retrieving list of available entries
 */
public interface FileImportPresenter extends MvpPresenter<FileImportView, String> {

    /**
     * Returns {@link List} of available {@link FileImportEntry}.
     *
     * @return the available entries
     */
    List<FileImportEntry> getAvailableEntries();
}
