/*
 * Draws a ring of colored segments, one per ChartPortion, starting at 270 degrees (the top) and
 * going clockwise. Each segment sweeps in proportion to value/total, rounded to a whole percent.
 * When selected, a gray disc is painted inside the hole. Every shape is laid out inside a square
 * of side 2*radius, where radius comes from a styled attribute.
 */
package com.evrizo.mobile.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.evrizo.mobile.android.R;

import java.util.ArrayList;

public class DonutChart extends View {
    boolean selected = false;
    private ArrayList<ChartPortion> portions = null;
    private float radius;

    Paint fillPaint;
    Paint shadowPaint;

    RectF arcBounds;
    RectF holeBounds;
    RectF outerBounds;
    RectF shadowBounds;
    Path arcPath;

    public DonutChart(Context context,  AttributeSet attrs){
        super(context, attrs);
        TypedArray ta = context.getTheme().obtainStyledAttributes(attrs, R.styleable.DonutChart, 0, 0);
        try{
            // Index 0 of the DonutChart styleable; 20 px is used when the attribute is absent.
            radius = ta.getDimension(0, 20);
        }finally {
            ta.recycle();
        }
        fillPaint = new Paint();
        fillPaint.setDither(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeJoin(Paint.Join.ROUND);
        fillPaint.setStrokeCap(Paint.Cap.ROUND);
        fillPaint.setAntiAlias(true);
        fillPaint.setStrokeWidth(radius / 14.f);
        shadowPaint = new Paint();
        shadowPaint.setColor(0xf0000000);
        shadowPaint.setStyle(Paint.Style.STROKE);
        shadowPaint.setAntiAlias(true);
        shadowPaint.setStrokeWidth(6.0f);
        shadowPaint.setMaskFilter(new BlurMaskFilter(4, BlurMaskFilter.Blur.SOLID));

        arcPath = new Path();
        arcBounds = new RectF();
        holeBounds = new RectF();
        outerBounds = new RectF();
        shadowBounds = new RectF();
        // Insets scale with the radius. For radius 100 the outer, arc, hole and disc insets are
        // 1.9, 3.8, 19.8 and 24.8 px, so the ring is 16 px thick.
        float padding = radius*0.019f;
        outerBounds.set(padding, padding, radius*2.f-padding, radius*2.f-padding);
        padding = radius*0.038f;
        arcBounds.set(padding, padding, radius*2.f-padding, radius*2.f-padding);
        padding = radius*0.198f;
        holeBounds.set(padding, padding, radius*2.f-padding, radius*2.f-padding);
        padding = radius*0.248f;
        shadowBounds.set(padding, padding, radius*2.f-padding, radius*2.f-padding);
    }

    /**
     * Traces the outer arc forward, then the inner arc backward from the end angle, so closing the
     * path gives a filled ring segment.
     */
    public void drawArc(Canvas canvas, Paint paint, float startAngle, float sweepAngle){
        arcPath = new Path();
        arcPath.reset();
        arcPath.arcTo(arcBounds, startAngle, sweepAngle, false);
        arcPath.arcTo(holeBounds, startAngle+sweepAngle, -sweepAngle, false);
        arcPath.close();
        canvas.drawPath(arcPath, paint);
    }

    /**
     * Radial gradient centered on the ring; color stops at 60% and 95% of radius minus 5.
     */
    public void setGradientColors(int color1, int color2){
        fillPaint.setShader(new RadialGradient(radius, radius, radius-5.f,
                new int[]{color1, color2}, new float[]{0.6f, 0.95f}, Shader.TileMode.CLAMP));
    }

    @Override
    public boolean isSelected(){
        return selected;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(portions != null){
            int startAngle = 270;
            for(int i=0; i<portions.size(); i++){
                ChartPortion portion = portions.get(i);
                float total = portion.getTotal(),
                        value = Math.round(portion.getValue()*100.0f/total);
                // Android takes arcTo sweeps modulo 360, so a full 360 would draw nothing; 359.9
                // keeps a closed ring.
                float sweepAngle = value==100.f?359.9f:value*3.6f;
                setGradientColors(portion.getColor(), portion.getColor());
                drawArc(canvas, fillPaint, startAngle, sweepAngle);
                // The int cast truncates, so 118.8 advances the start by 118 and the next segment
                // starts slightly inside the previous one.
                startAngle += (int) sweepAngle;
                // Keeps the start angle in 0 to 359.
                startAngle %= 360;
            }
        }
        if(selected){
            setGradientColors(0xffa2a0a2, 0xffa2a0a2);
            // The disc's inset of 0.248*radius is larger than the hole's 0.198*radius, so it fits
            // inside the hole.
            canvas.drawOval(shadowBounds, fillPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // radius is cast to int before doubling, so 20.7 gives 40.
        int defaultWidth = (int) radius*2,
                defaultHeight = (int) radius*2;
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int chosenWidth, chosenHeight;
        if(widthMode == MeasureSpec.EXACTLY)
            chosenWidth = widthSize;
        else if(widthMode == MeasureSpec.AT_MOST)
            chosenWidth = Math.min(defaultWidth, widthSize);
        else
            chosenWidth = defaultWidth;
        if(heightMode == MeasureSpec.EXACTLY)
            chosenHeight = heightSize;
        else if(heightMode == MeasureSpec.AT_MOST)
            chosenHeight = Math.min(defaultHeight, heightSize);
        else
            chosenHeight = defaultHeight;
        setMeasuredDimension(chosenWidth, chosenHeight);
    }

    public void setChartPortions(ArrayList<ChartPortion> portions){
        this.portions = portions;
        // this is to update the drawn chart
        invalidate();
    }

    @Override
    public void setSelected(boolean selected) {
        this.selected = selected;
        invalidate();
    }
}
