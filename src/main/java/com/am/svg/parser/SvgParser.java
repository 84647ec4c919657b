/*
 * Builds an SvgImage from SVG XML with a pull parser in one forward pass. Each recognized start
 * tag creates the matching element, lets its parser fill it from the tag's attributes, and
 * attaches it either to the image's top level or to the innermost open group. A g start tag pushes
 * the current parent onto a stack and becomes the parent, and its end tag pops the stack.
 * Unrecognized tags are skipped, but elements inside them still attach to the current parent.
 */
package com.am.svg.parser;

import com.annotation.svg.SVGTextareaElement;
import com.annotation.svg.SvgAudioElement;
import com.annotation.svg.SvgCircleElement;
import com.annotation.svg.SvgEllipseElement;
import com.annotation.svg.SvgGroupElement;
import com.annotation.svg.SvgImage;
import com.annotation.svg.SvgImageElement;
import com.annotation.svg.SvgLineElement;
import com.annotation.svg.SvgPath;
import com.annotation.svg.PolygonPath;
import com.annotation.svg.PolylinePath;
import com.annotation.svg.RectElement;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class SvgParser extends BaseParser {


    /**
     * 从流导入svg数据
     */
    public static SvgImage parseSvg(InputStream svgData) throws XmlPullParserException, IOException {
        SvgImage svgImage = new SvgImage();
        // parentElement is restored from groupStack when a g end tag is read.
        SvgGroupElement parentElement;//父亲元素
        // Saved parents, one per open g; a top-level group pushes null, so closing it restores
        // top-level insertion.
        ArrayList<SvgGroupElement> groupStack = new ArrayList<>();

        parentElement = null;

        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser parser = factory.newPullParser();
        // The factory's default settings are used, so namespace processing stays off and attribute
        // names like xlink:href are looked up literally.
        parser.setInput(svgData, "utf-8");

        // The first event is START_DOCUMENT, which the switch ignores before next() moves on.
        int eventType = parser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:
                    String tag = parser.getName();
                    if ("svg".equals(tag)) {
                        // The root width is stored through setRotation and the height through
                        // setZoom; getFloatAttribute throws when either is absent or not a plain
                        // number, such as "100%".
                        svgImage.setRotation(getFloatAttribute(parser, "width"));
                        svgImage.setZoom(getFloatAttribute(parser, "height"));
                    } else if ("path".equals(tag)) {
                        SvgPath item = new SvgPath();
                        PathParser.parsePath(parser, item);

                        // Each element is attached to the current group, or added at the top level
                        // outside any group, before refresh is called.
                        if (parentElement == null)
                            svgImage.addElement(item);
                        else {
                            // Both links are set: the child goes into the parent's list and the
                            // parent is set on the child.
                            parentElement.getChildren().add(item);
                            item.setParent(parentElement);
                        }

                        item.refresh();
                    } else if ("rect".equals(tag)) {
                        RectElement item = new RectElement();
                        RectParser.parseRect(parser, item);

                        if (parentElement == null)
                            svgImage.addElement(item);
                        else {
                            parentElement.getChildren().add(item);
                            item.setParent(parentElement);
                        }

                        item.refresh();
                    } else if ("circle".equals(tag)) {
                        SvgCircleElement item = new SvgCircleElement();
                        CircleParser.parseCircle(parser, item);

                        if (parentElement == null)
                            svgImage.addElement(item);
                        else {
                            parentElement.getChildren().add(item);
                            item.setParent(parentElement);
                        }

                        item.refresh();
                    } else if ("ellipse".equals(tag)) {
                        SvgEllipseElement item = new SvgEllipseElement();
                        EllipseParser.parseEllipse(parser, item);

                        if (parentElement == null)
                            svgImage.addElement(item);
                        else {
                            parentElement.getChildren().add(item);
                            item.setParent(parentElement);
                        }

                        item.refresh();
                    } else if ("line".equals(tag)) {
                        SvgLineElement item = new SvgLineElement();
                        LineParser.parseLine(parser, item);

                        if (parentElement == null)
                            svgImage.addElement(item);
                        else {
                            parentElement.getChildren().add(item);
                            item.setParent(parentElement);
                        }

                        item.refresh();
                    } else if ("polyline".equals(tag)) {
                        PolylinePath item = new PolylinePath();
                        PolylineParser.parsePolyline(parser, item);

                        if (parentElement == null)
                            svgImage.addElement(item);
                        else {
                            parentElement.getChildren().add(item);
                            item.setParent(parentElement);
                        }

                        item.refresh();
                    } else if ("polygon".equals(tag)) {
                        PolygonPath item = new PolygonPath();
                        PolygonParser.parsePolygon(parser, item);

                        if (parentElement == null)
                            svgImage.addElement(item);
                        else {
                            parentElement.getChildren().add(item);
                            item.setParent(parentElement);
                        }

                        item.refresh();
                    } else if ("textArea".equals(tag)) {
                        // The tag is matched case-sensitively, so textArea must keep its capital
                        // A.
                        SVGTextareaElement item = new SVGTextareaElement();
                        // The textarea parser reads the tag's text and leaves the parser on its
                        // end tag; the next() below steps past that end tag, which is harmless
                        // because only g end tags are handled.
                        TextareaParser.parseTextarea(parser, item);

                        if (parentElement == null)
                            svgImage.addElement(item);
                        else {
                            parentElement.getChildren().add(item);
                            item.setParent(parentElement);
                        }

                        item.refresh();
                    } else if ("image".equals(tag)) {
                        SvgImageElement item = new SvgImageElement();
                        ImageParser.parseImage(parser, item);

                        if (parentElement == null)
                            svgImage.addElement(item);
                        else {
                            parentElement.getChildren().add(item);
                            item.setParent(parentElement);
                        }

                        item.refresh();
                    } else if ("audio".equals(tag)) {
                        SvgAudioElement item = new SvgAudioElement();
                        AudioParser.parseAudio(parser, item);

                        // Audio is the one kind refreshed before it is attached to a parent.
                        item.refresh();
                        if (parentElement == null)
                            svgImage.addElement(item);
                        else {
                            parentElement.getChildren().add(item);
                            item.setParent(parentElement);
                        }
                    } else if ("g".equals(tag)) {
                        SvgGroupElement item = new SvgGroupElement();
                        GroupParser.parseGroup(parser, item);

                        if (parentElement == null)
                            svgImage.addElement(item);
                        else {
                            parentElement.getChildren().add(item);
                            item.setParent(parentElement);
                        }

                        // The children list is set before this group becomes the parent, since
                        // later tags add to it through getChildren.
                        item.setChildren(new ArrayList<>());
                        item.refresh();
                        // 之后的元素都加入这个组
                        groupStack.add(parentElement);
                        // Push, then switch: <g A><g B><path/></g><rect/></g> puts the path in B
                        // and the rect in A, because closing B pops A back as the parent.
                        parentElement = item;
                    }
                    break;
                case XmlPullParser.END_TAG:
                    // End tags of other elements are ignored, and the emptiness check lets a stray
                    // </g> leave the parent unchanged.
                    if ("g".equals(parser.getName()) && !groupStack.isEmpty()) {
                        parentElement = groupStack.remove(groupStack.size() - 1);
                    }
                    break;
            }

            // next() reports START_TAG and then END_TAG for an empty tag such as <g/>, so a
            // self-closing group is pushed and popped at once.
            eventType = parser.next();
        }
        // The image is returned only after END_DOCUMENT; an exception escaping the loop means no
        // image is returned.
        return svgImage;
    }

    /**
     * 从字符串导入svg数据
     */
    public static SvgImage parseSvgString(String svgData) throws XmlPullParserException, IOException {
        // Encodes as UTF-8 to match the encoding given to setInput in parseSvg.
        InputStream stream = new ByteArrayInputStream(svgData.getBytes("UTF8"));
        return parseSvg(stream);
    }
}
