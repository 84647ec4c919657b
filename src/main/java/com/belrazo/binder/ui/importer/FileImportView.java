package com.belrazo.binder.ui.importer;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.vo.FileImportEntry;

import java.util.List;

/**
 * Add File View Interface
 */
public interface FileImportView extends MvpView {
    /**
     * Populates list of available options
     */
    void setListItems(List<FileImportEntry> entries);
}
