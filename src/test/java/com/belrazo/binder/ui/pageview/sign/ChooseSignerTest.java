package com.belrazo.binder.ui.pageview.sign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.core.BinderServer;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.R;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Preparing a document for signature: the signer picker lists the binder's members on the core
 * stand-in, and the one chosen is handed to the pager as a signer.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseSignerTest {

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
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("no answer", done);
            return value;
        }
    }

    private static class SignerList implements ChooseSignerView {
        List<UserObject> users;
        boolean busy;

        @Override
        public void showUsers(List<UserObject> users) {
            this.users = users;
        }

        @Override
        public void showProgress() {
            busy = true;
        }

        @Override
        public void hideProgress() {
            busy = false;
        }

        @Override
        public void showError(String message) {
        }
    }

    private final List<ActionEvent> posted = new ArrayList<>();

    @Subscribe
    public void onAction(ActionEvent event) {
        posted.add(event);
    }

    private static Result<UserBinder> aliceWithAContract() {
        String orgId = BinderServer.get().addOrg("Evrizo", "phone-app", "s3cret");
        BinderSdkConfig config = new BinderSdkConfig();
        config.domainUrl = "https://" + BinderServer.HOST;
        config.domainWss = "wss://" + BinderServer.HOST + ":443";
        config.cachePath = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        config.isLongConnectionPushNotificationOff = true;
        SdkFactory.createBinderSdk(config);
        // The profile singleton keeps the SDK it was made with; a test makes one SDK of its own.
        ReflectionHelpers.setStaticField(MyProfileInteractorImpl.class, "instance", null);
        new LoginInteractorImpl().loginWithOrgId("phone-app", "s3cret", orgId, "alice", new Result<Void>());
        Result<UserBinder> binder = new Result<>();
        new UserBindersInteractorImpl().createBinder("Contract", binder);
        return binder;
    }

    @Test
    public void theMembersAreListedAndTheChosenOneIsHandedOn() {
        Result<UserBinder> binder = aliceWithAContract();
        BinderObject contract = new BinderObject();
        contract.setObjectId(binder.get().getBinderId());

        ChooseSignerPresenterImpl presenter = new ChooseSignerPresenterImpl();
        presenter.initialize(contract);
        SignerList view = new SignerList();
        presenter.onViewCreate(view);
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull("no signers shown", view.users);
        assertEquals(1, view.users.size());
        assertTrue(view.users.get(0).isMyself());
        assertFalse(view.busy);

        BusProvider.getInstance().register(this);
        try {
            presenter.postData(view.users.get(0));
            presenter.postEmail("bob@example.com");
        } finally {
            BusProvider.getInstance().unregister(this);
        }
        assertEquals(2, posted.size());
        assertEquals(163, posted.get(0).getId());
        assertEquals(view.users.get(0), posted.get(0).getSource());
        assertEquals(182, posted.get(1).getId());
        assertEquals("bob@example.com", posted.get(1).getSource());
    }

    @Test
    public void theMemberTappedBelowTheInviteRowIsTheOneHandedOn() throws InterruptedException {
        ChatClient.initialize(RuntimeEnvironment.getApplication());
        // As the app's start does; the invite row is behind the add-contact flag.
        Flaggr.getInstance().initialize(RuntimeEnvironment.getApplication());
        Result<UserBinder> binder = aliceWithAContract();
        InviteesVO invitees = new InviteesVO();
        invitees.setUniqueIds(Collections.singletonList("bob"));
        Result<Void> invited = new Result<>();
        new UserBindersInteractorImpl().inviteMembers(binder.get(), invitees, 200, null, true, true, invited);
        invited.get();

        // As the pager's showChooseSigner opens the screen.
        Bundle args = new Bundle();
        args.putString("binder_id", binder.get().getBinderId());
        UIDevice.showAdaptiveUI(RuntimeEnvironment.getApplication(), Navigator.getActivity(8),
                ChooseSignerListFragment.class.getName(), args);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.findViewById(R.id.list);
        assertEquals(2, list.getCount());

        // Typing shows the invite row on top, followed by the one matching member.
        ((EditText) screen.findViewById(R.id.search_query)).setText("bob");
        for (int i = 0; i < 100 && list.getCount() != 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getCount());

        BusProvider.getInstance().register(this);
        try {
            list.performItemClick(null, 1, 1);
        } finally {
            BusProvider.getInstance().unregister(this);
        }
        assertEquals(1, posted.size());
        assertEquals(163, posted.get(0).getId());
        assertEquals("bob", ((UserObject) posted.get(0).getSource()).getUniqueId());
    }

    /** How many of the core's subscriptions the collaboration SDK still delivers to a listener. */
    private static int subscriptionListeners() {
        Map<?, ?> listeners = ReflectionHelpers.getField(SdkFactory.getBinderSdk(), "mLongRequestListeners");
        return listeners.size();
    }

    /** The signer screen closed: it no longer follows the binder. */
    @Test
    public void theClosedScreenNoLongerFollowsTheBinder() {
        ChatClient.initialize(RuntimeEnvironment.getApplication());
        Result<UserBinder> binder = aliceWithAContract();
        Bundle args = new Bundle();
        args.putString("binder_id", binder.get().getBinderId());
        // The signed-in user's own profile is followed for the whole session.
        MyProfileInteractorImpl.getInstance();
        int before = subscriptionListeners();
        UIDevice.showAdaptiveUI(RuntimeEnvironment.getApplication(), Navigator.getActivity(8),
                ChooseSignerListFragment.class.getName(), args);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<MXStackActivity> screen = Robolectric.buildActivity(MXStackActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ListView) screen.get().findViewById(R.id.list)).getCount());
        assertTrue(subscriptionListeners() > before);

        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(before, subscriptionListeners());
    }

    /** The signing-order dialog open when the screen turns: the new screen closes it, with nothing left to order. */
    @Test
    public void theSigningOrderDialogClosesWhenTheScreenIsMadeAgain() {
        ActivityController<androidx.fragment.app.FragmentActivity> screen =
                Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup();
        SigneeReorderFragment order = new SigneeReorderFragment();
        order.setData(new ArrayList<BinderSignee>());
        order.show(screen.get().getSupportFragmentManager(), "signee_reorder_dialog");
        shadowOf(Looper.getMainLooper()).idle();

        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.get().getSupportFragmentManager().findFragmentByTag("signee_reorder_dialog"));
    }
}
