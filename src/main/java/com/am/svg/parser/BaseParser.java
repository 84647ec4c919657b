/*
 * Static attribute readers shared by every element parser, each looking up the attribute name with
 * a null namespace.
 */
package com.am.svg.parser;

import org.xmlpull.v1.XmlPullParser;

public class BaseParser {

	protected static float getFloatAttribute(XmlPullParser parser, String name) {
		// Throws if the attribute is absent or not a plain number, for example "100px".
		return Float.valueOf(getAttribute(parser,name));
	}

	protected static float getFloatAttributeOrZero(XmlPullParser parser, String name) {
		String attr = getAttribute(parser,name);
		return attr == null ? 0f : Float.valueOf(attr);
	}

	protected static String getAttribute(XmlPullParser parser, String name) {
		return parser.getAttributeValue(null,name);
	}
	
}
