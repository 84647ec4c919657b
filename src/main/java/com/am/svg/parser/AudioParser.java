/*
 * Fills an audio element from its start tag: shared attributes first, then its level, resource
 * reference and MIME type.
 */
package com.am.svg.parser;

import com.annotation.svg.SvgAudioElement;

import org.xmlpull.v1.XmlPullParser;

public class AudioParser extends BaseParser {

    public static void parseAudio(XmlPullParser parser,SvgAudioElement audio) {
    	ElementParser.parseCommonAttributes(parser,audio);
    	audio.setAudioLevel(getFloatAttributeOrZero(parser,"audio-level"));
    	// xlink:href is preferred over href; with neither present, the resource id is left unset.
    	if(getAttribute(parser,"xlink:href")!=null){
    		audio.setResourceId(getAttribute(parser,"xlink:href"));
    	}else if(getAttribute(parser,"href")!=null){
    		audio.setResourceId(getAttribute(parser,"href"));
    	}
    	audio.setMimeType(getAttribute(parser,"type"));
    }
}
