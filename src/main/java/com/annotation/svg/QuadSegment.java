/*
 * Holds one quadratic Bezier segment as an end point and a single control point, with an optional
 * cached SVG Q command.
 */
package com.annotation.svg;

import java.io.Serializable;

/**
 * Represents a qudratic Bezier segment
 */

public class QuadSegment implements PathSegment,Serializable{
    private float endX, endY;
    private String command = null;
    private float controlX, controlY;

    /**
     * The end point comes before the control point here, the reverse of the Q command order.
     */
    public QuadSegment(float endX, float endY, float controlX, float controlY) {
        this.endX = endX;
        this.endY = endY;
        this.controlX = controlX;
        this.controlY = controlY;
    }

    @Override
    public String getCommand() {
        return command;
    }

    /**
     * Writes control then end and truncates each value to an int: control (3.9, 4) and end (10,
     * 20.5) give "Q3,4,10,20 ". The setters do not refresh this text.
     */
    public void buildCommand() {
        command = new StringBuffer(400).append('Q').append((int)getControlX()).append(',')
                .append((int)getControlY()).append(',').append((int)getEndX()).append(',').append((int)getEndY()).append(' ').toString();
    }

    public float getEndX() {
        return endX;
    }

    public float getControlX() {
        return controlX;
    }

    public float getEndY() {
        return endY;
    }

    public float getControlY() {
        return controlY;
    }

    public void setEndX(float endX) {
        this.endX = endX;
    }

    @Override
    public SegmentType getType() {
        return SegmentType.curveToQuadratic;
    }

    public void setControlX(float controlX) {
        this.controlX = controlX;
    }

    public void setEndY(float endY) {
        this.endY = endY;
    }

    public void setControlY(float controlY) {
        this.controlY = controlY;
    }
}
