/*
 * Reads an ellipse's shared attributes, then its center from cx, cy and its radii from rx, ry; any
 * missing value becomes 0, and rx and ry are kept independent.
 */
package com.am.svg.parser;

import com.annotation.svg.SvgEllipseElement;

import org.xmlpull.v1.XmlPullParser;

public class EllipseParser extends BaseParser {

    public static void parseEllipse(XmlPullParser parser, SvgEllipseElement ellipse) {
        ElementParser.parseCommonAttributes(parser,ellipse);

        ellipse.setCenterX(getFloatAttributeOrZero(parser, "cx"));
        ellipse.setCenterY(getFloatAttributeOrZero(parser, "cy"));
        ellipse.setRadiusX(getFloatAttributeOrZero(parser, "rx"));
        ellipse.setRadiusY(getFloatAttributeOrZero(parser, "ry"));
    }

}
