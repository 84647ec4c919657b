package com.belrazo.binder.ui.provider;

import android.content.Context;
import android.os.Bundle;

import com.belrazo.binder.ui.base.ViewDelegate;
import com.belrazo.binder.ui.vo.FileImportEntry;

import java.util.List;

/**
 * Supplies the icons, labels and chooser launch for importing files from a cloud storage service.
 */
public interface CloudStorageServiceProvider extends ViewDelegate {

    /**
     * @return   icon resource of the entry
     */
    int getIconRes(int entryIndex);

    /**
     * @return   label resource of the entry
     */
    int getLabelRes(int entryIndex);

    /**
     * Get  entry for file choose
     */
    List<FileImportEntry> getExtEntries();

    /**
     * start to choose file from the cloud storage
     */
    void startFileChooser(Context context, int requestCode, Bundle extraParams);
}
