/*
 * Shows a shared screen inside a page container and lets the local user annotate it, sending each
 * finished shape to the screen-share provider taken from the session manager. Attendee views are
 * routed into their own child container, whose first child becomes the content view, and an
 * annotation view sits on top. Zooming and panning reported by the annotation view are copied onto
 * the content view as scale and translation. The inner annotator is handed to the provider while
 * this view is attached, and the provider's start, stop, setType and similar calls drive the
 * annotation view's tool. Drawn SVG elements are flattened into point lists, sent, and their local
 * copies deleted seven seconds later, while pointer-tool touches are sent as indicator points
 * instead of drawings.
 */
package com.belrazo.meetsdk.screenshare;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.annotation.svg.PathSegment;
import com.annotation.svg.SvgElement;
import com.annotation.svg.SvgEllipseElement;
import com.annotation.svg.SvgLineElement;
import com.annotation.svg.SvgPath;
import com.annotation.svg.CubicSegment;
import com.annotation.svg.QuadSegment;
import com.annotation.svg.LineSegment;
import com.annotation.svg.MoveSegment;
import com.annotation.svg.RectElement;
import com.am.svg.parser.SvgParser;
import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.AnnotationView;
import com.belrazo.binder.ui.annotation.pageview.IAnnotationView;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.ModelCallback;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.core.R;
import com.belrazo.meetsdk.fileshare.MxAnnotationToolProvider;
import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.meetsdk.share.Size;
import com.belrazo.mxds.MXDSAttendeeView;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MxDSPageContainerView extends PageContainer {
    private final static String TAG = MxDSPageContainerView.class.getSimpleName();

    /**
     * Size of the shared page in page units, set by OnPageSize; 0x0 means not yet known to
     * onAttachedToWindow, and computeScale returns 1 for it.
     */
    private Size pageSize = new Size(0, 0);
    /**
     * This view's size in pixels, refreshed by onMeasure and onLayout; onMatrixChanged uses it to
     * find where the fitted page sits.
     */
    private Size viewSize = new Size(0, 0);

    /**
     * Holds every MXDSAttendeeView added through addView, so attendee views are kept apart from
     * this container's own children.
     */
    private ViewGroup attendeeContainer;
    private AnnotationView annotationView;
    /**
     * First child of attendeeContainer, picked up on each measure pass; while it is null, matrix
     * changes are ignored and every touch is consumed unhandled.
     */
    private View contentView;

    /**
     * Created on the thread that constructs the view; createElement uses it to delete local SVGs
     * after a delay.
     */
    private Handler handler = new Handler();
    /**
     * One annotator per container, registered with the provider on attach and cleared on detach.
     */
    private ScreenShareAnnotator annotator = new ScreenShareAnnotator();

    /**
     * Eraser points arrive from the annotation view and are truncated to int before going to the
     * provider; nothing is erased locally here.
     */
    private IAnnotationView.EraseCallback eraseCallback = new IAnnotationView.EraseCallback() {
        @Override
        public void onPointErased(float x, float y) {
            Log.d(TAG, "onPointErased: " + x + ", " + y);

            MxScreenShareProvider dsp = getMxScreenShareProvider();
            if (dsp == null) {
                return;
            }

            dsp.annoEraser(new Point((int)x, (int)y));
        }
    };


    /**
     * Receives element changes from the annotation view in place of a model store; only
     * createElement does work, the others just complete their callback.
     */
    private ModelCallback modelCallback = new ModelCallback() {
        @Override
        public void getResourcePath(final String svgMD5, final String path, Interactor.Callback<String> callback) {
            Log.d(TAG, "MxDSPageContainerView: getResourcePath, id=" + svgMD5 + "type=" + path);

            if (callback != null) {
                callback.onCompleted(null);
            }
        }

        @Override
        public void createElement(final String svgName, final String svgPath, final int type, final List<String> mode, List<String> color, Interactor.Callback<Void> callback) {
            Log.d(TAG, "MxDSPageContainerView: createElement, id=" + svgName + ", svgTag=" + svgPath + "type=" + type);

            MxScreenShareProvider provider = getMxScreenShareProvider();
            if (provider == null) {
                return;
            }

            try {
                List<SvgElement> elements = SvgParser.parseSvgString(svgPath).getElements();

                // Collect the vertices of every supported element and send them to the screen share provider.
                List<Point> points = new ArrayList<>();
                Point firstPoint = null;

                // Each element that is sent has its type set in its own branch, because only those
                // branches add points; NONE is therefore never sent.
                MxScreenShareProvider.DSAnnotationType annoType = MxScreenShareProvider.DSAnnotationType.DS_ANNOTATIONEVENT_NONE;

                for (SvgElement element : elements) {
                    // A rectangle is sent as its two opposite corners, e.g. left 10, top 20, width
                    // 30, height 40 gives (10,20) and (40,60).
                    if (element.getType() == SvgElement.ElementType2.svgRect) {
                        RectElement rect = (RectElement) element;
                        points.add(new Point((int) rect.getLeft(), (int) rect.getTop()));
                        points.add(new Point((int) (rect.getLeft() + rect.getWidth()), (int) (rect.getTop() + rect.getHeight())));

                        annoType = MxScreenShareProvider.DSAnnotationType.DS_ANNOTATIONEVENT_STROKE_RECTANGLE;
                    } else if (element.getType() == SvgElement.ElementType2.svgPath) {
                        // Path segments are flattened: a quadratic curve contributes only its end
                        // point, a cubic curve both control points and its end, moveTo and lineTo
                        // their single point; any other segment type adds nothing.
                        for (PathSegment seg : ((SvgPath) element).getSegments()) {
                            if (seg.getType() == PathSegment.SegmentType.curveToQuadratic) {
                                QuadSegment qs = (QuadSegment) seg;
                                points.add(new Point((int) qs.getEndX(), (int) qs.getEndY()));
                            } else if (seg.getType() == PathSegment.SegmentType.moveTo) {
                                MoveSegment ms = (MoveSegment) seg;
                                // Only for an arrow is the first moveTo point remembered. It is
                                // appended again after the segments so the outline returns to its
                                // start, and the element is sent as fill points.
                                if (firstPoint == null && type == Constants.BinderPageElementType.PAGE_ELEMENT_TYPE_ARROW) {
                                    firstPoint = new Point((int) ms.getX(), (int) ms.getY());
                                }
                                points.add(new Point((int) ms.getX(), (int) ms.getY()));
                            } else if (seg.getType() == PathSegment.SegmentType.curveToCubic) {
                                CubicSegment cs = (CubicSegment) seg;
                                points.add(new Point((int) cs.getControl1X(), (int) cs.getControl1Y()));
                                points.add(new Point((int) cs.getControl2X(), (int) cs.getControl2Y()));
                                points.add(new Point((int) cs.getEndX(), (int) cs.getEndY()));
                            } else if (seg.getType() == PathSegment.SegmentType.lineTo) {
                                LineSegment ls = (LineSegment) seg;
                                points.add(new Point((int) ls.getX(), (int) ls.getY()));
                            }
                        }

                        // firstPoint belongs to this element alone; it is reset with the list below.
                        if (firstPoint != null) {
                            points.add(firstPoint);
                        }

                        // Arrow paths go out as filled points and every other path as stroked
                        // points.
                        annoType = (type == Constants.BinderPageElementType.PAGE_ELEMENT_TYPE_ARROW ? MxScreenShareProvider.DSAnnotationType.DS_ANNOTATIONEVENT_FILL_POINTS :
                                MxScreenShareProvider.DSAnnotationType.DS_ANNOTATIONEVENT_STROKE_POINTS);
                    } else if (element.getType() == SvgElement.ElementType2.svgEllipse) {
                        SvgEllipseElement ellipse = (SvgEllipseElement) element;
                        // An ellipse is sent as its bounding box, e.g. center (50,50) with radii
                        // 20 and 10 gives (30,40) and (70,60).
                        points.add(new Point((int) (ellipse.getCenterX() - ellipse.getRadiusX()), (int) (ellipse.getCenterY() - ellipse.getRadiusY())));
                        points.add(new Point((int) (ellipse.getCenterX() + ellipse.getRadiusX()), (int) (ellipse.getCenterY() + ellipse.getRadiusY())));

                        annoType = MxScreenShareProvider.DSAnnotationType.DS_ANNOTATIONEVENT_STROKE_ELLIPSE;
                    } else if (element.getType() == SvgElement.ElementType2.svgLine) {
                        SvgLineElement line = (SvgLineElement) element;
                        points.add(new Point((int) line.getStartX(), (int) line.getStartY()));
                        points.add(new Point((int) line.getEndX(), (int) line.getEndY()));

                        annoType = MxScreenShareProvider.DSAnnotationType.DS_ANNOTATIONEVENT_STROKE_POINTS;
                    } else {
                        Log.d(TAG, "unsupported SvgElement: " + element);
                    }

                    // Packs the element's alpha into the top byte and the stroke color's low 24
                    // bits below it, e.g. alpha 255 with color 0x00FF0000 gives 0xFFFF0000; a null
                    // stroke color yields black at the element's alpha.
                    int argb = (element.getAlpha() & 0xff) << 24 | ((element.getStrokeColor() != null ? element.getStrokeColor() : 0) & 0xffffff);
                    // The list is renewed after each element, so every element is sent with only
                    // its own points. An unsupported element adds no points and is not sent.
                    if (!points.isEmpty()) {
                        // Stroke width is truncated to int, so 2.7 is sent as 2.
                        provider.annoElement(annoType, argb, (int) element.getStrokeWidth(), points);
                    }
                    points = new ArrayList<>();
                    firstPoint = null;
                }
            } catch (Exception e) {
                // A parse or cast failure stops the loop here; elements already sent before the
                // failure stay sent.
                e.printStackTrace();
            }

            if (callback != null) {
                callback.onCompleted(null);
            }

            // remove the local element after 7 seconds
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    annotationView.deleteSvg(svgName);
                }
            }, 7 * 1000);
        }

        @Override
        public void updateElement(String svgName, String svgPath, int type, List<String> mode, List<String> color, Interactor.Callback<Void> callback) {
            Log.d(TAG, "MxDSPageContainerView: updateElement, id=" + svgName + ", svgTag=" + svgPath + "type=" + type);

            if (callback != null) {
                callback.onCompleted(null);
            }
        }

        @Override
        public void deleteElement(String svgName, int type, Interactor.Callback<Void> callback) {
            Log.d(TAG, "MxDSPageContainerView: deleteElement, id=" + svgName + "type=" + type);

            if (callback != null) {
                callback.onCompleted(null);
            }
        }
    };

    /**
     * Only the scale and translation entries of the matrix are read. Example: view 1000x800, page
     * 500x500 gives mScale 1.6; at fit sx=1.6 and offset x=(1000-800)/2=100, so with MTRANS_X 100
     * the content view gets scale 1 and translation 0. Zooming to sx=3.2 gives scale 2.
     */
    private IAnnotationView.MatrixChangedCallback matrixChangedCallback = new IAnnotationView.MatrixChangedCallback() {
        @Override
        public void onMatrixChanged(Matrix m) {
            if (contentView != null) {
                float values[] = new float[9];
                m.getValues(values);
                float sx = values[Matrix.MSCALE_X];
                float sy = values[Matrix.MSCALE_Y];

                float xOffset = (viewSize.width - pageSize.width * sx) / 2;
                float yOffset = (viewSize.height - pageSize.height * sy) / 2;

                float x = values[Matrix.MSCALE_X] / mScale;
                float y = values[Matrix.MSCALE_Y] / mScale;

                Log.d(TAG, "onMatrixChanged: {}, offset={}, {}", m, xOffset, yOffset);

                contentView.setScaleX(x);
                contentView.setScaleY(y);
                contentView.setTranslationX(values[Matrix.MTRANS_X] - xOffset);
                contentView.setTranslationY(values[Matrix.MTRANS_Y] - yOffset);
            }
        }
    };

    /**
     * With the UserPointer tool while editing, every motion event (down, move or up alike) is
     * mapped from view to page coordinates and sent as an indicator, never reaching the annotation
     * view. Otherwise the event is consumed only when editing and the annotation view handled it,
     * else performClick's result is returned.
     */
    private OnTouchListener touchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent ev) {
            if (contentView == null) {
                return true;
            }

            if (isEditing() && annotator.getDrawStyle() == ShapeDrawStyle.UserPointer) {
                float[] maped = new float[2];
                maped[0] = ev.getX();
                maped[1] = ev.getY();

                annotationView.mapPoint(maped, false);
                sendIndicator(new Point((int) maped[0], (int) maped[1]), annotator.getColor());
                return true;
            }

            boolean handled = annotationView.handleTouchEvent(ev);
            if (isEditing() && handled) {
                return true;
            } else {
                return v.performClick();
            }
        }
    };

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_ds_page;
    }

    public MxDSPageContainerView(Context context) {
        super(context);
        // Opaque dark gray background behind the shared screen; children are looked up by id right
        // after.
        super.setBackgroundColor(0xff333333);

        initViews();
    }

    /**
     * All three annotation callbacks and the touch listener are registered once here; a missing
     * child id would make the setter calls fail.
     */
    private void initViews() {
        attendeeContainer = (FrameLayout) super.findViewById(R.id.ds_attendee_container);
        annotationView = (AnnotationView) super.findViewById(R.id.ds_annotation_view);
        annotationView.setEraseCallback(eraseCallback);
        annotationView.setModelCallback(modelCallback);
        annotationView.setMatrixChangedCallback(matrixChangedCallback);
        setOnTouchListener(touchListener);
    }

    /**
     * Returns null when there is no session provider or it exposes no screen-share provider;
     * callers then drop the action.
     */
    private MxScreenShareProvider getMxScreenShareProvider() {
        if (MxSessionManager.getInstance().getSessionProvider() != null) {
            return MxSessionManager.getInstance().getSessionProvider().getScreenShareProvider();
        }
        return null;
    }

    /**
     * Fit scale: the smaller of the width and height ratios so the whole page fits, e.g. view
     * 1000x800 and page 500x500 give 2 and 1.6, so 1.6. Pages of 1 unit or less in either
     * dimension give 1.
     */
    private float computeScale(Size view, Size page) {
        float scale = 1.0f;
        if (page.width > 1 && page.height > 1) {
            float scaleX = view.width * 1.0f / page.width;
            float scaleY = view.height * 1.0f / page.height;
            scale = scaleX > scaleY ? scaleY : scaleX;
        }
        return scale;
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
        attendeeContainer.removeAllViews();
    }

    @Override
    public void removeView(View child) {
        if (child instanceof MXDSAttendeeView) {
            attendeeContainer.removeView(child);
        } else {
            super.removeView(child);
        }

        super.removeView(child);
    }

    @Override
    public void addView(View child, int index) {
        if (child instanceof MXDSAttendeeView) {
            attendeeContainer.addView(child, index);
        } else {
            super.addView(child, index);
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        if (child instanceof MXDSAttendeeView) {
            attendeeContainer.addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (MxSessionManager.getInstance().getSessionProvider() != null) {
            MxScreenShareProvider dsProvider = MxSessionManager.getInstance().getSessionProvider().getScreenShareProvider();
            if (dsProvider != null) {
                Log.d(TAG, "onAttachedToWindow: attach annotator");
                dsProvider.setAnnotator(annotator);
            } else {
                Log.d(TAG, "onAttachedToWindow: ScreenShareProvider null");
            }
        } else {
            Log.d(TAG, "onAttachedToWindow: SessionProvider null");
        }

        // Any nonzero dimension means OnPageSize has already configured the annotation view.
        if (pageSize.width != 0 || pageSize.height != 0) {
            // page size already known
            return;
        }

        Object tag = super.getTag();
        if (tag == null) {
            Log.d(TAG, "onAttachedToWindow: tag is null");
            return;
        }

        if (tag instanceof BinderPage) {
            mPage = (BinderPage) tag;
            Log.d(TAG, "Page width = " + mPage.getWidth() + ", height = " + mPage.getHeight());
        } else {
            Log.d(TAG, "onAttachedToWindow: not BinderPage");
        }

        // showBackground runs for any non-null tag, while setPageSize needs mPage, which may still
        // hold an earlier page when the tag is not a BinderPage.
        if (annotationView != null) {
            if (mPage != null) {
                annotationView.setPageSize(mPage.getWidth(), mPage.getHeight());
            }
            annotationView.showBackground("");
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewSize.width = MeasureSpec.getSize(widthMeasureSpec);
        viewSize.height = MeasureSpec.getSize(heightMeasureSpec);

        mScale = computeScale(viewSize, pageSize);

        contentView = attendeeContainer.getChildAt(0);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        viewSize.width = r - l;
        viewSize.height = b - t;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (MxSessionManager.getInstance().getSessionProvider() != null) {
            MxScreenShareProvider dsProvider = MxSessionManager.getInstance().getSessionProvider().getScreenShareProvider();
            if (dsProvider != null) {
                Log.d(TAG, "onAttachedToWindow: detach annotator");
                dsProvider.setAnnotator(null);
            } else {
                Log.d(TAG, "onDetachedFromWindow: ScreenShareProvider null");
            }
        } else {
            Log.d(TAG, "onDetachedFromWindow: SessionProvider null");
        }

        annotationView.stopAnnotation(true);
    }

    /**
     * Both layers are hidden while either page dimension is zero. An unchanged size returns after
     * the visibility update; otherwise the given Size object itself is kept, mScale is recomputed
     * from the current bounds, which are 0 before the first layout, and requestLayout lets
     * onMeasure recompute it from real sizes.
     */
    public void OnPageSize(Size page) {
        attendeeContainer.setVisibility((page.width != 0 && page.height != 0) ? VISIBLE : GONE);
        annotationView.setVisibility((page.width != 0 && page.height != 0) ? VISIBLE : GONE);

        if (page.width == pageSize.width && page.height == pageSize.height) {
            return;
        }

        pageSize = page;

        mScale = computeScale(new Size(getWidth(), getHeight()), pageSize);

        annotationView.setPageSize(page.width, page.height);
        annotationView.showBackground("");
        requestLayout();
    }

    /**
     * Maps each tool type to a draw style one to one, except RoundRect, which becomes Rect;
     * Handwriting and any unlisted type become Points.
     */
    private static ShapeDrawStyle toShapeDrawStyle(MxAnnotationToolProvider.MxAnnotationType type) {
        ShapeDrawStyle drawStyle;
        switch (type) {
            case Handwriting:
                drawStyle = ShapeDrawStyle.Points;
                break;
            case Highlight:
                drawStyle = ShapeDrawStyle.Highlight;
                break;
            case Line:
                drawStyle = ShapeDrawStyle.Line;
                break;
            case Arrow:
                drawStyle = ShapeDrawStyle.ArrowLine;
                break;
            case Ellipse:
                drawStyle = ShapeDrawStyle.Ellipse;
                break;
            case Eraser:
                drawStyle = ShapeDrawStyle.Eraser;
                break;
            case LaserPointer:
                drawStyle = ShapeDrawStyle.LaserPointer;
                break;
            case Select:
                drawStyle = ShapeDrawStyle.Select;
                break;
            case RoundRect:
                drawStyle = ShapeDrawStyle.Rect;
                break;
            case Text:
                drawStyle = ShapeDrawStyle.Text;
                break;
            case Image:
                drawStyle = ShapeDrawStyle.Image;
                break;
            case Signature:
                drawStyle = ShapeDrawStyle.Signature;
                break;
            case AudioBubble:
                drawStyle = ShapeDrawStyle.AudioBubble;
                break;
            case UserPointer:
                drawStyle = ShapeDrawStyle.UserPointer;
                break;
            default:
                drawStyle = ShapeDrawStyle.Points;
                break;
        }
        return drawStyle;
    }

    @Override
    public void addImage(String path) {
        annotationView.addImage(path);
    }

    @Override
    public void addSignField(int fieldType) {
        // Places the sign field at the last single-tap position recorded by the base class.
        annotationView.addSignField(fieldType, mLastSingleTapX, mLastSingleTapY);
    }

    @Override
    public void bringSelectedElementToFront() {
        annotationView.bringSelectedElementToFront();
    }

    @Override
    public void deleteSelectedElement() {
        annotationView.deleteSelectedElement();
    }

    @Override
    public void doneAssignFields() {
        annotationView.onDrawFinished();
        super.doneAssignFields();
    }

    @Override
    public void doneEdit(boolean save) {
        annotationView.stopAnnotation(save);
        super.doneEdit(save);
    }

    @Override
    public void doneEditText() {
        annotationView.doneEditText();
    }

    @Override
    public void doneSelectedElement() {
        annotationView.doneSelectedElement();
    }

    @Override
    public void doneSelectedElement(Interactor.Callback<Void> callback) {
        annotationView.doneSelectedElement(callback);
    }

    @Override
    public void doneSign() {
        annotationView.onDrawFinished();
        super.doneSign();
    }

    @Override
    public void editSelectedElement() {
        annotationView.editSelectedElement();
    }

    @Override
    public String getCurrentElementId() {
        if (annotationView != null) {
            return annotationView.getCurrentElementId();
        }

        return super.getCurrentElementId();
    }

    @Override
    public void invalidateSvgLayer() {
        if (annotationView != null) {
            annotationView.invalidateSvgLayer();
        }
    }

    @Override
    public boolean isEditing() {
        if (AnnotationDataMgr.getInstance().getSignStage() == 0) {
            return annotationView.isEditMode();
        } else {
            return annotationView.isEditMode() && annotationView.isElementSelected();
        }
    }

    @Override
    public boolean isElementSelected() {
        return annotationView.isElementSelected();
    }

    @Override
    public boolean isScaled() {
        return annotationView.isScaled();
    }

    @Override
    protected void mapPoint(float[] source, boolean back) {
        annotationView.mapPoint(source, back);
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return false;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {

    }

    @Override
    public void onSignatureSaved(String base64String) {
        annotationView.onSignatureSaved(base64String);
    }

    @Override
    public void onAudioBubbleSaved(BubbleTagData data) {
        annotationView.onAudioBubbleSaved(data);
    }

    /**
     * Calls the inherited removeAllViews directly, skipping the override that clears
     * attendeeContainer, and drops contentView so matrix changes and touches leave it alone.
     */
    public void releaseResource() {
        super.removeAllViews();
        contentView = null;
    }

    @Override
    public void resetSuppMatrix() {
        if (annotationView != null) {
            annotationView.resetSuppMatrix();
        }
    }

    /**
     * Asks the provider to refresh its sharing information; does nothing without a provider.
     */
    public void restoreScreenShareView() {
        if (MxSessionManager.getInstance().getSessionProvider() != null) {
            MxScreenShareProvider dsProvider = MxSessionManager.getInstance().getSessionProvider().getScreenShareProvider();
            if (dsProvider != null) {
                dsProvider.refreshSharingInfo();
            }
        }
    }

    @Override
    public void selectElementById(String eleId) {
        if (annotationView != null) {
            annotationView.selectElementById(eleId);
        }
    }

    @Override
    public void setAnnotationTool(ShapeDrawStyle drawTool) {
        Log.d(TAG, "setAnnotationTool: " + drawTool);
        super.setAnnotationTool(drawTool);

        if (drawTool != ShapeDrawStyle.LaserPointer) {
            annotationView.setShapeDrawTool(drawTool);
        }
    }

    @Override
    public void setColor(int color) {
        annotationView.setColor(color);
    }

    @Override
    public void setPageControl(IPageControl pageControl) {
        Log.w(TAG, "setPageControl pageControl=" + pageControl);
        super.setPageControl(pageControl);
        annotationView.setPageControl(pageControl);
    }

    @Override
    public void setPrimary(boolean primary) {
        annotationView.setPrimary(primary);
    }

    @Override
    public void setStrokeWidth(float width) {
        annotationView.setStrokeWidth(width);
    }

    @Override
    public void setTextTagData(TextTagData textTagData) {
        annotationView.setTextTagData(textTagData);
    }

    @Override
    public void startAssignFields() {
        super.startAssignFields();
        annotationView.startAnnotationWithShapeDrawTool(ShapeDrawStyle.Sign);
    }

    @Override
    public void startBeforeSign() {
        super.startBeforeSign();
        annotationView.invalidate();
    }

    @Override
    public void startEdit() {
        // Enters annotation mode with no tool; the base class is not notified here.
        annotationView.startAnnotationWithShapeDrawTool(ShapeDrawStyle.None);
    }

    @Override
    public void startSign(boolean isEditOn) {
        super.startSign(isEditOn);
        annotationView.startAnnotationWithShapeDrawTool(ShapeDrawStyle.Sign);
    }

    /**
     * The point is already in page coordinates, mapped by the touch listener; it is dropped when
     * no provider is available.
     */
    private void sendIndicator(Point point, int color) {
        Log.d(TAG, "sendIndicatorCommand: point={}, color={}", point, color);

        MxScreenShareProvider provider = getMxScreenShareProvider();
        if (provider == null) {
            return;
        }

        provider.annoIndicator(point, color);
    }

    /**
     * Driven by the screen-share provider. It stores color, width and style at any time, but
     * pushes them into the annotation view only between start and stop or cancel; values set
     * before start are applied by start.
     */
    private class ScreenShareAnnotator implements IMxScreenShareAnnotator {
        private int color;
        private float strokeWidth;
        private ShapeDrawStyle drawStyle;
        /**
         * Set by start and cleared by stop and cancel; it gates whether setter calls reach the
         * annotation view.
         */
        boolean started = false;

        ShapeDrawStyle getDrawStyle() {
            return drawStyle;
        }

        int getColor() {
            return color;
        }

        @Override
        public void cancel() {
            Log.d(TAG, "IMxScreenShareAnnotator: cancel...");
            started = false;
        }

        @Override
        public void redo() {
            annotationView.deleteAllSvgs();

            MxScreenShareProvider provider = getMxScreenShareProvider();
            if (provider != null) {
                provider.annoRedo();
            }
        }

        @Override
        public void setColor(int color) {
            Log.d(TAG, "IMxScreenShareAnnotator: setColor - " + color);

            this.color = color;
            if (started) {
                annotationView.setColor(color);
            }
        }

        @Override
        public void setStrokeWidth(float size) {
            Log.d(TAG, "IMxScreenShareAnnotator: setStrokeWidth - " + size);

            this.strokeWidth = size;
            if (started) {
                applyDrawStyle();
            }
        }

        @Override
        public void setType(MxAnnotationToolProvider.MxAnnotationType annotationType) {
            Log.d(TAG, "IMxScreenShareAnnotator: setType - " + annotationType);

            drawStyle = toShapeDrawStyle(annotationType);
            if (started) {
                applyDrawStyle();
            }
        }

        @Override
        public void start() {
            Log.d(TAG, "IMxScreenShareAnnotator: start...");

            annotationView.startAnnotationWithShapeDrawTool(ShapeDrawStyle.None);
            started = true;
            applyDrawStyle();
        }

        @Override
        public void stop() {
            Log.d(TAG, "IMxScreenShareAnnotator: stop...");

            annotationView.deleteAllSvgs();
            annotationView.stopAnnotation(true);
            started = false;
        }

        @Override
        public void undo() {
            annotationView.deleteAllSvgs();

            MxScreenShareProvider provider = getMxScreenShareProvider();
            if (provider != null) {
                provider.annoUndo();
            }
        }

        /**
         * UserPointer leaves the annotation view's tool, color and width as they were, because
         * pointer touches are sent as indicators by the touch listener. Arrows and filled shapes
         * are drawn with width 1; others use the stored width, so a stored width of 5 becomes 1
         * for ArrowLine.
         */
        private void applyDrawStyle() {
            if (drawStyle == ShapeDrawStyle.UserPointer) {
                return;
            }

            annotationView.setShapeDrawTool(drawStyle);
            annotationView.setColor(color);
            switch (drawStyle) {
                case ArrowLine:
                case FilledEllipse:
                case FilledRect:
                case FilledRoundRect:
                    annotationView.setStrokeWidth(1f);
                    break;
                default:
                    annotationView.setStrokeWidth(strokeWidth);
            }
        }
    }
}
