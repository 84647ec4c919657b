/*
 * Holds the target point of a straight line segment and can cache its SVG L command text.
 */
package com.annotation.svg;

import java.io.Serializable;

/**
 * Represents a line segment
 */
public class LineSegment implements PathSegment,Serializable{
    private float x, y;
    private String command = null;

    public LineSegment(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String getCommand() {
        return command;
    }

    /**
     * Truncates each coordinate toward zero, so (12.7, -3.6) gives "L12,-3 ". Later setX or setY
     * calls leave the cached text unchanged until this runs again.
     */
    public void buildCommand() {
        command = new StringBuffer(400).append('L').append((int)getX()).append(',').append((int)getY()).append(' ').toString();
    }

    public float getX() {
        return x;
    }
    public float getY() {
        return y;
    }
    public void setX(float x) {
        this.x = x;
    }
    public void setY(float y) {
        this.y = y;
    }

    @Override
    public SegmentType getType() {
        return SegmentType.lineTo;
    }
}
