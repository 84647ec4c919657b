/*
 * Contract for the select-page screen: it can close itself and show a folder list and a file list
 * together.
 */
package com.belrazo.binder.ui.chooser.file;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface SelectPageView extends MvpView {
    void closeView();
    void setListItems(List<BinderFolder> folderList, List<BinderFile> fileList);
}
