/*
 * Declares a layer that shows a list of BinderPositionComment entries, starts a new comment at a
 * left and top position, and has a preview mode.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;

import java.util.List;

public interface IPositionCommentLayer {

    void setPageControl(IPageControl pageControl);

    void setPreviewMode(boolean isPreview);

    void showPositionComments(List<BinderPositionComment> comments);

    void showCreatePositionComment(float left, float top);
}
