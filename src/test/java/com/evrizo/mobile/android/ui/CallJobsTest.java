package com.evrizo.mobile.android.ui;

import static com.evrizo.mobile.android.ui.SignedIn.idle;
import static com.evrizo.mobile.android.ui.SignedIn.snap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.call.uc.IncomingCallActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.isdk.core.BinderServer;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk2.meet.MeetCall;

import java.util.List;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import phoneserver.PhoneSystemServer;

/**
 * Calls of the collaboration part, from the main screen signed in as the activation leaves the app
 * (alice of the seed): a call placed to a number, and one that rings on the incoming call screen.
 * In a sandbox of its own, so that the SDK's application is this test's.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", instrumentedPackages = "sandbox.calls")
public class CallJobsTest {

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

    /**
     * A call placed to a number (LiveMeetManager.startPBXCall) is kept as the user's call log; a call
     * that reaches the user (bob's call from his phone: his call meet, which rings her) rings on the
     * incoming call screen, whose Join joins his meet; another call declined reads declined for both.
     */
    @Test
    public void aCallIsPlacedAndAnIncomingOneRingsAndIsJoined() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        final MeetCall[] placed = new MeetCall[1];
        LiveMeetManager.getInst().startPBXCall(null, "+49 30 101", new ApiCallback<MeetCall>() {
            @Override
            public void onCompleted(MeetCall result) {
                placed[0] = result;
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                throw new AssertionError("error " + errorCode + " " + errorMessage);
            }
        });
        idle();
        assertNotNull("call placed", placed[0]);
        assertEquals(com.belrazo.sdk2.meet.model.CallStatus.INITIALIZED, placed[0].getCallState());
        // the caller, its meet's host, hangs up: the meet ends and the hang-up is answered
        final String[] hungUp = new String[1];
        placed[0].hangup(new ApiCallback<String>() {
            @Override
            public void onCompleted(String meetId) {
                hungUp[0] = meetId;
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                throw new AssertionError("error " + errorCode + " " + errorMessage);
            }
        });
        idle();
        assertNotNull("hung up", hungUp[0]);
        assertFalse(LiveMeetManager.isMeetInProgress());
        LiveMeetManager.getInst().leaveOrEndMeet(null);
        idle();

        // Bob calls alice through the phone system's gateway.
        BinderServer.get().offerCall("alice@example.test", "bob@example.test");
        idle();
        Intent ringing = CollaborationSignInTest.started(IncomingCallActivity.class);
        ActivityController<IncomingCallActivity> rung = Robolectric.buildActivity(IncomingCallActivity.class, ringing).setup();
        android.app.Activity screen = rung.get();
        idle();
        assertEquals("Bob Baker", ((TextView) screen.findViewById(R.id.tv_caller_name)).getText().toString());
        com.belrazo.sdk2.meet.model.Call call = com.belrazo.binder.ui.call.uc.PBXCallManager.getInstance().getLastRingCall();
        assertEquals(com.belrazo.sdk2.meet.model.CallStatus.RINGING, call.getCallStatus());
        snap(screen, "incoming-call");

        screen.findViewById(R.id.dialpad_floating_action_button2).performClick();
        idle();
        assertTrue(LiveMeetManager.isMeetInProgress());
        // in the caller's meet, with him
        assertEquals(com.belrazo.sdk2.meet.model.CallStatus.CONNECTED, call.getCallStatus());
        assertEquals(call.getMeetId(), LiveMeetManager.getInst().getMeetId());
        assertTrue(screen.isFinishing());
        rung.pause().stop().destroy();
        LiveMeetManager.getInst().leaveOrEndMeet(null);
        idle();

        BinderServer calls = BinderServer.get();
        String declined = calls.offerCall("alice@example.test", "bob@example.test");
        idle();
        android.app.Activity again = Robolectric.buildActivity(IncomingCallActivity.class,
                CollaborationSignInTest.started(IncomingCallActivity.class)).setup().get();
        idle();
        again.findViewById(R.id.dialpad_floating_action_button).performClick();
        idle();
        String alice = MyProfileInteractorImpl.getInstance().getCurrentUser().getObjectId();
        String bob = (String) calls.valueOf(alice, declined, "peer_user_id");
        List<String> bobsLogs = calls.itemsOf(bob, "call_logs");
        assertEquals(220, calls.valueOf(alice, declined, "status"));
        assertEquals(220, calls.valueOf(bob, bobsLogs.get(bobsLogs.size() - 1), "status"));
        assertTrue(again.isFinishing());
    }
}
