/*
 * Draws a closed polygon from an ordered list of points, which are its only geometry. updatePath
 * rebuilds the Android Path from the points. setScale and offset change the points in place and
 * rebuild at once, while copyFrom only copies them. Drawing builds the path lazily when none
 * exists yet.
 */
package com.annotation.svg;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.util.ArrayList;
import java.util.List;

public class PolygonPath extends SvgElement {

    private ArrayList<PointF> points = new ArrayList<>();


    @Override
    public void updatePath() {
        if (this.path == null) {
            this.path = new Path();
        } else {
            this.path.rewind();
        }
        // The first point starts the outline and each later one adds an edge. With no points only
        // the close below runs, which leaves an empty path.
        boolean bFirstPoint = true;
        for (PointF point : getPoints()) {
            if (bFirstPoint) {
                path.moveTo(point.x, point.y);
                bFirstPoint = false;
            } else {
                path.lineTo(point.x, point.y);
            }
        }
        // Adds the edge from the last point back to the first, which is what makes this a polygon
        // rather than a polyline.
        path.close();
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
        return ElementType2.svgPolygon;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    /**
     * Multiplies each point in place, so scaling by 2 and then by 0.5 returns the original
     * coordinates apart from float rounding.
     */
    @Override
    public void setScale(float s) {
        super.setScale(s);
        for(PointF p : points) {
            p.x *= s;
            p.y *= s;
        }
        updatePath();
    }

    @Override
    public String getDescription() {
        return null;
    }

    @Override
    public void copyFrom(SvgElement e) {
        super.copyFrom(e);
        // The cast means e must be a PolygonPath. Each point is copied into a new PointF so that
        // moving this copy leaves the source untouched.
        PolygonPath polygon = (PolygonPath) e;
        this.points = new ArrayList<>(polygon.getPoints().size());
        for(PointF p : polygon.getPoints())  {
            this.points.add(new PointF(p.x, p.y));
        }
    }

    @Override
    public void drawContent(Canvas canvas) {
        if(!isSelectable()) return;
        if (this.path == null) {
            updatePath();
        }
        if (this.path != null) {
            Paint paint = createFillPaint();

            // Fill is drawn first so the stroke paints over its edges.
            if (paint != null)
                canvas.drawPath(this.path, paint);
            paint = getStrokePaint();
            if (paint != null) {
                canvas.drawPath(this.path, paint);
            }
        }
    }

    @Override
    public void offset(float dx, float dy) {
        for(PointF p : points) {
            p.x += dx;
            p.y += dy;
        }
        updatePath();
    }
}
