/*
 * Holds the current annotation tool settings (type, pen color, stroke size, undo and redo
 * availability) and relays changes and actions to two optional listeners: the internal
 * OnMxToolEventListener given to init and the public OnToolsEventListener. Setters store a value
 * and then notify. Element actions such as delete or add image go only to the internal listener
 * and do nothing when it is absent. Undo and redo are gated by flags that callers set, and the
 * work itself goes to the shared UndoRedoManager.
 */
package com.belrazo.meetsdk.fileshare;

import com.belrazo.binder.ui.annotation.model.BubbleTagData;
import com.belrazo.binder.ui.annotation.pageview.undo.UndoRedoManager;
import com.belrazo.meetsdk.AnnotationToolProvider;

/**
 * <p>
 * AnnotationToolProviderImpl is the implementation of the MeetSDK annotation tool provider
 * </p>
 */
public class AnnotationToolProviderImpl implements MxAnnotationToolProvider {

    /**
     * Starts as None, so getTool returns a value before any setter runs.
     */
    private MxAnnotationType annotationType = MxAnnotationType.None;
    private int strokeSize;
    private int color;
    private boolean undoEnabled;
    private boolean redoEnabled;
    private OnMxToolEventListener toolListener;
    private AnnotationToolProvider.OnToolsEventListener toolsEventListener;

    /**
     * Both listeners get the whole current type, even when only the color or size changed; the
     * public one gets it converted by toToolType. If annotationType is null while the public
     * listener is set, that switch throws NullPointerException.
     */
    private void notifyToolChanged() {
        if (toolListener != null) {
            toolListener.onToolChanged(this, annotationType);
        }
        if (toolsEventListener != null) {
            toolsEventListener.onToolTypeChanged(this, toToolType(annotationType));
        }
    }

    @Override
    public void addImage(String uri) {
        if (toolListener != null) {
            toolListener.onTooImageAdded(uri);
        }
    }

    @Override
    public void bringSelectedElementToFront() {
        if (toolListener != null) {
            toolListener.onBringSelectedElementToFront();
        }
    }

    @Override
    public boolean canRedo() {
        return redoEnabled;
    }

    @Override
    public boolean canUndo() {
        return undoEnabled;
    }

    /**
     * Keeps type, color, size and flags. Afterwards every forwarding method does nothing and no
     * notifications go out until init or setOnToolsEventListener is called again.
     */
    @Override
    public void cleanup() {
        toolListener = null;
        toolsEventListener = null;
    }

    @Override
    public void deleteSelectedElement() {
        if (toolListener != null) {
            toolListener.onDeleteSelectedElement();
        }
    }

    @Override
    public void doneSelectedElement() {
        if (toolListener != null) {
            toolListener.onDoneSelectedElement();
        }
    }

    @Override
    public void editSelectedElement() {
        if (toolListener != null) {
            toolListener.onEditSelectedElement();
        }
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public void getLocationOnScreen(int[] position) {
        if (toolListener != null) {
            toolListener.getLocationOnScreen(position);
        }
    }

    @Override
    public int getStrokeSize() {
        return strokeSize;
    }

    @Override
    public MxAnnotationType getTool() {
        return annotationType;
    }

    @Override
    public void init(OnMxToolEventListener listener) {
        toolListener = listener;
    }

    /**
     * Returns false without touching the manager while the flag is off. A successful redo doesn't
     * change redoEnabled; the caller must update it through setRedoEnable.
     */
    @Override
    public boolean redo() {
        if (!canRedo()) {
            return false;
        }
        UndoRedoManager.getInstance().redo();
        return true;
    }

    @Override
    public void saveAudioBubble(BubbleTagData data) {
        if (toolListener != null) {
            toolListener.onSaveAudioBubble(data);
        }
    }

    @Override
    public void saveSignature() {
        if (toolListener != null) {
            toolListener.onSaveSignature();
        }
    }

    @Override
    public void setAnnotationType(MxAnnotationType type) {
        annotationType = type;
        notifyToolChanged();
    }

    @Override
    public void setOnToolsEventListener(AnnotationToolProvider.OnToolsEventListener listener) {
        toolsEventListener = listener;
    }

    @Override
    public void setPenColor(int color) {
        this.color = color;
        notifyToolChanged();
    }

    @Override
    public void setPenSize(int size) {
        strokeSize = size;
        notifyToolChanged();
    }

    /**
     * The public listener receives the new value. The internal listener gets only the provider and
     * must read canUndo and canRedo back.
     */
    @Override
    public void setRedoEnable(boolean redo) {
        redoEnabled = redo;
        if (toolsEventListener != null) {
            toolsEventListener.onToolRedoChanged(this, redoEnabled);
        }
        if (toolListener != null) {
            toolListener.onToolUndoRedoChanged(this);
        }
    }

    @Override
    public void setToolType(AnnotationToolProvider.AnnotationToolType type) {
        // Example: Ellipse maps to Ellipse here, but toToolType has no Ellipse case, so the public
        // listener is then told None.
        setAnnotationType(MxAnnotationType.fromToolType(type));
    }

    @Override
    public void setUndoEnable(boolean undo) {
        undoEnabled = undo;
        if (toolsEventListener != null) {
            toolsEventListener.onToolUndoChanged(this, undoEnabled);
        }
        if (toolListener != null) {
            toolListener.onToolUndoRedoChanged(this);
        }
    }

    @Override
    public boolean undo() {
        if (!canUndo()) {
            return false;
        }
        UndoRedoManager.getInstance().undo();
        return true;
    }

    /**
     * MxAnnotationType values with no case here, such as Ellipse, Select, Text or Image, fall to
     * the default and are reported as None.
     */
    private AnnotationToolProvider.AnnotationToolType toToolType(MxAnnotationType type) {
        switch (type) {
            case None: {
                return AnnotationToolProvider.AnnotationToolType.None;
            }
            case Handwriting: {
                return AnnotationToolProvider.AnnotationToolType.Handwriting;
            }
            case Highlight: {
                return AnnotationToolProvider.AnnotationToolType.Highlight;
            }
            case Arrow:
                return AnnotationToolProvider.AnnotationToolType.Arrow;
            case Line:
                return AnnotationToolProvider.AnnotationToolType.Line;
            case RoundRect:
                return AnnotationToolProvider.AnnotationToolType.RoundRect;
            case Eraser:
                return AnnotationToolProvider.AnnotationToolType.Eraser;
            case LaserPointer:
                return AnnotationToolProvider.AnnotationToolType.LaserPointer;
            default: {
                return AnnotationToolProvider.AnnotationToolType.None;
            }
        }
    }
}
