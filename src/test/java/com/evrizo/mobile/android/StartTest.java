package com.evrizo.mobile.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrazo.sdk.ChatClient;
import com.evrizo.mobile.android.ui.GettingStartedActivity;
import com.evrizo.mobile.android.ui.MainFragmentActivity;
import com.evrizo.mobile.android.ui.NotConfiguredActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import phoneserver.PhoneSystemServer;

/**
 * The app's start, as a user goes through it on a fresh install: the manifest's launcher, the
 * activation with a phone number and the phone system's address (the stand-in server on this
 * machine) and the code it sends, the wait for the user configuration, and the main screen. Each
 * screen reached is drawn (native graphics) to target/screens/NN-Name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartTest {
    private static final String NUMBER = "+4930100";

    private PhoneSystemServer server;
    private int shots;

    @Before
    public void startServer() throws IOException {
        server = PhoneSystemServer.start(0, new File("stubs/phoneserver/seed.json"));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void goesFromAFreshInstallToTheMainScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof EvrizoApplication);
        assertFalse(PreferenceStore.getInstance().hasServerConfig());

        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = start(launch);
        snap(splash);
        // The splash screen hands on after its 3 s.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Activity main = start(shadowOf(splash).getNextStartedActivity());
        assertTrue(main instanceof MainFragmentActivity);

        // No server yet: the activation screen.
        Activity gettingStarted = start(shadowOf(main).getNextStartedActivity());
        assertTrue(gettingStarted instanceof GettingStartedActivity);
        ((EditText) gettingStarted.findViewById(R.id.PhoneNumberEditText)).setText(NUMBER);
        ((EditText) gettingStarted.findViewById(R.id.ServerAddressEditText)).setText(server.getBaseUrl());
        snap(gettingStarted);
        assertEquals("Get started", ((TextView) gettingStarted.findViewById(R.id.GetStartedButton)).getText().toString());
        assertTrue(gettingStarted.findViewById(R.id.GetStartedButton).performClick());
        // The code step replaces the button once the server has sent the code.
        loopUntil(() -> gettingStarted.findViewById(R.id.GetStartedButton).getVisibility() == View.GONE);
        // The code the server sent to the number, as the user reads it.
        ((EditText) gettingStarted.findViewById(R.id.ActivationCodeEditText)).setText(server.activationCode(NUMBER));
        snap(gettingStarted);
        assertTrue(gettingStarted.findViewById(R.id.ActivateButton).isEnabled());
        assertEquals("Activate", ((TextView) gettingStarted.findViewById(R.id.ActivateButton)).getText().toString());
        assertTrue(gettingStarted.findViewById(R.id.ActivateButton).performClick());
        loopUntil(gettingStarted::isFinishing);
        assertEquals(server.getBaseUrl(), PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.ServerAddress, null));

        // Signed in: the main screen (behind NotConfiguredActivity while no configuration is loaded).
        main = start(shadowOf(gettingStarted).getNextStartedActivity());
        assertTrue(main instanceof MainFragmentActivity);
        Intent next = shadowOf(main).getNextStartedActivity();
        if (next != null) {
            Activity notConfigured = start(next);
            assertTrue(notConfigured instanceof NotConfiguredActivity);
            snap(notConfigured);
            loopUntil(notConfigured::isFinishing);
        }
        // The user configuration arrives: the user's name and the features the server offers.
        loopUntil(() -> "Alice Archer".equals(PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.UserDisplayName, "")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PreferenceStore.getInstance().getBoolean(PreferenceStore.PreferenceKey.FeatureACD, false));
        ViewGroup menu = main.findViewById(R.id.main_menu);
        assertTrue("the main menu shows its screens", menu.getChildCount() > 0);
        assertNotNull(((MainFragmentActivity) main).getSupportFragmentManager().findFragmentById(R.id.main_content));
        snap(main);

        // Her configuration turns collaboration on: the collaboration SDK signs her in to the seed's org
        // with the credentials the phone system hands out, and registers for push.
        loopUntil(() -> ChatClient.isLinked() && PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.BelrazoPushSenderId, null) != null);
        assertEquals("alice@example.test", ChatClient.getMyProfile().getUniqueId());
    }

    /** Creates, starts and shows the activity that the intent names, as the system would. */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        assertNotNull("nothing started", intent);
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Runs the main looper (and the server's threads) until the condition holds. */
    private static void loopUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Draws the activity's window to target/screens/NN-Name.png. */
    private void snap(Activity activity) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        String name = String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName());
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
