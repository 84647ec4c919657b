/*
 * Manages a bubble annotation as a group whose first text area, audio and image children are each
 * looked up by exact class. buildTagData reads the group label and those children into a
 * BubbleTagData. Its flags then choose the drawing level and whether getDescription adds a view
 * attribute. setVoice, setImage and updateTextElement create a missing child with the group's
 * stroke and fill, attach it, then update it; offset and setScale pass each change to every child.
 */
package com.annotation.svg;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.text.TextUtils;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SvgBubbleGroupElement extends SvgGroupElement {

    @Override
    public int getLevel() {
        // Tag data is rebuilt on every call. Bubbles draw at level 0, voice tags at 40 and
        // anything else at 50.
        BubbleTagData bubbleTagData = buildTagData();
        if (bubbleTagData.mIsBubble) {
            return 0;
        } else if (bubbleTagData.mIsVoice) {
            return 40;
        }

        return 50;
    }

    private void copyStyleTo(SvgElement element) {
        element.setStrokeColor(getStrokeColor());
        element.setStrokeWidth(getStrokeWidth());
        element.setFillColor(getFillColor());
    }

    /**
     * Matches the exact runtime class, so subclasses are never found, and returns the first hit. A
     * null child list is replaced by an empty one, which the setters need before they call
     * getChildren().add.
     */
    public SvgElement findChildOfClass(Class clazz) {
        if (getChildren() == null) {
            List<SvgElement> list = new ArrayList<SvgElement>();
            setChildren(list);
            return null;
        }

        for (SvgElement elem : getChildren()) {
            if (elem.getClass() == clazz) {
                return elem;
            }
        }

        return null;
    }

    @Override
    public com.belrazo.binder.ui.annotation.model.ShapeDrawStyle getDrawStyle() {
        return ShapeDrawStyle.AudioBubble;
    }

    public BubbleTagData buildTagData() {
        BubbleTagData tagData = new BubbleTagData(true);
        tagData.mId = getLabel();
        tagData.parseID();
        // Text fields are copied only when a text area child exists, and a missing alignment reads
        // as center.
        SVGTextareaElement textareaElement = (SVGTextareaElement) findChildOfClass(SVGTextareaElement.class);
        if (textareaElement != null) {
            tagData.mTextString = textareaElement.getText();
            tagData.mFontColor = textareaElement.getFillColor();
            tagData.mOutlineColor = textareaElement.getStrokeColor();
            tagData.mIsFontBold = textareaElement.isBold();
            tagData.mIsFontItalic = textareaElement.isItalic();
            tagData.mFontName = textareaElement.fontFamily;
            tagData.mFontSize = textareaElement.getFontSize();
            tagData.mAlign = (textareaElement.align != null) ? textareaElement.align : "center";
            tagData.mStrokeWidth = textareaElement.getStrokeWidth();
        }

        SvgAudioElement audioElement = (SvgAudioElement) findChildOfClass(SvgAudioElement.class);
        if (audioElement != null) {
            tagData.mVoicePath = audioElement.getFilePath();
        }

        return tagData;
    }

    public void setVoice(String voice) {
        SvgAudioElement audioElement = (SvgAudioElement) findChildOfClass(SvgAudioElement.class);

        // A null or empty voice removes the audio child. Otherwise the resource id is the file
        // name part of the path, so /a/b/v.3gp gives v.3gp.
        if (TextUtils.isEmpty(voice)) {
            if (audioElement != null) {
                getChildren().remove(audioElement);
            }
        } else {
            if (audioElement == null) {
                audioElement = new SvgAudioElement();
                copyStyleTo(audioElement);
                audioElement.setParent(this);
                getChildren().add(audioElement);
            }

            audioElement.setFilePath(voice);
            audioElement.setResourceId(org.apache.commons.io.FilenameUtils.getName(voice));
        }
    }

    public void setImage(String image, PointF center, int width, int height) {
        SvgImageElement imageElement = (SvgImageElement) findChildOfClass(SvgImageElement.class);
        // Size and position are set only when the image child is created; later calls change just
        // the resource. The halves use integer division, so center (200,100) at 80 by 40 gives x
        // 160, y 80 and center (40,20).
        if (imageElement == null) {
            imageElement = new SvgImageElement();
            copyStyleTo(imageElement);
            imageElement.setParent(this);
            getChildren().add(imageElement);
            imageElement.setWidth(width);
            imageElement.setHeight(height);
            imageElement.setX(center.x - width / 2);
            imageElement.setY(center.y - height / 2);
            imageElement.setCenter(new PointF(width / 2, height / 2));
        }
        imageElement.setResourcePath(image);
        imageElement.setResourceName(org.apache.commons.io.FilenameUtils.getName(image));
        imageElement.updatePath();
    }

    public void updateTextElement(BubbleTagData bubbleTagData, PointF center, int width, int height) {
        SVGTextareaElement textareaElement = (SVGTextareaElement) findChildOfClass(SVGTextareaElement.class);

        if (textareaElement == null) {
            textareaElement = new SVGTextareaElement();
            copyStyleTo(textareaElement);
            textareaElement.setParent(this);
            getChildren().add(textareaElement);
        }

        textareaElement.setWidth(width);
        textareaElement.setHeight(height);
        textareaElement.setText(bubbleTagData.mTextString);
        int measureHeight = textareaElement.measureTextHeight();

        // Bubbles sit 64 above the vertical middle, plain tags sit on it, and voice tags keep
        // their position. Center y 300 with measured height 41 gives 216 for a bubble and 280 for
        // a plain tag, since 41/2 is 20.
        if (bubbleTagData.mIsBubble) {
            textareaElement.setX(center.x - width / 2);
            textareaElement.setY(center.y - measureHeight / 2 - 64);
        } else if (!bubbleTagData.mIsBubble && !bubbleTagData.mIsVoice) {
            textareaElement.setX(center.x - width / 2);
            textareaElement.setY(center.y - measureHeight / 2);
        }

        // Integer.MIN_VALUE counts as null and leaves the text with no outline.
        if (bubbleTagData.mOutlineColor == null || bubbleTagData.mOutlineColor == Integer.MIN_VALUE) {
            textareaElement.setStrokeColor(null);
        } else {
            textareaElement.setStrokeColor(bubbleTagData.mOutlineColor);
        }

        textareaElement.setStrokeWidth(bubbleTagData.mStrokeWidth);
        textareaElement.setFillColor(bubbleTagData.mFontColor);
        textareaElement.setFontWeight(bubbleTagData.mIsFontBold ? "bold" : "normal");
        textareaElement.setFontStyle(bubbleTagData.mIsFontItalic ? "italic" : "normal");
        textareaElement.setFontSize(bubbleTagData.mFontSize);
        textareaElement.setAlign(bubbleTagData.mAlign);
        textareaElement.setFontFamily(bubbleTagData.mFontName != null ? bubbleTagData.mFontName : "sans-serif");
        textareaElement.updatePath();
    }

    @Override
    public String getDescription() {
        BubbleTagData bubbleTagData = buildTagData();

        // Plain tags get view="label.click" in the attributes map, which is created when null, and
        // the entry stays in the map after this call.
        if (!bubbleTagData.mIsVoice && !bubbleTagData.mIsBubble) {
            if (attributes == null) {
                attributes = new HashMap<String, String>();
            }
            attributes.put("view", getLabel() + ".click");
        }

        return super.getDescription();
    }

    @Override
    public void offset(float offsetX, float offsetY) {
        // Moves the group center and every child by the same amount.
        center.x += offsetX;
        center.y += offsetY;

        for (SvgElement child : getChildren()) {
            child.offset(offsetX, offsetY);
        }
    }

    public void onScale(float scale) {
    }

    @Override
    public void drawAll(Canvas canvas) {
        drawChildren(canvas, true);
    }

    @Override
    public void setScale(float scale) {
        // After the base scale, the group center and then each child are scaled by the same
        // factor.
        super.setScale(scale);
        center.x *= scale;
        center.y *= scale;
        for (SvgElement child : getChildren()) {
            child.setScale(scale);
        }
    }
}
