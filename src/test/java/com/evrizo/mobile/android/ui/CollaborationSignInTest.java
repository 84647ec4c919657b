package com.evrizo.mobile.android.ui;

import static com.evrizo.mobile.android.ui.MainScreenJobsTest.find;
import static com.evrizo.mobile.android.ui.MainScreenJobsTest.loopUntil;
import static com.evrizo.mobile.android.ui.MainScreenJobsTest.rowOf;
import static org.junit.Assert.assertEquals;

import androidx.appcompat.widget.SearchView;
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

import phoneserver.PhoneSystemServer;

/**
 * The collaboration part from the main screen, signed in as the activation leaves the app: the
 * configuration turns collaboration on, the phone system hands out the seed org's credentials, and
 * the collaboration SDK signs the user in on the collaboration server's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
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
    public void aChatAliceStartsWithBobShowsUnderRoomsForBoth() throws Exception {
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
        details.getView().findViewWithTag("DATA_TYPE_CHAT").performClick();
        loopUntil(() -> shown(main) != details);
        // Rooms lists it under his name.
        RecyclerView rooms = SignedIn.open(main, "Rooms").getView().findViewById(R.id.rv_chat_list);
        loopUntil(() -> find(rooms, "Bob Baker") != null);

        // Bob signs in: Rooms lists it under hers.
        SignedIn.signOutOfCollaboration();
        MainFragmentActivity bobs = SignedIn.mainScreen(server, "bob");
        SignedIn.collaboration();
        assertEquals("bob@example.test", ChatClient.getMyProfile().getUniqueId());
        RecyclerView bobsRooms = SignedIn.open(bobs, "Rooms").getView().findViewById(R.id.rv_chat_list);
        loopUntil(() -> find(bobsRooms, "Alice Archer") != null);
    }

    private static Fragment shown(MainFragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }
}
