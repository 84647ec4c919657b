package com.evrizo.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.evrizo.mobile.android.api.shortcuts.ShortcutsManager;
import com.evrizo.mobile.android.cti.recordings.CtiCallsManager;
import com.evrizo.mobile.android.cti.recordings.CtiCallsSseManager;
import com.evrizo.mobile.android.rx.services.cti.model.CTICallDTO;
import com.evrizo.mobile.android.rx.services.shortcuts.model.ShortcutDTO;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phoneserver.PhoneSystemServer;

/** The app core's background jobs against the phone-system stand-in, signed in as alice. */
@RunWith(RobolectricTestRunner.class)
public class CoreBackgroundJobsTest {

    private PhoneSystemServer server;
    private Context context;

    @Before
    public void signIn() throws Exception {
        server = PhoneSystemServer.start(0, new File("stubs/phoneserver/seed.json"));
        context = RuntimeEnvironment.getApplication();
        PreferenceStore prefs = PreferenceStore.getInstance();
        prefs.init(context);
        prefs.stagePreference(PreferenceStore.PreferenceKey.ServerAddress, server.getBaseUrl());
        prefs.stagePreference(PreferenceStore.PreferenceKey.UserDomain, server.getDomain());
        prefs.stagePreference(PreferenceStore.PreferenceKey.UserName, "alice");
        prefs.stagePreference(PreferenceStore.PreferenceKey.Ticket, "ticket-alice");
        prefs.commitStaged();
    }

    @After
    public void stop() {
        server.stop();
    }

    static void loopUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    static <T> T first(Observable<T> observable) throws Exception {
        TestObserver<T> observer = observable.test();
        loopUntil(() -> observer.valueCount() > 0 || observer.errorCount() > 0);
        observer.assertNoErrors();
        return observer.values().get(0);
    }

    private static ArrayList<CallerId> lines(java.util.function.Consumer<CallerIdManager.CallerIdListener> call) throws Exception {
        AtomicReference<Object> outcome = new AtomicReference<>();
        call.accept(new CallerIdManager.CallerIdListener() {
            public void onError(int errorCode, String errorMessage) { outcome.set(errorCode); }
            public void onLoaded(ArrayList<CallerId> callerIds) { outcome.set(callerIds); }
        });
        loopUntil(() -> outcome.get() != null);
        assertTrue("failed: " + outcome.get(), outcome.get() instanceof ArrayList);
        @SuppressWarnings("unchecked") ArrayList<CallerId> lines = (ArrayList<CallerId>) outcome.get();
        return lines;
    }

    @Test
    public void choosesTheOutboundCallerIdLine() throws Exception {
        CallerIdManager manager = CallerIdManager.getInstance();
        ArrayList<CallerId> all = lines(manager::fetchLines);
        assertEquals(4, all.size());
        assertEquals(CallerIdManager.CallerIdType.OFFICE_FIXED, lines(manager::fetchStatus).get(0).getLineType());

        lines(l -> manager.updateGroupType(7, CallerIdManager.CallerIdType.ACD, l));
        lines(manager::fetchStatus);
        assertEquals(CallerIdManager.CallerIdType.ACD, manager.getStatusCallerId().getLineType());
        assertEquals("Support", manager.getStatusCallerId().getName());
    }

    @Test
    public void keepsPresenceShortcutsOnTheServer() throws Exception {
        ShortcutsManager shortcuts = ShortcutsManager.getInstance(context);
        ShortcutDTO lunch = new ShortcutDTO();
        lunch.setShortcutName("Lunch break");
        lunch.setActivityId("lunch");
        lunch.setDurationMinutes(45);
        ShortcutDTO created = first(shortcuts.createShortcut(lunch));

        assertEquals("Lunch break", first(shortcuts.getShortcutsList()).getShortcuts().get(0).getName());
        first(shortcuts.deleteShortcut(created.getId()));
        assertEquals(0, first(shortcuts.getShortcutsList()).getShortcuts().size());
    }

    @Test
    public void followsLiveCallsAndStartsTheirRecording() throws Exception {
        PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureCTIV5, true);
        EvrizoApplication app = (EvrizoApplication) context;
        app.startCallRecording();
        String callId = server.placeCall("alice", "+4989555", true);
        CtiCallsSseManager live = CtiCallsSseManager.getInstance();
        loopUntil(() -> live.getCallById(callId) != null);
        assertTrue(!live.getCallById(callId).isRecording());

        CtiCallsManager.getInstance(context).sendRecordingAction(callId, "start", live.getCallById(callId).getStateToken()).test();
        loopUntil(() -> live.getCallById(callId).isRecording());
        ArrayList<CTICallDTO> shown = live.getCallsLiveData().getValue();
        assertEquals(callId, shown.get(0).getCallId());
        app.stopCallRecording();
    }
}
