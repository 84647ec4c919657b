/*
 * Builds a display name for a reference from the first entity in its file list, using the file or
 * page naming helper depending on that entity's type.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.EntityBase;

import java.util.List;

public class BinderReferenceUtil {

    /**
     * A null reference, an empty or null list, or a null first entry gives an empty string. A
     * first entry that is neither a file nor a page gives null.
     */
    public static String getFileName(BinderReference reference) {
        if (reference != null) {

            List<EntityBase> files = reference.getFiles();
            if (files == null || files.isEmpty()) {
                return "";
            }

            EntityBase file = files.get(0);

            if (file != null) {
                String fName = null;

                if (file instanceof BinderFile) {
                    fName = BinderFileUtil.getFileName(file);
                } else if (file instanceof BinderPage) {
                    fName = BinderPageUtil.getPageName((BinderPage) file);
                }

                return fName;
            }
        }

        return "";
    }

}
