/*
 * Singleton wrapper around the chat SDK's ChatClient: it links the client with credentials from
 * CollaborationManager, registers a push token, auto-accepts incoming chats, opens chat and
 * settings screens, and starts meets through the engine's conference service. The link outcome
 * reaches ChatCallback listeners only after push registration ends, and repo change events are
 * forwarded to ItemChangeListener listeners. Shared state ties the calls together: linking blocks
 * overlapping links, chatRepo and meetRepo come from the link or are created lazily, conference is
 * set by createOrFetchConference before joinWebMeet reads it, and progressDialog must be assigned
 * before showProgress runs.
 */
package com.evrizo.mobile.android.belrazo;

import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.chat.controller.ChatConfig;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.ToolKit;
import com.belrazo.sdk.common.impl.NotificationManagerImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.controller.MeetSessionConfig;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.repo.MeetRepo;
import com.belrazo.sdk.notification.NotificationHelper;
import com.belrazo.sdk.notification.NotificationManager;
import com.evrizo.engine.sdk.async.AsyncCompletion;
import com.evrizo.engine.sdk.async.AsyncResult;
import com.evrizo.engine.sdk.conference.Conference;
import com.evrizo.engine.sdk.conference.ConferenceFactory;
import com.evrizo.engine.sdk.conference.Frequency;
import com.evrizo.mobile.android.CollaborationManager;
import com.evrizo.mobile.android.FileCache;
import com.evrizo.mobile.android.FileInfo;
import com.evrizo.mobile.android.FileInfoResolver;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ServerUrls;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.conference.Participant;
import com.evrizo.mobile.android.logging.Logger2;
import com.evrizo.mobile.android.belrazo.model.LinkedOrganisation;
import com.evrizo.mobile.android.belrazo.model.BelrazoCredentialsDTO;
import com.evrizo.mobile.android.belrazo.push.model.Client;
import com.evrizo.mobile.android.belrazo.push.model.ProjectInfo;
import com.evrizo.mobile.android.belrazo.pushconfig.PushConfigManager;
import com.evrizo.mobile.android.network.manager.events.EventsManager;
import com.evrizo.mobile.android.contacts2.EmailDomains;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.events.model.WebMeet;
import com.evrizo.mobile.android.ui.ConferenceDialogHelper;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.adapter.EventView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

/**
 * Listens both for new collaboration credentials, which can start a link or a relink, and for chat
 * repo changes once linkChatClient or initialize registers it with the repo.
 */
public class BelrazoManager implements CollaborationManager.CollaborationListener, BaseRepo.OnRepoChangedListener<Chat> {
    static final String TAG = "f";
    /**
     * Matched against a whole unique id in toParticipants; its second alternative alone lets a
     * bare two- or three-digit value such as 123 count as a phone number.
     */
    private static final Pattern PHONE_PATTERN = Pattern.compile("((\\+[0-9]+[\\- \\.]*)?(1?[ ]*\\([0-9]+\\)[\\- \\.]*)?([0-9][0-9\\- \\.][0-9\\- \\.]+[0-9]))|([0-9]{2,3})");
    /**
     * Whole-string match tried only after PHONE_PATTERN fails, so an id that fits both is treated
     * as a phone number.
     */
    private static final Pattern EMAIL_PATTERN = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
    /**
     * Created on the first getInstance call and kept for the process; the handler and listener
     * collections below live with it.
     */
    private static BelrazoManager INSTANCE;
    /**
     * Last conference found or created by createOrFetchConference; joinWebMeet and
     * CombinedMeetObserver read it after that chain has emitted.
     */
    Conference conference;
    /**
     * True from the start of linkChatClient's SDK call until the link fails or push registration
     * ends; initialize, onCredentialsReceived and UnlinkRefreshTask skip linking while it is set.
     */
    boolean linking = false;
    /**
     * Set by startWebMeet's onNext when the server answers with success; onComplete reads it to
     * choose which callback to call.
     */
    boolean meetStarted = false;
    /**
     * Chat of the last configured controller; files picked through its add-file entry are saved to
     * it by saveFileToChat.
     */
    private Chat currentChat = null;
    private ChatRepo chatRepo = null;
    private MeetRepo meetRepo = null;
    private MeetSessionConfig meetSessionConfig = null;
    /**
     * Told once a link attempt ends; addListener refuses duplicates.
     */
    private ArrayList<ChatCallback> chatListeners = new ArrayList<>();
    /**
     * Domains applied with ChatClient.setupDomain during initialize; linkChatClient re-applies
     * domains only when the new URLs differ from this pair.
     */
    private String lastHttpsDomain = null;
    private String lastWssDomain = null;
    private ProgressDialog progressDialog;
    private ChatController chatController;
    /**
     * Credentials last used for a relink or loaded by initialize; onCredentialsReceived compares
     * new ones with these to decide on a relink.
     */
    private BelrazoCredentialsDTO credentials = null;
    /**
     * Maps a linked organisation's domain to its org id, rebuilt by updateOrgIds; used to find the
     * org of a contact outside the user's domain and to test org membership in toParticipants.
     */
    private HashMap<String, String> orgIdByUniqueId = new HashMap<>();
    /**
     * Receive the repo's create, delete and update events; a set, so each listener is registered
     * once.
     */
    private HashSet<ItemChangeListener<Chat>> chatChangeListeners = new HashSet<>();
    /**
     * Created with the singleton, so bound to the looper of the thread that first calls
     * getInstance.
     */
    private Handler handler = new Handler();
    /**
     * Accepts any individual chats still pending; posted by scheduleRefresh.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            acceptChats(getIndividualChats());
        }
    };
    /**
     * The single listener waiting to handle a chat notification until the link ends; see
     * handleBelrazoNotification.
     */
    private ChatCallback pendingListener;

    /**
     * Initializes the chat SDK with the application; only the first getInstance call reaches this.
     */
    private BelrazoManager(Application application) {
        ChatClient.initialize(application);
    }

    /**
     * Removing the pending run first collapses repeated calls: one accept pass runs, 5000 ms after
     * the latest call.
     */
    private void scheduleRefresh() {
        handler.removeCallbacks(refreshRunnable);
        handler.postDelayed(refreshRunnable, 5000);
    }

    /**
     * Starts or reuses an individual chat with the given address in the given org and opens it; an
     * empty address or org id does nothing, and an SDK error is only logged.
     */
    private void openIndividualChat(String email, String orgId, final MainFragmentActivity activity, final ContactDTO contactDTO) {
        if (TextUtils.isEmpty(email) || TextUtils.isEmpty(orgId)) {
            return;
        }

        chatRepo.startIndividualChat(orgId, email, new ApiCallback<Chat>() {
            @Override
            public void onCompleted(Chat chat) {
                Logger2.info(TAG, "1st Chat! : " + chat.getTopic());
                // The repo's own copy of the chat is looked up by id and is the one shown, not the
                // object handed to the callback.
                Chat chatItem = chatRepo.getChatById(chat.getId());
                Logger2.info(TAG, "2nd Chat! : " + chatItem.getTopic());

                openChatFragment(chatItem, activity, contactDTO);
            }

            @Override
            public void onError(int i, String s) {
                Logger2.info(TAG, "chat fail: " + s);
            }
        });
    }

    /**
     * Rebuilds the domain-to-org map from the linked organisations. A null credentials object or
     * member list keeps the old map, entries with an empty domain are skipped, and for duplicate
     * domains the later entry wins.
     */
    private void updateOrgIds(BelrazoCredentialsDTO credentials) {
        List<LinkedOrganisation> linkedOrganisationList = credentials != null ? credentials.getMembers() : null;
        if (linkedOrganisationList != null) {
            orgIdByUniqueId.clear();
            for (LinkedOrganisation organisation : linkedOrganisationList) {
                if (!TextUtils.isEmpty(organisation.getDomain())) {
                    orgIdByUniqueId.put(organisation.getDomain(), organisation.getOrgId());
                }
            }
        }
    }

    /**
     * Opens the chat named by a chat notification while the client is linked. Only notification
     * type 100 is acted on; the activity's intent extras are cleared whatever the type or link
     * state.
     */
    private void handleNotificationIntent(Intent intent, final MainFragmentActivity activity) {
        if (intent != null && BelrazoManager.getInstance(EvrizoApplication.getInstance()).isLinked()) {
            int notificationType = NotificationHelper.getValidNotificationType(intent);
            NotificationManager notificationManager = new NotificationManagerImpl();

            // chat notification
            if (notificationType == 100) {
                // Read before the fetch so the fallback below can look the chat up in the local
                // repo by this id.
                final String  boardId = intent.getStringExtra("board_id");
                notificationManager.fetchChatFromChatNotification(intent, new ApiCallback<Chat>() {
                    @Override
                    public void onCompleted(Chat chat) {
                        if (chat != null) {
                            openChatById(chat.getId(), activity, null);
                        }
                    }

                    @Override
                    public void onError(int i, String s) {

                        // When fetching the chat fails, the repo is asked again after 1000 ms for
                        // a chat with the board id; with no board id nothing opens.
                        if (!TextUtils.isEmpty(boardId)) {
                            EvrizoApplication.runOnMainThreadDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    Chat chat = BelrazoManager.getInstance(EvrizoApplication.getInstance()).getChatById(boardId);
                                    if (chat != null) {
                                        openChatById(chat.getId(), activity, null);
                                    }
                                }
                            }, 1000);
                        }
                    }
                });
            }
        }
        // Runs even for a null intent or while unlinked, so activity must not be null here.
        activity.clearIntentExtras();
    }

    /**
     * Lazily creates the singleton; the application argument is used only by the first call, which
     * initializes ChatClient.
     */
    public static BelrazoManager getInstance(Application application) {
        if (INSTANCE == null) {
            INSTANCE = new BelrazoManager(application);
        }
        return INSTANCE;
    }

    /**
     * Returns the first member with owner access, or null when there is none.
     */
    private ChatMember findOwner(List<ChatMember> memberList) {
        for (ChatMember member : memberList) {
            if (member.getAccessType() == Chat.MemberAccessType.OWNER) {
                return member;
            }
        }
        return null;
    }

    /**
     * Null when the domain has no linked organisation.
     */
    private String getOrgIdFor(String key) {
        return orgIdByUniqueId != null ? orgIdByUniqueId.get(key) : null;
    }

    /**
     * Chooses the source of the push token. If the push config has a client for the app package,
     * that client's app id and first API key plus the project's number and database URL set up a
     * secondary Firebase app; if there is no such client, the default Firebase project's instance
     * id token is sent instead.
     */
    private void registerPushToken() {
        PushConfigManager.getInstance().getClientByPackageName("com.evrizo.mobile.android.efftel", new PushConfigManager.ResultCallback<Client>() {
            @Override
            public void onSuccess(final Client client) {

                PushConfigManager.getInstance().fetchProjectInfo(new PushConfigManager.ResultCallback<ProjectInfo>() {
                    @Override
                    public void onSuccess(ProjectInfo projectInfo) {

                        String appId = client.getClientInfo().getMobilesdkAppId();
                        // Uses the first API key entry, so the client's key list must not be
                        // empty.
                        String apiKey = client.getApiKey().get(0).getCurrentKey();
                        String senderId = projectInfo.getProjectNumber();
                        String firebaseUrl = projectInfo.getFirebaseUrl();
                        Logger2.debug(TAG, projectInfo.getProjectNumber());

                        PreferenceStore.getInstance().stagePreference(PreferenceStore.PreferenceKey.BelrazoPushSenderId, senderId);
                        // Committed right away, so the stored sender id matches the project whose
                        // token is requested next; the default-project path below stores an empty
                        // one instead.
                        PreferenceStore.getInstance().commitStaged();

                        Logger2.debug(TAG, "ProjectNumber : " + senderId + " , Database URL : "
                                + firebaseUrl + " , App Id : " + appId + " , api key : " + apiKey);
                        Logger2.debug(TAG, "Setting Belrazo Push From Assets : ");
                        initSecondaryFirebase(appId, apiKey, firebaseUrl, senderId);
                    }

                    @Override
                    public void onFailure() {
                        linking = false;
                        notifyLinkSuccess();
                    }
                });
            }

            @Override
            public void onFailure() {
                // No push client found: the default Firebase project's instance id supplies the
                // token.
                FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // An unsuccessful task only logs a warning and sends no token; the link
                        // still ends as below.
                        if (!task.isSuccessful()) {
                            Logger2.warn(TAG, "getInstanceId failed", task.getException());
                        } else if (task.getResult() != null) {
                            // Get new Instance ID token
                            PreferenceStore.getInstance().stagePreference(PreferenceStore.PreferenceKey.BelrazoPushSenderId, "");
                            PreferenceStore.getInstance().commitStaged();
                            String token = task.getResult().getToken();
                            Logger2.debug(TAG, "Setting Belrazo Push From Default Firebase project : " + token);
                            sendDeviceToken(token);
                        }
                        // As after the secondary project's token: the link has ended.
                        linking = false;
                        notifyLinkSuccess();

                    }
                });
            }
        });
    }

    /**
     * True only for a non-empty org id that belongs to one of the linked organisations in the
     * domain map.
     */
    private boolean containsOrgId(String orgId) {
        return orgIdByUniqueId != null && !TextUtils.isEmpty(orgId) && orgIdByUniqueId.values().contains(orgId);
    }

    /**
     * Links ChatClient with the signed-in user's address and the client id, secret and org id from
     * the credentials. The SDK domains are set up again only if the HTTPS or WSS URL differs from
     * the last applied pair. If any of the four values is empty nothing happens: linking stays
     * false and no listener is told.
     */
    final void linkChatClient(BelrazoCredentialsDTO loginResult) {
        if (loginResult == null) {
            return;
        }

        String uniqueID = PreferenceStore.getInstance().getUserAddress();
        String clientId = loginResult.getClientId();
        String clientSecret = loginResult.getClientSecret();
        String orgId = loginResult.getOrgId();
        String httpsUrl = loginResult.getAppUrl();
        String wssUrl = loginResult.getWssUrl();
        if (!TextUtils.equals(httpsUrl, lastHttpsDomain) || !TextUtils.equals(wssUrl, lastWssDomain)) {
            ChatClient.setupDomain(null, httpsUrl, wssUrl, null);
        }

        // The client secret is logged only as a mask, or as empty when there is none.
        Logger2.debug(TAG, "uniqueId : " + uniqueID + " , clientId : " + clientId
                + " , clientSecret : " + (TextUtils.isEmpty(clientSecret) ? "" : "****")
                + " , orgId : " + orgId + " , httpsDomain : " + httpsUrl
                + " , wssDomain : " + wssUrl);

        if (!TextUtils.isEmpty(uniqueID) && !TextUtils.isEmpty(clientId) && !TextUtils.isEmpty(clientSecret) && !TextUtils.isEmpty(orgId)) {
            linking = true;
            ChatClient.linkWithUniqueId(uniqueID, clientId, clientSecret, orgId, new ApiCallback<ChatClientDelegate>() {
                @Override
                public void onCompleted(ChatClientDelegate chatClientDelegate) {
                    Logger2.info(TAG, "linked!");
                    // A null delegate leaves any earlier repos in place; the listener registration
                    // below uses whatever chatRepo then holds.
                    if (chatClientDelegate != null) {
                        chatRepo = chatClientDelegate.createChatRepo();
                        meetRepo = chatClientDelegate.createMeetRepo();
                    }

                    chatRepo.setOnChangedListener(BelrazoManager.this);

                    Logger2.debug(TAG, "added setOnChangedListener");

                    // Link success is only reported to chat listeners after push registration (the
                    // secondary project's token, or the default project's when no push client is
                    // configured); if fetching the project info fails, the link also ends and
                    // success is reported.
                    registerPushToken();

                    // Individual chats already in the repo are accepted right away; later ones
                    // arrive through onCreated.
                    acceptChats(getIndividualChats());
                }

                @Override
                public void onError(int i, String s) {
                    Logger2.info(TAG, "fail: " + s);
                    // The flag is cleared before listeners hear of the failure, so a later
                    // onCredentialsReceived can start a new link.
                    linking = false;
                    notifyLinkFailure();
                }
            });
        }
    }

    /**
     * Calls every link listener in registration order on the calling thread.
     */
    private void notifyLinkFailure() {
        for (ChatCallback listener : chatListeners) {
            listener.onFailure();
        }
    }

    /**
     * Runs on whichever thread ends push registration, a Firebase callback or a background
     * AsyncTask thread; the pending notification listener moves its work to the main thread
     * itself.
     */
    private void notifyLinkSuccess() {
        for (ChatCallback listener : chatListeners) {
            listener.onSuccess();
        }
    }

    /**
     * Builds a controller for the chat, configures it, and adds its fragment to the activity with
     * the chat, its id, topic and contact in the arguments.
     */
    private void openChatFragment(Chat chatItem, final MainFragmentActivity activity, ContactDTO contactDTO) {

        chatController = ChatClient.getClientDelegate().createChatController(chatItem);
        configureChatController(chatController, activity, chatItem);


        Fragment chatFragment = chatController.createChatFragment();

        // An argument bundle the SDK already set is reused, so its entries stay next to the added
        // keys.
        Bundle bundle = chatFragment.getArguments();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putParcelable("chatObj", chatItem);
        bundle.putString("chatId", chatItem.getId());
        bundle.putString("chatTitle", chatItem.getTopic());
        bundle.putParcelable("contactDTO", contactDTO);
        chatFragment.setArguments(bundle);
        activity.addChatFragment(chatFragment);
    }

    /**
     * Records the chat as current and enables emoji, favorites and file attachments, adding one
     * extra entry that opens the system file picker. The action listener registered here routes
     * the chat screen's search and settings buttons to openChatTool with the activity of this
     * call.
     */
    private void configureChatController(ChatController chatController, final MainFragmentActivity activity, Chat chat) {
        currentChat = chat;
        ChatConfig config = new ChatConfig();

        config.setEmojiEnabled(true);
        config.setFavoriteEnabled(true);
        config.setAddFileEnabled(true);

        ChatConfig.AddFileEntry addMyComputerFileEntry = new ChatConfig.AddFileEntry();
        addMyComputerFileEntry.setIconDrawableRes(R.drawable.ic_content_share_cloud);
        addMyComputerFileEntry.setLabelStringRes(R.string.file_label);

        addMyComputerFileEntry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Logger2.debug("File", "Google drive clicked");
                pickFiles(activity);
            }
        });
        ArrayList<ChatConfig.AddFileEntry> addFileEntryList = new ArrayList<>();
        addFileEntryList.add(addMyComputerFileEntry);

        config.setExtraAddFileEntries(addFileEntryList);
        // The location picker's map and places (no Google Maps SDK: the Google choice runs on the
        // platform's location services).
        config.setMapType(ChatConfig.MapType.GOOGLE_MAP);
        chatController.setChatConfig(config);
        com.belrazo.sdk.common.impl.ActionListenerManager.getInstance().putObject(null,
                com.belrazo.sdk.common.impl.ActionListenerManager.TAG_CHAT_SETTINGS_CONTROLLER,
                new com.belrazo.sdk.common.ActionListener<Chat>() {
                    @Override
                    public void onAction(View view, Chat shown) {
                        openChatTool(view, shown, activity);
                    }
                });
    }

    /** The chat screen's search and settings buttons: in-chat search, or the settings with mute and members. */
    private void openChatTool(View view, Chat shown, MainFragmentActivity activity) {
        // Only the search button opens in-chat search; any other view opens the settings dialog.
        if (view.getId() == R.id.btn_chat_search) {
            activity.startActivity(new Intent(activity, SearchChatActivity.class).putExtra("chatObj", shown));
            return;
        }
        ChatSettingsFragment settings = new ChatSettingsFragment();
        Bundle args = new Bundle();
        args.putParcelable("chatObj", shown);
        settings.setArguments(args);
        // Its results (left, deleted) go to the menu's screen under the chat screen (Rooms, Chats, Contacts),
        // which closes the chat and leaves it.
        settings.setTargetFragment(activity.getSupportFragmentManager().findFragmentByTag("main"),
                com.evrizo.mobile.android.ui.fragments.RoomsFragment.chatRequestCode);
        settings.show(activity.getSupportFragmentManager(), "chat_settings");
    }

    /**
     * Reuses the secondary Firebase app if it already exists, otherwise initializes it with the
     * given options, then fetches a token for the sender id. If the fetch throws IOException no
     * token is sent, but the link still ends and success is reported.
     */
    private void initSecondaryFirebase(final String appId, final String apiKey, final String databaseUrl, final String senderId) {
        FirebaseOptions.Builder builder = new FirebaseOptions.Builder();
        builder.setApplicationId(appId);
        builder.setApiKey(apiKey);
        builder.setDatabaseUrl(databaseUrl);
        FirebaseOptions firebaseOptions = builder.build();

        FirebaseApp firebaseApp = null;
        try {
            // getInstance throws IllegalStateException when no app has this name; that case falls
            // through to initialization.
            firebaseApp = FirebaseApp.getInstance("secondary");
        } catch (IllegalStateException ignored) {
        }
        if (firebaseApp == null) {
            FirebaseApp.initializeApp(EvrizoApplication.getInstance(), firebaseOptions, "secondary");
        }

        android.os.AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // A blocking network call, which is why it runs through AsyncTask.execute
                    // instead of on the calling thread.
                    String deviceToken = FirebaseInstanceId.getInstance().getToken(senderId, "FCM");
                    Logger2.debug(TAG, "deviceToken : " + deviceToken);
                    sendDeviceToken(deviceToken);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                linking = false;
                notifyLinkSuccess();
            }
        });
    }

    /**
     * Shows or hides progressDialog after delay milliseconds on the main thread, setting the
     * message in both cases. progressDialog must already be assigned, as startWebMeet and
     * startMeetWithParticipants do before calling this.
     */
    final void showProgress(final boolean show, int delay, final String message) {
        EvrizoApplication.runOnMainThreadDelayed(new Runnable() {
            @Override
            public void run() {

                progressDialog.setMessage(message);

                if (show) {
                    progressDialog.show();
                } else {
                    progressDialog.dismiss();
                }
            }
        }, delay);
    }

    public void addChatChangeListener(ItemChangeListener<Chat> listener) {
        chatChangeListeners.add(listener);
    }

    /**
     * Accepts a chat not yet accepted; the request's outcome is ignored. The repo comes from
     * getChatRepo, so this needs a linked client.
     */
    public void acceptChatIfNeeded(Chat chat) {

        if (!chat.isAccepted()) {
            BelrazoManager.getInstance(EvrizoApplication.getInstance()).getChatRepo().acceptChat(chat, new ApiCallback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {

                }

                @Override
                public void onError(int i, String s) {

                }
            });
        }

    }

    /**
     * Null or empty lists do nothing.
     */
    public void acceptChats(List<Chat> chats) {
        if (chats != null && chats.size() > 0) {
            for (Chat chat : chats) {
                acceptChatIfNeeded(chat);
            }
        }
    }

    /**
     * Builds a one hour conference starting five minutes from now, for example created at 14:02 it
     * runs 14:07 to 15:07, and creates it through the engine. Emits the created conference and
     * completes, or errors with the service's error; with no answer within 30 seconds the timeout
     * errors instead. The work starts only when subscribed, which lets createOrFindConference skip
     * it.
     */
    public Observable<Conference> createConference2(final List<Participant> participants, final String binderId, final String name) {
        return Observable.create(new ObservableOnSubscribe<Conference>() {
            @Override
            public void subscribe(final ObservableEmitter<Conference> emitter) throws Exception {

                Logger2.info("startNewConference2", "Sub" + participants.size() + " , binderId : " + binderId);
                Calendar calendarStart = Calendar.getInstance();
                calendarStart.add(Calendar.MINUTE, 5);
                Calendar calendarEnd = Calendar.getInstance();
                calendarEnd.setTime(calendarStart.getTime());
                calendarEnd.add(Calendar.HOUR, 1);

                calendarStart.setTime(calendarStart.getTime());
                calendarEnd.setTime(calendarEnd.getTime());

                Conference conference = ConferenceFactory.getNewConference();
                conference.setEndTime(calendarEnd.getTime());
                conference.setStartTime(calendarStart.getTime());
                conference.setTimezone(TimeZone.getDefault().getID());
                if (!TextUtils.isEmpty(binderId)) {
                    conference.setBinderId(binderId);
                }
                conference.setName(name);

                conference.setSMSTimeout(5);
                conference.setReminderTimeout(0);
                conference.setFrequency(Frequency.Never);

                // Participants are appended to the conference's own list in the given order.
                for (Participant participant : participants) {
                    Logger2.info("Parts", participant.toString());
                    conference.getParticipants().add(participant);
                }

                EvrizoApplication.getInstance().getSession().getEngine().getConferenceService().createConference(conference, new AsyncCompletion<Conference>() {
                    @Override
                    public void onSuccess(AsyncResult<Conference> result) {
                        Logger2.debug(TAG, "startNewConference2 conference created : " + result.getResult().getMeetId());
                        emitter.onNext(result.getResult());
                        emitter.onComplete();
                    }

                    @Override
                    public void onFailure(Throwable error) {
                        Logger2.debug(TAG, "startNewConference2 conference creation failed : " + error.getMessage());
                        emitter.onError(error);
                    }
                });
            }
        }).timeout(30, TimeUnit.SECONDS);
    }

    /**
     * Cleans up the last created chat controller, if any.
     */
    public void cleanupController() {
        if (chatController != null) {
            chatController.cleanup();
        }
    }

    /**
     * Asks the server for the conference's web meet under the conference URI plus the id and
     * webmeet, mapping the JSON body to WebMeetResponse with Gson. With no conference URI nothing
     * is emitted, so the 30-second timeout ends the stream with an error.
     */
    public Observable<WebMeetResponse> fetchWebMeet(final String conferenceId) {
        return Observable.create(new ObservableOnSubscribe<WebMeetResponse>() {
            @Override
            public void subscribe(final ObservableEmitter<WebMeetResponse> emitter) throws Exception {

                Uri baseUrl = ServerUrls.conferenceUri();
                if (baseUrl == null) {
                    return;
                }
                Uri.Builder builder = baseUrl.buildUpon();
                builder.appendPath(conferenceId);
                builder.appendPath("webmeet");
                Logger2.info("startWebMeet", builder.toString());
                JsonObjectRequest request = new JsonObjectRequest(builder.toString(), null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {

                                Logger2.info("Json", response.toString());
                                Gson gson = new Gson();

                                emitter.onNext(gson.fromJson(response.toString(), WebMeetResponse.class));
                                emitter.onComplete();
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Volley's error is unwrapped to its cause before it reaches the
                                // subscriber.
                                emitter.onError(error.getCause());
                            }
                        }
                ) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Map<String, String> headers = new HashMap<>();
                        headers.put("Accept", "application/json");
                        return headers;
                    }
                };
                // The request is queued on the shared Volley queue; its listeners then drive the
                // emitter.
                EvrizoApplication.getInstance().getDatabase().getRequestQueue().add(request);
            }
        }).timeout(30, TimeUnit.SECONDS);
    }

    /**
     * Resolves the picked files and saves them to the current chat through a background task.
     */
    public void processAttachments(Intent data, Context context) {

        new FileUploadTask(data, context).execute();
    }

    /**
     * Opens an individual chat with a contact. A contact in the user's own domain is opened in the
     * user's org; otherwise the org comes from the linked organisations by email domain. Nothing
     * happens when the chat repo is unavailable.
     */
    public void startChatWithContact(String email, final MainFragmentActivity activity, final ContactDTO contactDTO) {
        if (getChatRepo() == null) {
            return;
        }


        final String userDomain = PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.UserDomain, "");
        if (EmailDomains.isSameDomain(email, userDomain)) {
            String myOrgId = PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.CollaborationOrgId, "");
            openIndividualChat(email, myOrgId, activity, contactDTO);
        } else {
            final String domain = EmailDomains.extractDomain(email);
            final String contactOrgId = getOrgIdFor(domain);
            if (!TextUtils.isEmpty(contactOrgId)) {
                openIndividualChat(email, contactOrgId, activity, contactDTO);
            } else {
                // Registered with the activity; each credentials delivery refreshes the org map
                // before the lookup, and the chat opens only if the domain now has an org.
                CollaborationManager.addListener(new CollaborationManager.CollaborationListener() {
                    @Override
                    public void onStatusChanged(int stringId, String message) {

                    }

                    @Override
                    public void onCredentialsReceived(BelrazoCredentialsDTO credentialsDTO) {
                        updateOrgIds(credentialsDTO);
                        String orgId = getOrgIdFor(domain);
                        if (!TextUtils.isEmpty(orgId)) {
                            openIndividualChat(email, orgId, activity, contactDTO);
                        }
                    }
                }, activity);
            }
        }
    }

    /**
     * Creates a group chat, tags it, invites the members into the user's own org, and opens the
     * chat only after the invitation succeeds; errors at either step are dropped without notice.
     */
    public void createGroupChat(String groupName, final List<String> userMems, final MainFragmentActivity activity) {
        ChatRepo chatRepo = getChatRepo();
        if (chatRepo == null) {
            return;
        }
        final List<String> memberList = userMems;
        chatRepo.createGroupChat(groupName, new ApiCallback<Chat>() {
            @Override
            public void onCompleted(final Chat chat) {

                chat.getTags().put("MITEL_BINDER_TYPE", "MITEL_STREAM");
                // The user's org id is read from preferences, with an empty default.
                chat.getChatDetail().inviteMembers(PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.CollaborationOrgId, ""), memberList, new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void v) {
                        chatController = ChatClient.getClientDelegate().createChatController(chat);
                        configureChatController(chatController, activity, chat);
                        Fragment chatFragment = chatController.createChatFragment();

                        Bundle bundle = chatFragment.getArguments();
                        if (bundle == null) {
                            bundle = new Bundle();
                        }
                        bundle.putParcelable("chatObj", chat);
                        bundle.putString("chatId", chat.getId());
                        bundle.putString("chatTitle", chat.getTopic());
                        chatFragment.setArguments(bundle);
                        activity.addChatFragment(chatFragment);
                    }

                    @Override
                    public void onError(int i, String s) {
                    }
                });
            }

            @Override
            public void onError(int i, String s) {

            }
        });

    }

    /**
     * Null for an empty id, an unavailable repo or an id the repo does not know.
     */
    public Chat getChatById(String chatId) {
        if (!TextUtils.isEmpty(chatId)) {
            ChatRepo chatRepo = getChatRepo();
            if (chatRepo != null) {
                Chat chat = chatRepo.getChatById(chatId);

                if (chat != null) {
                    return chat;
                }
            }
        }
        return null;
    }

    /**
     * Converts chat members into conference participants. Members in the owner's org or in a
     * linked org are identified by unique id; for others the unique id is tried as a phone number,
     * then as an email, and if neither matches only the name is kept. A null list or a list
     * without an owner gives an empty list.
     */
    public List<Participant> toParticipants(List<ChatMember> memberList) {
        List<Participant> participants = new ArrayList<>();
        if (memberList == null) {
            return participants;
        }

        User owner = findOwner(memberList);
        if (owner == null) {
            return participants;
        }


        String ownerOrgId = owner.getOrgId();
        Participant participant;
        for (User member : memberList) {
            participant = new Participant();
            participant.setFirstName(member.getFirstName());
            participant.setLastName(member.getLastName());

            if (TextUtils.equals(member.getOrgId(), ownerOrgId) || containsOrgId(member.getOrgId())) {
                participant.setId(member.getUniqueId());
            } else {
                String uniqueId = member.getUniqueId();
                Matcher nmbrMatcher = PHONE_PATTERN.matcher(uniqueId);
                Matcher emailMatcher = EMAIL_PATTERN.matcher(uniqueId);

                if (nmbrMatcher.matches()) {
                    // For example a unique id of 123 matches the phone pattern and is stored with
                    // its formatting stripped.
                    participant.setMobilePhone(EvrizoUtils.stripPhoneFormatting(uniqueId));
                } else if (emailMatcher.matches()) {
                    participant.setEmail(uniqueId);
                }
            }

            participants.add(participant);
        }

        return participants;
    }

    /**
     * Created lazily and only once the client is linked; this method sets no change listener on
     * the repo it creates.
     */
    public ChatRepo getChatRepo() {
        if (chatRepo == null && ChatClient.isLinked()) {
            chatRepo = ChatClient.getClientDelegate().createChatRepo();

        }
        return chatRepo;
    }

    /**
     * Null for an empty id, no repo or an unknown chat.
     */
    public String getChatTopic(String chatId) {
        String chatTopic = null;
        if (!TextUtils.isEmpty(chatId)) {
            ChatRepo chatRepo = getChatRepo();
            if (chatRepo != null) {
                Chat chat = chatRepo.getChatById(chatId);
                chatTopic = chat != null ? chat.getTopic() : null;
            }
        }
        return chatTopic;
    }

    /**
     * Keeps only the repo's individual chats; empty when there is no repo.
     */
    public List<Chat> getIndividualChats() {
        List<Chat> chats = new ArrayList<>();
        BaseRepo<Chat> repo = getChatRepo();
        if (repo != null) {
            for (Chat chat : repo.getList()) {
                if (chat.isIndividualChat()) {
                    chats.add(chat);
                }
            }
        }
        return chats;
    }

    /**
     * A new list holding every chat in the repo, so callers can change the list without touching
     * the repo's.
     */
    public List<Chat> getAllChats() {
        List<Chat> chats = new ArrayList<>();
        BaseRepo<Chat> repo = getChatRepo();
        if (repo != null) {
            chats.addAll(repo.getList());
        }
        return chats;
    }

    /**
     * Wraps the engine's future for all conferences; fromFuture waits on it when subscribed.
     */
    public Observable<AsyncResult<List<Conference>>> fetchConferences() {
        return Observable.fromFuture(EvrizoApplication.getInstance().getSession().getEngine().getConferenceService().getConferences(null));
    }

    /**
     * Finds or creates the binder's conference, stores it in conference, and yields its meet id:
     * directly if the conference already has one, otherwise from the server's web meet endpoint.
     */
    public Observable<WebMeetResponse> createOrFetchConference(String binderId, String name, List<Participant> participants) {
        return createOrFindConference(binderId, name, participants).flatMap(new Function<Conference, ObservableSource<WebMeetResponse>>() {
                    @Override
                    public ObservableSource<WebMeetResponse> apply(final Conference conference) throws Exception {
                        BelrazoManager.this.conference = conference;
                        if (TextUtils.isEmpty(conference.getMeetId())) {
                            return fetchWebMeet(conference.getId());
                        } else {
                            // Locally built responses leave code null; only data is read
                            // downstream.
                            return Observable.just(new WebMeetResponse(new MeetIdPayload(conference.getMeetId())));
                        }
                    }
                });
    }

    /**
     * Returns 49 when the rooms or collaboration feature is on, else 0.
     */
    public int getCollaborationFeatures() {
        int BELRAZO_CHAT = 0;
        if (PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureRooms, false) ||
                PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureCollaboration, false)) {
            BELRAZO_CHAT = 49;
        }
        return BELRAZO_CHAT;
    }

    /**
     * Reads the conference's meet id two seconds after subscription, bounded by a 30-second
     * timeout.
     */
    public Observable<String> fetchMeetId(String conferenceId) {
        return Observable.create(new ConferenceMeetIdSupplier(this, conferenceId)).timeout(30, TimeUnit.SECONDS);
    }

    /**
     * Created lazily like the chat repo, and only once the client is linked.
     */
    public MeetRepo getMeetRepo() {
        if (meetRepo == null && ChatClient.isLinked()) {
            meetRepo = ChatClient.getClientDelegate().createMeetRepo();
        }
        return meetRepo;
    }

    /**
     * Built once and cached: video and annotation on; telephony, VoIP, auto-join VoIP, invites,
     * meet links and meet id off.
     */
    public MeetSessionConfig getMeetSessionConfig() {
        if (meetSessionConfig == null) {
            meetSessionConfig = new MeetSessionConfig();
            meetSessionConfig.setTelephonyEnabled(false);
            meetSessionConfig.setVoIPEnabled(false);
            meetSessionConfig.setVideoEnabled(true);
            meetSessionConfig.setAutoJoinVoIPEnabled(false);
            meetSessionConfig.setInviteParticipantEnabled(false);
            meetSessionConfig.setMeetLinkEnabled(false);
            meetSessionConfig.setAnnotationEnabled(true);
            meetSessionConfig.setMeetIDEnabled(false);
            meetSessionConfig.setMapType(ChatConfig.MapType.GOOGLE_MAP);
        }
        return meetSessionConfig;
    }

    /**
     * Emits the first conference of the binder that has started or starts within ten minutes, else
     * completes empty; an empty binder id or a null result also gives an empty stream.
     */
    public Observable<Conference> findExistingMeet(final String binderId) {
        return fetchConferences().flatMap(new Function<AsyncResult<List<Conference>>, ObservableSource<Conference>>() {
            @Override
            public ObservableSource<Conference> apply(AsyncResult<List<Conference>> listAsyncResult) throws Exception {
                if (listAsyncResult.getResult() != null && !TextUtils.isEmpty(binderId)) {

                    for (Conference conference : listAsyncResult.getResult()) {

                        if (conference.getBinderId().equals(binderId)) {

                            // started already or starts within the next ten minutes
                            if (conference.getStartTime().getTime() - (10 * 60 * 1000) <= System.currentTimeMillis()) {
                                Logger2.info("MeetNow", "has meet");
                                return Observable.just(conference);
                            }
                        }
                    }
                }

                return Observable.empty();
            }
        });
    }

    // the existing meet of the binder if there is one, else a newly created conference
    public Observable<Conference> createOrFindConference(final String binderId, final String name, List<Participant> participants) {
        // concat subscribes to the creation only after the search completes empty, and take(1)
        // stops after the first conference, so a found meet never triggers a create.
        return Observable.concat(findExistingMeet(binderId), createConference2(participants, binderId, name)).take(1L);
    }

    public List<Chat> getGroupChats() {
        List<Chat> chats = new ArrayList<>();
        BaseRepo<Chat> repo = getChatRepo();
        if (repo != null) {
            for (Chat chat : repo.getList()) {
                if (!chat.isIndividualChat()) {
                    chats.add(chat);
                }
            }
        }
        return chats;
    }

    /**
     * Counts chats with unread items, not messages: unread counts of 5, 0 and 2 give 2.
     */
    public int countUnreadChats() {
        int count = 0;
        BaseRepo<Chat> repo = getChatRepo();
        if (repo != null) {
            for (Chat chat : repo.getList()) {
                if (chat.getUnreadFeedCount() > 0)
                    count++;
            }
        }
        return count;
    }

    @Override
    public void onStatusChanged(int stringId, String message) {
    }

    /**
     * Refreshes the org map, then chooses between link and relink. When linked, changed
     * credentials or a profile unique id that no longer matches the user's address store the new
     * credentials and unlink, and UnlinkCallback links again. When unlinked with no link running
     * it links directly, without updating the stored credentials.
     */
    @Override
    public void onCredentialsReceived(BelrazoCredentialsDTO credentialsDTO) {
        updateOrgIds(credentialsDTO);
        if (ChatClient.isLinked()) {
            String uniqueId = null;
            if (ChatClient.getMyProfile() != null) {
                uniqueId = ChatClient.getMyProfile().getUniqueId();
            }

            // A null stored credentials object always counts as changed.
            boolean equal = credentials != null && credentials.equals(credentialsDTO);
            equal = equal && TextUtils.equals(uniqueId, PreferenceStore.getInstance().getUserAddress());

            if (!equal) {
                credentials = credentialsDTO;
                ChatClient.unlink(new UnlinkCallback(BelrazoManager.this, credentialsDTO));
            }
        } else if (!linking) {
            linkChatClient(credentialsDTO);
        }
    }

    /**
     * Routes a chat notification. Intents without extras, non-chat messages or a null activity are
     * ignored. When linked it is handled now; otherwise the progress indicator shows and the
     * handling waits for the link's outcome.
     */
    public void handleBelrazoNotification(Intent intent, final MainFragmentActivity activity) {
        if (intent != null && intent.getExtras() != null) {
            if (NotificationHelper.isBelrazoMessage(intent)) {
                if (activity != null) {
                    if (isLinked()) {
                        handleNotificationIntent(intent, activity);
                    } else  {
                        activity.setProgressVisible(true);

                        // Only one pending listener is kept; a later notification that arrives
                        // while still unlinked replaces it with one holding the new intent and
                        // activity.
                        if (pendingListener != null) {
                            removeChatListener(pendingListener);
                        }
                        pendingListener = new ChatCallback() {
                            @Override
                            public void onSuccess() {
                                // Inside these lambdas this is the anonymous ChatCallback, so each
                                // removal takes out this listener.
                                EvrizoApplication.runOnMainThread(() -> {
                                    activity.setProgressVisible(false);
                                    handleNotificationIntent(intent, activity);
                                    removeChatListener(this);
                                });
                            }

                            @Override
                            public void onFailure() {

                                EvrizoApplication.runOnMainThread(()->{
                                    activity.setProgressVisible(false);
                                    activity.clearIntentExtras();
                                    removeChatListener(this);
                                });

                            }
                        };

                        addListener(pendingListener);
                    }
                }
            }
        }
    }

    /**
     * Loads the stored credentials, which must not be null, applies their domains when both URLs
     * are set, and finally registers this manager for new credentials.
     */
    public void initialize(Context context) {
        credentials = CollaborationManager.getInstance().loadCredentials();
        lastHttpsDomain = credentials.getAppUrl();
        lastWssDomain = credentials.getWssUrl();

        if (!TextUtils.isEmpty(lastHttpsDomain) && !TextUtils.isEmpty(lastWssDomain)) {
            ChatClient.setupDomain(null, lastHttpsDomain, lastWssDomain, null);
        }

        // Not linked yet and not linking: link with the stored credentials. If the session already
        // exists, only push, the repo listener and a delayed chat accept are set up; while a link
        // runs, or with no credentials yet, push waits for the link (the SDK core is not up).
        if (!ChatClient.isLinked() && !linking && !TextUtils.isEmpty(credentials.getClientId())) {
            linkChatClient(credentials);
        } else if (ChatClient.isLinked()) {
            registerPushToken();

            BaseRepo<Chat> repo = getChatRepo();
            if (repo != null) {
                repo.setOnChangedListener(this);
                Logger2.debug(TAG, "added setOnChangedListener");
            }

            scheduleRefresh();
        }
        CollaborationManager.addListener(this, context);
    }

    /**
     * Invites users into the user's own org for a known chat; unknown chats are skipped and the
     * result is only logged.
     */
    public void inviteMembers2(String chatId, List<String> userMems) {
        ChatRepo chatRepo = getChatRepo();
        if (chatRepo != null) {
            Chat chat = chatRepo.getChatById(chatId);
            if (chat != null) {
                chat.getChatDetail().inviteMembers(PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.CollaborationOrgId, ""), userMems, new ApiCallback<Void>() {
                    @Override
                    public void onCompleted(Void v) {
                        Logger2.info(TAG, "invite ok");
                    }

                    @Override
                    public void onError(int i, String s) {
                        Logger2.info(TAG, "invite fail");
                    }
                });
            }
        }
    }

    /**
     * Delegates to ChatClient; many methods here return early or yield nothing while it is false.
     */
    public boolean isLinked() {
        return ChatClient.isLinked();
    }

    /**
     * Starts the web meet of a calendar event when the rooms or collaboration feature is on;
     * otherwise it returns without calling back. A RESPONSE_SUCCESS answer sets the meet id on the
     * event view and opens the meet screen. On completion the callback learns whether that
     * happened; on error it gets a failure.
     */
    public void startWebMeet(EventView eventView, final MainFragmentActivity activity, final MeetCallback callback) {
        boolean belrazoEnabled = PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureCollaboration, false)
                || PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureRooms, false);

        if (!belrazoEnabled) {
            return;
        }

        final boolean notifyRequest = callback != null;

        progressDialog = new ProgressDialog(activity);

        showProgress(true, 0, activity.getString(R.string.starting_meet));

        // Reset per call because onComplete decides success from it.
        meetStarted = false;

        // Scheduled on an io thread and observed on the main thread, where the meet screen is
        // started.
        EventsManager.getInstance(EvrizoApplication.getInstance())
                .scheduleWebMeet(eventView.getEventId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<WebMeet>() {
                    @Override
                    public void onError(Throwable e) {
                        Logger2.debug("amk", "startWebMeet onNext() : " + e.getLocalizedMessage());
                        showProgress(false, 0, "");
                        if (notifyRequest) {
                            callback.onFailure();
                        }
                    }

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(WebMeet webMeet) {
                        Logger2.debug("amk", "startWebMeet onNext() : " + webMeet.code);

                        if (TextUtils.equals(webMeet.code, "RESPONSE_SUCCESS")) {
                            String meetId = webMeet.data.getMeetId();
                            eventView.setBelrazoMeetId(meetId);
                            MeetActivity.startJoinWithEvent(activity, meetId, eventView);
                            meetStarted = true;
                        }

                    }

                    @Override
                    public void onComplete() {
                        showProgress(false, 0, "");
                        if (notifyRequest) {
                            if (meetStarted) {
                                callback.onSuccess();
                            } else {
                                callback.onFailure();
                            }
                        }
                    }
                });
    }


    /**
     * Looks the meet id up among the user's meets and joins the match with the given conference.
     * With no meet repo nothing happens and the callback is never called; a null list, no match or
     * an error gives onFailure.
     */
    public void joinMeet(final String meetId, final Conference conference, final MainFragmentActivity activity, final MeetCallback callback) {
        final boolean notifyRequest = callback != null;

        MeetRepo meetRepo = getMeetRepo();
        if (meetRepo != null) {
            meetRepo.fetchMeets(new ApiCallback<List<Meet>>() {
                @Override
                public void onCompleted(List<Meet> meetList) {
                    boolean success = false;

                    if (meetList != null) {
                        for (Meet meet : meetList) {
                            if (TextUtils.equals(meet.getID(), meetId)) {
                                success = true;
                                // Only the first meet with the id is joined.
                                MeetActivity.startJoinWithConference(activity, meet, conference);
                                break;
                            }
                        }
                    } else {
                        Logger2.info(TAG, "meets list is null");
                    }

                    if (notifyRequest) {
                        if (success) {
                            callback.onSuccess();
                        } else {
                            callback.onFailure();
                        }
                    }
                }

                @Override
                public void onError(int i, String s) {
                    if (notifyRequest) {
                        callback.onFailure();
                    }
                }
            });
        }
    }

    /**
     * Shows progress, resolves the binder's meet id through joinWebMeet on an io thread and hands
     * it to CombinedMeetObserver on the main thread.
     */
    public void startMeetWithParticipants(String binderId, String name, List<Participant> participants, final MainFragmentActivity activity, final ConferenceCallback callback) {
        progressDialog = new ProgressDialog(activity);
        showProgress(true, 0, activity.getString(R.string.starting_meet));

        joinWebMeet(binderId, name, participants).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new CombinedMeetObserver(BelrazoManager.this, activity, callback));
    }

    /**
     * Opens a known chat, accepting it first if needed; an unknown id or unavailable repo does
     * nothing.
     */
    public void openChatById(String chatId, final MainFragmentActivity activity, final ContactDTO contactDTO) {
        ChatRepo chatRepo = getChatRepo();
        if (chatRepo != null) {
            Chat chat = chatRepo.getChatById(chatId);
            if (chat != null) {
                acceptChatIfNeeded(chat);
                chatController = ChatClient.getClientDelegate().createChatController(chat);
                configureChatController(chatController, activity, chat);
                Fragment chatFragment = chatController.createChatFragment();

                Bundle bundle = chatFragment.getArguments();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putParcelable("chatObj", chat);
                bundle.putString("chatId", chat.getId());
                bundle.putString("chatTitle", chat.getTopic());
                bundle.putParcelable("contactDTO", contactDTO);
                chatFragment.setArguments(bundle);
                activity.addChatFragment(chatFragment);
            }
        }
    }

    /**
     * New chats are accepted before listeners hear of them.
     */
    @Override
    public void onCreated(List<Chat> data) {
        Logger2.debug(TAG, "onCreated");
        getInstance(EvrizoApplication.getInstance()).acceptChats(data);
        for (ItemChangeListener<Chat> listener : chatChangeListeners) {
            listener.onCreated(data);
        }
    }

    @Override
    public void onDeleted(List<Chat> data) {
        Logger2.debug(TAG, "onDeleted");
        for (ItemChangeListener<Chat> listener : chatChangeListeners) {
            listener.onDeleted(data);
        }
    }

    @Override
    public void onUpdated(List<Chat> data) {
        Logger2.debug(TAG, "onUpdated");
        for (ItemChangeListener<Chat> listener : chatChangeListeners) {
            listener.onUpdated(data);
        }
    }

    /**
     * Opens the system chooser for any openable content, allowing several files; the result
     * returns to the activity under request code 42.
     */
    public void pickFiles(MainFragmentActivity activity) {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.setType("*/*");

        activity.startActivityForResult(Intent.createChooser(intent, "Kittens!"), 42);
    }

    /** A chat deleted or left in its settings over Chats or Contacts: the chat screen closes, then the chat is left. */
    public void onChatSettingsResult(MainFragmentActivity activity, Intent data) {
        // Only a result flagged delete acts; other results and null data do nothing.
        if (data != null && data.getBooleanExtra("delete", false)) {
            activity.popDetailFragment();
            // The chat is left 400 ms after the detail screen is popped.
            EvrizoApplication.runOnMainThreadDelayed(() -> leaveChat(data.getParcelableExtra("chatObj")), 400);
        }
    }

    /**
     * Uses a fresh repo from the SDK delegate; the result is only logged.
     */
    public void leaveChat(Chat chat) {
        ChatClient.getClientDelegate().createChatRepo().deleteOrLeaveChat(chat, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                Logger2.debug(TAG, "removeChat completed ");
            }

            @Override
            public void onError(int errorCode, String s) {
                Logger2.info(TAG, "removeChat error " + s + " " + errorCode);
            }
        });
    }

    public void removeChatListener(ChatCallback listener) {
        chatListeners.remove(listener);
    }

    public void removeChatChangeListener(ItemChangeListener<Chat> listener) {
        chatChangeListeners.remove(listener);
    }

    /**
     * Detaches the manager from the repo so repo events stop reaching chatChangeListeners.
     */
    public void clearRepoListener() {
        BaseRepo<Chat> repo = getChatRepo();
        if (repo != null) {
            repo.setOnChangedListener(null);
            Logger2.debug(TAG, "removed setOnChangedListener");
        }
    }

    /**
     * Without an SDK delegate the token is dropped.
     */
    public void sendDeviceToken(String deviceToken) {
        ChatClientDelegate chatClientDelegate = ChatClient.getClientDelegate();
        if (chatClientDelegate != null) {
            com.belrazo.sdk.notification.NotificationManager notificationManager = chatClientDelegate.getNotificationManager();
            notificationManager.setNotificationDeviceToken(deviceToken);
            Logger2.debug(TAG, "After setting token : " + deviceToken);
        }
    }

    /**
     * Without a current chat nothing happens and the callback is never called.
     */
    public void saveFileToChat(final String fileName, final String fileId, final ApiCallback<Void> callback) {
        if(currentChat != null) {
            ToolKit.saveFileToChat(currentChat, fileId, fileName, callback);
        }
    }

    /**
     * Adds a link-outcome listener unless that same instance is already registered.
     */
    public void addListener(ChatCallback listener) {
        if (!chatListeners.contains(listener)) {
            chatListeners.add(listener);
        }
    }

    /**
     * Resolves the binder's meet id: from the web meet response when it carries one, otherwise by
     * reading it from the stored conference, which relies on conference having been set in
     * createOrFetchConference.
     */
    public Observable<String> joinWebMeet(final String binderId, final String name, final List<Participant> participants) {
        return createOrFetchConference(binderId, name, participants).flatMap(new Function<WebMeetResponse, ObservableSource<String>>() {
            @Override
            public ObservableSource<String> apply(final WebMeetResponse webMeetResponse) throws Exception {
                if (webMeetResponse.data != null && webMeetResponse.data.meetId != null) {
                    return Observable.create(new ObservableOnSubscribe<String>() {
                        @Override
                        public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                            String meetId = webMeetResponse.data.meetId;
                            Logger2.debug(TAG, "joinWebMeet meetid : " + meetId);
                            emitter.onNext(meetId);
                            emitter.onComplete();
                        }
                    });
                } else {
                    return fetchMeetId(conference.getId());
                }
            }
        });
    }

    /**
     * Gson maps the meet_id field to meetId.
     */
    public class MeetIdPayload {
        @SerializedName("meet_id")
        public String meetId;

        public MeetIdPayload(String value) {
            meetId = value;
        }
    }

    /**
     * Body of the web meet request, with code and data filled by Gson; locally built instances
     * have a null code.
     */
    public class WebMeetResponse {
        @SerializedName("code")
        public String code;

        @SerializedName("data")
        public MeetIdPayload data;

        public WebMeetResponse(MeetIdPayload data) {
            this.data = data;
        }

        @Override
        public String toString() {
            // Prints the code and meet id, or null when data is missing.
            return code + " : " + (data != null ? data.meetId : "null");
        }
    }

    /**
     * Told when a link attempt ends.
     */
    public interface ChatCallback {
        void onSuccess();

        void onFailure();
    }


    /**
     * Outcome of joining or starting one meet.
     */
    public interface MeetCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Outcome of startMeetWithParticipants or BelrazoMeetLauncher.launchMeet.
     */
    public interface ConferenceCallback {
        void onSuccess();

        void onFailure();
    }

    /**
     * Shows a non-cancelable progress dialog, resolves each picked URI to file info in the
     * background, then on the main thread saves each valid file to the current chat.
     */
    private class FileUploadTask extends AsyncTask<Void, Void, ArrayList<FileInfo>> {
        private Intent intent;
        private Context context;
        private ProgressDialog progressDialog;

        public FileUploadTask(Intent intent, Context context) {
            this.intent = intent;
            this.context = context;
            progressDialog = new ProgressDialog(context);
            progressDialog.setCancelable(false);
        }

        private FileInfo resolveFileInfo(Uri uri) {
            return FileInfoResolver.resolve(uri, context);
        }

        @Override
        protected ArrayList<FileInfo> doInBackground(Void... params) {
            ArrayList<FileInfo> fileInfos = new ArrayList<>();

            // Several picks arrive as clip data, a single pick as the intent's data; neither gives
            // an empty list.
            if (intent.getClipData() != null) {
                int size = intent.getClipData().getItemCount();

                for (int i = 0; i < size; i++) {
                    fileInfos.add(resolveFileInfo(intent.getClipData().getItemAt(i).getUri()));
                }
            } else if (intent.getData() != null) {
                fileInfos.add(resolveFileInfo(intent.getData()));
            }
            return fileInfos;
        }

        @Override
        protected void onPostExecute(ArrayList<FileInfo> fileInfos) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }

            for (final FileInfo fileInfo : fileInfos) {
                // The path doubles as the file id passed to saveFileToChat; the cached file is
                // removed whether saving succeeds or fails.
                if (!TextUtils.isEmpty(fileInfo.getPath()) && !TextUtils.isEmpty(fileInfo.getName())) {
                    saveFileToChat(fileInfo.getName(), fileInfo.getPath(), new ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void aVoid) {
                            FileCache.getInstance(context).remove(fileInfo.getPath());
                        }

                        @Override
                        public void onError(int errorCode, String s) {
                            Logger2.debug("fileCode", "Error code is : " + errorCode + " Message is : " + s);
                            FileCache.getInstance(context).remove(fileInfo.getPath());
                        }
                    });
                } else {
                    // A file without path or name shows an indefinite Snackbar with up to five
                    // lines of text; context must be a MainFragmentActivity for this cast.
                    Snackbar snackbar = Snackbar.make(((MainFragmentActivity) context).findViewById(R.id.rootView), R.string.client_max_body_size, Snackbar.LENGTH_INDEFINITE);
                    TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setMaxLines(5);
                    snackbar.setAction(R.string.button_ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                        }
                    });
                    snackbar.show();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            progressDialog.setMessage(context.getString(R.string.please_wait));
            progressDialog.show();
        }
    }

    /**
     * Joins each emitted meet id. onComplete reports success as soon as the id stream ends, before
     * joinMeet's asynchronous result arrives; a failed join shows the conference dialog instead.
     */
    class CombinedMeetObserver implements Observer<String> {

        final BelrazoManager manager;
        final ConferenceCallback callback;
        final MainFragmentActivity activity;

        CombinedMeetObserver(BelrazoManager belrazoManager, MainFragmentActivity activity, ConferenceCallback callback) {
            this.manager = belrazoManager;
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void onSubscribe(Disposable d) {
            Logger2.debug("Conbined", "Sub");
        }

        @Override
        public void onError(Throwable e) {
            Logger2.debug("Conbined", "Err " + e.toString());
            manager.showProgress(false, 0, "");
            callback.onFailure();
        }

        @Override
        public void onComplete() {
            manager.showProgress(false, 0, "");
            Logger2.debug("Conbined", "Complete");
            callback.onSuccess();
        }

        @Override
        public void onNext(String meetId) {
            Logger2.debug("Conbined", "Next: " + meetId);
            // Joins with the conference stored by createOrFetchConference earlier in the same
            // chain.
            manager.joinMeet(meetId, this.manager.conference, this.activity, new CombinedMeetFailureCallback(this));
        }

        class CombinedMeetFailureCallback implements MeetCallback {
            final CombinedMeetObserver observer;

            CombinedMeetFailureCallback(CombinedMeetObserver meetObserver) {
                this.observer = meetObserver;
            }

            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure() {
                ConferenceDialogHelper helper = ConferenceDialogHelper.getInstance();
                // Offers the conference dialog for the stored conference when the meet cannot be
                // joined.
                helper.showConferenceDialog(observer.activity, observer.manager.conference);
            }
        }
    }

    /**
     * Looks the conference up after a delay; the field named meetId holds the id given to
     * fetchMeetId, which is a conference id.
     */
    class ConferenceMeetIdSupplier implements ObservableOnSubscribe<String> {

        final String meetId;

        ConferenceMeetIdSupplier(BelrazoManager belrazoManager, String meetId) {
            this.meetId = meetId;
        }

        @Override
        public void subscribe(ObservableEmitter<String> e) throws Exception {
            // The Handler binds to the subscribing thread's looper, so subscription must happen on
            // a thread that has one.
            new Handler().postDelayed(new ConferenceFetchTask(this, e), 2000);
        }

        class ConferenceFetchTask implements Runnable {
            final ConferenceMeetIdSupplier supplier;
            final ObservableEmitter emitter;

            ConferenceFetchTask(ConferenceMeetIdSupplier supplier, ObservableEmitter emitter) {
                this.supplier = supplier;
                this.emitter = emitter;
            }

            @Override
            public void run() {
                EvrizoApplication.getInstance().getSession().getEngine().getConferenceService().getConference(supplier.meetId, new ConferenceLookupCompletion(this));
            }

            class ConferenceLookupCompletion implements AsyncCompletion<Conference> {
                final ConferenceFetchTask fetch;

                ConferenceLookupCompletion(ConferenceFetchTask fetch) {
                    this.fetch = fetch;
                }

                @Override
                public void onSuccess(AsyncResult<Conference> asyncResult) {
                    Conference conference = asyncResult.getResult();
                    // A null conference emits nothing, leaving the 30-second timeout to end the
                    // stream.
                    if (conference != null) {
                        Logger2.info(TAG, "Meet id from conf : " + conference.getMeetId());
                        fetch.emitter.onNext(conference.getMeetId());
                        fetch.emitter.onComplete();
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    fetch.emitter.onError(error);
                }
            }
        }
    }

    /**
     * After a successful unlink, links again with the new credentials unless a link is already
     * running; a failed unlink is only logged and the old link stays.
     */
    class UnlinkCallback implements ApiCallback<Void> {
        final BelrazoManager manager;
        final BelrazoCredentialsDTO credentials;

        UnlinkCallback(BelrazoManager belrazoManager, BelrazoCredentialsDTO credentialsDTO) {
            this.manager = belrazoManager;
            this.credentials = credentialsDTO;
        }

        @Override
        public void onCompleted(Void aVoid) {
            Logger2.info(TAG, "Unlink successful");
            // Relinking waits 100 ms on a Handler of the thread running this callback.
            new Handler().postDelayed(new UnlinkRefreshTask(this), 100);
        }

        class UnlinkRefreshTask implements Runnable {
            final UnlinkCallback unlink;

            UnlinkRefreshTask(UnlinkCallback callback) {
                this.unlink = callback;
            }

            @Override
            public void run() {
                // A link started meanwhile by initialize or onCredentialsReceived takes
                // precedence.
                if (!this.unlink.manager.linking) {
                    this.unlink.manager.linkChatClient(this.unlink.credentials);
                }
            }
        }

        @Override
        public void onError(int i, String s) {
            Logger2.info(TAG, "Unlink failed : " + s);
        }
    }
}
