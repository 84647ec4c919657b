/*
 * Models an axis-aligned ellipse as a center plus two radii, and turns them into a closed oval
 * Path, four drag handles at the corners of its bounding box, and an SVG ellipse tag. onMove and
 * offset change the center or radii and then call updatePath. setScale rescales the numbers
 * without rebuilding the path. drawContent builds the path only when none exists yet. Dragging
 * works only because onMove tests hitPoint against the same corner values, by exact equality, that
 * getHandles hands out.
 */
package com.annotation.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Used for drawing a ellipse on canvas.
 */
public class SvgEllipseElement extends SvgElement {
    /**
     * Center and half-axes of the ellipse; onMove keeps the radii non-negative through Math.abs,
     * but the setters store any value as given.
     */
    private float centerX = 0;
    private float centerY = 0;
    private float radiusX = 0;
    private float radiusY = 0;

    @Override
    public void updatePath() {
        // The existing Path is rewound and refilled rather than replaced, so each rebuild during a
        // drag reuses the same object.
        if (path == null) {
            path = new Path();
        } else {
            path.rewind();
        }

        // The box spans center ± radius on each axis, e.g. center (100,50) with radii (40,20)
        // gives left 60, top 30, right 140, bottom 70.
        RectF rectF = new RectF();
        rectF.top = getCenterY() - getRadiusY();
        rectF.bottom = getCenterY() + getRadiusY();
        rectF.left = getCenterX() - getRadiusX();
        rectF.right = getCenterX() + getRadiusX();
        path.addOval(rectF, Path.Direction.CCW);
        setPath(path);
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getRadiusX() {
        return radiusX;
    }

    public float getRadiusY() {
        return radiusY;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public void setRadiusX(float radiusX) {
        this.radiusX = radiusX;
    }

    public void setRadiusY(float radiusY) {
        this.radiusY = radiusY;
    }

    @Override
    public List<PointF> getHandles() {
        List<PointF> handles = new ArrayList<PointF>(4);
        // The handles go top left, bottom left, bottom right, top right.
        // onMove matches the current handle against these corners.
        handles.add(new PointF(getCenterX() - getRadiusX(), getCenterY() - getRadiusY()));
        handles.add(new PointF(getCenterX() - getRadiusX(), getCenterY() + getRadiusY()));
        handles.add(new PointF(getCenterX() + getRadiusX(), getCenterY() + getRadiusY()));
        handles.add(new PointF(getCenterX() + getRadiusX(), getCenterY() - getRadiusY()));
        return handles;
    }

    @Override
    public ShapeDrawStyle getDrawStyle() {
        return ShapeDrawStyle.Ellipse;
    }

    @Override
    public SvgElement.ElementType2 getType() {
        return ElementType2.svgEllipse;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Drags one corner handle while the opposite corner stays fixed. The handle is found by exact
     * float equality with a corner of the current box, so hitPoint must hold the values
     * getHandles produced. If no corner matches, the shape is unchanged but the path is still
     * rebuilt.
     */
    @Override
    public void onMove(float x, float y) {
        // The box is taken from the values before the move, because both the corner match and the
        // fixed opposite corner are read from it.
        RectF rectF = new RectF();
        rectF.top = getCenterY() - getRadiusY();
        rectF.bottom = getCenterY() + getRadiusY();
        rectF.left = getCenterX() - getRadiusX();
        rectF.right = getCenterX() + getRadiusX();
        if ((hitPoint.x) == rectF.left && (hitPoint.y) == rectF.top) {
            // top left handle is moved, the bottom right handle is fixed.
            centerX = (x + rectF.right) / 2;
            centerY = (y + rectF.bottom) / 2;
            radiusX = Math.abs(x - rectF.right) / 2;
            radiusY = Math.abs(y - rectF.bottom) / 2;
            // hitPoint is recomputed with the same center minus or plus radius arithmetic that
            // builds the box, so the equality test finds this corner again on the next call.
            hitPoint.x = centerX - radiusX;
            hitPoint.y = centerY - radiusY;
        } else if ((hitPoint.x) == rectF.left && (hitPoint.y) == rectF.bottom) {
            // bottom left handle is moved, the top right handle is fixed.
            centerX = (x + rectF.right) / 2;
            centerY = (y + rectF.top) / 2;
            radiusX = Math.abs((x - rectF.right) / 2);
            radiusY = Math.abs((y - rectF.top) / 2);
            hitPoint.x = centerX - radiusX;
            hitPoint.y = centerY + radiusY;
        } else if ((hitPoint.x) == rectF.right && (hitPoint.y) == rectF.bottom) {
            // bottom right handle is selected.
            centerX = (x + rectF.left) / 2;
            centerY = (y + rectF.top) / 2;
            radiusX = Math.abs((x - rectF.left) / 2);
            radiusY = Math.abs((y - rectF.top) / 2);
            hitPoint.x = centerX + radiusX;
            hitPoint.y = centerY + radiusY;
        } else if ((hitPoint.x) == rectF.right && (hitPoint.y) == rectF.top) {
            // top right handle is selected.
            centerX = (x + rectF.left) / 2;
            centerY = (y + rectF.bottom) / 2;
            radiusX = Math.abs((x - rectF.left) / 2);
            radiusY = Math.abs((y - rectF.bottom) / 2);
            hitPoint.x = centerX + radiusX;
            hitPoint.y = centerY - radiusY;
        }

        // Runs even when no corner matched, so the path always reflects the current fields.
        updatePath();
    }

    /**
     * Scaling is about the canvas origin, so the center moves as well as the size: center (10,20)
     * with radii (5,5) at scale 2 becomes center (20,40) with radii (10,10); no updatePath follows
     * here.
     */
    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        centerX = centerX * scale;
        centerY = centerY * scale;
        radiusX = radiusX * scale;
        radiusY = radiusY * scale;
    }

    @Override
    public String getDisplayText() {
        StringBuffer displayText = new StringBuffer();
        String strokeColor = "none";
        if (getStrokeColor() != null)
            strokeColor = String.format(Locale.US, "rgb(%d,%d,%d)", Color.red(getStrokeColor()), Color.green(getStrokeColor()), Color.blue(getStrokeColor()));

        String fillColor = "none";
        if (getFillColor() != null)
            fillColor = String.format(Locale.US, "rgb(%d,%d,%d)", Color.red(getFillColor()), Color.green(getFillColor()), Color.blue(getFillColor()));

        String strokeLineCap;
        if (getStrokeCap() == Paint.Cap.ROUND) {
            strokeLineCap = "round";
        } else {
            strokeLineCap = "butt";
        }

        // Colors lose their alpha channel; opacity comes from getAlpha() / 255, e.g. 127 gives
        // 0.498039. The stroke width is truncated to an int and repeated as the miter limit.
        displayText.append(String.format(Locale.US, "style=\"fill:%s;stroke:%s;stroke-opacity:%f;stroke-width:%d;stroke-linecap:%s;stroke-linejoin:%s;stroke-miterlimit:%d;\"",
                fillColor, strokeColor, getAlpha() * 1.0 / 255.0, (int) (getStrokeWidth()), strokeLineCap, "round", (int) getStrokeWidth()));
        return displayText.toString();
    }

    @Override
    public String getDescription() {
        StringBuffer description = new StringBuffer();
        description.append("<ellipse ");
        // %.0f writes whole numbers only, so fractional positions are rounded in the SVG text.
        description.append(String.format(Locale.US, "cx=\"%.0f\" cy=\"%.0f\" ", centerX, centerY));
        description.append(String.format(Locale.US, "rx=\"%.0f\" ry=\"%.0f\" ", radiusX, radiusY));
        description.append(getDisplayText());
        description.append(" />");
        return description.toString();
    }

    @Override
    public void copyFrom(SvgElement svgShape) {
        super.copyFrom(svgShape);
        // super.copyFrom runs before the cast, so a non-ellipse argument throws ClassCastException
        // after the shared state has already been copied.
        SvgEllipseElement ellipse = (SvgEllipseElement) svgShape;
        centerX = ellipse.centerX;
        centerY = ellipse.centerY;
        radiusX = ellipse.radiusX;
        radiusY = ellipse.radiusY;
    }

    @Override
    public void drawContent(Canvas canvas) {
        // An element that is not selectable is not drawn at all.
        if (!isSelectable())
            return;
        if (path == null)
            updatePath();
        Paint p = getPaint();
        if (p != null)
            canvas.drawPath(path, p);
    }

    @Override
    public void offset(float factorX, float factorY) {
        // Only the center shifts; the radii, and so the size, stay the same.
        centerX = centerX + factorX;
        centerY = centerY + factorY;
        updatePath();
    }
}
