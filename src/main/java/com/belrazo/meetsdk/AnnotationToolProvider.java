package com.belrazo.meetsdk;

/**
 * The annotation tools on a shared page.
 */
public interface AnnotationToolProvider {
    enum AnnotationToolType {
        None, Handwriting, Highlight, Arrow, Line, RoundRect, Eraser, LaserPointer, Ellipse
    }

    interface OnToolsEventListener {
        void onToolTypeChanged(AnnotationToolProvider provider, AnnotationToolType lastToolType);

        void onToolUndoChanged(AnnotationToolProvider provider, boolean enabled);

        void onToolRedoChanged(AnnotationToolProvider provider, boolean enabled);
    }

    void setToolType(AnnotationToolType type);

    void setPenColor(int color);

    void setPenSize(int size);

    boolean undo();

    boolean redo();

    boolean canUndo();

    boolean canRedo();

    void setOnToolsEventListener(OnToolsEventListener listener);
}
