/*
 * Captures finger strokes as lists of timed points and renders them into an offscreen bitmap as
 * cubic Bézier segments whose width shrinks as drawing speed rises. A caller feeds events through
 * onTouchBegin, onTouchMove and onTouchEnd in that order for each stroke. addPoint appends to the
 * pending list and calls drawCurve, which consumes four points per segment with adjacent segments
 * sharing an endpoint, and onTouchEnd pads the stroke and moves it into allPoints. onDraw blits
 * the bitmap, and redrawAll replays allPoints after a color or width change or after the bitmap
 * was released on detach. getSignatureBitmap crops the bitmap to the padded bounds of the
 * committed points.
 */
package com.belrazo.binder.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.ui.annotation.pageview.layer.drawer.signature.SignatureBezier;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.signature.SignatureBezier.MXSignaturePoint;

import java.util.ArrayList;
import java.util.Iterator;

public class MXSignatureView extends View {
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint paint;
    /**
     * Set true by clear and false after each full segment is drawn.
     */
    boolean dirty;

    private int strokeColor = Color.BLUE;
    /**
     * Index in pendingPoints of the first point of the next segment to draw; it advances by 3
     * because consecutive segments share an endpoint (points 0-3, then 3-6, then 6-9).
     */
    private int curveIndex = 0;
    /**
     * Points of finished strokes, each stroke ending with a point whose isEndPoint is true;
     * redrawAll and getValidRect read this list.
     */
    private ArrayList<MXSignaturePoint> allPoints = new ArrayList<>();
    /**
     * Points of the stroke in progress, moved into allPoints when the stroke ends.
     */
    private ArrayList<MXSignaturePoint> pendingPoints = new ArrayList<>();
    private float strokeWidth = 15.0F;
    /**
     * Width and velocity of the previous segment, carried forward so adjacent segments join at the
     * same width and speed changes are smoothed.
     */
    private float lastWidth;
    private float lastVelocity;
    private float lastX;
    private float lastY;

    public MXSignatureView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MXSignatureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MXSignatureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // lastWidth starts from 15, which is inside the 1 to 20 clamp, and the paint also gets 15,
        // but strokeWidth is then lowered to 5, and that is the numerator used for every later
        // segment width.
        this.lastWidth = this.clampWidth(this.strokeWidth);
        this.lastVelocity = 3.0F;
        this.setFocusable(true);
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setColor(this.strokeColor);
        this.paint.setStrokeWidth(this.strokeWidth);
        this.paint.setStrokeJoin(Paint.Join.ROUND);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setStyle(Paint.Style.STROKE);
        this.lastY = Float.NaN;
        this.lastX = Float.NaN;
        this.strokeWidth = 5.0F;
    }

    private void redrawAll() {
        // Copies the committed points, wipes the bitmap and lists, then feeds the copy back
        // through addPoint so every stroke is repainted with the current color and width; each end
        // point flushes its stroke back into allPoints the same way onTouchEnd does.
        ArrayList<MXSignaturePoint> points = new ArrayList<>();
        points.addAll(this.allPoints);
        this.clear();
        // clear does nothing while no canvas exists, so the committed list is emptied here
        // explicitly before the replay.
        this.allPoints.clear();
        Iterator<MXSignaturePoint> iterator = points.iterator();

        while(iterator.hasNext()) {
            MXSignaturePoint point = iterator.next();
            boolean isEndPoint = point.isEndPoint();
            this.addPoint(point);
            if (isEndPoint) {
                this.allPoints.addAll(this.pendingPoints);
                this.pendingPoints.clear();
                this.curveIndex = 0;
            }
        }

    }

    private void drawCurve() {
        MXSignaturePoint p0;
        MXSignaturePoint p1;
        // A segment needs four points from curveIndex onward. Its width is strokeWidth divided by
        // a velocity averaged half and half with the previous one: with strokeWidth 5,
        // lastVelocity 3 and a new velocity of 1, vel is 2 and the width is 2.5; a vel of 0.1
        // would give 50, clamped to 20.
        if (this.pendingPoints.size() >= 4 && this.curveIndex + 4 <= this.pendingPoints.size()) {
            p0 = this.pendingPoints.get(this.curveIndex);
            p1 = this.pendingPoints.get(this.curveIndex + 1);
            MXSignaturePoint p2 = this.pendingPoints.get(this.curveIndex + 2);
            MXSignaturePoint p3 = this.pendingPoints.get(this.curveIndex + 3);
            SignatureBezier mxSignatureBezier = new SignatureBezier(p0, p1, p2, p3);
            mxSignatureBezier.setColor(this.strokeColor);
            float vel = 0.5F * p3.velocityFrom(p0) + 0.5F * this.lastVelocity;
            float newWidth = this.strokeWidth / vel;
            newWidth = this.clampWidth(newWidth);
            this.drawBezier(mxSignatureBezier, this.lastWidth, newWidth);
            this.invalidate();
            this.lastWidth = newWidth;
            this.lastVelocity = vel;
            this.curveIndex += 3;
            this.dirty = false;
        } else if (this.pendingPoints.size() > 0) {
            p0 = this.pendingPoints.get(0);
            p1 = this.pendingPoints.get(0);
            SignatureBezier mxSignatureBezier = new SignatureBezier(p0, p0, p1, p1);
            float newWidth = this.strokeWidth / p1.velocityFrom(p0);
            newWidth = this.clampWidth(newWidth);
            this.drawBezier(mxSignatureBezier, this.lastWidth, newWidth);
            this.invalidate();
        }

    }

    /**
     * Returns the bounding box of the committed points padded by 10 px and clamped to both the
     * view and the bitmap size, or null when nothing is committed; for x values 50 to 200 in a 300
     * px wide view it yields left 40 and right 210. The bitmap must already exist.
     */
    private RectF getValidRect() {
        if (this.allPoints.size() == 0) {
            return null;
        } else {
            float minX = (float)this.getWidth();
            float minY = (float)this.getHeight();
            float maxX = 0.0F;
            float maxY = 0.0F;

            MXSignaturePoint pendingPoint;
            float x;
            float y;
            for(Iterator<MXSignaturePoint> iterator = this.allPoints.iterator(); iterator.hasNext(); maxY = maxY < y ? y : maxY) {
                pendingPoint = iterator.next();
                x = pendingPoint.x;
                minX = minX > x ? x : minX;
                maxX = maxX < x ? x : maxX;
                y = pendingPoint.y;
                minY = minY > y ? y : minY;
            }

            minX -= 10.0F;
            maxX += 10.0F;
            minY -= 10.0F;
            maxY += 10.0F;
            minX = minX < 0.0F ? 0.0F : minX;
            maxX = maxX > (float)this.getWidth() ? (float)this.getWidth() : maxX;
            maxX = maxX > (float)this.bitmap.getWidth() ? (float)this.bitmap.getWidth() : maxX;
            minY = minY < 0.0F ? 0.0F : minY;
            maxY = maxY > (float)this.getHeight() ? (float)this.getHeight() : maxY;
            maxY = maxY > (float)this.bitmap.getHeight() ? (float)this.bitmap.getHeight() : maxY;
            return new RectF(minX, minY, maxX, maxY);
        }
    }

    /**
     * Erases the bitmap to transparent pixels and empties both point lists, but only once the
     * bitmap's canvas exists.
     */
    public void clear() {
        if (this.canvas != null) {
            this.allPoints.clear();
            this.pendingPoints.clear();
            this.canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            this.dirty = true;
            this.invalidate();
        }
    }

    /**
     * Returns the live list rather than a copy, so changes made by the caller affect later redraws
     * and cropping.
     */
    public ArrayList<MXSignaturePoint> getAllPoints() {
        return this.allPoints;
    }

    /**
     * Returns a new bitmap cropped to getValidRect with its edges truncated to whole pixels, or
     * null when no bitmap or no committed points exist or the rectangle is empty.
     */
    public Bitmap getSignatureBitmap() {
        if (this.bitmap != null) {
            RectF rect = this.getValidRect();
            if (rect != null && !rect.isEmpty()) {
                return Bitmap.createBitmap(this.bitmap, (int)rect.left, (int)rect.top, (int)rect.width(), (int)rect.height());
            }
        }

        return null;
    }

    public int getStrokeColor() {
        return this.strokeColor;
    }

    /**
     * Changing the color or the width repaints all committed strokes through redrawAll.
     */
    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        this.redrawAll();
    }

    public float getStrokeWidth() {
        return this.strokeWidth;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        this.redrawAll();
    }

    /**
     * Applies the color and the width, each of which repaints any existing strokes, then replays
     * the given points, committing a stroke at each end point; strokes already present are not
     * removed.
     */
    public void initWithPoints(ArrayList<MXSignaturePoint> points, int strokeColor, int strokeWidth) {
        this.setStrokeColor(strokeColor);
        this.setStrokeWidth((float)strokeWidth);
        Iterator<MXSignaturePoint> iterator = points.iterator();

        while(iterator.hasNext()) {
            MXSignaturePoint point = iterator.next();
            boolean isEndPoint = point.isEndPoint();
            this.addPoint(point);
            if (isEndPoint) {
                this.allPoints.addAll(this.pendingPoints);
                this.pendingPoints.clear();
                this.curveIndex = 0;
            }
        }

    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases the bitmap memory but keeps allPoints, so onDraw can rebuild the image when the
        // view is shown again.
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
            this.canvas = null;
        }

        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.bitmap != null) {
            canvas.drawBitmap(this.bitmap, 0.0F, 0.0F, (Paint)null);
        } else if (this.allPoints.size() > 0) {
            this.redrawAll();
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes both spec sizes as given regardless of mode, so the view fills whatever size its
        // parent offers.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        this.setMeasuredDimension(width, height);
    }

    public boolean onTouchBegin(MotionEvent event) {
        Log.d("MXSignatureView", "onTouchBegin totalPoints=" + this.pendingPoints.size());
        this.lastX = event.getX();
        this.lastY = event.getY();
        this.addPoint(new MXSignaturePoint(this.lastX, this.lastY, event.getEventTime(), true, false));
        // Stops parent containers from intercepting the moves that follow, so they cannot scroll
        // away the stroke.
        this.getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    public boolean onTouchEnd(MotionEvent event) {
        // Pads the stroke to 3n + 1 points so drawCurve can finish it with whole segments. With 6
        // points, (6 - 1) / 3 is 1, rounded up to 2, so 7 are expected and 1 is added; a single
        // point is padded to 4; with exactly 4 points none are added and the last one is marked as
        // the end.
        int totalPoints = this.pendingPoints.size();
        int curvePoints = (totalPoints - 1) / 3;
        // Round up to a whole number of cubic segments (3n + 1 points)
        if (totalPoints > curvePoints * 3 + 1) {
            ++curvePoints;
        }

        int expectedPoints = curvePoints * 3 + 1;
        if (totalPoints == 1) {
            expectedPoints = 4;
        }

        int missPoints = expectedPoints - this.pendingPoints.size();
        Log.d("MXSignatureView", "onTouchEnd totalPoints=" + totalPoints + " missPoints=" + missPoints + " expectedPoints=" + expectedPoints);
        if (missPoints == 0) {
            this.pendingPoints.get(this.pendingPoints.size() - 1).setEndPoint();
        } else {
            // Padding points are offset by i + 1 pixels and milliseconds from the up event so
            // addPoint's duplicate filter keeps them; only the last carries the end flag, and each
            // addition lets drawCurve render another segment.
            for(int i = 0; i < missPoints; ++i) {
                boolean isEndPoint = i == missPoints - 1;
                this.addPoint(new MXSignaturePoint(event.getX() + (float)i + 1.0F, event.getY() + (float)i + 1.0F, event.getEventTime() + (long)i + 1L, false, isEndPoint));
            }
        }

        this.lastY = 0.0F;
        this.lastX = 0.0F;
        // Commits the stroke and resets curveIndex for the next one, then lets the parent
        // intercept touches again.
        this.allPoints.addAll(this.pendingPoints);
        this.pendingPoints.clear();
        this.curveIndex = 0;
        this.getParent().requestDisallowInterceptTouchEvent(false);
        return true;
    }

    public boolean onTouchMove(MotionEvent event) {
        // Drawing before adding flushes any segment left over from the last event; each added
        // point also triggers drawing.
        this.drawCurve();

        // Includes the batched historical samples so fast movement between frames keeps its
        // intermediate positions and times.
        for(int i = 0; i < event.getHistorySize(); ++i) {
            this.addPoint(new MXSignaturePoint(event.getHistoricalX(i), event.getHistoricalY(i), event.getHistoricalEventTime(i), false, false));
        }

        this.addPoint(new MXSignaturePoint(event.getX(), event.getY(), event.getEventTime(), false, false));
        return true;
    }

    private void drawBezier(SignatureBezier mxSignatureBezier, float startWidth, float endWidth) {
        // Does nothing until the view has a size; the bitmap is created once, at the view's size,
        // when the first segment is drawn.
        if (this.getWidth() != 0 && this.getHeight() != 0) {
            if (this.bitmap == null) {
                this.bitmap = Bitmap.createBitmap(this.getWidth(), this.getHeight(), Bitmap.Config.ARGB_8888);
                this.canvas = new Canvas(this.bitmap);
            }

            mxSignatureBezier.draw(this.canvas, this.paint, startWidth, endWidth);
        }
    }

    /**
     * Skips a point that has the same position or the same timestamp as the last pending point;
     * for example, of two samples with one time but different positions, only the first is kept.
     */
    private void addPoint(MXSignaturePoint point) {
        if (this.pendingPoints.size() > 0) {
            MXSignaturePoint oldPoint = this.pendingPoints.get(this.pendingPoints.size() - 1);
            if ((oldPoint.x != point.x || oldPoint.y != point.y) && oldPoint.time != point.time) {
                this.pendingPoints.add(point);
            }
        } else {
            this.pendingPoints.add(point);
        }

        this.drawCurve();
    }

    /**
     * Keeps widths within 1 to 20: 50 becomes 20 and 0.4 becomes 1.
     */
    private float clampWidth(float width) {
        width = width > 20.0F ? 20.0F : width;
        width = width < 1.0F ? 1.0F : width;
        return width;
    }
}
