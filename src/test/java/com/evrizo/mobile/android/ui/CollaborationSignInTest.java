package com.evrizo.mobile.android.ui;

import static com.evrizo.mobile.android.ui.MainScreenJobsTest.find;
import static com.evrizo.mobile.android.ui.MainScreenJobsTest.rowOf;
import static com.evrizo.mobile.android.ui.SignedIn.idle;
import static com.evrizo.mobile.android.ui.SignedIn.loopUntil;
import static com.evrizo.mobile.android.ui.SignedIn.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.uc.IncomingCallActivity;
import com.belrazo.binder.ui.meet.LiveMeetActivity;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.isdk.core.BinderServer;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.common.model.MyProfile;
import com.evrizo.mobile.android.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import phoneserver.PhoneSystemServer;

/**
 * The collaboration part from the main screen, signed in as the activation leaves the app: the
 * configuration turns collaboration on, the phone system hands out the seed org's credentials, and
 * the collaboration SDK signs the user in on the collaboration server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", instrumentedPackages = "sandbox.collaboration")
public class CollaborationSignInTest {

    private PhoneSystemServer server;

    @Before
    public void startServer() throws Exception {
        server = SignedIn.startServer();
    }

    @After
    public void stopServer() {
        SignedIn.end(server);
    }

    @Test
    public void aliceSignsInToTheSeededOrg() throws Exception {
        SignedIn.mainScreen(server, "alice");
        SignedIn.collaboration();
        MyProfile me = ChatClient.getMyProfile();
        assertEquals("alice@example.test", me.getUniqueId());
        assertEquals("O-example", me.getOrgId());
        assertEquals("Alice", me.getFirstName());
    }

    /** Signing out of collaboration clears the stored last user: no user id or portal is left behind. */
    @Test
    public void signingOutClearsTheStoredLastUser() throws Exception {
        SignedIn.mainScreen(server, "alice");
        SignedIn.collaboration();
        SharedPreferences lastUser = ApplicationDelegate.getContext()
                .getSharedPreferences(ApplicationDelegate.PREF_LAST_USER, Context.MODE_PRIVATE);
        assertFalse(lastUser.getAll().isEmpty());
        SignedIn.signOutOfCollaboration();
        assertEquals("{}", lastUser.getAll().toString());
    }

    @Test
    public void chatsAliceStartsShowUnderRoomsForHerAndForBob() throws Exception {
        MainFragmentActivity main = SignedIn.mainScreen(server, "alice");
        SignedIn.collaboration();
        chatWithBob(main);
        SignedIn.snap(main, "collab-2-chat");
        // Chats, tapped over her contact's details, reads its own title.
        SignedIn.open(main, "Chats");
        assertEquals("Chats", String.valueOf(main.getSupportActionBar().getTitle()));
        SignedIn.snap(main, "collab-2b-chats-alice");
        // Rooms lists it under his name.
        RecyclerView rooms = SignedIn.open(main, "Rooms").getView().findViewById(R.id.rv_chat_list);
        loopUntil(() -> find(rooms, "Bob Baker") != null);
        SignedIn.snap(main, "collab-3-rooms-alice");
        // Chats › New group chat, with Bob: the group chat opens, and Rooms lists it by its name.
        SignedIn.open(main, "Chats");
        main.invalidateOptionsMenu();
        idle();
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.menu_create_binder).isVisible());
        assertTrue(shadowOf(main).clickMenuItem(R.id.menu_create_binder));
        idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("add_collab");
        AutoCompleteTextView participants = dialog.getView().findViewById(R.id.participants_edit_text);
        participants.requestFocus();
        participants.setText("Bob");
        loopUntil(() -> participants.getAdapter().getCount() > 0);
        // The host gives the dialog's window no focus, which shows a device's suggestions, nor lays out the
        // suggestions' window: it is shown and laid out here, and its first row tapped.
        tapFirstSuggestion(main, participants);
        ((EditText) dialog.getView().findViewById(R.id.editText)).setText("Launch plans");
        SignedIn.snap(dialog.getDialog().getWindow().getDecorView(), "collab-3b-new-group-chat");
        dialog.getView().findViewById(R.id.ok_button).performClick();
        loopUntil(() -> shown(main).getArguments() != null && "Launch plans".equals(shown(main).getArguments().getString("chatTitle")));
        RecyclerView rooms2 = SignedIn.open(main, "Rooms").getView().findViewById(R.id.rv_chat_list);
        loopUntil(() -> find(rooms2, "Launch plans") != null);

        // Bob signs in: Rooms lists it under hers.
        SignedIn.signOutOfCollaboration();
        MainFragmentActivity bobs = SignedIn.mainScreen(server, "bob");
        SignedIn.collaboration();
        assertEquals("bob@example.test", ChatClient.getMyProfile().getUniqueId());
        RecyclerView bobsRooms = SignedIn.open(bobs, "Rooms").getView().findViewById(R.id.rv_chat_list);
        loopUntil(() -> find(bobsRooms, "Alice Archer") != null && find(bobsRooms, "Launch plans") != null);
        SignedIn.snap(bobs, "collab-4-rooms-bob");
        SignedIn.open(bobs, "Chats");
        SignedIn.snap(bobs, "collab-5-chats-bob");
    }

    /** Contacts › Bob Baker › Start chat: the collaboration chat with him. */
    private static void chatWithBob(MainFragmentActivity main) throws Exception {
        Fragment contactsScreen = SignedIn.open(main, "Contacts");
        RecyclerView contacts = contactsScreen.getView().findViewById(R.id.groups_recyclerview);
        ((SearchView.OnQueryTextListener) contactsScreen).onQueryTextChange("Bob");
        loopUntil(() -> find(contacts, "Bob Baker") != null);
        rowOf(contacts, find(contacts, "Bob Baker")).performClick();
        loopUntil(() -> shown(main).getView() != null && shown(main).getView().findViewWithTag("DATA_TYPE_CHAT") != null);
        Fragment details = shown(main);
        SignedIn.snap(main, "collab-1-details");
        details.getView().findViewWithTag("DATA_TYPE_CHAT").performClick();
        loopUntil(() -> shown(main) != details);
    }

    /**
     * A 1:1 call from a chat: alice's Contacts › Bob Baker › Chat › Call rings bob in her call meet (his
     * call log names it) until she hangs up (signing out leaves the meet first). Signed in, bob is rung
     * by her next call; his Join puts both in her meet, and both call logs read answered.
     */
    @Test
    public void aliceCallsBobFromTheirChatAndHisJoinPutsBothInHerMeet() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainFragmentActivity main = SignedIn.mainScreen(server, "alice");
        SignedIn.collaboration();
        chatWithBob(main);
        shown(main).getView().findViewById(com.belrazo.sdk.R.id.btn_chat_call).performClick();
        Activity calling = Robolectric.buildActivity(LiveMeetActivity.class, started(LiveMeetActivity.class)).setup().get();
        idle(500);
        SignedIn.snap(calling, "collab-6-alice-calls-bob");
        BinderServer calls = BinderServer.get();
        String alice = MyProfileInteractorImpl.getInstance().getCurrentUser().getObjectId();
        String herLog = calls.itemsOf(alice, "call_logs").get(0);
        String bob = (String) calls.valueOf(alice, herLog, "peer_user_id");
        String hisLog = calls.itemsOf(bob, "call_logs").get(0);
        assertEquals(LiveMeetManager.getInst().getMeetId(), calls.valueOf(bob, hisLog, "session_key"));
        assertEquals(alice, calls.valueOf(bob, hisLog, "peer_user_id"));
        assertEquals(100, calls.valueOf(bob, hisLog, "status"));
        SignedIn.signOutOfCollaboration();
        assertEquals(200, calls.valueOf(bob, hisLog, "status"));  // canceled

        SignedIn.mainScreen(server, "bob");
        SignedIn.collaboration();
        String ringing = calls.offerCall("bob@example.test", "alice@example.test");  // her next call, from her phone
        Activity ring = Robolectric.buildActivity(IncomingCallActivity.class, started(IncomingCallActivity.class)).setup().get();
        idle();
        assertEquals("Alice Archer", ((TextView) ring.findViewById(com.belrazo.sdk.R.id.tv_caller_name)).getText().toString());
        SignedIn.snap(ring, "collab-7-bob-rung");
        ring.findViewById(com.belrazo.sdk.R.id.dialpad_floating_action_button2).performClick();
        loopUntil(() -> Integer.valueOf(130).equals(calls.valueOf(bob, ringing, "status")));
        String meet = (String) calls.valueOf(bob, ringing, "board_id");
        assertEquals(calls.valueOf(bob, ringing, "session_key"), LiveMeetManager.getInst().getMeetId());
        assertEquals(2, calls.itemsOf(meet, "rosters").size());
        for (String roster : calls.itemsOf(meet, "rosters")) {
            assertEquals(2, calls.valueOf(meet, roster, "invite_response"));  // joined
        }
        List<String> herLogs = calls.itemsOf(alice, "call_logs");
        assertEquals(130, calls.valueOf(alice, herLogs.get(herLogs.size() - 1), "status"));
        Activity inCall = Robolectric.buildActivity(LiveMeetActivity.class, started(LiveMeetActivity.class)).setup().get();
        idle(500);
        SignedIn.snap(inCall, "collab-8-bob-in-her-meet");
    }

    /** The next screen of that class the app started (others started before it are passed over). */
    static Intent started(Class<? extends Activity> screen) throws Exception {
        // The collaboration SDK starts screens from the first application it saw in this sandbox; a
        // device's process has only the running one.
        ApplicationDelegate.getInstance().setApplication(RuntimeEnvironment.getApplication());
        Intent[] found = new Intent[1];
        loopUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (next != null && (next.getComponent() == null || !screen.getName().equals(next.getComponent().getClassName()))) {
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            found[0] = next;
            return next != null;
        });
        return found[0];
    }

    /** Shows the field's suggestions, lays their window out and taps its first row. */
    static void tapFirstSuggestion(MainFragmentActivity main, AutoCompleteTextView participants) {
        participants.showDropDown();
        ListView suggestions = null;
        ShadowWindowManagerImpl windows = Shadow.extract(main.getSystemService(Context.WINDOW_SERVICE));
        for (View window : windows.getViews()) {
            suggestions = suggestions != null ? suggestions : SignedIn.listIn(window);
        }
        suggestions.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        suggestions.layout(0, 0, 360, suggestions.getMeasuredHeight());
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
    }
}
