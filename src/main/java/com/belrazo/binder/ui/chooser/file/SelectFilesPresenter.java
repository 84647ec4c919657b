package com.belrazo.binder.ui.chooser.file;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.files.DecoratedFile;

import java.util.List;

/**
 * Choosing files in one binder: folder navigation, back, and handing on the chosen files.
 */
public interface SelectFilesPresenter extends MvpPresenter<SelectFilesView, BinderObject> {

    public boolean onBack();
    public void onFilesSelected(List<DecoratedFile> files, Bundle bundle);
    public void openFolder(BinderFolder folder);
}
