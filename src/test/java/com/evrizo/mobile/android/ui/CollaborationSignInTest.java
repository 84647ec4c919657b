package com.evrizo.mobile.android.ui;

import static com.evrizo.mobile.android.ui.MainScreenJobsTest.find;
import static com.evrizo.mobile.android.ui.MainScreenJobsTest.rowOf;
import static com.evrizo.mobile.android.ui.SignedIn.idle;
import static com.evrizo.mobile.android.ui.SignedIn.loopUntil;
import static com.evrizo.mobile.android.ui.SignedIn.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.common.model.MyProfile;
import com.evrizo.mobile.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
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

    @Test
    public void chatsAliceStartsShowUnderRoomsForHerAndForBob() throws Exception {
        MainFragmentActivity main = SignedIn.mainScreen(server, "alice");
        SignedIn.collaboration();
        // Contacts › Bob Baker › Start chat: the collaboration chat with him.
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
        SignedIn.snap(main, "collab-2-chat");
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
