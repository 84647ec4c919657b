package com.evrizo.mobile.android.ui;

import static com.evrizo.mobile.android.ui.MainScreenJobsTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.belrazo.BelrazoManager;
import com.evrizo.mobile.android.belrazo.MeetActivity;
import com.evrizo.mobile.android.network.manager.events.EventsManager;
import com.evrizo.mobile.android.recurrence.EventRecurrenceUtils;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.rx.services.events.model.EventParticipant;
import com.evrizo.mobile.android.rx.services.events.model.RecurrencePatternType;

import java.util.Arrays;
import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;

import phoneserver.PhoneSystemServer;

/**
 * The web meet of a phone-system event, from the main screen signed in as the activation leaves
 * the app (alice of the seed): the meet id the phone system hands out is a meet of the
 * collaboration server, which the app's meet screen joins; an event bob is invited to, joined from his
 * events list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", instrumentedPackages = "sandbox.webmeet")
public class EventWebMeetJobsTest {

    private PhoneSystemServer server;
    private MainFragmentActivity main;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.startServer();
        main = SignedIn.mainScreen(server, "alice");
        SignedIn.collaboration();
    }

    @After
    public void end() {
        SignedIn.end(server);
    }

    /** A new event of the signed-in user's, an hour long from five minutes on, kept by the server. */
    private static Event createEvent(String name, EventParticipant... invited) throws Exception {
        Event event = new Event();
        event.setName(name);
        event.setParticipants(Arrays.asList(invited));
        event.setDateTimeStart(EvrizoUtils.formatIso(new Date(System.currentTimeMillis() + 300000)));
        event.setDateTimeEnd(EvrizoUtils.formatIso(new Date(System.currentTimeMillis() + 3900000)));
        event.setTimeZone(TimeZone.getDefault().getID());
        event.setRecurringType(RecurrencePatternType.NONE);
        final org.json.JSONObject[] answer = new org.json.JSONObject[1];
        EventsManager.getInstance(EvrizoApplication.getInstance()).createEvent(event.toJson())
                .subscribe(json -> answer[0] = json);
        SignedIn.loopUntil(() -> answer[0] != null);
        return Event.fromJson(answer[0].toString());
    }

    @Test
    public void anEventsWebMeetIsJoined() throws Exception {
        Event created = createEvent("Planning");
        final boolean[] started = new boolean[2];
        BelrazoManager.getInstance(EvrizoApplication.getInstance()).startWebMeet(
                EventRecurrenceUtils.createEventView(created), main, new BelrazoManager.MeetCallback() {
                    @Override
                    public void onSuccess() {
                        started[0] = true;
                        started[1] = true;
                    }

                    @Override
                    public void onFailure() {
                        started[1] = true;
                    }
                });
        SignedIn.loopUntil(() -> started[1]);
        Intent join = shadowOf(main).getNextStartedActivity();
        assertNotNull(join);
        assertEquals(MeetActivity.class.getName(), join.getComponent().getClassName());
        String meetId = join.getStringExtra("meetId");

        Robolectric.buildActivity(MeetActivity.class, join).setup();
        SignedIn.loopUntil(() -> LiveMeetManager.isMeetInProgress());
        assertEquals(meetId, LiveMeetManager.getInst().getMeetId());
    }

    /**
     * The events a user is invited to reach him: bob's Rooms › View conferences lists the seed's "Team
     * call" and alice's "Review" (he is their participant), not her event he isn't in; "Review" opened,
     * its Web meet joins the event's web meet on his meet screen, with the event's organiser and other
     * participant invited.
     */
    @Test
    public void bobJoinsTheWebMeetOfAnEventHeIsInvitedTo() throws Exception {
        createEvent("Alice alone");
        createEvent("Review", new EventParticipant("bob@example.test", "Bob", "Baker", "bob@example.test", null, null, false),
                new EventParticipant("carol@example.test", "Carol", "Cooper", "carol@example.test", null, null, false));
        SignedIn.signOutOfCollaboration();
        MainFragmentActivity bobs = SignedIn.mainScreen(server, "bob");
        SignedIn.collaboration();
        SignedIn.open(bobs, "Rooms", 800).onOptionsItemSelected(new RoboMenuItem(R.id.menu_view_conferences));
        SignedIn.idle(500);
        Fragment list = bobs.getSupportFragmentManager().findFragmentById(R.id.main_content);
        SignedIn.loopUntil(() -> find(list.getView(), "Review") != null && find(list.getView(), "Team call") != null);
        assertNull(find(list.getView(), "Alice alone"));
        SignedIn.snap(bobs, "events-bob-invited");
        RoomsTestBase.clickable(find(list.getView(), "Review")).performClick();
        SignedIn.idle(500);
        Fragment details = bobs.getSupportFragmentManager().findFragmentById(R.id.main_content);
        find(details.getView(), bobs.getString(R.string.appui_menu_web_meet_button)).performClick();
        Intent join = CollaborationSignInTest.started(MeetActivity.class);
        String meetId = join.getStringExtra("meetId");
        assertEquals(meetId, server.events().stream().filter(e -> e.get("name").getAsString().equals("Review"))
                .findFirst().get().get("webMeetId").getAsString());
        Activity meet = Robolectric.buildActivity(MeetActivity.class, join).setup().get();
        SignedIn.loopUntil(() -> LiveMeetManager.isMeetInProgress());
        assertEquals(meetId, LiveMeetManager.getInst().getMeetId());
        String board = LiveMeetManager.getInst().getMeetBinderId();
        assertTrue(RoomsTestBase.member(board, "alice@example.test") && RoomsTestBase.member(board, "carol@example.test"));
        SignedIn.idle(500);
        SignedIn.snap(meet, "events-bob-web-meet");
    }
}
