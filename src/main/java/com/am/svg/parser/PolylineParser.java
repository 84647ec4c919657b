/*
 * Reads a polyline's shared attributes, then passes its points attribute to the Batik points
 * parser, whose point callbacks append each coordinate pair to the polyline in the order written.
 */
package com.am.svg.parser;

import com.annotation.svg.PolylinePath;

import org.apache.batik.parser.ParseException;
import org.apache.batik.parser.PointsHandler;
import org.apache.batik.parser.PointsParser;
import org.xmlpull.v1.XmlPullParser;

public class PolylineParser extends BaseParser {

	public static void parsePolyline(XmlPullParser parser, final PolylinePath polyline) {
		ElementParser.parseCommonAttributes(parser,polyline);

		String points = getAttribute(parser,"points");
		// A new handler is made per call, bound to this polyline alone.
		PolylinePointsHandler handler = new PolylinePointsHandler(polyline);
		PointsParser pathParser = new PointsParser();
		pathParser.setPointsHandler(handler);

		pathParser.parse(points);
	}

	/**
	 * Passes each parsed pair on to the polyline; the start and end callbacks are left empty.
	 */
	private static class PolylinePointsHandler implements PointsHandler {

		private PolylinePath polyline;

		public PolylinePointsHandler(PolylinePath polyline) {
			this.polyline = polyline;
		}

		@Override
		public void startPoints() throws ParseException {
		}

		@Override
		public void endPoints() throws ParseException {
		}

		@Override
		public void point(float x, float y) throws ParseException {
			polyline.addPoint(x, y);
		}
	}
}
