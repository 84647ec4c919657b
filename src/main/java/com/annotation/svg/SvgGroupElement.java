/*
 * Holds child elements and draws them under one uniform scale and one rotation, both pivoting on
 * the center of the children's combined bounding box. getChildrenBounds supplies that box, and
 * applyTransform, getBounds and getDescription all derive their pivot from it. getBounds and
 * getDescription also overwrite the stored center with that pivot. getDescription emits an SVG g
 * element carrying a matching transform attribute, followed by each child's own description.
 * collectFiles and isImageElement gather file references from the children.
 */
package com.annotation.svg;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class SvgGroupElement extends SvgElement {
    private float rotation = 0.0f;
    protected PointF center = new PointF();
    /**
     * Group zoom factor, written only by setScale2 in this class.
     */
    private float scale = 1.0f;
    private View view = null;

    /**
     * Translate to the pivot, scale, rotate, translate back: a point p lands at pivot + S·R·(p −
     * pivot), so zoom and rotation (in degrees) happen around the children's center rather than
     * the canvas origin.
     */
    protected void applyTransform(Canvas canvas) {
        RectF bounds = getChildrenBounds();
        PointF pf = new PointF(bounds.centerX(), bounds.centerY());
        canvas.translate(pf.x, pf.y);
        canvas.scale(scale, scale);
        canvas.rotate(rotation);
        canvas.translate(-pf.x, -pf.y);
    }

    protected void drawChildren(Canvas canvas, boolean drawGrayImage) {
        if (!isSelectable())
            return;

        // save/restore keep the group transform from leaking into whatever is drawn after the
        // group.
        canvas.save();
        applyTransform(canvas);

        // Draw children.
        for (SvgElement element : getChildren()) {
            // Each child's selected flag is cleared for its draw call and put back afterwards, so
            // the group controls how children appear.
            boolean isSelected = element.isSelected();
            element.setSelected(false);
            // Gray drawing applies only to children with Image style, and the cast relies on that
            // style meaning SvgImageElement.
            if (element.getDrawStyle() == ShapeDrawStyle.Image && drawGrayImage)
                ((SvgImageElement) element).drawWithPaint(canvas, element.getGrayPaint());
            else
                element.drawContent(canvas);
            element.setSelected(isSelected);
        }

        canvas.restore();
    }

    public PointF getCenter() {
        return center;
    }

    public float getRotation() {
        return rotation;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Starts from an empty rect, so the first non-empty child box becomes the bounds; with no
     * usable children the result is (0,0,0,0). Audio children are left out, and so is any child
     * whose getBounds throws.
     */
    public RectF getChildrenBounds() {
        RectF bounds = new RectF();
        for (SvgElement svgElement : getChildren()) {
            try {
                if (!(svgElement instanceof SvgAudioElement))
                    bounds.union(svgElement.getBounds());
            } catch (Exception e) {

            }
        }
        return bounds;
    }

    public String getAttributesString() {
        if (attributes == null || attributes.size() == 0)
            return "";

        // The key is removed from the stored map itself, because getDescription writes its own
        // transform attribute.
        attributes.remove("transform");

        if (attributes.size() == 0)
            return "";

        Boolean first = true;
        StringBuffer attrs = new StringBuffer();
        // Output looks like ` fill="red" stroke="blue" `: a leading space before the first pair
        // and a space after each one.
        for (Map.Entry<String, String> item : attributes.entrySet()) {
            Object key = item.getKey();
            String value = item.getValue();

            if (first) {
                first = false;
                attrs.append(String.format(Locale.US, " %s=\"%s\" ", key, value));
            } else
                attrs.append(String.format(Locale.US, "%s=\"%s\" ", key, value));
        }
        return attrs.toString();
    }

    public void setCenter(PointF center) {
        this.center = center;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public void setScale2(float scale) {
        this.scale = scale;
    }

    public SvgBubbleGroupElement copy() {
        SvgBubbleGroupElement element = new SvgBubbleGroupElement();
        element.copyFrom(this);
        return element;
    }

    @Override
    public ShapeDrawStyle getDrawStyle() {
        return ShapeDrawStyle.None;
    }

    @Override
    public SvgElement.ElementType2 getType() {
        return ElementType2.svgGroup;
    }

    /**
     * Only the width and height of the transformed box are kept, so the post-applied translate and
     * the scaled offset do not matter. E.g. children 0..100 × 0..50 rotated 90 at scale 1 give 50
     * × 100 around (50,25), i.e. (25,-25,75,75).
     */
    @Override
    public RectF getBounds() {
        RectF boundsm = getChildrenBounds();

        RectF bounds = new RectF();
        Matrix m = new Matrix();
        m.postRotate(rotation);
        center.x = boundsm.centerX();
        center.y = boundsm.centerY();
        m.postTranslate(center.x, center.y);
        m.postScale(scale, scale);

        m.mapRect(bounds, boundsm);
        float world_width = bounds.width();
        float world_height = bounds.height();

        return new RectF(center.x - world_width / 2, center.y - world_height / 2, center.x + world_width / 2, center.y + world_height / 2);
    }

    /**
     * Returns false for null lists or no children. A child's folders are appended only when that
     * child reported files. The result is true whenever files is non-empty, including entries
     * present before the call.
     */
    @Override
    public boolean collectFiles(ArrayList<String> folders, ArrayList<String> files) {
        if (folders == null || files == null)
            return false;

        List<SvgElement> children = getChildren();
        if (children == null || children.size() == 0)
            return false;

        Iterator<SvgElement> it = children.iterator();
        while (it.hasNext()) {
            SvgElement svgElement = it.next();

            ArrayList<String> tmpFolder = new ArrayList<String>();
            ArrayList<String> tmpFile = new ArrayList<String>();

            svgElement.collectFiles(tmpFolder, tmpFile);
            if (tmpFile.size() > 0) {
                folders.addAll(tmpFolder);
                files.addAll(tmpFile);
            }
        }

        if (files.size() > 0) {
            return true;
        }

        return false;
    }

    @Override
    public boolean isImageElement() {
        ArrayList<String> files = new ArrayList<String>();
        // The first argument collects folders, so this is true when some child yielded files
        // together with at least one folder entry.
        collectFiles(files, new ArrayList<String>());
        if (files.size() > 0)
            return true;
        return false;
    }

    @Override
    public String getDescription() {
        StringBuffer description = new StringBuffer();
        description.append("<g ");

        String attrsString = getAttributesString();
        if (attrsString.length() > 0)
            description.append(attrsString);

        RectF groupBounds = getChildrenBounds();
        setCenter(new PointF(groupBounds.centerX(), groupBounds.centerY()));

        // translate(c·(1−s)) after scale(s) keeps the center fixed, e.g. c=(100,50), s=2 maps
        // (100,50) to itself; since the scale is uniform, rotation and scale commute, matching
        // applyTransform.
        String mat = String.format(Locale.US, " transform=\"rotate(%.3f, %.3f, %.3f) translate(%.3f, %.3f) scale(%.3f)\"", getRotation(), getCenter().x, getCenter().y, getCenter().x * (1.0 - getScale()), getCenter().y * (1.0 - getScale()), getScale());
        description.append(mat);

        if (getLabel() != null && getLabel().length() > 0) {
            description.append(" id=\"");
            description.append(getLabel());
            description.append("\" ");
        }

        description.append(">");

        if (getChildren() != null && getChildren().size() > 0) {
            for (SvgElement svgElement : getChildren()) {
                String text = svgElement.getDescription();
                if (text != null && text.length() != 0)
                    description.append(text);
            }
        }

        description.append(" </g>");
        return description.toString();
    }

    @Override
    public void copyFrom(SvgElement svgElement) {
        if (svgElement == null || !(svgElement instanceof SvgGroupElement))
            return;

        SvgGroupElement tmp = (SvgGroupElement) svgElement;
        super.copyFrom(tmp);

        rotation = tmp.rotation;
        // The center is copied into a new PointF so the two groups never share it; view is shared
        // by reference.
        center = new PointF(tmp.center.x, tmp.center.y);
        scale = tmp.scale;
        view = tmp.view;
    }

    @Override
    public void drawContent(Canvas canvas) {
        drawChildren(canvas, false);
    }

    @Override
    public void offset(float factorX, float factorY) {
        // Children move by the same amount; getBounds and getDescription later recompute the
        // center from the children anyway.
        center = new PointF(center.x + factorX, center.y + factorY);
        for (SvgElement svgElement : getChildren()) {
            svgElement.offset(factorX, factorY);
        }
    }
}
