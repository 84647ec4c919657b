/*
 * Reads a textArea element: its shared attributes, its box, font and color properties from its
 * parsed style, then its text content.
 */
package com.am.svg.parser;

import com.annotation.svg.SVGTextareaElement;
import com.annotation.svg.SvgElement;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class TextareaParser extends BaseParser {

	public static void parseTextarea(XmlPullParser parser, SVGTextareaElement textarea) {
		ElementParser.parseCommonAttributes(parser,textarea);
//		<textArea id="c5" x="437" y="100" width="150" height="200" style="font-family:Arial, Helvetica, sans-serif;font-size:68px" stroke="blue">
//	    <![CDATA[ This is a text box]]>
//		</textArea>

		textarea.setX(getFloatAttributeOrZero(parser, "x"));
		textarea.setY(getFloatAttributeOrZero(parser, "y"));
		textarea.setWidth(getFloatAttributeOrZero(parser, "width"));
		textarea.setHeight(getFloatAttributeOrZero(parser, "height"));

		// No null check is made on the style here, so getStyle() must return an object.
		SvgElement.Style style = textarea.getStyle();
		textarea.setFontFamily(style.getProperty("font-family"));
		textarea.setFontWeight(style.getProperty("font-weight"));
		textarea.setAlign(style.getProperty("text-align"));
		textarea.setFontStyle(style.getProperty("font-style"));

		if (style.getProperty("font-size") != null){
			String fontSize = style.getProperty("font-size");
			// "68px" becomes 68; other units such as em are kept and fail the parse below.
			if (fontSize.endsWith("px")){
				fontSize = fontSize.substring(0, fontSize.length()-2);
			}
			try{
				textarea.setFontSize(Integer.parseInt(fontSize));
			}catch (NumberFormatException e){
				// Non-integer sizes, such as 12.5 or 1em, fall back to 12; without font-size, the
				// size is not set.
				textarea.setFontSize(12);
			}
		}

		textarea.setFillColor(style.getColor("fill"));
		// The stroke color is read from the "stroke" property.
		textarea.setStrokeColor(style.getColor("stroke"));

		String strText = null;
		try {
			// nextText returns the text up to the end tag and leaves the parser on that end tag;
			// on an error, the text stays null.
			strText = parser.nextText();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		textarea.setText(strText);

	}
}
