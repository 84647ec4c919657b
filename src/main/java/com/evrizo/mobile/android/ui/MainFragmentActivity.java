package com.evrizo.mobile.android.ui;

import android.app.KeyguardManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.evrizo.engine.sdk.Call;
import com.evrizo.engine.sdk.EngineListener;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.mobile.android.ChatsManager;
import com.evrizo.mobile.android.ConfigListener;
import com.evrizo.mobile.android.ContactsManager;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.JobSchedulerService;
import com.evrizo.mobile.android.MenuConfig;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.PresenceDispatcher;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.SessionConfigManager;
import com.evrizo.mobile.android.belrazo.BelrazoManager;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;
import com.evrizo.mobile.android.groups.DistributionGroup;
import com.evrizo.mobile.android.ui.viewmodels.BadgeViewModel;
import com.evrizo.mobile.android.ui.voip.DialerFragment;
import com.evrizo.mobile.android.ui.voip.VoipDialogFragment;
import com.evrizo.mobile.android.ui.fragments.ActivityFragment;
import com.evrizo.mobile.android.ui.fragments.CallLogFragment;
import com.evrizo.mobile.android.ui.fragments.ChatFragment2;
import com.evrizo.mobile.android.ui.fragments.ChatListFragment;
import com.evrizo.mobile.android.ui.fragments.ConferenceFragment;
import com.evrizo.mobile.android.ui.fragments.ExternalNumberDetailsFragment;
import com.evrizo.mobile.android.ui.fragments.GroupAgentsFragment;
import com.evrizo.mobile.android.ui.fragments.GroupsFragment;
import com.evrizo.mobile.android.ui.fragments.PresenceFragment;
import com.evrizo.mobile.android.ui.fragments.RoomsFragment;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The app's main screen: a bottom menu of the screens that assets/menu_settings makes visible, a
 * content pane, and details pushed on top of it. On start it sends the user to the activation
 * flow when the app has no server yet and blocks on NotConfiguredActivity until the user
 * configuration has loaded; it starts the configuration refresh, the collaboration SDK and the
 * cache purge jobs, and it handles the intents of the notifications, the widget and the presence
 * menus.
 */
public class MainFragmentActivity extends AppCompatActivity implements ConfigListener,
        ConferenceFragment.ConferenceSelectionListener, RoomsFragment.RoomActionListener,
        CallLogFragment.CallLogListener, ChatListFragment.SessionListener, PresenceFragment.PresenceListener,
        GroupsFragment.GroupEditListener, PreferenceFragmentCompat.OnPreferenceStartFragmentCallback,
        VoipDialogFragment.VoipDialogListener {

    private static final String TAG_MAIN = "main";
    private static final String ALERT_CONFIG = "config";

    private boolean configLoaded = false;
    private boolean collaborationStarted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!PreferenceStore.getInstance().hasServerConfig()) {
            startActivity(new Intent(this, GettingStartedActivity.class));
            finish();
            return;
        }
        setContentView(R.layout.main_fragment_activity);
        setProgressVisible(false);

        SessionConfigManager.getInstance().addListener(this);
        SessionConfigManager.getInstance().requestUpdate();
        if (!SessionConfigManager.getInstance().isConfigLoaded()) {
            startActivity(new Intent(this, NotConfiguredActivity.class));
        }
        startCollaboration();
        scheduleCachePurge();
        buildMenu();
        EvrizoApplication.getInstance().getSession().getEngine().registerEngineListener(voipStatusListener);
        ((VoIPStatusHandleButton) findViewById(R.id.voip_status)).setVoipAvailable(
                EvrizoApplication.getInstance().getSession().getEngine().isLoggedIn());
        if (savedInstanceState == null) {
            handleIntent(getIntent());
        }
    }

    /** The engine's registration, shown on the status button of the bottom bar. */
    private final EngineListener voipStatusListener = new EngineListener() {
        @Override
        public void onSignedIn() {
            ((VoIPStatusHandleButton) findViewById(R.id.voip_status)).setVoipAvailable(true);
        }

        @Override
        public void onSignedOut(SingingOutReason reason) {
            ((VoIPStatusHandleButton) findViewById(R.id.voip_status)).setVoipAvailable(false);
        }

        @Override
        public void onSigningInFailed(SigningInFailureCode failureCode) {
            ((VoIPStatusHandleButton) findViewById(R.id.voip_status)).setVoipAvailable(false);
        }

        @Override
        public void onSigningIn() {
        }

        @Override
        public void onSigningOut(SingingOutReason reason) {
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        SessionConfigManager.getInstance().removeListener(this);
        EvrizoApplication.getInstance().getSession().getEngine().unregisterEngineListener(voipStatusListener);
        super.onDestroy();
    }

    private void scheduleCachePurge() {
        JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        ComponentName service = new ComponentName(this, JobSchedulerService.class);
        if (scheduler.getPendingJob(100) == null) {
            scheduler.schedule(new JobInfo.Builder(100, service).setPeriodic(TimeUnit.DAYS.toMillis(1))
                    .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY).build());
        }
    }

    /** One slide menu item per visible menu entry that names a screen this build holds; the first is shown. */
    private void buildMenu() {
        final LinearLayout menu = findViewById(R.id.main_menu);
        Fragment first = null;
        for (final MenuConfig.MenuItem2 item : MenuConfig.getInstance().loadItems(this)) {
            if (!item.isVisible() || createMenuFragment(item.getId()) == null) {
                continue;
            }
            SlideMenuItem menuItem = (SlideMenuItem) getLayoutInflater().inflate(R.layout.slide_menu_item, menu, false);
            menuItem.setItemId(menu.getChildCount());
            menuItem.setItemName(item.getLabel());
            menuItem.setOrder(item.getOrder());
            menuItem.setVisible(item.isVisible());
            menuItem.setWebViewURL(item.getUrl());
            menuItem.setTag(item.getId());
            ((TextView) menuItem.findViewById(R.id.menu_item_name)).setText(item.getLabel());
            menuItem.setCallback(new SlideMenuItem.SelectionCallback() {
                @Override
                public void onItemSelected(int itemId) {
                    for (int i = 0; i < menu.getChildCount(); i++) {
                        ((SlideMenuItem) menu.getChildAt(i)).setChecked(i == itemId);
                    }
                    showMenuFragment(createMenuFragment(item.getId()), item.getLabel());
                }
            });
            menuItem.setChecked(false);
            menu.addView(menuItem);
            if (first == null && getSupportFragmentManager().findFragmentByTag(TAG_MAIN) == null) {
                first = createMenuFragment(item.getId());
                setActionBarTitle(item.getLabel());
                menuItem.setChecked(true);
            }
        }
        if (first != null) {
            showMenuFragment(first, null);
        }
        // The badges: unseen missed calls on the history, unheard voicemails, chats with unread messages.
        BadgeViewModel badges = new ViewModelProvider(this).get(BadgeViewModel.class);
        badges.getMissedCallBadges().observe(this, new BadgeObserver("menu_history"));
        badges.getVoicemailBadges().observe(this, new BadgeObserver("menu_voicemail"));
        badges.getImSessionBadges().observe(this, new BadgeObserver("menu_chats"));
    }

    /** Shows a cursor's count on the badge of the menu item with that id. */
    private class BadgeObserver implements Observer<Cursor> {
        private final String menuId;

        BadgeObserver(String menuId) {
            this.menuId = menuId;
        }

        @Override
        public void onChanged(Cursor cursor) {
            SlideMenuItem menuItem = findViewById(R.id.main_menu).findViewWithTag(menuId);
            if (cursor != null) {
                if (menuItem != null) {
                    menuItem.setBadgesCount(cursor.getCount(), true);
                    menuItem.invalidate();
                }
                cursor.close();
            }
        }
    }

    private Fragment createMenuFragment(String id) {
        if ("menu_history".equals(id) || "menu_voicemail".equals(id)) {
            Bundle args = new Bundle();
            args.putBoolean("voicemail", "menu_voicemail".equals(id));
            return createFragment("CallLogFragment", args);
        }
        if ("menu_chats".equals(id)) {
            return createFragment("ChatListFragment", null);
        }
        String name = id.startsWith("menu_") ? id.substring(5) : id;
        return createFragment(Character.toUpperCase(name.charAt(0)) + name.substring(1) + "Fragment", null);
    }

    /** Screens of ui.fragments are looked up by name, so that a build without one still starts. */
    private Fragment createFragment(String simpleName, Bundle args) {
        try {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory()
                    .instantiate(getClassLoader(), "com.evrizo.mobile.android.ui.fragments." + simpleName);
            fragment.setArguments(args);
            return fragment;
        } catch (Fragment.InstantiationException e) {
            return null;
        }
    }

    private void showMenuFragment(Fragment fragment, String title) {
        FragmentManager manager = getSupportFragmentManager();
        manager.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        manager.beginTransaction().replace(R.id.main_content, fragment, TAG_MAIN).commit();
        if (title != null) {
            setActionBarTitle(title);
        }
    }

    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        int type = intent.getIntExtra("ntype", 0);
        if (type == 12) {
            BelrazoManager.getInstance(getApplication()).handleBelrazoNotification(intent, this);
        } else if (type == 10) {
            EvrizoApplication.getInstance().getSession().refreshCallUi();
        } else if (PresenceDispatcher.UPDATE_PRESENCE_INTENT_ACTION.equals(intent.getAction())) {
            PresenceDispatcher.getInstance().requestPresenceChange(intent);
        } else if ("done".equals(intent.getStringExtra("onboardning"))) {
            // The first-run tour has ended: it is not shown again, and the settings wizard takes the user through
            // the choices it leads to (contact sync, quick search, call setup, VoIP).
            PreferenceStore.getInstance().putBoolean(PreferenceStore.PreferenceKey.OnboardingDone, true);
            startActivity(new Intent(this, SettingsWizardActivity.class));
        } else if ("com.evrizo.mobile.android.voipcall".equals(intent.getAction())) {
            // The engine's call intent: the in-call screen, once.
            VoipDialogFragment dialog = VoipDialogFragment.getInstance(null);
            if (!dialog.isAdded()) {
                dialog.show(getSupportFragmentManager(), "voip");
            }
        }
    }

    public void clearIntentExtras() {
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null) {
            for (String key : intent.getExtras().keySet()) {
                intent.removeExtra(key);
            }
        }
    }

    public void setProgressVisible(boolean visible) {
        findViewById(R.id.main_progress).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setActionBarTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    public void setActionBarTitleRes(int title) {
        setActionBarTitle(getString(title));
    }

    /** Pushes a details screen over the current one; Back returns to it. */
    public void addDetailsFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.main_content, fragment)
                .addToBackStack(null).commit();
    }

    public void addChatFragment(Fragment fragment) {
        // Back from the chat (or leaving a deleted one) shows the screen under it with its title again.
        FragmentManager manager = getSupportFragmentManager();
        int depth = manager.getBackStackEntryCount();
        String under = getSupportActionBar() == null ? null : String.valueOf(getSupportActionBar().getTitle());
        manager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (manager.getBackStackEntryCount() <= depth) {
                    manager.removeOnBackStackChangedListener(this);
                    setActionBarTitle(under);
                }
            }
        });
        addDetailsFragment(fragment);
        setActionBarTitle(fragment.getArguments().getString("chatTitle"));
    }

    public void popDetailFragment() {
        getSupportFragmentManager().popBackStack();
    }

    public void handleBackStackPop() {
        popDetailFragment();
    }

    /** A conference picked in the conference list or a room: its details. */
    @Override
    public void onConferenceSelected(Conference conference) {
        openConference(conference);
    }

    @Override
    public void openConference(Conference conference) {
        Bundle args = new Bundle();
        args.putParcelable("Conference", (Parcelable) conference);
        Fragment fragment = createFragment("ConferenceDetailsFragment", args);
        if (fragment != null) {
            addDetailsFragment(fragment);
        }
    }

    /** A room picked in the rooms list: its chat. */
    @Override
    public void openRoom(String roomId) {
        BelrazoManager.getInstance(getApplication()).openChatById(roomId, this, null);
    }

    /** Reloads the screen in the content pane, for example after a new authorization. */
    public void refresh() {
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.main_content);
        if (current != null) {
            getSupportFragmentManager().beginTransaction().detach(current).commitNow();
            getSupportFragmentManager().beginTransaction().attach(current).commitNow();
        }
    }

    /** A settings row opens its page (SettingsDetailFragment) with the row's extras over the settings. */
    @Override
    public boolean onPreferenceStartFragment(PreferenceFragmentCompat caller, Preference pref) {
        Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), pref.getFragment());
        fragment.setArguments(pref.getExtras());
        addDetailsFragment(fragment);
        return true;
    }

    /** VoIP was switched on or off in the settings: the engine signs in or out to match. */
    public void registerEngineListener2() {
        EvrizoApplication.getInstance().getSession().start();
    }

    /** A contact's scheduled presence, with the rights the user has on it. */
    public void showPresenceSettings(String contactId, ContactsManager.PresenceAccesRight futurePresence,
            ContactsManager.PresenceAccesRight activity, ContactsManager.PresenceAccesRight role,
            ContactsManager.PresenceAccesRight note) {
        Bundle args = new Bundle();
        args.putString("contactId", contactId);
        args.putParcelable("futurePresenceRights", futurePresence);
        args.putParcelable("activityRights", activity);
        args.putParcelable("roleRights", role);
        args.putParcelable("noteRights", note);
        Fragment fragment = createFragment("ScheduledPresenceFragment", args);
        if (fragment != null) {
            addDetailsFragment(fragment);
        }
    }

    /** Edits the phone's own contact with that lookup key (and lookup URI, when known). */
    public void showPrivateContactEditor(String lookupKey, String lookupUri) {
        Bundle args = new Bundle();
        args.putString("lookup", lookupKey);
        args.putString("lookupUri", lookupUri);
        Fragment fragment = createFragment("AddLocalContactFragment", args);
        if (fragment instanceof DialogFragment) {
            ((DialogFragment) fragment).show(getSupportFragmentManager(), "addeditprivatecontactfragment");
        }
    }

    /** Shows or hides the menu buttons, for example again after a chat that covered them ends. */
    public void animateHandleButtons(boolean visible) {
        findViewById(R.id.main_menu).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void showContactFragment(String id, String displayName, ContactDTO contact, VcardDTO vcard, Bitmap picture) {
        Bundle args = new Bundle();
        args.putString("contact.id", id);
        args.putString("displayName", displayName);
        // The details screen renders a contact or vCard given here at once, so only ones known are given.
        if (contact != null) {
            args.putParcelable("contactDTO", contact);
        }
        if (vcard != null) {
            args.putParcelable("vcardDTO", vcard);
        }
        if (picture != null) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            args.putByteArray("profilePicture", out.toByteArray());
        }
        Fragment fragment = createFragment("ContactDetailsFragment2", args);
        if (fragment != null) {
            addDetailsFragment(fragment);
        }
    }

    public boolean isDeviceUnlocked() {
        KeyguardManager keyguard = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard == null || !keyguard.isKeyguardLocked();
    }

    /** Once the in-call screen is closed, a call still going on shows in the floating overlay. */
    public void onVoipDialogDismissed() {
        EvrizoApplication.getInstance().getSession().refreshCallUi();
    }

    /** The in-call screen's Add call: the dial pad (Contacts' own), whose call is the second, the first held. */
    @Override
    public void onDismissRequested(int reason) {
        if (reason == VoipDialogFragment.closeReason) {
            new DialerFragment().show(getSupportFragmentManager(), "add");
        }
    }

    /** A history row's message action: the chat with a known contact, else an SMS to the number. */
    @Override
    public void onMessage(CallLogFragment.CallItemInfo info) {
        if (info.contactId != null) {
            Bundle args = new Bundle();
            args.putString("id", info.contactId);
            args.putString("displayname", info.displayName);
            openDetails(args);
        } else {
            startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + info.number)));
        }
    }

    /** A history row's details: the contact's, or those of an outside number. */
    @Override
    public void onDetails(CallLogFragment.CallItemInfo info) {
        if (info.contactId != null) {
            showContactFragment(info.contactId, info.displayName, null, null, null);
            return;
        }
        Bundle args = new Bundle();
        args.putString("number", info.number);
        args.putString("name", info.displayName);
        args.putString("lookup", info.lookup);
        Fragment fragment = new ExternalNumberDetailsFragment();
        fragment.setArguments(args);
        addDetailsFragment(fragment);
    }

    /** Nothing in this build sends the "voicemail" broadcast; the voicemail list shows new items as they sync. */
    @Override
    public void onVoicemailBroadcast(Bundle extras) {
    }

    /** A chat session picked in the chat list. */
    @Override
    public void openChat(String sessionKey, String contactName) {
        Bundle args = new Bundle();
        args.putString("id", sessionKey);
        args.putString("displayname", contactName);
        openDetails(args);
    }

    /** The chat with a contact or session ("id", "displayname"). */
    @Override
    public void openDetails(Bundle bundle) {
        Fragment fragment = new ChatFragment2();
        fragment.setArguments(bundle);
        addChatFragment(fragment);
    }

    /** The presence card's activity row: the presence menu. */
    @Override
    public void onPresenceRequested() {
        addDetailsFragment(new ActivityFragment());
    }

    /** A supervisor edits a group: its agents. */
    @Override
    public void onEdit(DistributionGroup group) {
        Bundle args = new Bundle();
        args.putInt("group_id", group.getId());
        args.putString("group_domain", group.getDomain());
        args.putString("group_name", group.getName());
        Fragment fragment = new GroupAgentsFragment();
        fragment.setArguments(args);
        addDetailsFragment(fragment);
    }

    @Override
    public void onStart2() {
    }

    /** The collaboration SDK starts once collaboration is on: at the start, or when a configuration turns it on. */
    private void startCollaboration() {
        if (!collaborationStarted && PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureCollaboration, false)) {
            collaborationStarted = true;
            BelrazoManager.getInstance(getApplication()).initialize(this);
        }
    }

    /**
     * The first loaded configuration closes NotConfiguredActivity and, until the user has gone through it once,
     * starts the first-run tour (which reads the features the configuration brings); one that turns collaboration
     * on starts it. Each loaded configuration signs the engine in or out, as its VoIP feature and the user's VoIP
     * switch say (on the main thread: the configuration arrives on a background one).
     */
    @Override
    public void onFinish() {
        runOnUiThread(this::startCollaboration);
        EvrizoAlertsManager.getInstance().removeAlert(ALERT_CONFIG);
        runOnUiThread(this::registerEngineListener2);
        if (!configLoaded) {
            configLoaded = true;
            Intent intent = new Intent(PreferenceStore.class.getName());
            intent.putExtra("INITIAL_CONFIG", true);
            sendBroadcast(intent);
            if (!PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.OnboardingDone, false)) {
                startActivity(new Intent(this, OnboardingActivity.class));
            }
        }
        // Each loaded configuration (re)connects the IM chat's event channel, when IM is on.
        if (SessionConfigManager.getInstance().isImEnabled()) {
            ChatsManager.getInstance().connect(SessionConfigManager.getInstance().getEventChannelConfig());
        }
    }

    /** A configuration load failed: the server refused the ticket, or could not be reached. */
    @Override
    public void onError(int code, Throwable cause) {
        if (code == 401 || code == 403) {
            EvrizoAlertsManager.getInstance().addErrorAlert(ALERT_CONFIG, getString(R.string.config_ticket_refused), false);
        } else if (code == 500) {
            EvrizoAlertsManager.getInstance().addErrorAlert(ALERT_CONFIG, getString(R.string.config_server_unreachable), false);
        }
    }

    /** The files picked for a chat from its add bar's "File" entry (BelrazoManager.pickFiles, request 42). */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 42 && resultCode == RESULT_OK && data != null) {
            BelrazoManager.getInstance(getApplication()).processAttachments(data, this);
        }
    }

    /** The answer, decline and hang-up buttons of the call notification. */
    public static class VoipNotificationsActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String callId = intent.getStringExtra("callId");
            Call call = callId == null ? null : EvrizoApplication.getInstance().getSession().getEngine().getCallService().getCall(callId);
            if (call == null) {
                EvrizoApplication.getInstance().getSession().hangUp();
                return;
            }
            switch (intent.getIntExtra("voipActionType", 0)) {
                case 100:
                    call.answer();
                    break;
                case 101:
                    call.decline();
                    break;
                case 102:
                    call.hangup();
                    break;
            }
        }
    }
}
