package com.evrizo.mobile.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import phoneserver.PhoneSystemServer;

/**
 * The screens of the main screen's menu, signed in as alice against the phone-system stand-in as
 * the activation leaves the app.
 */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own (an extra, empty instrumented package): the app's singletons start afresh for these jobs.
@Config(qualifiers = "w360dp-h640dp", instrumentedPackages = "sandbox.mainscreen")
public class MainScreenJobsTest {

    /** One port for all tests: singletons of the app keep the server's address between them. */
    private static int port;
    private PhoneSystemServer server;
    private MainFragmentActivity main;

    @Before
    public void signIn() throws Exception {
        server = PhoneSystemServer.start(port, new File("stubs/phoneserver/seed.json"));
        port = Integer.parseInt(server.getBaseUrl().replaceAll(".*:(\\d+).*", "$1"));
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
    public void stopServer() throws Exception {
        // The configuration load the main screen begins is not ended when the test ends; left open, it would
        // keep the next test's staged preferences from being written (the store outlives the test).
        PreferenceStore.getInstance().endSync();
        server.stop();
    }

    @Test
    public void contactsListSearchAndDetails() throws Exception {
        Fragment contacts = open("Contacts");
        RecyclerView list = contacts.getView().findViewById(R.id.groups_recyclerview);
        ((SearchView.OnQueryTextListener) contacts).onQueryTextChange("Carol");
        loopUntil(() -> find(list, "Carol Cooper") != null);
        loopUntil(() -> find(list, "Bob Baker") == null && find(list, "Carol Cooper") != null);
        rowOf(list, find(list, "Carol Cooper")).performClick();
        idle(300);
        Fragment details = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        loopUntil(() -> find(details.getView(), "+4930300") != null);
    }

    @Test
    public void historyShowsAllAndMissedCallsAndOpensTheCaller() throws Exception {
        Fragment history = open("History");
        RecyclerView list = history.getView().findViewById(R.id.call_log_recyclerview);
        loopUntil(() -> find(list, "Bob Baker") != null && find(list, "Carol Cooper") != null && find(list, "+4989555") != null);
        // A tap focuses a filter button (focusable in touch mode), which applies its filter.
        history.getView().findViewById(R.id.button3).requestFocus();
        loopUntil(() -> find(list, "Bob Baker") == null && find(list, "Carol Cooper") != null);
        rowOf(list, find(list, "Carol Cooper")).findViewById(R.id.media_bar_action_user_detail).performClick();
        idle(300);
        Fragment details = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        loopUntil(() -> find(details.getView(), "+4930300") != null);
    }

    @Test
    public void deletingTheMissedCallsKeepsTheOthers() throws Exception {
        Fragment history = open("History");
        RecyclerView list = history.getView().findViewById(R.id.call_log_recyclerview);
        loopUntil(() -> find(list, "Carol Cooper") != null);
        history.getView().findViewById(R.id.button3).requestFocus();
        loopUntil(() -> find(list, "Bob Baker") == null);
        history.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loopUntil(() -> find(list, "Carol Cooper") == null);
        history.getView().findViewById(R.id.button1).requestFocus();
        loopUntil(() -> find(list, "Bob Baker") != null && find(list, "+4989555") != null);
        assertNull(find(list, "Carol Cooper"));
    }

    @Test
    public void groupsLogTheAgentInAndOut() throws Exception {
        assertEquals("Logged in", toggleLogin("Sales"));
        assertEquals("Logged out", toggleLogin("Sales"));
    }

    /** Taps the group's login switch; returns the state the row shows once the server has answered. */
    private String toggleLogin(String group) throws Exception {
        RecyclerView list = open("Groups").getView().findViewById(R.id.groups_recyclerview);
        loopUntil(() -> find(list, group) != null);
        rowOf(list, find(list, group)).findViewById(R.id.login_layout).performClick();
        // The row is fetched again a second after the server's answer.
        loopUntil(() -> find(list, "updaing") == null);
        return ((TextView) rowOf(list, find(list, group)).findViewById(R.id.login)).getText().toString();
    }

    @Test
    public void presenceCardShowsTheUser() throws Exception {
        Fragment presence = open("Presence");
        loopUntil(() -> find(presence.getView(), "Alice Archer") != null);
    }

    @Test
    public void settingsListTheirPages() throws Exception {
        Fragment settings = open("Settings");
        loopUntil(() -> find(settings.getView(), "VoIP") != null && find(settings.getView(), "Call setup") != null);
    }

    /** The text view under root whose text contains the words, if shown. */
    static TextView find(View root, String words) {
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(words)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), words);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row that holds the view. */
    static View rowOf(RecyclerView list, View view) {
        View row = view;
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Taps the menu item with that label; returns the screen it shows. */
    private Fragment open(String label) throws Exception {
        ViewGroup menu = main.findViewById(R.id.main_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View item = menu.getChildAt(i);
            if (label.contentEquals(((TextView) item.findViewById(R.id.menu_item_name)).getText())) {
                item.performClick();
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
