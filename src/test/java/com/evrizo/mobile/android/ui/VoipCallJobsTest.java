package com.evrizo.mobile.android.ui;

import static com.evrizo.mobile.android.ui.MainScreenJobsTest.find;
import static com.evrizo.mobile.android.ui.SignedIn.idle;
import static com.evrizo.mobile.android.ui.SignedIn.loopUntil;
import static com.evrizo.mobile.android.ui.SignedIn.open;
import static com.evrizo.mobile.android.ui.SignedIn.snap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.Ringtone;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.Engine;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.firebase.FirebaseMessageReceiver;
import com.google.firebase.messaging.RemoteMessage;
import com.evrizo.mobile.android.ui.voip.VoipDialogFragment;
import com.evrizo.mobile.android.ui.fragments.SettingsDetailFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedMessageQueue;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import phoneserver.PhoneSystemServer;

/**
 * VoIP calls from the main screen, signed in as alice as the activation leaves the app, with VoIP
 * switched on on the settings' VoIP page: the engine's registration and its status, calls dialled
 * on the dial pad, the in-call screen's controls and keypad, incoming calls (and their ring), two
 * calls at once (the held one kept after the other is hung up), the calls in History and a conference's
 * Join from its Rooms row (the conference calls the app). The far
 * end is the engine stand-in. Each test has a sandbox of its own (an extra, empty instrumented
 * package), so that the engine and the app's singletons start afresh, as in a new process.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class VoipCallJobsTest {
    private PhoneSystemServer server;
    private ActivityController<MainFragmentActivity> controller;
    private MainFragmentActivity main;
    private Engine engine;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.startServer();
        PreferenceStore prefs = PreferenceStore.getInstance();
        prefs.stagePreference(PreferenceStore.PreferenceKey.ServerAddress, server.getBaseUrl());
        prefs.stagePreference(PreferenceStore.PreferenceKey.Ticket, "ticket-alice");
        prefs.stagePreference(PreferenceStore.PreferenceKey.UserDomain, server.getDomain());
        prefs.stagePreference(PreferenceStore.PreferenceKey.UserName, "alice");
        prefs.commitStaged();
        engine = EvrizoApplication.getInstance().getSession().getEngine();
        engine.getConfiguration().setDeviceActivationInfo(new com.evrizo.engine.sdk.deviceactivation.DeviceActivationInfo(
                "alice", server.getDomain(), "ticket-alice", server.getBaseUrl()));
        // The user allows the microphone when the app asks for it (audio settings, a normal permission, come with the install).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
    }

    @After
    public void stopServer() {
        PreferenceStore.getInstance().endSync();
        server.stop();
    }

    /** The main screen, once the user configuration has loaded. */
    private void startMainScreen() throws Exception {
        controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        main = controller.get();
        loopUntil(() -> "Alice Archer".equals(PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.UserDisplayName, "")));
        idle(300);
    }

    /**
     * The settings' VoIP page (opened here as a settings row is to open it; nothing in the
     * settings list opens it yet): the user turns VoIP on; the engine registers.
     */
    private void switchVoipOn() throws Exception {
        Bundle args = new Bundle();
        args.putBoolean("voip", true);
        Fragment page = new SettingsDetailFragment();
        page.setArguments(args);
        main.addDetailsFragment(page);
        idle(300);
        page.getView().findViewById(R.id.voip_switch).performClick();
        loopUntil(engine::isLoggedIn);
        main.popDetailFragment();
        idle(300);
    }

    private int statusIcon() {
        ImageView status = main.findViewById(R.id.voip_status);
        return shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    @Test
    @Config(instrumentedPackages = "sandbox.voip.register")
    public void registersOnceVoipIsOnAndAtEachStartAndShowsIt() throws Exception {
        startMainScreen();
        assertEquals(R.drawable.ic_handle_normal_left, statusIcon());
        switchVoipOn();

        assertEquals(R.drawable.ic_handle_voip, statusIcon());
        assertTrue(ShadowLog.getLogsForTag("enginesdk").stream().anyMatch(l -> l.msg.equals("REGISTER alice at dummyUrl: registered")));
        // The push address: the device's token, for this app.
        assertTrue(engine.getConfiguration().getPushNotificationUri().length() > 0);
        snap(main, "voip-register");

        // The next start: signed out (as a new process), the main screen signs the engine in again.
        controller.pause().stop().destroy();
        engine.logout();
        idle(100);
        assertFalse(engine.isLoggedIn());
        startMainScreen();
        loopUntil(engine::isLoggedIn);
        assertEquals(R.drawable.ic_handle_voip, statusIcon());
    }

    /** With the engine's activation info cleared, as at a sign-out, VoIP on signs in the stored user. */
    @Test
    @Config(instrumentedPackages = "sandbox.voip.cleared")
    public void registersTheStoredUserOnceTheActivationInfoIsCleared() throws Exception {
        EvrizoApplication.getInstance().getSession().clearDeviceActivationInfo();
        startMainScreen();
        switchVoipOn();
        assertTrue(ShadowLog.getLogsForTag("enginesdk").stream().anyMatch(l -> l.msg.equals("REGISTER alice at dummyUrl: registered")));
    }

    /** The Contacts screen's dial pad: digits tapped, then the call button; the far end answers. */
    @Test
    @Config(instrumentedPackages = "sandbox.voip.dial")
    public void dialsANumberOnTheDialPadAndConnects() throws Exception {
        startMainScreen();
        switchVoipOn();
        VoipDialogFragment inCall = dial("30200");

        Call call = engine.getCallService().getCalls().get(0);
        assertEquals("30200", call.getRemotePartyDisplayNumber());
        loopUntil(() -> call.getCallState() == Call.CallStates.Connected);
        idle(300);
        assertNotNull(find(inCall.getView(), "30200"));
        assertNotNull(find(inCall.getView(), "Connected"));
        snap(inCall, "voip-connected");
    }

    /** Mute, hold and resume, the keypad's tones and its hide control, each tapped on the in-call screen. */
    @Test
    @Config(instrumentedPackages = "sandbox.voip.controls")
    public void controlsACallOnTheInCallScreen() throws Exception {
        startMainScreen();
        switchVoipOn();
        VoipDialogFragment inCall = dial("30200");
        View screen = inCall.getView();
        Call call = engine.getCallService().getCalls().get(0);
        loopUntil(() -> call.getCallState() == Call.CallStates.Connected);

        View mute = control(screen, R.string.Mute);
        mute.performClick();
        idle(100);
        assertTrue(call.isMuted());
        assertTrue(mute.isSelected());

        View hold = control(screen, R.string.voip_hold);
        hold.performClick();
        loopUntil(() -> call.getCallState() == Call.CallStates.OnHold);
        assertTrue(hold.isSelected());
        hold.performClick();
        loopUntil(() -> call.getCallState() == Call.CallStates.Connected);
        assertFalse(hold.isSelected());

        control(screen, R.string.voip_keypad).performClick();
        idle(500);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.dialpad).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.controller).getVisibility());
        key(screen.findViewById(R.id.dialpad), "5").performClick();
        idle(100);
        assertEquals("5", ((TextView) screen.findViewById(R.id.incall_dtmf_input)).getText().toString());
        assertTrue(ShadowLog.getLogsForTag("enginesdk").stream().anyMatch(l -> l.msg.startsWith("DTMF 5 in call " + call.getUniqueId())));
        snap(inCall, "voip-keypad");

        // The keypad hidden: the controls are back, and mute (on since the start) is tapped off.
        find(screen.findViewById(R.id.dialpad), main.getString(R.string.voip_hide_keypad)).performClick();
        idle(500);
        assertEquals(View.GONE, screen.findViewById(R.id.dialpad).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.controller).getVisibility());
        mute.performClick();
        idle(100);
        assertFalse(call.isMuted());
        snap(inCall, "voip-keypad-hidden");
    }

    @Test
    @Config(instrumentedPackages = "sandbox.voip.speaker")
    public void speakerTransferAndHangUp() throws Exception {
        startMainScreen();
        switchVoipOn();
        VoipDialogFragment inCall = dial("30200");
        View screen = inCall.getView();
        Call call = engine.getCallService().getCalls().get(0);
        String id = call.getUniqueId();
        loopUntil(() -> call.getCallState() == Call.CallStates.Connected);
        snap(inCall, "voip-controls");

        // The speaker: the route menu, its speaker entry.
        control(screen, R.string.appui_route_speaker).performClick();
        idle(100);
        clickMenuItem("Speaker");
        loopUntil(() -> "Speaker".contentEquals(((TextView) screen.findViewById(R.id.speaker_text)).getText()));
        assertTrue(((AudioManager) main.getSystemService(Context.AUDIO_SERVICE)).isSpeakerphoneOn());

        // Transfer: the dialer over the call, the number typed, its transfer button.
        control(screen, R.string.transfer).performClick();
        idle(300);
        DialogFragment dialer = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("transfer");
        assertNotNull("the transfer dialer opens", dialer);
        for (char digit : "30300".toCharArray()) {
            key(dialer.getView(), String.valueOf(digit)).performClick();
        }
        key(dialer.getView(), main.getString(R.string.transfer)).performClick();
        loopUntil(() -> engine.getCallService().getCalls().isEmpty());
        assertTrue(ShadowLog.getLogsForTag("enginesdk").stream().anyMatch(l -> l.msg.equals("REFER call " + id + " to 30300")));
        // The screen closes a second after the last call.
        closes(inCall);

        // Hang-up: another call, ended with the hang-up button.
        inCall = dial("30200");
        Call second = engine.getCallService().getCalls().get(0);
        loopUntil(() -> second.getCallState() == Call.CallStates.Connected);
        inCall.getView().findViewById(R.id.hangup_button).performClick();
        loopUntil(() -> engine.getCallService().getCalls().isEmpty());
        closes(inCall);
    }

    /** Bob's call rings and is answered; Carol's, ringing meanwhile, is declined. */
    @Test
    @Config(instrumentedPackages = "sandbox.voip.incoming")
    public void answersAnIncomingCallAndDeclinesAnother() throws Exception {
        startMainScreen();
        switchVoipOn();
        VoipDialogFragment inCall = ring("+4930200", "Bob Baker");
        Call bob = engine.getCallService().getCall(lastCallId);
        assertNotNull(find(inCall.getView(), "Bob Baker"));
        snap(inCall, "voip-ringing");
        inCall.getView().findViewById(R.id.answer_button).performClick();
        loopUntil(() -> bob.getCallState() == Call.CallStates.Connected);

        ring("+4930300", "Carol Cooper");
        Call carol = engine.getCallService().getCall(lastCallId);
        assertNotNull(find(inCall.getView(), "Carol Cooper"));
        inCall.getView().findViewById(R.id.hangup_button).performClick();
        loopUntil(() -> engine.getCallService().getCalls().size() == 1);
        assertEquals(Call.CallStates.Connected, bob.getCallState());
        assertEquals(Call.CallStates.Terminated, carol.getCallState());
    }

    /**
     * Once a waiting call has ended on the open in-call screen, its Answer still answers the next
     * one (holding the connected call), after a decline and after a hang-up alike.
     */
    @Test
    @Config(instrumentedPackages = "sandbox.voip.waiting")
    public void answersTheNextWaitingCallAfterOneHasEnded() throws Exception {
        startMainScreen();
        switchVoipOn();
        VoipDialogFragment inCall = ring("+4930200", "Bob Baker");
        Call bob = engine.getCallService().getCall(lastCallId);
        inCall.getView().findViewById(R.id.answer_button).performClick();
        loopUntil(() -> bob.getCallState() == Call.CallStates.Connected);
        ring("+4930300", "Carol Cooper");
        inCall.getView().findViewById(R.id.hangup_button).performClick();
        loopUntil(() -> engine.getCallService().getCalls().size() == 1);
        for (int i = 0; i < 2; i++) {
            ring("+4930300", "Carol Cooper");
            Call carol = engine.getCallService().getCall(lastCallId);
            inCall.getView().findViewById(R.id.answer_button).performClick();
            loopUntil(() -> carol.getCallState() == Call.CallStates.Connected && bob.getCallState() == Call.CallStates.OnHold);
            inCall.getView().findViewById(R.id.hangup_button).performClick();
            loopUntil(() -> engine.getCallService().getCalls().size() == 1);
        }
    }

    /** Answering a second call holds the first; the swap button swaps them, and back. */
    @Test
    @Config(instrumentedPackages = "sandbox.voip.swap")
    public void swapsTwoCallsBackAndForth() throws Exception {
        startMainScreen();
        switchVoipOn();
        VoipDialogFragment inCall = ring("+4930200", "Bob Baker");
        Call bob = engine.getCallService().getCall(lastCallId);
        inCall.getView().findViewById(R.id.answer_button).performClick();
        loopUntil(() -> bob.getCallState() == Call.CallStates.Connected);
        ring("+4930300", "Carol Cooper");
        Call carol = engine.getCallService().getCall(lastCallId);
        inCall.getView().findViewById(R.id.answer_button).performClick();
        loopUntil(() -> carol.getCallState() == Call.CallStates.Connected && bob.getCallState() == Call.CallStates.OnHold);
        snap(inCall, "voip-two-calls");

        View swap = control(inCall.getView(), R.string.voip_swap);
        swap.performClick();
        loopUntil(() -> bob.getCallState() == Call.CallStates.Connected && carol.getCallState() == Call.CallStates.OnHold);
        idle(300);
        swap.performClick();
        loopUntil(() -> carol.getCallState() == Call.CallStates.Connected && bob.getCallState() == Call.CallStates.OnHold);
    }

    /**
     * Add call opens the dial pad (its empty Call places nothing): the number called there holds the first call, and
     * Swap turns them. Of the two, the held one stays on screen, in words, when the other is hung up, its timer running
     * on in the top panel, and is resumed.
     */
    @Test
    @Config(instrumentedPackages = "sandbox.voip.held")
    public void theHeldCallStaysOnScreenAfterTheOtherIsHungUp() throws Exception {
        startMainScreen();
        switchVoipOn();
        VoipDialogFragment inCall = dial("30500");
        Call first = engine.getCallService().getCalls().get(0);
        loopUntil(() -> first.getCallState() == Call.CallStates.Connected);
        control(inCall.getView(), R.string.voip_add_call).performClick();
        idle(300);
        DialogFragment dialer = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("add");
        assertTrue("Add call opens the dial pad", dialer != null && dialer.isAdded());
        withDescription(dialer.getView(), main.getString(R.string.call)).performClick();
        idle(300);
        assertEquals(1, engine.getCallService().getCalls().size());
        inCall = call("30200");
        // the engine keeps its calls in a hash map, so the new call is the one that isn't the first
        Call second = engine.getCallService().getCalls().stream().filter(call -> call != first).findFirst().get();
        assertEquals("30200", second.getRemotePartyDisplayNumber());
        loopUntil(() -> second.getCallState() == Call.CallStates.Connected && first.getCallState() == Call.CallStates.OnHold);
        control(inCall.getView(), R.string.voip_swap).performClick();
        loopUntil(() -> first.getCallState() == Call.CallStates.Connected && second.getCallState() == Call.CallStates.OnHold);

        inCall.getView().findViewById(R.id.hangup_button).performClick();
        loopUntil(() -> engine.getCallService().getCalls().size() == 1);
        idle(1500);
        assertTrue(inCall.isAdded());
        assertNotNull(find(inCall.getView(), "30200"));
        assertNotNull(find(inCall.getView(), "On hold"));
        TextView timer = inCall.getView().findViewById(R.id.call_one).findViewById(R.id.call_chronometer);
        String shown = timer.getText().toString();
        idle(2000);
        assertFalse("the timer still shows " + shown, shown.contentEquals(timer.getText()));
        snap(inCall, "voip-held");
        View hold = control(inCall.getView(), R.string.voip_hold);
        assertTrue(hold.isShown());
        hold.performClick();
        loopUntil(() -> second.getCallState() == Call.CallStates.Connected);
        idle(300);
        assertNotNull(find(inCall.getView(), "Connected"));
    }

    /**
     * An incoming call rings, 30 s of the main looper's clock (its tone's second played again and
     * again), until it is answered; the ring leaves the main thread's queue as short as it found it,
     * so taps still get through.
     */
    @Test
    @Config(instrumentedPackages = "sandbox.voip.ring")
    public void anIncomingCallRingsUntilAnswered() throws Exception {
        startMainScreen();
        switchVoipOn();
        VoipDialogFragment inCall = ring("+4930300", "Carol Cooper");
        Ringtone ringtone = ReflectionHelpers.getField(engine.getAudioController(), "ringtone");
        assertTrue(ringtone.isPlaying());
        ShadowPausedMessageQueue queue = (ShadowPausedMessageQueue) shadowOf(Looper.getMainLooper().getQueue());
        int waiting = queue.internalGetSize();
        for (int second = 1; second <= 30; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            assertTrue("the main thread's queue after " + second + " s of ringing", queue.internalGetSize() < waiting + 10);
        }
        assertTrue(ringtone.isPlaying());
        inCall.getView().findViewById(R.id.answer_button).performClick();
        loopUntil(() -> !ringtone.isPlaying());
    }

    /** A call made and one declined are in History: the user's on screen, the other party's at the server. */
    @Test
    @Config(instrumentedPackages = "sandbox.voip.history")
    public void callsMadeAndDeclinedShowInHistory() throws Exception {
        startMainScreen();
        switchVoipOn();
        VoipDialogFragment inCall = dial("+4930200");
        loopUntil(() -> engine.getCallService().getCalls().get(0).getCallState() == Call.CallStates.Connected);
        idle(1000);
        inCall.getView().findViewById(R.id.hangup_button).performClick();
        loopUntil(() -> engine.getCallService().getCalls().isEmpty());
        closes(inCall);
        inCall = ring("+4930200", "Bob Baker");
        inCall.getView().findViewById(R.id.hangup_button).performClick();
        loopUntil(() -> engine.getCallService().getCalls().isEmpty());
        closes(inCall);

        Fragment history = open(main, "History", 500);
        RecyclerView list = history.getView().findViewById(R.id.call_log_recyclerview);
        snap(main, "voip-history");
        // The missed calls: Bob's declined call is among them (the seed's only missed call is Carol's).
        history.getView().findViewById(R.id.button3).requestFocus();
        loopUntil(() -> find(list, "Bob Baker") != null && find(list, "Carol Cooper") != null);
        snap(main, "voip-history-missed");

        // Bob's history at the phone system: the call he took from Alice and the one she declined.
        java.net.HttpURLConnection get = (java.net.HttpURLConnection) new java.net.URL(server.getBaseUrl()
                + "/api/communicationlog/" + server.getDomain() + "/bob?t=ticket-bob").openConnection();
        com.google.gson.JsonArray bobs = com.google.gson.JsonParser.parseString(new String(get.getInputStream().readAllBytes(),
                java.nio.charset.StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("communicationLog").getAsJsonArray("historyItems");
        assertEquals(2, bobs.size());
        assertEquals("OUTGOING_CALL", bobs.get(0).getAsJsonObject().getAsJsonObject("historyItem").get("itemType").getAsString());
        assertEquals("INCOMING_CALL", bobs.get(1).getAsJsonObject().getAsJsonObject("historyItem").get("itemType").getAsString());
        assertEquals("Alice Archer", bobs.get(1).getAsJsonObject().getAsJsonObject("historyItem").get("displayName").getAsString());
    }

    /** A conference's Join from its Rooms row: the conference calls the app; answered and ended, History lists it. */
    @Test
    @Config(instrumentedPackages = "sandbox.voip.conference")
    public void aConferenceJoinedFromItsRowRingsAndIsInHistory() throws Exception {
        startMainScreen();
        switchVoipOn();
        Fragment conferences = RoomsTestBase.createConferenceNow(main, "Budget review");
        RoomsTestBase.rowOf(find(conferences.getView(), "Budget review")).findViewById(R.id.button1).performClick();
        loopUntil(() -> !engine.getCallService().getCalls().isEmpty());
        VoipDialogFragment inCall = deliverCallIntent();
        Call call = engine.getCallService().getCalls().get(0);
        assertNotNull(find(inCall.getView(), "Budget review"));
        snap(inCall, "voip-conference-ringing");
        inCall.getView().findViewById(R.id.answer_button).performClick();
        loopUntil(() -> call.getCallState() == Call.CallStates.Connected);
        inCall.getView().findViewById(R.id.hangup_button).performClick();
        loopUntil(() -> engine.getCallService().getCalls().isEmpty());
        closes(inCall);

        // The conference's call, from the bridge's number, is in History.
        Fragment history = open(main, "History", 500);
        loopUntil(() -> find(history.getView().findViewById(R.id.call_log_recyclerview), "+4930999100") != null);
        snap(main, "voip-conference-history");
    }

    /** The presence menu's end-time dialog: calls forwarded to a number typed. */
    @Test
    @Config(instrumentedPackages = "sandbox.voip.forward")
    public void forwardsCallsToANumber() throws Exception {
        startMainScreen();
        // The presence menu, as its card's activity row opens it.
        main.onPresenceRequested();
        idle(500);
        Fragment activities = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        activities.getView().findViewById(R.id.activity_expire_button).performClick();
        idle(300);
        DialogFragment endTime = (DialogFragment) activities.getFragmentManager().findFragmentByTag("endtimefragment");
        View dialog = endTime.getView();
        android.widget.Spinner options = dialog.findViewById(R.id.diversion_options_spinner);
        assertEquals("Forward to a number", options.getAdapter().getItem(2).toString());
        options.setSelection(2);
        ((TextView) dialog.findViewById(R.id.diversion_number_edittext)).setText("+4930300");
        dialog.findViewById(R.id.activity_never_ends_checkbox).performClick();
        snap(endTime, "voip-forwarding");
        dialog.findViewById(R.id.ok_button).performClick();

        loopUntil(() -> "+4930300".equals(engine.getDiversionService().GetDiversionPhoneNumber()));
        loopUntil(() -> find(activities.getView(), "+4930300") != null);
    }

    /** A call push wakes the app whose engine is signed out (a new process): the engine signs in. */
    @Test
    @Config(instrumentedPackages = "sandbox.voip.push")
    public void aCallPushSignsTheEngineIn() throws Exception {
        startMainScreen();
        switchVoipOn();
        controller.pause().stop().destroy();
        engine.logout();
        idle(100);
        assertFalse(engine.isLoggedIn());

        Bundle push = new Bundle();
        push.putString("from", main.getString(R.string.gcm_defaultSenderId));
        push.putString("callId", "call-1");
        Robolectric.buildService(FirebaseMessageReceiver.class).create().get().onMessageReceived(new RemoteMessage(push));
        loopUntil(engine::isLoggedIn);
    }

    private String lastCallId;

    /**
     * The in-call screen closes a second after the last call, of the main looper's clock, which
     * idle(ms) may advance by less than ms on a loaded machine.
     */
    private static void closes(VoipDialogFragment inCall) throws Exception {
        loopUntil(() -> !inCall.isAdded());
    }

    /** The far end calls; the engine's call intent reaches the main screen, which shows the in-call screen. */
    private VoipDialogFragment ring(String number, String name) throws Exception {
        lastCallId = com.evrizo.engine.ShadowEnginesdkJNI.incomingCall(number, name);
        assertNotNull(lastCallId);
        return deliverCallIntent();
    }

    private VoipDialogFragment deliverCallIntent() throws Exception {
        idle(300);
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if ("com.evrizo.mobile.android.voipcall".equals(intent.getAction())) {
                controller.newIntent(intent);
            }
        }
        idle(300);
        VoipDialogFragment inCall = (VoipDialogFragment) main.getSupportFragmentManager().findFragmentByTag("voip");
        assertNotNull("the in-call screen opens", inCall);
        return inCall;
    }

    /** Contacts, its dial pad, the digits tapped and the call button. */
    private VoipDialogFragment dial(String number) throws Exception {
        Fragment contacts = open(main, "Contacts", 500);
        contacts.onOptionsItemSelected(new RoboMenuItem(R.id.menu_dialer));
        idle(300);
        return call(number);
    }

    /** The dial pad open: the digits tapped and the call button. */
    private VoipDialogFragment call(String number) throws Exception {
        DialogFragment dialer = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("add");
        for (char digit : number.toCharArray()) {
            if (digit == '+') {
                // no key sends it (the 0 key only shows it): typed into the number
                ((TextView) dialer.getView().findViewById(R.id.dialed_number)).append("+");
            } else {
                key(dialer.getView(), String.valueOf(digit)).performClick();
            }
        }
        snap(dialer, "voip-dialer");
        withDescription(dialer.getView(), main.getString(R.string.call)).performClick();
        return deliverCallIntent();
    }

    /** The key (or button) labelled so: the view around the label. */
    private static View key(View root, String label) {
        if (root instanceof TextView && label.contentEquals(((TextView) root).getText())) {
            return (View) root.getParent();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = key(((ViewGroup) root).getChildAt(i), label);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The in-call control whose icon is described so. */
    private View control(View screen, int description) {
        return withDescription(screen.findViewById(R.id.controller), main.getString(description));
    }

    private static View withDescription(View root, String description) {
        if (description.contentEquals(String.valueOf(root.getContentDescription()))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withDescription(((ViewGroup) root).getChildAt(i), description);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void clickMenuItem(String title) {
        android.view.Menu menu = ShadowPopupMenu.getLatestPopupMenu().getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (title.contentEquals(menu.getItem(i).getTitle())) {
                shadowOf(ShadowPopupMenu.getLatestPopupMenu()).getOnMenuItemClickListener().onMenuItemClick(menu.getItem(i));
                return;
            }
        }
        throw new AssertionError("no route " + title);
    }
}
