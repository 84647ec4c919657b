package com.evrizo.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.android.volley.VolleyError;
import com.evrizo.mobile.android.callback.CallbackManager;
import com.evrizo.mobile.android.conference.ParticipantAdapter2;
import com.evrizo.mobile.android.contacts2.ContactsRemoteManager;
import com.evrizo.mobile.android.contacts2.ContactsRepository;
import com.evrizo.mobile.android.groups.DistributionGroup;
import com.evrizo.mobile.android.groups.DistributionGroupRepository;
import com.evrizo.mobile.android.history.HistorySyncHelper;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.network.manager.events.EventsManager;
import com.evrizo.mobile.android.presence.PresenceCallback;
import com.evrizo.mobile.android.presence.PresenceManager;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.PresenceDTO;
import com.evrizo.mobile.android.rx.services.events.model.Event;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import phoneserver.PhoneSystemServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's own server clients against the phone-system stand-in, signed in as alice through the
 * app's server settings.
 */
@RunWith(RobolectricTestRunner.class)
public class PhoneSystemJobsTest {

    private PhoneSystemServer server;
    private Context context;

    @Before
    public void signIn() throws Exception {
        server = PhoneSystemServer.start(0, new File("stubs/phoneserver/seed.json"));
        context = RuntimeEnvironment.getApplication();
        PreferenceStore prefs = PreferenceStore.getInstance();
        prefs.init(context);
        signInWith("ticket-alice");
    }

    private void signInWith(String ticket) {
        PreferenceStore prefs = PreferenceStore.getInstance();
        prefs.stagePreference(PreferenceStore.PreferenceKey.ServerAddress, server.getBaseUrl());
        prefs.stagePreference(PreferenceStore.PreferenceKey.UserDomain, server.getDomain());
        prefs.stagePreference(PreferenceStore.PreferenceKey.UserName, "alice");
        prefs.stagePreference(PreferenceStore.PreferenceKey.Ticket, ticket);
        prefs.commitStaged();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (Volley and AsyncTask deliver there). */
    private static void loopUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    private static <T> T first(Observable<T> observable) throws Exception {
        TestObserver<T> observer = observable.test();
        loopUntil(() -> observer.valueCount() > 0 || observer.errorCount() > 0);
        observer.assertNoErrors();
        return observer.values().get(0);
    }

    private static <T> T offMainThread(Callable<T> call) throws Exception {
        ExecutorService thread = Executors.newSingleThreadExecutor();
        Future<T> result = thread.submit(call);
        thread.shutdown();
        loopUntil(result::isDone);
        return result.get();
    }

    @Test
    public void downloadsTheConfigurationTheAppSupports() throws Exception {
        AtomicReference<String> outcome = new AtomicReference<>();
        SessionConfigManager.getInstance().addListener(new ConfigListener() {
            public void onStart2() {}
            public void onFinish() { outcome.set("done"); }
            public void onError(int code, Throwable cause) { outcome.set("error " + code); }
        });
        SessionConfigManager.getInstance().requestUpdate();
        loopUntil(() -> outcome.get() != null);

        assertEquals("done", outcome.get());
        PreferenceStore prefs = PreferenceStore.getInstance();
        assertTrue(prefs.getBoolean(PreferenceStore.PreferenceKey.FeatureACD, false));
        assertTrue(prefs.getBoolean(PreferenceStore.PreferenceKey.FeatureConference, false));
        assertFalse("a feature the server doesn't offer stays off", prefs.getBoolean(PreferenceStore.PreferenceKey.FeatureRooms, false));
        assertEquals("Alice Archer", prefs.getString(PreferenceStore.PreferenceKey.UserDisplayName, ""));
        assertEquals("In a meeting", SessionConfigManager.getInstance().getActivity("meeting").getName());
    }

    @Test
    public void downloadsTheConfigurationAgainAfterAMalformedServerAddress() throws Exception {
        // A fresh manager, as the app's start makes it: another test's download may have ended
        // after its test, leaving the shared one in its download.
        ReflectionHelpers.setStaticField(SessionConfigManager.class, "instance", null);
        AtomicReference<String> outcome = new AtomicReference<>();
        SessionConfigManager.getInstance().addListener(new ConfigListener() {
            public void onStart2() {}
            public void onFinish() { outcome.set("done"); }
            public void onError(int code, Throwable cause) { outcome.set("error " + code); }
        });
        PreferenceStore.getInstance().stagePreference(PreferenceStore.PreferenceKey.ServerAddress, "localhost");
        PreferenceStore.getInstance().commitStaged();
        SessionConfigManager.getInstance().requestUpdate();
        loopUntil(() -> outcome.get() != null);
        assertEquals("error -1", outcome.get());

        signInWith("ticket-alice");
        outcome.set(null);
        SessionConfigManager.getInstance().requestUpdate();
        loopUntil(() -> outcome.get() != null);

        assertEquals("done", outcome.get());
    }

    @Test
    public void readsAConfigurationWithASingleActivityRoleAndDirectoryField() throws Exception {
        SessionConfigManager.getInstance().applyConfig(new JSONObject("{\"userconfig\":{"
                + "\"activities\":{\"activity\":{\"id\":\"solo\",\"name\":\"Solo\",\"available\":true}},"
                + "\"roles\":{\"role\":{\"id\":\"solo\",\"name\":\"Solo\"}},"
                + "\"fields\":{\"field\":{\"id\":\"solo\",\"label\":\"Solo\"}}}}"));

        assertEquals("Solo", SessionConfigManager.getInstance().getActivity("solo").getName());
        assertEquals("Solo", SessionConfigManager.getInstance().getRole("solo").getName());
        assertEquals("Solo", SessionConfigManager.getInstance().getDirectoryField("solo").getLabel());
    }

    @Test
    public void refusesAWrongTicket() throws Exception {
        signInWith("not-a-ticket");
        TestObserver<List<ContactDTO>> observer = ContactsRemoteManager.getInstance(context).getContactList("baker", true).test();
        loopUntil(() -> observer.errorCount() > 0 || observer.valueCount() > 0);

        VolleyError error = (VolleyError) observer.errors().get(0);
        assertEquals(401, error.networkResponse.statusCode);
    }

    @Test
    public void searchesTheDirectory() throws Exception {
        List<ContactDTO> found = first(ContactsRemoteManager.getInstance(context).getContactList("baker", true));

        assertEquals(1, found.size());
        assertEquals("bob@example.test", found.get(0).getId());
        assertEquals("+4930200", found.get(0).getPreferredNumber());
    }

    @Test
    public void setsOwnPresenceAndReadsItBack() throws Exception {
        AtomicReference<Boolean> published = new AtomicReference<>();
        PresenceManager.getInstance().publishPresence("alice@example.test", "meeting", null, "never", context, new PresenceCallback() {
            public void onSuccess() { published.set(true); }
            public void onFailure() { published.set(false); }
        });
        loopUntil(() -> published.get() != null);
        assertTrue(published.get());

        PresenceDTO presence = first(ContactsRepository.getInstance(context).fetchPresence("alice@example.test", true));
        assertEquals("meeting", presence.getActivity().getId());
        assertFalse("the activity's own availability applies", presence.isAvailable());
    }

    @Test
    public void logsTheAgentInAndOutOfAnAcdGroup() throws Exception {
        DistributionGroupRepository groups = DistributionGroupRepository.getInstance();
        AtomicReference<String> login = new AtomicReference<>();
        groups.login("support", "7", "mobile", new DistributionGroupRepository.LoginCallback() {
            public void onFailure() { login.set("failed"); }
            public void onSuccess(String response) { login.set("ok"); }
        });
        loopUntil(() -> login.get() != null);
        assertEquals("ok", login.get());
        assertTrue(support(offMainThread(() -> groups.fetchGroups(context, false))).isLoggedIn());

        AtomicReference<String> logout = new AtomicReference<>();
        groups.logout("support", "7", "mobile", new DistributionGroupRepository.LoginCallback() {
            public void onFailure() { logout.set("failed"); }
            public void onSuccess(String response) { logout.set("ok"); }
        });
        loopUntil(() -> logout.get() != null);
        assertFalse(support(offMainThread(() -> groups.fetchGroups(context, false))).isLoggedIn());
    }

    private static DistributionGroup support(List<DistributionGroup> groups) {
        for (DistributionGroup group : groups) {
            if ("Support".equals(group.getName())) {
                return group;
            }
        }
        throw new AssertionError("no Support group in " + groups);
    }

    @Test
    public void listsTheEventsItCreated() throws Exception {
        EventsManager events = EventsManager.getInstance(context);
        first(events.createEvent("{\"name\":\"Weekly review\",\"dateTimeStart\":\"2026-12-20T10:00:00Z\",\"dateTimeEnd\":\"2026-12-20T11:00:00Z\"}"));

        // The seed's event and the new one.
        List<Event> listed = first(events.getEventsList()).getEvents();
        assertEquals(2, listed.size());
        assertEquals("Weekly review", listed.get(1).getName());
    }

    /** itemId to itemType of the stored history rows, hidden ones included. */
    private java.util.Map<String, String> history() {
        java.util.Map<String, String> rows = new java.util.HashMap<>();
        Cursor cursor = context.getContentResolver().query(ContactsProvider.historyRawUri, null, null, null, null);
        while (cursor != null && cursor.moveToNext()) {
            rows.put(cursor.getString(cursor.getColumnIndex("itemId")), cursor.getString(cursor.getColumnIndex("itemType")));
        }
        if (cursor != null) {
            cursor.close();
        }
        return rows;
    }

    @Test
    public void listsAndDeletesCallHistory() throws Exception {
        HistorySyncHelper.syncAll(context);
        // three calls, a voicemail and a recording
        loopUntil(() -> history().size() == 5);
        String missed = null;
        for (java.util.Map.Entry<String, String> row : history().entrySet()) {
            missed = "MISSED_CALL".equals(row.getValue()) ? row.getKey() : missed;
        }

        // the row is removed only once the server has deleted the entry
        HistorySyncHelper.markItemsDeleted(context, missed);
        String deleted = missed;
        loopUntil(() -> !history().containsKey(deleted));
        assertEquals(4, history().size());
    }

    @Test
    public void callsBackAnInternationalNumber() throws Exception {
        CallbackManager.getInstance().startCallback("+49 89 555");
        // the server rings alice's answer place, then the number as typed, its plus kept
        loopUntil(() -> new String(new java.net.URL(server.getBaseUrl() + "/api/calls/current/example.test/alice?t=ticket-alice")
                .openStream().readAllBytes(), "UTF-8").contains("tel:+4989555"));
    }

    @Test
    public void findsAParticipantByFullName() throws Exception {
        ParticipantAdapter2 adapter = new ParticipantAdapter2(context, true);
        adapter.getFilter().filter("Bob Baker");
        loopUntil(() -> adapter.getCount() > 0);
        assertEquals("bob@example.test", adapter.getItem(0).getId());
    }

    @Test
    public void namesADeviceContactsEmailAfterItsOwnContact() throws Exception {
        // Two contacts on the device found by "Dora": Amsel with an e-mail only, Berg with a number.
        java.util.ArrayList<ContentProviderOperation> saved = new java.util.ArrayList<>();
        for (String[] c : new String[][] {{"Amsel", Email.CONTENT_ITEM_TYPE, Email.ADDRESS, "dora@amsel.test"}, {"Berg", Phone.CONTENT_ITEM_TYPE, Phone.NUMBER, "+4940555"}}) {
            int raw = saved.size();
            saved.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_NAME, null).build());
            saved.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, raw)
                    .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.GIVEN_NAME, "Dora")
                    .withValue(StructuredName.FAMILY_NAME, c[0]).build());
            saved.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, raw)
                    .withValue(Data.MIMETYPE, c[1]).withValue(c[2], c[3]).build());
        }
        context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, saved);
        ParticipantAdapter2 adapter = new ParticipantAdapter2(context, false);
        adapter.getFilter().filter("Dora");
        loopUntil(() -> adapter.getCount() > 1);
        for (int i = 0; i < adapter.getCount(); i++) {
            if ("dora@amsel.test".equals(adapter.getItem(i).getEmail())) {
                assertEquals("Amsel", adapter.getItem(i).getLastName());
                return;
            }
        }
        throw new AssertionError("no e-mail row");
    }
}
