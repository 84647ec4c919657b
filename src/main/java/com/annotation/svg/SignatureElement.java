/*
 * A signature field that either draws itself as an image or hands its work to a
 * SignTextareaOverlay held in transform. usesChild chooses between the two from the sign stage and
 * from whether an image resource name is set, and handles, bounds, drawing, offsets and drags all
 * follow that choice. Resizing keeps the saved aspect ratio and enforces a minimum size scaled
 * from the SignDrawer constants. It rejects any size that would leave the drawable area, then
 * copies the accepted box into the overlay. The highlight colour depends on whether the signee is
 * allowed and whether an image is present.
 */
package com.annotation.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.pageview.layer.drawer.SignDrawer;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SignatureElement extends SvgSignatureElement {

    private static final String TAG = SignatureElement.class.getSimpleName();

    public SignatureElement() {
        // Scaling is on from construction, and copyFrom turns it on again after copying.
        this.scaled = true;
    }

    @Override
    public List<PointF> getHandles() {
        // In overlay mode the overlay's handles replace the saved image box.
        if (usesChild() && transform != null)
            return transform.getHandles();

        List<PointF> handles = new ArrayList<>();
        if (AnnotationDataMgr.getInstance().getSignStage() == 2)
            return handles;

        // A single handle at the top-right of the saved box, which onMove treats as the dragged
        // corner.
        handles.add(new PointF(savedX + savedWidth, savedY));        // top-right
        return handles;
    }

    @Override
    protected Paint getHighlightPaint() {
        if (null == highlightPaint) {
            highlightPaint = new Paint();
            highlightPaint.setAntiAlias(true);
            highlightPaint.setStyle(Paint.Style.FILL);
            highlightPaint.setColor(Color.parseColor("#FFC107"));
        }

        // White when the signee is allowed and an image is present, amber when allowed without an
        // image, grey when not allowed.
        if (isSigneeAllowed(getUniqueId()) && isRotatable()) {
            highlightPaint.setColor(Color.parseColor("#ffffff"));
        } else if (isSigneeAllowed(getUniqueId())) {
            highlightPaint.setColor(Color.parseColor("#FFC107"));
        } else {
            highlightPaint.setColor(Color.parseColor("#969699"));
        }
        return highlightPaint;
    }

    @Override
    public ShapeDrawStyle getDrawStyle() {
        return ShapeDrawStyle.Sign;
    }

    @Override
    public boolean isRotatable() {
        // True only when a resource name exists and is not the literal text "null".
        return !TextUtils.isEmpty(getResourceName()) &&
                !getResourceName().equals("null");
    }

    @Override
    public void onMove(float x, float y) {
        // The old top is kept so that a rejected resize can restore it.
        float top = this.posY;
        float bottom = this.posY + this.savedHeight;
        float ratio = savedWidth / savedHeight;

        // The top-right corner is dragged: moving right widens the box and moving up heightens it.
        // Example: savedWidth 200, savedHeight 100, hit at (300,50), pointer at (320,40) gives 220
        // and 110 before limits.
        float calWidth = savedWidth - hitPoint.x + x;
        float calHeight = savedHeight + hitPoint.y - y;
        float minWidth = SignDrawer.SIGN_WIDTH * AnnotationDataMgr.getInstance().getScale();
        float minHeight = SignDrawer.SIGN_HEIGHT * AnnotationDataMgr.getInstance().getScale();
        // Below the minimum the width is clamped, and the handle is pinned to the clamped edge
        // instead of following the pointer.
        if (calWidth < minWidth) {
            calWidth = minWidth;
            hitPoint.x = posX + calWidth;
        } else {
            hitPoint.x = x;
        }

        if (calHeight < minHeight) {
            calHeight = minHeight;
            // A clamped height keeps the bottom fixed by moving the top to bottom minus the
            // minimum height.
            this.posY = bottom - minHeight;
            this.hitPoint.y = this.posY;
        } else {
            this.posY = y;
            this.hitPoint.y = this.posY;
        }

        // Width is recomputed from height so the aspect ratio wins; in the example the ratio is 2
        // and 110 * 2 gives 220.
        calWidth = calHeight * ratio;

        RectF rectF = new RectF(posX, posY, posX + calWidth, posY + calHeight);
        // A resize that would leave the drawable area restores the old top and handle and keeps
        // the old size. As in offset, no check is made while the drawable area is null.
        if (AnnotationDataMgr.getInstance().getDrawableRectF() != null &&
                !AnnotationDataMgr.getInstance().getDrawableRectF().contains(rectF)) {
            calWidth = savedWidth;
            hitPoint.x = posX + calWidth;
            this.posY = top;
            this.hitPoint.y = this.posY;
            return;
        }

        // After an accepted resize the saved size and the current size are equal.
        this.savedWidth = calWidth;
        this.savedHeight = calHeight;
        this.width = savedWidth;
        this.height = savedHeight;
        hitPoint.x = posX + calWidth;

        updatePath(); // rebuild the path from the new bounds

        // In overlay mode the overlay receives the same box, so the two stay aligned.
        if (usesChild() && null != transform) {
            transform.setX(posX);
            transform.setY(posY);
            transform.setWidth(width);
            transform.setHeight(height);
            transform.updatePath();
        }
    }

    @Override
    public RectF getBounds() {
        if (usesChild() && null != transform)
            return transform.getBounds();
        else {
            return new RectF(posX, posY, posX + savedWidth, posY + savedHeight);
        }
    }

    protected boolean usesChild() {
        // Overlay mode applies to stage 1 always, and to stages 2 and 3 only when the resource
        // name is empty or "null"; every other case draws the image.
        return AnnotationDataMgr.getInstance().getSignStage() == 1 ||
                ((AnnotationDataMgr.getInstance().getSignStage() == 3 ||
                        AnnotationDataMgr.getInstance().getSignStage() == 2) &&
                        (com.belrazo.isdk.util.TextUtils.isEmpty(getResourceName()) || getResourceName().equals("null")));
    }

    @Override
    public void copyFrom(SvgElement element) {
        super.copyFrom(element);
        this.scaled = true; // always turn on the scale

        // Each copy clones the source's overlay, and when the source has none, the current overlay
        // is kept. A failed clone is only logged.
        SVGTextareaElement source = element.transform;
        if (source != null) {
            try {
                this.transform = (SignTextareaOverlay) source.clone();
            } catch (CloneNotSupportedException e) {
                Log.e(TAG, "Error when clone element", e);
            }
        }
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (usesChild()) {
            // reset is called when no overlay exists yet, before the overlay is drawn.
            if (null == transform)
                reset();
            transform.drawContent(canvas);
        } else {
            super.drawContent(canvas);
        }
    }

    @Override
    public void offset(float deltaX, float deltaY) {
        // A move whose new box would leave the drawable area is dropped whole. While no area is
        // set, every move passes.
        RectF newRectF = new RectF(posX + deltaX, posY + deltaY, posX + width + deltaX, posY + height + deltaY);
        if (AnnotationDataMgr.getInstance().getDrawableRectF() != null &&
                !AnnotationDataMgr.getInstance().getDrawableRectF().contains(newRectF)) {
            return;
        }
        // In overlay mode the overlay moves with the element, so both boxes stay together.
        if (usesChild() && null != transform)
            transform.offset(deltaX, deltaY);
        super.offset(deltaX, deltaY);
    }

    @Override
    public void drawAll(Canvas canvas) {
        if (usesChild()) {
            transform.drawAll(canvas);
        } else {
            // Image mode shows the border and then draws the handles on top.
            showBorder = true;
            super.drawAll(canvas);
            drawHandles(canvas);
        }
    }

    @Override
    public void dragBy(float dx, float dy, boolean reset) {
        if (reset) {
            offset(posX, posY);
        } else {
            // A plain drag moves the overlay and calls the parent offset directly, bypassing this
            // class's drawable-area check.
            if (usesChild() && null != transform)
                transform.offset(dx, dy);
            super.offset(dx, dy);
        }
    }

    @Override
    public int getLevel() {
        // Level 60, the lowest among the sign elements shown.
        return 60;
    }
}
