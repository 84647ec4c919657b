/*
 * A signing checkbox drawn as an image whose picture follows its checked state. setChecked swaps
 * the image resource between the checked and empty paths held by AnnotationDataMgr, turning
 * selection off around the swap. It also records the state as "1" or "0" in the attributes map,
 * and copyFrom replays the source's state through setChecked so a copy gets the matching image.
 * The current sign stage chooses between a plain content draw and a borderless full draw. Moves
 * that would leave the drawable area are refused, while highlight colour and rotatability both
 * follow the checked flag.
 */
package com.annotation.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.util.HashMap;

public class SignCheckboxElement extends SvgImageElement {

    /**
     * Checked state; isRotatable returns it too, so only a checked box reports itself as
     * rotatable.
     */
    private boolean checked;

    @Override
    protected Paint getHighlightPaint() {
        // The paint is built once and reused, and its colour is set again on every call below.
        if (null == highlightPaint) {
            highlightPaint = new Paint();
            highlightPaint.setAntiAlias(true);
            highlightPaint.setStyle(Paint.Style.FILL);
            highlightPaint.setColor(Color.parseColor("#FFC107"));
        }

        // Only an allowed, unchecked box is highlighted amber; all others get white.
        if (isSigneeAllowed(getUniqueId()) && !isChecked()) {
            highlightPaint.setColor(Color.parseColor("#FFC107"));
        } else {
            highlightPaint.setColor(Color.parseColor("#ffffff"));
        }

        return highlightPaint;
    }

    @Override
    public ShapeDrawStyle getDrawStyle() {
        return ShapeDrawStyle.Sign;
    }

    @Override
    public boolean isRotatable() {
        return checked;
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public RectF getBounds() {
        // The image bounds grow by 15 on every side, so 10,10,40,40 becomes -5,-5,55,55.
        RectF rectF = super.getBounds();

        float extend = 15;
        return new RectF(
                rectF.left - extend,
                rectF.top - extend,
                rectF.right + extend,
                rectF.bottom + extend);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;

        // Selection is turned off before the resource path and name change and turned back on
        // afterwards.
        setSelected2(false);
        String path;
        if (checked) {
            path = AnnotationDataMgr.getInstance().getCheckCheckedPath();
        } else {
            path = AnnotationDataMgr.getInstance().getCheckEmptyPath();
        }
        setResourcePath(path);
        setResourceName(org.apache.commons.io.FilenameUtils.getName(path));
        setSelected2(true);

        // The attributes map is created on demand so the value can be stored even on a fresh
        // element.
        if (null == attributes) attributes = new HashMap<>();
        attributes.put("sign-checkbox-value", checked ? "1" : "0");
    }

    @Override
    public void copyFrom(SvgElement element) {
        super.copyFrom(element);
        if (element instanceof SignCheckboxElement) {
            setChecked(((SignCheckboxElement) element).checked);
        }
    }

    @Override
    public void drawContent(Canvas canvas) {
        // Stages 1, 2 and 4 take the full draw with the border hidden, and any other stage draws
        // only the content.
        if (AnnotationDataMgr.getInstance().getSignStage() != 1 &&
                AnnotationDataMgr.getInstance().getSignStage() != 2 &&
                AnnotationDataMgr.getInstance().getSignStage() != 4) {
            super.drawContent(canvas);
        } else {
            showBorder = false;
            super.drawAll(canvas);
        }
    }

    @Override
    public void offset(float deltaX, float deltaY) {
        // The moved box is checked against the drawable area, and a move that would leave it is
        // dropped whole rather than clamped. While no drawable area is set, every move passes.
        RectF newRectF = new RectF(posX + deltaX, posY + deltaY, posX + width + deltaX, posY + height + deltaY);
        if (AnnotationDataMgr.getInstance().getDrawableRectF() != null &&
                !AnnotationDataMgr.getInstance().getDrawableRectF().contains(newRectF)) {
            return;
        }
        super.offset(deltaX, deltaY);
    }

    @Override
    public void drawAll(Canvas canvas) {
        // The border flag is set before the parent draw, so it overrides the false value that
        // drawContent sets in some stages.
        showBorder = true;
        super.drawAll(canvas);
    }

    @Override
    public void dragBy(float dx, float dy, boolean reset) {
        if (reset) {
            offset(posX, posY);
        } else {
            // A plain drag calls the parent offset directly and so skips this class's
            // drawable-area check.
            super.offset(dx, dy);
        }
    }

    @Override
    public int getLevel() {
        // Level 100, above the signature (60), title (70) and badge (80) levels.
        return 100;
    }
}
