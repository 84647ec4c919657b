package com.belrazo.binder.ui.meet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.isdk.core.BinderServer;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.ApiCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.junit.After;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MeetJobsTest {
    static class Result<T> implements Interactor.Callback<T> {
        T value;
        boolean done;

        @Override
        public void onCompleted(T result) {
            value = result;
            done = true;
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            throw new AssertionError("error " + errorCode + " " + errorMessage);
        }
    }

    private UserBinder chat;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void logInWithAChat() {
        String orgId = BinderServer.get().addOrg("Acme", "phone-app", "s3cret");
        ChatClient.initialize(RuntimeEnvironment.getApplication());
        ChatClient.setupDomain(null, "https://" + BinderServer.HOST, "wss://" + BinderServer.HOST, null);
        ChatClient.linkWithUniqueId("ann@acme.test", "phone-app", "s3cret", orgId, new ApiCallback<ChatClientDelegate>() {
            @Override
            public void onCompleted(ChatClientDelegate result) {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                throw new AssertionError("error " + errorCode);
            }
        });
        idle();
        Result<UserBinder> created = new Result<>();
        new UserBindersInteractorImpl().createBinder("Team", created);
        idle();
        chat = created.value;
    }

    @After
    public void unlink() {
        ChatClient.unlink(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
            }
        });
        idle();
    }

    @Test
    public void anInstantMeetStartsFromAChat() {
        final String[] meetId = new String[1];
        LiveMeetManager.getInst().startMeet("Ann's Meet", null, new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String id) {
                meetId[0] = id;
            }

            @Override
            public void onMeetStartFailed(int error, String errorMessage) {
                throw new AssertionError("error " + error + " " + errorMessage);
            }
        });
        idle();
        assertNotNull(meetId[0]);
        FragmentActivity from = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Navigator.navigateToMeet(from, new Bundle());
        Intent intent = shadowOf(from).getNextStartedActivity();
        LiveMeetActivity meet = Robolectric.buildActivity(LiveMeetActivity.class, intent).setup().get();
        idle();
        Fragment f = meet.getSupportFragmentManager().findFragmentByTag("live_meet_fragment");
        assertTrue(f instanceof LiveMeetFragment);
    }
}
