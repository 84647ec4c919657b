/*
 * Tab made of a DonutChart, a name text, a count text and an icon. Each setter looks up these
 * children by id when it runs, so the layout must already be inflated. Touches dim the tab while
 * pressed, and setSelected passes the selection to the chart and restyles the texts.
 */
package com.evrizo.mobile.android.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evrizo.mobile.android.R;

import java.util.ArrayList;

public class DonutTabItem extends LinearLayout implements View.OnClickListener, View.OnTouchListener {
    private DonutChart chart = null;
    private TextView nameView = null;
    private TextView countView = null;
    private ImageView iconView = null;
    private ArrayList<ChartPortion> portions;

    public DonutTabItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        setOnTouchListener(this);
    }

    /**
     * Copies the varargs into one list kept across calls. That same list object is handed to the
     * chart, so a later call clears and refills the chart's data too.
     */
    public void setPortions(ChartPortion... portions) {
        if(this.portions==null)
            this.portions = new ArrayList<>();
        this.portions.clear();
        for(int i=0;i<portions.length;i++)
            this.portions.add(portions[i]);
        // The layout must contain a donut_chart child, since the result is used without a null
        // check.
        chart = findViewById(R.id.donut_chart);
        chart.setChartPortions(this.portions);
    }


    public void setCountAndTitle(int count, String title){
        setCount(count);
        setTabTitle(title);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Alpha 0.6 while pressed and 1.0 on release or cancel. Returning false lets normal click
        // handling proceed.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                setAlpha(0.6f);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                setAlpha(1.0f);
                break;
            }
        }
        return false;
    }

    public void setCount(int count){
        countView = (TextView) findViewById(R.id.donut_tab_count);
        if(countView!= null)
            countView.setText("" + count);
        invalidate();
    }

    @Override
    public void setSelected(boolean selected){
        // Each child is looked up and null-checked, so selection works even when some of them are
        // missing from the layout.
        chart = (DonutChart) findViewById(R.id.donut_chart);
        nameView = (TextView) findViewById(R.id.donut_tab_name);
        countView = (TextView) findViewById(R.id.donut_tab_count);
        if(selected){
            if(chart != null)
                chart.setSelected(true);
            if(nameView != null)
                nameView.setTypeface(androidx.core.content.res.ResourcesCompat.getFont(getContext(), R.font.museo_sans), Typeface.BOLD);
            if(countView != null)
                countView.setTextColor(getResources().getColor(R.color.white));
        }else {
            if (chart != null)
                chart.setSelected(false);
            if(nameView != null)
                nameView.setTypeface(androidx.core.content.res.ResourcesCompat.getFont(getContext(), R.font.museo_sans), Typeface.NORMAL);
            if(countView != null)
                countView.setTextColor(getResources().getColor(R.color.evrizo_black));
        }
        invalidate();
    }

    public void setTabIconHidden(boolean hide){
        iconView = (ImageView) findViewById(R.id.donut_tab_icon);
        if(hide)
            iconView.setVisibility(VISIBLE);
        else
            iconView.setVisibility(GONE);
        invalidate();
    }

    public void setTabIconImage(int resId){
        iconView = (ImageView) findViewById(R.id.donut_tab_icon);
        iconView.setImageResource(resId);
        invalidate();
    }

    public void setTabIconVisible(boolean visible){
        iconView = (ImageView) findViewById(R.id.donut_tab_icon);
        if(visible)
            iconView.setVisibility(VISIBLE);
        else
            iconView.setVisibility(INVISIBLE);
        invalidate();
    }

    public void setTabTitle(String title){
        nameView = (TextView) findViewById(R.id.donut_tab_name);
        // Requires a donut_tab_name child; there is no null check.
        nameView.setText(title);
        invalidate();
    }
}
