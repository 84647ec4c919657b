package com.belrazo.binder.ui.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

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
    private FragmentActivity activity;
    private String boardId;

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
        boardId = created.value.getId();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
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
        if (titleId == -1) {
            // no action: the row itself is tapped
            list.findViewHolderForAdapterPosition(position).itemView.performClick();
            idle();
            return;
        }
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

    /** Waits for the app's background work (image processing, uploads) to come back to the main thread. */
    static void waitFor(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** A photo of one colour, as a camera or the gallery holds it. */
    static File photo(String name, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Taps "+ Add" and the add bar's entry labelled label. */
    private void tapAddEntry(String label) {
        filesView().findViewById(R.id.btn_add_file).performClick();
        idle();
        RecyclerView entries = filesView().findViewById(R.id.add_file_recyclerView);
        for (int i = 0; i < entries.getAdapter().getItemCount(); i++) {
            FileImportViewHolder holder = (FileImportViewHolder) entries.getAdapter().createViewHolder(entries, entries.getAdapter().getItemViewType(i));
            entries.getAdapter().bindViewHolder(holder, i);
            if (label.contentEquals(((TextView) holder.itemView.findViewById(R.id.item_text)).getText())) {
                holder.itemView.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }

    /** Plays the app that was started for a result (the picker, the camera) answering data. */
    private void answerStartedActivity(Intent data) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        idle();
    }

    private int fileCount() {
        int count = 0;
        for (int i = 0; i < filesAdapter().getItemCount(); i++) {
            if (filesAdapter().getItem(i).getSource() instanceof com.belrazo.binder.model.entity.BinderFile) {
                count++;
            }
        }
        return count;
    }

    private String rowName(int position) {
        RecyclerView list = filesView().findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void addsPhotosFromTheGalleryAndTheCameraAndAWhiteboard() throws IOException {
        tapAddEntry(activity.getString(R.string.Gallery));
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.photo, 0);
        idle();
        Intent picked = new Intent();
        picked.setClipData(ClipData.newRawUri("photos", Uri.fromFile(photo("red.png", Color.RED))));
        picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(photo("green.png", Color.GREEN))));
        answerStartedActivity(picked);
        waitFor(() -> fileCount() == 2);

        tapAddEntry(activity.getString(R.string.Camera));
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.take_photo, 0);
        idle();
        Intent camera = shadowOf(activity).peekNextStartedActivityForResult().intent;
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = activity.getContentResolver().openOutputStream(output)) {
            java.nio.file.Files.copy(photo("blue.png", Color.BLUE).toPath(), out);
        }
        answerStartedActivity(new Intent());
        waitFor(() -> fileCount() == 3);

        tapAddEntry(activity.getString(R.string.Whiteboard));
        waitFor(() -> fileCount() == 4);
        int whiteboard = filesAdapter().getItemCount() - 1;
        while (!filesAdapter().getItem(whiteboard).getName().startsWith(activity.getString(R.string.Whiteboard))) {
            whiteboard--;
        }
        assertTrue(rowName(whiteboard).startsWith(activity.getString(R.string.Whiteboard)));
        snap("files-added");
    }

    /** Picks photos in the gallery entry of the add bar, as the picker answers. */
    private void addFromGallery(File... photos) {
        int before = fileCount();
        tapAddEntry(activity.getString(R.string.Gallery));
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(R.id.photo, 0);
        idle();
        Intent picked = new Intent();
        picked.setClipData(ClipData.newRawUri("photos", Uri.fromFile(photos[0])));
        for (int i = 1; i < photos.length; i++) {
            picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(photos[i])));
        }
        answerStartedActivity(picked);
        waitFor(() -> fileCount() == before + photos.length);
    }

    @Test
    public void aFileIsRenamedMovedAndDeleted() throws IOException {
        tapAddEntry(activity.getString(R.string.Label_Folder));
        answerDialog("Archive");
        filesView().findViewById(R.id.btn_back_to_parent).performClick();
        idle();
        addFromGallery(photo("receipt.png", Color.YELLOW));
        pickAction(positionOf("receipt.png"), R.string.Rename_File);
        answerDialog("receipt-may");
        assertEquals(-1, positionOf("receipt.png"));
        assertTrue(positionOf("receipt-may.png") > 0);

        // Move to: the folder chooser opens on its own screen; Archive is entered and "Move here" tapped
        pickAction(positionOf("receipt-may.png"), R.string.Move_to);
        com.belrazo.binder.ui.common.MXStackActivity chooser = Robolectric.buildActivity(
                com.belrazo.binder.ui.common.MXStackActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        idle();
        RecyclerView folders = chooser.findViewById(R.id.recyclerView);
        folders.measure(0, 0);
        folders.layout(0, 0, 320, 2000);
        com.belrazo.binder.ui.chooser.folder.SelectFolderAdapter choices = (com.belrazo.binder.ui.chooser.folder.SelectFolderAdapter) folders.getAdapter();
        int archive = 0;
        while (!"Archive".equals(choices.getItem(archive).getName())) {
            archive++;
        }
        folders.findViewHolderForAdapterPosition(archive).itemView.performClick();
        idle();
        chooser.findViewById(R.id.btn_action).performClick();
        idle();
        assertEquals(-1, positionOf("receipt-may.png"));
        pickAction(positionOf("Archive"), -1);
        assertEquals("Archive", ((TextView) filesView().findViewById(R.id.btn_folder_name)).getText().toString());
        waitFor(() -> positionOf("receipt-may.png") > 0);

        pickAction(positionOf("receipt-may.png"), R.string.Delete_File);
        answerDialog(null);
        assertEquals(-1, positionOf("receipt-may.png"));
    }

    @Test
    public void severalFilesAreSelectedAndSharedByAPublicLink() throws IOException {
        addFromGallery(photo("front.png", Color.CYAN), photo("back.png", Color.MAGENTA));
        filesView().findViewById(R.id.btn_select).performClick();
        idle();
        pickAction(positionOf("front.png"), -1);
        pickAction(positionOf("back.png"), -1);
        TextView selected = filesView().findViewById(R.id.file_selected_num);
        assertEquals("2 " + activity.getString(R.string.SELECTED), selected.getText().toString());
        snap("files-selected");

        filesView().findViewById(R.id.btn_file_share).performClick();
        idle();
        // Share options: Public Link, then More hands the link to the system's share sheet
        pickDialogItem(R.string.Public_Link);
        pickDialogItem(R.string.More);
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("https://" + BinderServer.HOST + "/view/" + boardId + "/"));
    }

    @Test
    public void theChatsConfigTurnsFileSharingOff() throws IOException {
        // the host app turns file sharing off in the chat's config, then the chat opens again
        com.belrazo.sdk.chat.controller.ChatConfig config = new com.belrazo.sdk.chat.controller.ChatConfig();
        config.setShareFileEnabled(false);
        com.belrazo.sdk.chat.controller.ChatController controller = (com.belrazo.sdk.chat.controller.ChatController)
                com.belrazo.sdk.common.impl.ActionListenerManager.getInstance().getObject(boardId, "ChatController");
        controller.setChatConfig(config);
        binderFragment = controller.createChatFragment();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, binderFragment).commitNow();
        idle();
        binderFragment.getView().findViewById(R.id.btn_files).performClick();
        idle();
        assertEquals(View.GONE, filesView().findViewById(R.id.btn_file_share).getVisibility());

        // nor does a file's action list offer Share
        addFromGallery(photo("plan.png", Color.GRAY));
        RecyclerView list = filesView().findViewById(R.id.recyclerView);
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        list.findViewHolderForAdapterPosition(positionOf("plan.png")).itemView.findViewById(R.id.iv_info).performClick();
        idle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            assertTrue(!activity.getString(R.string.Share).equals(String.valueOf(items.getAdapter().getItem(i))));
        }
    }

    @Test
    public void theOpenFolderDeletedElsewhereLeavesNoOtherFileSelected() throws IOException {
        addFromGallery(photo("x.png", Color.RED), photo("y.png", Color.GREEN));
        tapAddEntry(activity.getString(R.string.Label_Folder));
        answerDialog("Archive");
        filesView().findViewById(R.id.btn_back_to_parent).performClick();
        idle();
        com.belrazo.binder.model.entity.BinderFolder archive =
                (com.belrazo.binder.model.entity.BinderFolder) filesAdapter().getItem(positionOf("Archive")).getSource();
        pickAction(positionOf("Archive"), -1);
        addFromGallery(photo("a.png", Color.BLUE), photo("b.png", Color.GRAY));
        filesView().findViewById(R.id.btn_select).performClick();
        idle();
        pickAction(positionOf("b.png"), -1);

        // Archive is deleted elsewhere while b.png is selected in it: the top level shows again
        com.belrazo.binder.model.entity.BinderObject binder = new com.belrazo.binder.model.entity.BinderObject();
        binder.setObjectId(boardId);
        com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl folders = new com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl();
        folders.init(binder, null, null);
        folders.deleteFolder(archive, false, null);
        waitFor(() -> positionOf("x.png") != -1);
        for (com.belrazo.binder.model.entity.BinderFile f : filesAdapter().getSelectedFiles()) {
            assertEquals("b.png", f.getName());
        }
    }

    private static void pickDialogItem(int titleId) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView items = dialog.getListView();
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

    private void snap(String name) {
        for (int i = 0; i < 20; i++) {
            idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        try {
            View root = activity.getWindow().getDecorView();
            root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 480, 800);
            Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
            root.draw(new android.graphics.Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            try (OutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }
}
