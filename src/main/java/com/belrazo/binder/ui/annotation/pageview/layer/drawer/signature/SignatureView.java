/*
 * Captures a handwritten signature from touch input, renders it as variable-width Bezier curves in
 * an off-screen bitmap, and saves that bitmap as a PNG through a SignatureModel. onTouchBegin,
 * onTouchMove and onTouchEnd are not tied to onTouchEvent here, so a caller feeds each stroke
 * through them in that order. Each point goes to addPoint, which drops repeats and lets
 * drawSegment draw the next curve once four points are ready. Finished strokes move from
 * pendingPoints to allPoints, which replayPoints redraws after a style change or a lost bitmap.
 * save and getSignatureImageFile use the model, which only init creates.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.drawer.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * SignatureView class.<br>
 * Draw the signature image from MXSignaturePoint.<br>
 *
 */
public class SignatureView extends View implements ISignatureView {
    //-----------------------------
    //- Private member variables
    //-----------------------------
    private Paint paint;
    private float lastTouchX, lastTouchY;
    private Bitmap cacheBitmap;
    private Canvas cacheCanvas;
    private String basePath;
    private SignatureModel model;
    private int strokeColor = Color.BLACK;
    //the allPoints are drawed, and will be recalculatedly when replay.
    private ArrayList<SignatureBezier.MXSignaturePoint> allPoints = new ArrayList<SignatureBezier.MXSignaturePoint>();
    //index in pendingPoints where the next segment starts
    private int segmentStart = 0;
    private ArrayList<SignatureBezier.MXSignaturePoint> pendingPoints = new ArrayList<SignatureBezier.MXSignaturePoint>();
    /**
     * The constructor overwrites this with 5; the 15 is used only as the Paint's initial width.
     */
    private float strokeWidth = 15.0f;
    /**
     * lastWidth and lastVelocity carry over from each curve to the next, including across strokes
     * and replays, so the width changes gradually instead of jumping.
     */
    private float lastWidth;
    private float lastVelocity;

    //-----------------------------
    //- Constructor
    //-----------------------------

    public SignatureView(Context context) {
        this(context, null);
    }

    public SignatureView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SignatureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setFocusable(true);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStyle(Paint.Style.STROKE);
        lastTouchX = lastTouchY = Float.NaN;
        // strokeWidth is the base that drawSegment divides by velocity, not the Paint width. With
        // 5, a speed of 0.5 px/ms gives width 10, and 0.1 px/ms gives 50, which is clamped to 20.
        strokeWidth = 5;
        lastWidth = clampWidth(15.0f);
        lastVelocity = 3;
    }

    //-----------------------------
    //- Overridden Methods from Base Class
    //-----------------------------

    @Override
    public void init(String path, String userId, boolean isInitials) {
        this.basePath = path;
        model = new SignatureModel(basePath, userId, isInitials);
        // A stored width of 0, as when no data file was read, keeps the default; otherwise the
        // setter also replays any points.
        if (model.getStrokeWidth() != 0)
            setStrokeWidth(model.getStrokeWidth());

    }

    /**
     * Each stroke ends at a point flagged as an end point. There the pending points move to
     * allPoints and segmentStart resets, as onTouchEnd does, so a loaded list is redrawn stroke by
     * stroke.
     */
    public void initWithPoints(ArrayList<SignatureBezier.MXSignaturePoint> pointsArray) {
        for (SignatureBezier.MXSignaturePoint point : pointsArray) {
            boolean isEndPoint = point.isEndPoint();
            addPoint(point);
            if (isEndPoint) {
                this.allPoints.addAll(pendingPoints);
                this.pendingPoints.clear();
                this.segmentStart = 0;
            }
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Recycling frees the bitmap's pixels. allPoints is kept, so onDraw replays the points
        // into a new bitmap on the next draw.
        if (cacheBitmap != null) {
            cacheBitmap.recycle();
            cacheBitmap = null;
            cacheCanvas = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no bitmap yet, replayPoints draws into a new one and calls invalidate, so the
        // points appear on the following pass.
        if (cacheBitmap != null)
            canvas.drawBitmap(cacheBitmap, 0, 0, null);
        else if (allPoints.size() > 0)
            replayPoints();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //Defaults to rect angle
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);
        // Height is half the width, capped at the offered height: an 800-pixel width gives 400, or
        // 300 if only 300 is offered. The spec modes are not consulted.
        int ideaHeight = (int) (width * 0.5f);
        setMeasuredDimension(width, ideaHeight < height ? ideaHeight : height);
    }

    public boolean onTouchBegin(MotionEvent event) {
        Log.d("MXSignatureView", "onTouchBegin totalPoints=" + pendingPoints.size());

        lastTouchX = event.getX();
        lastTouchY = event.getY();
        SignatureBezier.MXSignaturePoint point = new SignatureBezier.MXSignaturePoint(lastTouchX, lastTouchY, event.getEventTime(), true, false);
        addPoint(point);
        // Stops the parent from taking over the gesture while the stroke is drawn; onTouchEnd
        // releases it again.
        getParent().requestDisallowInterceptTouchEvent(true);
        return true;
    }

    public boolean onTouchEnd(MotionEvent event) {
        int totalPoints = pendingPoints.size();
        // Pads the stroke to 3k+1 points so the last curve has all four of its points, since k
        // curves sharing endpoints need 3k+1. With 6 points, 5/3 gives 1 curve covering only 4, so
        // k becomes 2, 7 points are expected and 1 is missing. With 4 points nothing is missing
        // and the last point is simply flagged as the end. A single point is padded to 4.
        int expectedPoints = totalPoints - 1;
        expectedPoints = expectedPoints / 3;  //one drawSegment uses 4 points, the last point is reuse for the next segment
        if (totalPoints > (expectedPoints * 3 + 1)) { //leftover points need one more segment
            expectedPoints++;
        }
        expectedPoints = expectedPoints * 3 + 1;
        //expectedPoints must be 4 at least
        expectedPoints = (totalPoints == 1) ? 4 : expectedPoints;
        int missPoints = expectedPoints - pendingPoints.size();
        Log.d("MXSignatureView", "onTouchEnd totalPoints=" + totalPoints + " missPoints=" + missPoints + " expectedPoints=" + expectedPoints);
        //now to supply missing points
        if (missPoints == 0)
            pendingPoints.get(totalPoints - 1).setEndPoint();
        else {
            for (int indx = 0; indx < missPoints; ++indx) {
                boolean isEndTag = indx == missPoints - 1;
                // Each padding point steps 1 pixel and 1 ms further from the release point. That
                // lets addPoint's repeat check, which needs both a new position and a new time,
                // accept it. The last one carries the end flag, and each add lets drawSegment draw
                // the final curve.
                SignatureBezier.MXSignaturePoint point = new SignatureBezier.MXSignaturePoint(
                        event.getX() + indx + 1,
                        event.getY() + indx + 1,
                        event.getEventTime() + indx + 1,
                        false, isEndTag);
                addPoint(point);
            }
        }
        lastTouchX = lastTouchY = 0;
        allPoints.addAll(pendingPoints);
        pendingPoints.clear();
        segmentStart = 0;
        getParent().requestDisallowInterceptTouchEvent(false);
        return true;
    }

    public boolean onTouchMove(MotionEvent event) {
        // Draws any curve that earlier points have completed before the new batch arrives.
        // addPoint also calls drawSegment after every add, and each call draws at most one curve.
        drawSegment();
        // Historical samples batched into this event are added before the current position, so
        // fast strokes keep their in-between points.
        for (int indx = 0; indx < event.getHistorySize(); ++indx) {
            SignatureBezier.MXSignaturePoint point = new SignatureBezier.MXSignaturePoint(
                    event.getHistoricalX(indx),
                    event.getHistoricalY(indx),
                    event.getHistoricalEventTime(indx),
                    false, false);
            addPoint(point);
        }
        SignatureBezier.MXSignaturePoint point = new SignatureBezier.MXSignaturePoint(
                event.getX(),
                event.getY(),
                event.getEventTime(),
                false, false);
        addPoint(point);
        return true;
    }


    @Override
    public boolean save() {
        // Returns true whenever allPoints is not empty, even if no bitmap was available or writing
        // failed. The PNG is written under basePath with a time-based name and then copied by the
        // model to its own image path.
        if (allPoints.size() == 0) {
            return false;
        }

        Bitmap bitmap = getSignatureBitmap();
        if (bitmap != null) {
            String filename = basePath + String.valueOf(System.currentTimeMillis()) + ".png";
            File model_image_file = new File(filename);
            try {
                if (!model_image_file.exists()) {
                    model_image_file.createNewFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(model_image_file));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

            // The cropped bitmap is recycled once it has been compressed to the file.
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }

            model.saveSignatureImage(filename);
        }

        return true;
    }
    //-----------------------------
    //- Property Access
    //-----------------------------

    public ArrayList<SignatureBezier.MXSignaturePoint> getAllPoints() {
        return allPoints;
    }

    /**
     * Returns null when nothing has been drawn into the cache yet or when allPoints is empty.
     */
    public Bitmap getSignatureBitmap() {
        if (cacheBitmap != null) {
            RectF rect = getValidRect();
            // The rect is the whole view limited to the cache bitmap's size, so the crop copies the
            // part of the cache bitmap that the view covers.
            if (rect != null)
                rect.intersect(0, 0, cacheBitmap.getWidth(), cacheBitmap.getHeight());
            if (rect != null && !rect.isEmpty())
                return Bitmap.createBitmap(cacheBitmap, (int) rect.left, (int) rect.top, (int) rect.width(), (int) rect.height());
        }
        return null;
    }

    public String getSignatureImageFile() {
        // Each call returns the path of a fresh copy of the model's image, not the model's own
        // file.
        return model.getCloneSignatureFile();
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    public void setStrokeColor(int color) {
        // Changing the color or width redraws every stored stroke so that the whole signature
        // takes the new style.
        strokeColor = color;
        replayPoints();
    }

    public void setStrokeWidth(float width) {
        strokeWidth = width;
        replayPoints();
    }

    /**
     * The copy is needed because clear() empties allPoints. When no bitmap exists, clear() returns
     * early, so allPoints is also cleared directly. Points re-added while the view has no size are
     * kept but not drawn.
     */
    private void replayPoints() {
        ArrayList<SignatureBezier.MXSignaturePoint> points = new ArrayList<SignatureBezier.MXSignaturePoint>();
        points.addAll(allPoints);
        clear();
        allPoints.clear();
        for (SignatureBezier.MXSignaturePoint point : points) {
            boolean isEndPoint = point.isEndPoint();
            addPoint(point);
            if (isEndPoint) {
                this.allPoints.addAll(pendingPoints);
                this.pendingPoints.clear();
                this.segmentStart = 0;
            }
        }
    }

    private RectF getValidRect() {
        if (allPoints.size() == 0) {
            return null;
        }
        return new RectF(0, 0, getWidth(), getHeight());
    }

    public void clear() {
        // Before anything has been drawn, this returns without clearing, so stored points remain.
        if (cacheCanvas == null)
            return;
        allPoints.clear();
        pendingPoints.clear();
        cacheCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        cleared = true;
        invalidate();
    }

    //-----------------------------
    //- Private & Protected Methods
    //-----------------------------
    boolean cleared;

    /**
     * The cache bitmap is created the first time it is needed, at the view's current size, and
     * nothing is drawn while the view has no size.
     */
    private void drawBezier(SignatureBezier curve, float startWidth, float endWidth) {
        if (getWidth() == 0 || getHeight() == 0)
            return;
        if (cacheBitmap == null) {
            cacheBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            cacheCanvas = new Canvas(cacheBitmap);
        }
        curve.draw(cacheCanvas, paint, startWidth, endWidth);
    }

    private void drawSegment() {
        if (pendingPoints.size() >= 4 && segmentStart + 4 <= pendingPoints.size()) {
            SignatureBezier.MXSignaturePoint startPoint = pendingPoints.get(segmentStart);
            SignatureBezier.MXSignaturePoint p2 = pendingPoints.get(segmentStart + 1);
            SignatureBezier.MXSignaturePoint p3 = pendingPoints.get(segmentStart + 2);
            SignatureBezier.MXSignaturePoint endPoint = pendingPoints.get(segmentStart + 3);
            SignatureBezier bezier = new SignatureBezier(startPoint, p2, p3, endPoint);
            bezier.setColor(strokeColor);

            // Velocity is smoothed by averaging with the previous curve's value. For example, 30
            // pixels over 20 ms gives 1.5; averaged with a lastVelocity of 3 that is 2.25, and a
            // base width of 5 then gives 2.22. Faster strokes therefore draw thinner.
            float velocity = 0.5f * endPoint.velocityFrom(startPoint) + 0.5f * lastVelocity;
            float newWidth = clampWidth(strokeWidth / velocity);
            drawBezier(bezier, lastWidth, newWidth);
            invalidate();

            // update for next bezier
            lastWidth = newWidth;
            lastVelocity = velocity;
            // next segment starts at the last point of this bezier
            segmentStart += 3;
            cleared = false;
        } else if (pendingPoints.size() > 0) {
            // All four control points here are the first pending point, so the curve's length is 0
            // and its draw loop paints nothing; only invalidate takes effect.
            SignatureBezier.MXSignaturePoint start = pendingPoints.get(0);
            SignatureBezier.MXSignaturePoint end = pendingPoints.get(0);
            //not enough points for one segment, just make position equals to start and end,
            //logic will not be changed. just means one segment start and end are placed at same location
            SignatureBezier bezier = new SignatureBezier(start, start, end, end);
            float newWidth = clampWidth(strokeWidth / end.velocityFrom(start));
            drawBezier(bezier, lastWidth, newWidth);
            invalidate();
        }
    }

    /**
     * A point joins pendingPoints only when it differs from the last one both in position and in
     * time, while the first point of a stroke is always taken. drawSegment runs after every call,
     * whether or not the point was kept.
     */
    private void addPoint(SignatureBezier.MXSignaturePoint point) {
        if (pendingPoints.size() > 0) {
            SignatureBezier.MXSignaturePoint last = pendingPoints.get(pendingPoints.size() - 1);
            //ignore repeat points
            if ((last.x != point.x || last.y != point.y) && last.time != point.time) {
                pendingPoints.add(point);
            }
        } else {
            pendingPoints.add(point);
        }
        drawSegment();
    }

    /**
     * Limits widths to the range 1 to 20 pixels: 50 becomes 20 and 0.5 becomes 1.
     */
    private float clampWidth(float width) {
        float maxWidth = 20.0f;
        float newWidth = width > maxWidth ? maxWidth : width;
        newWidth = newWidth < 1 ? 1 : newWidth;
        return newWidth;
    }
}
