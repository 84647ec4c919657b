/*
 * The contract for the layer that holds the active drawing tool, combining drawer attributes with
 * the common layer gestures. In DrawLayer, setShapeDrawTool chooses the tool, and callbacks, page
 * control and attributes are kept so that each later tool receives them.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.view.MotionEvent;

import com.annotation.svg.SvgElement;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.common.IDrawerAttributes;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.MovableCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;

import java.util.List;

public interface IDrawLayer extends IDrawerAttributes, ILayer {

    void addImage(String path);

    void addSignField(int signFieldType, int x, int y);

    void clear();

    void editSelectedElement(SvgElement svgElement);

    /**
     * DrawLayer accepts this list only while the select tool is active.
     */
    void editSelectedElement(List<SvgElement> svgElements);

    SvgElement getCurrentSvgElement();

    /**
     * DrawLayer returns null unless the select tool is active.
     */
    List<SvgElement> getCurrentSvgElements();

    ShapeDrawStyle getShapeDrawTool();

    boolean handleTouchEvent(MotionEvent event);

    boolean isSupportGestureDetect();

    void onAudioBubbleSaved(BubbleTagData tagData);

    void resetDrawer();

    void setDrawCallback(DrawCallback drawCallback);

    void setMovableCallback(MovableCallback movableCallback);

    void setPageControl(IPageControl pageControl);

    void setSelectCallback(SelectCallback selectCallback);

    void setShapeDrawTool(ShapeDrawStyle shapeDrawStyle);

    /**
     * When isDoubleTapTriggered is true, DrawLayer does not open the image picker it otherwise
     * opens for the Image tool.
     */
    void setShapeDrawTool(ShapeDrawStyle shapeDrawStyle, boolean isDoubleTapTriggered);

    void setTextTagData(TextTagData tagData);
}
