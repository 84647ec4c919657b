/*
 * Holds the start point of a subpath and can cache its SVG M command text.
 */
package com.annotation.svg;

import java.io.Serializable;

/**
 * Represents a straight line move
 */
public class MoveSegment implements PathSegment,Serializable{
    private float x, y;
    private String command = null;

    public MoveSegment(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public String getCommand() {
        return command;
    }

    /**
     * The int cast drops the fraction, while the toPathData fallback rounds: x 4.6 gives "M4" here
     * but "M5" there. setX and setY do not refresh this cache.
     */
    public void buildCommand() {
        command = new StringBuffer(400).append('M').append((int)getX()).append(',').append((int)getY()).append(' ').toString();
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
        return SegmentType.moveTo;
    }
}
