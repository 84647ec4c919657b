package com.belrazo.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.isdk.core.BinderServer;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;
import com.belrazo.sdk.meet.repo.MeetRepo;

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
 * A meeting as the app starts one (BelrazoManager's meet repo): started with a topic, listed,
 * and left; on the stand-ins of the collaboration core and its media libraries.
 *
 * In a sandbox of its own (native graphics, shared only with the start and drawing tests): ChatClient
 * keeps the process-wide SDK and the login interactor of its first link, so it must not share static
 * state with the tests that make SDKs of their own.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeetingJobTest {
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

        Object get() {
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, got.size());
            return got.get(0);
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
    public void aMeetingIsStartedListedAndLeft() {
        Result<ChatClientDelegate> linked = new Result<>();
        ChatClient.linkWithUniqueId("ann@acme.test", "client-1", "secret-1", orgId, linked);
        MeetRepo meets = ((ChatClientDelegate) linked.get()).createMeetRepo();

        Result<MeetSession> started = new Result<>();
        meets.startMeetWithTopic("Weekly", started);
        MeetSession session = (MeetSession) started.get();
        assertEquals("Weekly", session.getMeet().getTopic());

        Result<List<Meet>> listed = new Result<>();
        meets.fetchMeets(listed);
        List<String> ids = new ArrayList<>();
        for (Object meet : (List<?>) listed.get()) {
            ids.add(((Meet) meet).getID());
        }
        // the meet's id, which the app joins it by
        assertNotNull(session.getMeet().getID());
        assertEquals(java.util.Collections.singletonList(session.getMeet().getID()), ids);

        Result<String> left = new Result<>();
        session.endOrLeaveMeet(left);
        left.get();
    }
}
