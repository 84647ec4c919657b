package com.evrizo.mobile.android.ui;

import static com.evrizo.mobile.android.ui.MainScreenJobsTest.find;
import static com.evrizo.mobile.android.ui.MainScreenJobsTest.rowOf;
import static com.evrizo.mobile.android.ui.SignedIn.idle;
import static com.evrizo.mobile.android.ui.SignedIn.loopUntil;
import static com.evrizo.mobile.android.ui.SignedIn.shown;
import static com.evrizo.mobile.android.ui.SignedIn.snap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.belrazo.sdk.ChatClient;
import com.evrizo.mobile.android.NotificationHelper2;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.databinding.ContactsListItemBinding;
import com.evrizo.mobile.android.history.HistorySyncHelper;
import com.evrizo.mobile.android.ui.fragments.ExternalNumberDetailsFragment;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import phoneserver.PhoneSystemServer;

/**
 * Contacts, history and voicemail from the main screen's menu, signed in as alice as the activation
 * leaves the app. The screens changed are drawn to target/screens/history-*.png.
 */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own (an extra, empty instrumented package): the app's singletons start afresh.
@Config(qualifiers = "w360dp-h640dp", instrumentedPackages = "sandbox.history")
public class ContactsAndHistoryJobsTest {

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
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anOutsideNumbersDetailsShowItAndItsCalls() throws Exception {
        RecyclerView list = SignedIn.open(main, "History", 500).getView().findViewById(R.id.call_log_recyclerview);
        loopUntil(() -> find(list, "+4989555") != null);
        rowOf(list, find(list, "+4989555")).findViewById(R.id.media_bar_action_user_detail).performClick();
        idle(500);
        // Without the contacts permission the screen asks for it first; the user grants it.
        assertTrue(shown(main) instanceof ExternalNumberDetailsFragment);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        shadowOf(main.getApplication()).grantPermissions(asked.requestedPermissions);
        int[] granted = new int[asked.requestedPermissions.length];
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
        idle(500);
        // The number's call (outgoing, 2 min) and its call button.
        ViewGroup log = shown(main).getView().findViewById(R.id.log_root_layout);
        loopUntil(() -> find(log, "+4989555") != null);
        assertNotNull(find(log, "2 min 0 s"));
        snap(main.getWindow().getDecorView(), "history-external-number");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anOutsideNumberBecomesAPrivateContact() throws Exception {
        RecyclerView list = SignedIn.open(main, "History", 500).getView().findViewById(R.id.call_log_recyclerview);
        loopUntil(() -> find(list, "+4989555") != null);
        // The row's context menu (a long press): "add".
        rowOf(list, find(list, "+4989555")).performLongClick();
        idle(300);
        tapMenuItem(106);
        idle(500);
        DialogFragment editor = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("addeditprivatecontactfragment");
        EditText firstName = firstEditText((ViewGroup) editor.getView().findViewById(R.id.content));
        firstName.setText("Dora");
        snap(editor.getDialog().getWindow().getDecorView(), "history-add-private-contact");
        assertFalse(((Button) editor.getView().findViewById(R.id.ok_button)).getText().toString().isEmpty());
        editor.getView().findViewById(R.id.ok_button).performClick();
        loopUntil(() -> request("GET", "/api/contacts/list/example.test/alice").contains("Dora"));
        assertTrue(request("GET", "/api/contacts/list/example.test/alice").contains("+4989555"));
    }

    @Test
    public void leavingACallersDetailsForContactsKeepsTheApp() throws Exception {
        Fragment history = SignedIn.open(main, "History", 500);
        RecyclerView list = history.getView().findViewById(R.id.call_log_recyclerview);
        loopUntil(() -> find(list, "Carol Cooper") != null);
        // The missed calls (a focused filter button applies its filter).
        history.getView().findViewById(R.id.button3).requestFocus();
        loopUntil(() -> find(list, "Bob Baker") == null && find(list, "Carol Cooper") != null);
        rowOf(list, find(list, "Carol Cooper")).findViewById(R.id.media_bar_action_user_detail).performClick();
        idle(300);
        loopUntil(() -> find(shown(main).getView(), "+4930300") != null);
        Fragment contacts = SignedIn.open(main, "Contacts", 500);
        RecyclerView people = contacts.getView().findViewById(R.id.groups_recyclerview);
        ((androidx.appcompat.widget.SearchView.OnQueryTextListener) contacts).onQueryTextChange("Bob");
        loopUntil(() -> find(people, "Bob Baker") != null);
        // The photo the server keeps for Bob, beside (not over) his name.
        View row = rowOf(people, find(people, "Bob Baker"));
        ImageView photo = row.findViewById(R.id.photoFrame);
        loopUntil(() -> photo.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(10, 10) == 0xFF43A047);
        assertTrue(find(row, "Bob Baker").getLeft() >= photo.getRight());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    // A sandbox of its own: the engine's audio manager (a singleton) keeps the receiver it registered with this test's app.
    @Config(instrumentedPackages = "sandbox.history.voicemail")
    public void aVoicemailIsPlayedHeardAndDeleted() throws Exception {
        Fragment voicemail = SignedIn.open(main, "Voicemail", 500);
        RecyclerView list = voicemail.getView().findViewById(R.id.call_log_recyclerview);
        loopUntil(() -> find(list, "Bob Baker") != null);
        // Robolectric's player knows no recordings: it takes any source as one second long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        View row = rowOf(list, find(list, "Bob Baker"));
        row.findViewById(R.id.second_action_button).performClick();
        loopUntil(() -> request("GET", "/api/communicationlog/example.test/alice?itemType=VOICEMAIL").contains("\"isPlayed\":\"true\""));
        snap(main.getWindow().getDecorView(), "history-voicemail");

        voicemail.onOptionsItemSelected(new RoboMenuItem(R.id.delete));
        idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loopUntil(() -> find(list, "Bob Baker") == null);
        assertFalse(request("GET", "/api/communicationlog/example.test/alice?itemType=VOICEMAIL").contains("Bob"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(instrumentedPackages = "sandbox.contactdetails")
    public void bobsVoicemailAndRecordingPlayFromHisDetails() throws Exception {
        // A minute long: still playing at the second tap.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // History, opened first, brings the voicemail and the recording in.
        RecyclerView history = SignedIn.open(main, "History", 500).getView().findViewById(R.id.call_log_recyclerview);
        loopUntil(() -> find(history, "Bob Baker") != null);
        Fragment contacts = SignedIn.open(main, "Contacts", 500);
        RecyclerView people = contacts.getView().findViewById(R.id.groups_recyclerview);
        ((androidx.appcompat.widget.SearchView.OnQueryTextListener) contacts).onQueryTextChange("Bob");
        loopUntil(() -> find(people, "Bob Baker") != null);
        rowOf(people, find(people, "Bob Baker")).performClick();
        ArrayList<ImageView> plays = new ArrayList<>();
        loopUntil(() -> {
            ViewGroup logs = main.findViewById(R.id.logs);
            plays.clear();
            for (int i = 0; logs != null && i < logs.getChildCount(); i++) {
                if (logs.getChildAt(i).findViewById(R.id.media_bar) != null) {
                    plays.add(logs.getChildAt(i).findViewById(R.id.second_action_button));
                }
            }
            return plays.size() == 2 && plays.get(1).getWidth() > 0;
        });
        // The voicemail, then the recording: Play, Pause while it plays, Play again.
        for (ImageView play : plays) {
            assertEquals(R.drawable.ic_content_play, shadowOf(play.getDrawable()).getCreatedFromResId());
            play.performClick();
            loopUntil(() -> shadowOf(play.getDrawable()).getCreatedFromResId() == R.drawable.ic_content_pause);
            View row = (View) play.getParent().getParent();
            row.requestRectangleOnScreen(new android.graphics.Rect(0, 0, row.getWidth(), row.getHeight()), true);
            idle(300);
            snap(main.getWindow().getDecorView(), "history-contact-playing-" + plays.indexOf(play));
            play.performClick();
            assertEquals(R.drawable.ic_content_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        }
        assertTrue(request("GET", "/api/communicationlog/example.test/alice?itemType=VOICEMAIL").contains("\"isPlayed\":\"true\""));
    }

    @Test
    @Config(instrumentedPackages = "sandbox.contactdetails.resumed")
    public void bobsRecordingPlaysAfterHisDetailsPauseWhileItsRowsComeIn() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        RecyclerView history = SignedIn.open(main, "History", 500).getView().findViewById(R.id.call_log_recyclerview);
        loopUntil(() -> find(history, "Bob Baker") != null);
        Fragment contacts = SignedIn.open(main, "Contacts", 500);
        RecyclerView people = contacts.getView().findViewById(R.id.groups_recyclerview);
        ((androidx.appcompat.widget.SearchView.OnQueryTextListener) contacts).onQueryTextChange("Bob");
        loopUntil(() -> find(people, "Bob Baker") != null);
        rowOf(people, find(people, "Bob Baker")).performClick();
        loopUntil(() -> main.findViewById(R.id.logs) != null);
        ViewGroup logs = main.findViewById(R.id.logs);
        // The first row is in, the others come one by one: the screen is paused and resumed meanwhile.
        for (long end = System.currentTimeMillis() + 30000; logs.getChildCount() == 0; Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        ImageView[] play = new ImageView[1];
        loopUntil(() -> {
            for (int i = 0; i < logs.getChildCount(); i++) {
                if (logs.getChildAt(i).findViewById(R.id.media_bar) != null) {
                    play[0] = logs.getChildAt(i).findViewById(R.id.second_action_button);
                }
            }
            return play[0] != null;
        });
        play[0].performClick();
        loopUntil(() -> shadowOf(play[0].getDrawable()).getCreatedFromResId() == R.drawable.ic_content_pause);
        play[0].performClick();
        assertEquals(R.drawable.ic_content_play, shadowOf(play[0].getDrawable()).getCreatedFromResId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(instrumentedPackages = "sandbox.history.callback")
    public void aVoicemailIsCalledBackWithoutDownload() throws Exception {
        // Carol's phone system has no voicemail download: her voicemail is played by calling her back.
        loopUntil(ChatClient::isLinked);
        SignedIn.signOutOfCollaboration();
        MainFragmentActivity carols = SignedIn.mainScreen(server, "carol");
        RecyclerView list = SignedIn.open(carols, "Voicemail").getView().findViewById(R.id.call_log_recyclerview);
        loopUntil(() -> find(list, "Alice Archer") != null);
        SignedIn.snap(carols, "history-voicemail-carol");
        rowOf(list, find(list, "Alice Archer")).findViewById(R.id.second_action_button).performClick();
        Intent started = shadowOf(carols).getNextStartedActivityForResult().intent;
        assertEquals(VoiceMailCallbackActivity.class.getName(), started.getComponent().getClassName());
        VoiceMailCallbackActivity calling = Robolectric.buildActivity(VoiceMailCallbackActivity.class, started).setup().get();
        // The phone system calls carol and then alice, who left the message.
        loopUntil(() -> request("GET", "/api/calls/current/example.test/carol", "ticket-carol").contains("tel:+4930100"));
        assertNotNull(find(calling.findViewById(R.id.calling_name), "Alice Archer"));
        assertNotNull(find(calling.findViewById(R.id.TextView01), "Callback"));
        SignedIn.snap(calling, "history-voicemail-callback");
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDeviceContactIsFoundEditedAndKept() throws Exception {
        // A contact the user saved in the phone's own address book; the contacts permission is granted.
        ArrayList<ContentProviderOperation> saved = new ArrayList<>();
        saved.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_NAME, null).build());
        saved.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.GIVEN_NAME, "Erik")
                .withValue(StructuredName.FAMILY_NAME, "Engel").build());
        saved.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, "+4940777")
                .withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
        main.getContentResolver().applyBatch(ContactsContract.AUTHORITY, saved);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS);
        Fragment contacts = SignedIn.open(main, "Contacts", 500);
        RecyclerView people = contacts.getView().findViewById(R.id.groups_recyclerview);
        ((androidx.appcompat.widget.SearchView.OnQueryTextListener) contacts).onQueryTextChange("Erik");
        loopUntil(() -> find(people, "Erik Engel") != null);
        snap(main.getWindow().getDecorView(), "contacts-device-contact");
        rowOf(people, find(people, "Erik Engel")).performLongClick();
        idle(300);
        tapMenuItem(R.id.context_menu_add);
        idle(500);
        DialogFragment editor = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("addeditprivatecontactfragment");
        ViewGroup content = editor.getView().findViewById(R.id.content);
        assertNotNull(find(content, "Erik"));
        ((EditText) find(content, "Engel")).setText("Engelmann");
        snap(editor.getDialog().getWindow().getDecorView(), "contacts-device-contact-edit");
        editor.getView().findViewById(R.id.ok_button).performClick();
        loopUntil(() -> request("GET", "/api/contacts/list/example.test/alice").contains("Engelmann"));
        assertTrue(request("GET", "/api/contacts/list/example.test/alice").contains("+4940777"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aDeviceContactsNumbersAreOfferedAndCalled() throws Exception {
        // A contact on the device with a mobile and a work number; the contacts and phone permissions are granted.
        ArrayList<ContentProviderOperation> saved = new ArrayList<>();
        saved.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_NAME, null).build());
        saved.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.GIVEN_NAME, "Frida")
                .withValue(StructuredName.FAMILY_NAME, "Falk").build());
        for (Object[] number : new Object[][] {{"+4940111", Phone.TYPE_MOBILE}, {"+4940222", Phone.TYPE_WORK}}) {
            saved.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number[0]).withValue(Phone.TYPE, number[1]).build());
        }
        main.getContentResolver().applyBatch(ContactsContract.AUTHORITY, saved);
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS,
                Manifest.permission.GET_ACCOUNTS, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        Fragment contacts = SignedIn.open(main, "Contacts", 500);
        RecyclerView people = contacts.getView().findViewById(R.id.groups_recyclerview);
        ((androidx.appcompat.widget.SearchView.OnQueryTextListener) contacts).onQueryTextChange("Frida");
        loopUntil(() -> find(people, "Frida Falk") != null);
        // The row has read the contact's numbers from the device.
        loopUntil(() -> ((ContactsListItemBinding) DataBindingUtil.getBinding(rowOf(people, find(people, "Frida Falk")))).getVcard() != null);
        // The row's context menu offers both numbers under "Call"; the user picks the work number.
        rowOf(people, find(people, "Frida Falk")).performLongClick();
        idle(300);
        tapMenuItem(R.id.context_menu_call_multiple_numbers);
        idle(300);
        snap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "contacts-device-contact-numbers");
        ListView numbers = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        assertEquals(2, numbers.getAdapter().getCount());
        while (shadowOf(main).getNextStartedActivity() != null) {
            // the screens the start asked for
        }
        for (int i = 0; i < 2; i++) {
            if (((android.view.MenuItem) numbers.getAdapter().getItem(i)).getTitle().toString().contains("(+4940222)")) {
                numbers.performItemClick(null, i, 0);
            }
        }
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("+4940222", call.getData().getSchemeSpecificPart());
    }

    @Test
    public void aPrivateContactRemovedIsGoneOnTheServer() throws Exception {
        // A private contact alice keeps on the server.
        request("PUT", "/api/personal_contacts/user/example.test/alice", "ticket-alice", "{\"firstname\":\"Dora\",\"lastname\":\"Dunn\",\"preferredNumber\":\"+4989556\"}");
        RecyclerView people = SignedIn.open(main, "Contacts", 500).getView().findViewById(R.id.groups_recyclerview);
        loopUntil(() -> find(people, "Dora Dunn") != null);
        rowOf(people, find(people, "Dora Dunn")).performLongClick();
        idle(300);
        tapMenuItem(R.id.context_menu_remove);
        idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loopUntil(() -> find(people, "Dora Dunn") == null);
        assertFalse(request("GET", "/api/contacts/list/example.test/alice").contains("Dora"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPrivateContactIsDeletedFromItsDetails() throws Exception {
        request("PUT", "/api/personal_contacts/user/example.test/alice", "ticket-alice", "{\"firstname\":\"Hubert\",\"lastname\":\"Zwingli\",\"preferredNumber\":\"+4989557\"}");
        RecyclerView people = SignedIn.open(main, "Contacts", 500).getView().findViewById(R.id.groups_recyclerview);
        loopUntil(() -> find(people, "Hubert Zwingli") != null);
        rowOf(people, find(people, "Hubert Zwingli")).performClick();
        idle(300);
        loopUntil(() -> find(shown(main).getView(), "+4989557") != null);
        snap(main, "contacts-private-contact-details");
        main.invalidateOptionsMenu();
        idle();
        assertTrue(shadowOf(main).getOptionsMenu().findItem(R.id.delete).isVisible());
        shadowOf(main).clickMenuItem(R.id.delete);
        idle(300);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        loopUntil(() -> !request("GET", "/api/contacts/list/example.test/alice").contains("Zwingli"));
        RecyclerView list = shown(main).getView().findViewById(R.id.groups_recyclerview);
        loopUntil(() -> find(list, "Hubert Zwingli") == null);
    }

    @Test
    public void fullNamesFindTheirContacts() throws Exception {
        request("PUT", "/api/personal_contacts/user/example.test/alice", "ticket-alice", "{\"firstname\":\"Hubert\",\"lastname\":\"Zwingli\",\"preferredNumber\":\"+4989557\"}");
        Fragment contacts = SignedIn.open(main, "Contacts", 500);
        RecyclerView people = contacts.getView().findViewById(R.id.groups_recyclerview);
        String results = main.getString(R.string.contacts_list_service_contacts, main.getString(R.string.vendor));
        for (String name : new String[] {"Carol Cooper", "Hubert Zwingli"}) {
            ((androidx.appcompat.widget.SearchView.OnQueryTextListener) contacts).onQueryTextChange(name);
            // The search's results (under their header) hold the contact of that name.
            loopUntil(() -> find(people, results) != null && find(people, name) != null);
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void historyAndVoicemailNamesReadOnTheirRows() throws Exception {
        RecyclerView history = SignedIn.open(main, "History", 500).getView().findViewById(R.id.call_log_recyclerview);
        loopUntil(() -> find(history, "Carol Cooper") != null && find(history, "Bob Baker") != null);
        snap(main.getWindow().getDecorView(), "history-rows");
        // A missed call's name (red) and an answered one's (grey) on the rows' background.
        int read = backgroundOf(rowOf(history, find(history, "Carol Cooper")));
        assertTrue(contrast(find(history, "Carol Cooper").getCurrentTextColor(), read) >= 4);
        assertTrue(contrast(find(history, "Bob Baker").getCurrentTextColor(), read) >= 4);
        RecyclerView voicemail = SignedIn.open(main, "Voicemail", 500).getView().findViewById(R.id.call_log_recyclerview);
        loopUntil(() -> find(voicemail, "Bob Baker") != null);
        snap(main.getWindow().getDecorView(), "history-voicemail-unread");
        // An unheard voicemail's row stands apart from a read one and its name reads on it.
        int unread = backgroundOf(rowOf(voicemail, find(voicemail, "Bob Baker")));
        assertTrue(unread != read);
        assertTrue(contrast(find(voicemail, "Bob Baker").getCurrentTextColor(), unread) >= 4);
    }

    @Test
    public void aNewMissedCallIsNotifiedWithItsCallersName() throws Exception {
        RecyclerView history = SignedIn.open(main, "History", 500).getView().findViewById(R.id.call_log_recyclerview);
        loopUntil(() -> find(history, "Carol Cooper") != null && find(history, "Bob Baker") != null);
        // alice calls an outside number, then misses bob's call: the next page lists the missed call first.
        long now = System.currentTimeMillis() / 1000;
        request("POST", "/api/communicationlog/example.test/alice", "ticket-alice",
                "{\"caller\":\"alice@example.test\",\"callee\":\"+4989555\",\"startTime\":" + (now - 60) + ",\"duration\":30,\"answered\":true}");
        request("POST", "/api/communicationlog/example.test/alice", "ticket-alice",
                "{\"caller\":\"bob@example.test\",\"callee\":\"alice@example.test\",\"startTime\":" + now + ",\"duration\":0,\"answered\":false}");
        HistorySyncHelper.syncDefault(main);
        android.app.NotificationManager notifications = main.getSystemService(android.app.NotificationManager.class);
        loopUntil(() -> shadowOf(notifications).getNotification(null, NotificationHelper2.MISSED_CALL_ID) != null);
        // Its ticker names the caller (the text counts all missed calls and voicemails).
        assertTrue(String.valueOf(shadowOf(notifications).getNotification(null, NotificationHelper2.MISSED_CALL_ID).tickerText).contains("Bob Baker"));
    }

    private static int backgroundOf(View row) {
        return ((BitmapDrawable) row.getBackground()).getBitmap().getPixel(0, 0);
    }

    /** The contrast ratio of two colours (1 to 21), as readability guidelines measure it. */
    private static double contrast(int a, int b) {
        double la = luminance(a), lb = luminance(b);
        return (Math.max(la, lb) + 0.05) / (Math.min(la, lb) + 0.05);
    }

    private static double luminance(int color) {
        double[] c = {Color.red(color) / 255.0, Color.green(color) / 255.0, Color.blue(color) / 255.0};
        for (int i = 0; i < 3; i++) {
            c[i] = c[i] <= 0.03928 ? c[i] / 12.92 : Math.pow((c[i] + 0.055) / 1.055, 2.4);
        }
        return 0.2126 * c[0] + 0.7152 * c[1] + 0.0722 * c[2];
    }

    /** Taps the item of that id in the context menu shown. */
    private static void tapMenuItem(int id) {
        ListView items = ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((android.view.MenuItem) items.getAdapter().getItem(i)).getItemId() == id) {
                items.performItemClick(null, i, 0);
            }
        }
    }

    private static EditText firstEditText(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof EditText) {
                return (EditText) child;
            }
            if (child instanceof ViewGroup && firstEditText((ViewGroup) child) != null) {
                return firstEditText((ViewGroup) child);
            }
        }
        return null;
    }

    private String request(String method, String path) throws IOException {
        return request(method, path, "ticket-alice");
    }

    private String request(String method, String path, String ticket) throws IOException {
        return request(method, path, ticket, null);
    }

    private String request(String method, String path, String ticket, String body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.getBaseUrl() + path + (path.contains("?") ? "&" : "?") + "t=" + ticket).openConnection();
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
