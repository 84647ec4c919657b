/*
 * Reads a polygon's shared attributes, then hands its points attribute to the Batik points parser,
 * whose point callbacks append each coordinate pair to the polygon in document order.
 */
package com.am.svg.parser;

import com.annotation.svg.PolygonPath;

import org.apache.batik.parser.ParseException;
import org.apache.batik.parser.PointsHandler;
import org.apache.batik.parser.PointsParser;
import org.xmlpull.v1.XmlPullParser;

public class PolygonParser extends BaseParser {

	public static void parsePolygon(XmlPullParser parser, final PolygonPath polygon) {
		ElementParser.parseCommonAttributes(parser,polygon);

		String points = getAttribute(parser,"points");
		// A fresh handler per call ties the callbacks to this polygon only.
		PolygonPointsHandler handler = new PolygonPointsHandler(polygon);
		PointsParser pathParser = new PointsParser();
		pathParser.setPointsHandler(handler);

		pathParser.parse(points);
	}

	/**
	 * Forwards each parsed pair to the polygon; the start and end callbacks do no work.
	 */
	private static class PolygonPointsHandler implements PointsHandler {

		private PolygonPath polygon;

		public PolygonPointsHandler(PolygonPath polygon) {
			this.polygon = polygon;
		}

		@Override
		public void startPoints() throws ParseException {
		}

		@Override
		public void endPoints() throws ParseException {
		}

		@Override
		public void point(float x, float y) throws ParseException {
			polygon.addPoint(x, y);
		}
	}
}
