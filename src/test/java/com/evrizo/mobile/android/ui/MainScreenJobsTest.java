package com.evrizo.mobile.android.ui;

import static com.evrizo.mobile.android.ui.SignedIn.idle;
import static com.evrizo.mobile.android.ui.SignedIn.loopUntil;
import static com.evrizo.mobile.android.ui.SignedIn.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.fragment.app.Fragment;

import com.evrizo.mobile.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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

    private PhoneSystemServer server;
    private MainFragmentActivity main;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.startServer();
        main = SignedIn.mainScreen(server, "alice");
        // Her configuration turns collaboration on: its sign-in ends before the test does.
        SignedIn.collaboration();
    }

    @After
    public void stopServer() throws Exception {
        // The configuration load the main screen begins is not ended when the test ends; left open, it would
        // keep the next test's staged preferences from being written (the store outlives the test).
        SignedIn.end(server);
    }

    @Test
    public void contactsListSearchAndDetails() throws Exception {
        Fragment contacts = open(main, "Contacts", 500);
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
        Fragment history = open(main, "History", 500);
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
        Fragment history = open(main, "History", 500);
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
        assertEquals("Logged in", toggleLogin("Sales", "Logged out"));
        assertEquals("Logged out", toggleLogin("Sales", "Logged in"));
    }

    /**
     * Taps the group's login switch once the row shows the state the server has (the screen shows the
     * groups it cached before the fetched ones); returns the state the row shows once the server has answered.
     */
    private String toggleLogin(String group, String state) throws Exception {
        RecyclerView list = open(main, "Groups", 500).getView().findViewById(R.id.groups_recyclerview);
        loopUntil(() -> find(list, group) != null && state.equals(login(list, group)));
        rowOf(list, find(list, group)).findViewById(R.id.login_layout).performClick();
        // The row is fetched again a second after the server's answer; a fetch sent before the tap shows the former state.
        loopUntil(() -> find(list, "updaing") == null && !state.equals(login(list, group)));
        return login(list, group);
    }

    private static String login(RecyclerView list, String group) {
        return ((TextView) rowOf(list, find(list, group)).findViewById(R.id.login)).getText().toString();
    }

    @Test
    public void presenceCardShowsTheUser() throws Exception {
        Fragment presence = open(main, "Presence", 500);
        loopUntil(() -> find(presence.getView(), "Alice Archer") != null);
    }

    @Test
    public void settingsListTheirPages() throws Exception {
        Fragment settings = open(main, "Settings", 500);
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
}
