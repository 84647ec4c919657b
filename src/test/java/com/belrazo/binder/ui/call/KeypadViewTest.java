package com.belrazo.binder.ui.call;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.belrazo.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The call screen's keypad: each key sends its DTMF digit, plays its tone and shows the digit. */
@RunWith(RobolectricTestRunner.class)
public class KeypadViewTest {
    private final List<String> calls = new ArrayList<>();
    private KeypadView keypad;

    @Before
    public void setUp() {
        // As the meet fragment does: the call layout's flipper holds the keypad as its second child.
        ViewGroup call = (ViewGroup) LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.fragment_uc_call, null);
        keypad = (KeypadView) ((ViewFlipper) call.findViewById(R.id.call_flipper)).getChildAt(1);
        keypad.setOnKeypadListener(new KeypadView.OnKeypadListener() {
            @Override
            public void playTone(int tone, int duration) {
                calls.add("tone");
            }

            @Override
            public void stopTone() {
                calls.add("stop");
            }

            @Override
            public void callDtmf(String number) {
                calls.add("dtmf " + number);
            }
        });
    }

    private static void touch(View key, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, 1, 1, 0);
        key.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void keysSendTheirDigitsAndShowThem() {
        View five = keypad.findViewById(R.id.five);
        assertEquals("5", ((TextView) five.findViewById(R.id.dialpad_key_number)).getText().toString());
        touch(five, MotionEvent.ACTION_DOWN);
        touch(five, MotionEvent.ACTION_UP);
        touch(keypad.findViewById(R.id.pound), MotionEvent.ACTION_DOWN);
        touch(keypad.findViewById(R.id.pound), MotionEvent.ACTION_UP);

        assertEquals(List.of("dtmf 5", "tone", "stop", "dtmf #", "tone", "stop"), calls);
        assertEquals("5#", ((EditText) keypad.findViewById(R.id.digits)).getText().toString());
    }

    @Test
    public void theToneStopsOnlyWhenTheLastHeldKeyIsReleased() {
        View one = keypad.findViewById(R.id.one);
        View two = keypad.findViewById(R.id.two);
        touch(one, MotionEvent.ACTION_DOWN);
        touch(two, MotionEvent.ACTION_DOWN);
        touch(one, MotionEvent.ACTION_UP);
        assertTrue(!calls.contains("stop"));
        touch(two, MotionEvent.ACTION_UP);
        assertEquals("stop", calls.get(calls.size() - 1));
    }

    @Test
    public void keysAreIgnoredWhileTheKeypadIsMovedAway() {
        keypad.setTranslationY(100);
        touch(keypad.findViewById(R.id.seven), MotionEvent.ACTION_DOWN);
        assertTrue(calls.isEmpty());
        assertEquals("", ((EditText) keypad.findViewById(R.id.digits)).getText().toString());
    }
}
