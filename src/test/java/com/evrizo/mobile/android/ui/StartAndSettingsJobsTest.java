package com.evrizo.mobile.android.ui;

import static com.evrizo.mobile.android.ui.MainScreenJobsTest.find;
import static com.evrizo.mobile.android.ui.SignedIn.idle;
import static com.evrizo.mobile.android.ui.SignedIn.loopUntil;
import static com.evrizo.mobile.android.ui.SignedIn.open;
import static com.evrizo.mobile.android.ui.SignedIn.snap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroupAdapter;
import androidx.recyclerview.widget.RecyclerView;

import com.evrizo.engine.sdk.Engine;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.MenuConfig;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.fragments.SettingsDetailFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import phoneserver.PhoneSystemServer;

/**
 * The main screen as the activation leaves it (alice on the phone-system stand-in): its menu, the settings rows and
 * pages, a refused ticket, and the first-run tour after the first configuration load. Screens are drawn to
 * target/screens/i19-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// A sandbox of its own (an extra, empty instrumented package): the app's singletons start afresh for these jobs.
@Config(qualifiers = "w360dp-h640dp", instrumentedPackages = "sandbox.startsettings")
public class StartAndSettingsJobsTest {

    private PhoneSystemServer server;
    private ActivityController<MainFragmentActivity> controller;
    private MainFragmentActivity main;

    /** Signed in with the ticket as the activation leaves the app; the main screen is up. */
    private void signIn(String ticket) throws Exception {
        server = SignedIn.startServer();
        PreferenceStore prefs = PreferenceStore.getInstance();
        prefs.stagePreference(PreferenceStore.PreferenceKey.ServerAddress, server.getBaseUrl());
        prefs.stagePreference(PreferenceStore.PreferenceKey.Ticket, ticket);
        prefs.stagePreference(PreferenceStore.PreferenceKey.UserDomain, server.getDomain());
        prefs.stagePreference(PreferenceStore.PreferenceKey.UserName, "alice");
        // The settings outlive a test in the sandbox: signInAsAlice waits for this test's own configuration load.
        prefs.stagePreference(PreferenceStore.PreferenceKey.UserDisplayName, "");
        prefs.commitStaged();
        controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        main = controller.get();
    }

    private void signInAsAlice() throws Exception {
        signIn("ticket-alice");
        loopUntil(() -> "Alice Archer".equals(PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.UserDisplayName, "")));
    }

    @After
    public void stopServer() {
        PreferenceStore.getInstance().endSync();
        server.stop();
    }

    @Test
    public void everyMenuEntryReadsOnOneLine() throws Exception {
        signInAsAlice();
        ViewGroup menu = main.findViewById(R.id.main_menu);
        snap(main, "i19-menu");
        int shown = 0;
        for (MenuConfig.MenuItem2 item : MenuConfig.getInstance().loadItems(main)) {
            if (item.isVisible()) {
                TextView name = find(menu, item.getLabel());
                assertNotNull(item.getLabel(), name);
                assertEquals(item.getLabel(), 1, name.getLineCount());
                assertTrue(item.getLabel(), name.getWidth() >= name.getPaint().measureText(item.getLabel()));
                shown++;
            }
        }
        assertEquals(shown, menu.getChildCount());
        // The missed calls the history brings show as the history entry's badge.
        View history = (View) find(menu, "History").getParent();
        history.performClick();
        loopUntil(() -> {
            // The item sets its badge when it is drawn.
            history.draw(new Canvas(Bitmap.createBitmap(history.getWidth(), history.getHeight(), Bitmap.Config.ARGB_8888)));
            return history.findViewById(R.id.menu_item_badges).getVisibility() == View.VISIBLE;
        });
        assertEquals("1", ((TextView) history.findViewById(R.id.menu_item_badges)).getText().toString());
        snap(main, "i19-badges");
    }

    @Test
    public void eachSettingsRowOpensItsPage() throws Exception {
        signInAsAlice();
        for (String row : new String[] {"Contact synchronisation", "VoIP calls", "Call setup", "Logging", "App permissions", "Show over other apps"}) {
            Preference preference = tapSettingsRow(row);
            if (preference.getIntent() != null) {
                // A system screen, through the app's own activity, as a device resolves it.
                assertNotNull(row, preference.getIntent().resolveActivity(main.getPackageManager()));
                assertEquals(SettingsWizardActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            } else {
                Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
                assertTrue(row, page instanceof SettingsDetailFragment);
                main.popDetailFragment();
                idle(300);
            }
        }
    }

    @Test
    public void switchingVoipOnSignsTheEngineIn() throws Exception {
        signInAsAlice();
        Engine engine = EvrizoApplication.getInstance().getSession().getEngine();
        assertFalse(engine.isLoggedIn());
        tapSettingsRow("VoIP calls");
        main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView().findViewById(R.id.voip_switch).performClick();
        idle(300);
        // Without the microphone the engine stays signed out; opened again, the page asks for it.
        assertFalse(engine.isLoggedIn());
        assertFalse(PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.VoipDisabled, true));
        main.popDetailFragment();
        tapSettingsRow("VoIP calls");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        // The user allows it.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
        loopUntil(engine::isLoggedIn);
        snap(main, "i19-voip");
    }

    /** VoIP switched off while the server can't be reached: its push stays registered, so VoIP stays on and the user is told. */
    @Test
    public void switchingVoipOffWithoutTheServerKeepsItOn() throws Exception {
        signInAsAlice();
        // The server's mobileVoIPSettings feature: switching VoIP on and off registers and unregisters the call push.
        PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.FeatureMobileVoipSettings, true);
        PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.VoipDisabled, true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        Engine engine = EvrizoApplication.getInstance().getSession().getEngine();
        tapSettingsRow("VoIP calls");
        CompoundButton voip = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView().findViewById(R.id.voip_switch);
        voip.performClick();
        loopUntil(engine::isLoggedIn);
        server.stop();
        voip.performClick();
        loopUntil(() -> main.getString(R.string.could_not_update).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(voip.isChecked());
        assertFalse(PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.VoipDisabled, true));
        loopUntil(engine::isLoggedIn);
    }

    @Test
    public void contactSyncChoiceIsKeptAndSummarised() throws Exception {
        View page = pickFavouritesToSync();
        snap(main, "i19-contactsync");
        assertTrue(((android.widget.RadioButton) page.findViewById(R.id.rb_favourite)).isChecked());
        assertEquals(1, PreferenceStore.getInstance().getInt(PreferenceStore.PreferenceKey.ContactSync, 0));
        main.popDetailFragment();
        idle(500);
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        assertEquals("Favorites", settings.findPreference("ContactSync").getSummary().toString());
        snap(main, "i19-settings");
    }

    @Test
    public void theVoipRowNamesTheNetworkPolicy() throws Exception {
        signInAsAlice();
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) open(main, "Settings", 500);
        loopUntil(() -> find(settings.getListView(), "Call setup") != null);
        String summary = String.valueOf(settings.findPreference("VoIP calls").getSummary());
        assertTrue(summary, summary.startsWith(main.getString(R.string.settings_voip_summary) + " (") && summary.endsWith(")"));
    }

    @Test
    public void contactSyncTurnedOffAsksAboutRemoving() throws Exception {
        View page = pickFavouritesToSync();
        page.findViewById(R.id.grp_off).performClick();
        idle(300);
        AlertDialog asked = (AlertDialog) ShadowDialog.getLatestDialog();
        snap(asked.getWindow().getDecorView(), "i19-contactsync-off");
        assertNotNull(find(asked.getWindow().getDecorView(), "remove the contacts"));
        asked.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(300);
        assertEquals(0, PreferenceStore.getInstance().getInt(PreferenceStore.PreferenceKey.ContactSync, 1));
    }

    @Test
    // A sandbox of its own: the configuration manager it leaves waiting to retry does not hold up the other jobs.
    @Config(instrumentedPackages = "sandbox.refusedticket")
    public void aRefusedTicketOrAGoneServerIsTold() throws Exception {
        signIn("ticket-revoked-zz");
        String message = main.getString(R.string.config_ticket_refused);
        loopUntil(() -> find(main.findViewById(R.id.alert_fragment), message) != null);
        snap(main, "i19-refused");
        // The screen the main screen puts up while no configuration is loaded tells it too.
        Activity notConfigured = Robolectric.buildActivity(NotConfiguredActivity.class).setup().get();
        loopUntil(() -> find(notConfigured.findViewById(R.id.alert_fragment), message) != null);
        snap(notConfigured, "i19-notconfigured");
        // The server is gone: the next start of the main screen tells that instead.
        server.stop();
        MainFragmentActivity again = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        String gone = main.getString(R.string.config_server_unreachable);
        loopUntil(() -> find(again.findViewById(R.id.alert_fragment), gone) != null);
    }

    @Test
    // A sandbox of its own: the first configuration load of a fresh app, which no other job's load can stand for.
    @Config(instrumentedPackages = "sandbox.firsttour")
    public void theTourRunsOnceAfterTheFirstConfiguration() throws Exception {
        signInAsAlice();
        Intent[] started = new Intent[1];
        loopUntil(() -> (started[0] = nextStarted(main, OnboardingActivity.class)) != null);
        Intent tour = started[0];
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.CALL_PHONE, Manifest.permission.READ_PHONE_STATE);
        OnboardingActivity onboarding = Robolectric.buildActivity(OnboardingActivity.class, tour).setup().get();
        snap(onboarding, "i19-onboarding");
        for (int taps = 0; !onboarding.isFinishing() && taps < 6; taps++) {
            ShadowActivity.PermissionsRequest asked = shadowOf(onboarding).getLastRequestedPermission();
            onboarding.findViewById(R.id.next).performClick();
            idle(300);
            ShadowActivity.PermissionsRequest now = shadowOf(onboarding).getLastRequestedPermission();
            if (now != null && now != asked) {
                // The system answers the permission request.
                onboarding.onRequestPermissionsResult(now.requestCode, now.requestedPermissions, new int[now.requestedPermissions.length]);
                idle(300);
            }
        }
        assertTrue(onboarding.isFinishing());
        controller.newIntent(shadowOf(onboarding).getNextStartedActivity());
        assertTrue(PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.OnboardingDone, false));
        // Then the settings wizard, page by page to its end.
        Activity wizard = Robolectric.buildActivity(SettingsWizardActivity.class, nextStarted(main, SettingsWizardActivity.class)).setup().get();
        snap(wizard, "i19-wizard");
        for (int taps = 0; !wizard.isFinishing() && taps < 12; taps++) {
            wizard.findViewById(R.id.btn_done).performClick();
            idle(300);
        }
        assertTrue(wizard.isFinishing());

        // The next start of the main screen loads the configuration again, without the tour.
        PreferenceStore.getInstance().stagePreference(PreferenceStore.PreferenceKey.UserDisplayName, "");
        PreferenceStore.getInstance().commitStaged();
        MainFragmentActivity again = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        loopUntil(() -> "Alice Archer".equals(PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.UserDisplayName, "")));
        idle(300);
        assertNull(nextStarted(again, OnboardingActivity.class));
    }

    /** Signed in as alice with the contacts allowed, Settings › Contact synchronisation › Favorites; its page. */
    private View pickFavouritesToSync() throws Exception {
        signInAsAlice();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.GET_ACCOUNTS);
        tapSettingsRow("Contact synchronisation");
        View page = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
        page.findViewById(R.id.grp_favourites).performClick();
        idle(300);
        return page;
    }

    /** The next activity the screen started, skipping others, if it is of that class. */
    private static Intent nextStarted(Activity activity, Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** Opens Settings from the menu and taps the row with that title; returns its preference. */
    private Preference tapSettingsRow(String title) throws Exception {
        PreferenceFragmentCompat settings = (PreferenceFragmentCompat) open(main, "Settings", 500);
        RecyclerView list = settings.getListView();
        loopUntil(() -> find(list, "Call setup") != null);
        PreferenceGroupAdapter rows = (PreferenceGroupAdapter) list.getAdapter();
        int position = 0;
        while (!title.contentEquals(rows.getItem(position).getTitle())) {
            position++;
        }
        list.scrollToPosition(position);
        idle(200);
        Preference preference = rows.getItem(position);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        row.performClick();
        idle(500);
        return preference;
    }
}
