/*
 * Lets a caller ask its implementer for the current BinderFolder.
 */
package com.belrazo.binder.ui.files;

import com.belrazo.binder.model.entity.BinderFolder;

public interface FilesDataProvider {

    BinderFolder getCurrentFolder();
}
