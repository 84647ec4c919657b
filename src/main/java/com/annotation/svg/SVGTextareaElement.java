package com.annotation.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout.Alignment;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.binder.ui.annotation.model.TextTagData;

import java.util.Locale;
import java.util.Map;

/**
 * Text-area annotation element: a rectangle at (posX, posY) of size width x height that draws
 * wrapped text with StaticLayout, an optional outline pass, and serializes itself as a <textArea>
 * tag.
 */
public class SVGTextareaElement extends SvgElement {

    protected Paint shadowPaint;

    protected Paint strokePaint;
    protected TextPaint textPaint;
    protected int cornerRadius = 20;
    protected boolean autoWidth = false;
    protected boolean truncate = false;
    String fontFamily = null;
    String align = null;
    String fontWeight = null;
    String fontStyle = null;
    String text = null;
    float posX;
    float posY;
    float width;
    float height;
    float fontSize;
    private boolean hasStroke;
    private Alignment alignment = Alignment.ALIGN_NORMAL;
    private boolean centerVertically = false;

    /**
     * Copies current geometry into the transform overlay, if one exists, so it stays aligned after
     * moves and scaling.
     */
    private void pushGeometry() {
        if (transform != null) {
            transform.setX(posX);
            transform.setY(posY);
            transform.setWidth(width);
            transform.setHeight(height);
            transform.setFontSize(fontSize);
        }
    }

    @Override
    public void updatePath() {
        if (path == null)
            path = new Path();
        else
            path.rewind();

        path.addRect(posX, posY, posX + width, posY + height, Path.Direction.CCW);
        setPath(path);
    }

    @Override
    public void reset() {
        // Builds a disabled placeholder overlay at this element's box; levels 80 and 90 fill it
        // with the date or text label, other levels leave it without text.
        SignTextareaOverlay overlay = new SignTextareaOverlay(this);
        overlay.setEnabled(false);
        overlay.setCenterVertically(false);
        overlay.setFontSize(this.fontSize);
        overlay.setX(posX);
        overlay.setY(posY);
        overlay.setWidth(width);
        overlay.setHeight(height);
        overlay.setAlign("start");
        overlay.updatePath();
        overlay.setFillColor(Color.parseColor("#646466"));
        overlay.setStrokeWidth(0);

        switch (getLevel()) {
            case 80:
                overlay.setText(AnnotationDataMgr.getInstance().getLabelDate());
                break;
            case 90:
                overlay.setText(AnnotationDataMgr.getInstance().getLabelText());
                break;
        }

        this.transform = overlay;
    }

    /**
     * Keeps the box inside the annotation's drawable area.
     */
    public void clampToDrawableRect() {
        RectF drawable = AnnotationDataMgr.getInstance().getDrawableRectF();
        if (drawable.left > posX)
            posX = drawable.left;
        if (drawable.top > posY)
            posY = drawable.top;
        if (posX + width > drawable.right)
            posX = drawable.right - width;
        if (posY + height > drawable.bottom)
            posY = drawable.bottom - height;
    }

    public void applyTextTag(TextTagData tag) {
        setFillColor(tag.mFontColor);
        // Integer.MIN_VALUE is treated like null and means no outline color.
        if (tag.mOutlineColor != null && tag.mOutlineColor != Integer.MIN_VALUE) {
            setStrokeColor(tag.mOutlineColor);
        } else
            setStrokeColor(null);
        this.setFontWeight(tag.mIsFontBold ? "bold" : "normal");
        this.setFontStyle(tag.mIsFontItalic ? "italic" : "normal");
        this.setFontSize(tag.mFontSize);
        this.setFontFamily(tag.mFontName);
        this.setAlign(tag.mAlign);
        setStrokeWidth(tag.mStrokeWidth);
    }

    /**
     * Returns the wrapped height at the current width, or 0 for empty text.
     */
    public int measureTextHeight() {
        if (!TextUtils.isEmpty(text)) {
            prepareTextPaint();
            StaticLayout tmp =
                    new StaticLayout(text, textPaint, (int) width, alignment, 1.0f, 0.0f, true);
            return tmp.getHeight();
        }
        return 0;
    }

    @Override
    protected Paint getStrokePaint() {
        return strokePaint;
    }

    public void drawBackground(Canvas canvas) {
        updatePath();
        canvas.drawRoundRect(getBounds(), cornerRadius, cornerRadius, getShadowPaint());
    }

    public String getAlign() {
        return align;
    }

    @Override
    public Integer getFillColor() {
        Integer c = super.getFillColor();
        // Falls back to black so callers that format or paint the fill color never get null.
        return c == null ? Color.BLACK : c.intValue();
    }

    public String getText() {
        return text;
    }

    /**
     * Created once; later stroke-width changes do not update this paint.
     */
    protected Paint getShadowPaint() {
        if (shadowPaint == null) {
            shadowPaint = new Paint();
            shadowPaint.setAntiAlias(true);
            shadowPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            shadowPaint.setStrokeWidth(this.getStrokeWidth());
            shadowPaint.setColor(Color.GRAY);
            shadowPaint.setAlpha(64);
        }

        return shadowPaint;
    }

    public String getFontStyle() {
        return fontStyle;
    }

    public String getFontWeight() {
        return fontWeight;
    }

    public String getFontFamily() {
        return fontFamily;
    }

    public float getHeight2() {
        return height;
    }

    @Override
    public ShapeDrawStyle getDrawStyle() {
        return ShapeDrawStyle.Text;
    }

    public TextTagData toTextTagData() {
        TextTagData data = new TextTagData();
        data.mFontColor = getFillColor();
        data.mOutlineColor = this.getStrokeColor();
        data.mIsFontBold = this.isBold();
        data.mIsFontItalic = this.isItalic();
        data.mFontName = fontFamily;
        data.mFontSize = this.getFontSize();
        // A missing align is reported as "center" even though rendering treats null as "start".
        data.mAlign = this.align != null ? this.align : "center";
        data.mStrokeWidth = this.getStrokeWidth();

        return data;
    }

    public Typeface getTypeface2() {
        TextTagData tag = toTextTagData();
        return tag.getTypeface();
    }

    public float getFontSize() {
        // Unset or non-positive sizes read as 13, while setFontSize stores 20 for the same input;
        // the two defaults differ.
        return fontSize <= 0 ? 13 : fontSize;
    }

    public float getX() {
        return posX;
    }

    public float getY() {
        return posY;
    }

    protected void prepareTextPaint() {
        if (textPaint == null)
            textPaint = new TextPaint();
        int style = Typeface.NORMAL;
        if (this.isBold() && this.isItalic()) {
            style = Typeface.BOLD_ITALIC;
        } else if (this.isBold()) {
            style = Typeface.BOLD;
        } else if (this.isItalic()) {
            style = Typeface.ITALIC;
        }
        this.hasStroke = false;
        // getFillColor never returns null here, so the stroke-color fallback is not reached
        // through this class.
        Integer c = getFillColor();
        if (c == null) {
            c = getStrokeColor();
        }
        if (c != null)
            textPaint.setColor(c.intValue());

        Integer strokeColor = getStrokeColor();

        // An outline is drawn only when a stroke color is set and the width is positive; a zero
        // width disables it even with a color.
        if (strokeColor != null && this.getStrokeWidth() > 0) {
            this.hasStroke = true;
        }

        // An explicit family gets fake bold and a -0.25 skew on top of the requested style,
        // because a named family may lack real bold or italic faces; the default typeface relies
        // on the style alone.
        if (fontFamily == null || fontFamily.equals("")) {
            Typeface typeface = Typeface.create(Typeface.DEFAULT, style);
            textPaint.setTypeface(typeface);
            textPaint.setFakeBoldText(false);
            textPaint.setTextSkewX(0);
        } else {
            Typeface typeface = Typeface.create(fontFamily, style);
            textPaint.setTypeface(typeface);
            textPaint.setFakeBoldText(this.isBold());
            textPaint.setTextSkewX(isItalic() ? -0.25f : 0);
        }
        textPaint.setTextSize(getFontSize());
        textPaint.setAntiAlias(true);
    }

    public boolean isBold() {
        // Comparison ignores case, so both "bold" from applyTextTag and "Bold" match.
        return "Bold".equalsIgnoreCase(fontWeight);
    }

    public boolean isItalic() {
        return "italic".equalsIgnoreCase(fontStyle);
    }

    @Override
    public ElementType2 getType() {
        return ElementType2.svgText;
    }

    /**
     * Removes x, y, width and height from the shared attributes map in place, since getDescription
     * writes them itself; later calls see the reduced map.
     */
    public String buildExtraAttributes() {
        if (attributes == null || attributes.size() == 0) {
            return "";
        }

        // remove default attrs
        attributes.remove("x");
        attributes.remove("y");

        attributes.remove("width");
        attributes.remove("height");

        if (attributes.size() == 0) {
            return "";
        }


        StringBuffer buf = new StringBuffer();
        Boolean first = true;
        for (Map.Entry<String, String> entry : attributes.entrySet()) {
            Object key = entry.getKey();
            String value = entry.getValue();

            if (first) {

                first = false;
                // The first entry gets a leading space; every entry ends with a trailing space.
                buf.append(String.format(Locale.US, " %s=\"%s\" ", key, value));
            } else {


                buf.append(String.format(Locale.US, "%s=\"%s\" ", key, value));


            }
        }
        return buf.toString();

    }

    /**
     * A null align becomes "start". Unknown values leave the previous Alignment in place while
     * still storing the new string.
     */
    public void setAlign(String align) {
        this.align = align;
        if (align == null)
            this.align = "start";
        if (this.align == null)
            alignment = Alignment.ALIGN_NORMAL;
        else if (this.align.equals("start"))
            alignment = Alignment.ALIGN_NORMAL;
        else if (this.align.equals("center"))
            alignment = Alignment.ALIGN_CENTER;
        else if (this.align.equals("right"))
            alignment = Alignment.ALIGN_OPPOSITE;
        else if (this.align.equalsIgnoreCase("end"))
            alignment = Alignment.ALIGN_OPPOSITE;

    }

    public void setText(String text) {
        this.text = text;
    }

    public void setFontStyle(String fontStyle) {
        this.fontStyle = fontStyle;
    }

    public void setFontWeight(String fontWeight) {
        this.fontWeight = fontWeight;
    }

    public void setFontFamily(String typeFamily) {
        this.fontFamily = typeFamily;
    }

    @Override
    public boolean isScalable() {
        // Only elements with non-empty text can be scaled.
        return TextUtils.isEmpty(text) ? false : true;
    }

    public void setHeight(float d) {
        height = d;
    }

    public void setCenterVertically(boolean isVCenter) {
        this.centerVertically = isVCenter;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    public void setFontSize(float fontSize) {
        this.fontSize = fontSize;
        if (fontSize <= 0) {
            this.fontSize = 20f;
        }
    }

    /**
     * Scales position, size and font together so the text keeps its proportions, then rebuilds the
     * path and mirrors the new geometry into the transform overlay.
     */
    @Override
    public void setScale(float scale) {
        super.setScale(scale);
        posX *= scale;
        posY *= scale;

        width *= scale;
        height *= scale;
        fontSize *= scale;
        updatePath();
        pushGeometry();
    }

    public void setWidth(float width) {
        this.width = width;
    }

    public void setX(float x) {
        posX = x;
    }

    public void setY(float y) {
        posY = y;
    }

    public SignBadgeElement copyAsBadgeElement() {
        SignBadgeElement e = new SignBadgeElement();
        e.copyFrom(this);
        return e;

    }

    public SignTextElement copyAsTextElement() {
        SignTextElement e = new SignTextElement();
        e.copyFrom(this);
        return e;

    }


    @Override
    public String getDisplayText() {
        StringBuffer sb = new StringBuffer();
        String strokeString =
                (getStrokeWidth() > 0 && getStrokeColor() != null
                        && getStrokeColor() != Integer.MIN_VALUE) ? Style.toRgbString(getStrokeColor())
                        : "none";

        // Font size is written as a truncated integer and opacity as alpha divided by 255, e.g.
        // alpha 128 gives 0.501961.
        String str =
                String.format(Locale.US,
                        "style=\"fill:%s;stroke:%s;stroke-width:%s;stroke-opacity:%f;font-family:%s;font-weight:%s;font-style:%s;font-size:%d;text-align:%s\"",
                        Style.toRgbString(getFillColor()),
                        strokeString,
                        getStrokeWidth() + "px",
                        getAlpha().intValue() / 255f,
                        nullToEmpty(getFontFamily()),
                        nullToEmpty(getFontWeight()),
                        nullToEmpty(getFontStyle()),
                        (int) getFontSize(),
                        nullToEmpty(getAlign()));
        sb.append(str);
        return sb.toString();

    }

    private String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    @Override
    public String getDescription() {
        StringBuffer buf = new StringBuffer();

        // Coordinates are truncated to integers, so fractional positions are lost in the
        // serialized form.
        String str =
                String.format(Locale.US, "<textArea x=\"%d\" y=\"%d\" width=\"%d\" height=\"%d\" ",

                        (int) posX, (int) posY, (int) width, (int) height);
        buf.append(str);
        // end of element header
        buf.append(this.getDisplayText());

        String extra = buildExtraAttributes();
        if (extra.length() > 0) {
            buf.append(" ");
            buf.append(extra);
        }
        buf.append(">");

        String value = getText();
        if (!TextUtils.isEmpty(value)) {
            String encodeStr = org.apache.commons.lang3.StringEscapeUtils.escapeXml10(value);
            buf.append(encodeStr);
        }

        buf.append("</textArea>");
        return buf.toString();
    }

    @Override
    public void copyFrom(SvgElement originalElement) {
        super.copyFrom(originalElement);

        // The cast requires the source to be an SVGTextareaElement or a subclass.
        SVGTextareaElement tmpE = (SVGTextareaElement) originalElement;
        posX = tmpE.posX;
        posY = tmpE.posY;
        width = tmpE.width;
        height = tmpE.height;
        fontFamily = tmpE.fontFamily;
        align = tmpE.align;
        alignment = tmpE.alignment;
        fontWeight = tmpE.fontWeight;
        fontStyle = tmpE.fontStyle;
        fontSize = tmpE.fontSize;
        text = tmpE.text;
        centerVertically = tmpE.centerVertically;
    }


    /**
     * Draw the content
     */
    @Override
    public void drawContent(Canvas canvas) {

        // Runs before the early returns so textPaint and hasStroke reflect the current style even
        // when nothing is drawn.
        prepareTextPaint();
        if (!isSelectable()) {
            return;
        }

        if (width <= 0) {
            return;
        }

        if (TextUtils.isEmpty(text)) {
            return;
        }

        if (path == null) {
            updatePath();
        }
        if (path.isEmpty()) {
            return;
        }
        Rect bounds = new Rect();
        textPaint.getTextBounds(text, 0, text.length(), bounds);
        float textWidth = textPaint.measureText(text);

        float baseline = this.posY;
        if (centerVertically) {
            // Centers using the measured glyph bounds of the whole string as one line, so wrapped
            // multi-line text is not truly centered.
            baseline += (height - bounds.height()) / 2f;
        }

        float mwidth = width;
        if (autoWidth)
            mwidth = textWidth + 5;

        String sx = text;

        if (truncate && textWidth > mwidth) {
            int truncateMax = sx.length();
            // Drops one character per pass and re-measures with "..." appended; stops at zero
            // characters, so a box narrower than "..." still ends with just the ellipsis.
            while (textWidth > mwidth && truncateMax > 0) {
                truncateMax -= 1;
                sx = text.substring(0, truncateMax) + "...";
                textWidth = textPaint.measureText(sx);
            }
        }


        // The outline is drawn first as a stroke-only layout so the fill pass that follows paints
        // over its inner half, leaving the outline visible only around the glyphs.
        if (hasStroke) {

            textPaint.setStyle(Paint.Style.STROKE);

            textPaint.setStrokeWidth(this.getStrokeWidth());
            textPaint.setColor(getStrokeColor());
            StaticLayout strokeLayout =
                    new StaticLayout(sx, textPaint, (int) mwidth, alignment, 1.0f, 0.0f, true);

            canvas.save();
            canvas.translate(posX, baseline);
            strokeLayout.draw(canvas);
            canvas.restore();
        }

        canvas.save();
        // The stroke pass leaves textPaint in STROKE style with the outline color, so style and
        // color must be reset here before the fill pass.
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(this.getFillColor());

        StaticLayout layout =
                new StaticLayout(sx, textPaint, (int) mwidth, alignment, 1.0f, 0.0f, true);

        canvas.translate(posX, baseline);
        layout.draw(canvas);
        canvas.restore();

    }

    /**
     * Moves the box and keeps the path and the transform overlay in step with the new position.
     */
    @Override
    public void offset(float dx, float dy) {
        posX += dx;
        posY += dy;
        updatePath();
        pushGeometry();
    }


    @Override
    public void drawAll(Canvas canvas) {
        RectF b = getBounds();

        canvas.drawRoundRect(b, cornerRadius, cornerRadius, getShadowPaint());
        drawContent(canvas);
    }
}
