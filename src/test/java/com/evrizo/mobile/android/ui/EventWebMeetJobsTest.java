package com.evrizo.mobile.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.belrazo.BelrazoManager;
import com.evrizo.mobile.android.belrazo.MeetActivity;
import com.evrizo.mobile.android.network.manager.events.EventsManager;
import com.evrizo.mobile.android.recurrence.EventRecurrenceUtils;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.rx.services.events.model.RecurrencePatternType;

import java.util.Date;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import phoneserver.PhoneSystemServer;

/**
 * The web meet of a phone-system event, from the main screen signed in as the activation leaves
 * the app (alice of the seed): the meet id the phone system hands out is a meet of the
 * collaboration server, which the app's meet screen joins.
 */
@RunWith(RobolectricTestRunner.class)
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

    @Test
    public void anEventsWebMeetIsJoined() throws Exception {
        Event event = new Event();
        event.setName("Planning");
        event.setDateTimeStart(EvrizoUtils.formatIso(new Date(System.currentTimeMillis() + 300000)));
        event.setDateTimeEnd(EvrizoUtils.formatIso(new Date(System.currentTimeMillis() + 3900000)));
        event.setTimeZone(TimeZone.getDefault().getID());
        event.setRecurringType(RecurrencePatternType.NONE);
        final org.json.JSONObject[] answer = new org.json.JSONObject[1];
        EventsManager.getInstance(EvrizoApplication.getInstance()).createEvent(event.toJson())
                .subscribe(json -> answer[0] = json);
        SignedIn.loopUntil(() -> answer[0] != null);
        Event created = Event.fromJson(answer[0].toString());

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
}
