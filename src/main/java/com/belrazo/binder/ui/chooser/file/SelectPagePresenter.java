/*
 * Presenter contract for the page chooser, parameterized with a BinderObject: handles Back, opens
 * a folder, and receives chosen files along with a Bundle.
 */
package com.belrazo.binder.ui.chooser.file;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.files.DecoratedFile;

import java.util.List;

public interface SelectPagePresenter extends MvpPresenter<SelectPageView, BinderObject> {

    public boolean onBack();
    public void onFilesSelected(List<DecoratedFile> files, Bundle bundle);
    public void openFolder(BinderFolder folder);
}
