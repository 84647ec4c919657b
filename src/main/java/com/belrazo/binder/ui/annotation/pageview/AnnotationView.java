/*
 * Stacks one page's layers (a background image, committed SVG annotations, an active draw layer, a
 * movable text-edit layer and positional comments) under four edge cover views, and routes
 * touches, tool changes, element editing, undo/redo and background loading between them. The
 * background layer owns the display matrix and pushes each change to the other layers and to this
 * view, which keeps its inverse for mapping view points back to page coordinates and sizes the
 * covers to the page edges. An element moves between layers: selecting hides it in the SVG layer
 * and hands it to the draw layer, and committing stores it back. The AnnotationDataMgr and
 * UndoRedoManager singletons hold the shared sign stage and undo state that steer many branches
 * here. setPageSize should run before showBackground, because orientation and the blank-bitmap
 * fallback read the page size.
 */
package com.belrazo.binder.ui.annotation.pageview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.annotation.svg.SVGTextareaElement;
import com.annotation.svg.SignBadgeElement;
import com.annotation.svg.SignCheckboxElement;
import com.annotation.svg.SvgBubbleGroupElement;
import com.annotation.svg.SvgElement;
import com.annotation.svg.SvgImageElement;
import com.annotation.svg.SvgSignatureElement;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.BackgroundLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.DrawLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.ILayer;
import com.belrazo.binder.ui.annotation.pageview.layer.MovableLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.PositionCommentLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.SvgLayer;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.MovableCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.SignDrawer;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.binder.ui.annotation.pageview.undo.Undoable;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoableAction;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.util.Log;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Serves as the background layer's matrix listener, as draw callback for the draw and movable
 * layers, as movable callback for the draw layer, and as select callback for the SVG, movable and
 * draw layers.
 */
public class AnnotationView extends PageViewBase implements IAnnotationView, ILayer.MatrixListener, DrawCallback, MovableCallback,
        SelectCallback {
    private static final String TAG = "AnnotationView";

    private BackgroundLayer backgroundLayer;
    private SvgLayer svgLayer;
    private DrawLayer drawLayer;
    private MovableLayer movableLayer;
    private PositionCommentLayer positionCommentLayer;

    /**
     * Set once a second pointer goes down and cleared on every fresh ACTION_DOWN, so a multi-touch
     * gesture in edit mode stops feeding events to the draw layer until the next single touch
     * begins.
     */
    private boolean pointerDown = false;
    /**
     * Keys 1, 2 and 3 map to the SVG, draw and movable layers as Undoable targets; the map is
     * filled once in initView.
     */
    private Map<Integer, Undoable> layerMap = new HashMap<>();

    private IPageControl pageControl;
    private ModelCallback modelCallback;

    /**
     * Inverse of displayMatrix, recomputed in onDisplayMatrixChanged and used by mapPoint to turn
     * view coordinates into page coordinates; it starts as the identity, so mapping before the
     * first matrix change leaves points unchanged.
     */
    private Matrix inverseMatrix = new Matrix();
    /**
     * Null until the background layer reports its first matrix; showPositionCommentForPreview
     * returns early while it is null, and getBitmapSizeForPDFRender needs it to be set.
     */
    private Matrix displayMatrix;

    /**
     * Unrotated page size from setPageSize; it also sizes the blank background and the GIF
     * fallback bitmap.
     */
    private float pageWidth;
    private float pageHeight;
    /**
     * Page size after rotation: equal to pageWidth/pageHeight, or swapped when showBackground gets
     * a rotation that is not a multiple of 180; this is the size every layer and the drawable rect
     * use.
     */
    private float orientedWidth;
    private float orientedHeight;

    /**
     * Cover views that hide whatever lies between the page and the view edges; they start with
     * zero width or height and are resized on each display matrix change.
     */
    private View leftCover;
    private View topCover;
    private View rightCover;
    private View bottomCover;

    private IAnnotationView.EraseCallback eraseCallback = null;

    private IAnnotationView.MatrixChangedCallback matrixChangedCallback = null;
    /**
     * Soft references to background bitmaps passed through the overloads that record them, so
     * releaseResources can recycle the ones still reachable when the view is detached.
     */
    private List<SoftReference<Bitmap>> bitmapRefs = new ArrayList<>();

    /**
     * Id of the last element edited while the sign stage is 2; getCurrentElementId falls back to
     * it when the draw layer holds nothing, which lets showBackground re-open that element after a
     * reload.
     */
    private String pendingElementId;

    /**
     * Every constructor calls initView after super, so the layer stack exists regardless of how
     * the view is inflated.
     */
    public AnnotationView(Context context) {
        super(context);

        initView();
    }

    public AnnotationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initView();
    }

    public AnnotationView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initView();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AnnotationView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        initView();
    }

    /**
     * Adding order sets the z-order: background at the bottom, then SVG, draw, movable and
     * position-comment layers, and the covers on top so they mask every layer. The draw and
     * movable layers start GONE and are shown only when drawing or text editing begins.
     */
    protected void initView() {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        backgroundLayer = new BackgroundLayer(getContext());
        addView(backgroundLayer, lp);

        svgLayer = new SvgLayer(getContext());
        addView(svgLayer, lp);

        drawLayer = new DrawLayer(getContext());
        drawLayer.setVisibility(GONE);
        addView(drawLayer, lp);

        movableLayer = new MovableLayer(getContext());
        movableLayer.setVisibility(GONE);
        addView(movableLayer, lp);

        positionCommentLayer = new PositionCommentLayer(getContext());
        addView(positionCommentLayer, lp);

        // Each cover is pinned by gravity to one edge and spans the full length of that edge; only
        // its thickness changes later.
        FrameLayout.LayoutParams paramsLeft = new FrameLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT);
        paramsLeft.gravity = Gravity.LEFT;

        FrameLayout.LayoutParams paramsRight = new FrameLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT);
        paramsRight.gravity = Gravity.RIGHT;

        FrameLayout.LayoutParams paramsTop = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0);
        paramsTop.gravity = Gravity.TOP;

        FrameLayout.LayoutParams paramsBottom = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 0);
        paramsBottom.gravity = Gravity.BOTTOM;

        leftCover = new View(getContext());
        addView(leftCover, paramsLeft);

        rightCover = new View(getContext());
        addView(rightCover, paramsRight);

        topCover = new View(getContext());
        addView(topCover, paramsTop);

        bottomCover = new View(getContext());
        addView(bottomCover, paramsBottom);

        // Registered as Undoable by fixed integer keys rather than by class.
        layerMap.put(1, svgLayer);
        layerMap.put(2, drawLayer);
        layerMap.put(3, movableLayer);

        // The background layer is the single source of the display matrix; every registered
        // listener, this view included, gets the same matrix after each pan or zoom.
        backgroundLayer.addMatrixListener(svgLayer);
        backgroundLayer.addMatrixListener(drawLayer);
        backgroundLayer.addMatrixListener(movableLayer);
        backgroundLayer.addMatrixListener(positionCommentLayer);
        backgroundLayer.addMatrixListener(this);

        // setPageSize and the rotated showBackground iterate mLayers in this order to hand every
        // layer the oriented page size.
        mLayers.add(drawLayer);
        mLayers.add(svgLayer);
        mLayers.add(backgroundLayer);
        mLayers.add(movableLayer);
        if (positionCommentLayer != null) {
            mLayers.add(positionCommentLayer);
        }

        // The draw layer gets its select callback later, when drawing or sign-field placement
        // starts.
        svgLayer.setSelectCallback(this);
        movableLayer.setSelectCallback(this);
    }

    /**
     * Returns whether the event was consumed. In edit mode, pan and zoom gestures run only when
     * the draw layer allows gesture detection; single-pointer events go to the draw layer, whose
     * result is returned, while events after a second pointer lands are consumed without drawing.
     * In view mode, gestures run and false is returned so the event keeps propagating.
     */
    public boolean handleTouchEvent(MotionEvent event) {
        // getAction() keeps the pointer index bits, so the two down constants match a second
        // pointer arriving as index 0 or index 1 respectively.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pointerDown = false;
        } else if (event.getAction() == MotionEvent.ACTION_POINTER_DOWN ||
                event.getAction() == MotionEvent.ACTION_POINTER_2_DOWN) {
            pointerDown = true;
        }

        // mEditMode is inherited state switched by startAnnotationWithShapeDrawTool,
        // stopAnnotation and the deferred update in doubleTapSelect.
        if (mEditMode) { // edit mode.
            if (drawLayer.isSupportGestureDetect()) {
                super.handleTouchEvent(event);
                // Detect general gesture
                detectGeneralGesture(event);
            }
            if (!pointerDown && drawLayer != null) {
                return drawLayer.handleTouchEvent(event);
            }
            return true;
        } else { // view mode.
            super.handleTouchEvent(event);
            // Detect general gesture
            detectGeneralGesture(event);

            return false;
        }
    }

    @Override
    public void setPageControl(IPageControl pageControl) {
        Log.w(TAG, "setPageControl pageControl=" + pageControl);
        this.pageControl = pageControl;
        drawLayer.setPageControl(pageControl);
        svgLayer.setPageControl(this.pageControl);
        movableLayer.setPageControl(this.pageControl);
        positionCommentLayer.setPageControl(this.pageControl);

        UndoRedoManager.getInstance().setPageControl(pageControl);
    }

    @Override
    public void setModelCallback(ModelCallback callback) {
        this.modelCallback = callback;
        svgLayer.setModelCallback(callback);
    }

    public void deleteSvg(String svgId) {
        Log.i(TAG, "SVG CRUD: deleteSvg() called with: id = {}", svgId);
        svgLayer.removeSvg(svgId, true);
    }

    public void deleteAllSvgs() {
        Log.d(TAG, "SVG CRUD: deleteAllSvgs() called");
        svgLayer.removeAllSvgs();
    }

    @Override
    public void addSignField(int mlsType, int x, int y) {
        drawLayer.setVisibility(VISIBLE);
        drawLayer.setDrawCallback(this);
        drawLayer.setSelectCallback(this);

        drawLayer.addSignField(mlsType, x, y);
    }

    /**
     * Hit-tests the SVG layer with the current tool at the point. On a hit, anything already in
     * the draw layer is committed first, so only one element is edited at a time, and the hit
     * element is moved into the draw layer. In sign stage 1, selecting an element assigned to a
     * different signee switches the assignee and refreshes the signer display. Returns whether an
     * element was hit.
     */
    public boolean selectElementByXY(float x, float y) {
        SvgElement element = svgLayer.selectElementByXY(x, y, drawLayer.getShapeDrawTool());
        Log.d(TAG, "selectElementByXY: selected element is " + element);
        if (element == null) {
            return false;
        }
        onDrawFinished();

        editElement(element);

        // update signee if AnnotationDataMgr assignee is not same with selected element signee;
        UserObject signee = AnnotationDataMgr.getInstance().getSignee(element.getUniqueId());
        if (signee != null && !signee.equals(AnnotationDataMgr.getInstance().getAssignee())
                && AnnotationDataMgr.getInstance().getSignStage() == 1) {
            AnnotationDataMgr.getInstance().setAssignee(signee);
            pageControl.updateSigner();
            invalidate();
        }

        return true;
    }

    /**
     * Scrolls the page so the element's bounds fit in the view, then opens it for editing. Both
     * rectangles are shifted by the same window offset, so the comparison is in view coordinates.
     * Example: a 1000-wide view and bounds 900..1100 give offsetX 100 and scrollBy(-100, 0). When
     * a rectangle overflows on both sides, the right and bottom checks run last and win.
     */
    public void selectElementById(String id) {
        if (svgLayer != null) {
            SvgElement element = svgLayer.getElementById(id);
            if (element != null) {
                RectF elementRect = new RectF(element.getBounds());

                int[] location = new int[2];
                getLocationInWindow(location);
                elementRect.offset(location[0], location[1]);
                RectF viewRect = new RectF(location[0], location[1], location[0] + getWidth(), location[1] + getHeight());

                float offsetX = 0;
                float offsetY = 0;
                if (elementRect.left < viewRect.left) {
                    offsetX = elementRect.left - viewRect.left;
                }
                if (elementRect.top < viewRect.top) {
                    offsetY = elementRect.top - viewRect.top;
                }
                if (elementRect.right > viewRect.right) {
                    offsetX = elementRect.right - viewRect.right;
                }
                if (elementRect.bottom > viewRect.bottom) {
                    offsetY = elementRect.bottom - viewRect.bottom;
                }

                if (offsetX != 0 || offsetY != 0) {
                    backgroundLayer.scrollBy(-offsetX, -offsetY);
                }

                // Looked up again by id; editElement ignores null.
                editElement(svgLayer.getElementById(id));
            } else {
                Log.w(TAG, "selectElementById: Can't select element by ID = {}", id);
            }
        }
    }

    /**
     * True for either a single element or a non-empty multi-selection held in the draw layer.
     */
    public boolean isElementSelected() {
        return (drawLayer != null && (drawLayer.getCurrentSvgElement() != null || (drawLayer.getCurrentSvgElements() != null && drawLayer
                .getCurrentSvgElements().size() > 0)));
    }

    /**
     * Negative widths occur when the page extends past the view edge after zooming, for example
     * rectF.left of -50; they are clamped to zero so the cover disappears.
     */
    private void setViewWidth(View v, int width) {
        if (width < 0) {
            width = 0;
        }
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.width = width;
        v.setLayoutParams(lp);
        invalidate();
    }

    /**
     * Same clamping as setViewWidth, for the top and bottom covers.
     */
    private void setViewHeight(View v, int height) {
        if (height < 0) {
            height = 0;
        }
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        lp.height = height;
        v.setLayoutParams(lp);
        invalidate();
    }

    @Override
    public void showBackground(String path) {
        if (TextUtils.isEmpty(path)) {
            if (pageWidth != 0 && pageHeight != 0) {
                Bitmap bitmap = Bitmap.createBitmap((int) pageWidth, (int) pageHeight, Bitmap.Config.ARGB_8888);
                backgroundLayer.setImageBitmapResetBase(bitmap, true);
            }
        } else {
            Bitmap bitmap = decodeSampledBitmap(path, 1024, 1024, true);
            backgroundLayer.setImageBitmapResetBase(bitmap, true);
        }
    }

    @Override
    public void showBackground(Bitmap bitmap) {
        // Recorded so releaseResources can recycle it on detach.
        bitmapRefs.add(new SoftReference<>(bitmap));
        backgroundLayer.setImageBitmapResetBase(bitmap, true);
    }

    @Override
    public void showBackground(Bitmap bitmap, boolean setBase) {
        bitmapRefs.add(new SoftReference<>(bitmap));
        backgroundLayer.setImageBitmapResetBase(bitmap, setBase);
    }

    @Override
    public void showBackground(Bitmap bitmap, int rotate, boolean setBase) {
        bitmapRefs.add(new SoftReference<>(bitmap));
        backgroundLayer.setImageBitmapResetBase(bitmap, setBase, rotate);
    }

    @Override
    public void showBackground(InputStream inputStream) {
        // Decodes at full size; the stream is read but not closed here, and the bitmap is not
        // recorded in bitmapRefs.
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        backgroundLayer.setImageBitmapResetBase(bitmap, true);
    }

    public void showBackgroundAsGif(String uri, int width, int height) {
        // Loads through Glide at the given size, skipping Glide's memory cache, with the
        // background layer as target.
        Glide.with(getContext()).load(uri).apply(RequestOptions.overrideOf(width, height).skipMemoryCache(true)).into(backgroundLayer);
    }

    // clear after view detach from window.
    private void releaseResources() {
        // Bitmaps already collected are skipped; the rest are recycled and the list emptied, so a
        // second call recycles nothing twice.
        if (bitmapRefs.size() > 0) {
            for (SoftReference<Bitmap> ref : bitmapRefs) {
                if (ref != null) {
                    Bitmap bitmap = ref.get();
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }
            bitmapRefs.clear();
        }
        if (drawLayer != null) {
            drawLayer.clear();
        }
        if (backgroundLayer != null) {
            backgroundLayer.clear();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        releaseResources();
        UndoRedoManager.getInstance().setPageControl(null);
        UndoRedoManager.getInstance().reset();
        super.onDetachedFromWindow();
    }

    /**
     * @param path            bitmap path
     * @param maxWidth        max width of bitmap
     * @param maxHeight       max height of bitmap
     * @param mIsMutableNeeds true if need mutable bitmap
     * @return a new sampled bitmap for the given path.
     */
    private static Bitmap decodeSampledBitmap(String path, int maxWidth, int maxHeight,
                                              boolean mIsMutableNeeds) {
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize2(options.outWidth, options.outHeight, maxWidth, maxHeight);
        options.inJustDecodeBounds = false;

        // When the flag is true the decoded bitmap is mutable.
        options.inMutable = mIsMutableNeeds;

        try {
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "decodeFile()", e);
        }
        return null;
    }

    /**
     * Full-resolution decode with no sampling; out-of-memory is logged and null is returned.
     */
    private static Bitmap decodeBitmap(String path) {
        try {
            return BitmapFactory.decodeFile(path);
        } catch (OutOfMemoryError e) {
            Log.e(TAG, "decodeFile()", e);
        }
        return null;
    }

    /**
     * Fills only outWidth and outHeight without allocating pixels; inJustDecodeBounds stays true,
     * so the options must be reset before a real decode.
     */
    private void readImageBounds(String path, BitmapFactory.Options options) {
        options.inJustDecodeBounds = true; // First decode with inJustDecodeBounds=true to
        // check dimensions
        BitmapFactory.decodeFile(path, options);
    }

    /**
     * Calculate sample size.
     *
     * @param srcWidth  source width
     * @param srcHeight source height
     * @param reqWidth  required width
     * @param reqHeight required height
     * @return new size.
     */
    private static int calculateInSampleSize2(final int srcWidth, final int srcHeight, final int reqWidth, final int reqHeight) {
        // Grows a power-of-two sample size until half of either side would fall to the requested
        // size, then keeps doubling while the pixel estimate exceeds twice the requested area, and
        // halves once more if the estimate ends at or below 85% of that cap. Example 4000x3000 to
        // 1024: first loop gives 2, estimate 6,000,000 against a cap of 2,097,152 doubles to 8
        // with 1,500,000, which is under 1,782,579, so the result is 4.
        int inSampleSize = 1;

        if (srcHeight > reqHeight || srcWidth > reqWidth) {

            final int halfHeight = srcHeight / 2;
            final int halfWidth = srcWidth / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }

            // This offers some additional logic in case the image has a strange
            // aspect ratio. For example, a panorama may have a much larger
            // width than height. In these cases the total pixels might still
            // end up being too large to fit into the memory, so keep increasing
            // the sample size.

            long totalPixels = srcWidth * srcHeight / inSampleSize;

            // Anything more than 2x the requested pixels we'll sample down
            // further.
            final long totalReqPixelsCap = reqWidth * reqHeight * 2;

            while (totalPixels > totalReqPixelsCap) {
                inSampleSize *= 2;
                totalPixels /= 2;
            }

            // This step can halve 1 to 0, which the guard below turns back into 1; for example
            // 1100x800 skips both loops, 880,000 pixels is under 85% of the cap, and 1 / 2 is 0.
            if (totalPixels <= totalReqPixelsCap * 0.85) {
                inSampleSize = inSampleSize / 2;
            }
        }

        if (inSampleSize <= 0) {
            inSampleSize = 1;
        }

        Log.d(TAG, "calculateInSampleSize(), inSampleSize=" + inSampleSize);
        return inSampleSize;
    }

    @Override
    public void setTextTagData(TextTagData textTagData) {
        drawLayer.setTextTagData(textTagData);
        if (drawLayer.getCurrentSvgElement() != null) {
            refreshEditText();
        }
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        if (drawLayer != null) {
            drawLayer.setStrokeWidth(strokeWidth);
        }
    }

    @Override
    public void setFillColor(Integer fillColor) {
        if (drawLayer != null) {
            drawLayer.setFillColor(fillColor);
        }
    }

    /**
     * With the ArrowLine tool the color is set as both fill and stroke; every other tool gets it
     * as stroke only, with fill set to null.
     */
    public void setColor(int color) {
        if (drawLayer != null) {
            if (drawLayer.getShapeDrawTool() == ShapeDrawStyle.ArrowLine) {
                drawLayer.setFillColor(color);
                drawLayer.setStrokeColor(color);
            } else {
                drawLayer.setStrokeColor(color);
                drawLayer.setFillColor(null);
            }
        }
    }

    @Override
    public void setStrokeColor(Integer fillColor) {
    }

    @Override
    public void setFontSize(float fontSize) {
        if (drawLayer != null) {
            drawLayer.setFontSize(fontSize);
        }
    }

    /**
     * With save, the draw layer's element or selection is committed to the SVG layer first;
     * without it nothing is committed here. Either way the draw layer is hidden, undo history is
     * reset and edit mode ends, so later touches take the view-mode path.
     */
    public void stopAnnotation(boolean save) {
        Log.i(TAG, "stopAnnotation() called with: save = {}", save);
        if (save) {
            onDrawFinished();
        }

        drawLayer.setVisibility(GONE);
        UndoRedoManager.getInstance().reset();

        mEditMode = false;
    }

    @Override
    public void doneEditText() {
        // Makes the draw layer visible again, since startEditText hid it for existing elements,
        // and commits the edited text.
        drawLayer.setVisibility(VISIBLE);
        onDrawFinished();
    }

    @Override
    public void startEditText(SVGTextareaElement textAreaElement) {
        if (textAreaElement.getUniqueId() != null) {
            // hide svg first
            svgLayer.hideSvg(textAreaElement.getUniqueId(), true);

            drawLayer.setVisibility(INVISIBLE);

        }
        movableLayer.setVisibility(VISIBLE);
        movableLayer.setDrawCallback(this);
        pageControl.hideSelectContextMenu();
        movableLayer.startEditText(textAreaElement);
    }

    @Override
    public void refreshEditText() {
        movableLayer.refreshEditText();
    }

    /**
     * ShapeDrawStyle.None keeps the draw layer's current tool. Wiring the callbacks and setting
     * edit mode routes later single-pointer touches into the draw layer.
     */
    public void startAnnotationWithShapeDrawTool(ShapeDrawStyle shapeDrawStyle) {
        Log.d(TAG, "startAnnotationWithShapeDrawTool() called with: tool = [" + shapeDrawStyle + "]");
        drawLayer.setVisibility(VISIBLE);
        if (shapeDrawStyle != ShapeDrawStyle.None) {
            drawLayer.setShapeDrawTool(shapeDrawStyle);
        }

        drawLayer.setDrawCallback(this);
        drawLayer.setSelectCallback(this);
        drawLayer.setMovableCallback(this);
        // The page drawn on gives the shared manager its control, which a dropped page's detach clears.
        UndoRedoManager.getInstance().setPageControl(pageControl);
        mEditMode = true;
    }

    @Override
    public void setShapeDrawTool(ShapeDrawStyle shapeDrawStyle) {
        Log.d(TAG, "setShapeDrawTool() called with: shapeDrawStyle = [" + shapeDrawStyle + "]");
        onDrawFinished();
        if (pageControl != null) {
            pageControl.hideSelectContextMenu();
        }
        drawLayer.setShapeDrawTool(shapeDrawStyle);
    }

    public void setEraseCallback(EraseCallback callback) {
        eraseCallback = callback;
    }

    /**
     * Needs a current element in the draw layer. With the Select tool, the draw layer and page
     * control switch to that element's own style first. Dispatch is by style; Sign elements branch
     * on their level: 60 opens signature editing, 70 initials editing, 80 writes today's formatted
     * date into the badge, 90 opens text editing and 100 toggles the checkbox. Other levels do
     * nothing. Branches 80 and 100 redraw only the element's dirty rect and refresh the action-bar
     * button.
     */
    @Override
    public void editSelectedElement() {
        if (pageControl != null) {
            pageControl.hideSelectContextMenu();
        }
        SvgElement svgElement = drawLayer.getCurrentSvgElement();
        if (drawLayer.getShapeDrawTool() == ShapeDrawStyle.Select) {
            drawLayer.setShapeDrawTool(svgElement.getDrawStyle());
            pageControl.setShapeDrawTool(svgElement.getDrawStyle());
            drawLayer.editSelectedElement(svgElement);
        }

        if (svgElement.getDrawStyle() == ShapeDrawStyle.Text) {
            startEditText((SVGTextareaElement) svgElement);
        } else if (svgElement.getDrawStyle() == ShapeDrawStyle.Signature) {
            pageControl.editSignature();
        } else if (svgElement.getDrawStyle() == ShapeDrawStyle.AudioBubble) {
            BubbleTagData bubbleTagData = ((SvgBubbleGroupElement) svgElement).buildTagData();
            pageControl.editAudioBubble(bubbleTagData);
        } else if (svgElement.getDrawStyle() == ShapeDrawStyle.Sign) {
            switch (svgElement.getLevel()) {
                case 60:
                    pageControl.editSignature();
                    break;
                case 70:
                    pageControl.editInitials();
                    break;
                case 80:
                    SignBadgeElement signBadgeElement = (SignBadgeElement) svgElement;
                    String dateContent = pageControl.formatDate(new Date());
                    signBadgeElement.setText(dateContent);
                    drawLayer.invalidate(svgElement.getDirtyRect());
                    pageControl.showActionBarRightButton(isAllElementSigned());
                    break;
                case 90:
                    startEditText((SVGTextareaElement) svgElement);
                    break;
                case 100:
                    SignCheckboxElement signCheckboxElement = (SignCheckboxElement) svgElement;
                    signCheckboxElement.setChecked(!signCheckboxElement.isChecked());
                    drawLayer.invalidate(svgElement.getDirtyRect());

                    pageControl.showSelectContextMenu(svgElement.getBounds(), svgElement.getDrawStyle(), false);
                    pageControl.showActionBarRightButton(isAllElementSigned());
                    break;
            }
        }
    }

    @Override
    public void showPositionComments(final List<BinderPositionComment> positionComments) {
        if (positionCommentLayer != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    positionCommentLayer.showPositionComments(positionComments);
                }
            });
        }
    }

    @Override
    public void showCreatePositionComment(final float x, final float y) {
        if (positionCommentLayer != null) {
            if (positionCommentLayer.getVisibility() != VISIBLE) {
                positionCommentLayer.setVisibility(VISIBLE);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    positionCommentLayer.showCreatePositionComment(x, y);
                }
            });
        }
    }

    public void setPositionCommentDragListener(PositionCommentLayer.PositionCommentDragListener listener) {
        if (positionCommentLayer != null) {
            positionCommentLayer.setPositionCommentDragListener(listener);
        }
    }

    /**
     * Preview mode is set at once, while showing the comment and zooming to it wait 500 ms on the
     * UI thread.
     */
    public void showPositionCommentForPreview(BinderPositionComment positionComment) {
        positionCommentLayer.setPreviewMode(true);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                showPositionComments(Arrays.asList(positionComment));
                // The comment's x and y are passed as a point in page coordinates.
                showPositionCommentForPreview(positionComment.getX(), positionComment.getY());
            }
        }, 500);
    }

    /**
     * Zooms so the page fills the view in both directions, then scrolls the given page point
     * toward the fitted page's center. Example: a 1000x2000 view and an 800x600 page give fitScale
     * 1.25, a 1000x750 fit, ratio 2.667, a 2667x2000 zoomed page and center (500, 375). Only the
     * width exceeds the view, so only a horizontal scroll runs.
     */
    public void showPositionCommentForPreview(int fileWidth, int fileHeight) {
        if (displayMatrix == null) {
            return;
        }
        int viewWidth = getWidth();
        int viewHeight = getHeight();

        float fitScale = Math.min(viewWidth / pageWidth, viewHeight / pageHeight);

        // page width and height in the view
        float displayWidth = pageWidth * fitScale;
        float displayHeight = pageHeight * fitScale;

        // scale by view actual size and display size
        float zoomWidthRatio = viewWidth / displayWidth;
        float zoomHeightRatio = viewHeight / displayHeight;
        // Using the larger ratio makes the zoomed page cover the view along both axes.
        float ratio = Math.max(zoomWidthRatio, zoomHeightRatio);

        // zoomed page width and height in the view
        float scaledWidth = displayWidth * ratio;
        float scaledHeight = displayHeight * ratio;

        // the center of the displayed page
        float centerX = displayWidth / 2;
        // This is half the fitted page size, not the center of the view.
        float centerY = displayHeight / 2;

        // zoom around the page center
        backgroundLayer.scaleTo(ratio, centerX, centerY, 0);

        // Mapped in place with the current display matrix to get the point's view position.
        float[] point = new float[]{
                fileWidth,
                fileHeight
        };

        displayMatrix.mapPoints(point);

        // scroll the point to the center only when the zoomed page exceeds the view.
        if (scaledWidth > viewWidth + 1) {
            backgroundLayer.scrollBy(centerX - point[0], 0);
        }

        if (scaledHeight > viewHeight + 1) {
            backgroundLayer.scrollBy(0, centerY - point[1]);
        }
    }

    public void invalidateSvgLayer() {
        if (svgLayer != null) {
            svgLayer.invalidate();
        }
    }

    public void invalidateDrawLayer() {
        if (drawLayer != null) {
            drawLayer.invalidate();
        }
    }


    /**
     * Select all the elements by the region.
     *
     * @param rect selection region
     */
    @Override
    public void selectElementByRect(RectF rect) {
        List<SvgElement> selectedElements;
        selectedElements = svgLayer.selectElementsByRect(rect, drawLayer.getShapeDrawTool());
        if (selectedElements != null && !selectedElements.isEmpty()) {
            UndoRedoManager.getInstance().mIsUndoRedoAction = true;
            for (SvgElement element : selectedElements) {
                svgLayer.hideSvg(element.getUniqueId(), true);
            }
            UndoRedoManager.getInstance().mIsUndoRedoAction = false;
            drawLayer.editSelectedElement(selectedElements);
        }
    }

    @Override
    public void addImage(String imagePath) {
        // The draw layer adds and holds the image; it reaches the SVG layer only when committed.
        drawLayer.addImage(imagePath);
    }

    /**
     * In sign stage 2 the element id is kept in pendingElementId for getCurrentElementId. The
     * element is hidden in the SVG layer before the draw layer takes it, so it is never drawn by
     * both.
     */
    private void editElement(SvgElement element) {
        if (element == null) {
            return;
        }

        if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
            pendingElementId = element.getUniqueId();
        }

        // hide select element first
        UndoRedoManager.getInstance().mIsUndoRedoAction = true;
        svgLayer.hideSvg(element.getUniqueId(), true);
        UndoRedoManager.getInstance().mIsUndoRedoAction = false;

        drawLayer.editSelectedElement(element);
    }

    @Override
    public boolean isScaled() {
        // The zoom state lives in the background layer, which owns the display matrix.
        return backgroundLayer.isScaled();
    }

    @Override
    public void eraseElementById(String id) {
        // Removes only from the SVG layer; an element held in the draw layer is not touched.
        svgLayer.removeSvg(id);
    }

    /**
     * Removes the element hit at the view point, if any. The erase callback runs even without a
     * hit and gets the point in page coordinates: with a display matrix of scale 2 and translation
     * (100, 0), the view point (300, 50) becomes (100, 25).
     */
    @Override
    public void eraseElementByXY(float x, float y) {
        SvgElement element = svgLayer.selectElementByXY(x, y, drawLayer.getShapeDrawTool());
        if (element != null) {
            svgLayer.removeSvg(element.getUniqueId());
        }
        if (eraseCallback != null) {
            float[] point = {x, y};
            mapPoint(point, false);
            Log.d(TAG, "eraseElementByXY: " + x + ", " + y + " -> " + point[0] + ", " + point[1]);
            eraseCallback.onPointErased(point[0], point[1]);
        }
    }

    @Override
    public void onDrawFinished() {
        if (drawLayer.getCurrentSvgElement() != null) {
            commitElement(drawLayer.getCurrentSvgElement());
        } else if (drawLayer.getCurrentSvgElements() != null && drawLayer.getCurrentSvgElements().size() > 0) {
            commitElements(drawLayer.getCurrentSvgElements());
        }
    }

    /**
     * The callback is passed only on the single-element path; a multi-selection commit does not
     * receive it.
     */
    public void onDrawFinished(Interactor.Callback<Void> callback) {
        if (drawLayer.getCurrentSvgElement() != null) {
            commitElementWithCallback(drawLayer.getCurrentSvgElement(), callback);
        } else if (drawLayer.getCurrentSvgElements() != null && drawLayer.getCurrentSvgElements().size() > 0) {
            commitElements(drawLayer.getCurrentSvgElements());
        }
    }

    private void commitElement(SvgElement svgElement) {
        Log.d(TAG, "onDrawFinished() called with: svgElement = [" + svgElement + "]");
        commitElementWithCallback(svgElement, null);
    }

    /**
     * Only scalable elements are stored back into the SVG layer: new ones get a random UUID, are
     * deselected, unmapped by svgLayer.unapplyMatrix and then added. The draw layer is reset and
     * cleared and the movable edit ends whether or not the element was stored, so a non-scalable
     * element leaves the draw layer without being added.
     */
    private void commitElementWithCallback(SvgElement svgElement, Interactor.Callback<Void> callback) {
        Log.i(TAG, "onDrawFinished() called with: svgElement = {}, callback = {}", svgElement, callback);
        if (svgLayer != null && svgElement != null && svgElement.isScalable()) {
            if (svgElement.getUniqueId() == null) {
                svgElement.setUniqueId(UUID.randomUUID().toString());
            }
            svgElement.setSelected2(false);
            pageControl.hideSelectContextMenu();
            svgLayer.unapplyMatrix(svgElement);
            svgLayer.addSvg(svgElement, callback);
        }
        if (drawLayer != null) {
            drawLayer.resetDrawer();
            drawLayer.clear();
        }
        if (movableLayer != null) {
            movableLayer.doneEdit();
        }
    }

    /**
     * Null and non-scalable entries are skipped only for deselecting and unmapping; the whole
     * list, including them, is passed to addSvg. The draw and movable layers are then reset as in
     * commitElementWithCallback.
     */
    private void commitElements(List<SvgElement> svgElements) {
        Log.d(TAG, "onDrawFinished() called with: svgElements = [" + svgElements + "]");
        if (svgLayer != null) {
            for (SvgElement svgElement : svgElements) {
                if (svgElement == null || !svgElement.isScalable()) {
                    continue;
                }
                svgElement.setSelected2(false);
                svgLayer.unapplyMatrix(svgElement);
            }
            svgLayer.addSvg(svgElements);
            pageControl.hideSelectContextMenu();
        }
        if (drawLayer != null) {
            drawLayer.resetDrawer();
            drawLayer.clear();
        }
        if (movableLayer != null) {
            movableLayer.doneEdit();
        }
    }

    @Override
    public boolean isMovableLayerVisible() {
        // True only while a text edit has the movable layer shown.
        return movableLayer != null && movableLayer.getVisibility() == VISIBLE;
    }

    @Override
    public void onSignatureSaved(String signatureFilePath) {
        SvgElement svgElement = drawLayer.getCurrentSvgElement();
        if (svgElement != null && svgElement instanceof SvgSignatureElement) {
            boolean isNewSign = TextUtils.isEmpty(signatureFilePath);

            if (isNewSign) {
                if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                    String elementId = svgElement.getUniqueId();

                    drawLayer.resetDrawer();
                    svgLayer.removeSvg(elementId);
                } else if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
                    svgElement.setSelected2(false);
                    // reset signature element.
                    SvgImageElement signatureElement = (SvgSignatureElement) svgElement;
                    signatureElement.setResourcePath(null);
                    signatureElement.setResourceName(null);
                    float width = signatureElement.getWidth();
                    float height = signatureElement.getHeight();
                    // Taking the larger of the two scale factors makes the reshaped box at least
                    // as large as the old one on both axes while keeping the SignDrawer aspect
                    // ratio.
                    float ratio = Math.max(width / SignDrawer.SIGN_WIDTH, height / SignDrawer.SIGN_HEIGHT);
                    signatureElement.setWidth(SignDrawer.SIGN_WIDTH * ratio);
                    signatureElement.setHeight(SignDrawer.SIGN_HEIGHT * ratio);
                    svgElement.updatePath();

                    commitElement(svgElement);
                }
            } else {
                svgElement.setSelected2(false);
                SvgImageElement signatureElement = (SvgSignatureElement) svgElement;
                signatureElement.setResourcePath(signatureFilePath);

                // The parameter is reused to hold the server-side name built from the file name
                // only.
                signatureFilePath = SignUtils.getNameForServer(new File(signatureFilePath).getName());

                signatureElement.setResourceName(signatureFilePath);
                svgElement.updatePath();
                svgElement.setSelected2(true);

                drawLayer.invalidate(svgElement.getDirtyRect());

                pageControl.showSelectContextMenu(drawLayer.getCurrentSvgElement().getBounds(),
                        drawLayer.getCurrentSvgElement().getDrawStyle(), false);
            }
            pageControl.showActionBarRightButton(isAllElementSigned());
        }
    }

    @Override
    public void doneSelectedElement() {
        onDrawFinished();

        pageControl.hideSelectContextMenu();
        drawLayer.resetDrawer();

        if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
            pageControl.showActionBarRightButton(isAllElementSigned());
        }
    }

    @Override
    public void doneSelectedElement(Interactor.Callback<Void> callback) {
        onDrawFinished(callback);

        pageControl.hideSelectContextMenu();
        drawLayer.resetDrawer();

        if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
            pageControl.showActionBarRightButton(isAllElementSigned());
        }
    }

    @Override
    public boolean isAllElementSigned() {
        if (AnnotationDataMgr.getInstance().getSignStage() == 1
                && drawLayer.getCurrentSvgElement() != null) {
            return true;
        }

        String elementId = drawLayer.getCurrentSvgElement() == null ? null : drawLayer.getCurrentSvgElement().getUniqueId();
        if (pageControl.isAllElementSigned(elementId)) {
            if (drawLayer.getCurrentSvgElement() != null) {
                return drawLayer.getCurrentSvgElement().isRotatable();
            } else {
                return true;
            }
        }

        return false;
    }

    @Override
    public void undo() {
        Log.d(TAG, "undo() called with: ");
        UndoRedoManager.getInstance().mIsUndoRedoAction = true;

        UndoableAction action = UndoRedoManager.getInstance().getLastUndo();
        if (action != null && action.mLayer == svgLayer) {
            onDrawFinished();
        }
        UndoRedoManager.getInstance().undo();
    }

    @Override
    public void redo() {
        Log.d(TAG, "redo() called with: ");
        UndoRedoManager.getInstance().mIsUndoRedoAction = true;

        UndoableAction action = UndoRedoManager.getInstance().getLastRedo();
        if (action != null && action.mLayer == drawLayer && drawLayer.getCurrentSvgElement() == null) {
            svgLayer.hideSvg(action.mNewSvgElement.getUniqueId(), true);
        }

        UndoRedoManager.getInstance().redo();
    }

    @Override
    public void addSvg(String id, int level, String svgTag) {
        Log.i(TAG, "SVG CRUD: addSvg() called with: id = {}, elementType = {}, svgTag = {}",
                id, level, svgTag);
        svgLayer.setVisibility(VISIBLE);

        boolean newAdded = svgLayer.addSvg(id, level, svgTag);
        Log.i(TAG, "addSvg: newAdded = {} id = {} svgTag = {}", newAdded, id, svgTag);
        if (newAdded && SignUtils.isSignElement(level) && level != 90
                && (AnnotationDataMgr.getInstance().getSignStage() == 2
                || AnnotationDataMgr.getInstance().getSignStage() == 4)) {
            selectElementById(id);
        }
    }

    @Override
    public void loadResourceForElement(final String elementId) {
        if (svgLayer != null) {
            svgLayer.loadResourceForElement(elementId, new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String resourcePath) {
                    if (drawLayer == null || TextUtils.isEmpty(resourcePath)) {
                        return;
                    }
                    SvgElement currentSvgElement = drawLayer.getCurrentSvgElement();
                    if (currentSvgElement != null && elementId.equals(currentSvgElement.getUniqueId())
                            && currentSvgElement instanceof SvgImageElement) {
                        ((SvgImageElement) currentSvgElement).setResourcePath(resourcePath);
                        currentSvgElement.updatePath();
                    }
                    drawLayer.invalidate();
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e(TAG, "loadResourceForElement - onError() called with: errorCode = {}, message = {}", errCode, errMsg);
                }
            });
        }
    }

    @Override
    public void showBackground(final String uri, int degrees, boolean isGif, boolean isNeededMobile) {
        Log.d(TAG, "showBackground() called with: path = [" + uri + "], rotation = [" + degrees + "]], isGif = [" + isGif + "]");
        if (degrees % 180 != 0) {
            orientedWidth = pageHeight;
            orientedHeight = pageWidth;
        } else {
            orientedWidth = pageWidth;
            orientedHeight = pageHeight;
        }

        for (ILayer layer : mLayers) {
            layer.setPageSize(orientedWidth, orientedHeight);
        }

        Bitmap bitmap;
        if (!isGif) {
            if (isNeededMobile) {
                bitmap = decodeBitmap(uri);
                if (svgLayer != null) {
                    svgLayer.setVisibility(GONE);
                }
                if (positionCommentLayer != null) {
                    positionCommentLayer.setVisibility(GONE);
                }
            } else {
                bitmap = decodeSampledBitmap(uri, 1024, 1024, true);
                if (svgLayer != null) {
                    svgLayer.setVisibility(VISIBLE);
                }
                if (positionCommentLayer != null) {
                    positionCommentLayer.setVisibility(VISIBLE);
                }
            }
            bitmapRefs.add(new SoftReference<>(bitmap));
            backgroundLayer.setImageBitmapResetBase(bitmap, true, degrees);
        } else { // gif photo
            int gifWidth, gifHeight;
            BitmapFactory.Options options = new BitmapFactory.Options();
            readImageBounds(uri, options);

            // Unreadable bounds fall back to the page size. Example: a 2000x1500 GIF gets sample
            // size 1, since 1,500,000 is under 85% of the cap after one doubling, so it stays
            // 2000x1500.
            if (options.outWidth > 0 && options.outHeight > 0) {
                int inSampleSize = calculateInSampleSize2(options.outWidth, options.outHeight, 1024, 1024);
                gifWidth = options.outWidth / inSampleSize;
                gifHeight = options.outHeight / inSampleSize;
            } else {
                gifWidth = (int) pageWidth;
                gifHeight = (int) pageHeight;
            }

            bitmap = Bitmap.createBitmap(gifWidth, gifHeight, Bitmap.Config.ALPHA_8);
            bitmapRefs.add(new SoftReference<>(bitmap));
            backgroundLayer.setImageBitmapResetBase(bitmap, true, degrees);
            showBackgroundAsGif(uri, gifWidth, gifHeight);
        }

        if (!TextUtils.isEmpty(getCurrentElementId()) && svgLayer != null) {
            editElement(svgLayer.getElementById(getCurrentElementId()));
        }
    }

    /**
     * Called when the display matrix of the background layer changes; updates the
     * inverse matrix, the drawable rect and the cover views around the page.
     *
     * @param matrix display matrix change.
     */
    public void onDisplayMatrixChanged(Matrix matrix) {
        displayMatrix = matrix;
        displayMatrix.invert(inverseMatrix);

        RectF rectF = new RectF();
        matrix.mapRect(rectF, new RectF(0, 0, orientedWidth, orientedHeight));
        AnnotationDataMgr.getInstance().setDrawableRectF(rectF);

        setViewWidth(leftCover, (int) rectF.left);
        setViewWidth(rightCover, (int) (getWidth() - rectF.right));

        setViewHeight(topCover, (int) rectF.top);
        setViewHeight(bottomCover, (int) (getHeight() - rectF.bottom));

        if (matrixChangedCallback != null) {
            matrixChangedCallback.onMatrixChanged(matrix);
        }
    }

    /**
     * Maps the array in place: toDisplay true goes from page to view coordinates, false from view
     * to page. Before the first matrix change, page-to-view mapping leaves the point unchanged and
     * the inverse is the identity.
     */
    public void mapPoint(float[] point, boolean toDisplay) {
        if (displayMatrix != null && toDisplay) {
            displayMatrix.mapPoints(point);
        }

        if (inverseMatrix != null && !toDisplay) {
            inverseMatrix.mapPoints(point);
        }
    }

    public void setMatrixChangedCallback(IAnnotationView.MatrixChangedCallback callback) {
        this.matrixChangedCallback = callback;
    }

    @Override
    public void resetSuppMatrix() {
        backgroundLayer.resetSuppMatrix();
    }

    @Override
    public void setPageSize(float pageWidth, float pageHeight) {
        Log.d(TAG, "setPageSize: " + pageWidth + ", " + pageHeight);
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;

        orientedWidth = pageWidth;
        orientedHeight = pageHeight;

        for (ILayer layer : mLayers) {
            layer.setPageSize(orientedWidth, orientedHeight);
        }
    }

    @Override
    public int[] getBitmapSizeForPDFRender() {
        int[] ret = new int[2];
        RectF rectF = new RectF(0, 0, orientedWidth, orientedHeight);
        displayMatrix.mapRect(rectF);
        ret[0] = (int) rectF.width();
        ret[1] = (int) rectF.height();
        return ret;
    }

    @Override
    public float getScale() {
        return svgLayer.getScale();
    }

    @Override
    public void bringSelectedElementToFront() {
        String elementId = drawLayer.getCurrentSvgElement().getUniqueId();
        onDrawFinished();
        svgLayer.bringToFront(elementId);
    }

    @Override
    public void doubleTapSelect(SvgElement svgElement) {
        if (drawLayer.getShapeDrawTool() != ShapeDrawStyle.Select) {
            return;
        }

        if (!mEditMode) {
            drawLayer.setVisibility(VISIBLE);
            drawLayer.setDrawCallback(this);
            drawLayer.setSelectCallback(this);
            drawLayer.setMovableCallback(this);
        }

        if (drawLayer.getCurrentSvgElement() != null) {
            onDrawFinished();
        }

        svgLayer.hideSvg(svgElement.getUniqueId(), true);
        drawLayer.setShapeDrawTool(svgElement.getDrawStyle(), true);

        drawLayer.editSelectedElement(svgElement);

        pageControl.setShapeDrawTool(svgElement.getDrawStyle());
        // Edit mode is set on a later message-loop turn, after the event now being handled has
        // returned.
        post(new Runnable() {
            @Override
            public void run() {
                mEditMode = true;
            }
        });
    }

    @Override
    public void setPrimary(boolean isPrimary) {
        // Becoming primary redraws the SVG layer; false does nothing.
        if (isPrimary) {
            if (svgLayer != null) {
                svgLayer.invalidate();
            }
        }
    }

    public void idMap(String from, String to) {
        // Renames the id in both the SVG layer and the undo history, so recorded actions keep
        // pointing at the renamed element.
        svgLayer.idMap(from, to);
        UndoRedoManager.getInstance().idMap(from, to);
    }

    @Override
    public String getCurrentElementId() {
        String elementId = null;
        if (drawLayer != null && drawLayer.getCurrentSvgElement() != null) {
            elementId = drawLayer.getCurrentSvgElement().getUniqueId();
        } else if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
            return pendingElementId;
        }

        return elementId;
    }

    @Override
    public void deleteSelectedElement() {
        SvgElement element = drawLayer.getCurrentSvgElement();
        if (element != null) {
            if (element.getUniqueId() == null) {
                drawLayer.clear();
            } else {
                drawLayer.clear();
                svgLayer.removeSvg(element.getUniqueId());
            }
        } else if (drawLayer.getShapeDrawTool() == ShapeDrawStyle.Select) {
            List<SvgElement> elements = drawLayer.getCurrentSvgElements();
            if (elements != null && elements.size() > 0) {
                List<String> uniqueIds = new ArrayList<>(elements.size());
                for (SvgElement e : elements) {
                    uniqueIds.add(e.getUniqueId());
                }
                svgLayer.removeSvg(uniqueIds);
            }
        }
        pageControl.hideSelectContextMenu();
        drawLayer.resetDrawer();

        if (AnnotationDataMgr.getInstance().getSignStage() == 1 || AnnotationDataMgr.getInstance().getSignStage() == 4) {
            pageControl.showActionBarRightButton(isAllElementSigned());
        }
    }


    @Override
    public void onAudioBubbleSaved(BubbleTagData bubbleTagData) {
        Log.d(TAG, "onAudioBubbleSaved() called with: bubbleTagData = [" + bubbleTagData + "]");
        drawLayer.onAudioBubbleSaved(bubbleTagData);
        pageControl.showSelectContextMenu(drawLayer.getCurrentSvgElement().getBounds(),
                drawLayer.getCurrentSvgElement().getDrawStyle(), false);
    }
}
