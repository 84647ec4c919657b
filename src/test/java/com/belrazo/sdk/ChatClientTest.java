package com.belrazo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.isdk.core.BinderServer;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.ApiCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The chat SDK's jobs as the app calls them: set up the domain, link, list and create chats,
 * unlink; on the stand-in of the collaboration core. (A refused link is tested below the facade,
 * in FacadeOnTheCoreTest and CollaborationJobsTest.)
 *
 * In a sandbox of its own (native graphics, shared only with the start and drawing tests): ChatClient
 * keeps the process-wide SDK and the login interactor of its first link, so it must not share static
 * state with the tests that make SDKs of their own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatClientTest {
    String orgId;

    /** What a callback got: the result, or "error <code>". */
    static class Result<T> implements ApiCallback<T> {
        final List<Object> got = new ArrayList<>();

        @Override
        public void onCompleted(T result) {
            got.add(result);
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            got.add("error " + errorCode);
        }
    }

    @Before
    public void setUp() {
        orgId = BinderServer.get().addOrg("Acme", "client-1", "secret-1");
        ChatClient.initialize(RuntimeEnvironment.getApplication());
        ChatClient.setupDomain(null, "https://" + BinderServer.HOST, "wss://" + BinderServer.HOST, null);
    }

    /** The next test links anew, as after a restart. */
    @After
    public void unlink() {
        ChatClient.unlink(new Result<Void>());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void linkListsAndCreatesChatsThenUnlinks() {
        Result<ChatClientDelegate> linked = new Result<>();
        ChatClient.linkWithUniqueId("ann@acme.test", "client-1", "secret-1", orgId, linked);
        shadowOf(Looper.getMainLooper()).idle();
        ChatClientDelegate delegate = (ChatClientDelegate) linked.got.get(0);
        assertTrue(ChatClient.isLinked());
        assertEquals("ann@acme.test", ChatClient.getMyProfile().getUniqueId());

        ChatRepo repo = delegate.createChatRepo();
        Result<Chat> created = new Result<>();
        repo.createGroupChat("Plans", created);
        shadowOf(Looper.getMainLooper()).idle();
        Chat chat = (Chat) created.got.get(0);
        assertEquals("Plans", chat.getTopic());
        assertEquals("Plans", repo.getChatById(chat.getId()).getTopic());
        assertTrue(repo.getList().contains(chat));

        Result<Void> unlinked = new Result<>();
        ChatClient.unlink(unlinked);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, unlinked.got.size());
        assertFalse(ChatClient.isLinked());
    }

    @Test
    public void aOneToOneChatStartsWithTheUserOfTheOrg() {
        Result<ChatClientDelegate> linked = new Result<>();
        ChatClient.linkWithUniqueId("ann@acme.test", "client-1", "secret-1", orgId, linked);
        shadowOf(Looper.getMainLooper()).idle();
        ChatRepo repo = ((ChatClientDelegate) linked.got.get(0)).createChatRepo();

        Result<Chat> started = new Result<>();
        repo.startIndividualChat(orgId, "bob@acme.test", started);
        shadowOf(Looper.getMainLooper()).idle();
        Chat chat = (Chat) started.got.get(0);
        assertTrue(repo.getList().contains(chat));
    }
}
