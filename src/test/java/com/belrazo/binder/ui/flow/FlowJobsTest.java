package com.belrazo.binder.ui.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flow.textmessage.TextMessageFlowDetailsFragment;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.core.BinderServer;
import com.belrazo.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The threads of a chat's items (flows), opened as the chat does it (Navigator.navigateToFlow into
 * MXStackActivity), on the stand-in of the collaboration core.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowJobsTest {

    private BinderObject binder;
    private final List<BinderFeed> feeds = new ArrayList<>();

    private static class Result<T> implements Interactor.Callback<T> {
        T value;
        boolean done;

        @Override
        public void onCompleted(T result) {
            value = result;
            done = true;
        }

        @Override
        public void onError(int code, String message) {
            throw new AssertionError(code + " " + message);
        }

        T get() {
            idle();
            assertTrue("no answer", done);
            return value;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void logInAndOpenAChat() {
        String orgId = BinderServer.get().addOrg("Evrizo", "phone-app", "s3cret");
        BinderSdkConfig config = new BinderSdkConfig();
        config.domainUrl = "https://" + BinderServer.HOST;
        config.domainWss = "wss://" + BinderServer.HOST + ":443";
        config.cachePath = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        SdkFactory.createBinderSdk(config);
        new LoginInteractorImpl().loginWithOrgId("phone-app", "s3cret", orgId, "alice", new Result<Void>());
        Result<UserBinder> chat = new Result<>();
        new UserBindersInteractorImpl().createBinder("Team", chat);
        binder = new BinderObject();
        binder.setObjectId(chat.get().getBinderId());
        BinderFeedsInteractorImpl chatFeeds = new BinderFeedsInteractorImpl();
        chatFeeds.init(binder, new BinderFeedsInteractor.OnBinderFeedCallback() {
            @Override
            public void onBinderFeedsCreated(List<BinderFeed> created) {
                feeds.addAll(created);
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
        chatFeeds.subscribeAllFeeds(new Result<java.util.Collection<BinderFeed>>());
        chatFeeds.sendTextMessage("Who books the room?", null, null, new Result<Void>());
        idle();
    }

    /** Taps the message's feed as the chat does, and starts the screen that Navigator asks for. */
    private MXStackActivity openThread(BinderFeed feed) {
        FragmentActivity chat = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Navigator.navigateToFlow(chat, feed, false);
        Intent intent = shadowOf(chat).getNextStartedActivity();
        MXStackActivity thread = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        idle();
        return thread;
    }

    private static Fragment primary(MXStackActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag(MXStackActivity.TAG_PRIMARY_FRAGMENT);
    }

    @Test
    public void aMessageThreadOpensAndTakesAReply() {
        BinderFeed message = feeds.get(feeds.size() - 1);
        MXStackActivity thread = openThread(message);
        assertTrue(primary(thread) instanceof TextMessageFlowDetailsFragment);

        EditText input = thread.findViewById(R.id.et_input);
        input.setText("I do");
        thread.findViewById(R.id.btn_send).performClick();
        idle();

        BinderFlow flow = message.getFlow();
        assertEquals(1, flow.getActivities().size());
        assertEquals("I do", flow.getActivities().get(0).getFlowComment().getText());
    }
}
