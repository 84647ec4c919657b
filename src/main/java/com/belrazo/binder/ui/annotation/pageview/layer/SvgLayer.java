/*
 * Draws a page's SVG annotation elements as an Android view layer and edits them for the page
 * controller. It keeps the model list in svgImage and a cache of view-space copies in svgElements
 * and elementMap. onDisplayMatrixChanged stores the page-to-view scale and translation; onDraw,
 * hit tests and getElementById apply them to copies, and unapplyMatrix maps an element back with
 * the inverse values. Add, replace, hide and remove requests change the local list first and then
 * report to the model through ModelCallback, and several error callbacks put the local change
 * back. User edits are recorded with UndoRedoManager unless its mIsUndoRedoAction flag is set, and
 * undo and redo replay them by operation code.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.hardware.SensorManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.annotation.svg.SvgBubbleGroupElement;
import com.annotation.svg.SVGTextareaElement;
import com.annotation.svg.SvgAudioElement;
import com.annotation.svg.SvgElement;
import com.annotation.svg.SvgGroupElement;
import com.annotation.svg.SvgImage;
import com.annotation.svg.SvgImageElement;
import com.annotation.svg.SvgPath;
import com.annotation.svg.SvgSignatureElement;
import com.am.svg.parser.SvgParser;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.annotation.pageview.undo.Undoable;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoableAction;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.core.audio.MediaPlayerHelper;
import com.belrazo.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.io.FilenameUtils;
import org.xmlpull.v1.XmlPullParserException;

/**
 * SVG图层，用于显示SVG
 */
public class SvgLayer extends View implements ILayer.MatrixListener, ISvgLayer, Undoable {
    private Context context;
    /**
     * Used to hide the selection context menu, show the bubble play indicator and bubble text, and
     * refresh the action-bar button, so it must be set before those paths run.
     */
    private IPageControl pageControl;
    private SensorManager sensorManager;

    /**
     * Receives double-tap selections and answers isAllElementSigned for updateSignButton; it must
     * be set before either is used.
     */
    private SelectCallback selectCallback;
    /**
     * Carries create, update and delete requests to the model and is attached to elements before
     * finishAll; the add and remove paths call it without a null check, so it must be set before
     * any user edit.
     */
    private ModelCallback modelCallback;

    // 存储SVG对象的数组
    private SvgImage svgImage = new SvgImage();
    /**
     * View-space copies built by onDraw, one per unique id of a selectable element. Rectangle
     * selection, double tap and the audio check read these rather than svgImage, so an element
     * shows up here only after it has been drawn once. The copy-on-write list lets those loops run
     * while onDraw appends.
     */
    private List<SvgElement> svgElements = new CopyOnWriteArrayList<>();
    /**
     * Maps a unique id to the same copy object held in svgElements, so onDraw can refresh an
     * existing copy in place instead of adding a second one.
     */
    private Map<String, SvgElement> elementMap = new HashMap<>();
    /**
     * Last matrix passed to onDisplayMatrixChanged; scale, translateX and translateY are read from
     * it.
     */
    private Matrix displayMatrix;
    /**
     * Taken from the matrix's X scale entry only and handed to each copy through setScale.
     */
    private float scale;
    private float translateX;
    private float translateY;
    /**
     * Maps an element's description (its SVG tag) to the unique id it was created with here. When
     * the model later reports the same tag under a new id, addSvg(String, int, String) drops the
     * local element and remaps the undo history.
     */
    private Map<String, String> uniqueIdMap = new HashMap<>();
    /**
     * Entries of the inverted display matrix, used by unapplyMatrix to return a view-space element
     * to page space.
     */
    private float inverseScale;
    private float inverseTranslateX;
    private float pageWidth;
    private float inverseTranslateY;
    private float pageHeight;

    public SvgLayer(Context context) {
        super(context);
        this.context = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public SvgLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public SvgLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public void setPageSize(final float width, final float height) {
        this.pageWidth = width;
        this.pageHeight = height;
    }

    @Override
    public void setSelectCallback(SelectCallback callback) {
        this.selectCallback = callback;
    }

    @Override
    public void setModelCallback(ModelCallback callback) {
        this.modelCallback = callback;
    }

    /**
     * For the length of a scale gesture every element in svgImage gets setAllSelected(true);
     * onScaleEnd clears it again, so the two calls must be paired.
     */
    @Override
    public void onScaleBegin() {
        svgImage.setAllSelected(true);
    }

    @Override
    public void onScaleEnd() {
        svgImage.setAllSelected(false);
    }

    /**
     * These gesture hooks return false: the layer never moves itself and only redraws when a new
     * matrix arrives through onDisplayMatrixChanged.
     */
    @Override
    public boolean scrollBy(float dx, float dy) {
        return false;
    }

    @Override
    public boolean rotate(int degrees) {
        return false;
    }

    @Override
    public boolean scaleTo(float sx, float sy, float cx, float cy) {
        return false;

    }

    /**
     * Drops the element under the old id locally as if the model had removed it, so no delete
     * request and no undo entry are produced.
     */
    @Override
    public void idMap(String oldId, String newId) {
        removeSvg(oldId, true);
    }

    /**
     * Indices 0, 2 and 5 of Matrix.getValues are the X scale, X translation and Y translation. For
     * a matrix with scale 2 and translation (10, 20), scale becomes 2 and translateX and
     * translateY become 10 and 20. Its inverse has scale 0.5 and translation (-5, -10). The new
     * scale is also published to AnnotationDataMgr before the redraw.
     */
    @Override
    public void onDisplayMatrixChanged(Matrix matrix) {
        Log.d("SvgLayer", "onDisplayMatrixChanged() called with: displayMatrix = [" + matrix + "]");
        this.displayMatrix = matrix;
        float[] values = computeValues(matrix);

        scale = values[0];
        AnnotationDataMgr.getInstance().setScale(scale);
        translateX = values[2];
        translateY = values[5];

        Matrix inverseDisplayMatrix = new Matrix();
        if (displayMatrix != null) {
            // When the matrix cannot be inverted, Matrix.invert leaves the target unchanged, so
            // the inverse values fall back to the identity: scale 1 and no offset.
            displayMatrix.invert(inverseDisplayMatrix);
            values = computeValues(inverseDisplayMatrix);
            inverseScale = values[0];
            inverseTranslateX = values[2];
            inverseTranslateY = values[5];
        }
        invalidate();
    }

    private float[] computeValues(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }

    @Override
    public void setPageControl(IPageControl pageControl) {
        this.pageControl = pageControl;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Playback is shared through MediaPlayerHelper, so it is cleaned up on detach only when a
     * drawn copy is an audio bubble; a layer without one leaves playback started elsewhere alone.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (hasAudioBubble()) {
            MediaPlayerHelper.getInstance(context).cleanUp();
        }
    }

    /**
     * Scans the view-space cache rather than svgImage, so only bubbles that have been drawn at
     * least once count.
     */
    private boolean hasAudioBubble() {
        for(SvgElement element : svgElements) {
            if (element.getDrawStyle() == ShapeDrawStyle.AudioBubble) {
                return true;
            }
        }
        return false;
    }
    /**
     * Implement this to do your drawing.
     *
     * @param canvas the canvas on which the background will be drawn
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Elements are drawn in svgImage order, so later ones cover earlier ones, and elements
        // whose isSelectable() is false are neither drawn nor cached. Stored elements stay in page
        // space: each frame either a new copy or the cached copy takes the current scale and
        // translation before drawContent.
        super.onDraw(canvas);
        for (SvgElement element : svgImage.getElements()) {
            if (element.isSelectable()) {
                if (!elementMap.containsKey(element.getUniqueId())) {
                    SvgElement child = element.copy();
                    child.setScale(scale);
                    child.dragBy(translateX, translateY, false);
                    child.drawContent(canvas);
                    elementMap.put(element.getUniqueId(), child);
                    svgElements.add(child);
                } else {
                    SvgElement child = elementMap.get(element.getUniqueId());
                    // The cached copy is refreshed with copyFrom before scale and offset are
                    // applied again. It stays the same object, so svgElements and elementMap both
                    // see the update.
                    child.copyFrom(element);
                    child.setScale(scale);
                    child.dragBy(translateX, translateY, false);
                    child.drawContent(canvas);
                }
            }
        }
    }

    /**
     * 根据指定的点选中某个图元
     *
     * @param px        点的x坐标
     * @param py        点的y坐标
     * @param drawStyle
     * @return 选中的某个图元
     */
    @Override
    public SvgElement selectElementByXY(float px, float py, final ShapeDrawStyle drawStyle) {
        // Walks from the last element to the first, so the topmost drawn element wins when several
        // contain the point. Each candidate is a fresh view-space copy, so the caller can change
        // the returned element without touching svgImage.
        final int lastIndex = svgImage.getElements().size() - 1;
        for (int index = lastIndex; index >= 0; index--) {
            SvgElement svgElement = svgImage.getElements().get(index).copy();
            svgElement.setScale(scale);
            svgElement.dragBy(translateX, translateY, false);
            svgElement.updatePath();
            if (svgElement.containsPoint(px, py)) {
                // With the AudioBubble style only audio bubbles pass this check, and they are then
                // returned by the draw-style match further down.
                if (drawStyle == ShapeDrawStyle.AudioBubble && drawStyle != svgElement.getDrawStyle()) {
                    // If we are only checking for, and on, audio bubbles, skip the check below...
                    continue;
                }
                // With the Sign style, non-sign elements are skipped. In sign stage 2 a sign
                // element is also skipped unless AnnotationDataMgr records its signee as the
                // current signee, and a null current signee skips all of them.
                if (drawStyle == ShapeDrawStyle.Sign && !SignUtils.isSignElement(svgElement.getLevel())) {
                    continue;
                }
                if (drawStyle == ShapeDrawStyle.Sign && SignUtils.isSignElement(svgElement.getLevel())
                        && AnnotationDataMgr.getInstance().getSignStage() == 2
                        && (AnnotationDataMgr.getInstance().getCurrentSignee() == null ||
                        !AnnotationDataMgr.getInstance().getSignee(svgElement.getUniqueId()).equals(AnnotationDataMgr.getInstance().getCurrentSignee()))) {
                    // 只能选中当前签名人的签名元素
                    continue;
                }
                if (drawStyle == ShapeDrawStyle.Select || drawStyle == ShapeDrawStyle.Eraser) {
                    // 任意选中元素都可以
                    return svgElement;
                }
                // Any other style matches only elements of the same draw style, except in sign
                // stage 1, where any element containing the point is returned.
                if (drawStyle == svgElement.getDrawStyle()) {
                    return svgElement;
                }
                if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
                    // 签名阶段为1时，全部元素都可以选中
                    return svgElement;
                }
            }
        }
        // Reached when no element contains the point or every element that does was filtered out.
        return null;
    }

    /**
     * Finds an element...
     *
     * @param elements
     * @param id
     * @return
     */
    private SvgElement findElementById(List<SvgElement> elements, String id) {
        // A null or empty id returns null at once without scanning.
        if (TextUtils.isEmpty(id)) {
            return null;
        }
        for (SvgElement element : elements) {
            if (id.equals(element.getUniqueId())) {
                return element;
            }
        }
        return null;
    }

    @Override
    public List<SvgElement> selectElementsByRect(RectF rect, final ShapeDrawStyle drawStyle) {
        // Only the Select style is handled; every other style gets null rather than an empty list.
        // The test runs on the view-space cache, so rect must be in view coordinates, and each hit
        // is returned as a copy. RectF.intersect also shrinks the rectangle it is called on to the
        // overlap when it returns true.
        if (drawStyle == ShapeDrawStyle.Select) {
            List<SvgElement> selectedElements = new ArrayList<>();
            for(SvgElement element : svgElements) {
                element.updatePath();
                if (element.getBounds().intersect(rect)) {
                    selectedElements.add(element.copy());
                }
            }
            return selectedElements;
        }
        return null;
    }

    /**
     * Clears the model list and both view-space caches, then redraws, so the next onDraw rebuilds
     * nothing until elements are added again.
     */
    public void removeAllSvgs() {
        if(svgImage != null) {
            svgImage.getElements().clear();
        }
        svgElements.clear();
        elementMap.clear();
        invalidate();
    }

    @Override
    public float getScale() {
        return scale;
    }

    @Override
    public boolean isAllElementSigned() {
        // Returns false when there are no elements or no sign element at all. In sign stage 1 the
        // first sign element met makes the result true; otherwise every sign element must report
        // isRotatable() true. Example: two sign elements in stage 2, one with isRotatable() false,
        // give false.
        if(svgImage.getElements() == null || svgImage.getElements().size() == 0) {
            return false;
        }
        boolean hasSignElem = false;
        for (SvgElement element : svgImage.getElements()) {
            if (SignUtils.isSignElement(element.getLevel())) {
                hasSignElem = true;
                break;
            }
        }

        if (!hasSignElem) {
            return false;
        }

        boolean ret = true;
        for (SvgElement element : svgImage.getElements()) {
            if (SignUtils.isSignElement(element.getLevel())) {
                if(AnnotationDataMgr.getInstance().getSignStage() == 1) {
                    return true;
                }
                if (!element.isRotatable()) {
                    // 如果有空还没有签，则返回未全部签完
                    ret = false;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * 显示单张签名
     *
     * @param path 单张签名的全路径
     */
    @Override
    public void onSignatureSaved(String path) {
        // Matches signature elements by file name only: saving a file whose name is sig.png
        // updates every signature whose resource name is sig.png, giving it the full path and
        // clearing setSelected2.
        for (SvgElement element : svgImage.getElements()) {
            if (element.getDrawStyle() == ShapeDrawStyle.Signature) {
                SvgSignatureElement signatureElement = (SvgSignatureElement) element;
                if (FilenameUtils.getName(path).equals(signatureElement.getResourceName())) {
                    signatureElement.setSelected2(false);
                    signatureElement.setResourcePath(path);
                }
            }
        }
        invalidate();
    }

    /**
     * Only the first element with the id is changed, and hidden is passed to setSelected. Unless
     * an undo or redo is running, one action is pushed with op 3 for hide or 4 for show, holding
     * the same element as its before and after state.
     */
    @Override
    public void hideSvg(String id, boolean hidden) {
        Log.d("SvgLayer", "hideSvg() called with: id = [" + id + "], hidden = [" + hidden + "]");
        for(SvgElement element : svgImage.getElements()) {
            if(element.getUniqueId().equals(id)) {
                element.setSelected(hidden);
                if (!UndoRedoManager.getInstance().mIsUndoRedoAction) {
                    UndoRedoManager.getInstance().pushUndo(new UndoableAction(this, hidden ? 3 : 4, element, element));
                }
                break;
            }
        }

        invalidate();
    }

    /**
     * Changes every element whose id is in ids and records them as one list action, which undo and
     * redo handle through hideSvgElements. The action is pushed even when no id matched.
     */
    @Override
    public void hideSvg(List<String> ids, boolean hidden) {
        Log.d("SvgLayer", "hideSvg() called with: ids = [" + ids + "], hidden = [" + hidden + "]");
        List<SvgElement> elements = new ArrayList<>(ids.size());
        for(SvgElement element : svgImage.getElements()) {
            if(ids.contains(element.getUniqueId())) {
                // One of our ids
                elements.add(element);

                element.setSelected(hidden);
            }
        }

        if (!UndoRedoManager.getInstance().mIsUndoRedoAction) {
            UndoRedoManager.getInstance().pushUndo(new UndoableAction(this, hidden ? 3 : 4, elements, elements));
        }

        invalidate();
    }

    /**
     * Removes the SVG - notify the Model using the callback as well..
     *
     * @param id
     */
    @Override
    public void removeSvg(final String id) {
        // A direct call counts as a user edit, so the model is asked to delete the element and an
        // undo entry is recorded.
        Log.d("SvgLayer", "removeSvg() called with: id = [" + id + "]");
        removeSvg(id, false);
    }

    /**
     * Remove an existing SVG specifying if removal comes from model update or not...
     *
     * @param id
     * @param isFromModel
     */
    @Override
    public void removeSvg(final String id, boolean isFromModel) {
        // With isFromModel true only local state changes. Otherwise the model delete runs
        // asynchronously: on an error other than 404 the element is put back at its old index and
        // shown again, and an index that is no longer valid makes add throw, which is caught and
        // printed.
        Log.d("SvgLayer", "removeSvg() called with: id = [" + id + "], isFromModel = [" + isFromModel + "]");
        if (svgImage != null) {
            // Find the corresponding svgElement
            SvgElement svgElement = findElementById(svgImage.getElements(), id);
            if (svgElement != null) {
                // Get index of element
                final int index = svgImage.getElements().indexOf(svgElement);
                svgImage.getElements().remove(svgElement);

                if (!isFromModel) {
                    modelCallback.deleteElement(id, svgElement.getLevel(), new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            updateSignButton();
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            updateSignButton();
                            // Re-add to element list in case of error...
                            if(index != -1 && errorCode != 404) {
                                try {
                                    svgImage.getElements().add(index, svgElement);
                                    hideSvg(svgElement.getUniqueId(), false);
                                    invalidate();
                                } catch(Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
                }

                // Keep the old svg to allow for UNDO....
                if (!UndoRedoManager.getInstance().mIsUndoRedoAction && !isFromModel) {
                    // Op 1 marks a delete, and undo re-adds a copy of this element through addSvg.
                    UndoRedoManager.getInstance().pushUndo(new UndoableAction(this, 1, svgElement, svgElement));
                }
            }
        }

        // Remove the svg path from the elements
        SvgElement svgElement = findElementById(svgElements, id);
        if (svgElement != null) {
            svgElements.remove(svgElement);
        }
        elementMap.remove(id);
        invalidate();
    }

    /**
     * Increase the zIndex of svg.
     *
     * @param svgId id of svg to bring forwards to front
     */
    @Override
    public void bringToFront(String svgId) {
        // Removing and then adding puts the element at the end of svgImage, so it is drawn last
        // and found first by selectElementByXY. Both calls take the user-edit paths, so the model
        // sees a delete followed by a create, and the undo stack gets a delete entry and an add
        // entry. The context menu is hidden even when no element had the id.
        SvgElement element = null;
        for(SvgElement e : svgImage.getElements()) {
            if(e.getUniqueId().equals(svgId)) {
                element = e;
                break;
            }
        }
        if (element != null) {
            removeSvg(svgId);
            addSvg(element);
        }
        pageControl.hideSelectContextMenu();
    }

    /**
     * Replaces the element at its current index.
     *
     * @param element
     */
    private void replaceElement(final SvgElement element) {
        // Find the corresponding svgElement
        final int index = svgImage.getElements().indexOf(element);

        // Replace the element
        if (index != -1) {
            // indexOf finds the first stored element that equals() the argument, and nothing
            // changes when none does. No model call and no undo entry are made here, since only
            // undo and redo of updates call this.
            svgImage.getElements().set(index, element);
            invalidate();
        }
    }

    /**
     * Replaces an existing element with the new one and updates the model,
     * or adds it and creates it in the model when it is not found.
     *
     * @param element
     */
    public void addSvg(SvgElement element, final Interactor.Callback<Void> callback) {
        // Sign elements first record their isRotatable() state as the local sign status for their
        // id. Level 70 or 60 elements with isRotatable() true must be SvgImageElement instances,
        // since restoreSaved is reached through a cast.
        Log.i("SvgLayer", "addSvg() called with: svgElement = {}, callback = {}", element, callback);
        if(SignUtils.isSignElement(element.getLevel())) {
            AnnotationDataMgr.getInstance().setLocalSignStatus(element.getUniqueId(), element.isRotatable());
        }
        if(element.isRotatable() && (element.getLevel() == 70 || element.getLevel() == 60)) {
            ((SvgImageElement)element).restoreSaved();
        }

        // Find the corresponding svgElement
        final int index = svgImage.getElements().indexOf(element);
        // Found by equals(): the element replaces the stored one in place and the model gets an
        // update. A copy of the old one is kept so that a failed update other than 400 can put it
        // back and show it. The caller's callback is told first in both outcomes. No undo entry is
        // pushed for the replacement itself, but the hideSvg call that shows it pushes a show
        // entry unless an undo or redo is running.
        if (index != -1) {

            // Before we replace an element, keep a copy to revert if server update fails
            final SvgElement previous = svgImage.getElements().get(index).copy();

            final Interactor.Callback<Void> updateCallback = new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if(callback != null) {
                        callback.onCompleted(null);
                    }
                    updateSignButton();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if(callback != null) {
                        callback.onError(errorCode, errorMsg);
                    }
                    if(errorCode == 400) {
                        return;
                    }
                    // Replace element in collection
                    svgImage.getElements().set(index, previous);

                    // Make sure the previous element is shown
                    hideSvg(previous.getUniqueId(), false);

                    invalidate();
                    updateSignButton();
                }
            };

            // Replace
            svgImage.getElements().set(index, element);

            // Make sure the new element is shown
            hideSvg(element.getUniqueId(), false);

            // Image elements send the file names and paths gathered by collectFiles with the
            // update; other elements send null for both lists.
            if (element.isImageElement()) {
                // Add to field collections
                ArrayList<String> files = new ArrayList<>();
                ArrayList<String> filePaths = new ArrayList<>();
                element.collectFiles(files, filePaths);
                modelCallback.updateElement(element.getUniqueId(), element.getDescription(), element.getLevel(), files, filePaths, updateCallback);
            } else {
                modelCallback.updateElement(element.getUniqueId(), element.getDescription(), element.getLevel(), null, null, updateCallback);
            }
            invalidate();
        }
        else {
            // Not found so add instead..
            svgImage.addElement(element);
            // After appending, the description is mapped to the id for addSvg(String, int,
            // String), an add entry holding copies is pushed, and the model is asked to create the
            // element. If creation fails the element stays in the list but is hidden, which also
            // pushes a hide entry unless an undo or redo is running.
            final String description = element.getDescription();
            uniqueIdMap.put(description, element.getUniqueId());
            if (!UndoRedoManager.getInstance().mIsUndoRedoAction) {
                UndoRedoManager.getInstance().pushUndo(new UndoableAction(this, 0, element.copy(), element.copy()));
            }

            final Interactor.Callback<Void> createCallback = new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    if(callback != null) {
                        callback.onCompleted(null);
                    }
                    updateSignButton();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if(callback != null) {
                        callback.onError(errorCode, errorMsg);
                    }
                    hideSvg(element.getUniqueId(), true);
                    invalidate();
                    updateSignButton();
                }
            };

            if (element.isImageElement()) {
                ArrayList<String> files = new ArrayList<>();
                ArrayList<String> filePaths = new ArrayList<>();
                element.collectFiles(files, filePaths);
                modelCallback.createElement(element.getUniqueId(), description, element.getLevel(), files, filePaths, createCallback);
            } else {
                modelCallback.createElement(element.getUniqueId(), description, element.getLevel(), null, null, createCallback);
            }
            invalidate();
        }
    }

    /**
     * Adds SVG to the current model.
     *
     * @param element
     */
    @Override
    public void addSvg(SvgElement element) {
        // Same as addSvg(element, null), so the caller gets no completion or error signal.
        Log.d("SvgLayer", "addSvg() called with: svgElement = [" + element + "], tag = " + element.getDescription());
        addSvg(element, null);
    }

    @Override
    public void redo(int op, SvgElement element) {
        switch (op) {
            case 0: // add
                addSvg(element.copy());
                break;
            case 1: // delete
                removeSvg(element.getUniqueId());
                break;
            case 2: // update
                replaceElement(element);
                break;
            case 3: // hide
                hideSvg(element.getUniqueId(), true);
                break;
            case 4: // show
                hideSvg(element.getUniqueId(), false);
                break;
            default:
                // Ignore operation...
                break;
        }
    }

    @Override
    public void redo(int op, List<SvgElement> elements) {
        switch (op) {
            case 0:
            case 1:
            case 2:
                // Nothing to do
                Log.w("SvgLayer", "Can't support list operation for ADD / REMOVE / UPDATE");
                break;
            case 3: // hide
                hideSvgElements(elements, true);
                break;
            case 4: // show
                hideSvgElements(elements, false);
                break;
            default:
                // Ignore operation...
                break;
        }
    }

    @Override
    public void undo(int op, SvgElement element) {
        switch (op) {
            case 0: // add
                removeSvg(element.getUniqueId());
                break;
            case 1: // delete
                addSvg(element.copy());
                break;
            case 2: // update
                replaceElement(element);
                break;
            case 3: // hide
                hideSvg(element.getUniqueId(), false);
                break;
            case 4: // show
                hideSvg(element.getUniqueId(), true);
                break;
            default:
                // Ignore operation...
                break;
        }
    }

    @Override
    public void undo(int op, List<SvgElement> elements) {
        switch (op) {
            case 0:
            case 1:
            case 2:
                // Nothing to do
                Log.w("SvgLayer", "Can't support list operation for ADD / REMOVE / UPDATE");
                break;
            case 3: // hide
                hideSvgElements(elements, false);
                break;
            case 4: // show
                hideSvgElements(elements, true);
                break;
            default:
                // Ignore operation...
                break;
        }
    }

    @Override
    public void unapplyMatrix(SvgElement selectElement) {
        Log.d("SvgLayer", "unapplyMatrix() called with: svgElement = [" + selectElement + "]");
        selectElement.setScale(inverseScale);
        selectElement.dragBy(inverseTranslateX, inverseTranslateY, false);
    }

    @Override
    public SvgElement getElementById(String svgId) {
        for(SvgElement element : svgImage.getElements()) {
            if(svgId.equals(element.getUniqueId())) {
                SvgElement svgElement = element.copy();
                svgElement.updatePath();
                Log.i("SvgDebug", "getElementById: original svg tag = " + svgElement.getDescription());
                Log.i("SvgDebug", "getElementById: scale = {}, tx = {}, ty = {}", scale, translateX, translateY);
                svgElement.setScale(scale);
                svgElement.dragBy(translateX, translateY, false);
                return svgElement;
            }
        }
        return null;
    }

    @Override
    public void loadResourceForElement(final String svgId, final Interactor.Callback<String> callback) {
        // The loop has no break, so when several elements share the id the last one is used.
        // finishAll runs with modelCallback attached. On success the layer redraws and the caller
        // gets getResourcePath2() for image elements and null for others. If no element has the
        // id, the callback is never called.
        SvgElement element = null;
        for(SvgElement svgElement : svgImage.getElements()) {
            if(svgId.equals(svgElement.getUniqueId())) {
                element = svgElement;
            }
        }
        if(element != null) {
            element.setCallback(modelCallback);
            final SvgElement target = element;
            element.finishAll(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    invalidate();
                    if(callback != null) {
                        if(target instanceof SvgImageElement) {
                            callback.onCompleted(((SvgImageElement)target).getResourcePath2());
                        }
                        else {
                            callback.onCompleted(null);
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e("SvgLayer", "onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                    if(callback != null) {
                        callback.onError(errorCode, errorMsg);
                    }
                }
            });
        }
    }

    @Override
    public boolean doubleTap(float x, float y) {
        SvgElement element;
        for(SvgElement e : svgElements) {
            element = e;
            if(element.containsPoint(x, y)) {
                if (element.getDrawStyle() == ShapeDrawStyle.Image || element.getDrawStyle() == ShapeDrawStyle.AudioBubble) {
                    selectCallback.doubleTapSelect(element);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * A single tap occurred, return true if the tap started or stopped the audio of an audio bubble.
     *
     * @param x
     * @param y
     * @return
     */
    @Override
    public boolean onSingleTapConfirmed(final float x, final float y) {
        // The cast relies on AudioBubble matches being bubble groups. Playback goes through the
        // shared MediaPlayerHelper, so a tap while anything is playing stops it and returns true,
        // and a second bubble then needs another tap to start.
        SvgBubbleGroupElement bubble = (SvgBubbleGroupElement)selectElementByXY(x, y, ShapeDrawStyle.AudioBubble);
        if(bubble != null) {
            final RectF bounds = bubble.getBounds();
            SvgAudioElement audioElement = (SvgAudioElement)bubble.findChildOfClass(SvgAudioElement.class);

            // Audio is handled only when the bubble's audio child has a path to an existing file;
            // otherwise the bubble is treated as text.
            if(audioElement != null && audioElement.getFilePath() != null && new File(audioElement.getFilePath()).exists()) {
                // We found an audio bubble...
                if (MediaPlayerHelper.getInstance(context).isPlaying()) {
                    // We're playing already, stop instead...
                    MediaPlayerHelper.getInstance(context).cleanUp();
                    // Notify we stopped
                    pageControl.showBubblePlayIndicator(false, bounds);
                    return true;
                }
                else {
                    // The listener drives the play indicator over the bubble bounds captured
                    // above. An IllegalStateException from the player is logged, and the tap still
                    // counts as handled.
                    try {
                        // Start playing...
                        MediaPlayerHelper.getInstance(context)
                                .setOnAudioPlayListener(new MediaPlayerHelper.OnAudioPlayListener() {

                                    @Override
                                    public void showNormal() {
                                    }

                                    @Override
                                    public void onPlayPositionChanged(final float pos, float duration) {
                                        pageControl.showBubblePlayIndicator(true, bounds);
                                    }

                                    @Override
                                    public void onPlayCompleted() {
                                        pageControl.showBubblePlayIndicator(false, bounds);
                                    }
                                });
                        MediaPlayerHelper.getInstance(context).playAudio(audioElement.getFilePath());
                    } catch (IllegalStateException e) {
                        Log.e("SvgLayer", "onSingleTapConfirmed", e);
                    }
                    return true;
                }
            }
            else {
                // Text is shown only when the tag data marks the bubble as neither bubble nor
                // voice, and this branch returns false even when it shows text.
                SVGTextareaElement textElement = (SVGTextareaElement)bubble.findChildOfClass(SVGTextareaElement.class);
                if(textElement != null) {
                    BubbleTagData bubbleData = bubble.buildTagData();
                    if (!bubbleData.mIsBubble && !bubbleData.mIsVoice) {
                        pageControl.showBubbleText(textElement.getText(), bounds.centerX(), bounds.centerY(), textElement.getFillColor(),
                                textElement.getFontSize(), textElement.getStrokeColor(), textElement.getStrokeWidth(),
                                bubbleData.getTypeface());
                    }
                }
            }
        }
        return false;
    }

    @Override
    public void addSvg(List<SvgElement> svgElements) {
        // Only elements already in svgImage, found by equals(), are replaced; others are ignored.
        // Each replacement is sent to the model with a null callback, so a failed update is not
        // reverted. All of them are then shown with one hideSvg(List) call, which records a single
        // show entry unless an undo or redo is running.
        Log.d("SvgLayer", "addSvg() called with: svgElements = [" + svgElements + "]");
        List<String> ids = new ArrayList<>();

        final List<SvgElement> elements = new ArrayList<>();
        // 替换svgImage中已存在的元素
        for (SvgElement element : svgElements) {
            final int index = svgImage.getElements().indexOf(element);
            if (index != -1) {
                svgImage.getElements().set(index, element);
                ids.add(element.getUniqueId());
                elements.add(element);
            }
        }
        for(SvgElement element : elements) {
            if(element.isImageElement()) {
                ArrayList<String> files = new ArrayList<>();
                ArrayList<String> filePaths = new ArrayList<>();
                element.collectFiles(files, filePaths);
                modelCallback.updateElement(element.getUniqueId(), element.getDescription(), element.getLevel(), files, filePaths, null);
            }
            else {
                modelCallback.updateElement(element.getUniqueId(), element.getDescription(), element.getLevel(), null, null, null);
            }
        }

        hideSvg(ids, false);
    }

    @Override
    public boolean addSvg(String uniqueId, int level, String tag) {
        Log.d("SvgLayer", "addSvg() called with: uniqueId = [" + uniqueId + "], elementType = [" + level + "], svgTag = [" + tag + "]");
        boolean idChanged = false;
        if (uniqueIdMap.containsKey(tag)) {
            String oldUniqueId = uniqueIdMap.get(tag);
            Log.d("SvgLayer", "Detect svg uniqueId changed from " + oldUniqueId + " to " + uniqueId);
            idMap(oldUniqueId, uniqueId);
            UndoRedoManager.getInstance().idMap(oldUniqueId, uniqueId);
            uniqueIdMap.remove(tag);
            idChanged = true;
        }

        try {
            // Every element parsed from the tag gets the same unique id and is appended to the
            // layer's svgImage field, not the local variable that shadows it. The level decides
            // the conversion, and each cast requires the matching type: image element for 30, 60,
            // 70 and 100, path for 10, text area for 80 and 90. A mismatch throws
            // ClassCastException, which is not caught here.
            SvgImage svgImage = SvgParser.parseSvgString(tag);
            for (SvgElement svgElement : svgImage.getElements()) {
                if(svgElement instanceof SvgGroupElement && !TextUtils.isEmpty(svgElement.getLabel())
                        && (svgElement.getLabel().startsWith(
                                "audioBubble") || svgElement.getLabel().startsWith(
                                "audioTag") || svgElement.getLabel().startsWith(
                                "textTag")) ) {
                    svgElement = ((SvgGroupElement)svgElement).copy();
                }

                if (level == 30) {
                    svgElement = ((SvgImageElement) svgElement).createSignature();
                }
                if (level == 10) {
                    svgElement = ((SvgPath) svgElement).copy2();
                }
                if (level == 60) {
                    svgElement = ((SvgImageElement) svgElement).createDate();
                }
                if (level == 70) {
                    svgElement = ((SvgImageElement) svgElement).createStamp();
                }
                if(level == 100) {
                    svgElement = ((SvgImageElement)svgElement).createCheckbox();
                }

                if (level == 80) {
                    svgElement = ((SVGTextareaElement) svgElement).copyAsBadgeElement();
                }
                if (level == 90) {
                    svgElement = ((SVGTextareaElement) svgElement).copyAsTextElement();
                }
                svgElement.setUniqueId(uniqueId);
                this.svgImage.addElement(svgElement);
                svgElement.setCallback(modelCallback);
                // Load errors are ignored, and a successful finishAll only triggers a redraw.
                // Parse errors are logged and leave any elements already added in place.
                svgElement.finishAll(new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        invalidate();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                    }
                });
            }
        } catch (XmlPullParserException e) {
            Log.e("SvgLayer", "addSvg", e);
        } catch (IOException e) {
            Log.e("SvgLayer", "addSvg", e);
        }

        return idChanged;
    }

    @Override
    public void removeSvg(List<String> ids) {
        // Elements are collected before removal so that the undo entry can restore them. Setting
        // mIsUndoRedoAction around the loop stops each removeSvg from pushing its own entry, and
        // one delete entry for the whole list is pushed afterwards. The model is still asked to
        // delete each id, and ids without an element are skipped.
        List<SvgElement> elements = new ArrayList<>(ids.size());
        for(SvgElement element : svgImage.getElements()) {
            if(ids.contains(element.getUniqueId())) {
                // One of our ids
                elements.add(element);
            }
        }

        UndoRedoManager.getInstance().mIsUndoRedoAction = true;

        // Remove children calling callback
        for(String id : ids) {
            removeSvg(id);
        }

        UndoRedoManager.getInstance().mIsUndoRedoAction = false;
        UndoRedoManager.getInstance().pushUndo(new UndoableAction(this, 1, elements, elements));
    }

    @Override
    public void hideSvgElements(List<SvgElement> elements, boolean hidden) {
        for(SvgElement element : elements) {
            element.setSelected(hidden);
        }

        if(!UndoRedoManager.getInstance().mIsUndoRedoAction) {
            UndoRedoManager.getInstance().pushUndo(new UndoableAction(this, hidden ? 3 : 4, elements, elements));
        }

        invalidate();
    }

    /**
     * The right action-bar button is refreshed only in sign stages 1, 2 and 4, using
     * selectCallback.isAllElementSigned(); in other stages nothing changes.
     */
    private void updateSignButton() {
        if(AnnotationDataMgr.getInstance().getSignStage() == 1 ||
                AnnotationDataMgr.getInstance().getSignStage() == 2 ||
                AnnotationDataMgr.getInstance().getSignStage() == 4) {
            pageControl.showActionBarRightButton(selectCallback.isAllElementSigned());
        }
    }
}
