/*
 * Draws a circle given by a center and a radius. The setters only store values, so updatePath must
 * run before a new shape shows, except that drawContent builds the path itself when none exists
 * yet. updatePath reuses an existing Path by rewinding it rather than allocating a new one.
 * Nothing is drawn when the element is not selectable, and a null fill or stroke paint is skipped.
 */
package com.annotation.svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

public class SvgCircleElement extends SvgElement {
    private float centerX;
    private float centerY;
    private float radius;

    @Override
    public void updatePath() {
        if (path == null) {
            path = new Path();
        } else {
            path.rewind();
        }
        path.addCircle(getCenterX(), getCenterY(), getRadius(), Path.Direction.CW);
        this.setPath(path);
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getRadius() {
        return radius;
    }

    @Override
    public String getDescription() {
        // Circles produce no SVG text, and callers get null.
        return null;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    public ShapeDrawStyle getDrawStyle() {
        return ShapeDrawStyle.None;
    }

    @Override
    public ElementType2 getType() {
        return ElementType2.svgCircle;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void copyFrom(SvgElement other) {
        super.copyFrom(other);

        SvgCircleElement circle = (SvgCircleElement) other;
        this.centerX = circle.centerX;
        this.centerY = circle.centerY;
        this.radius = circle.radius;
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (!isSelectable()) {
            return;
        }
        if (path == null) {
            updatePath();
        }

        if (path == null) {
            return;
        }

        // Fill is drawn before stroke, so the outline stays on top.
        Paint fillPaint = this.createFillPaint();
        if (fillPaint != null) {
            canvas.drawPath(path, fillPaint);
        }

        Paint strokePaint = this.createStrokePaint();
        if (strokePaint != null) {
            canvas.drawPath(path, strokePaint);
        }
    }

    @Override
    public void offset(float offsetX, float offsetY) {
        // Unlike the setters, moving the center rebuilds the path at once.
        this.centerX += offsetX;
        this.centerY += offsetY;
        updatePath();
    }
}
