/*
 * Reads a circle's shared attributes, then its center and radius from cx, cy and r, each
 * defaulting to 0 when absent.
 */
package com.am.svg.parser;

import com.annotation.svg.SvgCircleElement;

import org.xmlpull.v1.XmlPullParser;

public class CircleParser extends BaseParser {

	public static void parseCircle(XmlPullParser parser, SvgCircleElement circle) {
		ElementParser.parseCommonAttributes(parser, circle);

		circle.setCenterX(getFloatAttributeOrZero(parser, "cx"));
		circle.setCenterY(getFloatAttributeOrZero(parser, "cy"));
		circle.setRadius(getFloatAttributeOrZero(parser, "r"));
	}
}
