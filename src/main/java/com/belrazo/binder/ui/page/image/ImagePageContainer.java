/*
 * Shows one image page as an Android view, with an annotation layer, a progress overlay and a play
 * button. The constructors look up the child views and create a presenter. onAttachedToWindow
 * takes the page from the view tag, initializes the presenter, sizes the annotation view and
 * requests the background. Most editing, signing and element calls are passed straight to the
 * annotation view, and the presenter receives this object as its view in onViewCreate.
 * onDetachedFromWindow destroys the presenter and drops it, and the next attach creates a new one.
 */
package com.belrazo.binder.ui.page.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;
import com.belrazo.binder.ui.annotation.pageview.AnnotationView;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.PositionCommentLayer;
import com.belrazo.binder.ui.annotation.util.GraphicsUtil;
import com.belrazo.binder.ui.page.PageContainer;
import com.belrazo.binder.ui.page.layer.ActionLayer;
import com.belrazo.core.R;
import com.belrazo.util.Log;

import java.util.List;

public class ImagePageContainer extends PageContainer implements View.OnClickListener, ImagePageView {

    private static final String logTag = ImagePageContainer.class.getSimpleName();

    /**
     * Drawing and editing surface that almost every public method here delegates to; some methods
     * check it for null first and others call it directly.
     */
    protected AnnotationView mAnnotationView;

    private ActionLayer actionLayer;

    private ImagePagePresenter presenter;

    private ImageButton playButton;

    /**
     * Checked by onLongPressed; when false, a long press creates no position comment.
     */
    private boolean positionCommentEnabled = true;

    /**
     * Converted to pixels with GraphicsUtil.dip2px on every check in clampPointToPage, so the
     * pixel margin follows screen density.
     */
    private int edgeMarginDp = 20; // Position Comment margin to page edge in Dp

    private Context context;

    public ImagePageContainer(Context context) {
        super(context);
        this.initViews(context);
    }

    public ImagePageContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initViews(context);
    }

    public ImagePageContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initViews(context);
    }

    /**
     * Runs after the superclass constructor, so the views with these ids must already be in the
     * hierarchy; without a play button, setOnClickListener would throw.
     */
    private void initViews(Context context) {
        this.context = context;
        actionLayer = (ActionLayer) super.findViewById(R.id.top);
        mAnnotationView = (AnnotationView) findViewById(R.id.annotation_view);
        playButton = (ImageButton) super.findViewById(R.id.btn_play);
        playButton.setOnClickListener(this);

        ensurePresenter();

    }

    /**
     * Creates a presenter only when none exists and registers it as the annotation view's model
     * callback. The cast relies on the presenter being an ImagePagePresenterImpl. It is called
     * from initViews and again on attach, because detaching sets the presenter to null.
     */
    private void ensurePresenter() {
        if (presenter == null) {
            presenter = new ImagePagePresenterImpl();
            mAnnotationView.setModelCallback((ImagePagePresenterImpl)presenter);
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.layout_image_page;
    }

    @Override
    public void doneEditText() {
        mAnnotationView.doneEditText();
    }

    // delete current selected element.
    @Override
    public void deleteSelectedElement() {
        mAnnotationView.deleteSelectedElement();
    }

    // edit current selected element.
    @Override
    public void editSelectedElement() {
        mAnnotationView.editSelectedElement();
    }

    // done with current selected element.
    @Override
    public void doneSelectedElement() {
        mAnnotationView.doneSelectedElement();
    }

    // whether an element is currently selected.
    @Override
    public boolean isElementSelected() {
        return mAnnotationView.isElementSelected();
    }

    // bring current selected element to front.
    @Override
    public void bringSelectedElementToFront() {
        mAnnotationView.bringSelectedElementToFront();
    }

    @Override
    public void invalidateSvgLayer() {
        if (mAnnotationView != null) {
            mAnnotationView.invalidateSvgLayer();
        }
    }

    @Override
    public String getCurrentElementId() {
        if (mAnnotationView != null) {
            return mAnnotationView.getCurrentElementId();
        }
        return super.getCurrentElementId();
    }

    @Override
    public void loadResourceForElement(String elementId) {
        if (mAnnotationView != null) {
            mAnnotationView.loadResourceForElement(elementId);
        }
    }

    @Override
    public void selectElementById(String elementId) {
        if (mAnnotationView != null) {
            mAnnotationView.selectElementById(elementId);
        }
    }

    @Override
    public void showPlayButton(boolean visible) {
        if (playButton != null) {
            if (visible) {
                playButton.setVisibility(View.VISIBLE);
            } else {
                playButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showOriginalImage() {
        if (presenter != null) {
            presenter.downloadOriginalPath();
        }
    }

    @Override
    public void showBackground(final String path) {
        mAnnotationView.showBackground(path);
    }

    @Override
    protected void onLongPressed(MotionEvent e) {
        // A non-zero sign stage means a signing flow is active, so long presses are ignored.
        if (AnnotationDataMgr.getInstance().getSignStage() != 0) {
            return;
        }
        if (mAnnotationView != null && positionCommentEnabled) {
            float[] point = new float[]{e.getX(), e.getY()};
            // Maps the touch point in place through the annotation view's transform, with
            // isScreenToPDF set to false, and the result is then compared against the page size.
            mAnnotationView.mapPoint(point, false);
            long pageWidth = mPage.getWidth();
            long pageHeight = mPage.getHeight();
            // At 90 or 270 degrees the bounds swap, so an 800x600 page rotated by 90 is checked as
            // 600 wide and 800 high.
            if (mPage.getRotation() % 180 != 0) {
                pageWidth = mPage.getHeight();
                pageHeight = mPage.getWidth();
            }
            // Only points strictly inside the page are accepted, so a press on an edge or beyond
            // it does nothing. An accepted point is clamped, shown as a pending marker and
            // reported to the page control.
            if (point[0] > 0 && point[0] < pageWidth && point[1] > 0 && point[1] < pageHeight) {
                clampPointToPage(point, pageWidth, pageHeight);
                mAnnotationView.showCreatePositionComment(point[0], point[1]);
                mPageControl.addPositionComment(point[0],point[1]);
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ensurePresenter();
        // The tag can hold a page or a file, and for a file its first page is used. Any other tag
        // leaves mPage unchanged.
        Object tag = super.getTag();
        if (tag instanceof BinderPage) {
            mPage = (BinderPage) tag;
        } else if (tag instanceof BinderFile) {
            mPage = ((BinderFile) tag).getFirstPage();
        }
        if (mPage != null) {
            presenter.initialize(mPage);
        }
        if(mAnnotationView != null && mPage != null) {
            mAnnotationView.setPageSize(mPage.getWidth(), mPage.getHeight());
        }
        // These calls run even when no page was found, so the presenter gets its context and view
        // in both cases.
        presenter.setContext(context);
        presenter.onViewCreate(this);

        if (this.isShowBackground()) {
            presenter.downloadBackgroundPath();
        }
    }

    /**
     * Always true here. Because it is public and not final, a subclass can return false to skip
     * the background download on attach and the background drawing in showBackground.
     */
    public boolean isShowBackground() {
        return true;
    }

    /**
     * The presenter is torn down and set to null; onAttachedToWindow creates a new one when this
     * same view is attached again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (presenter != null) {
            presenter.onViewDestroy();
            presenter.cleanup();
            presenter = null;
        }
    }

    @Override
    public void showProgress() {
        if (actionLayer != null) {
            actionLayer.showProgress();
        }
    }

    @Override
    public void setProgress(int progress, int total) {
        if (actionLayer != null) {
            actionLayer.setProgress(progress, total);
        }
    }

    @Override
    public void hideProgress() {
        if (actionLayer != null) {
            actionLayer.hideProgress();
        }
    }

    @Override
    public void showGenericError() {
        mPageControl.showGenericError();
    }

    @Override
    public void showNetworkError() {
        mPageControl.showNetworkError();
    }

    /**
     * Only a CONNECTED state counts, so a connecting network or no active network both return
     * false.
     */
    @Override
    public boolean isNetworkAvailable() {
        ConnectivityManager mgr = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mgr.getActiveNetworkInfo();
        if (info == null) {
            return false;
        }
        State state = info.getState();
        if (state == State.CONNECTED) {
            return true;
        }
        return false;
    }

    @Override
    public void showBackground(String originPath, int corePage, boolean isDelay, boolean reRender) {
        if (isShowBackground()) {
            mAnnotationView.showBackground(originPath, corePage, isDelay, reRender);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        final int width = r - l;
        final int height = b - t;
        long rotation = 0L;
        if (mPage != null) {
            rotation = mPage.getRotation() % 360;
        }

        int offsetX = 0;
        int offsetY = 0;
        if (rotation != 0 && rotation % 180 != 0) {
            offsetX = (width - height)/2;
            offsetY = (height - width)/2;
        }

        // Places the action layer at the bounds this container was given, after the superclass has
        // laid out its children.
        actionLayer.layout(l,t,r,b);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The laser pointer bypasses the annotation view completely and goes straight to the
        // superclass handling.
        if (mShapeDrawStyle == ShapeDrawStyle.LaserPointer) {
            return super.onTouchEvent(event);
        }

        if (mAnnotationView != null) {
            // The annotation view sees every other event first. In edit mode, an event it consumes
            // ends here.
            boolean handled = mAnnotationView.handleTouchEvent(event);
            if (isEditing()) {
                if (handled) {
                    return true;
                }
            }
        }

        // In edit mode outside signing, all remaining touches are also consumed, so the superclass
        // touch handling, including the long press, does not run.
        if (isEditing() && AnnotationDataMgr.getInstance().getSignStage() == 0) {
            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void startEdit() {
        mAnnotationView.startAnnotationWithShapeDrawTool(ShapeDrawStyle.None);
    }

    @Override
    public void doneEdit(boolean needSave) {
        mAnnotationView.stopAnnotation(needSave);
        super.doneEdit(needSave);
    }

    @Override
    public void startSign(boolean startEdit) {
        super.startSign(startEdit);
        mAnnotationView.startAnnotationWithShapeDrawTool(ShapeDrawStyle.Sign);
    }

    @Override
    public void doneSign() {
        mAnnotationView.onDrawFinished();
        super.doneSign();
    }

    @Override
    public void startBeforeSign() {
        super.startBeforeSign();
        mAnnotationView.invalidate();
    }

    @Override
    public void startAssignFields() {
        super.startAssignFields();
        mAnnotationView.startAnnotationWithShapeDrawTool(ShapeDrawStyle.Sign);
    }

    @Override
    public boolean isEditing() {
        // Outside signing, edit mode alone counts as editing. During a sign stage, an element must
        // also be selected.
        if (AnnotationDataMgr.getInstance().getSignStage() == 0) {
            return mAnnotationView.isEditMode();
        }

        return mAnnotationView.isEditMode() && mAnnotationView.isElementSelected();
    }

    @Override
    public void doneAssignFields() {
        mAnnotationView.onDrawFinished();
        super.doneAssignFields();
    }

    @Override
    public void doneSelectedElement(Interactor.Callback<Void> callback) {
        mAnnotationView.doneSelectedElement(callback);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The play button hides itself once it has asked for the original image.
        if (id == R.id.btn_play) {
            showOriginalImage();
            playButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void mapPoint(float[] point, boolean isScreenToPDF) {
        mAnnotationView.mapPoint(point, isScreenToPDF);
    }

    @Override
    public boolean isScaled() {
        return mAnnotationView.isScaled();
    }

    @Override
    public void setAnnotationTool(ShapeDrawStyle shapeDrawTool) {
        // The superclass receives every tool, but the annotation view keeps its previous tool when
        // the laser pointer is chosen.
        super.setAnnotationTool(shapeDrawTool);
        //laser pointer isn't part of annotation.
        if (shapeDrawTool != ShapeDrawStyle.LaserPointer) {
            mAnnotationView.setShapeDrawTool(shapeDrawTool);
        }
    }

    @Override
    public void setColor(int color) {
        mAnnotationView.setColor(color);
    }

    @Override
    public void setStrokeWidth(float strokeWidth) {
        mAnnotationView.setStrokeWidth(strokeWidth);
    }

    @Override
    public void setPageControl(IPageControl pageControl) {
        Log.w("ImagePageContainer", "setPageControl pageControl=" + pageControl);
        super.setPageControl(pageControl);
        mAnnotationView.setPageControl(pageControl);
    }

    @Override
    public void setPrimary(boolean isPrimary) {
        mAnnotationView.setPrimary(isPrimary);
    }

    @Override
    public void showElements(List<BinderPageElement> elements) {
        for (BinderPageElement element : elements) {
            mAnnotationView.addSvg(element.getId(), element.getType(), element.getSvgTag());
        }
    }

    @Override
    public void addElements(List<BinderPageElement> elements) {
        for (BinderPageElement element : elements) {
            mAnnotationView.addSvg(element.getId(), element.getType(), element.getSvgTag());
        }
    }

    @Override
    public void updateElements(List<BinderPageElement> elements) {
        for (BinderPageElement element : elements) {
            mAnnotationView.deleteSvg(element.getId());
            mAnnotationView.addSvg(element.getId(), element.getType(), element.getSvgTag());
        }
    }

    @Override
    public void deleteElements(List<BinderPageElement> elements) {
        for (BinderPageElement element : elements) {
            mAnnotationView.deleteSvg(element.getId());
        }
    }

    @Override
    public void showPositionComments(List<BinderPositionComment> storagePositionComments) {
        Log.i(logTag,"showPositionComments() called with: positionComments = {}", storagePositionComments);
        mAnnotationView.showPositionComments(storagePositionComments);
    }

    @Override
    public void hiddenNewPositionCommets() {
        // Reuses showCreatePositionComment with the point (-1, -1), which onLongPressed can never
        // produce because it requires both coordinates to be above zero.
        if(mAnnotationView!=null) {
            mAnnotationView.showCreatePositionComment(-1,-1);
        }
    }

    @Override
    public void setTextTagData(TextTagData data) {
        mAnnotationView.setTextTagData(data);
    }

    @Override
    public void setPositionCommentEnable(boolean enable) {
        this.positionCommentEnabled = enable;
    }

    public void setPositionCommentDragListener(PositionCommentLayer.PositionCommentDragListener dragListener) {
        if(mAnnotationView!=null){
            mAnnotationView.setPositionCommentDragListener(dragListener);
        }
    }

    @Override
    public void addImage(String filePath) {
        mAnnotationView.addImage(filePath);
    }

    @Override
    public void addSignField(int fieldType) {
        // Places the field at the last single-tap position recorded by the superclass, not at a
        // position passed in by the caller.
        mAnnotationView.addSignField(fieldType, mLastSingleTapX, mLastSingleTapY);
    }

    @Override
    public void onSignatureSaved(String filePath) {
        mAnnotationView.onSignatureSaved(filePath);
    }

    @Override
    public void onAudioBubbleSaved(BubbleTagData bubbleTagData) {
        mAnnotationView.onAudioBubbleSaved(bubbleTagData);
    }

    @Override
    public void idMap(String oldId, String newId) {
        Log.i(logTag, "idMap called with: oldId = {}, newId = {}", oldId, newId);
        mAnnotationView.idMap(oldId, newId);
    }

    @Override
    public void resetSuppMatrix() {
        if (mAnnotationView != null) {
            mAnnotationView.resetSuppMatrix();
        }
    }

    /**
     * Moves the point so that it sits at least the margin away from each page edge. If dip2px
     * gives 40 for the margin on a 600 px wide page, x = 10 becomes 40 and x = 590 becomes 560.
     * The far-edge checks run last, so on a 60 px wide page x = 10 first becomes 40 and then 20.
     */
    private void clampPointToPage(float[] point, long pageWidth, long pageHeight) {
        if (point[0] < GraphicsUtil.dip2px(context, edgeMarginDp)) {
            point[0] = GraphicsUtil.dip2px(context, edgeMarginDp);
        }

        if (point[1] < GraphicsUtil.dip2px(context, edgeMarginDp)) {
            point[1] = GraphicsUtil.dip2px(context, edgeMarginDp);
        }

        if ((pageWidth - point[0]) < (GraphicsUtil.dip2px(context, edgeMarginDp))) {
            point[0] = pageWidth - GraphicsUtil.dip2px(context, edgeMarginDp);
        }

        if ((pageHeight - point[1]) < GraphicsUtil.dip2px(context, edgeMarginDp)) {
            point[1] = pageHeight - GraphicsUtil.dip2px(context, edgeMarginDp);
        }
    }

    @Override
    public void showWhiteBoardBackground() {
        Log.i(logTag, "width==" + mPage.getWidth() + " ,height==" + mPage.getHeight());
        // Each dimension is cast to int before the check, and a page dimension of zero or less
        // falls back to 1024. The bitmap is filled with white and used as the background.
        Bitmap bitmap = Bitmap.createBitmap((int) mPage.getWidth() > 0 ? (int) mPage.getWidth() : 1024,
                (int) mPage.getHeight() > 0 ? (int) mPage.getHeight() : 1024, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        mAnnotationView.showBackground(bitmap);
    }
}
