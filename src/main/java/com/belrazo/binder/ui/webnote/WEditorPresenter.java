package com.belrazo.binder.ui.webnote;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Uploads a saved web note into the binder.
 */
public interface WEditorPresenter extends MvpPresenter<WEditorView, UserBinder> {

    /**
     * Creates a web file named name in folder (the binder's top level when null) from the HTML
     * file at path.
     */
    void createWebFile(BinderFolder folder, String path, String name, int pages, int width, String height);
}
