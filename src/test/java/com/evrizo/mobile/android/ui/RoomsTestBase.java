package com.evrizo.mobile.android.ui;

import static com.evrizo.mobile.android.ui.MainScreenJobsTest.loopUntil;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;

import phoneserver.PhoneSystemServer;

/**
 * The main screen signed in as the activation leaves the app (SignedIn), against the phone-system
 * stand-in, for the jobs of the Rooms menu; changed screens are drawn to target/screens/rooms-*.png.
 */
public abstract class RoomsTestBase {

    PhoneSystemServer server;
    MainFragmentActivity main;

    @Before
    public void startServer() throws Exception {
        server = SignedIn.startServer();
    }

    @After
    public void stopServer() throws Exception {
        SignedIn.end(server);
    }

    /** The main screen of the seed's user, once the configuration with that user's name has loaded. */
    void signIn(String user, String name) throws Exception {
        main = SignedIn.mainScreen(server, user);
        loopUntil(() -> name.equals(PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.UserDisplayName, "")));
        idle(500);
    }

    /** Taps the menu button with that label; returns the screen it shows. */
    Fragment open(String label) throws Exception {
        ViewGroup menu = main.findViewById(R.id.main_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            View item = menu.getChildAt(i);
            if (label.contentEquals(((android.widget.TextView) item.findViewById(R.id.menu_item_name)).getText())) {
                item.performClick();
                idle(800);
                return main.getSupportFragmentManager().findFragmentById(R.id.main_content);
            }
        }
        throw new AssertionError("no menu entry " + label);
    }

    /** The nearest view, from this one up, that reacts to a tap. */
    static View clickable(View view) {
        View v = view;
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }

    static void idle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    /** Draws the view to target/screens/rooms-NAME.png. */
    static void snap(View root, String name) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "rooms-" + name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
