package com.belrazo.binder.ui.files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.ui.importer.AddFileManager;
import com.belrazo.binder.ui.importer.FileImportViewHolder;
import com.belrazo.isdk.core.BinderServer;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.ApiCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * A chat's Files tab, opened as the host app opens the chat (ChatClient's controller builds the
 * binder fragment), on the stand-in of the collaboration core.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FilesJobsTest {

    static class Result<T> implements ApiCallback<T> {
        T value;

        @Override
        public void onCompleted(T result) {
            value = result;
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            throw new AssertionError("error " + errorCode + " " + errorMessage);
        }
    }

    private Fragment binderFragment;

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        String orgId = BinderServer.get().addOrg("Acme", "client-1", "secret-1");
        ChatClient.initialize(RuntimeEnvironment.getApplication());
        ChatClient.setupDomain(null, "https://" + BinderServer.HOST, "wss://" + BinderServer.HOST, null);
        Result<ChatClientDelegate> linked = new Result<>();
        ChatClient.linkWithUniqueId("ann@acme.test", "client-1", "secret-1", orgId, linked);
        idle();
        Result<Chat> created = new Result<>();
        linked.value.createChatRepo().createGroupChat("Docs", created);
        idle();
        binderFragment = linked.value.createChatController(created.value).createChatFragment();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, binderFragment).commitNow();
        idle();
        binderFragment.getView().findViewById(R.id.btn_files).performClick();
        idle();
    }

    @After
    public void unlink() {
        ChatClient.unlink(new Result<Void>());
        idle();
    }

    private View filesView() {
        return binderFragment.getChildFragmentManager().findFragmentByTag("FilesFragment").getView();
    }

    private FilesAdapter filesAdapter() {
        return (FilesAdapter) ((RecyclerView) filesView().findViewById(R.id.recyclerView)).getAdapter();
    }

    private int positionOf(String name) {
        FilesAdapter adapter = filesAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            if (!adapter.getItem(i).isPlaceholder() && name.equals(adapter.getItem(i).getName())) {
                return i;
            }
        }
        return -1;
    }

    /** Types text into the open dialog's edit box and presses its positive button. */
    private static void answerDialog(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (text != null) {
            ((EditText) dialog.findViewById(R.id.editText)).setText(text);
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps the info icon of the row at position and picks the action titled titleId. */
    private void pickAction(int position, int titleId) {
        RecyclerView list = filesView().findViewById(R.id.recyclerView);
        list.scrollToPosition(position);
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_info).performClick();
        idle();
        AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = actions.getListView();
        String title = items.getContext().getString(titleId);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(String.valueOf(items.getAdapter().getItem(i)))) {
                shadowOf(items).performItemClick(i);
                idle();
                return;
            }
        }
        throw new AssertionError("no " + title);
    }

    @Test
    public void aFolderIsCreatedRenamedAndDeleted() {
        // "+ Add" opens the add bar; its folder entry asks for the new folder's name
        filesView().findViewById(R.id.btn_add_file).performClick();
        idle();
        RecyclerView entries = filesView().findViewById(R.id.add_file_recyclerView);
        String folderLabel = entries.getContext().getString(AddFileManager.UIConfig.getLabelResId(0));
        for (int i = 0; i < entries.getAdapter().getItemCount(); i++) {
            FileImportViewHolder holder = (FileImportViewHolder) entries.getAdapter().createViewHolder(entries, entries.getAdapter().getItemViewType(i));
            entries.getAdapter().bindViewHolder(holder, i);
            if (folderLabel.contentEquals(((TextView) holder.itemView.findViewById(R.id.item_text)).getText())) {
                holder.itemView.performClick();
            }
        }
        idle();
        answerDialog("Minutes");
        // the new folder is opened; back in the parent it is listed
        assertEquals("Minutes", ((TextView) filesView().findViewById(R.id.btn_folder_name)).getText().toString());
        filesView().findViewById(R.id.btn_back_to_parent).performClick();
        idle();
        pickAction(positionOf("Minutes"), R.string.Rename_Folder);
        answerDialog("Minutes 2026");
        assertEquals(-1, positionOf("Minutes"));
        pickAction(positionOf("Minutes 2026"), R.string.Delete_Folder);
        answerDialog(null);
        assertEquals(-1, positionOf("Minutes 2026"));
    }
}
