package com.evrizo.mobile.android.ui;

import static com.evrizo.mobile.android.ui.MainScreenJobsTest.find;
import static com.evrizo.mobile.android.ui.SignedIn.idle;
import static com.evrizo.mobile.android.ui.SignedIn.loopUntil;
import static com.evrizo.mobile.android.ui.SignedIn.open;
import static com.evrizo.mobile.android.ui.SignedIn.snap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ToggleButton;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.belrazo.MeetActivity;
import com.evrizo.mobile.android.conference.Participant;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.rx.services.events.model.RecurrencePatternType;
import com.evrizo.mobile.android.ui.fragments.RecurrenceDialogFragment;
import com.google.gson.JsonObject;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * Events of the phone system from the Rooms menu, signed in as bob, whose enhanced conferences are
 * the events API's: an event with its start, participants and a repeat created, opened with its
 * dial-in numbers and PIN, its participants shown when edited, and deleted; the meet-now dialog of
 * the enhanced conferences, whose web meet invites the participants picked.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", instrumentedPackages = "sandbox.events")
public class EventJobsTest extends RoomsTestBase {

    @Test
    public void anEventWithARepeatAndParticipantsIsCreatedOpenedAndDeleted() throws Exception {
        signIn("bob", "Bob Baker");
        Fragment rooms = open(main, "Rooms", 800);
        rooms.onOptionsItemSelected(new RoboMenuItem(R.id.menu_create_conference));
        idle(500);
        DialogFragment form = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("create_event");
        View formView = form.getView();
        EditText name = (EditText) ((ViewGroup) formView.findViewById(R.id.ll_title)).getChildAt(1);
        name.setText("Planning");
        // The start's date and time picked keep the title typed.
        ViewGroup from = formView.findViewById(R.id.from_layout);
        from.getChildAt(1).performClick();
        pickerOk("event_date");
        from.getChildAt(2).performClick();
        pickerOk("event_time");
        assertEquals("Planning", name.getText().toString());
        // The Participants row's picker: alice and carol, shown as the form's chips.
        formView.findViewById(R.id.ll_participant).performClick();
        idle(500);
        View part = main.getSupportFragmentManager().findFragmentByTag("part").getView();
        AutoCompleteTextView search = part.findViewById(R.id.edittext_search);
        for (String typed : new String[] {"Ali", "Car"}) {
            search.setText(typed);
            loopUntil(() -> search.getAdapter().getCount() > 0 && ((Participant) search.getAdapter().getItem(0)).getDisplayName().startsWith(typed));
            CollaborationSignInTest.tapFirstSuggestion(main, search);
        }
        find(part.findViewById(R.id.toolbar), "Done").performClick();
        idle(500);
        assertNotNull(find(formView.findViewById(R.id.chipGroup), "Alice Archer"));
        assertNotNull(find(formView.findViewById(R.id.chipGroup), "Carol Cooper"));
        formView.findViewById(R.id.rl_repeat).performClick();
        idle(500);
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("recurrence");
        View pickerView = picker.getView();
        snap(pickerView, "rooms-recurrence");
        // The start's weekday comes checked: on a Wednesday a tap would uncheck it.
        ToggleButton wednesday = pickerView.findViewById(R.id.rp_picker_week_btn_wed);
        if (!wednesday.isChecked()) {
            wednesday.performClick();
        }
        pickerView.findViewById(R.id.rp_picker_end_count_radio).performClick();
        ((EditText) pickerView.findViewById(R.id.rp_picker_end_count_input)).setText("5");
        find(pickerView.findViewById(R.id.toolbar), "Done").performClick();
        idle(500);
        assertNotNull(find(formView.findViewById(R.id.rl_repeat), "Weekly"));
        snap(form, "rooms-event-form");
        find(formView.findViewById(R.id.toolbar), "Save").performClick();
        loopUntil(() -> server.events().stream().anyMatch(e -> e.get("name").getAsString().equals("Planning")));
        JsonObject saved = server.events().stream().filter(e -> e.get("name").getAsString().equals("Planning")).findFirst().get();
        assertEquals("WEEKLY", saved.get("recurringType").getAsString());
        assertTrue(saved.get("daysOfWeek").toString().contains("WE"));
        assertEquals("NUMBERED", saved.get("recurrenceRangeType").getAsString());
        assertEquals(5, saved.get("numberOfOccurrences").getAsInt());
        assertTrue(saved.get("participants").toString().contains("alice@example.test") && saved.get("participants").toString().contains("carol@example.test"));

        // Opened from the conferences list: its dial-in numbers and PIN.
        open(main, "Rooms", 800).onOptionsItemSelected(new RoboMenuItem(R.id.menu_view_conferences));
        idle(500);
        Fragment list = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        loopUntil(() -> find(list.getView(), "Planning") != null);
        snap(main, "rooms-event-list");
        clickable(find(list.getView(), "Planning")).performClick();
        idle(500);
        Fragment details = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        loopUntil(() -> find(details.getView(), "+4930999100") != null);
        assertNotNull(find(details.getView(), saved.get("pincode").getAsString()));
        assertNotNull(find(details.getView(), "PIN"));
        assertNotNull(find(details.getView(), "Dial-in numbers"));
        snap(main, "rooms-event-details");

        // Edited, the form shows its participants; the picker left with Cancel keeps them.
        details.onOptionsItemSelected(new RoboMenuItem(R.id.edit));
        idle(500);
        DialogFragment edit = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("edit_event");
        edit.getView().findViewById(R.id.ll_participant).performClick();
        idle(500);
        cancel(main.getSupportFragmentManager().findFragmentByTag("part").getView());
        assertNotNull(find(edit.getView().findViewById(R.id.chipGroup), "Alice Archer"));
        assertNotNull(find(edit.getView().findViewById(R.id.chipGroup), "Carol Cooper"));
        cancel(edit.getView());

        details.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loopUntil(() -> server.events().stream().noneMatch(e -> e.get("name").getAsString().equals("Planning")));
        loopUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_content) == list);
    }

    @Test
    public void aYearlyRepeatFromThe31stInFebruaryFallsOnItsLastDay() throws Exception {
        signIn("bob", "Bob Baker");
        Calendar start = Calendar.getInstance();
        start.set(2027, Calendar.JANUARY, 31, 10, 0, 0);
        Event event = new Event();
        event.setDateTimeStart(EvrizoUtils.formatIso(start.getTime()));
        event.setRecurringType(RecurrencePatternType.YEARLY_ABSOLUTE);
        Bundle args = new Bundle();
        args.putParcelable("event_object", event);
        RecurrenceDialogFragment picker = new RecurrenceDialogFragment();
        picker.setArguments(args);
        picker.show(main.getSupportFragmentManager(), "recurrence");
        idle(500);
        // The day comes as the start's 31st; February is picked as the month.
        ((AutoCompleteTextView) picker.getView().findViewById(R.id.rp_yearly_month_dropdown)).setText("February", false);
        find(picker.getView().findViewById(R.id.toolbar), "Done").performClick();
        idle(500);
        assertEquals(2, (int) event.getMonthOfYear());
        assertEquals(28, (int) event.getDayOfMonth());
    }

    /** Taps OK on the material date or time picker shown under tag. */
    private void pickerOk(String tag) throws Exception {
        idle(500);
        main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        idle(500);
    }

    /** Taps the view described as Cancel (a toolbar's navigation button). */
    private static void cancel(View root) throws Exception {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        root.findViewsWithText(found, "Cancel", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        found.get(0).performClick();
        idle(500);
    }

    @Test
    public void aMeetNowStartsWithAParticipantPickedFromSuggestions() throws Exception {
        signIn("bob", "Bob Baker");
        SignedIn.collaboration();
        // Meet now of the enhanced conferences: a topic and participants; Start waits for both.
        open(main, "Rooms", 800).onOptionsItemSelected(new RoboMenuItem(R.id.menu_meet_now));
        idle(500);
        DialogFragment meetNow = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("meet_now");
        androidx.appcompat.widget.Toolbar bar = meetNow.getView().findViewById(R.id.toolbar);
        ((EditText) meetNow.getView().findViewById(R.id.et_event_title)).setText("Review");
        assertTrue(!bar.getMenu().findItem(R.id.rp_picker_done_item).isEnabled());

        // The Participants row opens the picker; "Ali" suggests the phone system's alice.
        meetNow.getView().findViewById(R.id.ll_participant).performClick();
        idle(500);
        DialogFragment picker = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("part");
        AutoCompleteTextView search = picker.getView().findViewById(R.id.edittext_search);
        search.setText("Ali");
        loopUntil(() -> search.getAdapter().getCount() > 0);
        CollaborationSignInTest.tapFirstSuggestion(main, search);
        idle(300);
        assertNotNull(find(picker.getView().findViewById(R.id.chipGroup), "Alice Archer"));
        snap(picker, "rooms-add-participant");
        find(picker.getView().findViewById(R.id.toolbar), "Done").performClick();
        idle(500);
        assertNotNull(find(meetNow.getView().findViewById(R.id.chipGroup), "Alice Archer"));
        assertTrue(bar.getMenu().findItem(R.id.rp_picker_done_item).isEnabled());
        snap(meetNow, "rooms-meet-now-event");

        bar.getMenu().performIdentifierAction(R.id.rp_picker_done_item, 0);
        Intent[] join = new Intent[1];
        loopUntil(() -> (join[0] = shadowOf(main).getNextStartedActivity()) != null && join[0].getComponent() != null
                && MeetActivity.class.getName().equals(join[0].getComponent().getClassName()));
        JsonObject meet = server.events().stream().filter(e -> e.get("name").getAsString().equals("Review")).findFirst().get();
        assertTrue(meet.get("participants").toString().contains("alice@example.test"));
        // Bob's meet screen joins the event's web meet, which alice is invited to.
        Robolectric.buildActivity(MeetActivity.class, join[0]).setup();
        loopUntil(() -> LiveMeetManager.isMeetInProgress());
        assertTrue(member(LiveMeetManager.getInst().getMeetBinderId(), "alice@example.test"));
    }
}
