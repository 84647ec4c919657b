package com.belrazo.meetsdk.screenshare;

import com.belrazo.meetsdk.fileshare.MxAnnotationToolProvider;

/**
 * <p>Represents a annotator for the current screen sharing.
 *
 */
public interface IMxScreenShareAnnotator {
    /**
     * The screen sharing's annotator starts(enable) the annotation support to the clients.
     */
    void start();

    /**
     * The screen sharing's annotator stops(disable) the annotation support to the clients.
     */
    void stop();

    /**
     * Clear all the annotations.
     */
    void cancel();

    /**
     * Undo the last annotation operation.
     */
    void undo();

    /**
     * Redo the last annotation undo operation.
     */
    void redo();

    /**
     * Fill the new annotation with the new stroke width .
     *
     * @param strokeWidth size in pixels for stroke width.
     */
    void setStrokeWidth(float strokeWidth);

    /**
     * Set the new Color for the annotation.
     *
     * @param color New stroke color
     */
    void setColor(int color);

    /**
     * Set the new Type for the annotation.
     *
     * @param type New annotation type.
     */
    void setType(MxAnnotationToolProvider.MxAnnotationType type);
}
