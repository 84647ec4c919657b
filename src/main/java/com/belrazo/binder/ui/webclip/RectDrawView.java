/*
 * A touch-editable selection rectangle with eight bitmap handles: corners at even indices and edge
 * midpoints at odd indices. setBounds fixes the area the handles may occupy and clears the points,
 * so the next touch down calls initRect to place a default rectangle. Touch down picks a handle or
 * starts a whole-rectangle drag, move reshapes or translates it, and up reports the rectangle
 * between the centres of handles 0 and 4 to the listener. Each ColorBall holds the same Point
 * object as the points array, so moving a ball also moves the point onDraw reads.
 */
package com.belrazo.binder.ui.webclip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;

public class RectDrawView extends View {
    private static final String TAG = RectDrawView.class.getSimpleName();
    Paint paint;
    Canvas canvas;

    /**
     * Null entries mean the rectangle is not set up yet, which onDraw and the touch-down path both
     * check.
     */
    Point[] points = new Point[8];
    private ArrayList<ColorBall> balls = new ArrayList<ColorBall>();
    private Rect bounds;
    /**
     * Last touch position, used only by whole-rectangle drags to compute the per-move delta.
     */
    private int lastX;
    private int lastY;
    /**
     * Index of the handle being dragged, or -1 when the whole rectangle is dragged.
     */
    private int selectedIndex = 0;
    public int ballWidth;
    public int ballHeight;

    /**
     * Static, so shared by all instances: each constructor resets it to 0 and each new ColorBall
     * takes the next value as its ID.
     */
    static int ballIdCounter = -1;
    private OnRectSelectedListener listener;

    public RectDrawView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        this.setFocusable(true);
        canvas = new Canvas();

        ballIdCounter = 0;
    }

    public RectDrawView(Context context) {
        super(context);
        paint = new Paint();
        this.setFocusable(true);
        canvas = new Canvas();

        ballIdCounter = 0;
    }

    public RectDrawView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint = new Paint();
        this.setFocusable(true);
        canvas = new Canvas();

        ballIdCounter = 0;
    }

    /**
     * Sets every odd handle to the integer average of its two neighbouring corners; (i + 7) % 8 is
     * the previous index, so handle 7 averages handles 6 and 0. Expects exactly eight balls.
     */
    private void updateMidpoints() {
        for (int i = 0; i < balls.size(); i++) {
            if (i % 2 == 1) {
                ColorBall p1 = balls.get((i + 7) % 8);
                ColorBall p2 = balls.get((i + 1) % 8);
                ColorBall p = balls.get(i);
                p.setX((p1.getX() + p2.getX()) / 2);
                p.setY((p1.getY() + p2.getY()) / 2);
            }
        }
    }

    private void notifySelected() {
        if (listener != null) {
            // Handle positions are bitmap top-left corners, so adding half the bitmap size gives
            // the centres of handles 0 and 4, the reported rectangle's opposite corners.
            Rect rect = new Rect(balls.get(0).getX() + ballWidth / 2,
                    balls.get(0).getY() + ballHeight / 2,
                    balls.get(4).getX() + ballWidth / 2,
                    balls.get(4).getY() + ballHeight / 2);
            Log.d(TAG, "selected: " + rect);
            listener.onSelected(rect);
        }
    }

    private void notifyStartMove() {
        if (listener != null) {
            listener.onStartMove();
        }
    }

    /**
     * Needs setBounds first. The default spans the middle half of 0..bounds.right and
     * 0..bounds.bottom: with right 400 and bottom 800 it gives left 100, top 200, right 300,
     * bottom 600, with midpoints at x 200 or y 400.
     */
    public void initRect() {
        int left = bounds.right / 4;
        int top = bounds.bottom / 4;
        int right = bounds.right / 4 * 3;
        int bottom = bounds.bottom / 4 * 3;

        // eight handles: corners at even indices, edge midpoints at odd indices
        points[0] = new Point();
        points[0].x = left;
        points[0].y = top;

        points[1] = new Point();
        points[1].x = left;
        points[1].y = top / 2 + bottom / 2;

        points[2] = new Point();
        points[2].x = left;
        points[2].y = bottom;

        points[3] = new Point();
        points[3].x = left / 2 + right / 2;
        points[3].y = bottom;

        points[4] = new Point();
        points[4].x = right;
        points[4].y = bottom;

        points[5] = new Point();
        points[5].x = right;
        points[5].y = top / 2 + bottom / 2;

        points[6] = new Point();
        points[6].x = right;
        points[6].y = top;

        points[7] = new Point();
        points[7].x = left / 2 + right / 2;
        points[7].y = top;

        // Each ball wraps the Point just stored in points, not a copy, which keeps points in step
        // with ball moves.
        balls.clear();
        for (Point p : points) {
            balls.add(new ColorBall(getContext(), R.drawable.ball, p));
        }

        invalidate();
        notifySelected();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing to draw until initRect has filled the points.
        if (points[7] == null) return;

        int x1 = points[0].x;
        int y1 = points[0].y;
        int x2 = points[0].x;
        int y2 = points[0].y;

        // Uses the bounding box of all eight points, so the box still draws when a corner is
        // dragged past the opposite one.
        for (int index = 1; index < points.length; index++) {
            if (x1 > points[index].x) {
                x1 = points[index].x;
            }
            if (y1 > points[index].y) {
                y1 = points[index].y;
            }
            if (x2 < points[index].x) {
                x2 = points[index].x;
            }
            if (y2 < points[index].y) {
                y2 = points[index].y;
            }
        }

        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(5);
        paint.setStyle(Paint.Style.STROKE);

        paint.setColor(Color.parseColor("#AADB1255"));
        paint.setStrokeWidth(2);
        // Points are handle top-left corners; adding half the handle width on both axes shifts the
        // box to the handle centres.
        canvas.drawRect(x1 + balls.get(0).getWidthOfBall() / 2,
                y1 + balls.get(0).getWidthOfBall() / 2,
                x2 + balls.get(4).getWidthOfBall() / 2,
                y2 + balls.get(4).getWidthOfBall() / 2,
                paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#55DB1255"));
        paint.setStrokeWidth(0);
        // Same box again as a translucent fill over the outline.
        canvas.drawRect(x1 + balls.get(0).getWidthOfBall() / 2,
                y1 + balls.get(0).getWidthOfBall() / 2,
                x2 + balls.get(4).getWidthOfBall() / 2,
                y2 + balls.get(4).getWidthOfBall() / 2,
                paint);

        paint.setColor(Color.BLUE);
        paint.setTextSize(18);
        paint.setStrokeWidth(0);

        for (int i = 0; i < balls.size(); i++) {
            ColorBall ball = balls.get(i);
            canvas.drawBitmap(ball.getBitmap(), ball.getX(), ball.getY(), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int X = (int) event.getX();
        int Y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_UP:
                notifySelected();
                break;
            case MotionEvent.ACTION_DOWN:
                notifyStartMove();
                // Points are null after setBounds, so the first touch down only places the default
                // rectangle and arms a whole-rectangle drag from this touch.
                if (points[0] == null) {
                    selectedIndex = -1;
                    lastX = X;
                    lastY = Y;
                    initRect();
                    break;
                }

                selectedIndex = -1;
                // Scans from the last handle down, so where handles overlap the higher index wins.
                // The hit test measures from the bitmap's bottom-right corner and accepts
                // distances under one bitmap width.
                for (int i = balls.size() - 1; i >= 0; i--) {
                    ColorBall ball = balls.get(i);
                    int x1 = ball.getX() + ball.getWidthOfBall();
                    int y1 = ball.getY() + ball.getHeightOfBall();
                    paint.setColor(Color.CYAN);
                    int dX = x1 - X;
                    int dY = y1 - Y;
                    double dist = Math.sqrt(dX * dX + dY * dY);
                    if (dist < ball.getWidthOfBall()) {
                        // The ball's index in balls is used for the move that follows.
                        selectedIndex = i;
                        invalidate();
                        break;
                    }
                    invalidate();
                }

                // No handle hit: remember the touch so later moves translate the whole rectangle.
                if (selectedIndex == -1) {
                    lastX = X;
                    lastY = Y;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // keep the touch point inside the bounds
                if (X < bounds.left)
                    X = bounds.left;
                if (X > bounds.right)
                    X = bounds.right;
                if (Y < bounds.top)
                    Y = bounds.top;
                if (Y > bounds.bottom)
                    Y = bounds.bottom;

                if (selectedIndex <= -1) {
                    int deltaX = X - lastX;
                    int deltaY = Y - lastY;
                    // lastX and lastY advance even when the move is refused below, so blocked
                    // motion is dropped rather than applied later.
                    lastX = X;
                    lastY = Y;

                    // Translates all handles only if every one stays inside bounds; otherwise the
                    // step is skipped and the shape keeps its place.
                    boolean allIn = true;
                    for (ColorBall ball : balls) {
                        int x = ball.getX() + deltaX;
                        int y = ball.getY() + deltaY;
                        if (x < bounds.left || x > bounds.right || y < bounds.top || y > bounds.bottom) {
                            allIn = false;
                            break;
                        }
                    }
                    if (allIn) {
                        for (ColorBall ball : balls) {
                            ball.setX(ball.getX() + deltaX);
                            ball.setY(ball.getY() + deltaY);
                        }
                    }
                    invalidate();
                    break;
                }

                // The dragged handle's top-left goes straight to the clamped touch point.
                ColorBall ball = balls.get(selectedIndex);
                ball.setX(X);
                ball.setY(Y);

                if (selectedIndex % 2 == 0) {
                    Log.d(TAG, "Corner move");
                    // A corner shares x with one neighbouring corner and y with the other: for i =
                    // 0, (6 - 0 + 4) % 8 = 2 takes X and (6 - 0) % 8 = 6 takes Y; for i = 4,
                    // handle 6 takes X and handle 2 takes Y.
                    balls.get((6 - selectedIndex + 4) % 8).setX(X);
                    balls.get((6 - selectedIndex) % 8).setY(Y);
                    updateMidpoints();
                } else {
                    Log.d(TAG, "No Corner move");
                    // Handles 1 and 5 sit on the left and right edges, so both adjacent corners
                    // take X; handles 3 and 7 pass on Y. updateMidpoints then recentres the
                    // dragged handle too, so dragging handle 1 keeps only its X.
                    if (selectedIndex % 4 == 1) {
                        balls.get((selectedIndex + 7) % 8).setX(X);
                        balls.get((selectedIndex + 1) % 8).setX(X);
                    } else {
                        balls.get((selectedIndex + 7) % 8).setY(Y);
                        balls.get((selectedIndex + 1) % 8).setY(Y);
                    }
                    updateMidpoints();
                }
                paint.setColor(Color.CYAN);
                invalidate();
                break;
        }
        invalidate();
        // Returning true for every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Reads the handle bitmap size, shifts the area by half a handle so it bounds handle top-left
     * positions, and clears the points so the next touch down reruns initRect.
     */
    public void setBounds(Rect rect) {
        Bitmap bitmapBall = BitmapFactory.decodeResource(getResources(), R.drawable.ball);
        ballWidth = bitmapBall.getWidth();
        ballHeight = bitmapBall.getHeight();

        bounds = new Rect(rect.left - ballWidth / 2, rect.top - ballHeight / 2,
                rect.right - ballWidth / 2, rect.bottom - ballWidth / 2);

        for (int i = 0; i < points.length; i++) {
            points[i] = null;
        }
    }

    /**
     * One draggable handle: decodes its own bitmap and holds the given Point by reference, so setX
     * and setY change that shared Point.
     */
    public static class ColorBall {

        Bitmap bitmap;
        Context context;
        Point position;
        int ballID = ballIdCounter++;

        public ColorBall(Context context, int resourceId, Point position) {
            this.bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
            this.context = context;
            this.position = position;
        }

        public Bitmap getBitmap() {
            return bitmap;
        }

        public int getWidthOfBall() {
            return bitmap.getWidth();
        }

        public int getHeightOfBall() {
            return bitmap.getHeight();
        }

        public int getID() {
            return ballID;
        }

        public int getX() {
            return position.x;
        }

        public int getY() {
            return position.y;
        }

        public void setX(int x) {
            this.position.x = x;
        }

        public void setY(int y) {
            this.position.y = y;
        }
    }

    public void setOnRectSelectedListener(OnRectSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * onStartMove fires on every touch down; onSelected fires after initRect and on every touch
     * up.
     */
    public static interface OnRectSelectedListener {
        void onSelected(Rect rect);
        void onStartMove();
    }
}
