/*
 * Turns an EditText into a field fed only by in-app calls (appendCharacter, deleteCharacter,
 * clearText) while the system soft keyboard is kept away. setUp switches off show-on-focus through
 * a reflected setter when one is found, and otherwise hides the keyboard. It also hides the
 * keyboard again after each focus change and each touch, and on any layout pass where the visible
 * window frame has shrunk by more than 100dp. The cursor is shown by click and long click and
 * hidden again after appending at the end or when the text becomes empty.
 */
package com.evrizo.mobile.android.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.text.InputType;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressLint("AppCompatCustomView")
public class KeyboardlessEditText extends EditText {
    /**
     * Resolved once at class load by searching EditText's superclasses. Null when no class in that
     * chain declares the method, and then setSoftKeyboardEnabled falls back to hideKeyboard.
     */
    private static final Method showSoftInputOnFocusMethod = findSuperclassMethod(EditText.class, "setShowSoftInputOnFocus", boolean.class);
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            setCursorVisible(true);
        }
    };
    /**
     * Returns false so the long click is not consumed and the view's own long-click handling still
     * runs.
     */
    private View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            setCursorVisible(true);
            return false;
        }
    };

    public KeyboardlessEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setUp();
    }

    public KeyboardlessEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setUp();
    }

    /**
     * The search starts at clazz's superclass, not clazz itself, and stops before Object, so
     * methods declared only on clazz or Object are never returned. getDeclaredMethod also matches
     * non-public methods, but accessibility is not changed here.
     */
    public static Method findSuperclassMethod(Class<?> clazz, String methodName, Class<?>... paramTypes) {
        Class<?> tmpClass = clazz.getSuperclass();
        while (tmpClass != Object.class) {
            try {
                return tmpClass.getDeclaredMethod(methodName, paramTypes);
            } catch (NoSuchMethodException e) {
                tmpClass = tmpClass.getSuperclass();
            }
        }
        return null;
    }

    /**
     * The suggestions flag is OR-ed into the existing input type so any flags set from XML are
     * kept.
     */
    private void setUp() {
        synchronized (this) {
            final int currentInputType = getInputType();

            // disable the keyboard's suggestions for this field
            setInputType(currentInputType | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

            setFocusableInTouchMode(true);
        }

        // clicking shows the cursor
        setOnClickListener(clickListener);
        setOnLongClickListener(longClickListener);

        setSoftKeyboardEnabled(false);
        // Places the cursor after any initial text, for example at 3 for "123".
        setSelection(getText().length());  // so the user can see what he has typed

        // Fires on every layout pass of the whole view tree, and is registered once per instance
        // without being removed.
        getViewTreeObserver().addOnGlobalLayoutListener(
                new  ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // hide the soft keyboard whenever it shows up
                        if (isKeyboardShowing(getRootView())) {
                            hideKeyboard();
                        }
                    }
                });
    }

    /**
     * Returns the invoked method's result, or null when one of the three reflection exceptions is
     * caught and logged. Null is also returned for void methods, so callers cannot tell success
     * from failure by the result.
     */
    public static Object invokeSafely(Method method, Object receiver, Object... args) {
        try {
            return method.invoke(receiver, args);
        } catch (IllegalArgumentException e) {
            Log.e("Safe invoke fail", "Invalid args", e);
        } catch (IllegalAccessException e) {
            Log.e("Safe invoke fail", "Invalid access", e);
        } catch (InvocationTargetException e) {
            Log.e("Safe invoke fail", "Invalid target", e);
        }
        return null;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Runs after the superclass on both gaining and losing focus.
        hideKeyboard();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The superclass handles the touch first so cursor placement and selection still happen;
        // the keyboard that request may raise is then hidden.
        boolean handled = super.onTouchEvent(event);
        hideKeyboard();
        return handled;
    }

    /**
     * Example: density 2.0 gives a threshold of 200px, and a root bottom of 1920 with a visible
     * frame bottom of 1200 gives 720 > 200, so it returns true.
     */
    private boolean isKeyboardShowing(View rootView) {
        Rect rect = new Rect();
        rootView.getWindowVisibleDisplayFrame(rect);

        DisplayMetrics displayMetrics = rootView.getResources().getDisplayMetrics();
        //根布局的高度和应用窗口界面可见高度的差就是键盘怕高度
        int heightDiff = rootView.getBottom() - rect.bottom;
        //如果高度超过100dp则键盘弹出了
        boolean hasKeyboard = heightDiff > 100 * displayMetrics.density;

        return hasKeyboard;
    }

    /**
     * Only the reflective path uses enabled; the fallback always hides the keyboard whatever the
     * argument.
     */
    private void setSoftKeyboardEnabled(boolean enabled) {

        if (showSoftInputOnFocusMethod != null)
            invokeSafely(showSoftInputOnFocusMethod, this, enabled);
        else
            hideKeyboard();
    }

    /**
     * Example with "12": a cursor at 2 appends to give "123", moves the cursor to 3 and hides it.
     * A cursor at 1 inserts to give "132". A selection over 0..2 is replaced, giving "3".
     */
    public void appendCharacter(char character) {

        String c = String.valueOf(character);

        int length = this.getText().length();
        int selStart = this.getSelectionStart();
        int selEnd = this.getSelectionEnd();

        boolean isTextSelected = false;
        if (selStart != selEnd)
            isTextSelected = true;

        if (!isTextSelected) {
            if (selStart == length) {
                this.getText().append(c);
                // 确保输入的时候有 cursor 标志符
                this.setSelection(this.getText().length());
                // cursor can not appear when there is input
                this.setCursorVisible(false);
            } else {
                this.getText().insert(this.getSelectionStart(), c);
            }
        } else {
            // Selection start can lie after end when selecting backwards, so the range is
            // normalised before replace.
            int start = Math.min(selStart, selEnd);
            int end = Math.max(selStart, selEnd);
            this.getText().replace(start, end, c, 0, c.length());
        }
    }

    /**
     * Empty text is left untouched, cursor visibility included.
     */
    public void clearText() {
        if (this.getText().length() > 0) {
            this.getText().clear();
            this.setCursorVisible(false);
        }
    }

    /**
     * Example with "123": a cursor at 2 removes index 1, giving "13". A cursor at 0 deletes
     * nothing, and a selection removes exactly the selected range.
     */
    public void deleteCharacter() {
        String editTxtString = this.getText().toString();
        if (editTxtString.length() > 0) {
            int selStart = this.getSelectionStart();
            int selEnd = this.getSelectionEnd();

            boolean isTextSelected = false;
            if (selStart != selEnd)
                isTextSelected = true;

            if (isTextSelected) {
                this.getText().delete(Math.min(selStart, selEnd), Math.max(selStart, selEnd));
            } else {
                if (selStart > 0) {
                    this.getText().delete(selStart - 1, selStart);
                }
            }

            if (this.getText().length() == 0) {
                this.setCursorVisible(false);
            }
        }
    }

    /**
     * Hides only when the input method reports this view as its active target.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) this.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);

        // normal soft keyboard
        if (imm != null && imm.isActive(this)) {
            imm.hideSoftInputFromWindow(getApplicationWindowToken(), 0);
        }
    }
}
