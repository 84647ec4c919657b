/*
 * Reads an image's shared attributes, its box and its resource references, then applies a
 * transform attribute that can shift the image and set a rotation about its center.
 */
package com.am.svg.parser;

import android.graphics.PointF;

import com.annotation.svg.SvgImageElement;

import org.xmlpull.v1.XmlPullParser;

public class ImageParser extends BaseParser {

    public static void parseImage(XmlPullParser parser, SvgImageElement image) {
        ElementParser.parseCommonAttributes(parser, image);
        image.setX(getFloatAttributeOrZero(parser, "x"));
        image.setY(getFloatAttributeOrZero(parser, "y"));
        image.setWidth(getFloatAttributeOrZero(parser, "width"));
        image.setHeight(getFloatAttributeOrZero(parser, "height"));
        image.setResourceName(getAttribute(parser, "xlink:href"));
        // href is the fallback when xlink:href is absent.
        if (image.getResourceName() == null) {
            image.setResourceName(getAttribute(parser, "href"));
        }
        image.setResourcePath(getAttribute(parser, "localLink"));
        // 使用扩展属性来支持旋转移动图片
        String ts = getAttribute(parser, "transform");
        if (ts != null) {
            ts = ts.replace(" ", "");
            String[] arrays = ts.split("\\)");
            for (String str : arrays) {
                // transform(dx,dy) adds to the x and y read above; each value goes through
                // Integer.parseInt, so "5.5" throws.
                if (str.startsWith("transform(")) {
                    //transform(移动x，移动y)
                    str = str.replace("transform(", "").replace(")", "");
                    String[] moves = str.split(",");
                    if (moves.length == 2) {
                        image.setX(image.getX() + Integer.parseInt(moves[0]));
                        image.setY(image.getY() + Integer.parseInt(moves[1]));
                    } else if (moves.length == 1) {
                        // A single value shifts x only.
                        image.setX(image.getX() + Integer.parseInt(moves[0]));
                    }
                } else if (str.startsWith("scaleTo(")) {
                } else if (str.startsWith("rotate")) {
                    str = str.replace("rotate(", "").replace(")", "");
                    String[] rotate = str.split(",");
                    // The pivot uses x and y as they stand, so a transform placed before rotate
                    // moves it: x=10, y=20, width=100, height=50 with transform(5,5)rotate(30)
                    // gives center (65,50) and rotation 30.
                    image.setCenter(new PointF(image.getX() + image.getWidth() / 2.0F, image.getY() + image.getHeight() / 2.0F));
                    if (rotate.length >= 1) {
                        // The angle is truncated: rotate(30.9) sets 30.
                        image.setRotation((int) Float.parseFloat(rotate[0]));
                    }
                }
            }
        }
    }
}
