package com.belrazo.sdk.client.impl;

import android.content.Context;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.sdk.LinkConfig;
import com.belrazo.sdk.appearance.AppearanceManager;
import com.belrazo.sdk.appearance.impl.AppearanceManagerImpl;
import com.belrazo.sdk.chat.controller.ChatController;
import com.belrazo.sdk.chat.controller.ChatSearchController;
import com.belrazo.sdk.chat.controller.FileController;
import com.belrazo.sdk.chat.controller.GlobalSearchController;
import com.belrazo.sdk.chat.controller.MentionsController;
import com.belrazo.sdk.chat.controller.MyFavoritesController;
import com.belrazo.sdk.chat.controller.MyTodosController;
import com.belrazo.sdk.chat.controller.TodoController;
import com.belrazo.sdk.chat.impl.CategoryRepoImpl;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatRepoImpl;
import com.belrazo.sdk.chat.impl.ChatSearchControllerImpl;
import com.belrazo.sdk.chat.impl.FileControllerImpl;
import com.belrazo.sdk.chat.impl.FileRepoImpl;
import com.belrazo.sdk.chat.impl.FolderRepoImpl;
import com.belrazo.sdk.chat.impl.GlobalSearchControllerImpl;
import com.belrazo.sdk.chat.impl.MentionsControllerImpl;
import com.belrazo.sdk.chat.impl.MyFavoritesControllerImpl;
import com.belrazo.sdk.chat.impl.MyTodoRepoImpl;
import com.belrazo.sdk.chat.impl.MyTodosControllerImpl;
import com.belrazo.sdk.chat.impl.SignFileRepoImpl;
import com.belrazo.sdk.chat.impl.TodoControllerImpl;
import com.belrazo.sdk.chat.impl.TodoRepoImpl;
import com.belrazo.sdk.chat.model.AuditEvent;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.chat.model.Todo;
import com.belrazo.sdk.chat.repo.CategoryRepo;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.sdk.chat.repo.FileRepo;
import com.belrazo.sdk.chat.repo.FolderRepo;
import com.belrazo.sdk.chat.repo.MyTodoRepo;
import com.belrazo.sdk.chat.repo.SignFileRepo;
import com.belrazo.sdk.chat.repo.TodoRepo;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.NotificationManagerImpl;
import com.belrazo.sdk.common.impl.UserRepoImpl;
import com.belrazo.sdk.common.repo.UserRepo;
import com.belrazo.sdk.meet.controller.MeetRingController;
import com.belrazo.sdk.meet.controller.MeetSessionController;
import com.belrazo.sdk.meet.impl.MeetRepoImpl;
import com.belrazo.sdk.meet.impl.MeetRingControllerImpl;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk.meet.repo.MeetRepo;
import com.belrazo.sdk.notification.NotificationManager;

import org.apache.commons.lang3.StringUtils;

/**
 * Delegate for ChatClient
 */

public class ChatClientDelegateImpl implements ChatClientDelegate {

    public static final String TAG = "ChatClientDelegateImpl";

    /**
     * When non-empty, this takes precedence over the HTTPS/WSS pair in getNotificationManager.
     */
    private String baseDomain;
    private String httpsDomain;//https server for notification service
    private String wssDomain;//wss server for notification service

    /**
     * Null until setAuditCallback is called; read back through getAuditEventListener.
     */
    private EventListener<AuditEvent> auditEventListener;

    private LinkConfig linkConfig;

    /**
     * Null until getNotificationManager first runs, then kept for the life of the single instance.
     */
    private NotificationManagerImpl notificationManager;
    private AppearanceManagerImpl appearanceManager;

    /**
     * Private, so the only instance is the one returned by getInstance.
     */
    private ChatClientDelegateImpl() {
    }

    private boolean isRemoteServiceRunning(Context context) {
        return AndroidUtils.isRemoteServiceRunning(context);
    }

    /**
     * Built when the class is initialised, so getInstance needs no locking.
     */
    private static final ChatClientDelegateImpl instance = new ChatClientDelegateImpl();

    public static ChatClientDelegateImpl getInstance() {
        return instance;
    }

    @Override
    public CategoryRepo createCategoryRepo() {
        return new CategoryRepoImpl();
    }

    @Override
    public ChatController createChatController(Chat chat) {
        return new ChatControllerImpl(chat);
    }

    @Override
    public ChatRepo createChatRepo() {
        return new ChatRepoImpl();
    }

    /**
     * Not declared on ChatClientDelegate, so callers must hold this concrete type to reach it.
     */
    public ChatSearchController createChatSearchController(Chat chat) {
        return new ChatSearchControllerImpl(chat);
    }

    @Override
    public FileController createFileController(File file) {
        return new FileControllerImpl(file);
    }

    @Override
    public FileRepo createFileRepo(Chat chat) {
        return new FileRepoImpl(chat);
    }

    @Override
    public FolderRepo createFolderRepo(Chat chat) {
        return new FolderRepoImpl(chat);
    }

    @Override
    public GlobalSearchController createGlobalSearchController() {
        return new GlobalSearchControllerImpl();
    }

    @Override
    public MeetRepo createMeetRepo() {
        return new MeetRepoImpl();
    }

    @Override
    public MeetRingController createMeetRingController() {
        return new MeetRingControllerImpl();
    }

    /**
     * Looks up a controller already registered with ActionListenerManager under the live meet's id
     * and the key "MeetSessionController". If one exists, checkup is run on it and it is returned,
     * and ms is not used. Only when nothing is registered is a new controller built on ms.
     */
    @Override
    public MeetSessionController createMeetSessionController(MeetSession ms) {
        // Whatever is stored under this key must be a MeetSessionControllerImpl for the cast to
        // succeed.
        MeetSessionControllerImpl controller = (MeetSessionControllerImpl) ActionListenerManager
                .getInstance().getObject(LiveMeetManager.getInst().getMeetId(),
                        "MeetSessionController");
        if (controller != null) {
            controller.checkup();
            return controller;
        }
        return new MeetSessionControllerImpl(ms);
    }

    @Override
    public MyTodoRepo createMyTodoRepo() {
        return new MyTodoRepoImpl();
    }

    @Override
    public SignFileRepo createSignFileRepo(Chat chat) {
        return new SignFileRepoImpl(chat);
    }

    @Override
    public TodoController createTodoController(Todo todo) {
        return new TodoControllerImpl(todo);
    }

    @Override
    public TodoRepo createTodoRepo(Chat chat) {
        return new TodoRepoImpl(chat);
    }

    @Override
    public UserRepo createUserRepo() {
        return new UserRepoImpl();
    }

    @Override
    public AppearanceManager getAppearanceManager() {
        // The lock is the class object, the same one getNotificationManager uses, so the two lazy
        // initialisations cannot run at the same time.
        synchronized (ChatClientDelegateImpl.class) {
            if (appearanceManager == null) {
                appearanceManager = new AppearanceManagerImpl();
            }
        }
        return appearanceManager;
    }

    public EventListener<AuditEvent> getAuditEventListener() {
        return auditEventListener;
    }

    public String getBaseDomain() {
        return baseDomain;
    }

    public String getHttpsDomain() {
        return httpsDomain;
    }

    public LinkConfig getLinkConfig() {
        return linkConfig;
    }

    @Override
    public MentionsController getMentionsController() {
        return new MentionsControllerImpl();
    }

    @Override
    public MyFavoritesController getMyFavoritesController() {
        return new MyFavoritesControllerImpl();
    }

    @Override
    public MyTodosController getMyTodosController() {
        return new MyTodosControllerImpl();
    }

    @Override
    public NotificationManager getNotificationManager() {
        // This block runs on every call, not only the first, so a domain change made after the
        // manager exists reaches it on the next fetch.
        synchronized (ChatClientDelegateImpl.class) {
            if (notificationManager == null) {
                notificationManager = new NotificationManagerImpl();
            }
            // A non-empty base domain wins. It is pushed only when it differs from the manager's
            // current one, and the HTTPS/WSS pair is then left alone.
            if (!StringUtils.isEmpty(getBaseDomain())) {
                if (!StringUtils.equals(notificationManager.getBaseDomain(),
                        getBaseDomain()))
                    notificationManager.setBaseDomain(getBaseDomain());
            } else {
                // With no base domain, the pair is reapplied if either half differs.
                // StringUtils.equals treats two nulls as equal, so a null stored here and a null
                // in the manager cause no call.
                if (!StringUtils.equals(notificationManager.getHttpsDomain(), httpsDomain) ||
                        !StringUtils.equals(notificationManager.getWssDomain(), wssDomain)) {
                    notificationManager.setDomain(httpsDomain, wssDomain);
                }
            }
        }
        return notificationManager;
    }

    public String getWssDomain() {
        return wssDomain;
    }

    @Override
    public void setAuditCallback(EventListener<AuditEvent> listener) {
        this.auditEventListener = listener;
    }

    public void setBaseDomain(String baseDomain) {
        // The remote service is restarted with the new base domain only when it is already running
        // and the value changed. baseDomain must be non-null in that case, since equals is called
        // on it.
        if (isRemoteServiceRunning(ApplicationDelegate.getContext())) {
            if (!baseDomain.equals(this.baseDomain)) {
                ApplicationDelegate.startRemoteService(ApplicationDelegate.getContext(), null,
                        baseDomain, null, null);
            }
        }
        // Stored whether or not a restart happened; getNotificationManager picks it up on its next
        // call.
        this.baseDomain = baseDomain;
    }

    public void setDomain(final String httpsDomain, final String wssDomain) {
        // Same rule as setBaseDomain, applied to the pair: a change to either half restarts a
        // running service with both values. Both arguments must be non-null in that case.
        if (isRemoteServiceRunning(ApplicationDelegate.getContext())) {
            if (!httpsDomain.equals(this.httpsDomain) ||
                    !wssDomain.equals(this.wssDomain)) {
                ApplicationDelegate.startRemoteService(ApplicationDelegate.getContext(), null,
                        null, httpsDomain, wssDomain);
            }
        }
        this.httpsDomain = httpsDomain;
        this.wssDomain = wssDomain;
    }

    public void setLinkConfig(LinkConfig config) {
        this.linkConfig = config;
    }
}
