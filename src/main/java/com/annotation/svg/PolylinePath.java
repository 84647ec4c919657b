/*
 * Draws an open chain of straight lines through an ordered list of points. updatePath rebuilds the
 * Android Path from the points, offset rebuilds it after moving them, and drawing builds it lazily
 * when missing. Unlike the polygon variant, this path is never closed.
 */
package com.annotation.svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.util.ArrayList;
import java.util.List;

public class PolylinePath extends SvgElement {

    private ArrayList<PointF> points = new ArrayList<>();


    @Override
    public void updatePath() {
        if (this.path == null) {
            this.path = new Path();
        } else {
            this.path.rewind();
        }
        // The first point becomes a moveTo and each later point a lineTo, so a single point yields
        // a path with no visible segment.
        boolean bFirstPoint = true;
        for (PointF point : getPoints()) {
            if (bFirstPoint) {
                path.moveTo(point.x, point.y);
                bFirstPoint = false;
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        setPath(this.path);
    }

    public void addPoint(float x, float y) {
        points.add(new PointF(x, y));
    }

    public List<PointF> getPoints() {
        return points;
    }

    @Override
    public ShapeDrawStyle getDrawStyle() {
        return ShapeDrawStyle.None;
    }

    @Override
    public ElementType2 getType() {
        return ElementType2.svgPolyline;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public void copyFrom(SvgElement e) {
        super.copyFrom(e);
        // The cast requires e to be a PolylinePath. Each point is copied into a new PointF so the
        // two elements do not share points.
        PolylinePath polyline = (PolylinePath) e;
        this.points = new ArrayList<>(polyline.getPoints().size());
        for(PointF p : polyline.getPoints())  {
            this.points.add(new PointF(p.x, p.y));
        }
    }

    @Override
    public void drawContent(Canvas canvas) {
        if(!isSelectable()) return;
        if (this.path == null) {
            updatePath();
        }
        Paint paint = createFillPaint();

        if (paint != null)
            canvas.drawPath(this.path, paint);
        paint = getStrokePaint();
        if (paint != null) {
            canvas.drawPath(this.path, paint);
        }
    }

    /**
     * Moves every point in place by the same delta, so (2,3) with dx 5 and dy -1 becomes (7,2),
     * then rebuilds the path.
     */
    @Override
    public void offset(float dx, float dy) {
        for(PointF p : points) {
            p.x += dx;
            p.y += dy;
        }
        updatePath();
    }

    @Override
    public String getDescription() {
        return null;
    }
}
