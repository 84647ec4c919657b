package com.belrazo.binder.model.interactor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.model.Constants;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.core.BinderServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * The collaboration SDK's jobs, through its interactors and entities, on the stand-in of its
 * native core and server (stubs/com/belrazo/isdk/core).
 */
@RunWith(RobolectricTestRunner.class)
public class CollaborationJobsTest {

    private static final String CLIENT_ID = "phone-app";
    private static final String SECRET = "s3cret";

    private MxBinderSdk sdk;
    private String orgId;

    /** Keeps what a callback was given, or the error code it got. */
    private static class Result<T> implements Interactor.Callback<T> {
        T value;
        Integer errorCode;
        boolean done;

        @Override
        public void onCompleted(T result) {
            value = result;
            done = true;
        }

        @Override
        public void onError(int code, String message) {
            errorCode = code;
            done = true;
        }

        T get() {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("no answer", done);
            assertEquals(null, errorCode);
            return value;
        }
    }

    @Before
    public void setUp() {
        orgId = BinderServer.get().addOrg("Evrizo", CLIENT_ID, SECRET);
        // As the app's start does (ApplicationDelegate.initInternalSDK), with the domains set to
        // this machine.
        BinderSdkConfig config = new BinderSdkConfig();
        config.domainUrl = "https://" + BinderServer.HOST;
        config.domainWss = "wss://" + BinderServer.HOST + ":443";
        config.cachePath = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        config.isLongConnectionPushNotificationOff = true;
        sdk = SdkFactory.createBinderSdk(config);
    }

    private void logIn(String uniqueId) {
        new LoginInteractorImpl().loginWithOrgId(CLIENT_ID, SECRET, orgId, uniqueId, new Result<Void>());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private UserBinder createChat(String name) {
        Result<UserBinder> created = new Result<>();
        new UserBindersInteractorImpl().createBinder(name, created);
        return created.get();
    }

    private BinderObject binderOf(UserBinder chat) {
        BinderObject binder = new BinderObject();
        binder.setObjectId(chat.getBinderId());
        return binder;
    }

    @Test
    public void logInLinksTheUserOfTheOrg() {
        Result<Void> result = new Result<>();
        new LoginInteractorImpl().loginWithOrgId(CLIENT_ID, SECRET, orgId, "alice", result);
        result.get();

        assertTrue(sdk.isLoggedIn());
        Me me = new Me();
        me.setObjectId(sdk.getUserId());
        assertEquals("alice", me.getUniqueId());
        assertEquals(orgId, me.getOrgId());
    }

    @Test
    public void logInWithAWrongSecretIsRefused() {
        Result<Void> result = new Result<>();
        new LoginInteractorImpl().loginWithOrgId(CLIENT_ID, "guess", orgId, "alice", result);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Integer.valueOf(401), result.errorCode);
        assertFalse(sdk.isLoggedIn());
    }

    @Test
    public void chatsAreListedAndNewOnesPushed() {
        logIn("alice");
        createChat("Sales");
        UserBindersInteractorImpl chats = new UserBindersInteractorImpl();
        Result<Collection<UserBinder>> listed = new Result<>();
        chats.subscribe(false, listed);
        final List<UserBinder> added = new ArrayList<>();
        chats.setOnUserBinderCallback(new UserBindersInteractor.OnUserBinderCallback() {
            @Override
            public void onUserBindersCreated(List<UserBinder> binders) {
                added.addAll(binders);
            }

            @Override
            public void onUserBindersUpdated(List<UserBinder> binders) {
            }

            @Override
            public void onUserBindersDeleted(List<UserBinder> binders) {
            }
        });

        assertEquals("Sales", listed.get().iterator().next().getName());
        createChat("Support");
        assertEquals("Support", added.get(0).getName());
        assertEquals(2, listed.value.size());
    }

    /** Watching a meet's status: a subscription the server refuses (a chat with no meet) is reported as failed. */
    @Test
    public void aRefusedMeetStatusSubscriptionIsReported() {
        logIn("alice");
        final List<Integer> failures = new ArrayList<>();
        MeetStatusInteractorImpl status = new MeetStatusInteractorImpl();
        status.init(createChat("Team"), new MeetStatusInteractor.OnMeetStatusCallback() {
            @Override
            public void onUserRosterEnter(SessionRoster roster) {
            }

            @Override
            public void onUserRosterLeft(SessionRoster roster) {
            }

            @Override
            public void onUserNotJoin() {
            }

            @Override
            public void onUserDeclined() {
            }

            @Override
            public void onMeetEnded() {
            }

            @Override
            public void onSubscribeMeetFailed(int code, String message) {
                failures.add(code);
            }
        });
        status.subscribe();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, failures.size());
        status.cleanup();
    }

    @Test
    public void aCreatedChatInvitesAMember() {
        logIn("alice");
        UserBinder chat = createChat("Project");
        InviteesVO invitees = new InviteesVO();
        invitees.setUniqueIds(Collections.singletonList("bob"));
        Result<Void> invited = new Result<>();
        new UserBindersInteractorImpl().inviteMembers(chat, invitees, 200, null, true, true, invited);
        invited.get();

        List<String> members = new ArrayList<>();
        for (BinderMember member : binderOf(chat).getMembers()) {
            members.add(member.getUniqueId());
        }
        assertEquals(java.util.Arrays.asList("alice", "bob"), members);
        assertTrue(chat.isOwner());
    }

    @Test
    public void anInvitationIsJoinedOnceAccepted() {
        logIn("alice");
        UserBinder chat = createChat("Project");
        InviteesVO invitees = new InviteesVO();
        invitees.setUniqueIds(Collections.singletonList("bob"));
        new UserBindersInteractorImpl().inviteMembers(chat, invitees, 200, null, true, false, new Result<Void>());

        logIn("bob");
        UserBindersInteractorImpl chats = new UserBindersInteractorImpl();
        Result<Collection<UserBinder>> listed = new Result<>();
        chats.subscribe(false, listed);
        UserBinder invitation = listed.get().iterator().next();
        assertEquals(Constants.BinderMemberStatus.BOARD_INVITED, invitation.getStatus());
        Result<Void> accepted = new Result<>();
        chats.acceptBinder(invitation, accepted);
        accepted.get();

        assertEquals(Constants.BinderMemberStatus.BOARD_MEMBER, invitation.getStatus());
    }

    @Test
    public void aSentMessageIsReadBack() {
        logIn("alice");
        BinderObject binder = binderOf(createChat("Team"));
        final List<BinderFeed> pushed = new ArrayList<>();
        BinderFeedsInteractorImpl feeds = new BinderFeedsInteractorImpl();
        feeds.init(binder, new BinderFeedsInteractor.OnBinderFeedCallback() {
            @Override
            public void onBinderFeedsCreated(List<BinderFeed> created) {
                pushed.addAll(created);
            }

            @Override
            public void onBinderFeedsUpdated(List<BinderFeed> updated) {
            }

            @Override
            public void onBinderFeedsDeleted(List<BinderFeed> deleted) {
            }

            @Override
            public void onBinderTooManyFeeds() {
            }
        });
        Result<Collection<BinderFeed>> subscribed = new Result<>();
        feeds.subscribeAllFeeds(subscribed);
        subscribed.get();

        Result<Void> sent = new Result<>();
        feeds.sendTextMessage("Hello team", null, null, sent);
        sent.get();

        BinderFeed message = pushed.get(0);
        assertEquals("Hello team", message.getBinderComment().getText());
        assertEquals("alice", message.getActor().getUniqueId());
        assertTrue(message.isSentFromMyself());
        Result<Collection<BinderFeed>> readBack = new Result<>();
        feeds.retrieveFeeds(null, 1, null, readBack);
        assertEquals(message.getId(), readBack.get().iterator().next().getId());
    }

    @Test
    public void anUploadedFileIsListed() throws IOException {
        logIn("alice");
        BinderObject binder = binderOf(createChat("Docs"));
        File file = File.createTempFile("minutes", ".txt");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("Minutes of the meeting");
        }
        FileImportInteractorImpl importer = new FileImportInteractorImpl();
        importer.init(binder);
        Result<BinderFile> uploaded = new Result<>();
        importer.uploadResourceFile(null, file.getPath(), "minutes.txt", false, uploaded);
        assertEquals("minutes.txt", uploaded.get().getName());

        BinderFileFolderInteractorImpl files = new BinderFileFolderInteractorImpl();
        files.init(binder, null, null);
        Result<List<BinderFile>> listed = new Result<>();
        files.subscribeSubFiles(null, listed);
        assertEquals(uploaded.value.getId(), listed.get().get(0).getId());
        assertEquals("alice", listed.value.get(0).getCreator().getUniqueId());
    }

    @Test
    public void aToDoIsCreatedAssignedAndCompleted() {
        logIn("alice");
        BinderObject binder = binderOf(createChat("Chores"));
        BinderTodoListInteractorImpl todos = new BinderTodoListInteractorImpl();
        todos.init(binder, null);
        Result<BinderTodo> created = new Result<>();
        todos.createTodo("Book the room", null, null, created);
        BinderTodo todo = created.get();

        TodoProfileInteractorImpl profile = new TodoProfileInteractorImpl();
        profile.init(todo, null);
        Result<Void> assigned = new Result<>();
        profile.assignTo(binder.getMembers().get(0), assigned);
        assigned.get();
        Result<Void> completed = new Result<>();
        profile.markCompleted(true, completed);
        completed.get();

        Result<List<AbsTodo>> done = new Result<>();
        todos.retrieveCompletedTodoList(done);
        assertEquals("Book the room", done.get().get(0).getName());
        assertEquals("alice", done.value.get(0).getAssignee().getUniqueId());
        assertTrue(done.value.get(0).isCompleted());
    }

    @Test
    public void onlyTheAssigneeOrTheCreatorCompletesAToDo() {
        logIn("alice");
        UserBinder chat = createChat("Chores");
        InviteesVO invitees = new InviteesVO();
        invitees.setUniqueIds(Collections.singletonList("bob"));
        new UserBindersInteractorImpl().inviteMembers(chat, invitees, 200, null, true, true, new Result<Void>());
        BinderTodoListInteractorImpl todos = new BinderTodoListInteractorImpl();
        todos.init(binderOf(chat), null);
        Result<BinderTodo> created = new Result<>();
        todos.createTodo("Book the room", null, null, created);
        TodoProfileInteractorImpl profile = new TodoProfileInteractorImpl();
        profile.init(created.get(), null);
        profile.assignTo(binderOf(chat).getMembers().get(0), new Result<Void>());

        logIn("bob");
        Result<Void> completed = new Result<>();
        profile.markCompleted(true, completed);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Integer.valueOf(403), completed.errorCode);
        assertFalse(created.value.isCompleted());
    }
}
