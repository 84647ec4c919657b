package com.evrizo.mobile.android.ui;

/**
 * One segment of a DonutChart: its colour and its value out of a total.
 */
public class ChartPortion {
    private final int color;
    private final float total;
    private final float value;

    public ChartPortion(int color, float total, float value) {
        this.color = color;
        this.total = total;
        this.value = value;
    }

    public int getColor() {
        return color;
    }

    public float getTotal() {
        return total;
    }

    public float getValue() {
        return value;
    }
}
