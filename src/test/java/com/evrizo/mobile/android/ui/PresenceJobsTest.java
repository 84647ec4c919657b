package com.evrizo.mobile.android.ui;

import static com.evrizo.mobile.android.ui.MainScreenJobsTest.find;
import static com.evrizo.mobile.android.ui.MainScreenJobsTest.rowOf;
import static com.evrizo.mobile.android.ui.SignedIn.idle;
import static com.evrizo.mobile.android.ui.SignedIn.loopUntil;
import static com.evrizo.mobile.android.ui.SignedIn.open;
import static com.evrizo.mobile.android.ui.SignedIn.shown;
import static com.evrizo.mobile.android.ui.SignedIn.snap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.PresenceDispatcher;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.ui.fragments.PresenceFragment;
import com.evrizo.mobile.android.widgets.ActivityDialogNew;
import com.evrizo.mobile.android.widgets.NoteDialog;
import com.evrizo.mobile.android.widgets.PresenceWidgetProvider;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import phoneserver.PhoneSystemServer;

/**
 * Presence and groups from the main screen's menu, signed in as alice as the activation leaves the
 * app: the presence card and menu, shortcuts, the home-screen widget, the own schedule and a
 * supervisor's agents screen. The screens changed are drawn to target/screens/presence-*.png.
 */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own (an extra, empty instrumented package): the app's singletons start afresh.
@Config(qualifiers = "w360dp-h640dp", instrumentedPackages = "sandbox.presence")
public class PresenceJobsTest {

    private PhoneSystemServer server;
    private MainFragmentActivity main;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.startServer();
        main = SignedIn.mainScreen(server, "alice");
    }

    @After
    public void stopServer() throws Exception {
        PreferenceStore.getInstance().endSync();
        server.stop();
    }

    @Test
    // A sandbox of its own: the presence dispatcher (a singleton) starts with this test's database.
    @Config(instrumentedPackages = "sandbox.presence.card")
    public void activityThenNoteKeepsTheActivityAndTheScreensFollow() throws Exception {
        Fragment card = open(main, "Presence", 500);
        loopUntil(() -> find(card.getView(), "Available") != null);
        clickRow(find(card.getView(), "Available"));
        Fragment menu = shown(main);
        Spinner spinner = menu.getView().findViewById(R.id.activity_spinner);
        loopUntil(() -> spinner.getCount() > 3 && "available".equals(((UserActivity) spinner.getSelectedItem()).getId()));
        spinner.setSelection(3);
        loopUntil(() -> "away".equals(ownPresence().getAsJsonObject("activity").get("id").getAsString()));
        main.getSupportFragmentManager().popBackStack();
        loopUntil(() -> shown(main) instanceof PresenceFragment && find(shown(main).getView(), "Away") != null);

        // The note row (below the activity row, maybe out of view).
        ListView rows = shown(main).getView().findViewById(android.R.id.list);
        loopUntil(() -> rowWith(rows, main.getString(R.string.detail_note_tile)) != null);
        rowWith(rows, main.getString(R.string.detail_note_tile)).performClick();
        idle(500);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.NoteEditText)).setText("Back at three");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loopUntil(() -> "Back at three".equals(ownPresence().get("note").getAsString()));
        assertEquals("away", ownPresence().getAsJsonObject("activity").get("id").getAsString());
        loopUntil(() -> find(shown(main).getView(), "Back at three") != null);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(instrumentedPackages = "sandbox.presence.music")
    public void aPlayedTrackBecomesTheNote() throws Exception {
        // As a music player announces the track it plays.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.music.metachanged")
                .putExtra("id", 7L).putExtra("artist", "Nina Simone").putExtra("album", "Pastel Blues")
                .putExtra("track", "Sinnerman").putExtra("playing", true));
        String note = "Sinnerman - Pastel Blues by Nina Simone";
        loopUntil(() -> note.equals(ownPresence().get("note").getAsString()));
        Fragment card = open(main, "Presence", 500);
        loopUntil(() -> find(card.getView(), note) != null);
        snap(main, "presence-music-note");
    }

    @Test
    public void aTrackChangeWithoutDetailsLeavesTheNote() throws Exception {
        String note = String.valueOf(ownPresence().get("note"));
        // As a music player may announce a change with no extras at all.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.android.music.metachanged"));
        idle(500);
        assertEquals(note, String.valueOf(ownPresence().get("note")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shortcutsMadeElsewhereShowAndANewOneIsTheUsersOwn() throws Exception {
        request("POST", "/api/presence/shortcut/example.test/alice/sc-1", "ticket-alice",
                "{\"name\":\"Lunch break\",\"activityId\":\"lunch\",\"durationType\":\"NoEndTime\"}");
        RecyclerView list = shortcutsShowing("Lunch break");
        snap(main, "presence-menu");

        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(300);
        DialogFragment edit = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("addeditfragment");
        // The icon grid's cells hold their icons alone (no dropdowns); the name field says what it takes.
        assertNull(((GridView) edit.getView().findViewById(R.id.myId)).getChildAt(0).findViewById(R.id.activity_spinner));
        assertEquals(main.getString(R.string.shortcut_name_hint),
                ((EditText) edit.getView().findViewById(R.id.activity_name_value_textview)).getHint().toString());
        ((EditText) edit.getView().findViewById(R.id.activity_name_value_textview)).setText("Focus time");
        ((Spinner) edit.getView().findViewById(R.id.time_spinner)).setSelection(1);
        snap(edit, "presence-shortcut-dialog");
        edit.getView().findViewById(R.id.ok_button).performClick();
        loopUntil(() -> find(list, "Focus time") != null);
        snap(main, "presence-shortcuts");
        assertTrue(request("GET", "/api/presence/shortcut/example.test/alice", "ticket-alice", null).contains("Focus time"));
        assertFalse(request("GET", "/api/presence/shortcut/example.test/bob", "ticket-bob", null).contains("Focus time"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNewShortcutShowsItsIconAndForwardsCalls() throws Exception {
        open(main, "Presence", 500);
        main.onPresenceRequested();
        idle(500);
        RecyclerView list = shown(main).getView().findViewById(R.id.shortcuts_recyclerview);
        loopUntil(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle(300);
        DialogFragment edit = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("addeditfragment");
        View dialog = edit.getView();
        GridView icons = dialog.findViewById(R.id.myId);
        // The user picks the car; its cell shows it chosen.
        icons.performItemClick(icons.getChildAt(2), 2, 2);
        idle();
        View mark = icons.getChildAt(2).findViewById(R.id.checked_layout);
        assertTrue(mark.isShown() && mark.getHeight() > 0);
        ((EditText) dialog.findViewById(R.id.activity_name_value_textview)).setText("Driving");
        Spinner forwarding = dialog.findViewById(R.id.diversion_options_spinner);
        forwarding.setSelection(2);
        idle();
        ((EditText) dialog.findViewById(R.id.diversion_number_edittext)).setText("+4930300");
        snap(edit, "presence-shortcut-forwarding");
        dialog.findViewById(R.id.ok_button).performClick();
        loopUntil(() -> find(list, "Driving") != null);
        assertTrue(request("GET", "/api/presence/shortcut/example.test/alice", "ticket-alice", null).contains("+4930300"));
        // Applied, the shortcut forwards the calls.
        rowOf(list, find(list, "Driving")).performClick();
        loopUntil(() -> "+4930300".equals(EvrizoApplication.getInstance().getSession().getEngine().getDiversionService().GetDiversionPhoneNumber()));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aShortcutUntilTheNextWorkingDayEditedDoesNotBecomeAFixedLength() throws Exception {
        request("POST", "/api/presence/shortcut/example.test/alice/sc-2", "ticket-alice",
                "{\"name\":\"Out today\",\"activityId\":\"away\",\"durationType\":\"UNTIL_NEXT_WORKING_DAY\"}");
        RecyclerView list = shortcutsShowing("Out today");
        // Edit from the row's long-press menu; this user's time choices leave out the next working day.
        rowOf(list, find(list, "Out today")).performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.item_edit));
        idle(300);
        View dialog = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("addeditfragment")).getView();
        ((EditText) dialog.findViewById(R.id.activity_name_value_textview)).setText("Out until tomorrow");
        dialog.findViewById(R.id.ok_button).performClick();
        String path = "/api/presence/shortcut/example.test/alice/sc-2";
        loopUntil(() -> request("GET", path, "ticket-alice", null).contains("Out until tomorrow"));
        assertFalse(request("GET", path, "ticket-alice", null).contains("MINUTES"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void thePresenceCardsRowsSetIconLabelAndValueApart() throws Exception {
        Fragment card = open(main, "Presence", 500);
        ListView rows = card.getView().findViewById(android.R.id.list);
        loopUntil(() -> find(rows, "Available") != null && find(rows, "Office") != null);
        snap(main, "presence-card");
        for (int label : new int[] {R.string.detail_activity_title, R.string.detail_note_tile, R.string.detail_role_title}) {
            TextView title = find(rows, main.getString(label));
            View column = (View) title.getParent();
            assertTrue(column.getLeft() > ((View) column.getParent()).findViewById(R.id.action_icon).getRight());
        }
        // The activity's presence dot stands apart from its name.
        TextView value = find(rows, "Available");
        assertTrue(value.getCompoundPaddingLeft() > value.getCompoundDrawables()[0].getBounds().width());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    // A sandbox of its own: the presence dispatcher (a singleton) starts afresh, not in another test's state.
    @Config(instrumentedPackages = "sandbox.presence.widget")
    public void theWidgetShowsThePresenceAndItsPickerSetsIt() throws Exception {
        int widget = shadowOf(AppWidgetManager.getInstance(main)).createWidget(PresenceWidgetProvider.class, R.layout.widget_presence_new);
        View view = shadowOf(AppWidgetManager.getInstance(main)).getViewFor(widget);
        loopUntil(() -> "Available".contentEquals(((TextView) view.findViewById(R.id.textView1)).getText()));
        view.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(330, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1000, 330);
        snap(view, "presence-widget");
        // An activity set elsewhere (another of alice's devices) shows at the system's next update: the
        // forced presence refresh asks the server, not the cached answer of the first load.
        request("PUT", "/api/contacts/info/example.test/alice@example.test/presence", "ticket-alice", "<presence><activity><id>away</id></activity></presence>");
        sendUpdate(widget);
        loopUntil(() -> "Away".contentEquals(((TextView) view.findViewById(R.id.textView1)).getText()));

        view.findViewById(R.id.activityRow).performClick();
        Intent picker = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ActivityDialogNew.class.getName(), picker.getComponent().getClassName());
        Activity dialog = Robolectric.buildActivity(ActivityDialogNew.class, picker).setup().get();
        RecyclerView activities = dialog.findViewById(R.id.list);
        // A tap on the row sets the activity with no end time.
        rowOf(activities, find(activities, "Lunch")).performClick();
        loopUntil(() -> "lunch".equals(ownPresence().getAsJsonObject("activity").get("id").getAsString()));

        sendUpdate(widget);
        View updated = shadowOf(AppWidgetManager.getInstance(main)).getViewFor(widget);
        loopUntil(() -> "Lunch".contentEquals(((TextView) updated.findViewById(R.id.textView1)).getText()));
    }

    @Test
    public void theWidgetsNoteDialogOpensWhenThePresenceHasNoNote() throws Exception {
        // The own presence rows as a presence without a note leaves them: the activity alone.
        ContentValues activity = new ContentValues();
        activity.put("type", 5);
        activity.put("data1", "available");
        RuntimeEnvironment.getApplication().getContentResolver().insert(ContactsProvider.personalPresenceUri, activity);
        // As the widget's note row starts it.
        Robolectric.buildActivity(NoteDialog.class).setup();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("", ((EditText) dialog.findViewById(R.id.NoteEditText)).getText().toString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theOwnScheduleTakesANewEntry() throws Exception {
        Fragment schedule = open(main, "Schedule", 500);
        loopUntil(() -> request("GET", "/api/contacts/v1/info/example.test/alice@example.test/presence", "ticket-alice", null).contains("presence"));
        schedule.onOptionsItemSelected(new RoboMenuItem(R.id.menu_add_scheduled_presence));
        idle(300);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.event_activity)).setSelection(1);
        ((EditText) dialog.findViewById(R.id.event_note)).setText("Quarterly review");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loopUntil(() -> request("GET", "/api/contacts/v1/info/example.test/alice@example.test/presence", "ticket-alice", null).contains("meeting"));
        loopUntil(() -> find(schedule.getView(), "In a meeting") != null && find(schedule.getView(), "Quarterly review") != null);
        snap(main, "presence-schedule");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aSupervisorLogsAnAgentOfTheGroupIn() throws Exception {
        RecyclerView groups = open(main, "Groups", 500).getView().findViewById(R.id.groups_recyclerview);
        loopUntil(() -> find(groups, "Support") != null);
        View edit = rowOf(groups, find(groups, "Support")).findViewById(R.id.groupEditButton);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        idle(500);
        RecyclerView agents = shown(main).getView().findViewById(R.id.agents_recyclerview);
        loopUntil(() -> find(agents, "Bob Baker") != null);
        snap(main, "presence-group-agents");
        ((Switch) rowOf(agents, find(agents, "Bob Baker")).findViewById(R.id.agent_login_toggle)).setChecked(true);
        loopUntil(() -> request("GET", "/api/user/acd-attendant-group/example.test/alice/7", "ticket-alice", null)
                .matches(".*\"id\":\"bob@example.test\"[^}]*\"isLoggedIn\":true.*"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aColleaguesDetailsShowTheirRole() throws Exception {
        Fragment contacts = open(main, "Contacts", 500);
        RecyclerView list = contacts.getView().findViewById(R.id.groups_recyclerview);
        ((androidx.appcompat.widget.SearchView.OnQueryTextListener) contacts).onQueryTextChange("Bob");
        loopUntil(() -> find(list, "Bob Baker") != null);
        rowOf(list, find(list, "Bob Baker")).performClick();
        idle(300);
        View details = shown(main).getView();
        loopUntil(() -> "Office".contentEquals(((TextView) details.findViewById(R.id.roleTextField)).getText()));
        snap(main, "presence-colleague-role");
    }

    @Test
    // A sandbox of its own, so that no other test gets the presence dispatcher (a singleton) as this one
    // leaves it: a package outside sandbox.presence (Robolectric folds sandbox.presence.* into the class's).
    @Config(instrumentedPackages = "sandbox.unreadable")
    public void aSetAnsweredWithAnUnreadableBodyLetsTheNextFetchReachTheServer() throws Exception {
        // A set the stand-in answers: the presence is up to date (for 30 s, the default timeout).
        PresenceDispatcher.getInstance().requestPresenceChange(new Intent());
        idle(1500);
        // A server that answers each request with 200 and no body, counting the presence fetches.
        AtomicInteger fetches = new AtomicInteger();
        HttpServer other = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        other.createContext("/", exchange -> {
            if (exchange.getRequestMethod().equals("GET") && exchange.getRequestURI().getPath().endsWith("/presence")) {
                fetches.incrementAndGet();
            }
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        other.start();
        try {
            PreferenceStore prefs = PreferenceStore.getInstance();
            prefs.stagePreference(PreferenceStore.PreferenceKey.ServerAddress, "http://localhost:" + other.getAddress().getPort());
            prefs.commitStaged();
            PresenceDispatcher.getInstance().requestPresenceChange(new Intent());
            idle(1500);
            PresenceDispatcher.getInstance().requestPresenceFetch(true, false);
            idle(1500);
            assertEquals(1, fetches.get());
        } finally {
            other.stop(0);
        }
    }

    @Test
    // A sandbox of its own: the presence dispatcher (a singleton) may fetch from the other server meanwhile.
    @Config(instrumentedPackages = "sandbox.fieldedit")
    public void aFieldEditAnsweredAfterTheProfileWasLeftIsDropped() throws Exception {
        PresenceFragment card = (PresenceFragment) open(main, "Presence", 500);
        // A server that takes the edit and answers the fields' reload once the user has left the profile.
        CountDownLatch left = new CountDownLatch(1);
        AtomicInteger reloads = new AtomicInteger();
        HttpServer other = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        other.createContext("/", exchange -> {
            if (exchange.getRequestMethod().equals("GET")) {
                reloads.incrementAndGet();
                try {
                    left.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            byte[] body = "{\"fields\":[]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        other.start();
        try {
            PreferenceStore prefs = PreferenceStore.getInstance();
            prefs.stagePreference(PreferenceStore.PreferenceKey.ServerAddress, "http://localhost:" + other.getAddress().getPort());
            prefs.commitStaged();
            // As the field's edit dialog hands its new value on.
            Method update = PresenceFragment.class.getDeclaredMethod("updateDirectoryField", String.class, String.class);
            update.setAccessible(true);
            update.invoke(card, "mobile", "+4930111");
            loopUntil(() -> reloads.get() == 1);
            prefs.stagePreference(PreferenceStore.PreferenceKey.ServerAddress, server.getBaseUrl());
            prefs.commitStaged();
            Fragment contacts = open(main, "Contacts");
            left.countDown();
            idle(1000);
            assertEquals(contacts, shown(main));
        } finally {
            left.countDown();
            other.stop(0);
        }
    }

    @Test
    // A sandbox of its own: the presence the card fetches leaves the dispatcher (a singleton) up to date for the next test.
    @Config(instrumentedPackages = "sandbox.rowrebind")
    public void aRowReboundFromTheNoteToAnEmailOpensNothing() throws Exception {
        // The user's own e-mail as a kept vCard has it.
        String self = PreferenceStore.getInstance().getUserAddress();
        ContentValues mail = new ContentValues();
        mail.put("cid", self);
        mail.put("type", 3);
        mail.put("data1", "alice@example.test");
        RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.withAppendedPath(ContactsProvider.vcardUri, self), mail);
        ListView rows = open(main, "Presence", 500).getView().findViewById(android.R.id.list);
        String note = main.getString(R.string.detail_note_tile);
        String email = main.getString(R.string.detail_email_title);
        loopUntil(() -> rowWith(rows, note) != null && rowWith(rows, email) != null);
        // As the list, reloaded, binds the note's row view to the e-mail.
        View row = null;
        for (String title : new String[] {note, email}) {
            for (int i = rows.getHeaderViewsCount(); i < rows.getAdapter().getCount(); i++) {
                if (find(rows.getAdapter().getView(i, null, rows), title) != null) {
                    row = rows.getAdapter().getView(i, row, rows);
                    break;
                }
            }
        }
        assertTrue(find(row, "alice@example.test") != null);
        assertFalse(row.performClick());
    }

    /** Opens the presence menu and waits until its shortcut list shows the named one. */
    private RecyclerView shortcutsShowing(String name) throws Exception {
        open(main, "Presence", 500);
        // The presence card's activity row opens the presence menu.
        main.onPresenceRequested();
        idle(500);
        RecyclerView list = shown(main).getView().findViewById(R.id.shortcuts_recyclerview);
        loopUntil(() -> find(list, name) != null);
        return list;
    }

    /** The system's update broadcast to the provider. */
    private void sendUpdate(int widget) {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                .setComponent(new ComponentName(main, PresenceWidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {widget}));
    }

    /** The signed-in user's presence as the server keeps it. */
    private JsonObject ownPresence() throws IOException {
        return JsonParser.parseString(request("GET", "/api/contacts/info/example.test/alice@example.test/presence", "ticket-alice", null)).getAsJsonObject();
    }

    private String request(String method, String path, String ticket, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path + "?t=" + ticket).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The list's row that shows the words, as its adapter makes it. */
    private static View rowWith(ListView list, String words) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row != null && find(row, words) != null) {
                return row;
            }
        }
        return null;
    }

    /** Taps the list row that holds the view. */
    private static void clickRow(View view) throws Exception {
        View row = view;
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        idle(500);
    }
}
