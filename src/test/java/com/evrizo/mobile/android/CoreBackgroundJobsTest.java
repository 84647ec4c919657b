package com.evrizo.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.evrizo.mobile.android.api.shortcuts.ShortcutsManager;
import com.evrizo.mobile.android.cti.recordings.CtiCallsManager;
import com.evrizo.mobile.android.eventchannel.ChannelListener;
import com.evrizo.mobile.android.eventchannel.EventChannel;
import com.evrizo.mobile.android.eventchannel.EventMessage;
import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpRequest;
import com.evrizo.mobile.android.net.HttpResponse;
import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.cti.recordings.CtiCallsSseManager;
import com.evrizo.mobile.android.rx.services.cti.model.CTICallDTO;
import com.evrizo.mobile.android.rx.services.shortcuts.model.ShortcutDTO;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phoneserver.PhoneSystemServer;

/** The app core's background jobs against the phone-system stand-in, signed in as alice. */
@RunWith(RobolectricTestRunner.class)
public class CoreBackgroundJobsTest {

    private PhoneSystemServer server;
    private Context context;

    @Before
    public void signIn() throws Exception {
        server = PhoneSystemServer.start(0, new File("stubs/phoneserver/seed.json"));
        context = RuntimeEnvironment.getApplication();
        PreferenceStore prefs = PreferenceStore.getInstance();
        prefs.init(context);
        prefs.stagePreference(PreferenceStore.PreferenceKey.ServerAddress, server.getBaseUrl());
        prefs.stagePreference(PreferenceStore.PreferenceKey.UserDomain, server.getDomain());
        prefs.stagePreference(PreferenceStore.PreferenceKey.UserName, "alice");
        prefs.stagePreference(PreferenceStore.PreferenceKey.Ticket, "ticket-alice");
        prefs.commitStaged();
    }

    @After
    public void stop() {
        server.stop();
    }

    static void loopUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }
    }

    static <T> T first(Observable<T> observable) throws Exception {
        TestObserver<T> observer = observable.test();
        loopUntil(() -> observer.valueCount() > 0 || observer.errorCount() > 0);
        observer.assertNoErrors();
        return observer.values().get(0);
    }

    private static ArrayList<CallerId> lines(java.util.function.Consumer<CallerIdManager.CallerIdListener> call) throws Exception {
        AtomicReference<Object> outcome = new AtomicReference<>();
        call.accept(new CallerIdManager.CallerIdListener() {
            public void onError(int errorCode, String errorMessage) { outcome.set(errorCode); }
            public void onLoaded(ArrayList<CallerId> callerIds) { outcome.set(callerIds); }
        });
        loopUntil(() -> outcome.get() != null);
        assertTrue("failed: " + outcome.get(), outcome.get() instanceof ArrayList);
        @SuppressWarnings("unchecked") ArrayList<CallerId> lines = (ArrayList<CallerId>) outcome.get();
        return lines;
    }

    @Test
    public void choosesTheOutboundCallerIdLine() throws Exception {
        CallerIdManager manager = CallerIdManager.getInstance();
        ArrayList<CallerId> all = lines(manager::fetchLines);
        assertEquals(4, all.size());
        assertEquals(CallerIdManager.CallerIdType.OFFICE_FIXED, lines(manager::fetchStatus).get(0).getLineType());

        lines(l -> manager.updateGroupType(7, CallerIdManager.CallerIdType.ACD, l));
        lines(manager::fetchStatus);
        assertEquals(CallerIdManager.CallerIdType.ACD, manager.getStatusCallerId().getLineType());
        assertEquals("Support", manager.getStatusCallerId().getName());
    }

    @Test
    public void keepsPresenceShortcutsOnTheServer() throws Exception {
        ShortcutsManager shortcuts = ShortcutsManager.getInstance(context);
        ShortcutDTO lunch = new ShortcutDTO();
        lunch.setShortcutName("Lunch break");
        lunch.setActivityId("lunch");
        lunch.setDurationMinutes(45);
        ShortcutDTO created = first(shortcuts.createShortcut(lunch));

        assertEquals("Lunch break", first(shortcuts.getShortcutsList()).getShortcuts().get(0).getName());
        first(shortcuts.deleteShortcut(created.getId()));
        assertEquals(0, first(shortcuts.getShortcutsList()).getShortcuts().size());
    }

    @Test
    public void followsLiveCallsAndStartsTheirRecording() throws Exception {
        PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureCTIV5, true);
        EvrizoApplication app = (EvrizoApplication) context;
        app.startCallRecording();
        String callId = server.placeCall("alice", "+4989555", true);
        CtiCallsSseManager live = CtiCallsSseManager.getInstance();
        loopUntil(() -> live.getCallById(callId) != null);
        assertTrue(!live.getCallById(callId).isRecording());

        CtiCallsManager.getInstance(context).sendRecordingAction(callId, "start", live.getCallById(callId).getStateToken()).test();
        loopUntil(() -> live.getCallById(callId).isRecording());
        // The list observers see is posted to the main thread after the stream's thread updates the calls.
        loopUntil(() -> live.getCallsLiveData().getValue() != null && !live.getCallsLiveData().getValue().isEmpty());
        ArrayList<CTICallDTO> shown = live.getCallsLiveData().getValue();
        assertEquals(callId, shown.get(0).getCallId());
        app.stopCallRecording();
    }

    /** One long-poll round of bob's own event channel: sends the body, answers what came back. */
    private String bobPolls(String session, String body) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(server.getBaseUrl()
                + "/mcc/eventchannel?t=ticket-bob" + (session == null ? "" : "&id=" + session)).openConnection();
        c.setRequestMethod("PUT");
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes("UTF-8"));
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    private int rows(android.net.Uri uri, String type) {
        android.database.Cursor cursor = context.getContentResolver().query(uri, null, type == null ? null : "mType=?", type == null ? null : new String[] {type}, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void chatsOverTheEventChannel() throws Exception {
        String bob = bobPolls(null, "").split(" ")[2].split("\r\n")[0];
        ChatsManager.getInstance().connect(SessionConfigManager.getInstance().getEventChannelConfig());
        // The server hands bob's message only to a channel alice has open.
        loopUntil(() -> server.hasChannel("alice"));
        EventMessage hello = EventMessage.createRequest("MESSAGE", "sip:alice@example.test");
        hello.setBody("Lunch?");
        bobPolls(bob, hello.toString());
        loopUntil(() -> rows(ContactsProvider.imMessagesUri, "INCOMING_MESSAGE") == 1);
        assertEquals(1, rows(ContactsProvider.imSessionsUri, null));

        ChatsManager.getInstance().sendMessage("bob@example.test", "Yes, at noon");
        assertEquals(1, rows(ContactsProvider.imMessagesUri, "OUTGOING_MESSAGE"));
        String received = "";
        while (!received.contains("Yes, at noon")) {
            received += bobPolls(bob, "");
        }
    }

    @Test
    public void endsAPollHeldPastItsTimeout() throws Exception {
        String bob = bobPolls(null, "").split(" ")[2].split("\r\n")[0];
        // The server holds a poll with nothing to deliver for 20 s.
        HttpRequest poll = new HttpRequest(server.getBaseUrl() + "/mcc/eventchannel?t=ticket-bob&id=" + bob, null, 1000);
        long start = System.currentTimeMillis();
        java.util.concurrent.Future<HttpResponse> answer = java.util.concurrent.Executors.newSingleThreadExecutor()
                .submit(() -> HttpClient.getInstance().put(poll));
        try {
            answer.get();
            fail("answered after " + (System.currentTimeMillis() - start) + " ms");
        } catch (java.util.concurrent.ExecutionException e) {
            assertTrue(String.valueOf(e.getCause()), e.getCause() instanceof java.net.SocketTimeoutException);
        }
        assertTrue(System.currentTimeMillis() - start < 10000);
    }

    @Test
    public void reportsTheOutcomeOfACapsRequestByItsReplyStatus() throws Exception {
        java.lang.reflect.Constructor<?> create = Class.forName("com.evrizo.mobile.android.eventchannel.CapsPublishListener")
                .getDeclaredConstructor(EventChannel.class, String.class, VoidResultCallback.class);
        create.setAccessible(true);
        AtomicReference<Object> outcome = new AtomicReference<>();
        ChannelListener listener = (ChannelListener) create.newInstance(null, "t1", new VoidResultCallback() {
            public void onSuccess(Void nothing) { outcome.set("success"); }
            public void onError(Throwable th) { outcome.set(th); }
        });
        listener.onReply(EventMessage.parse("PUBLISH-CAPS 0\r\nResponse: t1 403 Forbidden\r\n\r\n").iterator().next());
        assertTrue(String.valueOf(outcome.get()), outcome.get() instanceof Throwable);
        listener.onReply(EventMessage.parse("PUBLISH-CAPS 0\r\nResponse: t1 200 OK\r\n\r\n").iterator().next());
        assertEquals("success", outcome.get());
    }

    @Test
    public void reportsTheCapsOfANewChannelPublished() throws Exception {
        AtomicReference<Object> outcome = new AtomicReference<>();
        EventChannel.create(SessionConfigManager.getInstance().getEventChannelConfig(), new VoidResultCallback() {
            public void onSuccess(Void nothing) { outcome.set("success"); }
            public void onError(Throwable th) { outcome.set(th); }
        });
        loopUntil(() -> outcome.get() != null);
        assertEquals("success", outcome.get());
    }

    @Test
    public void keepsAFirstMessageThatHasNoReplyTo() throws Exception {
        EventMessage hello = EventMessage.createRequest("MESSAGE", "sip:alice@example.test");
        hello.addHeader("From", "\"Bob\" <sip:bob@example.test>");
        hello.setBody("Lunch?");
        ChatsManager.getInstance().onRequest(hello, EventMessage.createResponse(hello, 200, "OK"));
        assertEquals(1, rows(ContactsProvider.imMessagesUri, "INCOMING_MESSAGE"));
    }

    @Test
    public void purgesExpiredCachesWhenTheJobRuns() throws Exception {
        android.database.sqlite.SQLiteDatabase db = new com.evrizo.mobile.android.database.DatabaseHelper(context).getWritableDatabase();
        long month = 30L * 24 * 3600 * 1000;
        db.execSQL("INSERT INTO contacts (id, lastSeen) VALUES ('old@example.test', ?), ('new@example.test', ?)",
                new Object[] {System.currentTimeMillis() - month, System.currentTimeMillis()});
        JobSchedulerService service = org.robolectric.Robolectric.setupService(JobSchedulerService.class);
        android.app.job.JobParameters params = org.robolectric.util.ReflectionHelpers.callConstructor(android.app.job.JobParameters.class,
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.os.IBinder.class, null),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String.class, null),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 100),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.os.PersistableBundle.class, null),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.os.Bundle.class, null),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.content.ClipData.class, null),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(int.class, 0),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, false),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, false),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(boolean.class, false),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.net.Uri[].class, null),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(String[].class, null),
                org.robolectric.util.ReflectionHelpers.ClassParameter.from(android.net.Network.class, null));

        assertTrue(service.onStartJob(params));
        shadowOf(Looper.getMainLooper()).idle();
        android.database.Cursor left = db.rawQuery("SELECT id FROM contacts", null);
        assertEquals(1, left.getCount());
        left.moveToFirst();
        assertEquals("new@example.test", left.getString(0));
        left.close();
        assertTrue(PreferenceStore.getInstance().getLong(PreferenceStore.PreferenceKey.CachePurgedTime, 0) > 0);
        assertTrue(shadowOf(service).getIsJobFinished());
    }

    @Test
    public void migratesSettingsWhenTheAppIsUpgraded() throws Exception {
        PreferenceStore prefs = PreferenceStore.getInstance();
        prefs.putBoolean(PreferenceStore.PreferenceKey.SyncFavorites, true);
        android.app.NotificationManager notifications = context.getSystemService(android.app.NotificationManager.class);
        notifications.createNotificationChannel(new android.app.NotificationChannel("evrizo_app_notifications_channel", "old", android.app.NotificationManager.IMPORTANCE_DEFAULT));

        context.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(context.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, prefs.getInt(PreferenceStore.PreferenceKey.ContactSync, -1));
        assertEquals("6.9.0.6618", prefs.getString(PreferenceStore.PreferenceKey.AppVersion, ""));
        assertEquals(null, notifications.getNotificationChannel("evrizo_app_notifications_channel"));
    }

    private String listed() {
        android.database.Cursor cursor = context.getContentResolver().query(ContactsProvider.contactsUri, new String[] {"id"}, null, null, null);
        StringBuilder ids = new StringBuilder();
        while (cursor != null && cursor.moveToNext()) {
            ids.append(cursor.getString(0)).append(' ');
        }
        if (cursor != null) {
            cursor.close();
        }
        return ids.toString().trim();
    }

    private boolean stored(String id) {
        android.database.Cursor cursor = context.getContentResolver().query(ContactsProvider.rawContactsUri, null, "id = ?", new String[] {id}, null);
        boolean found = cursor != null && cursor.getCount() == 1;
        if (cursor != null) {
            cursor.close();
        }
        return found;
    }

    @Test
    public void syncsTheBuddyListIntoTheLocalDatabase() throws Exception {
        ContactsManager contacts = ContactsManager.getInstance();
        contacts.queueSync("cooper");
        loopUntil(() -> stored("carol@example.test"));
        assertEquals("", listed());
        contacts.addContact("carol@example.test");
        loopUntil(() -> listed().equals("carol@example.test"));
        AtomicReference<android.content.Intent> full = new AtomicReference<>();
        context.registerReceiver(new android.content.BroadcastReceiver() {
            public void onReceive(Context c, android.content.Intent intent) {
                full.set(intent.hasExtra("QUERY") ? full.get() : intent);
            }
        }, new android.content.IntentFilter("CONTACT_SYNC_STATE"), Context.RECEIVER_NOT_EXPORTED);
        contacts.queueFullSync(true);
        loopUntil(() -> full.get() != null);
        assertEquals(257, full.get().getIntExtra("state", 0));
        assertEquals("carol@example.test", listed());

        contacts.deleteContact("carol@example.test");
        loopUntil(() -> listed().isEmpty());
    }

    @Test
    public void capturesTheLogAndSharesIt() throws Exception {
        PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.EngineLoggingEnabled, true);
        ((EvrizoApplication) context).getSession().registerLogger();
        com.evrizo.mobile.android.logging.Logger2.info("CoreJobs", "line registered for the log");

        EngineLogger.getInstance().shareLogs();
        android.content.Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        android.net.Uri file = share.getParcelableExtra(android.content.Intent.EXTRA_STREAM);
        String log = new String(context.getContentResolver().openInputStream(file).readAllBytes(), "UTF-8");
        assertTrue(log, log.contains("line registered for the log"));
        EngineLogger.getInstance().disable();
    }

    @Test
    public void sharesAContactAsAVcard() throws Exception {
        // FileProvider keeps the roots it read under an earlier test's data folder
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        android.app.Activity screen = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).create().get();
        VcardShareHelper.getInstance(screen).loadContactAndShare("bob@example.test");
        AtomicReference<android.content.Intent> chooser = new AtomicReference<>();
        loopUntil(() -> chooser.updateAndGet(i -> i != null ? i : shadowOf(screen).getNextStartedActivity()) != null);

        android.content.Intent share = chooser.get().getParcelableExtra(android.content.Intent.EXTRA_INTENT);
        android.net.Uri file = share.getParcelableExtra(android.content.Intent.EXTRA_STREAM);
        String card = new String(context.getContentResolver().openInputStream(file).readAllBytes(), "UTF-8");
        assertTrue(card, card.contains("VERSION:3.0") && card.contains("Baker") && card.contains("+4930200"));
    }
}
