/*
 * Hosts an SDK meeting in an activity, and the "action" extra chosen in onCreate decides how: join
 * an existing meet, start one for a chat, or reattach to a running session. The static start
 * methods build the launch intents and keep the last meet, conference and event view so later show
 * intents need no arguments. Each path ends with a MeetSession and a controller bound to it.
 * setupMeetFragment then adds the meet fragment and wires the view-switch and meet-ended
 * listeners. Dial-in dialogs are built lazily, reopened after recreation and dismissed on destroy.
 */
package com.evrizo.mobile.android.belrazo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.ContextWrapper;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.meet.controller.MeetSessionController;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk.meet.repo.MeetRepo;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoAlertsManager;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.ui.ConferenceDialogHelper;
import com.evrizo.mobile.android.ui.adapter.EventView;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class MeetActivity extends AppCompatActivity {
    private static final String TAG = "DEMO_MeetActivity";
    /**
     * These are static, so they outlive any one instance. The startJoin methods fill them, and
     * startShowConference and startShowEvent read them back. startJoinWithEvent sets only
     * eventView, so meet keeps whatever an earlier call stored.
     */
    private static Meet meet = null;
    private static Conference conference = null;
    private static EventView eventView = null;
    /**
     * Created on the thread that builds the activity, normally the main thread, so everything
     * posted here runs there in posting order.
     */
    private final Handler handler = new Handler();
    private ChatClientDelegate clientDelegate;
    private MeetSession meetSession;
    private MeetRepo meetRepo;
    /**
     * Replaced by a controller bound to the new session once a join or start succeeds. A
     * controller made with null is used only to look up a session that is already running.
     */
    private MeetSessionController sessionController;
    /**
     * Conference and event view taken from the launch extras. They decide which dial-in dialog the
     * menu item and the post-join step show.
     */
    private Conference currentConference = null;
    private EventView currentEventView = null;
    /**
     * Built on first use and then reused, so each dialog is created at most once per activity
     * instance.
     */
    private androidx.appcompat.app.AlertDialog eventDialog = null;

    private androidx.appcompat.app.AlertDialog conferenceDialog = null;

    /**
     * Stores the meet and conference statically, then launches with action "join". A non-null
     * conference must be Parcelable at runtime or the cast throws ClassCastException.
     * FLAG_ACTIVITY_NEW_TASK lets this be called with a non-activity context.
     */
    public static void startJoinWithConference(Context context, Meet sMeet, Conference sConference) {
        meet = sMeet;
        conference = sConference;
        Intent intent = new Intent(context, MeetActivity.class);
        Bundle extras = new Bundle();
        extras.putString("action", "join");
        extras.putParcelable("meet", sMeet);
        extras.putParcelable("conference", (Parcelable) sConference);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    /**
     * Event variant of the join launch. Only the event id goes in, as "meetId", so joinMeet works
     * from that id instead of a Meet object.
     */
    public static void startJoinWithEvent(Context context, String eventId, EventView sEventView) {
        eventView = sEventView;
        Intent intent = new Intent(context, MeetActivity.class);
        Bundle extras = new Bundle();
        extras.putString("action", "join");
        extras.putString("meetId", eventId);
        extras.putParcelable("eventView", sEventView);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(extras);
        context.startActivity(intent);
    }

    /**
     * Posting defers finish until the current callback or onCreate has returned. It also runs
     * finish on the handler's thread, whichever thread calls this.
     */
    private void finishWithError() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                finish();
            }
        });
    }

    /**
     * Resolves the meet id from the "meetId" extra first and falls back to the Meet object's id.
     * If neither is present, the activity closes.
     */
    private void joinMeet(Intent intent) {
        Meet meet = null;
        if (intent.getExtras() != null && intent.getExtras().containsKey("meet")) {
            meet = (Meet) intent.getExtras().getParcelable("meet");
        }
        String meetId = null;
        if (intent.getExtras() != null && intent.getExtras().containsKey("meetId")) {
            meetId = intent.getExtras().getString("meetId");
        }
        if (TextUtils.isEmpty(meetId) && meet != null)
            meetId = meet.getID();
        if (TextUtils.isEmpty(meetId)) {
            Logger2.error(TAG, "No chat found");
            finishWithError();
            return;
        }

        // Back to the started meet
        if (meetSession == null) {
            // Created once with null and kept, only to fetch a session the SDK may already hold.
            if (sessionController == null) {
                sessionController = clientDelegate.createMeetSessionController(null);
            }

            if (sessionController != null) {
                meetSession = sessionController.getMeetSession();
            }
        }
        // Example: if launched with meetId "m1" while a session for meet "m1" is running, the
        // title and fragment are refreshed and no join is sent. Any other id, or no running
        // session, falls through to meetRepo.joinMeet.
        if (meetSession != null && meetSession.getMeet() != null
                && TextUtils.equals(meetSession.getMeet().getID(), meetId)) {
            updateTitle();
            setupMeetFragment();
            return;
        }

        // On success the controller is rebuilt around the new session and configured from the
        // shared manager before the fragment is set up. Only this path opens the dial-in dialog
        // automatically.
        meetRepo.joinMeet(meetId, new ApiCallback<MeetSession>() {
            @Override
            public void onCompleted(MeetSession result) {
                Logger2.info(TAG, "Join meet successfully.");

                meetSession = result;
                updateTitle();

                sessionController = clientDelegate.createMeetSessionController(meetSession);
                sessionController.setMeetSessionConfig(
                        BelrazoManager.getInstance(EvrizoApplication.getInstance()).getMeetSessionConfig());

                setupMeetFragment();
                // Shows the dialog for whichever of conference or event view came with the intent,
                // and both dialogs if both were supplied.
                if (currentConference != null)
                    showConferenceDialog();
                if (currentEventView != null)
                    showEventDialog();
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Logger2.error(TAG, "Failed to join meet, errorCode=" + errCode + ", errorMsg=" + errMsg);
                // another meet is already in progress
                if (errCode == 8) {
                    EvrizoAlertsManager.getInstance().showToastResource(R.string.another_web_meet_in_progress, Toast.LENGTH_LONG);
                } else {
                    // Every other error code gets the generic message, and either branch then
                    // closes the activity.
                    EvrizoAlertsManager.getInstance().showToastResource(R.string.failed_to_join_conference, Toast.LENGTH_LONG);
                }
                finishWithError();
            }
        });
    }

    /**
     * Builds the conference dialog once from currentConference and shows it unless the activity is
     * already finishing. showEventDialog follows the same pattern for the event view.
     */
    private void showConferenceDialog() {
        if (conferenceDialog == null) {
            ConferenceDialogHelper dlgHelper = ConferenceDialogHelper.getInstance();
            conferenceDialog = dlgHelper.buildConferenceDialog(this, currentConference);
        }

        if (!isFinishing()) {
            conferenceDialog.show();
        }
    }

    private void showEventDialog() {
        if (eventDialog == null) {
            ConferenceDialogHelper dlgHelper = ConferenceDialogHelper.getInstance();
            eventDialog = dlgHelper.buildEventViewDialog(this, currentEventView);
        }

        if (!isFinishing()) {
            eventDialog.show();
        }
    }

    /**
     * Relaunches this activity with action "show" from the statically kept meet and conference,
     * bringing a running meet back to full view. A non-null stored conference must be Parcelable
     * for the cast.
     */
    public static void startShowConference(Context context) {
        Intent intent = new Intent(context, MeetActivity.class);
        Bundle extras = new Bundle();
        extras.putParcelable("meet", meet);
        extras.putParcelable("conference", (Parcelable) conference);
        intent.putExtras(extras);
        intent.putExtra("action", "show");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Runs on the handler, so fragment work happens after the caller returns. The fragment is
     * added only when meet_frame is empty, so a fragment restored after recreation is not
     * duplicated. The listeners below are set again on every call.
     */
    private void setupMeetFragment() {
        handler.post(new Runnable() {
            public void run() {
                // Add meet fragment to activity
                if (getSupportFragmentManager().findFragmentById(R.id.meet_frame) == null) {
                    // The audio and speaker callbacks are registered after the fragment is created
                    // and before the transaction adds it. Each callback hides its button and
                    // ignores errors.
                    Fragment meetFragment = sessionController.createMeetFragment();
                    //Hide meet audio button
                    sessionController.setOnAudioButtonCreatedCallback(new ApiCallback<ImageButton>() {
                        @Override
                        public void onCompleted(ImageButton imageButton) {
                            imageButton.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {

                        }
                    });
                    //Hide meet speaker button
                    sessionController.setOnSpeakerButtonCreatedCallback(new ApiCallback<ImageButton>() {
                        @Override
                        public void onCompleted(ImageButton imageButton) {
                            imageButton.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {

                        }
                    });
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(R.id.meet_frame, meetFragment);
                    // This task is posted and can run after onSaveInstanceState, when a plain
                    // commit throws IllegalStateException.
                    ft.commitAllowingStateLoss();
                }
                // Returning to normal view relaunches with action "show". It carries the
                // conference when the FeatureConference preference is on, and the event view
                // otherwise.
                sessionController.setSwitchToNormalViewActionListener(new ActionListener<Void>() {
                    @Override
                    public void onAction(View view, Void o) {
                        if (PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureConference, false))
                            startShowConference(view.getContext());
                        else
                            startShowEvent(view.getContext());
                        updateTitle();
                    }
                });
                // Switching to floating view and the meet ending both just finish this activity,
                // and onDestroy then runs the cleanups.
                sessionController.setSwitchToFloatingViewActionListener(new ActionListener<Void>() {
                    @Override
                    public void onAction(View view, Void o) {
                        finish();
                    }
                });
                meetSession.setOnMeetEndedEventListener(new EventListener<Void>() {
                    @Override
                    public void onEvent(Void aVoid) {
                        finish();
                    }
                });
            }
        });
    }

    /**
     * Event counterpart of startShowConference, built from the static meet and event view.
     */
    public static void startShowEvent(Context context) {
        Intent intent = new Intent(context, MeetActivity.class);
        Bundle extras = new Bundle();
        extras.putParcelable("meet", meet);
        extras.putParcelable("eventView", eventView);
        intent.putExtras(extras);
        intent.putExtra("action", "show");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Requires a Chat in the "chat" extra. The chat's members are fetched first, and the meet is
     * started with the chat's topic only after that call succeeds.
     */
    private void startNewMeet(Intent intent) {
        final Chat chat = intent.getParcelableExtra("chat");

        chat.getChatDetail().getMembers(new ApiCallback<List<ChatMember>>() {
            @Override
            public void onCompleted(List<ChatMember> result) {
                meetRepo.startMeetWithTopic(chat.getTopic(), chat, new ApiCallback<MeetSession>() {
                    @Override
                    public void onCompleted(MeetSession result) {
                        Logger2.info(TAG, "Start meet successfully.");

                        // Same steps as a successful join, except that no dial-in dialog is
                        // opened.
                        meetSession = result;
                        updateTitle();

                        sessionController = clientDelegate.createMeetSessionController(meetSession);
                        sessionController.setMeetSessionConfig(
                                BelrazoManager.getInstance(EvrizoApplication.getInstance()).getMeetSessionConfig());

                        setupMeetFragment();
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        Logger2.error(TAG, "Failed to start meet, errorCode=" + errCode + ", errorMsg=" + errMsg);
                        finishWithError();
                    }
                });
            }

            @Override
            public void onError(int errCode, String errMsg) {

            }
        });
    }

    /**
     * Does nothing until a session with a meet exists. After that, the action bar shows the meet
     * topic, replacing any title set in onCreate.
     */
    private void updateTitle() {
        if (meetSession == null || meetSession.getMeet() == null) {
            return;
        }
        getSupportActionBar().setTitle(meetSession.getMeet().getTopic());
    }

    @Override
    protected void attachBaseContext(final Context base) {
        super.attachBaseContext(ContextWrapper.wrap(base, this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meet);
        setTheme(R.style.MyActionbarTheme);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().show();

        Intent intent = getIntent();
        // Each failure path here calls finishWithError and returns, so the code below can rely on
        // a non-null intent and client delegate.
        if (intent == null) {
            Logger2.error(TAG, "no intent received");
            finishWithError();
            return;
        }
        clientDelegate = ChatClient.getClientDelegate();
        if (clientDelegate == null) {
            Logger2.error(TAG, "ChatClient is null");
            finishWithError();
            return;
        }
        meetRepo = BelrazoManager.getInstance(EvrizoApplication.getInstance()).getMeetRepo();
        // "join" and "show" read the conference and event view extras, "start" reads a chat, and
        // any other value closes the activity.
        String action = intent.getExtras().getString("action");
        if ("join".equals(action)) {
            currentConference = intent.getExtras().getParcelable("conference");
            currentEventView = intent.getExtras().getParcelable("eventView");
            if (currentConference != null)
                getSupportActionBar().setTitle(currentConference.getName());
            // Set after the conference name, so the event title wins when both are present.
            // updateTitle later swaps in the meet topic.
            if (currentEventView != null)
                getSupportActionBar().setTitle(currentEventView.getTitle());
            joinMeet(intent);
        } else if ("start".equals(action)) {
            startNewMeet(intent);
        } else if ("show".equals(action)) {
            currentConference = intent.getExtras().getParcelable("conference");
            currentEventView = intent.getExtras().getParcelable("eventView");

            // Show reattaches to the session the SDK already holds instead of joining one. If none
            // is running, the activity closes.
            sessionController = clientDelegate.createMeetSessionController(null);
            meetSession = sessionController.getMeetSession();
            if (meetSession == null) {
                Logger2.error(TAG, "No running meet session to show");
                finishWithError();
                return;
            }
            updateTitle();
            setupMeetFragment();
        } else {
            Logger2.error(TAG, "unsupported action: " + action);
            finishWithError();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.meet_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        // Session cleanup runs before controller cleanup. Dialogs are dismissed so their windows
        // do not outlive the activity.
        super.onDestroy();
        if (meetSession != null) {
            meetSession.cleanup();
        }
        if (sessionController != null) {
            sessionController.cleanup();
        }
        Logger2.debug(TAG, "onCreate");
        if (eventDialog != null)
            eventDialog.dismiss();
        if (conferenceDialog != null)
            conferenceDialog.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Shows the dial-in dialog for each of conference and event view that is set.
        if (item.getItemId() == R.id.conference_dial_in) {
            // show the matching dial-in dialog
            if (currentConference != null)
                showConferenceDialog();
            if (currentEventView != null)
                showEventDialog();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate, so currentConference and currentEventView are already set from the
        // intent and the dialogs can be rebuilt from them.
        super.onRestoreInstanceState(savedInstanceState);

        // check whether the dialog needs to be reopened
        if (savedInstanceState.getBoolean("event_dialog_showing", false))
            showEventDialog();

        if (savedInstanceState.getBoolean("conference_dialog_showing", false))
            showConferenceDialog();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);

        // save the dialog state, so we can properly close/open it later
        if (eventDialog != null) {
            // A flag is written only for a dialog that has been built, and an absent key reads as
            // false on restore.
            savedInstanceState.putBoolean("event_dialog_showing",
                    eventDialog.isShowing());
        }
        if (conferenceDialog != null) {
            savedInstanceState.putBoolean("conference_dialog_showing",
                    conferenceDialog.isShowing());
        }
    }
}
