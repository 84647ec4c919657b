package com.evrizo.mobile.android.ui;

import static com.evrizo.mobile.android.ui.MainScreenJobsTest.find;
import static com.evrizo.mobile.android.ui.SignedIn.idle;
import static com.evrizo.mobile.android.ui.SignedIn.loopUntil;
import static com.evrizo.mobile.android.ui.SignedIn.open;
import static com.evrizo.mobile.android.ui.SignedIn.snap;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.belrazo.isdk.core.BinderServer;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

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

    /** The nearest view, from this one up, that reacts to a tap. */
    static View clickable(View view) {
        View v = view;
        while (!v.hasOnClickListeners()) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** Rooms › Create conference: one named so that starts now (so its row offers Join); answers the conference list. */
    static Fragment createConferenceNow(MainFragmentActivity main, String name) throws Exception {
        open(main, "Rooms", 800).onOptionsItemSelected(new RoboMenuItem(R.id.menu_create_conference));
        idle(500);
        AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) add.findViewById(R.id.conference_name)).setText(name);
        // Today: after 23:00 the dialog's default start (the next full hour) is tomorrow.
        Calendar now = Calendar.getInstance();
        add.findViewById(R.id.conference_start_date).performClick();
        idle(300);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        add.findViewById(R.id.conference_start_time).performClick();
        idle(300);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE));
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        snap(add.getWindow().getDecorView(), "rooms-conference-add");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Fragment conferences = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
        loopUntil(() -> find(conferences.getView(), name) != null);
        return conferences;
    }

    /** The row of the conference list that holds the view. */
    static View rowOf(View view) {
        View row = view;
        while (((View) row.getParent()).getId() != R.id.conferences_list_layout) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** Whether the collaboration server's stand-in keeps the user (unique id) as a member of the board (a chat's or a meet's). */
    static boolean member(String boardId, String uniqueId) {
        for (String member : BinderServer.get().itemsOf(boardId, "users")) {
            if (uniqueId.equals(BinderServer.get().valueOf(member, "", "unique_id"))) {
                return true;
            }
        }
        return false;
    }
}
