/*
 * Defines the view contract the folder-chooser presenter uses to fill the list, add new folders
 * and move between folders.
 */
package com.belrazo.binder.ui.chooser.folder;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface SelectFolderView extends MvpView {
    /**
     * Set list items
     */
    void setListItems(List<BinderFolder> folders, List<BinderFile> files);

    /**
     * Adds newly created folders to the current list without reloading it.
     */
    void notifyFolderItemsAdded(List<BinderFolder> folders);

    /**
     * Navigate to new folder.
     */
    void navigateTo(BinderFolder folder);

    /**
     * Asks the view to open a folder, passing the request on to the presenter; null means the top
     * level.
     */
    void loadFiles(BinderFolder folder);

    /**
     * Notify on folder changed.
     */
    void notifyFolderChanged(BinderFolder current, BinderFolder next);
}
