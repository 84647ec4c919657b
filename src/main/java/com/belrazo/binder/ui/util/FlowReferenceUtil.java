/*
 * Gets a display name for the first file entity of a flow reference. It returns an empty string
 * when the reference, its file list or the first entry is null, or when the list is empty.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;

import java.util.List;

public class FlowReferenceUtil {

    public static String getFileName(FlowReference reference) {
        if (reference == null) {
            return "";
        }

        List<EntityBase> files = reference.getFiles();
        if (files != null && !files.isEmpty()) {
            EntityBase file = files.get(0);
            if (file != null) {
                String name = null;
                if (file instanceof BinderFile) {
                    name = BinderFileUtil.getFileName(file);
                } else if (file instanceof BinderPage) {
                    name = BinderPageUtil.getPageName((BinderPage) file);
                }
                // An entity that is neither a BinderFile nor a BinderPage leaves name null, so
                // null is returned rather than the empty string.
                return name;
            }
        }

        return "";
    }

}
