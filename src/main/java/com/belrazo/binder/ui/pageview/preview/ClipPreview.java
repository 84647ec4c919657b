package com.belrazo.binder.ui.pageview.preview;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.base.MvpView;

/**
 * View contract the clip preview presenter drives.
 */
public interface ClipPreview extends MvpView {

    void dismiss();

    /**
     * Notify the client need to show this clip file
     *
     * @param file the created file
     */
    void showClipFile(BinderFile file);
}
