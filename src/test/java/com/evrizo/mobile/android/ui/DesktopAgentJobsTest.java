package com.evrizo.mobile.android.ui;

import static com.evrizo.mobile.android.ui.SignedIn.idle;
import static com.evrizo.mobile.android.ui.SignedIn.loopUntil;
import static com.evrizo.mobile.android.ui.SignedIn.snap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.importer.FileImportViewHolder;
import com.belrazo.binder.ui.xeagent.CUserAgentPasscodeController;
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
 * A file added to a chat from the user's desktop agent (Files › Add › Remote), from the main screen
 * signed in as the activation leaves the app (alice of the seed): the collaboration server's
 * stand-in keeps one agent per user, sharing a folder of this machine (stubs/agent).
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", instrumentedPackages = "sandbox.agents")
public class DesktopAgentJobsTest {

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

    private static void click(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (findText(row, text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                row.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    private static boolean findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
            if (findText(((android.view.ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static final boolean[] LOADED = new boolean[1];

    /** Whether the chat's Files list shows the file name. */
    private static boolean chatHasFile(View files, String name) {
        com.belrazo.binder.ui.files.FilesAdapter adapter = (com.belrazo.binder.ui.files.FilesAdapter)
                ((RecyclerView) files.findViewById(R.id.recyclerView)).getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (!adapter.getItem(i).isPlaceholder() && name.equals(adapter.getItem(i).getName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aFileOfTheDesktopAgentIsAddedToAChat() throws Exception {
        BelrazoManager belrazo = BelrazoManager.getInstance(main.getApplication());
        final Chat[] created = new Chat[1];
        belrazo.getChatRepo().createGroupChat("Desk", new ApiCallback<Chat>() {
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

        // Files › Add › Remote: the desktops of the user.
        files.findViewById(R.id.btn_add_file).performClick();
        idle();
        RecyclerView entries = files.findViewById(R.id.add_file_recyclerView);
        boolean tapped = false;
        for (int i = 0; i < entries.getAdapter().getItemCount() && !tapped; i++) {
            FileImportViewHolder holder = (FileImportViewHolder) entries.getAdapter().createViewHolder(entries, entries.getAdapter().getItemViewType(i));
            entries.getAdapter().bindViewHolder(holder, i);
            if (main.getString(R.string.Remote).contentEquals(((TextView) holder.itemView.findViewById(R.id.item_text)).getText())) {
                holder.itemView.performClick();
                idle();
                tapped = true;
            }
        }
        assertTrue("no Remote entry", tapped);
        Intent desktops = shadowOf(main).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(desktops.getComponent().getClassName())
                .asSubclass(Activity.class), desktops).setup().get();
        idle();
        ListView computers = screen.findViewById(R.id.lv_computers);
        click(computers, "agent");
        ListView listing = screen.findViewById(android.R.id.list);
        click(listing, "notes.txt");
        snap(screen, "desktop-agent-files");
        // The bar's right button takes the checked files: the agent uploads them into the chat.
        screen.findViewById(R.id.btn_right_text).performClick();
        loopUntil(() -> {
            idle();
            return LOADED[0] = chatHasFile(files, "notes.txt");
        });

        assertTrue(LOADED[0]);
    }

    @Test
    public void anAgentWithoutAPasscodeCountsAsValid() {
        XeAgent agent = new XeAgent();
        assertFalse(agent.isPasswordProtected());
        assertTrue(new CUserAgentPasscodeController(agent, null).isPasscodeValid());
    }
}
