package com.evrizo.mobile.android.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.common.ApiCallback;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.belrazo.BelrazoManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import phoneserver.PhoneSystemServer;

/**
 * The main screen signed in as the activation leaves the app, against the phone-system stand-in
 * started with the seed (which also sets up the seed's collaboration org on the collaboration
 * server's stand-in), and the wait for the collaboration SDK's sign-in that the main screen starts
 * once the configuration turns collaboration on. A test class that uses it runs in a sandbox of its
 * own (an extra, empty instrumented package), so that the app's singletons start afresh.
 */
public final class SignedIn {

    /** One port per sandbox: singletons of the app keep the server's address between tests. */
    private static int port;
    private static boolean linked;
    private static final BelrazoManager.ChatCallback LINK = new BelrazoManager.ChatCallback() {
        @Override
        public void onSuccess() {
            linked = true;
        }

        @Override
        public void onFailure() {
        }
    };

    private SignedIn() {
    }

    /** Starts the phone system's stand-in with the seed (end the test with {@link #end}). */
    public static PhoneSystemServer startServer() throws Exception {
        PhoneSystemServer server = PhoneSystemServer.start(port, new File("stubs/phoneserver/seed.json"));
        port = Integer.parseInt(server.getBaseUrl().replaceAll(".*:(\\d+).*", "$1"));
        return server;
    }

    /** The main screen of a user of the seed (alice, bob, carol), once the user configuration has loaded. */
    public static MainFragmentActivity mainScreen(PhoneSystemServer server, String user) throws Exception {
        linked = false;
        BelrazoManager.getInstance(EvrizoApplication.getInstance()).addListener(LINK);
        PreferenceStore prefs = PreferenceStore.getInstance();
        prefs.stagePreference(PreferenceStore.PreferenceKey.ServerAddress, server.getBaseUrl());
        prefs.stagePreference(PreferenceStore.PreferenceKey.Ticket, "ticket-" + user);
        prefs.stagePreference(PreferenceStore.PreferenceKey.UserDomain, server.getDomain());
        prefs.stagePreference(PreferenceStore.PreferenceKey.UserName, user);
        prefs.stagePreference(PreferenceStore.PreferenceKey.UserDisplayName, "");
        prefs.commitStaged();
        startProviders();
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
        // The user's own name (the seed's first name is the user's id, capitalised): a former user's late
        // configuration load would set its own.
        String own = Character.toUpperCase(user.charAt(0)) + user.substring(1) + " ";
        loopUntil(() -> prefs.getString(PreferenceStore.PreferenceKey.UserDisplayName, "").startsWith(own));
        return main;
    }

    /**
     * The content providers of the packaged manifest (the libraries' too, such as picasso's), created as a
     * device's start creates them; Robolectric creates a provider only when its authority is first used.
     */
    private static void startProviders() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PROVIDERS).providers) {
            ContentProviderClient client = app.getContentResolver().acquireContentProviderClient(provider.authority.split(";")[0]);
            if (client != null) {
                client.close();
            }
        }
    }

    /** Waits until the collaboration SDK has signed the user in (and registered for push); its chats can be had. */
    public static BelrazoManager collaboration() throws Exception {
        loopUntil(() -> linked && ChatClient.isLinked());
        return BelrazoManager.getInstance(EvrizoApplication.getInstance());
    }

    /** Taps the main menu's button with that label; returns the screen it shows. */
    public static Fragment open(MainFragmentActivity main, String label) throws Exception {
        return open(main, label, 0);
    }

    /** Taps the main menu's button with that label and lets the screen load for millis; returns the screen it shows. */
    public static Fragment open(MainFragmentActivity main, String label, long millis) throws Exception {
        ViewGroup menu = main.findViewById(R.id.main_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (label.contentEquals(((TextView) menu.getChildAt(i).findViewById(R.id.menu_item_name)).getText())) {
                menu.getChildAt(i).performClick();
                idle();
                if (millis > 0) {
                    idle(millis);
                }
                return shown(main);
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    /** The screen the main screen shows. */
    public static Fragment shown(MainFragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
    }

    /** The first list view under the view (a dialog's or a popup's window, say). */
    public static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = listIn(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }

    /** Runs the main looper's tasks that are due. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper (and the server's threads) for that long, in steps of 100 ms: on the looper's
     * clock and in real time both (a loaded machine takes longer than a step per step).
     */
    public static void idle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        long ran = 0;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            ran += 100;
            Thread.sleep(20);
        } while (ran < millis || System.currentTimeMillis() < end);
    }

    /** Runs the main looper (and the server's threads) until the condition holds. */
    public static void loopUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    /** Draws the activity's window to target/screens/name.png (with native graphics, as StartTest does). */
    public static void snap(Activity activity, String name) throws Exception {
        snap(activity.getWindow().getDecorView(), name);
    }

    /** Draws the dialog's window to target/screens/name.png. */
    public static void snap(DialogFragment dialog, String name) throws Exception {
        snap(dialog.getDialog().getWindow().getDecorView(), name);
    }

    /** Draws a window's root view (a dialog's, say) to target/screens/name.png. */
    public static void snap(View root, String name) throws Exception {
        idle();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Signs out of collaboration, ends the configuration load the main screen began and stops the server. */
    public static void end(PhoneSystemServer server) {
        signOutOfCollaboration();
        PreferenceStore.getInstance().endSync();
        server.stop();
    }

    /** Signs the collaboration SDK out, as before another user signs in. */
    public static void signOutOfCollaboration() {
        ChatClient.unlink(new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
            }

            @Override
            public void onError(int code, String message) {
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
    }
}
