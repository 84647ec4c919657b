/*
 * Moves a folder's identifiers between a BinderFolder entity and this view object. The entity's id
 * is held as itemId and its objectId is kept as objectId.
 */
package com.belrazo.binder.ui.vo;

import com.belrazo.binder.model.entity.BinderFolder;

public class BinderFolderVO extends EntityVO {

    public static final String KEY = "BinderFolderVO";

    public void copyFrom(BinderFolder folder) {
        setObjectId(folder.getObjectId());
        setItemId(folder.getId());
    }

    public BinderFolder toBinderFolder() {

        BinderFolder folder = new BinderFolder();

        folder.setObjectId(getObjectId());
        folder.setId(getItemId());

        return folder;
    }

}
