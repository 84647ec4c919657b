/*
 * Applies the attributes that every element kind shares: id becomes the label, the style string is
 * stored and its stroke properties become alpha, width and cap, and the remaining attributes are
 * copied into a map. Each element parser calls this before reading its own attributes.
 */
package com.am.svg.parser;

import android.graphics.Paint;

import com.annotation.svg.SvgElement;
import com.belrazo.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class ElementParser extends BaseParser {

    private final static String TAG = "c";

    public static void parseCommonAttributes(XmlPullParser parser,SvgElement element) {
        String id = getAttribute(parser, "id");
        String style = getAttribute(parser, "style");

        element.setLabel(id);
        element.setStyle(style);

        SvgElement.Style style1 = element.getStyle();
        if (style1 != null) {
            try{
            	String opacity = style1.getProperty("stroke-opacity");
	            // A literal ${stroke-opacity} placeholder is skipped; "0.5" gives 255*0.5 = 127.5,
	            // truncated to alpha 127.
	            if (opacity != null && !opacity.equals("${stroke-opacity}")){
	                element.setAlpha((int) (255 * Float.parseFloat(opacity)));
	            }
                String stroke_width = style1.getProperty("stroke-width");
                if (stroke_width != null){
                    // "2.5px" becomes 2.5 and is truncated to width 2.
                    element.setStrokeWidth((int) Float.parseFloat(stroke_width.toLowerCase().replaceAll("px", "")));
                }else{
                    element.setStrokeWidth(0);
                }
                String stroke = style1.getProperty("stroke");
                if(stroke!=null){
                    // stroke:none zeroes the width even when stroke-width was given.
                    if(stroke.toLowerCase().equals("none")){
                        element.setStrokeWidth(0);
                    }
                }
	            String linecap = style1.getProperty("stroke-linecap");
	            if(linecap!=null){
                	// Other cap values, such as square, leave the cap unchanged.
                	if(linecap.equalsIgnoreCase("round")){
                		element.setStrokeCap(Paint.Cap.ROUND);
                	}else if(linecap.equalsIgnoreCase("butt")){
                		element.setStrokeCap(Paint.Cap.BUTT);
                	}
                }
            }catch (Exception e){
                // A bad number skips the remaining style steps, and values set before it stay.
                Log.e(TAG,"Error when parse svg",e);
            }
        }

        try {
	        // 扩展的属性
	        int atts_count = parser.getAttributeCount();
	        Map<String, String> attrs = new HashMap<String, String>();
	        for (int i = 0; i < atts_count; i++) {
	            String attrName = parser.getAttributeName(i);
	            // id and style are left out, compared ignoring case; every other attribute,
	            // including those the subclasses also read, lands in the map.
	            if (attrName != null && !attrName.equalsIgnoreCase("id") && !attrName.equalsIgnoreCase("style")) {
	                attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
	            }
	        }
	        element.setAttributes(attrs);
        } catch (Exception e){
        }
    }

}
