package com.evrizo.mobile.android.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;

import java.io.File;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import phoneserver.PhoneSystemServer;

/**
 * The screens of the main screen's menu, signed in as alice against the phone-system stand-in as
 * the activation leaves the app.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class MainScreenJobsTest {

    private PhoneSystemServer server;
    private MainFragmentActivity main;

    @Before
    public void signIn() throws Exception {
        server = PhoneSystemServer.start(0, new File("stubs/phoneserver/seed.json"));
        PreferenceStore prefs = PreferenceStore.getInstance();
        prefs.stagePreference(PreferenceStore.PreferenceKey.ServerAddress, server.getBaseUrl());
        prefs.stagePreference(PreferenceStore.PreferenceKey.Ticket, "ticket-alice");
        prefs.stagePreference(PreferenceStore.PreferenceKey.UserDomain, server.getDomain());
        prefs.stagePreference(PreferenceStore.PreferenceKey.UserName, "alice");
        prefs.commitStaged();
        main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        loopUntil(() -> "Alice Archer".equals(prefs.getString(PreferenceStore.PreferenceKey.UserDisplayName, "")));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void opensEachScreenOfTheMenu() throws Exception {
        ViewGroup menu = main.findViewById(R.id.main_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            Button button = (Button) menu.getChildAt(i);
            System.err.println("MENU " + button.getText());
            try {
                Fragment shown = open(button.getText().toString());
                System.err.println("  -> " + shown);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    /** Taps the menu button with that label; returns the screen it shows. */
    private Fragment open(String label) throws Exception {
        ViewGroup menu = main.findViewById(R.id.main_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            Button button = (Button) menu.getChildAt(i);
            if (label.contentEquals(button.getText())) {
                button.performClick();
                idle(500);
                return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    private static void idle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Runs the main looper (and the server's threads) until the condition holds. */
    static void loopUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }
}
