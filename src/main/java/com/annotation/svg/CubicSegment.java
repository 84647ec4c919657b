/*
 * Holds one cubic Bezier segment as an end point plus two control points. Every coordinate has a
 * setter so SvgPath can translate and scale it in place. SvgPath.updatePath feeds it to
 * Path.cubicTo, and toPathData writes it as a C command.
 */
package com.annotation.svg;

import java.io.Serializable;

/**
 * Represents a cubic Bezier segment
 */
public class CubicSegment implements PathSegment,Serializable {
    private float endX, endY;
    /**
     * No method here assigns it, so toPathData formats the coordinates itself and rounds each to a
     * whole number.
     */
    private String command = null;
    private float control1X, control1Y;
    private float control2X, control2Y;

    /**
     * Takes the end point first, then control 1 and control 2, which is the reverse of the SVG C
     * order of controls before end; callers must keep this order.
     */
    public CubicSegment(float endX, float endY, float control1X, float control1Y, float control2X, float control2Y) {
        this.endX = endX;
        this.endY = endY;
        this.control1X = control1X;
        this.control1Y = control1Y;
        this.control2X = control2X;
        this.control2Y = control2Y;
    }

    @Override
    public String getCommand() {
        return command;
    }
    public float getEndX() {
        return endX;
    }

    public float getControl1X() {
        return control1X;
    }

    public float getControl2X() {
        return control2X;
    }

    public float getEndY() {
        return endY;
    }

    public float getControl1Y() {
        return control1Y;
    }

    public float getControl2Y() {
        return control2Y;
    }

    @Override
    public SegmentType getType() {
        return SegmentType.curveToCubic;
    }

    public void setEndX(float endX) {
        this.endX = endX;
    }

    public void setControl1X(float control1X) {
        this.control1X = control1X;
    }

    public void setControl2X(float control2X) {
        this.control2X = control2X;
    }

    public void setEndY(float endY) {
        this.endY = endY;
    }

    public void setControl1Y(float control1Y) {
        this.control1Y = control1Y;
    }

    public void setControl2Y(float control2Y) {
        this.control2Y = control2Y;
    }
}
