package com.annotation.svg;

import android.annotation.SuppressLint;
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
 * A rect SVG element
 */
@SuppressLint("DefaultLocale")
public class RectElement extends SvgElement {
    /**
     * the rect width
     */
    private float width;
    /**
     * the rect height
     */
    private float height;
    /**
     * the round x
     */
    private float rx;
    /**
     * the round y
     */
    private float ry;
    /**
     * the rect left
     */
    private float posX;
    /**
     * the rect top
     */
    private float posY;

    /**
     * {@inheritDoc}
     */
    @Override
    public void updatePath() {
        // Reuses the existing path object when present so holders of the previous reference see
        // the rebuilt shape; rewind clears it but keeps its internal storage.
        Path path = this.path;
        if (path == null) {
            this.path = new Path();
        } else {
            path.rewind();
        }

        RectF rectF = new RectF();
        rectF.top = getTop();
        rectF.bottom = getTop() + getHeight();
        rectF.left = getLeft();
        rectF.right = getLeft() + getWidth();

        // The radius is capped at half the shorter side minus one, e.g. a 40x20 rect gives 20/2 -
        // 1 = 9, so corners never meet.
        float expectedRx = Math.min(rectF.height(), rectF.width()) / 2 - 1; // keep the radius below half of the shorter side
        float realRx = Math.min(getRx(), expectedRx);
        // A rect smaller than 2 on either side makes the cap negative; clamping to 0 gives square
        // corners instead of a negative radius.
        if (realRx <= 0) {
            realRx = 0;
        }
        // Only rx drives both corner radii; ry is stored and scaled but never used when building
        // the path.
        this.path.addRoundRect(rectF, realRx, realRx, Path.Direction.CW);

        setPath(this.path);
    }

    /**
     * Get the rect height
     *
     * @return the rect height
     */
    public float getHeight() {
        return height;
    }

    /**
     * Get the round x
     *
     * @return the round x
     */
    public float getRx() {
        return rx;
    }

    /**
     * Get the round y
     *
     * @return the round y
     */
    public float getRy() {
        return ry;
    }

    /**
     * Get the rect width
     *
     * @return the rect width
     */
    public float getWidth() {
        return width;
    }

    /**
     * Get the rect left
     *
     * @return get the rect left
     */
    public float getLeft() {
        return posX;
    }

    /**
     * Get the rect top
     *
     * @return the rect top
     */
    public float getTop() {
        return posY;
    }

    /**
     * Set the rect height
     *
     * @param height the rect height
     */
    public void setHeight(float height) {
        this.height = height;
    }

    /**
     * Set the round x
     *
     * @param rx the round x
     */
    public void setRx(float rx) {
        this.rx = rx;
    }

    /**
     * Four corner handles in the order top-left, bottom-left, top-right, bottom-right; onMove
     * matches the hit point against these same coordinates.
     */
    @Override
    public List<PointF> getHandles() {
        List<PointF> handles = new ArrayList<>();
        handles.add(new PointF(posX, posY));                             // top-left
        handles.add(new PointF(posX, posY + height));                    // bottom-left
        handles.add(new PointF(posX + width, posY));                     // top-right
        handles.add(new PointF(posX + width, posY + height));            // bottom-right
        return handles;
    }

    /**
     * Set the round y
     *
     * @param ry the round y
     */
    public void setRy(float ry) {
        this.ry = ry;
    }

    /**
     * Set the rect width
     *
     * @param width the rect width
     */
    public void setWidth(float width) {
        this.width = width;
    }

    /**
     * Set the rect left
     *
     * @param posX the rect left
     */
    public void setLeft(float posX) {
        this.posX = posX;
    }

    /**
     * Set the rect top
     *
     * @param posY the rect top
     */
    public void setTop(float posY) {
        this.posY = posY;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ShapeDrawStyle getDrawStyle() {
        return ShapeDrawStyle.Rect;
    }

    @Override
    public ElementType2 getType() {
        return ElementType2.svgRect;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Resizes from whichever corner equals the last hit point exactly, moving that corner to (x,
     * y) while the opposite corner stays fixed. A hit point matching no corner changes no bounds
     * but still rebuilds the path and becomes (x, y).
     */
    @Override
    public void onMove(float x, float y) {
        if (hitPoint.x == posX &&
                hitPoint.y == posY) {
            // Dragging the top-left corner from (10,10) to (4,6) with width 20 gives width 20 + 10
            // - 4 = 26, and the left edge becomes 4.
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

        // The hit point follows the dragged corner so the next move matches the corner's new
        // coordinates.
        this.hitPoint.x = x;
        this.hitPoint.y = y;
    }

    @Override
    public void setScale(float s) {
        // The base scale is applied first, then every geometric field is multiplied, including
        // both radii.
        super.setScale(s);
        posX *= s;
        posY *= s;
        rx *= s;
        ry *= s;
        width *= s;
        height *= s;
    }

    @Override
    public String getDisplayText() {
        StringBuffer sb = new StringBuffer();
        String borderColor = "none";
        if (getStrokeColor() != null) {
            int red = Color.red(getStrokeColor());
            int greed = Color.green(getStrokeColor());
            int blue = Color.blue(getStrokeColor());
            borderColor = String.format(Locale.US, "rgb(%d,%d,%d)", red, greed, blue);
        }

        String fillColor = "none";
        if (getFillColor() != null) {
            int red = Color.red(getFillColor());
            int greed = Color.green(getFillColor());
            int blue = Color.blue(getFillColor());
            fillColor = String.format(Locale.US, "rgb(%d,%d,%d)", red, greed, blue);
        }
        String strokeCapOut = (getStrokeCap() == Paint.Cap.ROUND) ? "round" : "butt";
        // Alpha in 0..255 is mapped to the 0..1 opacity range, e.g. 128 gives about 0.502.
        Double alpha = (getAlpha() * 1.0) / 255;
        // Stroke width is truncated to an int and written as both stroke-width and
        // stroke-miterlimit.
        sb.append(String.format(Locale.US, "style=\"fill:%s;stroke:%s;stroke-opacity:%f;stroke-width:%d;stroke-linecap:%s;stroke-linejoin:%s;stroke-miterlimit:%d;\"",
                fillColor, borderColor, alpha, (int) getStrokeWidth(), strokeCapOut, "round", (int) getStrokeWidth()));
        return sb.toString();
    }

    @Override
    public String getDescription() {
        RectF rectF = new RectF();
        rectF.top = getTop();
        rectF.bottom = getTop() + getHeight();
        rectF.left = getLeft();
        rectF.right = getLeft() + getWidth();

        // Same radius cap as updatePath, so the written rx and ry match the drawn corners.
        float expectedRx = Math.min(rectF.height(), rectF.width()) / 2 - 1; // keep the radius below half of the shorter side
        float realRx = Math.min(getRx(), expectedRx);
        if (realRx <= 0) {
            realRx = 0;
        }

        String str;
        // Plain rects omit rx and ry; otherwise the capped radius is written for both.
        if (rx == 0 && ry == 0) {
            str = String.format(Locale.US, "<rect x=\"%d\" y=\"%d\"  width=\"%d\" height=\"%d\" %s/>", (int) posX, (int) posY, (int) width, (int) height, getDisplayText());
        } else {
            str = String.format(Locale.US, "<rect x=\"%d\" y=\"%d\" rx=\"%d\" ry=\"%d\"  width=\"%d\" height=\"%d\" %s/>", (int) posX, (int) posY, (int) realRx, (int) realRx, (int) width, (int) height, getDisplayText());
        }
        return str;
    }

    @Override
    public void copyFrom(SvgElement element) {
        super.copyFrom(element);
        // Throws ClassCastException if the source is not a RectElement.
        final RectElement re = (RectElement) element;
        this.posX = re.posX;
        this.posY = re.posY;
        this.width = re.width;
        this.height = re.height;
        this.rx = re.rx;
        this.ry = re.ry;
    }

    @Override
    public void drawContent(Canvas canvas) {
        // Unselectable rects are not drawn at all.
        if (!isSelectable())
            return;
        // must draw path if not initialized
        if (path == null) {
            updatePath();
        }

        final Paint paint = getPaint();
        if (paint != null) {
            canvas.drawPath(path, paint);
        }
    }

    @Override
    public void offset(float deltaX, float deltaY) {
        posX += deltaX;
        posY += deltaY;
        updatePath();
    }
}
