/*
 * Abstract FrameLayout base for a single binder page view that turns touches into page actions and
 * annotation signals. Every constructor runs init, which inflates the subclass layout and creates
 * the scale, rotation and general gesture detectors. onTouchEvent either drives the laser pointer,
 * when that tool is selected, or feeds the enabled detectors; taps reach subclasses through
 * onDoubleTapped, onLongPressed and a bus event. Laser pointer positions pass through mapPoint
 * when sent to the page control or received from the server. The signing methods set the shared
 * sign stage on AnnotationDataMgr, and many other public methods are empty hooks for subclasses.
 */
package com.belrazo.binder.ui.page;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.common.RotationGestureDetector;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.eventbus.CoreBusProvider;
import com.belrazo.binder.ui.eventbus.CoreEvent;
import com.belrazo.core.R;
import com.belrazo.util.Log;

/**
 * PageContainer is the container of {@link BinderPage }. It also implements the gesture
 * detectors for users to scale/rotate the page.
 */
public abstract class PageContainer extends FrameLayout implements ScaleGestureDetector.OnScaleGestureListener,
        RotationGestureDetector.OnRotationGestureListener {
    /**
     * The page associated with this PageContainer
     */
    protected BinderPage mPage;


    /**
     * Current annotation tool; only LaserPointer changes how touches are handled, and doneEdit
     * resets it to None.
     */
    protected ShapeDrawStyle mShapeDrawStyle;

    /**
     * Flag for the scale gesture
     */
    protected boolean mScaleGestureEnabled = true;

    /**
     * Flag for the rotation gesture
     */
    protected boolean mRotateGestureEnabled = true;

    /**
     * The page control sink for page events from user actions
     */
    protected IPageControl mPageControl;

    /**
     * Current scale of this page
     */
    protected float mScale = 1f;

    /**
     * The gesture detector that detects single tap, double tap, scroll, etc in the container
     */
    protected GestureDetector mGestureDetector;

    /**
     * The x coordinate of the last single tab event
     */
    protected int mLastSingleTapX;

    /**
     * The y coordinate of the last single tab event
     */
    protected int mLastSingleTapY;

    /**
     * Both detectors are created in init and fed by onTouchEvent only while their matching enabled
     * flag is true.
     */
    private RotationGestureDetector rotationDetector;
    private ScaleGestureDetector scaleDetector;

    public PageContainer(Context context) {
        super(context);
        // init runs from every constructor, so the detectors exist before the first touch.
        init();
    }

    public PageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PageContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setPrimary(boolean isPrimary) {
    }

    public void setPageControl(IPageControl pageControl) {
        mPageControl = pageControl;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The relayout is posted so it runs after the current size change and layout pass finish,
        // not during them.
        post(new Runnable() {
            @Override
            public void run() {
                PageContainer.this.requestLayout();
            }
        });
    }

    public void addSignField(int signFieldType) {
    }

    public void addImage(String imagePath) {
    }

    public void notifyFileUpdated(BinderFile file) {
    }


    /**
     * Every done method resets the shared stage to 0, startAssignFields sets 1, startSign sets 2
     * or 4, and startBeforeSign sets 3.
     */
    public void doneAssignFields() {
        AnnotationDataMgr.getInstance().setSignStage(0);
    }

    public void startBeforeSign() {
        AnnotationDataMgr.getInstance().setSignStage(3);
    }

    public void doneBeforeSign() {
        AnnotationDataMgr.getInstance().setSignStage(0);
    }

    /**
     * Signing inside the before-sign step uses stage 4; plain signing uses stage 2.
     */
    public void startSign(boolean isBeforeSign) {
        if (isBeforeSign) {
            AnnotationDataMgr.getInstance().setSignStage(4);
        } else {
            AnnotationDataMgr.getInstance().setSignStage(2);
        }
    }

    public void startAssignFields() {
        AnnotationDataMgr.getInstance().setSignStage(1);
    }

    public void doneSign() {
        AnnotationDataMgr.getInstance().setSignStage(0);
    }

    public void doneSelectedElement() {
    }

    public void doneSelectedElement(Interactor.Callback<Void> callback) {
    }

    public void doneEditText() {
    }

    public void startEdit() {
    }

    public boolean isEditing() {
        return false;
    }

    public void doneEdit(boolean onlyFinishEditing) {
        // onlyFinishEditing is not read here; the tool resets, the page control is told the
        // pointer is cleared for this page, and the local dot hides.
        mShapeDrawStyle = ShapeDrawStyle.None;
        if (mPage != null) {
            notifyLaserPointerCleared(mPage.getId());
        }
        hideLaserPoint();
    }

    public void selectElementById(String id) {

    }

    public boolean isElementSelected() {

        return false;
    }

    public void deleteSelectedElement() {
    }

    public void editSelectedElement() {
    }

    public void bringSelectedElementToFront() {
    }

    public void setTextTagData(TextTagData textTagData) {
    }

    public void onAudioBubbleSaved(BubbleTagData bubbleTagData) {

    }

    public void setStrokeWidth(float width) {

    }

    public void setColor(int color) {

    }

    public void setPositionCommentEnable(boolean enable) {

    }

    public void setValidatingPassword(BinderFile file) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onSignatureSaved(String signaturePath) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }

    public boolean isScaled() {
        return false;
    }

    /**
     * This method is called when the user double taps on the page canvas
     */
    protected void onDoubleTapped() {
    }

    /**
     * This method is called when the user long presses the page canvas
     */
    protected void onLongPressed(MotionEvent e) {
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    /**
     * The method to detect gestures that are not handled by the detectors.
     *
     * @param event The motion event
     */
    protected void detectGeneralGesture(MotionEvent event) {
        // Taps and long presses are not detected while a pinch scale is in progress, so lifting
        // fingers after scaling does not fire them; every event passed on is logged at debug
        // level.
        if (!scaleDetector.isInProgress()) {
            Log.d("dev", "detectGeneralGesture: " + event);
            mGestureDetector.onTouchEvent(event);
        }
    }

    private void init() {
        // Long clickable is needed because PageGestureListener forwards long presses only while
        // isLongClickable is true.
        super.setLongClickable(true);
        // getLayoutRes runs during construction, before subclass field initializers, so it should
        // return a constant; returning 0 skips inflation.
        if (getLayoutRes() != 0)
            LayoutInflater.from(getContext()).inflate(getLayoutRes(), this, true);
        scaleDetector = new ScaleGestureDetector(this.getContext(), this);
        rotationDetector = new RotationGestureDetector(this);
        mGestureDetector = new GestureDetector(this.getContext(), new PageGestureListener());
    }

    protected abstract int getLayoutRes();

    @Override
    public boolean onScaleBegin(ScaleGestureDetector detector) {
        return true;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector) {
        // Factors multiply with no bounds: for example 1.0, then 1.2, then 1.5 gives 1.8. Nothing
        // here applies the scale to the view.
        mScale *= detector.getScaleFactor();
        return true;
    }

    @Override
    public void onScaleEnd(ScaleGestureDetector detector) {
    }

    @Override
    public void OnRotation(RotationGestureDetector rotationDetector) {
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // In laser pointer mode only DOWN and MOVE events draw the dot and report its position; no
        // gesture detection runs.
        if (mShapeDrawStyle == ShapeDrawStyle.LaserPointer) {
            int action = event.getAction();
            if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
                showLaserPoint(event.getX(), event.getY());
                if (mPage != null) {
                    notifyLaserPointerMoved(mPage.getId(), event.getX(), event.getY());
                }
            }
        } else {
            if (mScaleGestureEnabled)
                scaleDetector.onTouchEvent(event);

            if (mRotateGestureEnabled)
                rotationDetector.onTouchEvent(event);

            detectGeneralGesture(event);
        }
        // Always consumes the event so the rest of the touch stream keeps arriving here.
        return true;
    }

    private void showLaserPoint(float x, float y) {
        // The dot is 15 dp wide; at density 2.0 that is 30 px with a 15 px offset, which centres
        // the dot on (x, y).
        int diameter = (int) (15 * getResources().getDisplayMetrics().density);

        // The view is created lazily on first use and reused; later calls only move and show it.
        if (laserPointView == null) {
            laserPointView = new ImageView(getContext());
            laserPointView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            laserPointView.setImageResource(R.drawable.annotation_laserpointer);
            laserPointParams = new FrameLayout.LayoutParams(diameter, diameter);
            laserPointOffsetX = diameter / 2;
            laserPointOffsetY = diameter / 2;
            laserPointParams.leftMargin = (int) (x - laserPointOffsetX);
            laserPointParams.topMargin = (int) (x - laserPointOffsetX);
            this.addView(laserPointView, laserPointParams);
        }

        // The margins are reapplied on each call from the offsets stored when the view was
        // created.
        laserPointView.setVisibility(VISIBLE);
        ((LayoutParams) laserPointView.getLayoutParams()).leftMargin = (int) (x - laserPointOffsetX);
        ((LayoutParams) laserPointView.getLayoutParams()).topMargin = (int) (y - laserPointOffsetY);
        laserPointView.setLayoutParams(laserPointView.getLayoutParams());
        // Keeps the dot drawn above any children added after it.
        laserPointView.bringToFront();
        laserPointView.invalidate();
    }

    public void hideLaserPoint() {
        if (laserPointView != null) {
            laserPointView.setVisibility(View.GONE);
            laserPointView.invalidate();
        }
    }

    public void setAnnotationTool(ShapeDrawStyle tool) {
        mShapeDrawStyle = tool;
        if (tool != ShapeDrawStyle.LaserPointer) {
            hideLaserPoint();
        } else {
            showLaserPoint(getX() + getWidth() / 2, getY() + getHeight() / 2);
        }
    }

    public ShapeDrawStyle getAnnotationTool() {
        return mShapeDrawStyle;
    }

    private ImageView laserPointView;
    private FrameLayout.LayoutParams laserPointParams;
    private float laserPointOffsetX;
    private float laserPointOffsetY;

    /**
     * Server coordinates are mapped with isInverted true before display; the base mapPoint leaves
     * them unchanged.
     */
    public void showLaserPointFromServer(float x, float y) {
        float[] f = new float[2];
        f[0] = x;
        f[1] = y;
        mapPoint(f, true);
        showLaserPoint(f[0], f[1]);
    }

    public void clearLaserPointFromServer() {
        hideLaserPoint();
    }

    private void notifyLaserPointerMoved(String pageId, float x, float y) {
        float[] f = new float[2];
        f[0] = x;
        f[1] = y;
        // Touch coordinates are mapped with isInverted false and truncated to int before they
        // reach the page control.
        mapPoint(f, false);
        if (mPageControl != null) {
            mPageControl.onLaserPointerMoved(pageId, (int) f[0], (int) f[1]);
        }
    }

    private void notifyLaserPointerCleared(String pageId) {
        if (mPageControl != null) {
            mPageControl.onLaserPointerCleared(pageId);
        }
    }

    /**
     * Subclasses may transform the two-element point array in place, with isInverted selecting the
     * direction; the base version does nothing.
     */
    protected void mapPoint(float[] point, boolean isInverted) {

    }

    public void invalidateSvgLayer() {

    }

    private void handleSingleTap(MotionEvent e) {
        // The tap position is stored for subclasses, then event code 501 carrying this view and
        // the touch event is posted on the core bus.
        mLastSingleTapX = (int) e.getX();
        mLastSingleTapY = (int) e.getY();

        CoreEvent event = CoreEvent.obtain(this, 501, e);
        CoreBusProvider.getInstance().post(event);
    }

    /**
     * onSingleTapConfirmed fires only after the double-tap timeout passes, so a double tap never
     * also produces a single-tap event.
     */
    private class PageGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            PageContainer.this.onDoubleTapped();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            if (PageContainer.this.isLongClickable()) {
                PageContainer.this.onLongPressed(e);
            }
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Scrolls are consumed with no action.
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            PageContainer.this.handleSingleTap(e);
            return true;
        }
    }

    public String getCurrentElementId() {
        return null;
    }

    public void showOriginalImage() {
    }

    public void resetSuppMatrix() {

    }

    public void onVideoStatusUpdate(BinderPage page, int returnCode, long seekTime) {

    }
}
