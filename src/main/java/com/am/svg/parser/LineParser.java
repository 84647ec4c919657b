/*
 * Reads a line's shared attributes, then its endpoints from x1, y1 and x2, y2, with any missing
 * coordinate read as 0.
 */
package com.am.svg.parser;

import com.annotation.svg.SvgLineElement;

import org.xmlpull.v1.XmlPullParser;

public class LineParser extends BaseParser {

	public static void parseLine(XmlPullParser parser, SvgLineElement line) {
		ElementParser.parseCommonAttributes(parser,line);

		line.setStartX(getFloatAttributeOrZero(parser, "x1"));
		line.setStartY(getFloatAttributeOrZero(parser, "y1"));
		line.setEndX(getFloatAttributeOrZero(parser, "x2"));
		line.setEndY(getFloatAttributeOrZero(parser, "y2"));

	}
}
