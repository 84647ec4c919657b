/*
 * Reads a rectangle's shared attributes, position, size and corner radii, then fills in a missing
 * radius from the other one, so that a single given radius yields equal corner radii.
 */
package com.am.svg.parser;

import com.annotation.svg.RectElement;

import org.xmlpull.v1.XmlPullParser;

public class RectParser extends BaseParser {


    /**
     * 支持圆角矩形
     */
    public static void parseRect(XmlPullParser parser, RectElement rect) {
        ElementParser.parseCommonAttributes(parser, rect);

        rect.setLeft(getFloatAttributeOrZero(parser, "x"));
        rect.setTop(getFloatAttributeOrZero(parser, "y"));
        rect.setWidth(getFloatAttributeOrZero(parser, "width"));
        rect.setHeight(getFloatAttributeOrZero(parser, "height"));
        rect.setRx(getFloatAttributeOrZero(parser, "rx"));
        rect.setRy(getFloatAttributeOrZero(parser, "ry"));
        // 只给出rx或ry时,另一个取相同的值
        if (rect.getRx() == 0 && rect.getRy() > 0) {
            // rx absent and ry=5 gives rx=5; the other value must be positive, so a negative ry is
            // not copied.
            rect.setRx(rect.getRy());
        }
        if (rect.getRy() == 0 && rect.getRx() > 0) {
            rect.setRy(rect.getRx());
        }
    }
}
