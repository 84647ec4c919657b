/*
 * Overlay that places one marker view per position comment at its page point mapped through the
 * display matrix, plus an optional pending marker for a comment being created. Markers of the
 * current user's comments and the pending marker get a PositionTouchListener. It moves the marker
 * while dragging, keeping it inside the on-screen page rectangle, and on release converts the
 * screen drag back to page units for PositionCommentDragListener. Other markers open the comment
 * through the page control on click unless in preview mode. setPageSize must precede
 * onDisplayMatrixChanged, which computes pageRect and redraws. Nothing is drawn until a matrix has
 * arrived. Drag-tracking fields live on the layer, so all listeners share them.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.widget.PositionView;
import com.belrazo.binder.ui.annotation.util.GraphicsUtil;
import com.belrazo.util.Log;

import java.util.List;

public class PositionCommentLayer extends FrameLayout
        implements ILayer, ILayer.MatrixListener, IPositionCommentLayer {

    private static final String TAG = PositionCommentLayer.class.getSimpleName();
    private IPageControl pageControl;
    private PositionCommentDragListener dragListener;

    /**
     * Page coordinates of the marker being created; the marker is drawn only when both are above
     * 0, so 0 means none.
     */
    private float pendingX;
    private float pendingY;
    /**
     * Page size in page units, used with pageRect to turn screen pixels into page units.
     */
    private float pageWidth;
    private float pageHeight;
    /**
     * Maps page coordinates to layer pixels; null until the first onDisplayMatrixChanged, and
     * showPositionComments draws nothing before then.
     */
    private Matrix displayMatrix;
    private boolean dragging;

    private boolean previewMode;

    private List<BinderPositionComment> positionComments;

    /**
     * Screen bounds of the page, recomputed on each matrix change; used to clamp drags and derive
     * the pixel-per-page-unit ratio.
     */
    private RectF pageRect;
    /**
     * Marker size, 40dp in pixels; half of it is subtracted so markers are centred on their point.
     */
    private int commentSize;

    private Context context;

    /**
     * View-local touch position at DOWN, used as the reference for incremental moves.
     */
    private int touchDownX = 0;
    private int touchDownY = 0;
    private int dragState;

    /**
     * Screen position at DOWN; the total drag reported on UP or CANCEL is measured from here.
     */
    private float rawDownX = 0;
    private float rawDownY = 0;

    public static final int STATE_IDLE = 0;
    public static final int STATE_DRAGGING = 1;

    public PositionCommentLayer(Context context) {
        super(context);
        this.dragging = false;
        this.previewMode = false;
        this.dragState = STATE_IDLE;
        this.pageRect = new RectF();
        this.context = context;

        this.commentSize = GraphicsUtil.dip2px(context, 40);
    }

    @Override
    public void setPageControl(IPageControl pageControl) {
        this.pageControl = pageControl;
    }

    @Override
    public void setPreviewMode(boolean previewMode) {
        this.previewMode = previewMode;
    }

    @Override
    public void setPageSize(float width, float height) {
        this.pageWidth = width;
        this.pageHeight = height;
    }

    public void setPositionCommentDragListener(PositionCommentDragListener listener) {
        this.dragListener = listener;
    }

    /**
     * One instance per interactive marker; isCreate marks the pending marker, whose comment is
     * null.
     */
    class PositionTouchListener implements OnTouchListener {
        private BinderPositionComment positionComment;
        private boolean isCreate = false;
        private View pointLayer;

        /**
         * @param positionComment can be null for create new
         */
        public PositionTouchListener(BinderPositionComment positionComment, View root, boolean isCreate) {
            super();
            this.positionComment = positionComment;
            this.pointLayer = root;
            this.isCreate = isCreate;
        }

        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int touchX = (int) event.getX();
            int touchY = (int) event.getY();
            switch (event.getAction()) {
                // Each gesture starts idle; it only counts as a drag once it has moved more than 2
                // raw pixels on either axis.
                case MotionEvent.ACTION_DOWN:
                    dragState = STATE_IDLE;
                    rawDownX = event.getRawX();
                    rawDownY = event.getRawY();
                    touchDownX = touchX;
                    touchDownY = touchY;

                    break;
                case MotionEvent.ACTION_MOVE:
                    // A drag is detected from the total raw screen distance since DOWN.
                    if ((Math.abs(event.getRawX() - rawDownX) > 2
                            || Math.abs(event.getRawY() - rawDownY) > 2)
                            && dragState != STATE_DRAGGING) {
                        dragState = STATE_DRAGGING;
                    }
                    // allow move
                    view.getParent().requestDisallowInterceptTouchEvent(true);
                    // event coordinates are relative to the marker, which is relaid out on every
                    // move, so this delta is the movement since the last layout; e.g. a marker at
                    // left 100 with the finger 5 px right of touchDownX is moved to left 105.
                    int deltaX = touchX - touchDownX;
                    int deltaY = touchY - touchDownY;
                    float fL = pointLayer.getLeft() + deltaX;
                    float fT = pointLayer.getTop() + deltaY;
                    float fR = pointLayer.getRight() + deltaX;
                    float fB = pointLayer.getBottom() + deltaY;

                    // Keeps at least 40dp of the marker inside pageRect, snapping to a 40dp+10 box
                    // at an edge; e.g. with 40dp = 120 px and pageRect.right 1000, fL 900 fails
                    // 900+120 <= 1000, so the box becomes 870 to 1000.
                    if (fL <= pageRect.left) {
                        fL = pageRect.left;
                    }
                    if (fR - GraphicsUtil.dip2px(context, 40) <= pageRect.left) {
                        fL = pageRect.left;
                        fR = pageRect.left + GraphicsUtil.dip2px(context, 40) + 10;
                    }
                    if (fR >= pageRect.right) {
                        fR = pageRect.right;
                    }
                    if (fL + GraphicsUtil.dip2px(context, 40) > pageRect.right) {
                        fL = pageRect.right - GraphicsUtil.dip2px(context, 40) - 10;
                        fR = pageRect.right;
                    }
                    if (fT <= pageRect.top) {
                        fT = pageRect.top;
                    }
                    if (fB - GraphicsUtil.dip2px(context, 40) < pageRect.top) {
                        fT = pageRect.top;
                        fB = pageRect.top + GraphicsUtil.dip2px(context, 40) + 10;
                    }
                    if (fB >= pageRect.bottom) {
                        fB = pageRect.bottom;
                    }
                    if (fT + GraphicsUtil.dip2px(context, 40) >= pageRect.bottom) {
                        fT = pageRect.bottom - GraphicsUtil.dip2px(context, 40) - 10;
                        fB = pageRect.bottom;
                    }

                    // Positions the view directly, bypassing its layout params, so the next
                    // rebuild by showPositionComments resets it.
                    pointLayer.layout((int) (fL), (int) fT, (int) fR, (int) fB);
                    break;
                // A gesture that never became a drag is treated as a tap and opens this listener's
                // comment, which is null for the pending marker, unless in preview mode.
                case MotionEvent.ACTION_UP:
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                    if (dragState == STATE_DRAGGING) {
                        if (isCreate) {
                            // The divisor is screen pixels per page unit from the page heights,
                            // used for both axes; e.g. pageRect height 2000 over pageHeight 1000
                            // gives 2, so a 60 px drag adds 30 to pendingX.
                            pendingX += (event.getRawX() - rawDownX)
                                    / ((pageRect.bottom - pageRect.top) / pageHeight);
                            pendingY += (event.getRawY() - rawDownY)
                                    / ((pageRect.bottom - pageRect.top) / pageHeight);
                            view.getParent().requestDisallowInterceptTouchEvent(false);

                            if (dragListener != null) {
                                dragListener.onDragChanged(pendingX, pendingY);
                            }
                        } else {
                            if (positionComment != null) {
                                int x = positionComment.getX();
                                int y = positionComment.getY();
                                float[] dst = new float[]{x, y};
                                displayMatrix.mapPoints(dst);

                                // leftMargin is half a marker in page units; commentSize/2 is
                                // integer division, so 120 px at ratio 2 gives 30.
                                float ratio = (pageRect.bottom - pageRect.top) / pageHeight;
                                int leftMargin =
                                        (int) (commentSize / 2 / ratio);
                                // page coordinates plus the screen drag distance scaled to the page
                                int finalX = (int) (x
                                        + (event.getRawX() - rawDownX) / ratio);
                                int finalY = (int) (y
                                        + (event.getRawY() - rawDownY) / ratio);
                                finalX = finalX > leftMargin ? finalX : leftMargin;
                                finalX = finalX > pageWidth - leftMargin
                                        ? (int) (pageWidth - leftMargin - 5) : finalX;
                                finalY = finalY >= pageHeight - leftMargin
                                        ? (int) (pageHeight - leftMargin) - 5 : finalY;
                                finalY = finalY > leftMargin ? finalY : leftMargin;

                                if (dragListener != null) {
                                    dragListener.onPositionChanged(positionComment, finalX, finalY);
                                }
                            }
                        }

                        // Reset so the next gesture starts idle.
                        dragState = STATE_IDLE;
                    } else {
                        if (!previewMode && pageControl != null) {
                            pageControl.showPositionComment(positionComment);
                        }
                    }
                    break;
                // A cancelled drag is reported like a released one, but a cancelled tap opens
                // nothing.
                case MotionEvent.ACTION_CANCEL:
                    view.getParent().requestDisallowInterceptTouchEvent(false);
                    if (dragState == STATE_DRAGGING) {
                        if (isCreate) {
                            pendingX += (event.getRawX() - rawDownX)
                                    / ((pageRect.bottom - pageRect.top) / pageHeight);
                            pendingY += (event.getRawY() - rawDownY)
                                    / ((pageRect.bottom - pageRect.top) / pageHeight);
                            view.getParent().requestDisallowInterceptTouchEvent(false);

                            if (dragListener != null) {
                                dragListener.onDragChanged(pendingX, pendingY);
                            }
                        } else {
                            if (positionComment != null) {
                                int x = positionComment.getX();
                                int y = positionComment.getY();
                                float[] dst = new float[]{x, y};
                                displayMatrix.mapPoints(dst);

                                float ratio = (pageRect.bottom - pageRect.top) / pageHeight;
                                int leftMargin =
                                        (int) (commentSize / 2 / ratio);
                                int finalX = (int) (x
                                        + (event.getRawX() - rawDownX) / ratio);
                                int finalY = (int) (y
                                        + (event.getRawY() - rawDownY) / ratio);
                                finalX = finalX > leftMargin ? finalX : leftMargin;
                                finalX = finalX > pageWidth - leftMargin
                                        ? (int) (pageWidth - leftMargin - 5) : finalX;
                                finalY = finalY >= pageHeight - leftMargin
                                        ? (int) (pageHeight - leftMargin) - 5 : finalY;
                                finalY = finalY > leftMargin ? finalY : leftMargin;

                                dragListener.onPositionChanged(positionComment, finalX, finalY);
                            }
                        }

                        dragState = STATE_IDLE;
                    }
                    break;
                default:
                    break;
            }
            return true;
        }
    }

    /**
     * pageRect is the full page rectangle mapped to the screen, which needs the page size already
     * set. The rebuild is posted to the UI thread and includes the pending marker.
     */
    @Override
    public void onDisplayMatrixChanged(Matrix matrix) {
        displayMatrix = matrix;
        displayMatrix.mapRect(pageRect, new RectF(0, 0, pageWidth, pageHeight));
        post(new Runnable() {
            @Override
            public void run() {
                showPositionComments(positionComments, true);
            }
        });
    }

    @Override
    public boolean doubleTap(float x, float y) {
        return false;
    }

    @Override
    public boolean rotate(int degrees) {
        return false;
    }

    @Override
    public void onScaleEnd() {

    }

    @Override
    public void onScaleBegin() {

    }

    @Override
    public boolean onSingleTapConfirmed(float x, float y) {
        return false;
    }

    @Override
    public boolean scrollBy(float dx, float dy) {
        return false;
    }

    @Override
    public boolean scaleTo(float scale, float scaleHeight, float pivotX, float pivotY) {
        return false;
    }

    /**
     * Stores the page point of the new comment and rebuilds with the pending marker shown.
     */
    @Override
    public void showCreatePositionComment(float x, float y) {
        Log.i(TAG, "showCreatePositionComment() called with: x = {}, y = {}", x, y);
        pendingX = x;
        pendingY = y;
        showPositionComments(positionComments, true);
    }

    /**
     * Clears the pending point, so later matrix-driven rebuilds also omit the pending marker.
     */
    @Override
    public void showPositionComments(List<BinderPositionComment> positionComments) {
        Log.i(TAG, "showPositionComments() called with: positionComments = {}", positionComments);
        pendingX = 0;
        pendingY = 0;
        showPositionComments(positionComments, false);
    }


    /**
     * The list is stored even when no matrix is set yet, so the first onDisplayMatrixChanged draws
     * it. Every marker is removed and rebuilt from the list.
     */
    public void showPositionComments(List<BinderPositionComment> positionComments,
                                     boolean showPending) {
        this.positionComments = positionComments;

        if (this.displayMatrix == null) {
            return;
        }

        removeAllViews();

        if (this.positionComments != null) {
            for (final BinderPositionComment pc : positionComments) {
                float x = pc.getX();
                float y = pc.getY();
                float[] dst = new float[]{x, y};
                displayMatrix.mapPoints(dst);
                LayoutParams params =
                        new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                LayoutParams.WRAP_CONTENT);
                // Centres the marker on the mapped point; e.g. a point mapped to (400, 600) with
                // commentSize 120 gives margins 340 and 540.
                params.leftMargin = (int) (dst[0] - commentSize / 2);
                params.topMargin = (int) (dst[1] - commentSize / 2);
                params.gravity = Gravity.TOP | Gravity.LEFT;

                View pointLayer = new PositionView(getContext(), pc.getPagePosition());
                // Only the current user's markers are draggable, and their taps are handled by the
                // touch listener; others only open the comment on click outside preview mode.
                if (pc.getCommenter().isMyself()) {
                    // allow move the position comment
                    pointLayer.setOnTouchListener(
                            new PositionTouchListener(pc, pointLayer, false));
                } else if (!previewMode) {
                    pointLayer.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (pageControl != null) {
                                pageControl.showPositionComment(pc);
                            }
                        }
                    });
                }

                addView(pointLayer, params);
            }
        }

        // Requires both coordinates above 0, so a pending point on the x = 0 or y = 0 edge is not
        // drawn.
        if (pendingX > 0 && pendingY > 0 && showPending) {
            float[] points = new float[]{pendingX, pendingY};
            displayMatrix.mapPoints(points);

            LayoutParams params =
                    new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
            params.leftMargin = (int) (points[0] - commentSize / 2);
            params.topMargin = (int) (points[1] - commentSize / 2);
            params.gravity = Gravity.TOP | Gravity.LEFT;

            PositionView pointLayer = new PositionView(this.getContext(), 0, false);
            pointLayer.setOnTouchListener(new PositionTouchListener(null, pointLayer, true));

            addView(pointLayer, params);
        }
        invalidate();
    }

    /**
     * onPositionChanged receives the clamped page coordinates of a dragged existing comment;
     * onDragChanged receives the updated pending page coordinates.
     */
    public interface PositionCommentDragListener {
        void onPositionChanged(BinderPositionComment comment, float x, float y);

        void onDragChanged(float x, float y);
    }
}
