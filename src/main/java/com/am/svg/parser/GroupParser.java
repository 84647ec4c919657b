/*
 * Reads a group's shared attributes and takes scale and rotation from its transform attribute;
 * other transform functions are ignored.
 */
package com.am.svg.parser;

import android.graphics.PointF;

import com.annotation.svg.SvgGroupElement;

import org.xmlpull.v1.XmlPullParser;

public class GroupParser extends BaseParser {
    public static void parseGroup(XmlPullParser parser, SvgGroupElement group) {
        ElementParser.parseCommonAttributes(parser, group);
        //<g transform="translate(20,90) scale(0.6,0.6) rotate(200)">
        String ts = getAttribute(parser, "transform");
        if (ts != null) {
            // Spaces are removed and the string is split on ')', so "translate(20,90)
            // scale(0.6,0.6) rotate(200)" yields translate(20,90, scale(0.6,0.6 and rotate(200;
            // translate matches no branch.
            ts = ts.replace(" ", "");
            String[] arrays = ts.split("\\)");
            for (String str : arrays) {
                if (str.startsWith("transform(")) {
                } else if (str.startsWith("scale(")) {
                    str = str.replace("scale(", "").replace(")", "");
                    String[] scaleXY = str.split(",");
                    if (scaleXY.length >= 1) {
                        // Only the first factor is used: scale(0.6,0.4) sets 0.6.
                        group.setScale2(Float.parseFloat(scaleXY[0]));
                    } else {
                        group.setScale2(0);
                    }
                } else if (str.startsWith("rotate")) {
                    str = str.replace("rotate(", "").replace(")", "");
                    String[] rotate = str.split(",");
                    if (rotate.length >= 1) {
                        // An empty argument list, as in rotate(), makes parseFloat throw.
                        group.setRotation(Float.parseFloat(rotate[0]));
                    } else {
                        group.setRotation(0);
                    }
                    //rotate(angle,x,y)
                    if (rotate.length >= 3) {
                        // rotate(45,10.7,20.2) sets center (10,20): each coordinate is truncated
                        // toward zero before becoming a float again.
                        PointF pnt = new PointF((int) Float.parseFloat(rotate[1]), (int) Float.parseFloat(rotate[2]));
                        group.setCenter(pnt);
                    } else {
                        // Without both pivot coordinates, the center is reset to the origin.
                        group.setCenter(new PointF(0, 0));
                    }
                }
            }
        }
    }
}
