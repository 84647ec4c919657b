/*
 * Overlay that edits one SVG textarea element in place through a MovableEditText placed at the
 * element's x/y. startEditText builds the editor, shows the keyboard after a delay and, outside
 * sign stages 2 and 4, opens the text-style selector through the page control. The IME Done action
 * writes the text back to the element, calls drawCallback.onDrawFinished, hides the keyboard and,
 * for sign elements in sign stage 2, reselects the element through selectCallback. doneEdit
 * detaches the editor and hides the layer. Page control and both callbacks must be set before
 * startEditText, because its code and listener dereference them. Geometry, tap and undo/redo calls
 * are not acted on here.
 */
package com.belrazo.binder.ui.annotation.pageview.layer;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.annotation.svg.SVGTextareaElement;
import com.annotation.svg.SvgElement;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.annotation.pageview.control.IPageControl;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.DrawCallback;
import com.belrazo.binder.ui.annotation.pageview.layer.callback.SelectCallback;
import com.belrazo.binder.ui.annotation.pageview.undo.Undoable;
import com.belrazo.binder.ui.annotation.pageview.widget.MovableEditText;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.core.R;

import java.util.List;

public class MovableLayer extends FrameLayout
    implements ILayer, ILayer.MatrixListener, IMovableLayer, Undoable {

    /**
     * Passed to each new editor and called when Done is pressed; must be set before startEditText.
     */
    private DrawCallback drawCallback;
    private SelectCallback selectCallback;
    /**
     * Null until the first startEditText; doneEdit detaches it from the layer but keeps the
     * reference, and the next startEditText replaces it.
     */
    private MovableEditText editText;
    /**
     * Element being edited; read for position, sign level and style data, and receives the edited
     * text on Done.
     */
    private SVGTextareaElement textElement;
    private IPageControl pageControl;
    private Matrix displayMatrix;

    public MovableLayer(Context context) {
        super(context);
    }

    public MovableLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MovableLayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MovableLayer(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Page size, rotation, scrolling and scaling are not tracked by this layer; the boolean
     * methods return false.
     */
    @Override
    public void setPageSize(float width, float height) {

    }

    @Override
    public boolean rotate(int degrees) {
        return false;
    }

    @Override
    public boolean scrollBy(float dx, float dy) {
        return false;
    }

    @Override
    public boolean scaleTo(float scale, float scaleHeight, float pivotX, float pivotY) {
        return false;
    }

    @Override
    public void onScaleEnd() {

    }

    @Override
    public void onScaleBegin() {

    }

    /**
     * The keyboard is hidden before removeView because getWindowToken returns null once the view
     * is detached. pageControl must be set whenever an editor exists. The layer is set GONE even
     * when there is no editor.
     */
    @Override
    public void doneEdit() {
        if (this.editText != null) {
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(this.editText.getWindowToken(), 0);
            this.removeView(this.editText);
            pageControl.hideTextStyleSelectView();
        }
        setVisibility(View.GONE);
    }

    @Override
    public void onDisplayMatrixChanged(Matrix matrix) {
        displayMatrix = matrix;
    }

    /**
     * Reuses the layout params that addView attached, so it only works after the editor has been
     * added.
     */
    @Override
    public void refreshEditText() {
        if (this.editText != null) {
            LayoutParams params = (LayoutParams) this.editText.getLayoutParams();
            // Casts truncate toward zero, so an element at x 12.8 gives leftMargin 12.
            params.leftMargin = (int) this.textElement.getX();
            params.topMargin = (int) this.textElement.getY();

            // Sign elements are anchored top-left and given the element's getHeight2 height; other
            // elements keep WRAP_CONTENT height.
            if (SignUtils.isSignElement(textElement.getLevel())) {
                editText.setGravity(Gravity.LEFT | Gravity.TOP);
                params.height = (int) textElement.getHeight2();
            }
            this.editText.refresh();
        }
    }

    @Override
    public boolean doubleTap(float x, float y) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(float x, float y) {
        return false;
    }

    @Override
    public void setDrawCallback(DrawCallback callback) {
        this.drawCallback = callback;
    }

    @Override
    public void setPageControl(IPageControl pageControl) {
        this.pageControl = pageControl;
    }

    @Override
    public void setSelectCallback(SelectCallback callback) {
        this.selectCallback = callback;
    }

    @Override
    public void startEditText(SVGTextareaElement textElement) {
        // FOCUS_BEFORE_DESCENDANTS lets the layer take focus ahead of the editor it is about to
        // host.
        setFocusableInTouchMode(true);
        setFocusable(true);
        setDescendantFocusability(FOCUS_BEFORE_DESCENDANTS);
        requestFocus();
        // Only one editor is hosted at a time; any earlier one is detached before a new one is
        // built for this element.
        if (this.editText != null) {
            this.removeView(this.editText);
            this.editText = null;
        }
        this.textElement = textElement;
        this.editText = new MovableEditText(getContext(), textElement, this.drawCallback);
        editText.setBackgroundResource(android.R.color.transparent);
        editText.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Sign elements get one of two backgrounds depending on isRotatable, a single line, and a
        // minimum width of 100 times the shared scale, e.g. scale 1.5 gives 150 px.
        if (SignUtils.isSignElement(textElement.getLevel())) {
            if (!textElement.isRotatable()) {
                editText.setBackgroundColor(Color.parseColor("#FFC107"));
            } else {
                editText.setBackgroundResource(R.drawable.sign_localsigned_focus);
            }
            editText.setSingleLine(true);
            editText.setMinimumWidth(
                    (int) (100 * AnnotationDataMgr.getInstance().getScale()));
        }

        LayoutParams params = new LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        this.editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // The text is copied to the element before onDrawFinished, so the callback
                    // sees the edited text.
                    MovableLayer.this.textElement.
                            setText(MovableLayer.this.editText.getText().toString());
                    MovableLayer.this.drawCallback.onDrawFinished();
                    InputMethodManager imm =
                            (InputMethodManager)
                                    getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                    if (MovableLayer.this.textElement != null
                            && SignUtils.isSignElement(MovableLayer.this.textElement.getLevel())) {
                        // Reselection happens only for sign elements while the shared sign stage
                        // is 2.
                        if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
                            selectCallback.selectElementById(MovableLayer.this.textElement.getUniqueId());
                        }
                    }
                    return true;
                }

                return false;
            }
        });
        // Must come before refreshEditText, which reads the params attached here and sets the
        // margins from the element.
        this.addView(this.editText, params);
        refreshEditText();
        // Focus is cleared now; 300 ms later the posted task gives focus to the editor and asks
        // for the keyboard with SHOW_IMPLICIT.
        this.editText.clearFocus();
        clearFocus();
        postDelayed(new Runnable() {

            @Override
            public void run() {
                editText.requestFocus();
                InputMethodManager imm =
                        (InputMethodManager) getContext()
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 300);
            
        // The style selector is anchored at the element's x with a y of 0.
        if (AnnotationDataMgr.getInstance().getSignStage() != 2
                && AnnotationDataMgr.getInstance().getSignStage() != 4) {
            pageControl.showTextStyleSelectView(textElement.toTextTagData(),
                    textElement.getX(), 0);
        }
    }

    /**
     * Undo and redo are not acted on by this layer.
     */
    @Override
    public void undo(int pageIndex, SvgElement element) {
    }

    @Override
    public void undo(int pageIndex, List<SvgElement> elements) {
    }

    @Override
    public void redo(int pageIndex, SvgElement element) {
    }

    @Override
    public void redo(int pageIndex, List<SvgElement> elements) {
    }

}
