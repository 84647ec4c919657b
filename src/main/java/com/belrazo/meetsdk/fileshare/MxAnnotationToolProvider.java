package com.belrazo.meetsdk.fileshare;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.meetsdk.AnnotationToolProvider;

/**
 * <p>
 * MxAnnotationToolProvider provides a specification for the annotation tool.
 * </p>
 */
public interface MxAnnotationToolProvider extends AnnotationToolProvider{

    /**
     * Add an annotation image
     *
     * @param path The file path of the selected image
     */
    void addImage(String path);

    /**
     * Bring an annotation to foreground
     */
    void bringSelectedElementToFront();


    /**
     * Cleanup tool container
     */
    void cleanup();

    /**
     * Delete an annotation
     */
    void deleteSelectedElement();

    /**
     * Done annotation selection
     */
    void doneSelectedElement();

    /**
     * Edit an annotation
     */
    void editSelectedElement();

    /**
     * Get annotation tool color
     *
     * @return color
     */
    int getColor();

    /**
     * Get annotation tool on screen position
     */
    void getLocationOnScreen(int[] xy);

    /**
     * Get annotation tool stroke size
     *
     * @return stroke size
     */
    int getStrokeSize();

    /**
     * Get annotation type
     *
     * @return annotation type
     */
    MxAnnotationType getTool();

    /**
     * Sets the single internal listener that most provider calls forward to; a new call replaces
     * the earlier one.
     */
    void init(OnMxToolEventListener listener);

    /**
     * Save new audio-bubble
     *
     * @param data bubble data
     */
    void saveAudioBubble(BubbleTagData data);

    /**
     * Save new signature image
     */
    void saveSignature();

    /**
     * set Tool Type
     *
     * @param toolType type
     */
    void setAnnotationType(MxAnnotationType toolType);

    /**
     * Set if redo is enabled
     *
     * @param enable whether redo is enabled
     */
    void setRedoEnable(boolean enable);

    /**
     * Set if undo is enabled
     *
     * @param enable whether undo is enabled
     */
    void setUndoEnable(boolean enable);

    /**
     * Tool event listener
     */
    interface OnMxToolEventListener {
        /**
         * The method name is spelled as is and implementations must use it exactly.
         */
        void onTooImageAdded(String path);

        void onBringSelectedElementToFront();

        void onDeleteSelectedElement();

        void onDoneSelectedElement();

        void onEditSelectedElement();

        /**
         * Get annotation tool view on screen position
         *
         * @param xy array to store x y
         */
        void getLocationOnScreen(int[] xy);

        void onSaveAudioBubble(BubbleTagData data);

        void onSaveSignature();

        /**
         * Notify proxy need update
         *
         * @param toolProvider provider
         */
        void onToolChanged(MxAnnotationToolProvider toolProvider, MxAnnotationType type);

        /**
         * Notify proxy updating undo/redo status
         *
         * @param toolProvider provider
         */
        void onToolUndoRedoChanged(MxAnnotationToolProvider toolProvider);
    }

    /**
     * The order of constants matters to any code using ordinal(). Only the types handled in
     * fromToolType can come from the public tool type.
     */
    enum MxAnnotationType {
        None,
        Handwriting,
        Highlight,
        Arrow,
        Line,
        RoundRect,
        Ellipse,
        Eraser,
        LaserPointer,
        Select,
        Write,
        FilledRect,
        FilledEllipse,
        Text,
        Image,
        Signature,
        VoiceTag,
        TextTag,
        AudioBubble,
        Cut,
        UserPointer;

        /**
         * Public types not listed here map to None, and so does any new public type until a case
         * is added.
         */
        static MxAnnotationType fromToolType(AnnotationToolType toolType) {
            switch (toolType) {
                case None:
                    return None;
                case Handwriting:
                    return Handwriting;
                case Highlight:
                    return Highlight;
                case Arrow:
                    return Arrow;
                case Line:
                    return Line;
                case RoundRect:
                    return RoundRect;
                case Eraser:
                    return Eraser;
                case LaserPointer:
                    return LaserPointer;
                case Ellipse:
                    return Ellipse;
                default: {
                    return MxAnnotationType.None;
                }
            }
        }
    }
}
