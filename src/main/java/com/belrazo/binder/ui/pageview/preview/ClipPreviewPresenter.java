package com.belrazo.binder.ui.pageview.preview;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.vo.VideoClipVO;

public interface ClipPreviewPresenter extends MvpPresenter<ClipPreview, BinderObject> {

    /**
     * Saves the clip into the binder of base.
     */
    void save(VideoClipVO clip, EntityBase base);

    /**
     * Uploads the clip as a file into folder, which may be null.
     */
    void share(VideoClipVO clip, BinderFolder folder);
}
