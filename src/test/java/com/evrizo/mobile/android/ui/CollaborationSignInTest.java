package com.evrizo.mobile.android.ui;

import static org.junit.Assert.assertEquals;

import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.common.model.MyProfile;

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
}
