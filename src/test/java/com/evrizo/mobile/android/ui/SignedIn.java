package com.evrizo.mobile.android.ui;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.common.ApiCallback;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.belrazo.BelrazoManager;

import java.io.File;

import org.robolectric.Robolectric;

import phoneserver.PhoneSystemServer;

/**
 * The main screen signed in as the activation leaves the app, against the phone-system stand-in
 * started with the seed (which also sets up the seed's collaboration org on the collaboration
 * server's stand-in), and the wait for the collaboration SDK's sign-in that the main screen starts
 * once the configuration turns collaboration on. A test class that uses it runs in a sandbox of its
 * own (an extra, empty instrumented package), so that the app's singletons start afresh.
 */
public final class SignedIn {

    /** One port per sandbox: singletons of the app keep the server's address between tests. */
    private static int port;
    private static boolean linked;
    private static final BelrazoManager.ChatCallback LINK = new BelrazoManager.ChatCallback() {
        @Override
        public void onSuccess() {
            linked = true;
        }

        @Override
        public void onFailure() {
        }
    };

    private SignedIn() {
    }

    /** Starts the phone system's stand-in with the seed (end the test with {@link #end}). */
    public static PhoneSystemServer startServer() throws Exception {
        PhoneSystemServer server = PhoneSystemServer.start(port, new File("stubs/phoneserver/seed.json"));
        port = Integer.parseInt(server.getBaseUrl().replaceAll(".*:(\\d+).*", "$1"));
        return server;
    }

    /** The main screen of a user of the seed (alice, bob, carol), once the user configuration has loaded. */
    public static MainFragmentActivity mainScreen(PhoneSystemServer server, String user) throws Exception {
        linked = false;
        BelrazoManager.getInstance(EvrizoApplication.getInstance()).addListener(LINK);
        PreferenceStore prefs = PreferenceStore.getInstance();
        prefs.stagePreference(PreferenceStore.PreferenceKey.ServerAddress, server.getBaseUrl());
        prefs.stagePreference(PreferenceStore.PreferenceKey.Ticket, "ticket-" + user);
        prefs.stagePreference(PreferenceStore.PreferenceKey.UserDomain, server.getDomain());
        prefs.stagePreference(PreferenceStore.PreferenceKey.UserName, user);
        prefs.commitStaged();
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        MainScreenJobsTest.loopUntil(() -> !prefs.getString(PreferenceStore.PreferenceKey.UserDisplayName, "").isEmpty());
        return main;
    }

    /** Waits until the collaboration SDK has signed the user in (and registered for push); its chats can be had. */
    public static BelrazoManager collaboration() throws Exception {
        MainScreenJobsTest.loopUntil(() -> linked && ChatClient.isLinked());
        return BelrazoManager.getInstance(EvrizoApplication.getInstance());
    }

    /** Signs out of collaboration, ends the configuration load the main screen began and stops the server. */
    public static void end(PhoneSystemServer server) {
        ChatClient.unlink(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceStore.getInstance().endSync();
        server.stop();
    }
}
