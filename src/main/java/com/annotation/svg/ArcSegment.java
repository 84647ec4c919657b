/*
 * Holds one elliptical arc segment: end point, two radii, rotation and the large-arc and sweep
 * flags. Only the end point can change after construction, which is how SvgPath's offset and
 * setScale move it. SvgPath draws and serializes the arc only as a straight line to that end
 * point.
 */
package com.annotation.svg;

import java.io.Serializable;

/**
 * Represents a elliptical arc segment
 */

public class ArcSegment implements PathSegment,Serializable{
    private float endX, endY;
    /**
     * Never assigned in this class, so getCommand returns null and SvgPath.toPathData formats the
     * segment itself.
     */
    private String command = null;
    private float radiusX, radiusY;
    private float rotation;
    private boolean largeArc;
    private boolean sweep;

    public ArcSegment(float endX, float endY, float radiusX, float radiusY, float rotation, boolean isLargeArc, boolean isSweep) {
        this.endX = endX;
        this.endY = endY;
        this.radiusX = radiusX;
        this.radiusY = radiusY;
        this.rotation = rotation;
        this.largeArc = isLargeArc;
        this.sweep = isSweep;
    }

    @Override
    public String getCommand() {
        return command;
    }
    public float getRadiusX() {
        return radiusX;
    }
    public float getRadiusY() {
        return radiusY;
    }

    public float getEndX() {
        return endX;
    }
    public float getRotation() {
        return rotation;
    }

    public float getEndY() {
        return endY;
    }
    public boolean isLargeArc() {
        return largeArc;
    }


    @Override
    public SegmentType getType() {
        return SegmentType.arcTo;
    }
    public boolean isSweep() {
        return sweep;
    }

    public void setEndX(float endX) {
        this.endX = endX;
    }

    public void setEndY(float endY) {
        this.endY = endY;
    }
}
