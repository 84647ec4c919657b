/*
 * Common contract for path pieces: a type tag and optional cached command text.
 */
package com.annotation.svg;

public interface PathSegment {

    public enum SegmentType {
        moveTo, lineTo,
        curveToCubic, curveToQuadratic, arcTo,
        close
    }
    String getCommand();
    SegmentType getType();
}
