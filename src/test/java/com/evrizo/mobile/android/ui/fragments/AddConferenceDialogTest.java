package com.evrizo.mobile.android.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.engine.sdk.conference.ConferenceFactory;
import com.evrizo.engine.sdk.conference.Frequency;
import com.evrizo.mobile.android.R;

import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Creating and editing a conference: the dialog hands the conference to the screen that opened it,
 * which creates it (result 2) or updates it (result 3) on the conference service.
 */
@RunWith(RobolectricTestRunner.class)
public class AddConferenceDialogTest {

    /** Stands where the conference list or a room's details receive the dialog's result. */
    public static class ResultTarget extends Fragment {
        int requestCode;
        int resultCode;
        Intent data;

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            this.requestCode = requestCode;
            this.resultCode = resultCode;
            this.data = data;
        }
    }

    private AppCompatActivity activity;
    private ResultTarget target;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        target = new ResultTarget();
        activity.getSupportFragmentManager().beginTransaction().add(target, "target").commitNow();
    }

    private AlertDialog show(Bundle args, int requestCode) {
        AddConferenceDialog dialog = new AddConferenceDialog();
        dialog.setArguments(args);
        dialog.setTargetFragment(target, requestCode);
        dialog.show(activity.getSupportFragmentManager(), "add_conf");
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) dialog.getDialog();
    }

    private void ok(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aNewConferenceOfARoomGoesBackToBeCreatedForAnHourFromTheNextFullHour() {
        Bundle args = new Bundle();
        args.putString("binderId", "room-7");
        AlertDialog dialog = show(args, 9993);
        ((EditText) dialog.findViewById(R.id.conference_name)).setText(" Weekly sync ");
        ok(dialog);

        assertEquals(9993, target.requestCode);
        assertEquals(2, target.resultCode);
        Conference conference = target.data.getParcelableExtra("Conference");
        assertEquals("Weekly sync", conference.getName());
        assertEquals("room-7", conference.getBinderId());
        assertEquals(Frequency.Never, conference.getFrequency());
        Calendar start = Calendar.getInstance();
        start.setTime(conference.getStartTime());
        assertEquals(0, start.get(Calendar.MINUTE));
        assertTrue(conference.getStartTime().after(new Date()));
        assertEquals(60 * 60 * 1000L, conference.getEndTime().getTime() - conference.getStartTime().getTime());
    }

    @Test
    public void anEditedConferenceGoesBackToBeUpdatedWithItsTimesAndRepeatKept() {
        Conference existing = ConferenceFactory.getNewConference();
        existing.setName("Board");
        existing.setMeetingNote("Quarterly numbers");
        existing.setFrequency(Frequency.Weekly);
        Date start = new Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000L);
        Date end = new Date(start.getTime() + 30 * 60 * 1000L);
        existing.setStartTime(start);
        existing.setEndTime(end);
        Bundle args = new Bundle();
        args.putParcelable("Conference", (Parcelable) existing);
        AlertDialog dialog = show(args, 1001);

        EditText name = dialog.findViewById(R.id.conference_name);
        assertEquals("Board", name.getText().toString());
        name.setText("Board meeting");
        ok(dialog);

        assertEquals(3, target.resultCode);
        Conference edited = target.data.getParcelableExtra("Conference");
        assertSame(existing, edited);
        assertEquals("Board meeting", edited.getName());
        assertEquals("Quarterly numbers", edited.getMeetingNote());
        assertEquals(Frequency.Weekly, edited.getFrequency());
        assertEquals(start, edited.getStartTime());
        assertEquals(end, edited.getEndTime());
    }

    @Test
    public void anEndPickedBeforeTheStartAndThenAfterItEndsOnTheStartsDay() {
        Conference existing = ConferenceFactory.getNewConference();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 10);
        start.set(Calendar.MINUTE, 0);
        existing.setStartTime(start.getTime());
        existing.setEndTime(new Date(start.getTimeInMillis() + 30 * 60 * 1000L));
        Bundle args = new Bundle();
        args.putParcelable("Conference", (Parcelable) existing);
        AlertDialog dialog = show(args, 1001);
        // 9:00 rolls the end to the next day; 11:00, picked then, is an hour after the start.
        for (int hour : new int[] {9, 11}) {
            dialog.findViewById(R.id.conference_end_time).performClick();
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(hour, 0);
            picker.onClick(picker, DialogInterface.BUTTON_POSITIVE);
        }
        ok(dialog);

        Conference edited = target.data.getParcelableExtra("Conference");
        assertEquals(60 * 60 * 1000L, edited.getEndTime().getTime() - edited.getStartTime().getTime());
    }
}
