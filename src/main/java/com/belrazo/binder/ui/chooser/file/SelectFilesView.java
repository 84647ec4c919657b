/*
 * View contract for the file chooser: the presenter pushes folder and file lists through
 * setListItems and can ask it to close.
 */
package com.belrazo.binder.ui.chooser.file;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface SelectFilesView extends MvpView {

    public void closeView();

    public void setListItems(List<BinderFolder> folders, List<BinderFile> files);
}
