package com.evrizo.mobile.android.ui;

import static com.evrizo.mobile.android.ui.SignedIn.idle;
import static com.evrizo.mobile.android.ui.SignedIn.loopUntil;
import static com.evrizo.mobile.android.ui.SignedIn.snap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.importer.FileImportViewHolder;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.evrizo.mobile.android.belrazo.BelrazoManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import phoneserver.PhoneSystemServer;

/**
 * The device's location, shown on the picker's map and sent to a chat (Files › Add › Location), from the main screen
 * signed in as the activation leaves the app (alice of the seed); the device is at a place of its
 * own (its location and the place names its geocoder knows).
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", instrumentedPackages = "sandbox.location")
public class LocationJobsTest {

    private PhoneSystemServer server;
    private MainFragmentActivity main;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.startServer();
        main = SignedIn.mainScreen(server, "alice");
        SignedIn.collaboration();
    }

    @After
    public void end() {
        SignedIn.end(server);
    }

    private static final boolean[] LOADED = new boolean[1];

    @Test
    public void aPickedLocationIsSentToAChat() throws Exception {
        // The device's position and what its geocoder names there.
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(52.52);
        here.setLongitude(13.405);
        here.setTime(System.currentTimeMillis());
        android.location.LocationManager locations = (android.location.LocationManager) main.getSystemService(android.content.Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        shadowOf(locations).setProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER, true);
        shadowOf(locations).simulateLocation(here);
        android.location.Address place = new android.location.Address(java.util.Locale.GERMANY);
        place.setFeatureName("Rotes Rathaus");
        place.setAddressLine(0, "Rathausstraße 15, 10178 Berlin");
        place.setLatitude(52.5185);
        place.setLongitude(13.4087);
        shadowOf(new android.location.Geocoder(main)).setFromLocation(java.util.Collections.singletonList(place));
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION);

        BelrazoManager belrazo = BelrazoManager.getInstance(main.getApplication());
        final Chat[] created = new Chat[1];
        belrazo.getChatRepo().createGroupChat("Trip", new ApiCallback<Chat>() {
            @Override
            public void onCompleted(Chat chat) {
                created[0] = chat;
            }

            @Override
            public void onError(int code, String message) {
                throw new AssertionError("error " + code);
            }
        });
        idle();
        belrazo.openChatById(created[0].getId(), main, null);
        idle();
        BinderFragment chat = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof BinderFragment) {
                chat = (BinderFragment) f;
            }
        }
        assertNotNull("chat open", chat);
        chat.getView().findViewById(R.id.btn_files).performClick();
        idle();
        View files = chat.getChildFragmentManager().findFragmentByTag("FilesFragment").getView();
        files.findViewById(R.id.btn_add_file).performClick();
        idle();
        RecyclerView entries = files.findViewById(R.id.add_file_recyclerView);
        assertTrue("add list height " + entries.getHeight(), entries.getHeight() > 48);
        boolean tapped = false;
        for (int i = 0; i < entries.getAdapter().getItemCount() && !tapped; i++) {
            FileImportViewHolder holder = (FileImportViewHolder) entries.getAdapter().createViewHolder(entries, entries.getAdapter().getItemViewType(i));
            entries.getAdapter().bindViewHolder(holder, i);
            if (main.getString(R.string.Location).contentEquals(((TextView) holder.itemView.findViewById(R.id.item_text)).getText())) {
                holder.itemView.performClick();
                idle();
                tapped = true;
            }
        }
        assertTrue("no Location entry", tapped);
        org.robolectric.shadows.ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        Activity screen = Robolectric.buildActivity(Class.forName(picker.intent.getComponent().getClassName())
                .asSubclass(Activity.class), picker.intent).setup().get();
        idle();
        // The device reports where it is to the picker, which asked for it: the map moves there.
        shadowOf(locations).simulateLocation(here);
        idle();
        snap(screen, "location-picker");
        screen.findViewById(R.id.btn_right_text).performClick();
        idle();
        assertTrue(screen.isFinishing());
        shadowOf(main).receiveResult(picker.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        loopUntil(() -> {
            idle();
            return LOADED[0] = chatHasLocation(files);
        });
        assertTrue(LOADED[0]);
    }

    /** Whether the chat's Files list shows a file other than its placeholders. */
    private static boolean chatHasLocation(View files) {
        com.belrazo.binder.ui.files.FilesAdapter adapter = (com.belrazo.binder.ui.files.FilesAdapter)
                ((RecyclerView) files.findViewById(R.id.recyclerView)).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (!adapter.getItem(i).isPlaceholder()) {
                return true;
            }
        }
        return false;
    }
}
