package com.belrazo.binder.ui.pageview.annotation.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.core.BinderServer;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** My signature drawn on the signature screen, as the pager opens it, and kept on the stand-in core. */
@RunWith(RobolectricTestRunner.class)
public class SignatureFragmentTest {
    private static final String CLIENT_ID = "phone-app";
    private static final String SECRET = "s3cret";

    @Before
    public void setUp() {
        String orgId = BinderServer.get().addOrg("Acme", CLIENT_ID, SECRET);
        ChatClient.initialize(RuntimeEnvironment.getApplication());
        BinderSdkConfig config = new BinderSdkConfig();
        config.domainUrl = "https://" + BinderServer.HOST;
        config.domainWss = "wss://" + BinderServer.HOST + ":443";
        config.cachePath = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        config.isLongConnectionPushNotificationOff = true;
        SdkFactory.createBinderSdk(config);
        // The profile singleton keeps the SDK it was made with; the app makes one SDK per process, a test one per test.
        ReflectionHelpers.setStaticField(MyProfileInteractorImpl.class, "instance", null);
        new LoginInteractorImpl().loginWithOrgId(CLIENT_ID, SECRET, orgId, "ann", new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                throw new AssertionError("error " + errorCode);
            }
        });
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void aDrawnSignatureIsSavedAsMine() {
        // As the pager's editSignature opens the screen.
        Bundle args = new Bundle();
        args.putBoolean("KEY_IS_INITIAL_EDIT", false);
        UIDevice.showAdaptiveUI(RuntimeEnvironment.getApplication(), Navigator.getActivity(8),
                SignatureFragment.class.getName(), args);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        idle();
        assertFalse(MyProfileInteractorImpl.getInstance().hasSignature());

        View pad = screen.findViewById(R.id.mxv_draw);
        touch(pad, MotionEvent.ACTION_DOWN, 10, 40);
        touch(pad, MotionEvent.ACTION_MOVE, 60, 20);
        touch(pad, MotionEvent.ACTION_MOVE, 120, 60);
        touch(pad, MotionEvent.ACTION_UP, 160, 30);
        screen.findViewById(R.id.btn_right_text).performClick();
        idle();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertTrue(MyProfileInteractorImpl.getInstance().hasSignature());
    }
}
