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

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.evrizo.engine.sdk.conference.impl.ConferenceImpl;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.belrazo.MeetActivity;
import com.evrizo.mobile.android.eventchannel.EventMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Rooms and Chats menus of the main screen, signed in as alice as the activation leaves the
 * app: conferences on the engine's conference service, meet now, and the IM chat over the event
 * channel (bob's phone at the other end).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", instrumentedPackages = "sandbox.rooms")
public class RoomsJobsTest extends RoomsTestBase {

    @Test
    public void aConferenceIsCreatedEditedAndDeleted() throws Exception {
        signIn("alice", "Alice Archer");
        Fragment conferences = createConferenceNow(main, "Budget review");
        View row = rowOf(find(conferences.getView(), "Budget review"));
        // The organiser is the signed-in user; the PIN is the server's.
        assertNotNull(find(row, "Alice Archer"));
        assertTrue(((android.widget.TextView) row.findViewById(R.id.conference_textview2)).getText().toString().matches("\\d{6}#"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.organizer_imageview).getVisibility());
        snap(main, "rooms-conferences");
        // The row's Join and Web meet read their words, each on one line: Join has the phone system call alice into the conference.
        Button join = row.findViewById(R.id.button1);
        Button webMeet = row.findViewById(R.id.button2);
        assertTrue(join.isShown() && "Join".contentEquals(join.getText()) && join.getLineCount() == 1);
        assertTrue(webMeet.isShown() && "Web meet".contentEquals(webMeet.getText()) && webMeet.getLineCount() == 1);
        join.performClick();
        loopUntil(() -> main.getString(R.string.callback_in_progress).equals(ShadowToast.getTextOfLatestToast()));

        // Its details label the dial-in numbers and the PIN; opened while the list is loading again.
        ((androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener) conferences).onRefresh();
        row.performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        idle(500);
        Fragment details = SignedIn.shown(main);
        loopUntil(() -> find(details.getView(), "+4930999100\n+4940999100") != null);
        assertNotNull(find(details.getView(), "Dial-in numbers"));
        assertNotNull(find(details.getView(), "PIN"));
        snap(main, "rooms-conference-details");
        // Edited there, and left before the phone system's answer comes.
        details.onOptionsItemSelected(new RoboMenuItem(R.id.edit));
        idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        main.popDetailFragment();
        main.getSupportFragmentManager().executePendingTransactions();
        loopUntil(() -> SignedIn.shown(main) == conferences && find(conferences.getView(), "Budget review") != null);

        contextMenu(rowOf(find(conferences.getView(), "Budget review")), "Edit");
        AlertDialog edit = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.conference_name)).setText("Budget review Q1");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loopUntil(() -> find(conferences.getView(), "Budget review Q1") != null);

        contextMenu(rowOf(find(conferences.getView(), "Budget review Q1")), "Delete");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loopUntil(() -> find(conferences.getView(), "Budget review") == null);
    }

    /** Alice's conference (collaboration on): Web meet, from its details and its row, opens its web meet; carol's (off) joins by phone. */
    @Test
    public void aConferencesWebMeetOpensItsMeet() throws Exception {
        signIn("alice", "Alice Archer");
        SignedIn.collaboration();
        Fragment conferences = createConferenceNow(main, "Design");
        rowOf(find(conferences.getView(), "Design")).performClick();
        idle(500);
        SignedIn.shown(main).getView().findViewById(R.id.web_meet_button).performClick();
        MeetImpl meet = CollaborationSignInTest.started(MeetActivity.class).getParcelableExtra("meet");
        assertEquals("Design", meet.getTopic());
        main.popDetailFragment();
        loopUntil(() -> SignedIn.shown(main) == conferences && find(conferences.getView(), "Design") != null);
        rowOf(find(conferences.getView(), "Design")).findViewById(R.id.button2).performClick();
        Intent join = CollaborationSignInTest.started(MeetActivity.class);
        assertEquals(meet.getID(), ((MeetImpl) join.getParcelableExtra("meet")).getID());
        Activity meetScreen = Robolectric.buildActivity(MeetActivity.class, join).setup().get();
        loopUntil(() -> LiveMeetManager.isMeetInProgress() && meet.getID().equals(LiveMeetManager.getInst().getMeetId()));
        idle(500);
        snap(meetScreen, "rooms-conference-web-meet");

        SignedIn.signOutOfCollaboration();
        signIn("carol", "Carol Cooper");
        Fragment carols = createConferenceNow(main, "Carol's call");
        View row = rowOf(find(carols.getView(), "Carol's call"));
        assertTrue(!row.findViewById(R.id.button2).isShown());
        row.performClick();
        idle(500);
        View details = SignedIn.shown(main).getView();
        assertTrue(!details.findViewById(R.id.web_meet_button).isShown() && !details.findViewById(R.id.binder_button).isShown());
        details.findViewById(R.id.join_button).performClick();
        loopUntil(() -> main.getString(R.string.callback_in_progress).equals(ShadowToast.getTextOfLatestToast()));
    }

    /** A conference's details, left: nothing keeps their views (and the screen with them). */
    @Test
    public void leftConferenceDetailsAreReleased() throws Exception {
        signIn("alice", "Alice Archer");
        Fragment conferences = createConferenceNow(main, "Retro");
        rowOf(find(conferences.getView(), "Retro")).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        idle(500);
        java.lang.ref.WeakReference<View> details = new java.lang.ref.WeakReference<>(SignedIn.shown(main).getView());
        main.popDetailFragment();
        loopUntil(() -> SignedIn.shown(main) == conferences);
        idle(500);
        loopUntil(() -> {
            System.gc();
            return details.get() == null;
        });
    }

    /** A conference with no organiser, opened as a room's conference is: its details show, and its Web meet does nothing. */
    @Test
    public void aConferenceWithoutOrganiserShowsItsDetails() throws Exception {
        signIn("alice", "Alice Archer");
        ConferenceImpl conference = new ConferenceImpl();
        conference.setId("c-no-organiser");
        conference.setName("Standup");
        conference.setStartTime(new java.util.Date());
        conference.setEndTime(new java.util.Date(System.currentTimeMillis() + 3600000));
        conference.setWebMeetAllowed(true);
        main.openConference(conference);
        main.getSupportFragmentManager().executePendingTransactions();
        idle(500);
        View details = SignedIn.shown(main).getView();
        assertNotNull(find(details, "Standup"));
        details.findViewById(R.id.web_meet_button).performClick();
        idle(300);
        assertEquals(details, SignedIn.shown(main).getView());
    }

    @Test
    public void meetNowWithATopicAndAParticipantStartsTheMeet() throws Exception {
        signIn("alice", "Alice Archer");
        SignedIn.collaboration();
        open(main, "Rooms", 800).onOptionsItemSelected(new RoboMenuItem(R.id.menu_meet_now));
        idle(500);
        DialogFragment meetNow = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("meet_now");
        View view = meetNow.getView();
        EditText topic = view.findViewById(R.id.editText);
        assertEquals("Topic", topic.getHint().toString());
        assertTrue(((EditText) view.findViewById(R.id.participants_edit_text)).getHint().toString().startsWith("Participants"));
        assertEquals("Cancel", ((Button) view.findViewById(R.id.cancel_button)).getText().toString());
        Button start = view.findViewById(R.id.ok_button);
        assertEquals("Start", start.getText().toString());
        // With collaboration on, a topic alone does not start a meeting: a participant is needed too.
        topic.setText("Stand-up");
        assertTrue(!start.isEnabled());
        AutoCompleteTextView participants = view.findViewById(R.id.participants_edit_text);
        participants.requestFocus();
        participants.setText("Bob");
        loopUntil(() -> participants.getAdapter().getCount() > 0);
        CollaborationSignInTest.tapFirstSuggestion(main, participants);
        assertTrue(start.isEnabled());
        snap(meetNow, "rooms-meet-now");
        start.performClick();
        // The meet screen opens on a meet of the collaboration server that alice hosts and bob is invited to.
        Intent[] join = new Intent[1];
        loopUntil(() -> (join[0] = shadowOf(main).getNextStartedActivity()) != null && join[0].getComponent() != null
                && MeetActivity.class.getName().equals(join[0].getComponent().getClassName()));
        Robolectric.buildActivity(MeetActivity.class, join[0]).setup();
        loopUntil(() -> LiveMeetManager.isMeetInProgress());
        MeetImpl meet = join[0].getParcelableExtra("meet");
        assertEquals("Stand-up", meet.getTopic());
        assertTrue(member(meet.getUserBinder().getBinderId(), "bob@example.test"));
        assertTrue(!meetNow.isAdded());
    }

    @Test
    public void anImMessageComesInAndOneGoesOutOverTheEventChannel() throws Exception {
        String bob = bobPolls(null, "").split(" ")[2].split("\r\n")[0];
        signIn("alice", "Alice Archer");
        // The loaded configuration connects alice's phone to the event channel.
        loopUntil(() -> server.hasChannel("alice"));
        EventMessage hello = EventMessage.createRequest("MESSAGE", "sip:alice@example.test");
        hello.setBody("Lunch?");
        bobPolls(bob, hello.toString());

        Fragment chats = open(main, "Chats", 800);
        RecyclerView sessions = chats.getView().findViewById(R.id.rv_chat_list);
        loopUntil(() -> find(sessions, "Bob Baker") != null && find(sessions, "Lunch?") != null);
        snap(main, "rooms-chats");
        MainScreenJobsTest.rowOf(sessions, find(sessions, "Bob Baker")).performClick();
        idle(500);
        Fragment chat = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        loopUntil(() -> find(chat.getView(), "Lunch?") != null);
        ((EditText) chat.getView().findViewById(R.id.EditText01)).setText("Yes, at noon");
        chat.getView().findViewById(R.id.send_im_button).performClick();
        loopUntil(() -> find(chat.getView(), "Yes, at noon") != null);
        snap(main, "rooms-chat");
        String received = "";
        // Each poll is held up to 20 s, so three of them bound the wait.
        for (int poll = 0; poll < 3 && !received.contains("Yes, at noon"); poll++) {
            received += bobPolls(bob, "");
        }
        assertTrue(received.contains("Yes, at noon") && received.contains("<sip:alice@example.test>"));
    }

    /** One long-poll round of bob's own event channel, as bob's phone makes it: sends the body, answers what came back. */
    private String bobPolls(String session, String body) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.getBaseUrl()
                + "/mcc/eventchannel?t=ticket-bob" + (session == null ? "" : "&id=" + session)).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /** Long-presses the row and picks the entry of its context menu. */
    private void contextMenu(View row, String entry) throws Exception {
        assertTrue(row.performLongClick());
        idle(300);
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView list = SignedIn.listIn(menu.getWindow().getDecorView());
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getAdapter().getItem(i).toString().contains(entry)) {
                list.performItemClick(list.getChildAt(i), i, list.getItemIdAtPosition(i));
                idle(500);
                return;
            }
        }
        throw new AssertionError("no entry " + entry);
    }

}
