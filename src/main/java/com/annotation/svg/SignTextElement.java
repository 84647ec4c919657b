/*
 * Sign text field that switches between two drawing modes based on the global sign stage and
 * whether it has text. In label mode it draws and hit-tests the label element stored in
 * `transform`, calling `reset()` first when none exists yet. Otherwise it draws its own rounded
 * border and then the normal text area. Shadow and border paints are recoloured on every call from
 * the current signee permission. Width grows to fit the text, with a minimum set by the global
 * scale. Moves that would leave the drawable rectangle are refused.
 */
package com.annotation.svg;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;

/**
 * Same as SVGTextareaElement, but has a yellow "shadow" behind and draw a label
 * with same parameters in 'eidit mode'
 * 
 */
public class SignTextElement extends SVGTextareaElement
{
	/**
	 * Rounded corners of radius 5, and the width is allowed to follow the text.
	 */
	public SignTextElement() {
		cornerRadius = 5;
		autoWidth = true;
	}

	@Override
	protected Paint getShadowPaint()
	{
		// The paint is created once, but its colour is set again on every call so it follows the
		// current permission and text state.
		if (shadowPaint == null)
		{
			shadowPaint = new Paint();
			shadowPaint.setAntiAlias(true);
			shadowPaint.setStyle(Paint.Style.FILL);
			shadowPaint.setColor(Color.parseColor("#FFC107"));
		}
		// There are three cases: an allowed signee with text, an allowed signee without text, and
		// a signee who is not allowed, each with its own fixed colour.
		if (isSigneeAllowed(getUniqueId()) && isRotatable()){
			shadowPaint.setColor(Color.parseColor("#ffffff"));
		} else if (isSigneeAllowed(getUniqueId()))
			shadowPaint.setColor(Color.parseColor("#FFC107"));
		else
			shadowPaint.setColor(Color.parseColor("#969699"));
		return shadowPaint;
	}

	@Override
	public ShapeDrawStyle getDrawStyle()
	{
		return ShapeDrawStyle.Sign;
	}

	@Override
	public Integer getStrokeColor() {
		return Color.RED;
	}

	@Override
	protected Paint getBorderPaint() {
		// Lazy paint as above. An allowed signee gets a stroke of 2×density and others get
		// 1×density, so density 3 gives 6 px versus 3 px.
		if (strokePaint == null){
			strokePaint = new Paint();
			strokePaint.setAntiAlias(true);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeWidth(AnnotationDataMgr.getInstance().getDensity() * 2);
			strokePaint.setColor(Color.parseColor("#5252E5"));
		}
		if (isSigneeAllowed(getUniqueId())){
			strokePaint.setStrokeWidth(AnnotationDataMgr.getInstance().getDensity() * 2);
			strokePaint.setColor(Color.parseColor("#5252E5"));
		} else {
            strokePaint.setStrokeWidth(AnnotationDataMgr.getInstance().getDensity() * 1);
            strokePaint.setColor(Color.parseColor("#C8C8C8"));
        }
		return strokePaint;
	}

	@Override
	public boolean isRotatable() {
		// Rotatable exactly when text is non-empty, and `resizeToText` uses this as its "has text"
		// test.
		return !TextUtils.isEmpty(text);
	}

	@Override
	public RectF getBounds() {
		// In label mode the bounds come from the label element so hit tests match what is drawn.
		// Without a label yet, the text area's own bounds are used.
		if (this.isLabelMode()){
			SvgElement transformEl = transform;
			if (transformEl != null){
				return transformEl.getBounds();
			}
		}
		return super.getBounds();
	}

	@Override
	public int getLevel() {
		return 90;
	}

	@Override
	public boolean isScalable() {
		return true;
	}

	/**
	 * The minimum width is scale×100. With scale 1.5 that is 150: text measuring 200 plus padding
	 * 5 gives 205, which exceeds 150 and is used, while text measuring 100 gives 105, so 150 is
	 * kept.
	 */
	public void resizeToText() {
		if (!isRotatable())
			setWidth(AnnotationDataMgr.getInstance().getScale() * 100);
		else {
			// The text paint must be prepared before `measureText` so the measurement uses the
			// current font settings.
			prepareTextPaint();
			final float padding = 5;
			float textWidth = textPaint.measureText(getText()) + padding;
			if (textWidth > AnnotationDataMgr.getInstance().getScale() * 100)
				setWidth(textWidth);
			else
				setWidth(AnnotationDataMgr.getInstance().getScale() * 100);
		}
		// The path is rebuilt so the new width takes effect in drawing and hit tests.
		updatePath();
	}

	protected boolean isLabelMode(){
		// Stage 1 is always label mode. Stages 2, 3 and 4 are label mode only when the text is
		// empty or the literal string "null". Any other stage never is.
		return  AnnotationDataMgr.getInstance().getSignStage() == 1 ||
                ((AnnotationDataMgr.getInstance().getSignStage() == 3 ||
					AnnotationDataMgr.getInstance().getSignStage() == 2 ||
                    AnnotationDataMgr.getInstance().getSignStage() == 4) &&
					(TextUtils.isEmpty(getText()) || getText().equals("null")));
	}


	@Override
	public void drawContent(Canvas c)
	{
		if (isLabelMode()){
			if (transform == null){
				reset();
			}
			transform.drawContent(c);
		} else
			super.drawContent(c);
	}

	@Override
	public void offset(float offsetX, float offsetY) {
		// The moved box is computed before anything changes. If a drawable rectangle exists and
		// does not fully contain it, the whole move is dropped, for both the label and this
		// element; a null rectangle means no limit.
		RectF bound = new RectF(posX+offsetX, posY+offsetY, posX+width+offsetX, posY+height+offsetY);
		if (AnnotationDataMgr.getInstance().getDrawableRectF() != null &&
				!AnnotationDataMgr.getInstance().getDrawableRectF().contains(bound)) {
			return;
		}

		// The label is shifted by the same amount so it stays over the field.
		if (isLabelMode() && transform != null)
			transform.offset(offsetX, offsetY);

		super.offset(offsetX, offsetY);
	}

	@Override
	public void drawAll(Canvas c)
	{
		if (isLabelMode()){
			if (transform == null) {
				reset();
			}
			transform.drawAll(c);
		} else {
			// In normal mode the border is drawn first, so the text area's content appears on top
			// of it.
			c.drawRoundRect(getBounds(), 3, 3, getBorderPaint());
			super.drawAll(c);
		}
	}

	@Override
	public void dragBy(float dx, float dy, boolean resetPos) {
		if (resetPos){
			offset(posX, posY);
		} else {
			// This branch calls `super.offset` directly, so the drawable-rectangle check in this
			// class's `offset` is not applied to drags.
			if (isLabelMode() && transform != null)
				transform.offset(dx, dy);
			super.offset(dx, dy);
		}
	}
}
