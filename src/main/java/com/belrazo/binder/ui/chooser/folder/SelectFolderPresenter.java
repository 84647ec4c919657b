/*
 * Defines the presenter contract for the folder chooser: creating a folder, opening one and
 * publishing the final choice.
 */
package com.belrazo.binder.ui.chooser.folder;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface SelectFolderPresenter extends MvpPresenter<SelectFolderView, BinderObject> {
    /**
     * Create Folder
     */
    void createFolder(final String name);

    /**
     * Receives the chooser's arguments so the chosen action and folder can be sent on with the
     * selected binder.
     */
    void onFolderSelected(UserBinder userBinder, Bundle arguments);

    /**
     * Open a folder.
     */
    void openFolder(BinderFolder folder);
}
