package com.evrizo.mobile.android.ui;

import static com.evrizo.mobile.android.ui.SignedIn.idle;
import static com.evrizo.mobile.android.ui.SignedIn.loopUntil;

import android.view.View;

import com.evrizo.mobile.android.PreferenceStore;

import org.junit.After;
import org.junit.Before;

import phoneserver.PhoneSystemServer;

/**
 * The main screen signed in as the activation leaves the app (SignedIn), against the phone-system
 * stand-in, for the jobs of the Rooms menu; changed screens are drawn to target/screens/rooms-*.png.
 */
public abstract class RoomsTestBase {

    PhoneSystemServer server;
    MainFragmentActivity main;

    @Before
    public void startServer() throws Exception {
        server = SignedIn.startServer();
    }

    @After
    public void stopServer() throws Exception {
        SignedIn.end(server);
    }

    /** The main screen of the seed's user, once the configuration with that user's name has loaded. */
    void signIn(String user, String name) throws Exception {
        main = SignedIn.mainScreen(server, user);
        loopUntil(() -> name.equals(PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.UserDisplayName, "")));
        idle(500);
    }

    /** The nearest view, from this one up, that reacts to a tap. */
    static View clickable(View view) {
        View v = view;
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }
}
