/*
 * A text area drawn over another element during signing, whose colours depend on whether the
 * owner's unique id is allowed for the signee. The constructor stores the owner and turns on
 * truncation and vertical centering. The paint getters each build one shadow paint and one stroke
 * paint on first use, then recolour them on every call so the owner's current state is always
 * applied. drawContent fills a rounded background and adds an outline only for owners that are not
 * allowed, while drawAll always outlines before drawing the content and handles. A single
 * top-right resize handle is offered unless the overlay is disabled or the sign stage is 2.
 */
package com.annotation.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;

import java.util.ArrayList;
import java.util.List;

/**
 * A textarea for SVG overlay
 */
public class SignTextareaOverlay extends SVGTextareaElement {
    /**
     * When false, getHandles returns an empty list, so the overlay offers nothing to resize.
     */
    private boolean enabled = true;
    /**
     * getShadowPaint, getPaint and drawContent all read this element's unique id without a null
     * check.
     */
    private SvgElement owner;

    public SignTextareaOverlay(SvgElement owner) {
        this.owner = owner;
        this.truncate = true;
        setCenterVertically(true);
    }

    @Override
    public List<PointF> getHandles() {
        List<PointF> handles = new ArrayList<>();
        if (!enabled)
            return handles;

        if (AnnotationDataMgr.getInstance().getSignStage() == 2)
            return handles;

        // Only the top-right corner is exposed, so in practice onMove is driven by its third
        // branch.
        handles.add(new PointF(posX + width, posY));                     // top-right
        return handles;
    }

    @Override
    protected Paint getShadowPaint() {
        if (null == shadowPaint) {
            shadowPaint = new Paint();
            shadowPaint.setAntiAlias(true);
            shadowPaint.setStyle(Paint.Style.FILL);
            shadowPaint.setColor(Color.parseColor("#FFC107"));
        }
        // Allowed owners get the amber shadow, and all others get light grey.
        if (isSigneeAllowed(owner.getUniqueId())) {
            shadowPaint.setColor(Color.parseColor("#FFC107"));
        } else {
            shadowPaint.setColor(Color.parseColor("#F0F0F5"));
        }
        return shadowPaint;
    }

    @Override
    protected Paint getPaint() {
        if (null == strokePaint) {
            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            // Stroke width scales with screen density: 2 units wide when allowed and 1 unit when
            // not.
            strokePaint.setStrokeWidth(2 * AnnotationDataMgr.getInstance().getDensity());
            strokePaint.setColor(Color.parseColor("#5252E5"));
        }

        if (isSigneeAllowed(owner.getUniqueId())) {
            strokePaint.setStrokeWidth(2 * AnnotationDataMgr.getInstance().getDensity());
            strokePaint.setColor(Color.parseColor("#5252E5"));
        } else {
            strokePaint.setStrokeWidth(1 * AnnotationDataMgr.getInstance().getDensity());
            strokePaint.setColor(Color.parseColor("#C8C8C8"));
        }
        return strokePaint;
    }

    @Override
    public void setText(String text) {
        super.setText(text);
    }

    @Override
    public void setHeight(float height) {
        super.setHeight(height);
    }

    @Override
    public void onMove(float x, float y) {
        // Each branch matches the last hit point exactly to one corner, moves that corner to x,y
        // and keeps the opposite corner fixed. Example: a top-right hit at (100,0) with posX 0 and
        // width 100, dragged to (120,10), gives width 120, height 10 smaller and posY 10. A hit
        // point that matches no corner changes no bounds, although the hit point is still updated.
        if (hitPoint.x == posX &&
                hitPoint.y == posY) {
            width = width + hitPoint.x - x;
            height = height + hitPoint.y - y;
            posX = x;
            posY = y;
        } else if (hitPoint.x == posX &&
                hitPoint.y == posY + height) {
            width = width + hitPoint.x - x;
            height = height - hitPoint.y + y;
            posX = x;
        } else if (hitPoint.x == posX + width &&
                hitPoint.y == posY) {
            width = width - hitPoint.x + x;
            height = height + hitPoint.y - y;
            posY = y;
        } else if (hitPoint.x == posX + width &&
                hitPoint.y == posY + height) {
            width = width - hitPoint.x + x;
            height = height - hitPoint.y + y;
        }

        updatePath(); // rebuild the path from the new bounds

        // Storing the new point keeps it on the moved corner, so the next onMove call matches the
        // same branch.
        this.hitPoint.x = x;
        this.hitPoint.y = y;
    }

    @Override
    public void setWidth(float width) {
        super.setWidth(width);
    }

    public void setEnabled(boolean b) {
        this.enabled = b;
    }

    @Override
    public void drawContent(Canvas canvas) {
        // The shadow fill goes first so the text drawn by the parent lies on top, and the outline
        // is added only for owners that are not allowed.
        canvas.drawRoundRect(getBounds(), 3, 3, getShadowPaint());
        if (!isSigneeAllowed(owner.getUniqueId())) {
            canvas.drawRoundRect(getBounds(), 3, 3, getPaint());
        }
        super.drawContent(canvas);
    }

    @Override
    public void drawAll(Canvas canvas) {
        // Unlike drawContent, this always draws the outline, followed by the content and then the
        // resize handle.
        canvas.drawRoundRect(getBounds(), 3, 3, getShadowPaint());
        canvas.drawRoundRect(getBounds(), 3, 3, getPaint());
        drawContent(canvas);
        drawHandles(canvas);
    }
}
