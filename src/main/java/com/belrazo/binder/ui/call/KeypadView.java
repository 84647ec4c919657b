/*
 * A dial pad view used during a call. Each key press sends a DTMF digit and starts its tone
 * through an OnKeypadListener, gives haptic feedback, and feeds the digit into a digits field that
 * cannot be edited directly. After inflation it labels the keys, locks the digits field and wires
 * press and touch listeners on every key. Held keys are tracked in a set, so the tone stops only
 * when the last held key is released. The hide and end buttons are only exposed through getters,
 * and the host handles them.
 */
package com.belrazo.binder.ui.call;

import android.content.Context;
import android.content.res.Resources;
import android.media.ToneGenerator;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.call.uc.dialpad.DialpadKeyButton;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.sdk.R;

import java.text.NumberFormat;
import java.util.HashSet;
import java.util.Locale;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * The UI for the dial pad
 */
public class KeypadView extends LinearLayout implements
        TextWatcher, View.OnClickListener,
        View.OnKeyListener, View.OnLongClickListener, DialpadKeyButton.OnPressedListener {

    /* Ids of the dial pad keys: digits 0-9, then star and pound */
    private final int[] dialpadKeyIds = new int[]{
            R.id.zero, R.id.one, R.id.two, R.id.three,
            R.id.four, R.id.five, R.id.six, R.id.seven,
            R.id.eight, R.id.nine, R.id.star, R.id.pound
    };

    /* Dial pad keys that are currently held down */
    private final HashSet<View> pressedKeys = new HashSet<View>(12);

    private Button hideButton;
    private FancyButton endButton;
    private EditText digitsField;
    /**
     * Holds the last value passed to setCanDigitsBeEdited, which is the only method that writes
     * it.
     */
    private boolean digitsEditable;

    /**
     * Sets the digit label and content description of each dial pad key.
     */
    private void updateKeyLabels() {
        final Resources res = getContext().getResources();
        // Digits use English numerals by default. Only a Farsi ("fa") language locale switches to
        // that locale's formatter.
        NumberFormat nf = NumberFormat.getInstance(Locale.ENGLISH);
        if ("fa".equals(res.getConfiguration().locale.getLanguage())) {
            nf = NumberFormat.getInstance(res.getConfiguration().locale);
        }
        // The loop index doubles as the digit, because the first ten ids run in order from zero to
        // nine. For example, i = 3 formats to "3" for R.id.three, so reordering dialpadKeyIds
        // would mislabel keys. Star and pound are matched by id and take their labels from string
        // resources.
        for (int i = 0; i < dialpadKeyIds.length; i++) {
            final DialpadKeyButton dialpadKey = (DialpadKeyButton) findViewById(dialpadKeyIds[i]);
            final TextView numberView = (TextView) dialpadKey.findViewById(R.id.dialpad_key_number);
            String numberString;
            if (dialpadKeyIds[i] == R.id.pound) {
                numberString = res.getString(R.string.dialpad_pound_number);
            } else if (dialpadKeyIds[i] == R.id.star) {
                numberString = res.getString(R.string.dialpad_star_number);
            } else {
                // '0' - '9'
                numberString = nf.format(i);
            }
            numberView.setText(numberString);
            // setElegantTextHeight exists only from API 21, hence the version check before calling
            // it.
            if (AndroidUtils.isAndroidL()) {
                numberView.setElegantTextHeight(false);
            }
            // The content description repeats the label so that accessibility services announce
            // the key.
            dialpadKey.setContentDescription(numberString);
        }
    }

    /**
     * The cursor is hidden whichever value is passed. With editing off, digits arrive only through
     * key presses.
     */
    private void setCanDigitsBeEdited(boolean canBeEdited) {
        digitsField.setClickable(canBeEdited);
        digitsField.setLongClickable(canBeEdited);
        digitsField.setFocusableInTouchMode(canBeEdited);
        digitsField.setCursorVisible(false);

        digitsEditable = canBeEdited;
    }

    public FancyButton getEndButton() {
        return endButton;
    }

    public Button getHideButton() {
        return hideButton;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        updateKeyLabels();

        digitsField = (EditText) super.findViewById(R.id.digits);
        setCanDigitsBeEdited(false);
        final boolean accessibilityEnabled = ((AccessibilityManager)
                getContext().getSystemService(Context.ACCESSIBILITY_SERVICE)).isEnabled();
        if (accessibilityEnabled) {
            digitsField.setSelected(true);
        }
        // These handlers return false or do nothing, so taps, key events and long presses on the
        // field fall through to default handling.
        digitsField.setOnClickListener(this);
        digitsField.setOnKeyListener(this);
        digitsField.setOnLongClickListener(this);
        digitsField.addTextChangedListener(this);
        // Keys are wired only when the layout contains the one key, because attachKeyListeners
        // assumes all twelve key ids are present.
        if (super.findViewById(R.id.one) != null) {
            attachKeyListeners(this);
        }
        hideButton = (Button) findViewById(R.id.hideKeypadButton);
        endButton = (FancyButton) findViewById(R.id.dialpad_floating_action_button);
    }

    @Override
    public void afterTextChanged(Editable input) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start,
                                  int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence input, int start, int before, int changeCount) {
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onLongClick(View view) {
        return false;
    }

    /**
     * On press, the key's id maps to its key code and the view is recorded as held. On release,
     * the view is removed and the tone stops only when no key remains held. For example, with 5
     * and 8 both down, lifting 5 keeps the tone and lifting 8 stops it.
     */
    @Override
    public void onPressed(View view, boolean pressed) {
        if (pressed) {
            int id = view.getId();
            if (id == R.id.one) {
                handleKeyPress(KeyEvent.KEYCODE_1);
            } else if (id == R.id.two) {
                handleKeyPress(KeyEvent.KEYCODE_2);
            } else if (id == R.id.three) {
                handleKeyPress(KeyEvent.KEYCODE_3);
            } else if (id == R.id.four) {
                handleKeyPress(KeyEvent.KEYCODE_4);
            } else if (id == R.id.five) {
                handleKeyPress(KeyEvent.KEYCODE_5);
            } else if (id == R.id.six) {
                handleKeyPress(KeyEvent.KEYCODE_6);
            } else if (id == R.id.seven) {
                handleKeyPress(KeyEvent.KEYCODE_7);
            } else if (id == R.id.eight) {
                handleKeyPress(KeyEvent.KEYCODE_8);
            } else if (id == R.id.nine) {
                handleKeyPress(KeyEvent.KEYCODE_9);
            } else if (id == R.id.zero) {
                handleKeyPress(KeyEvent.KEYCODE_0);
            } else if (id == R.id.pound) {
                handleKeyPress(KeyEvent.KEYCODE_POUND);
            } else if (id == R.id.star) {
                handleKeyPress(KeyEvent.KEYCODE_STAR);
            }
            // The view is added even when handleKeyPress returned early for a moved keypad, so the
            // later release still balances the set.
            pressedKeys.add(view);

        } else {
            pressedKeys.remove(view);
            if (pressedKeys.isEmpty()) {
                if (keypadListener != null) {
                    keypadListener.stopTone();
                }
            }
        }
    }

    /**
     * Sends the DTMF digit and plays the tone for the given key code,
     * then feeds the key to the digits field.
     */
    private void handleKeyPress(int keyValue) {

        // Ignore key presses while the keypad is moved out of place.
        if (0 != getTranslationY()) {
            return;
        }

        // Each case sends the digit as a string and plays the matching DTMF tone with duration -1,
        // leaving the tone to be ended by stopTone on release. Without a listener both are
        // skipped, but haptic feedback and the digit entry below still run.
        switch (keyValue) {
            case KeyEvent.KEYCODE_1:
                if (null != keypadListener) {
                    keypadListener.callDtmf("1");
                    keypadListener.playTone(ToneGenerator.TONE_DTMF_1, -1);
                }
                break;
            case KeyEvent.KEYCODE_2:
                if (null != keypadListener) {
                    keypadListener.callDtmf("2");
                    keypadListener.playTone(ToneGenerator.TONE_DTMF_2, -1);
                }
                break;
            case KeyEvent.KEYCODE_3:
                if (null != keypadListener) {
                    keypadListener.callDtmf("3");
                    keypadListener.playTone(ToneGenerator.TONE_DTMF_3, -1);
                }
                break;
            case KeyEvent.KEYCODE_4:
                if (null != keypadListener) {
                    keypadListener.callDtmf("4");
                    keypadListener.playTone(ToneGenerator.TONE_DTMF_4, -1);
                }
                break;
            case KeyEvent.KEYCODE_5:
                if (null != keypadListener) {
                    keypadListener.callDtmf("5");
                    keypadListener.playTone(ToneGenerator.TONE_DTMF_5, -1);
                }
                break;
            case KeyEvent.KEYCODE_6:
                if (null != keypadListener) {
                    keypadListener.callDtmf("6");
                    keypadListener.playTone(ToneGenerator.TONE_DTMF_6, -1);
                }
                break;
            case KeyEvent.KEYCODE_7:
                if (null != keypadListener) {
                    keypadListener.callDtmf("7");
                    keypadListener.playTone(ToneGenerator.TONE_DTMF_7, -1);
                }
                break;
            case KeyEvent.KEYCODE_8:
                if (null != keypadListener) {
                    keypadListener.callDtmf("8");
                    keypadListener.playTone(ToneGenerator.TONE_DTMF_8, -1);
                }
                break;
            case KeyEvent.KEYCODE_9:
                if (null != keypadListener) {
                    keypadListener.callDtmf("9");
                    keypadListener.playTone(ToneGenerator.TONE_DTMF_9, -1);
                }
                break;
            case KeyEvent.KEYCODE_0:
                if (null != keypadListener) {
                    keypadListener.callDtmf("0");
                    keypadListener.playTone(ToneGenerator.TONE_DTMF_0, -1);
                }
                break;
            case KeyEvent.KEYCODE_POUND:
                if (null != keypadListener) {
                    keypadListener.callDtmf("#");
                    keypadListener.playTone(ToneGenerator.TONE_DTMF_P, -1);
                }
                break;
            case KeyEvent.KEYCODE_STAR:
                if (null != keypadListener) {
                    keypadListener.callDtmf("*");
                    keypadListener.playTone(ToneGenerator.TONE_DTMF_S, -1);
                }
                break;
            // Unknown key codes play no tone but still reach haptic feedback and the digits field.
            default:
                break;
        }

        performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        // A synthetic ACTION_DOWN event lets the EditText process the key through its normal key
        // handling, as if it had been typed.
        final KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyValue);
        digitsField.onKeyDown(keyValue, event);

        // If the cursor is at the end of the text we hide it.
        final int length = digitsField.length();
        // Only a collapsed selection at the end hides the cursor. With text "123", a selection of
        // 3..3 hides it, while 1..1 leaves the cursor's visibility unchanged.
        if (length == digitsField.getSelectionStart() && length == digitsField.getSelectionEnd()) {
            digitsField.setCursorVisible(false);
        }
    }

    /**
     * Registers the press, touch and long-click listeners on the dial pad keys.
     *
     * @param v the view holding the dial pad keys
     */
    private void attachKeyListeners(View v) {
        // Lists the same twelve keys as dialpadKeyIds in a different order. Order does not matter
        // here, since every id gets identical listeners.
        int[] buttonIds = new int[]{
                R.id.one, R.id.two, R.id.three,
                R.id.four, R.id.five, R.id.six,
                R.id.seven, R.id.eight, R.id.nine,
                R.id.star, R.id.zero, R.id.pound
        };
        for (int id : buttonIds) {
            DialpadKeyButton dialpadKey = (DialpadKeyButton) v.findViewById(id);
            dialpadKey.setOnPressedListener(this);
            // Forwards ACTION_DOWN and ACTION_UP to onPressed and returns false, so the event
            // continues to the button's own handling.
            dialpadKey.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        onPressed(view, true);
                    } else if (event.getAction() == MotionEvent.ACTION_UP) {
                        onPressed(view, false);
                    }
                    return false;
                }
            });
        }
        // Long clicks on one and zero go to onLongClick, which returns false and so does not
        // consume the long press.
        DialpadKeyButton oneButton = (DialpadKeyButton) v.findViewById(R.id.one);
        oneButton.setOnLongClickListener(this);

        DialpadKeyButton zeroButton = (DialpadKeyButton) v.findViewById(R.id.zero);
        zeroButton.setOnLongClickListener(this);
    }

    /**
     * Clears the typed digits. Before inflation the field is null and nothing happens.
     */
    public void reset() {
        if (digitsField != null) {
            digitsField.setText("");
        }
    }

    public void setOnKeypadListener(OnKeypadListener listener) {
        this.keypadListener = listener;
    }

    /**
     * Stays null until setOnKeypadListener is called. Every use checks for null, so without a
     * listener tones and DTMF are skipped.
     */
    private OnKeypadListener keypadListener;

    /**
     * The keypad calls playTone on each key press with a ToneGenerator tone, stopTone after the
     * last held key is released, and callDtmf with the pressed character.
     */
    public interface OnKeypadListener {
        void playTone(int tone, int duration);

        void stopTone();

        void callDtmf(String number);
    }

    public KeypadView(Context context) {
        super(context);
    }

    public KeypadView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public KeypadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
