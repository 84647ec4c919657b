package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import android.Manifest;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.call.mxaudio.AudioCallFragment;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.call.CallModel;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk2.meet.MeetCall;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.sdk.MXUIFeatureCustomizeConfigure;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.meet.meetroom.AnonymousWaitingRoomFragment;
import com.belrazo.binder.ui.meet.ring.MeetRingActivity;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.isdk.core.BinderServer;
import com.belrazo.sdk.R;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.ApiCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import org.junit.After;

/**
 * The meet and call screens (LiveMeetActivity with LiveMeetFragment or AudioCallFragment) as a chat
 * starts them, on the stand-ins of the collaboration core and its media libraries. Linked through
 * ChatClient as the app does, so in the sandbox of the other ChatClient tests (native graphics).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeetJobsTest {
    static class Result<T> implements Interactor.Callback<T> {
        T value;
        boolean done;

        @Override
        public void onCompleted(T result) {
            value = result;
            done = true;
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            throw new AssertionError("error " + errorCode + " " + errorMessage);
        }
    }

    private UserBinder chat;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void logInWithAChat() {
        String orgId = BinderServer.get().addOrg("Acme", "phone-app", "s3cret");
        ChatClient.initialize(RuntimeEnvironment.getApplication());
        ChatClient.setupDomain(null, "https://" + BinderServer.HOST, "wss://" + BinderServer.HOST, null);
        ChatClient.linkWithUniqueId("ann@acme.test", "phone-app", "s3cret", orgId, new ApiCallback<ChatClientDelegate>() {
            @Override
            public void onCompleted(ChatClientDelegate result) {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                throw new AssertionError("error " + errorCode);
            }
        });
        idle();
        Result<UserBinder> created = new Result<>();
        new UserBindersInteractorImpl().createBinder("Team", created);
        idle();
        chat = created.value;
    }

    @After
    public void unlink() {
        ChatClient.unlink(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
        idle();
    }

    /** Starts a meet as the chat's "Meet" button does, and opens the screen Navigator asks for. */
    private LiveMeetActivity startMeetFromChat() {
        final String[] meetId = new String[1];
        LiveMeetManager.getInst().startMeet("Ann's Meet", null, new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String id) {
                meetId[0] = id;
            }

            @Override
            public void onMeetStartFailed(int error, String errorMessage) {
                throw new AssertionError("error " + error + " " + errorMessage);
            }
        });
        idle();
        assertNotNull("meet started", meetId[0]);
        assertEquals(meetId[0], LiveMeetManager.getInst().getMeetId());
        FragmentActivity chatScreen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Navigator.navigateToMeet(chatScreen, new Bundle());
        Intent intent = shadowOf(chatScreen).getNextStartedActivity();
        LiveMeetActivity meet = Robolectric.buildActivity(LiveMeetActivity.class, intent).setup().get();
        idle();
        return meet;
    }

    @Test
    public void theVoiceButtonJoinsTheMeetsAudio() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        LiveMeetActivity meet = startMeetFromChat();
        LiveMeetManager.getInst().leaveAudio(null);
        idle();
        assertNull(LiveMeetManager.getInst().getVoipProvider());
        meet.findViewById(R.id.btn_voice).performClick();
        idle();
        assertNotNull(LiveMeetManager.getInst().getVoipProvider());
    }

    /** Without the microphone allowed, the voice button asks for it and joins the meet's audio once it is allowed. */
    @Test
    public void theVoiceButtonJoinsTheMeetsAudioOnceTheMicrophoneIsAllowed() {
        LiveMeetActivity meet = startMeetFromChat();
        LiveMeetManager.getInst().leaveAudio(null);
        idle();
        meet.findViewById(R.id.btn_voice).performClick();
        idle();
        assertNull(LiveMeetManager.getInst().getVoipProvider());
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(meet).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, asked.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // the system's answer to the meet screen's microphone request (its code 104)
        meet.getSupportFragmentManager().findFragmentByTag("live_meet_fragment").onRequestPermissionsResult(104,
                asked.requestedPermissions, new int[] {android.content.pm.PackageManager.PERMISSION_GRANTED});
        idle();
        assertNotNull(LiveMeetManager.getInst().getVoipProvider());
    }

    /** The chat's call button with bob in the chat: BinderPresenterImpl's audio call, then BinderFragment's navigation. */
    @Test
    public void aOneToOneAudioCallRingsTheMemberAndHangsUp() {
        // The device plays the ringback tone (a second of sound).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        InviteesVO invitees = new InviteesVO();
        invitees.setUniqueIds(Collections.singletonList("bob"));
        new UserBindersInteractorImpl().inviteMembers(chat, invitees, 200, null, true, true, new Result<Void>());
        idle();
        BinderObject binder = new BinderObject();
        binder.setObjectId(chat.getBinderId());
        BinderMember bob = null;
        for (BinderMember member : binder.getMembers()) {
            if ("bob".equals(member.getUniqueId())) {
                bob = member;
            }
        }
        CallModel.CallConfig config = new CallModel.CallConfig();
        config.originalBinder = chat;
        final MeetCall[] call = new MeetCall[1];
        LiveMeetManager.getInst().startAudioCall(null, new UserImpl(bob), config, new ApiCallback<MeetCall>() {
            @Override
            public void onCompleted(MeetCall result) {
                call[0] = result;
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                throw new AssertionError("error " + errorCode);
            }
        });
        idle();
        assertNotNull("call started", call[0]);
        MXAudioCallManager.getInstance().setCallSession(call[0]);
        assertTrue(LiveMeetManager.getInst().isInCall());

        FragmentActivity chatScreen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Bundle extras = new Bundle();
        extras.putParcelable("call_peer_user", new UserImpl(bob));
        Navigator.navigateToAudioCall(chatScreen, null, extras);
        LiveMeetActivity callScreen = Robolectric.buildActivity(LiveMeetActivity.class,
                shadowOf(chatScreen).getNextStartedActivity()).setup().get();
        idle();
        assertTrue(callScreen.getSupportFragmentManager().findFragmentByTag("live_meet_fragment") instanceof AudioCallFragment);
        TextView callee = callScreen.findViewById(R.id.tv_callee_name);
        assertEquals(bob.getName(), callee.getText().toString());

        callScreen.findViewById(R.id.dialpad_floating_action_button).performClick();
        idle();
        assertFalse(LiveMeetManager.getInst().isInCall());
    }

    /** A ring accepted into a personal room's waiting room: let in, the meet joins audio and starts video as the settings say. */
    @Test
    public void theWaitingRoomLetsInWithTheAudioAndVideoSettings() {
        // audio joined on its own, video not started
        assertTrue(MXUIFeatureConfig.hasAutoJoinVOIP());
        assertFalse(MXUIFeatureConfig.hasAutoStartVideo());
        MXStackActivity waiting = openWaitingRoom();
        ((AnonymousWaitingRoomFragment) waiting.getSupportFragmentManager().findFragmentById(R.id.layout_stack))
                .joinMeetSuccess();
        idle();
        MXUIFeatureCustomizeConfigure.MeetFlags flags = ReflectionHelpers.getField(LiveMeetManager.getInst(), "meetFlags");
        assertTrue(flags.autoJoinVOIP);
        assertFalse(flags.autoStartVideo);
    }

    /** Opens the waiting room of a ring accepted into a personal room, as MeetRingActivity does. */
    private MXStackActivity openWaitingRoom() {
        BinderObject room = new BinderObject();
        room.setObjectId(chat.getBinderId());
        MeetRingActivity ring = Robolectric.buildActivity(MeetRingActivity.class).get();
        ring.enterWaitingRoom(room, null);
        MXStackActivity waiting = Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(ring).getNextStartedActivity()).setup().get();
        idle();
        return waiting;
    }

    /** While it waits for the host, the waiting room's bar offers Minimize (its right image button). */
    @Test
    public void theWaitingRoomOffersMinimize() {
        MXStackActivity waiting = openWaitingRoom();
        assertEquals(View.VISIBLE, waiting.findViewById(R.id.btn_right_image).getVisibility());
    }

    /** A join refused for the meet's participant limit tells the user of the limit. */
    @Test
    public void theWaitingRoomTellsOfTheParticipantLimit() {
        MXStackActivity waiting = openWaitingRoom();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ((AnonymousWaitingRoomFragment) waiting.getSupportFragmentManager().findFragmentById(R.id.layout_stack))
                .showJoinErrorLimit();
        Intent alert = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RuntimeEnvironment.getApplication().getString(
                R.string.you_cannot_join_this_because_it_has_reached_the_maximum_participant_limit_please_contact_the_host_fo),
                alert.getStringExtra(MXAlertDialog.MXAlertDialogFragment.ARG_MESSAGE));
    }
}
