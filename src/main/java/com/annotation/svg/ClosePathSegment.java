package com.annotation.svg;

/**
 * Represents a 'close' segment, which closes the path by connecting the current point to the subpath's
 * initial point via a staight line segment.
 */
public class ClosePathSegment implements PathSegment{

    @Override
    public SegmentType getType() {
        return SegmentType.close;
    }

    /**
     * Always "Z", so toPathData never uses its fallback for this type.
     */
    @Override
    public String getCommand() {
        return "Z";
    }
}
