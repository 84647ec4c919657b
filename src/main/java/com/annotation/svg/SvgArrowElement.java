/*
 * Builds the closed outline of a tapered arrow from two endpoints. updatePath sizes the tail,
 * shaft and head from the distance between the points, places cap, barb and control points with
 * the private helpers, and hands move, cubic, line and close segments to the base path. onMove,
 * setScale and offset change the points and then rebuild the outline; copyFrom only sets the
 * points.
 */
package com.annotation.svg;

import android.graphics.Color;
import android.graphics.PointF;

import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.util.GraphicsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SvgArrowElement extends SvgPath {
    public PointF startPoint;
    public PointF endPoint;

    /**
     * Interpolates from the first point toward the second, so ratio 0.2 between (0,0) and (10,0)
     * gives (2,0). Any ratio outside 0..1, NaN included, gives the midpoint instead. updatePath
     * passes the end point first, so its ratios count back from the tip.
     */
    private PointF lerpPoint(PointF startPoint, PointF endPoint, float interpolationRatio) {
        PointF resultPoint = new PointF();

        if (!(interpolationRatio >= 0.0f && interpolationRatio <= 1.0f)) {
            resultPoint = GraphicsUtil.midPoint(startPoint, endPoint);
        } else {
            resultPoint.x = startPoint.x * (1 - interpolationRatio) + endPoint.x * interpolationRatio;
            resultPoint.y = startPoint.y * (1 - interpolationRatio) + endPoint.y * interpolationRatio;
        }

        return resultPoint;
    }

    /**
     * Places a point behind startPoint, on the side away from endPoint, with each axis moved by
     * half the other axis's spread between point1 and point2. Caps (0,2) and (0,-2) with start
     * (0,0) and end (10,0) give (-2,0). An axis where start and end are equal moves in the
     * negative direction.
     */
    private PointF controlPoint(PointF point1, PointF point2, PointF startPoint, PointF endPoint) {
        PointF resultPoint = new PointF();

        // The y spread drives the x offset and the x spread drives the y offset.
        float xOffset = Math.abs((point2.y - point1.y) / 2);
        float yOffset = Math.abs((point2.x - point1.x) / 2);

        if (startPoint.x - endPoint.x > 0) {
            resultPoint.x = startPoint.x + xOffset;
        } else {
            resultPoint.x = startPoint.x - xOffset;
        }

        if (startPoint.y - endPoint.y > 0) {
            resultPoint.y = startPoint.y + yOffset;
        } else {
            resultPoint.y = startPoint.y - yOffset;
        }

        return resultPoint;
    }

    /**
     * Sets point1 and point2 at length/2 from startPoint, across the start-to-end direction.
     * point1 takes the direction turned from (x,y) to (-y,x). Start (0,0), end (10,0) and length 4
     * give ratio 0.2, point1 (0,2) and point2 (0,-2).
     */
    private boolean perpendicularPoints(PointF startPoint, PointF endPoint, float length, PointF point1, PointF point2) {
        float len = length / 2.0f;
        PointF difference = new PointF();
        PointF perpDiff1 = new PointF();
        PointF perpDiff2 = new PointF();

        difference.x = endPoint.x - startPoint.x;
        difference.y = endPoint.y - startPoint.y;

        perpDiff1.x = -difference.y;
        perpDiff1.y = difference.x;

        perpDiff2.x = difference.y;
        perpDiff2.y = -difference.x;

        //两点距离过近时视为同一点
        float distance = GraphicsUtil.distanceBetweenPoints(startPoint, endPoint);
        // updatePath ignores the false result, so a zero-length span collapses that pair onto
        // startPoint.
        if (distance <= 0.0001) {
            point1.x = startPoint.x;
            point1.y = startPoint.y;
            point2.x = startPoint.x;
            point2.y = startPoint.y;

            return false; //认为它们是相同的
        }

        float ratio = len / distance;
        point1.x = startPoint.x + ratio * perpDiff1.x;
        point1.y = startPoint.y + ratio * perpDiff1.y;
        point2.x = startPoint.x + ratio * perpDiff2.x;
        point2.y = startPoint.y + ratio * perpDiff2.y;

        return true;
    }

    @Override
    public void updatePath() {
        if (startPoint == null || endPoint == null) {
            return;
        }

        // The rebuild appends to segments, so each call would stack another copy of the outline
        // without this clear.
        segments.clear();

        PointF startCapLeft = new PointF();
        PointF startCapRight = new PointF();

        PointF endCapLeftPostTrim = new PointF();
        PointF endCapRightPostTrim = new PointF();

        PointF leftMapPoint = new PointF();
        PointF leftMapAnchor = new PointF();

        PointF rightMapPoint = new PointF();
        PointF rightMapAnchor = new PointF();

        float arcLength = GraphicsUtil.distanceBetweenPoints(startPoint, endPoint);

        float idealHeadLength = arcLength / 15.0f;

        float startCapWidth = arcLength / 30.0f;
        float endCapWidth = arcLength / 8.0f;
        // Head length is a fifteenth of the span, clamped to 2..10. A span of 150 gives head 10,
        // start cap 5 and end cap 18.75, and 6*10 does not exceed 150, so midpointWidth is 50 and
        // anchorWidth 60.
        float headLength = idealHeadLength < 2.0f ? 2.0f : idealHeadLength > 10.0f ? 10.0f : idealHeadLength;

        float midpointFactor = 5.0f;
        float anchorFactor = 6.0f;

        // On short spans both factors shrink until anchorWidth equals the span. For span 10, head
        // 2 gives factor 0.833, so the widths are 8.33 and 10. At span 0 both later ratios are 0/0
        // = NaN, and lerpPoint then uses the midpoint.
        if (anchorFactor * headLength > arcLength) {
            float factor = (arcLength / headLength) / anchorFactor;
            anchorFactor *= factor;
            midpointFactor *= factor;
        }

        float midpointWidth = headLength * midpointFactor;
        float anchorWidth = headLength * anchorFactor;

        startCapWidth = (startCapWidth < 2.0) ? 2.0f : (startCapWidth > 6.0) ? 6.0f : startCapWidth;
        endCapWidth = (endCapWidth < 2.0) ? 2.0f : (endCapWidth > 25.0) ? 25.0f : endCapWidth;

        // The factors become fractions of the span measured from the tip, 50/150 = 0.333 and
        // 60/150 = 0.4 in the example above.
        midpointFactor = midpointWidth / arcLength;
        anchorFactor = anchorWidth / arcLength;

        perpendicularPoints(startPoint, endPoint, startCapWidth, startCapLeft, startCapRight);
        // The end caps cross the shaft midpointFactor back from the tip and the barbs cross it
        // anchorFactor back, spread by the full anchorWidth. The output order is swapped here.
        perpendicularPoints(lerpPoint(endPoint, startPoint, midpointFactor), endPoint, endCapWidth, endCapRightPostTrim, endCapLeftPostTrim);

        perpendicularPoints(lerpPoint(endPoint, startPoint, anchorFactor), endPoint, anchorWidth, leftMapAnchor, leftMapPoint);

        PointF controlPoint = controlPoint(startCapLeft, startCapRight, startPoint, endPoint);


        //add map points
        rightMapAnchor.x = controlPoint.x - startPoint.x + startCapLeft.x;
        rightMapAnchor.y = controlPoint.y - startPoint.y + startCapLeft.y;

        rightMapPoint.x = controlPoint.x - startPoint.x + startCapRight.x;
        rightMapPoint.y = controlPoint.y - startPoint.y + startCapRight.y;

        // The outline goes around the tail with two cubics, then through one end cap, a barb, the
        // tip, the other barb and the other end cap, and the close segment returns to
        // startCapLeft.
        segments.add(new MoveSegment(startCapLeft.x, startCapLeft.y));
        segments.add(new CubicSegment(controlPoint.x, controlPoint.y, rightMapAnchor.x, rightMapAnchor.y, (controlPoint.x + rightMapAnchor.x) / 2, (controlPoint.y + rightMapAnchor.y) / 2));
        segments.add(new CubicSegment(startCapRight.x, startCapRight.y, (controlPoint.x + rightMapPoint.x) / 2, (controlPoint.y + rightMapPoint.y) / 2, rightMapPoint.x, rightMapPoint.y));

        //arrow head
        segments.add(new LineSegment(endCapLeftPostTrim.x, endCapLeftPostTrim.y));
        segments.add(new LineSegment(leftMapPoint.x, leftMapPoint.y));
        segments.add(new LineSegment(endPoint.x, endPoint.y));
        segments.add(new LineSegment(leftMapAnchor.x, leftMapAnchor.y));
        segments.add(new LineSegment(endCapRightPostTrim.x, endCapRightPostTrim.y));

        segments.add(new ClosePathSegment());

        setSegments(segments);
        super.updatePath();
    }

    @Override
    public List<PointF> getHandles() {
        List<PointF> list = new ArrayList<PointF>(2);
        list.add(startPoint);
        list.add(endPoint);
        return list;
    }

    @Override
    public com.belrazo.binder.ui.annotation.model.ShapeDrawStyle getDrawStyle() {
        return ShapeDrawStyle.ArrowLine;
    }

    @Override
    public int getLevel() {
        return 10;
    }

    @Override
    public void onMove(float x, float y) {
        // hitPoint is matched by coordinates with the start checked first, so coinciding ends move
        // the start. If neither end matches, nothing changes.
        if (hitPoint.equals(startPoint)) {
            startPoint.x = x;
            startPoint.y = y;
            updatePath();
        } else if (hitPoint.equals(endPoint)) {
            endPoint.x = x;
            endPoint.y = y;
            updatePath();
        }
    }

    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        if (startPoint != null && endPoint != null) {
            startPoint.x *= scale;
            startPoint.y *= scale;

            endPoint.x *= scale;
            endPoint.y *= scale;

            updatePath();
        }
    }

    @Override
    public String getDisplayText() {
        StringBuffer sb = new StringBuffer();
        String strokeColor = "none";
        if (getStrokeColor() != null) {
            int red = Color.red(getStrokeColor());
            int green = Color.green(getStrokeColor());
            int blue = Color.blue(getStrokeColor());

            strokeColor = String.format(Locale.US, "rgb(%d,%d,%d)", red, green, blue);
        }

        String fillColor = "none";
        if (getFillColor() != null) {
            int red = Color.red(getFillColor());
            int green = Color.green(getFillColor());
            int blue = Color.blue(getFillColor());

            fillColor = String.format(Locale.US, "rgb(%d,%d,%d)", red, green, blue);
        }
        // Opacity is alpha over 255, printed with six decimals, so 128 gives 0.501961. The stroke
        // width is truncated to an int and also serves as the miter limit.
        double opacity = getAlpha() * 1.0 / 255.0;
        sb.append(String.format(Locale.US, "style=\"fill:%s;stroke:%s;stroke-opacity:%f;stroke-width:%d;stroke-linecap:%s;stroke-linejoin:%s;stroke-miterlimit:%d;\"",
                fillColor, strokeColor, opacity, (int) getStrokeWidth(),
                "butt", "miter", (int) getStrokeWidth()));
        return sb.toString();
    }

    @Override
    public void copyFrom(SvgElement other) {
        super.copyFrom(other);
        if (other instanceof SvgArrowElement) {
            SvgArrowElement arrow = (SvgArrowElement) other;
            // A source missing either point leaves these points unchanged. Otherwise new PointF
            // objects keep the two arrows from sharing points.
            if (arrow.startPoint == null || arrow.endPoint == null) {
                return;
            }

            startPoint = new PointF(arrow.startPoint.x, arrow.startPoint.y);
            endPoint = new PointF(arrow.endPoint.x, arrow.endPoint.y);
        } else if (other instanceof SvgPath) {
            SvgPath path = (SvgPath) other;
            // Points are recovered from the segments. Each move sets the start, and each cubic
            // resets the count and pulls the start halfway toward its first control point. The
            // third line since the start or the last cubic becomes the end. On this class's own
            // outline that line is the tip. Without it, endPoint stays null and updatePath does
            // nothing.
            int nCount = 0;
            endPoint = null;
            for (int i = 0; i < path.getSegments().size(); i++) {
                PathSegment segment = path.getSegments().get(i);
                PathSegment.SegmentType type = segment.getType();

                if (type == PathSegment.SegmentType.moveTo) {
                    MoveSegment moveSegment = (MoveSegment) segment;
                    startPoint = new PointF(moveSegment.getX(), moveSegment.getY());
                } else if (type == PathSegment.SegmentType.lineTo) {
                    LineSegment lineSegment = (LineSegment) segment;
                    nCount++;

                    if (3 == nCount && endPoint == null) {
                        endPoint = new PointF(lineSegment.getX(), lineSegment.getY());
                    }
                } else if (type == PathSegment.SegmentType.curveToCubic) {
                    CubicSegment cubicSegment = (CubicSegment) segment;
                    nCount = 0;
                    PointF controlPoint = new PointF(cubicSegment.getControl1X(), cubicSegment.getControl1Y());
                    startPoint.set((startPoint.x + controlPoint.x) / 2.0f, (startPoint.y + controlPoint.y) / 2.0f);
                }
            }
        }
    }

    @Override
    public void offset(float offsetX, float offsetY) {
        // With either point unset, nothing moves.
        if (startPoint != null && endPoint != null) {
            startPoint.x += offsetX;
            startPoint.y += offsetY;

            endPoint.x += offsetX;
            endPoint.y += offsetY;
            updatePath();
        }
    }
}
