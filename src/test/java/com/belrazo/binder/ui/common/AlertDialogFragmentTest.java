package com.belrazo.binder.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.belrazo.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's alert: built, shown, and its buttons reported to the listener with the extras. */
@RunWith(RobolectricTestRunner.class)
public class AlertDialogFragmentTest {

    private AppCompatActivity activity;
    private String which;
    private String tag;
    private Bundle args;

    private final AlertDialogFragment.OnClickListener listener = new AlertDialogFragment.OnClickListener() {
        @Override
        public void onClickPositive(AlertDialogFragment dialog) {
            tag = dialog.getTag();
            args = dialog.getArguments();
            which = "positive";
        }

        @Override
        public void onClickNegative(AlertDialogFragment dialog) {
            which = "negative";
        }

        @Override
        public void onClickNeutral(AlertDialogFragment dialog) {
            which = "neutral";
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private AlertDialog show(AlertDialogFragment.Builder builder, String tag) {
        AlertDialogFragment fragment = builder.show(activity.getSupportFragmentManager(), tag);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) fragment.getDialog();
    }

    @Test
    public void positiveButtonReachesTheListenerWithTheExtras() {
        Bundle extras = new Bundle();
        extras.putString("itemId", "42");
        AlertDialog dialog = show(new AlertDialogFragment.Builder(activity)
                .setTitle(R.string.Close)
                .setMessage("Remove it?")
                .setPositiveButton(R.string.OK, listener)
                .setNegativeButton(R.string.Cancel, listener)
                .setExtras(extras), "delete_dlg");

        assertEquals("Remove it?", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("positive", which);
        assertEquals("delete_dlg", tag);
        assertEquals("42", args.getString("itemId"));
    }

    @Test
    public void positiveButtonStartsDisabledUntilEnabled() {
        final AlertDialogFragment[] shown = new AlertDialogFragment[1];
        AlertDialog dialog = show(new AlertDialogFragment.Builder(activity)
                .setPositiveButton(R.string.Done, listener)
                .setPositiveEnable(false)
                .setView(new AlertDialogFragment.ViewDelegate() {
                    @Override
                    public android.view.View getView(AlertDialogFragment d) {
                        shown[0] = d;
                        return new TextView(activity);
                    }
                }), "todo_dlg");

        assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
        shown[0].setPositiveEnable(true);
        assertTrue(dialog.getButton(DialogInterface.BUTTON_POSITIVE).isEnabled());
    }

    @Test
    public void negativeButtonReportsNegativeAndNoButtonIsShownUnset() {
        AlertDialog dialog = show(new AlertDialogFragment.Builder(activity)
                .setMessage(R.string.Cancel)
                .setNegativeButton(R.string.Cancel, listener)
                .setNeutralButton("KEEP BOTH", listener), "cancel_dlg");

        assertEquals(android.view.View.GONE, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility());
        // A button's text may be given as text instead of a string resource.
        assertEquals("KEEP BOTH", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("negative", which);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("cancel_dlg"));
    }
}
