package com.evrizo.engine.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;

import com.evrizo.engine.ShadowEnginesdkJNI;
import com.evrizo.engine.logger.LoggingSeverity;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.async.AuthenticationException;
import com.evrizo.engine.sdk.async.BadRequestException;
import com.evrizo.engine.sdk.async.NotFoundException;
import com.evrizo.engine.sdk.async.UnknownException;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.engine.sdk.conference.ConferenceFactory;
import com.evrizo.engine.sdk.conference.Frequency;
import com.evrizo.engine.sdk.deviceactivation.DeviceActivationInfo;
import com.evrizo.engine.sdk.deviceactivation.DeviceActivationService;
import com.evrizo.engine.sdk.deviceactivation.DeviceType;
import com.evrizo.engine.sdk.impl.EngineImpl;

import java.io.File;
import java.lang.reflect.Field;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import phoneserver.PhoneSystemServer;

/**
 * The engine's sign-in and call jobs, through EngineFactory, Engine and its services as the app
 * joins them, on the stand-in of the native engine.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
    static final DeviceActivationInfo USER = new DeviceActivationInfo("4711", "pbx.test", "ticket-1", "https://localhost");

    /** What the engine and the call service report, one line per event. */
    final List<String> events = new ArrayList<>();
    Engine engine;

    final EngineListener engineListener = new EngineListener() {
        @Override public void onSigningIn() { events.add("signing in"); }
        @Override public void onSignedIn() { events.add("signed in"); }
        @Override public void onSigningInFailed(SigningInFailureCode reasonCode) { events.add("failed " + reasonCode); }
        @Override public void onSigningOut(SingingOutReason reason) { events.add("signing out"); }
        @Override public void onSignedOut(SingingOutReason reason) { events.add("signed out"); }
    };

    final CallLifecycleListener lifecycleListener = new CallLifecycleListener() {
        @Override public void onCallCreated(Call call) { events.add("created " + (call.isIncoming() ? "incoming " : "") + call.getRemotePartyDisplayNumber()); }
        @Override public void onCallTerminated(Call call) { events.add("terminated"); }
    };

    final CallStateListener stateListener = new CallStateListener() {
        @Override public void onCallRemotePartyChanged(Call call) { }
        @Override public void onCallStateChanged(Call call, Call.CallStates callState) { events.add(callState.name()); }
        @Override public void onCallDurationChanged(Call call, long callDuration) { }
    };

    /** A fresh process each time: no engine instance and no native state are left from another test. */
    @Before
    public void startEngine() throws Exception {
        ShadowEnginesdkJNI.reset();
        Field instance = EngineImpl.class.getDeclaredField("engineImpl");
        instance.setAccessible(true);
        instance.set(null, null);
        // The phone's ringtone, for the ringing of incoming calls.
        Uri ringtone = Uri.parse("content://media/internal/audio/media/1");
        RingtoneManager.setActualDefaultRingtoneUri(RuntimeEnvironment.getApplication(), RingtoneManager.TYPE_RINGTONE, ringtone);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), ringtone), new ShadowMediaPlayer.MediaInfo());
        engine = EngineFactory.getInstance(RuntimeEnvironment.getApplication());
        engine.setServerUrl("sip:localhost");
        engine.start();
        engine.registerEngineListener(engineListener);
        engine.getCallService().registerCallStateListener(stateListener);
    }

    @After
    public void signOut() {
        engine.logout();
        idle();
        engine.unregisterEngineListener(engineListener);
        engine.getCallService().unRegisterCallStateListener(stateListener);
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void signIn() {
        engine.login(USER);
        idle();
        // A sign-out clears the call service's lifecycle listeners, so they are registered anew.
        engine.getCallService().registerCallServiceListener(lifecycleListener);
        events.clear();
    }

    Call connectedCall() {
        final Call[] placed = new Call[1];
        engine.getCallService().placeCall("100", "Bob", new CallOperationResultListener() {
            @Override public void callOperationSuccess(Call call) { placed[0] = call; }
            @Override public void callOperationFailure(FailureReasons reason) { events.add("refused " + reason); }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ShadowEnginesdkJNI.REMOTE_ANSWER_DELAY_MS));
        return placed[0];
    }

    @Test
    public void signsIn() {
        engine.login(USER);
        idle();

        assertEquals("[signing in, signed in]", events.toString());
        assertTrue(engine.isLoggedIn());
    }

    @Test
    public void signInFailsWithoutTicketOrServer() {
        engine.login(new DeviceActivationInfo("4711", "pbx.test", "", "https://localhost"));
        idle();
        engine.setServerUrl("");
        engine.login(USER);
        idle();

        assertEquals("[signing in, failed AuthenticationFailed, signing in, failed ConnectionFailed]", events.toString());
        assertFalse(engine.isLoggedIn());
    }

    @Test
    public void signsOut() {
        signIn();
        engine.logout();
        idle();

        assertEquals("[signing out, signed out]", events.toString());
        assertFalse(engine.isLoggedIn());
    }

    @Test
    public void signsInAgainFromTheStoredActivationInfo() {
        assertFalse(engine.isAutoSignIn());
        engine.getConfiguration().setDeviceActivationInfo(USER);
        engine.autoSignIn();
        idle();

        assertTrue(engine.isLoggedIn());
        assertEquals("4711", engine.getConfiguration().getDeviceActivationInfo().getUserId());
    }

    @Test
    public void placesACallAndHangsItUp() {
        signIn();
        Call call = connectedCall();

        assertNotNull(call);
        assertEquals("[created 100, Connecting, Calling, Connected]", events.toString());
        assertSame(call, engine.getCallService().getCall(call.getUniqueId()));
        events.clear();
        call.hangup();
        idle();

        assertEquals("[Disconnecting, Disconnected, Terminated, terminated]", events.toString());
        assertTrue(engine.getCallService().getCalls().isEmpty());
    }

    @Test
    public void refusesACallWhileSignedOut() {
        assertNull(connectedCall());
        assertEquals("[refused Unknown]", events.toString());
    }

    @Test
    public void answersAnIncomingCall() {
        signIn();
        String id = ShadowEnginesdkJNI.incomingCall("200", "Alice");
        idle();
        Call call = engine.getCallService().getCall(id);
        call.answer();
        idle();

        assertEquals("[created incoming 200, Ringing, Connected]", events.toString());
        assertEquals("Alice", call.getRemotePartyDisplayName());
    }

    @Test
    public void declinesAnIncomingCall() {
        signIn();
        String id = ShadowEnginesdkJNI.incomingCall("200", "Alice");
        idle();
        engine.getCallService().getCall(id).decline();
        idle();

        assertEquals("[created incoming 200, Ringing, Declining, Terminated, terminated]", events.toString());
    }

    @Test
    public void holdsAndResumes() {
        signIn();
        Call call = connectedCall();
        events.clear();
        call.hold();
        idle();
        assertEquals(Call.CallStates.OnHold, call.getCallState());
        call.resume();
        idle();

        assertEquals("[Holding, OnHold, Resuming, Connected]", events.toString());
        assertEquals(Call.CallStates.Connected, call.getCallState());
    }

    @Test
    public void mutesAndUnmutes() {
        signIn();
        Call call = connectedCall();
        call.mute();
        assertTrue(call.isMuted());
        call.unMute();
        assertFalse(call.isMuted());
    }

    /** The keys 0-9, * and # are sent as tones; any other character is dropped. */
    @Test
    public void sendsDtmfTones() {
        final StringBuilder sent = new StringBuilder();
        engine.registerEngineLoggerListener((LoggingSeverity severity, String tag, String message, long timestamp, String threadId) -> {
            if (message.startsWith("DTMF ")) {
                sent.append(message.charAt(5));
            }
        });
        signIn();
        Call call = connectedCall();
        for (char key : "19*#x".toCharArray()) {
            call.sendDTMF(key);
        }
        engine.registerEngineLoggerListener(null);

        assertEquals("19*#", sent.toString());
    }

    /** Collects what an async transaction answers: the result's value, or the failure's type. */
    static class Answer<T> implements AsyncCompletion<T> {
        boolean answered;
        T value;
        Throwable error;

        @Override public void onSuccess(AsyncResult<T> result) { value = result.getResult(); answered = true; }
        @Override public void onFailure(Throwable e) { error = e; answered = true; }
    }

    /** Runs the main looper until the async transaction has answered (the server answers on another thread). */
    static void await(Answer<?> answer) throws InterruptedException {
        for (int i = 0; i < 500 && !answer.answered; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** The code goes to the number's user through the phone system's server, which answers the sign-in data. */
    @Test
    public void activatesTheDeviceWithTheCodeSent() throws Exception {
        PhoneSystemServer server = PhoneSystemServer.start(0, new File("stubs/phoneserver/seed.json"));
        try {
            DeviceActivationService activation = engine.getDeviceActivationService();
            Answer<Void> requested = new Answer<>();
            activation.requestActivationCode(server.getBaseUrl(), "+4930100", "+4930100", DeviceType.MobileAndroid, requested);
            for (int i = 0; i < 500 && server.activationCode("+4930100") == null; i++) {
                Thread.sleep(10);
            }
            await(requested);
            assertNull(requested.error);
            Answer<DeviceActivationInfo> activated = new Answer<>();
            activation.activateDeviceWithActivationCode(server.getBaseUrl(), "+4930100", "+4930100", DeviceType.MobileAndroid,
                    server.activationCode("+4930100"), activated);
            await(activated);

            assertEquals("alice", activated.value.getUserId());
            assertEquals("example.test", activated.value.getDomain());
            assertEquals("ticket-alice", activated.value.getTicket());
        } finally {
            server.stop();
        }
    }

    /** A wrong code is a bad request; a code never asked for is not found; no server, no answer. */
    @Test
    public void refusesWrongActivationCodes() throws Exception {
        PhoneSystemServer server = PhoneSystemServer.start(0, new File("stubs/phoneserver/seed.json"));
        try {
            DeviceActivationService activation = engine.getDeviceActivationService();
            Answer<Void> requested = new Answer<>();
            activation.requestActivationCode(server.getBaseUrl(), "+4930100", "+4930100", DeviceType.MobileAndroid, requested);
            await(requested);
            Answer<DeviceActivationInfo> wrongCode = new Answer<>();
            activation.activateDeviceWithActivationCode(server.getBaseUrl(), "+4930100", "+4930100", DeviceType.MobileAndroid, "abc", wrongCode);
            Answer<DeviceActivationInfo> notAsked = new Answer<>();
            activation.activateDeviceWithActivationCode(server.getBaseUrl(), "+4930200", "+4930200", DeviceType.MobileAndroid, "123456", notAsked);
            Answer<Void> noServer = new Answer<>();
            activation.requestActivationCode("", "+4930100", "+4930100", DeviceType.MobileAndroid, noServer);
            await(wrongCode);
            await(notAsked);
            await(noServer);

            assertTrue(wrongCode.error instanceof BadRequestException);
            assertTrue(notAsked.error instanceof NotFoundException);
            assertTrue(noServer.error instanceof UnknownException);
        } finally {
            server.stop();
        }
    }

    @Test
    public void createsAndListsConferences() throws InterruptedException {
        engine.setApiAccessStrategy("https://localhost", "ticket-1", "pbx.test", "4711");
        Conference conference = ConferenceFactory.getNewConference();
        conference.setName("Weekly");
        conference.setFrequency(Frequency.Weekly);
        conference.setStartTime(new Date(1700000000000L));
        conference.setEndTime(new Date(1700003600000L));
        Answer<Conference> created = new Answer<>();
        engine.getConferenceService().createConference(conference, created);
        // The new conference's organiser is looked up at the phone system's server first.
        await(created);
        Answer<List<Conference>> listed = new Answer<>();
        engine.getConferenceService().getConferences(listed);
        idle();

        assertFalse(created.value.getId().isEmpty());
        assertEquals(1, listed.value.size());
        assertEquals("Weekly", listed.value.get(0).getName());
        assertEquals(Frequency.Weekly, listed.value.get(0).getFrequency());
        assertEquals(new Date(1700000000000L), listed.value.get(0).getStartTime());
    }

    @Test
    public void refusesConferencesWithoutApiAccess() {
        Answer<List<Conference>> listed = new Answer<>();
        engine.getConferenceService().getConferences(listed);
        idle();

        assertTrue(listed.error instanceof AuthenticationException);
    }

    @Test
    public void forwardsCallsToTheNumberSet() {
        final List<String> heard = new ArrayList<>();
        DiversionService diversion = engine.getDiversionService();
        diversion.AddDiversionServiceListener(new DiversionServiceListener() {
            @Override public void OnDiversionStatusChanged(String phoneNumber) { heard.add("number " + phoneNumber); }
            @Override public void OnGetRequestStatusChanged(DiversionService.DiversionRequestStatus status, OperationResult result) { heard.add("get " + status + " " + result.getHttpResponseCode()); }
            @Override public void OnSetRequestStatusChanged(DiversionService.DiversionRequestStatus status, OperationResult result) { heard.add("set " + status + " " + result.getHttpResponseCode()); }
        });
        diversion.SetDiversionPhoneNumber("https://localhost", "pbx.test", "4711", "ticket-1", "0815");
        idle();
        diversion.SetDiversionPhoneNumber("https://localhost", "pbx.test", "4711", "", "0816");
        idle();

        assertEquals("[set DONE 200, number 0815, set DONE 401]", heard.toString());
        assertEquals("0815", diversion.GetDiversionPhoneNumber());
    }

    @Test
    public void reportsTheNetworkAndKeepsItsPolicy() {
        final List<NetworkListener.NetworkConnectionState> states = new ArrayList<>();
        NetworkService network = engine.getNetworkService();
        network.registerNetworkListener(new NetworkListener() {
            @Override public void onConnectionStateChanged(NetworkConnectionState connectionState) { states.add(connectionState); }
            @Override public void onIpChanged(String ipAddress) { }
        });
        network.setNetworkPolicy(NetworkService.NetworkPolicy.WifiOnly);
        idle();

        assertEquals("[NetworkConnected]", states.toString());
        assertEquals(NetworkService.NetworkPolicy.WifiOnly, network.getNetworkPolicy());
    }

    /** The push token goes into the configuration as the package's FCM address and reads back as the token. */
    @Test
    public void keepsThePushToken() {
        engine.setPushToken("token-1");

        assertEquals("token-1", engine.getConfiguration().getPushNotificationUri());
    }
}

