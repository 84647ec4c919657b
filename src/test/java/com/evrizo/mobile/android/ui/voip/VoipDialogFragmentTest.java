package com.evrizo.mobile.android.ui.voip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.ui.MainFragmentActivity;

import java.io.File;

import phoneserver.PhoneSystemServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The in-call screen opens, signed in to the phone-system stand-in: the second call's panel stays
 * hidden while there is no second call, and the current audio route is named.
 */
@RunWith(RobolectricTestRunner.class)
// A sandbox of its own (an extra, empty instrumented package): the app's singletons start afresh.
@Config(application = EvrizoApplication.class, instrumentedPackages = "sandbox.incall")
public class VoipDialogFragmentTest {

    /** The phone-system stand-in started, alice signed in to it as the activation leaves the app. */
    private static PhoneSystemServer signIn() throws Exception {
        PhoneSystemServer server = PhoneSystemServer.start(0, new File("stubs/phoneserver/seed.json"));
        PreferenceStore prefs = PreferenceStore.getInstance();
        prefs.stagePreference(PreferenceStore.PreferenceKey.ServerAddress, server.getBaseUrl());
        prefs.stagePreference(PreferenceStore.PreferenceKey.UserDomain, server.getDomain());
        prefs.stagePreference(PreferenceStore.PreferenceKey.UserName, "alice");
        prefs.stagePreference(PreferenceStore.PreferenceKey.Ticket, "ticket-alice");
        prefs.commitStaged();
        return server;
    }

    @Test
    public void opensTheInCallScreen() throws Exception {
        PhoneSystemServer server = signIn();
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(R.style.EvrizoTheme);
        VoipDialogFragment dialog = VoipDialogFragment.getInstance("Ada");
        dialog.show(activity.getSupportFragmentManager(), "voip");
        shadowOf(Looper.getMainLooper()).idle();
        View root = dialog.getView();
        assertNotNull(root);
        assertEquals(View.GONE, root.findViewById(R.id.call_two).getVisibility());
        assertFalse(TextUtils.isEmpty(((TextView) root.findViewById(R.id.speaker_text)).getText()));
        server.stop();
    }

    /** The call intent the engine's call manager sends reaches the main screen, which shows the in-call screen. */
    @Test
    public void theEnginesCallIntentOpensTheInCallScreen() throws Exception {
        PhoneSystemServer server = signIn();
        Intent call = new Intent("com.evrizo.mobile.android.voipcall").setPackage("com.evrizo.mobile.android.efftel");
        ResolveInfo target = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(call, 0);
        assertEquals(MainFragmentActivity.class.getName(), target.activityInfo.name);

        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, call).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("voip") instanceof VoipDialogFragment);
        server.stop();
    }
}
