/*
 * Operations a presenter calls on an image page screen: drawing the background, play button,
 * position comments and page elements, reporting errors and checking network availability.
 */
package com.belrazo.binder.ui.page.image;

import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.ui.page.PageView;

import java.util.List;

public interface ImagePageView extends PageView {
    void showWhiteBoardBackground();

    void showBackground(String url, int width, boolean needDownLoaded, boolean redraw);

    void showPlayButton(boolean show);

    void showPositionComments(List<BinderPositionComment> commentList);

    void showElements(List<BinderPageElement> elements);

    void deleteElements(List<BinderPageElement> elements);

    void updateElements(List<BinderPageElement> elements);

    void addElements(List<BinderPageElement> elements);

    void loadResourceForElement(String elementId);

    /**
     * Called after creation with the temporary id the element was drawn under and the id it
     * received.
     */
    void idMap(String tempId, String elementId);

    void hiddenNewPositionCommets();

    public void showNetworkError();

    public void showGenericError();

    boolean isNetworkAvailable();
}
