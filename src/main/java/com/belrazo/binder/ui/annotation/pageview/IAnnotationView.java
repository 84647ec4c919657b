package com.belrazo.binder.ui.annotation.pageview;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.common.IDrawerAttributes;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;

import java.io.InputStream;
import java.util.List;

/**
 * A page shown with its annotations: the background, the saved SVG elements, and the tools that
 * create and edit them.
 */
public interface IAnnotationView extends IDrawerAttributes {

    /**
     * Told each point the eraser passes over, in page coordinates.
     */
    interface EraseCallback {
        void onPointErased(float x, float y);
    }

    /**
     * Told the matrix that maps the page onto the view whenever zoom or pan change it.
     */
    interface MatrixChangedCallback {
        void onMatrixChanged(Matrix matrix);
    }

    void setPageControl(IPageControl pageControl);

    void setModelCallback(ModelCallback callback);

    void setPrimary(boolean isPrimary);

    void setPageSize(float pageWidth, float pageHeight);

    void showBackground(String path);

    void showBackground(Bitmap bitmap);

    void showBackground(Bitmap bitmap, boolean setBase);

    void showBackground(Bitmap bitmap, int rotate, boolean setBase);

    void showBackground(InputStream inputStream);

    void showBackground(String uri, int degrees, boolean isGif, boolean isNeededMobile);

    int[] getBitmapSizeForPDFRender();

    boolean isScaled();

    void resetSuppMatrix();

    void setShapeDrawTool(ShapeDrawStyle shapeDrawStyle);

    void setTextTagData(TextTagData textTagData);

    void addSvg(String id, int level, String svgTag);

    void loadResourceForElement(String elementId);

    void addImage(String imagePath);

    void addSignField(int signFieldType, int x, int y);

    void onSignatureSaved(String signatureFilePath);

    void onAudioBubbleSaved(BubbleTagData bubbleTagData);

    String getCurrentElementId();

    void doneEditText();

    void doneSelectedElement();

    void doneSelectedElement(Interactor.Callback<Void> callback);

    void deleteSelectedElement();

    void bringSelectedElementToFront();

    void undo();

    void redo();

    void showPositionComments(List<BinderPositionComment> positionComments);

    void showCreatePositionComment(float x, float y);
}
