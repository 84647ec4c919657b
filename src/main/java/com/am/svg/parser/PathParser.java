/*
 * Turns a path's d attribute into segments. Shared attributes are read first, then the Batik path
 * parser walks the data and calls back into a handler. The handler tracks the current point and
 * the start of the current subpath. It converts every relative or shorthand command into absolute
 * coordinates and appends one segment per drawing command to the SvgPath. Smooth curves consult
 * the path's last segment to reflect its control point.
 */
package com.am.svg.parser;

import com.annotation.svg.ArcSegment;
import com.annotation.svg.CubicSegment;
import com.annotation.svg.LineSegment;
import com.annotation.svg.MoveSegment;
import com.annotation.svg.PathSegment;
import com.annotation.svg.PathSegment.SegmentType;
import com.annotation.svg.QuadSegment;
import com.annotation.svg.SvgPath;

import org.apache.batik.parser.ParseException;
import org.apache.batik.parser.PathHandler;
import org.xmlpull.v1.XmlPullParser;

public class PathParser extends BaseParser {

	public static void parsePath(XmlPullParser parser, final SvgPath path) {
		ElementParser.parseCommonAttributes(parser,path);

		String d = getAttribute(parser,"d");
		if (d == null) {
			// With no d attribute, the path keeps only its shared attributes and gets no segments.
			return;
		}
		// A new handler is made per call, so the current point starts at the origin for each path.
		PathDataHandler handler = new PathDataHandler(path);
		org.apache.batik.parser.PathParser pathParser = new org.apache.batik.parser.PathParser();
		pathParser.setPathHandler(handler);
		// 将path解析为Segments
		pathParser.parse(d);
	}

	/**
	 * Callback target for the Batik path parser; its state belongs to the single path passed in,
	 * and the callbacks follow the order in which commands appear in d.
	 */
	private static class PathDataHandler implements PathHandler {

		private SvgPath path;
		private float currentX = 0;
		private float currentY = 0;
		/**
		 * Where the current subpath began; set by both moveto forms and read by closePath.
		 */
		private float subpathStartX = 0;
		private float subpathStartY = 0;

		public PathDataHandler(SvgPath path) {
			this.path = path;

		}

		private void setCurrentPoint(float x, float y) {
			currentX = x;
			currentY = y;
		}

		private void moveCurrentPoint(float moveX, float moveY) {
			currentX += moveX;
			currentY += moveY;
		}

		@Override
		public void closePath() throws ParseException {
			// Closing marks the path and returns the current point to the subpath start.
			path.setClosed(true);
			// The closed flag is set on the whole path, and the next relative command starts from
			// the subpath start: M10,10 l5,0 z l1,1 ends at (11,11).
			setCurrentPoint(subpathStartX, subpathStartY);
		}

		@Override
		public void startPath() throws ParseException {
		}

		@Override
		public void arcAbs(float radiusX, float radiusY, float xAxisRotation, boolean isLargeArc, boolean isSweepUp, float newX, float newY) throws ParseException {
			setCurrentPoint(newX, newY);
			// Every segment is built with its end point first, followed by control points or arc
			// parameters.
			path.addSegment(new ArcSegment(currentX, currentY, radiusX, radiusY, xAxisRotation, isLargeArc, isSweepUp));
		}

		@Override
		public void linetoHorizontalAbs(float newX) throws ParseException {
			// H keeps y: at (3,4), H10 gives a line to (10,4).
			setCurrentPoint(newX, currentY);
			path.addSegment(new LineSegment(currentX, currentY));
		}

		@Override
		public void curvetoCubicSmoothAbs(float controlX2, float controlY2, float newX, float newY) throws ParseException {
			// find reflection point
			PathSegment previousSegment = path.getLastSegment();
			// With no cubic before it, the first control point falls on the current point.
			float cx1 = currentX;
			float cy1 = currentY;
			if (previousSegment != null && previousSegment.getType() == SegmentType.curveToCubic) {
				CubicSegment previousCurve = (CubicSegment)previousSegment;
				// Reflects the previous second control point about the current point: current
				// (10,10) and previous control (6,8) give (14,12).
				cx1 = currentX * 2 - previousCurve.getControl2X();
				cy1 = currentY * 2 - previousCurve.getControl2Y();
			}

			setCurrentPoint(newX, newY);
			path.addSegment(new CubicSegment(currentX, currentY, cx1, cy1, controlX2, controlY2));
		}

		@Override
		public void linetoRel(float moveX, float moveY) throws ParseException {
			moveCurrentPoint(moveX, moveY);
			path.addSegment(new LineSegment(currentX, currentY));
		}

		@Override
		public void curvetoCubicRel(float moveX1, float moveY1, float moveX2, float moveY2, float moveX, float moveY) throws ParseException {
			// The start is saved before moving because all three relative offsets are measured
			// from it: at (10,10), c1,1 2,2 5,0 gives controls (11,11) and (12,12) and end
			// (15,10).
			float startX = currentX;
			float startY = currentY;
			moveCurrentPoint(moveX, moveY);
			path.addSegment(new CubicSegment(currentX, currentY, startX + moveX1, startY + moveY1, startX + moveX2, startY + moveY2));
		}

		@Override
		public void curvetoCubicSmoothRel(float moveCx2, float moveCy2, float moveX, float moveY) throws ParseException {
			// find reflection point
			PathSegment previousSegment = path.getLastSegment();
			float startX = currentX;
			float startY = currentY;
			// The second control point is relative to the start and is computed before the current
			// point moves.
			float currentCx2 = startX + moveCx2;
			float currentCy2 = startY + moveCy2;
			float cx1 = startX;
			float cy1 = startY;
			if (previousSegment != null && previousSegment.getType() == SegmentType.curveToCubic) {
				CubicSegment previousCurve = (CubicSegment)previousSegment;
				// currentX still holds the start here, since the move happens below.
				cx1 = currentX * 2 - previousCurve.getControl2X();
				cy1 = currentY * 2 - previousCurve.getControl2Y();
			}

			moveCurrentPoint(moveX, moveY);
			path.addSegment(new CubicSegment(currentX, currentY, cx1, cy1, currentCx2, currentCy2));
		}

		@Override
		public void curvetoQuadraticSmoothAbs(float newX, float newY) throws ParseException {
			// find reflection point
			PathSegment previousSegment = path.getLastSegment();
			float cx = currentX;
			float cy = currentY;
			// Only a preceding quadratic is reflected; after any other segment type, including a
			// cubic, the control point is the current point.
			if (previousSegment != null && previousSegment.getType() == SegmentType.curveToQuadratic) {
				QuadSegment previousCurve = (QuadSegment)previousSegment;
				cx = currentX * 2 - previousCurve.getControlX();
				cy = currentY * 2 - previousCurve.getControlY();
			}

			setCurrentPoint(newX, newY);
			path.addSegment(new QuadSegment(currentX, currentY, cx, cy));
		}

		@Override
		public void arcRel(float radiusX, float radiusY, float xAxisRotation, boolean isLargeArc, boolean isSweepUp, float newX, float newY) throws ParseException {
			moveCurrentPoint(newX, newY);
			path.addSegment(new ArcSegment(currentX, currentY, radiusX, radiusY, xAxisRotation, isLargeArc, isSweepUp));
		}

		@Override
		public void curvetoCubicAbs(float x1, float y1, float x2, float y2, float x, float y) throws ParseException {
			setCurrentPoint(x, y);
			path.addSegment(new CubicSegment(currentX, currentY, x1, y1, x2, y2));
		}

		@Override
		public void linetoAbs(float x, float y) throws ParseException {
			setCurrentPoint(x, y);
			path.addSegment(new LineSegment(x, y));
		}

		@Override
		public void movetoAbs(float newX, float newY) throws ParseException {
			setCurrentPoint(newX, newY);
			// Opening a subpath records its start so that a later close can return there.
			subpathStartX = currentX;
			subpathStartY = currentY;
			path.addSegment(new MoveSegment(currentX, currentY));
		}

		@Override
		public void curvetoQuadraticAbs(float controlX, float controlY, float newX, float newY) throws ParseException {
			setCurrentPoint(newX, newY);
			path.addSegment(new QuadSegment(currentX, currentY, controlX, controlY));
		}

		@Override
		public void curvetoQuadraticSmoothRel(float moveX, float moveY) throws ParseException {
			// find reflection point
			PathSegment previousSegment = path.getLastSegment();
			float cx = currentX;
			float cy = currentY;
			if (previousSegment != null && previousSegment.getType() == SegmentType.curveToQuadratic) {
				QuadSegment previousCurve = (QuadSegment)previousSegment;
				cx = currentX * 2 - previousCurve.getControlX();
				cy = currentY * 2 - previousCurve.getControlY();
			}
			moveCurrentPoint(moveX, moveY);
			path.addSegment(new QuadSegment(currentX, currentY, cx, cy));
		}

		@Override
		public void linetoHorizontalRel(float moveX) throws ParseException {
			moveCurrentPoint(moveX, 0);
			path.addSegment(new LineSegment(currentX, currentY));
		}

		@Override
		public void linetoVerticalAbs(float newY) throws ParseException {
			setCurrentPoint(currentX, newY);
			path.addSegment(new LineSegment(currentX, currentY));
		}

		@Override
		public void endPath() throws ParseException {
		}

		@Override
		public void movetoRel(float moveX, float moveY) throws ParseException {
			moveCurrentPoint(moveX, moveY);
			subpathStartX = currentX;
			subpathStartY = currentY;
			path.addSegment(new MoveSegment(currentX, currentY));
		}

		@Override
		public void curvetoQuadraticRel(float moveCx, float moveCy, float moveX, float moveY) throws ParseException {
			// The control point is offset from the start, taken before the move: at (10,10), q2,2
			// 4,0 gives control (12,12) and end (14,10).
			float currentCx = currentX + moveCx;
			float currentCy = currentY + moveCy;
			moveCurrentPoint(moveX, moveY);
			path.addSegment(new QuadSegment(currentX, currentY, currentCx, currentCy));
		}

		@Override
		public void linetoVerticalRel(float moveY) throws ParseException {
			moveCurrentPoint(0, moveY);
			path.addSegment(new LineSegment(currentX, currentY));
		}
	}
}
