/*
 * Models an SVG path element as an ordered list of segments that feeds both drawing and export.
 * updatePath walks the segments into an Android Path. toPathData and getDescription write them as
 * path markup, with a style attribute from getDisplayText. offset and setScale edit segment
 * coordinates in place and then rebuild the Path. Subclasses such as the smoothed stroke
 * regenerate the segments themselves and rely on updatePath here to draw them. Arcs become
 * straight lines in both drawing and export.
 */
package com.annotation.svg;

import android.annotation.SuppressLint;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * svgPath
 * Represents the <path> element
 */
@SuppressLint("DefaultLocale")
public class SvgPath extends SvgElement{

    /**
     * Starts as a copy-on-write list, so iterating while another thread adds a segment sees a
     * stable snapshot. copyFrom and setSegments replace it with other list types, and after that
     * this no longer holds.
     */
    protected List<PathSegment> segments = new CopyOnWriteArrayList<>();

    public SvgPath(){

    }

    /**
     * When true, updatePath closes the path after all segments, in addition to any close segments
     * in the list.
     */
    private boolean closed = false;

    public boolean isClosed() {
        return closed;
    }

    public void setClosed(boolean closed) {
        this.closed = closed;
    }

    /**
     * Produces the text of a path d attribute. Each segment contributes its cached command text
     * when set. Otherwise the text is built with Locale.US and rounded to whole numbers, so
     * decimal commas never appear. The cast after each type check assumes the type tag matches the
     * class.
     */
    public static String toPathData(List<PathSegment> segments) {
        StringBuffer d = new StringBuffer();
        for (int i = 0; i < segments.size(); i++) {
            PathSegment segment = segments.get(i);
            String cmd = segment.getCommand();
            PathSegment.SegmentType type = segment.getType();
            if (type == PathSegment.SegmentType.moveTo) {
                MoveSegment moveSegment = (MoveSegment)segment;
                if(cmd != null)
                    d.append(cmd);
                else
                    d.append(String.format(Locale.US, "M%.0f,%.0f ", moveSegment.getX(), moveSegment.getY()));
            } else if (type == PathSegment.SegmentType.lineTo) {
                // A leading segment that is not a move gets an implicit "M0,0 " so the data starts
                // with a moveto; for example, one uncached line to (3.6, 4.2) gives "M0,0 L4,4 ".
                if (i == 0)
                    d.append("M0,0 ");
                LineSegment lineSegment = (LineSegment)segment;
                if(cmd != null)
                    d.append(cmd);
                else
                    d.append(String.format(Locale.US, "L%.0f,%.0f ", lineSegment.getX(), lineSegment.getY()));
            } else if (type == PathSegment.SegmentType.curveToCubic) {
                if (i == 0)
                    d.append("M0,0 ");
                CubicSegment cubicSegment = (CubicSegment)segment;
                if(cmd != null)
                    d.append(cmd);
                else
                    d.append(String.format(Locale.US, "C%.0f,%.0f,%.0f,%.0f,%.0f,%.0f ",
                            cubicSegment.getControl1X(), cubicSegment.getControl1Y(), cubicSegment.getControl2X(), cubicSegment.getControl2Y(), cubicSegment.getEndX(), cubicSegment.getEndY()));
            } else if (type == PathSegment.SegmentType.curveToQuadratic){
                if (i == 0)
                    d.append("M0,0 ");
                QuadSegment quadSegment = (QuadSegment)segment;
                if(cmd != null)
                    d.append(cmd);
                else
                    d.append(String.format(Locale.US, "Q%.0f,%.0f,%.0f,%.0f ",
                            quadSegment.getControlX(), quadSegment.getControlY(), quadSegment.getEndX(), quadSegment.getEndY()));
            } else if (type == PathSegment.SegmentType.arcTo){
                if (i == 0)
                    d.append("M0,0 ");
                // Only the end point is written, as an L command, so the radii, rotation and flags
                // do not appear in the output.
                ArcSegment arcSegment = (ArcSegment)segment;
                if(cmd != null)
                    d.append(cmd);
                else
                    d.append(String.format(Locale.US, "L%.0f,%.0f ", arcSegment.getEndX(), arcSegment.getEndY()));
            } else if (type == PathSegment.SegmentType.close) {
                // This prefix has no trailing space, so a lone close yields "M0,0Z".
                if (i == 0)
                    d.append("M0,0");
                if(cmd != null)
                    d.append(cmd);
                else
                    d.append("Z");
            }
        }
        return d.toString();
    }

    /**
     * Rebuilds the Android Path from the segments; rewind clears the path but keeps its storage
     * for reuse.
     */
    @Override
    public void updatePath() {
        if (this.path == null) {
            path = new Path();
        } else {
            path.rewind();
        }
        List<PathSegment> segments = getSegments();
        // A move followed by a line to the same point would have zero length. The line is instead
        // drawn one unit right and down, so (5,5) goes to (6,6) and the result has nonzero length.
        if (getSegments().size() == 2) {
            PathSegment first = getSegments().get(0);
            PathSegment second = getSegments().get(1);
            if (first.getType() == PathSegment.SegmentType.moveTo && second.getType() == PathSegment.SegmentType.lineTo) {
                MoveSegment move = (MoveSegment) first;
                LineSegment line = (LineSegment) second;
                if (move.getX() == line.getX() && move.getY() == line.getY()) {
                    path.moveTo(move.getX(), move.getY());
                    path.lineTo(line.getX() + 1, line.getY() + 1);
                    setPath(path);
                    if (isClosed()) {
                        path.close();
                    }
                    return;
                }
            }
        }
        // Each type tag maps to one Path call, and a segment whose class does not match its tag
        // fails the cast.
        for (PathSegment segment : segments) {
            PathSegment.SegmentType type = segment.getType();
            if (type == PathSegment.SegmentType.moveTo) {
                MoveSegment move = (MoveSegment) segment;
                path.moveTo(move.getX(), move.getY());
            } else if (type == PathSegment.SegmentType.lineTo) {
                LineSegment line = (LineSegment) segment;
                path.lineTo(line.getX(), line.getY());
            } else if (type == PathSegment.SegmentType.curveToCubic) {
                CubicSegment cubicSegment = (CubicSegment) segment;
                path.cubicTo(cubicSegment.getControl1X(), cubicSegment.getControl1Y(), cubicSegment.getControl2X(), cubicSegment.getControl2Y(), cubicSegment.getEndX(), cubicSegment.getEndY());
            } else if (type == PathSegment.SegmentType.curveToQuadratic) {
                QuadSegment quadSegment = (QuadSegment) segment;
                path.quadTo(quadSegment.getControlX(), quadSegment.getControlY(), quadSegment.getEndX(), quadSegment.getEndY());
            } else if (type == PathSegment.SegmentType.arcTo) {
                // arcs are drawn as a straight line to their end point
                ArcSegment arcSegment = (ArcSegment) segment;
                path.lineTo(arcSegment.getEndX(), arcSegment.getEndY());
            } else if (type == PathSegment.SegmentType.close) {
                path.close();
            }
        }

        if (isClosed()) {
            path.close();
        }

        setPath(path);
    }

    /**
     * Only appends to the list; the Android Path is not rebuilt until updatePath runs.
     */
    public void addSegment(PathSegment segment) {
        this.segments.add(segment);
    }

    /**
     * Returns null for an empty list rather than throwing.
     */
    public PathSegment getLastSegment() {
        int s = segments.size();
        if (s > 0) {
            return segments.get(s - 1);
        }
        return null;
    }

    /**
     * Returns the live list, so changes a caller makes affect this path directly.
     */
    public List<PathSegment> getSegments() {
        return segments;
    }



    /**
     * Keeps the caller's list itself, not a copy, and offset and setScale later edit whatever
     * segments it holds.
     */
    public void setSegments(List<PathSegment> segments) {
        this.segments = segments;
    }

    /**
     * Returns a new SvgArrowElement filled from this path through that element's copyFrom.
     */
    public SvgArrowElement copy2() {
        SvgArrowElement p = new SvgArrowElement();
        p.copyFrom(this);
        return p;
    }

    @Override
    public ShapeDrawStyle getDrawStyle() {
        return ShapeDrawStyle.None;
    }

    @Override
    public ElementType2 getType() {
        return ElementType2.svgPath;
    }

    /**
     * A null point gives false. Both branches test the bounding rectangle, so a point inside the
     * box but off the drawn curve still counts as a hit.
     */
    @Override
    public boolean containsPoint(PointF p) {
        if(p == null)
            return false;
        if (this.path == null)
            return getBounds().contains(p.x, p.y);
        else
            return getBounds().contains(p.x, p.y);
    }

    /**
     * After the shallow super.clone, copyFrom replaces the segment list with fresh segment
     * objects, so the clone and the original can be moved independently. Any exception in copyFrom
     * is printed and the clone is still returned.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        SvgElement e = (SvgElement) super.clone();
        if (e != null) {
            try {
                e.copyFrom(this);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return e;
    }

    /**
     * Multiplies every stored coordinate by s, so s = 2 turns a line to (3, 4) into (6, 8). Close
     * segments have nothing to scale, arc radii stay as they are, and cached command text is not
     * rebuilt.
     */
    @Override
    public void setScale(float s) {
        super.setScale(s);
        for(PathSegment segment : this.getSegments()) {
            switch (segment.getType()) {
                case moveTo: {
                    MoveSegment moveSegment = (MoveSegment) segment;
                    moveSegment.setX(moveSegment.getX() * s);
                    moveSegment.setY(moveSegment.getY() * s);
                }
                break;
                case lineTo: {
                    LineSegment lineSegment = (LineSegment) segment;
                    lineSegment.setX(lineSegment.getX() * s);
                    lineSegment.setY(lineSegment.getY() * s);
                }
                break;
                case curveToCubic: {
                    CubicSegment cubicSegment = (CubicSegment) segment;
                    cubicSegment.setEndX(cubicSegment.getEndX() * s);
                    cubicSegment.setEndY(cubicSegment.getEndY() * s);
                    cubicSegment.setControl1X(cubicSegment.getControl1X() * s);
                    cubicSegment.setControl1Y(cubicSegment.getControl1Y() * s);
                    cubicSegment.setControl2X(cubicSegment.getControl2X() * s);
                    cubicSegment.setControl2Y(cubicSegment.getControl2Y() * s);
                }
                break;
                case curveToQuadratic: {
                    QuadSegment quadSegment = (QuadSegment) segment;
                    quadSegment.setEndX(quadSegment.getEndX() * s);
                    quadSegment.setEndY(quadSegment.getEndY() * s);
                    quadSegment.setControlX(quadSegment.getControlX() * s);
                    quadSegment.setControlY(quadSegment.getControlY() * s);
                }
                break;
                case arcTo: {
                    ArcSegment arcSegment = (ArcSegment) segment;
                    arcSegment.setEndX(arcSegment.getEndX() * s);
                    arcSegment.setEndY(arcSegment.getEndY() * s);
                }
                break;
            }
        }
        updatePath();
    }

    /**
     * Builds the style attribute for export. Colors become rgb() triples with their alpha bits
     * dropped, and a missing color becomes none.
     */
    @Override
    public String getDisplayText() {
        StringBuffer style = new StringBuffer();

        Integer color = this.getStrokeColor();
        String stroke = "none";
        if(color != null) {
            int R = Color.red(color);
            int G = Color.green(color);
            int B = Color.blue(color);
            stroke = String.format(Locale.US, "rgb(%d,%d,%d)", R,G,B);
        }

        String fill = "none";
        color = this.getFillColor();
        if(color != null) {
            int R = Color.red(color);
            int G = Color.green(color);
            int B = Color.blue(color);
            fill = String.format(Locale.US, "rgb(%d,%d,%d)", R,G,B);
        }

        // Maps an alpha of 0 to 255 onto 0 to 1; for example, 128 prints as 0.501961 with %f.
        double alpha = this.getAlpha() * 1.0 / 255;
        int strokeWidth = (int)this.getStrokeWidth();

        // Any cap other than ROUND, including SQUARE, is written as butt.
        String srokeCap = this.getStrokeCap() == Paint.Cap.ROUND ? "round" : "butt";
        String strokeJoin = "round";
        // The miter limit reuses the stroke width, truncated to an int like the width above.
        int strokeMiterLimit = (int)this.getStrokeWidth();

        String styleString = String.format(Locale.US,"style=\"fill:%s;stroke:%s;stroke-opacity:%f;stroke-width:%d;stroke-linecap:%s;stroke-linejoin:%s;stroke-miterlimit:%d;\"",fill,stroke,alpha,
                strokeWidth,srokeCap,strokeJoin,strokeMiterLimit);
        style.append(styleString);

        return style.toString();
    }

    /**
     * Assembles one element of the form <path d="..." style="..." /> from toPathData and
     * getDisplayText.
     */
    @Override
    public String getDescription() {
        StringBuffer command = new StringBuffer();
        command.append("<path ");
        String v = toPathData(segments);
        command.append("d=\"").append(v).append("\" ");
        String s = getDisplayText();
        command.append(s);
        command.append(" />");
        return command.toString();
    }

    /**
     * e must be an SvgPath or the cast fails. Each segment is rebuilt from its coordinates, so
     * cached command text is not carried over and toPathData formats the copy with rounding
     * instead of truncation. This method does not call updatePath.
     */
    @Override
    public void copyFrom(SvgElement e) {
        super.copyFrom(e);
        SvgPath svgPath = (SvgPath) e;
        List<PathSegment> list = new ArrayList<>();
        for (PathSegment segment : svgPath.segments) {
            PathSegment seg = null;
            switch (segment.getType()) {
                case moveTo: {
                    MoveSegment segment1 = (MoveSegment) segment;
                    seg = new MoveSegment(segment1.getX(), segment1.getY());
                }
                break;
                case lineTo: {
                    LineSegment segment1 = (LineSegment) segment;
                    seg = new LineSegment(segment1.getX(), segment1.getY());
                }
                break;
                case curveToCubic: {
                    CubicSegment segment1 = (CubicSegment) segment;
                    seg = new CubicSegment(segment1.getEndX(), segment1.getEndY(),
                            segment1.getControl1X(), segment1.getControl1Y(), segment1.getControl2X(), segment1.getControl2Y());
                }
                break;
                case curveToQuadratic: {
                    QuadSegment segment1 = (QuadSegment) segment;
                    seg = new QuadSegment(segment1.getEndX(), segment1.getEndY(), segment1.getControlX(), segment1.getControlY());
                }
                break;
                case arcTo: {
                    ArcSegment segment1 = (ArcSegment) segment;
                    seg = new ArcSegment(segment1.getEndX(), segment1.getEndY(),
                            segment1.getRadiusX(), segment1.getRadiusY(), segment1.getRotation(), segment1.isLargeArc(), segment1.isSweep());
                }
                break;
                case close: {
                    seg = new ClosePathSegment();
                }
                break;

            }
            if(seg != null)
                list.add(seg);
        }
        this.segments = list;
        setClosed(svgPath.isClosed());
    }

    /**
     * Elements that are not selectable draw nothing. The path is built on first use. Fill is drawn
     * before stroke so the outline sits on top, and either step is skipped when its paint is null.
     */
    @Override
    public void drawContent(Canvas canvas) {
        if(!isSelectable()) return;
        if (this.path == null) {
            updatePath();
        }
        if (this.path != null) {
            Paint paint = createFillPaint();
            canvas.save();
            if (paint != null)
                canvas.drawPath(this.path, paint);
            paint = getStrokePaint();
            if (paint != null) {
                canvas.drawPath(this.path, paint);
            }
            canvas.restore();
        }
    }

    /**
     * Translates every stored point by (dx, dy), including a cubic's end and both controls, while
     * arc radii are left unchanged. Cached command text stays as it was, and then the Path is
     * rebuilt.
     */
    @Override
    public void offset(float dx, float dy) {
        for(PathSegment segment : this.getSegments()) {
            switch (segment.getType()) {
                case moveTo: {
                    MoveSegment moveSegment = (MoveSegment) segment;
                    moveSegment.setX(moveSegment.getX() + dx);
                    moveSegment.setY(moveSegment.getY() + dy);
                }
                break;
                case lineTo: {
                    LineSegment lineSegment = (LineSegment) segment;
                    lineSegment.setX(lineSegment.getX() + dx);
                    lineSegment.setY(lineSegment.getY() + dy);
                }
                break;
                case curveToCubic: {
                    CubicSegment cubicSegment = (CubicSegment) segment;
                    cubicSegment.setEndX(cubicSegment.getEndX() + dx);
                    cubicSegment.setEndY(cubicSegment.getEndY() + dy);
                    cubicSegment.setControl1X(cubicSegment.getControl1X() + dx);
                    cubicSegment.setControl1Y(cubicSegment.getControl1Y() + dy);
                    cubicSegment.setControl2X(cubicSegment.getControl2X() + dx);
                    cubicSegment.setControl2Y(cubicSegment.getControl2Y() + dy);
                }
                break;
                case curveToQuadratic: {
                    QuadSegment quadSegment = (QuadSegment) segment;
                    quadSegment.setEndX(quadSegment.getEndX() + dx);
                    quadSegment.setEndY(quadSegment.getEndY() + dy);
                    quadSegment.setControlX(quadSegment.getControlX() + dx);
                    quadSegment.setControlY(quadSegment.getControlY() + dy);
                }
                break;
                case arcTo: {
                    ArcSegment arcSegment = (ArcSegment) segment;
                    arcSegment.setEndX(arcSegment.getEndX() + dx);
                    arcSegment.setEndY(arcSegment.getEndY() + dy);
                }
                break;
            }
        }
        updatePath();
    }

    /**
     * With no handles, draws a wide translucent blue stroke under the content as a highlight. This
     * branch builds path first if it has not been built yet.
     */
    @Override
    public void drawAll(Canvas canvas) {
        if(getHandles() == null || getHandles().size() == 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.BLUE);
            paint.setStyle(Paint.Style.STROKE);
            // Ten units wider than the stroke, so the highlight shows five units beyond it on each
            // side.
            paint.setStrokeWidth(getStrokeWidth() + 10);
            // About 39 percent opacity, since alpha runs to 255.
            paint.setAlpha(100);
            if (path == null)
                updatePath();
            canvas.drawPath(path, paint);
            drawContent(canvas);
        } else
            super.drawAll(canvas);
    }
}
