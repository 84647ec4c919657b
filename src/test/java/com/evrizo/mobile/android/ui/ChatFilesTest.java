package com.evrizo.mobile.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.files.FilesAdapter;
import com.belrazo.binder.ui.importer.FileImportViewHolder;
import com.belrazo.binder.ui.pageview.PagerActivityTest;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.belrazo.BelrazoManager;

import java.io.File;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import phoneserver.PhoneSystemServer;

/**
 * A chat's files from the main screen, signed in to collaboration from the start: the app's own
 * "File" entry of the add bar picks documents, which the main screen hands on to the chat.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", instrumentedPackages = "sandbox.chatfiles")
public class ChatFilesTest {

    private PhoneSystemServer server;

    @Before
    public void startServer() throws Exception {
        server = SignedIn.startServer();
    }

    @After
    public void stopServer() {
        SignedIn.end(server);
    }

    @Test
    public void theFileEntryAddsAPickedPdfWithItsPages() throws Exception {
        MainFragmentActivity main = SignedIn.mainScreen(server, "alice");
        BelrazoManager collaboration = SignedIn.collaboration();
        collaboration.createGroupChat("Plans", Arrays.asList("bob@example.test"), main);
        MainScreenJobsTest.loopUntil(() -> chat(main) != null && chat(main).getView() != null);
        Fragment chat = chat(main);
        chat.getView().findViewById(com.belrazo.sdk.R.id.btn_files).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment files = chat.getChildFragmentManager().findFragmentByTag("FilesFragment");
        files.getView().findViewById(com.belrazo.sdk.R.id.btn_add_file).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the add bar ends with the app's own entry
        RecyclerView entries = files.getView().findViewById(com.belrazo.sdk.R.id.add_file_recyclerView);
        int last = entries.getAdapter().getItemCount() - 1;
        FileImportViewHolder entry = (FileImportViewHolder) entries.getAdapter().createViewHolder(entries, entries.getAdapter().getItemViewType(last));
        entries.getAdapter().bindViewHolder(entry, last);
        assertEquals(main.getString(R.string.file_label), ((TextView) entry.itemView.findViewById(com.belrazo.sdk.R.id.item_text)).getText().toString());
        entry.itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // the system's picker answers with a PDF of three pages
        File pdf = PagerActivityTest.pdf("1 0 0", "0 1 0", "0 0 1");
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(42, picker.requestCode);
        Intent picked = new Intent();
        picked.setClipData(ClipData.newRawUri("files", Uri.fromFile(pdf)));
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        FilesAdapter list = (FilesAdapter) ((RecyclerView) files.getView().findViewById(com.belrazo.sdk.R.id.recyclerView)).getAdapter();
        MainScreenJobsTest.loopUntil(() -> list.getItemCount() > 1 && list.getItem(list.getItemCount() - 1).getSource() instanceof BinderFile);
        BinderFile added = (BinderFile) list.getItem(list.getItemCount() - 1).getSource();
        assertEquals(pdf.getName(), added.getName());
        assertEquals(3, added.getPageCount());
        PagerActivityTest.snap(main, "chat-files-from-the-start");
    }

    private static Fragment chat(MainFragmentActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BinderFragment) {
                return fragment;
            }
        }
        return null;
    }
}
