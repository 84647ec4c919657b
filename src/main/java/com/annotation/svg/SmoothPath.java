/*
 * Turns freehand points into a smoothed stroke. Each rebuild clears the segments, regenerates them
 * from the points and lets SvgPath.updatePath draw them, so the points, not the segments, are the
 * source of truth. Moving or scaling edits the points and then rebuilds. The fill paint is null,
 * so only the stroke is drawn.
 */
package com.annotation.svg;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.belrazo.binder.ui.annotation.util.GraphicsUtil;

import java.util.ArrayList;
import java.util.List;

public class SmoothPath extends SvgPath {

    public List<PointF> points = new ArrayList<>();

    @Override
    public void updatePath() {
        if (this.path != null) {
            this.path.reset();
        } else {
            this.path = new Path();
            this.path.reset();
        }
        segments.clear();
        PointF mCurP = null, p = null;
        if(points.size() >= 1)
            mCurP = points.get(0);
        // A single point becomes a move and a line to the same spot, which SvgPath.updatePath
        // draws as a one-unit diagonal so the dot is visible.
        if(points.size() == 1) {
            MoveSegment m = new MoveSegment(mCurP.x, mCurP.y);
            LineSegment line = new LineSegment(mCurP.x, mCurP.y);
            m.buildCommand();
            line.buildCommand();
            segments.add(m);
            segments.add(line);
        } else if(points.size() == 2) {
            p = points.get(0);
            MoveSegment m = new MoveSegment(p.x, p.y);
            p = points.get(1);
            LineSegment line = new LineSegment(p.x, p.y);
            segments.add(m);
            segments.add(line);
        } else if(points.size() > 2) {
            MoveSegment m = new MoveSegment(mCurP.x, mCurP.y);
            segments.add(m);
            for (int i = 1; i < points.size(); i++) {
                p = points.get(i);
                // curve to the midpoint of neighbouring points, using the earlier point as control
                PointF mid = GraphicsUtil.midPoint(p, mCurP);
                QuadSegment quadSeg = new QuadSegment(mid.x, mid.y, mCurP.x, mCurP.y);
                quadSeg.buildCommand();
                segments.add(quadSeg);
                mCurP = p;
            }
        }
        super.updatePath();
    }

    public void addPoint(float x, float y) {
        points.add(new PointF(x, y));
        updatePath();
    }

    @Override
    public void setScale(float s) {
        // The segments that SvgPath.setScale scales are thrown away by its rebuild; the rebuild
        // after the points are scaled below produces the final path.
        super.setScale(s);
        for(PointF p : points) {
            p.x *= s;
            p.y *= s;
        }
        updatePath();
    }

    @Override
    public void copyFrom(SvgElement e) {
        super.copyFrom(e);
        this.points = new ArrayList<>();
        for(PointF p : ((SmoothPath)e).points) {
            this.points.add(new PointF(p.x, p.y));
        }
    }

    @Override
    Paint createFillPaint() {
        return null;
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
