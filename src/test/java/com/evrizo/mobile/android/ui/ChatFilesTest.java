package com.evrizo.mobile.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.pageview.AbsPagerFragment;
import com.belrazo.binder.ui.pageview.PagerActivity;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.isdk.core.BinderServer;
import com.belrazo.sdk.ChatClient;
import com.belrazo.binder.ui.conversation.BinderFragment;
import com.belrazo.binder.ui.files.FilesAdapter;
import com.belrazo.binder.ui.importer.FileImportViewHolder;
import com.belrazo.binder.ui.pageview.PagerActivityTest;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.belrazo.BelrazoManager;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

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
        // the collaboration SDK on this test's application, as the app's start gives it its own (the app's
        // BelrazoManager, made once per process, outlives the host's application of an earlier test)
        ChatClient.initialize(RuntimeEnvironment.getApplication());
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
        File pdf = PagerActivityTest.pdf("1 0 0", "0 1 0", "0 0 1");
        BinderFile added = addPdf(main, filesTab(main), pdf);
        assertEquals(pdf.getName(), added.getName());
        assertEquals(3, added.getPageCount());
        PagerActivityTest.snap(main, "chat-files-from-the-start");
    }

    /** In the grid and in the list, the PDF's row shows its name and its info button opens its actions; "Files" reads as a header. */
    @Test
    public void eachFileRowShowsItsNameAndItsInfoButtonOpensItsActions() throws Exception {
        MainFragmentActivity main = SignedIn.mainScreen(server, "alice");
        SignedIn.collaboration().createGroupChat("Papers", Arrays.asList("bob@example.test"), main);
        Fragment files = filesTab(main);
        BinderFile doc = addPdf(main, files, PagerActivityTest.pdf("1 0 0", "0 1 0"));
        FilesAdapter list = (FilesAdapter) ((RecyclerView) files.getView().findViewById(com.belrazo.sdk.R.id.recyclerView)).getAdapter();
        for (String mode : new String[] {"grid", "list"}) {
            int title = 0;
            while (!list.getItem(title).isFileHeader()) {
                title++;
            }
            View header = shownRow(files, title);
            assertEquals(main.getString(com.belrazo.sdk.R.string.Files), ((TextView) header.findViewById(com.belrazo.sdk.R.id.tv_name)).getText().toString());
            assertEquals(null, header.findViewById(com.belrazo.sdk.R.id.checkbox));
            View row = shownRow(files, index(files, item -> doc.getId().equals(item.getSource().getId())));
            TextView name = row.findViewById(com.belrazo.sdk.R.id.tv_name);
            assertEquals(doc.getName(), name.getText().toString());
            assertTrue(name.getHeight() > 0);
            SignedIn.snap(main, "files-" + mode);
            assertTrue(mode, showsWord(row.findViewById(com.belrazo.sdk.R.id.iv_info)));
            row.findViewById(com.belrazo.sdk.R.id.iv_info).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog actions = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals(doc.getName(), ((TextView) actions.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            actions.dismiss();
            header.findViewById(com.belrazo.sdk.R.id.iv_view_mode).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Add › Folder makes a folder "Reports"; in the grid and in the list its row shows its name and its info button
     * (with its word) opens the folder's menu, whose Rename folder renames it on the server.
     */
    @Test
    public void aFolderRowShowsItsNameAndItsMenuRenamesIt() throws Exception {
        MainFragmentActivity main = SignedIn.mainScreen(server, "alice");
        SignedIn.collaboration().createGroupChat("Archive", Arrays.asList("bob@example.test"), main);
        Fragment files = filesTab(main);
        tapAddEntry(files, main.getString(com.belrazo.sdk.R.string.Label_Folder));
        typeIntoDialog("Reports");
        // the new folder opens; its Back leads up to the chat's files
        View up = files.getView().findViewById(com.belrazo.sdk.R.id.btn_back_to_parent);
        SignedIn.loopUntil(up::isShown);
        up.performClick();
        SignedIn.loopUntil(() -> index(files, item -> item.isFolder() && "Reports".equals(item.getName())) >= 0);
        for (String mode : new String[] {"grid", "list"}) {
            View row = shownRow(files, index(files, DecoratedFile::isFolder));
            TextView name = row.findViewById(com.belrazo.sdk.R.id.tv_name);
            assertEquals("Reports", name.getText().toString());
            assertTrue(name.getHeight() > 0 && name.getLayout().getEllipsisCount(0) == 0);
            View info = row.findViewById(com.belrazo.sdk.R.id.iv_info);
            assertTrue(mode, info.isShown() && info.getHeight() > 0 && showsWord(info));
            SignedIn.snap(main, "folder-" + mode);
            info.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
            assertEquals("Reports", ((TextView) menu.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            if (mode.equals("list")) {
                ListView entries = menu.getListView();
                for (int i = 0; i < entries.getAdapter().getCount(); i++) {
                    if (main.getString(com.belrazo.sdk.R.string.Rename_Folder).equals(String.valueOf(entries.getAdapter().getItem(i)))) {
                        shadowOf(entries).performItemClick(i);
                    }
                }
                shadowOf(Looper.getMainLooper()).idle();
                typeIntoDialog("Reports 2026");
                SignedIn.loopUntil(() -> index(files, item -> item.isFolder() && "Reports 2026".equals(item.getName())) >= 0);
                com.belrazo.binder.model.entity.EntityBase folder = ((FilesAdapter) ((RecyclerView) files.getView()
                        .findViewById(com.belrazo.sdk.R.id.recyclerView)).getAdapter()).getItem(index(files, DecoratedFile::isFolder)).getSource();
                assertEquals("Reports 2026", BinderServer.get().valueOf(folder.getObjectId(), folder.getId(), "name"));
            } else {
                menu.dismiss();
                files.getView().findViewById(com.belrazo.sdk.R.id.iv_view_mode).performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
    }

    /** The row the Files list lays out for its item at, on a screen of 360 by 640. */
    private static View shownRow(Fragment files, int at) {
        RecyclerView list = files.getView().findViewById(com.belrazo.sdk.R.id.recyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 360, 640);
        return list.findViewHolderForAdapterPosition(at).itemView;
    }

    /** Add › Whiteboard opens the new whiteboard in the viewer with its controls; a stroke drawn on it is kept. */
    @Test
    public void aNewWhiteboardIsDrawnOnAndTheStrokeKept() throws Exception {
        MainFragmentActivity main = SignedIn.mainScreen(server, "alice");
        SignedIn.collaboration().createGroupChat("Sketches", Arrays.asList("bob@example.test"), main);
        tapAddEntry(filesTab(main), main.getString(com.belrazo.sdk.R.string.Whiteboard));
        PagerActivity viewer = Robolectric.buildActivity(PagerActivity.class, started(PagerActivity.class)).setup().get();
        PagerActivityTest.settle();
        SignedIn.snap(viewer, "whiteboard-new");
        assertTrue(viewer.findViewById(com.belrazo.sdk.R.id.page_annotation).isShown());
        assertBarsShowWords(viewer, 7);
        viewer.findViewById(com.belrazo.sdk.R.id.page_annotation).performClick();
        PagerActivityTest.settle();
        AbsPagerFragment pager = (AbsPagerFragment) viewer.getSupportFragmentManager().findFragmentByTag("PageView");
        PagerActivityTest.stroke(pager.getPrimaryFragment().getView());
        viewer.findViewById(com.belrazo.sdk.R.id.page_annotation_done).performClick();
        PagerActivityTest.settle();
        SignedIn.snap(viewer, "whiteboard-drawn");
        com.belrazo.binder.model.entity.BinderPage page = (com.belrazo.binder.model.entity.BinderPage) pager.getCurrentPage();
        assertEquals(0, page.getType());
        assertEquals(1, page.getElementCount());
    }

    /**
     * Alice prepares a document for Bob from the viewer (sign › Select Signer, Bob, a signature field, Done,
     * Confirm): the signature is out for him to sign. Bob declines it from his Files tab's signature row.
     */
    @Test
    public void aliceSendsADocumentToBobWhoDeclinesIt() throws Exception {
        String[] sent = sendToBob("Contracts");
        String chatId = sent[0], signature = sent[1], signee = sent[2];
        Fragment bobsFiles = bobsSignatures("Contracts");
        MainFragmentActivity bobs = (MainFragmentActivity) bobsFiles.getActivity();
        View toSign = row(bobsFiles, DecoratedFile::isSignFile);
        assertEquals(View.VISIBLE, toSign.findViewById(com.belrazo.sdk.R.id.action_container).getVisibility());
        snapRow(toSign, "sign-3-row-to-sign");
        // one row: the document's name beside its info button (with its word), Decline and Sign side by side
        View name = toSign.findViewById(com.belrazo.sdk.R.id.tv_name), info = toSign.findViewById(com.belrazo.sdk.R.id.iv_info);
        assertTrue(name.getHeight() > 0 && top(info, toSign) < top(name, toSign) + name.getHeight() && showsWord(info));
        View decline = toSign.findViewById(com.belrazo.sdk.R.id.btn_decline), sign = toSign.findViewById(com.belrazo.sdk.R.id.btn_sign);
        assertTrue(decline.getHeight() > 0 && top(decline, toSign) == top(sign, toSign) && decline.getRight() <= sign.getLeft());
        toSign.findViewById(com.belrazo.sdk.R.id.btn_decline).performClick();
        ShadowActivity.IntentForResult reason = shadowOf(bobs).getNextStartedActivityForResult();
        Activity declining = Robolectric.buildActivity(MXStackActivity.class, reason.intent).setup().get();
        ((EditText) declining.findViewById(com.belrazo.sdk.R.id.et_reason)).setText("Wrong amount");
        SignedIn.snap(declining, "sign-4-decline-reason");
        declining.findViewById(com.belrazo.sdk.R.id.btn_right_text).performClick();
        shadowOf(bobs).receiveResult(reason.intent, shadowOf(declining).getResultCode(), shadowOf(declining).getResultIntent());
        SignedIn.loopUntil(() -> Integer.valueOf(40).equals(BinderServer.get().valueOf(chatId, signature, "status")));
        assertEquals(3, BinderServer.get().valueOf(chatId, signee, "status"));
        assertEquals("Wrong amount", BinderServer.get().valueOf(chatId, signee, "decline_reason"));
        SignedIn.loopUntil(() -> row(bobsFiles, DecoratedFile::isSignFile).findViewById(com.belrazo.sdk.R.id.action_container).getVisibility() == View.GONE);
        View declined = row(bobsFiles, DecoratedFile::isSignFile);
        assertEquals(bobs.getString(com.belrazo.sdk.R.string.VOID), ((TextView) declined.findViewById(com.belrazo.sdk.R.id.tv_file_status)).getText().toString());
        snapRow(declined, "sign-5-row-declined");
    }

    /** Bob signs a document that Alice sent him, from his signature row's Sign: his field, the pad, Submit. */
    @Test
    public void bobSignsADocumentAliceSentHim() throws Exception {
        String[] sent = sendToBob("Leases");
        Fragment bobsFiles = bobsSignatures("Leases");
        row(bobsFiles, DecoratedFile::isSignFile).findViewById(com.belrazo.sdk.R.id.btn_sign).performClick();
        PagerActivity viewer = Robolectric.buildActivity(PagerActivity.class, started(PagerActivity.class)).setup().get();
        PagerActivityTest.settle();
        AbsPagerFragment pager = (AbsPagerFragment) viewer.getSupportFragmentManager().findFragmentByTag("PageView");
        // a tap on his field (placed at the page's middle) opens the pad; drawn and saved, Finish, Submit
        View page = pager.getPrimaryFragment().getView();
        long t = android.os.SystemClock.uptimeMillis();
        float x = page.getWidth() / 2f + 40, y = page.getHeight() / 2f + 30;
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        PagerActivityTest.settle();
        SignedIn.snap(viewer, "sign-6-bobs-field-to-sign");
        Intent padIntent = started(MXStackActivity.class);
        Activity pad = Robolectric.buildActivity(MXStackActivity.class, padIntent).setup().get();
        PagerActivityTest.settle();
        PagerActivityTest.stroke(pad.findViewById(com.belrazo.sdk.R.id.mxv_draw));
        pad.findViewById(com.belrazo.sdk.R.id.btn_right_text).performClick();
        PagerActivityTest.settle();
        shadowOf(viewer).receiveResult(padIntent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        PagerActivityTest.settle();
        SignedIn.snap(viewer, "sign-7-bob-signed");
        viewer.findViewById(com.belrazo.sdk.R.id.btn_right_text).performClick();
        Robolectric.buildActivity(MXAlertDialog.class, started(MXAlertDialog.class)).setup();
        PagerActivityTest.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PagerActivityTest.settle();
        assertEquals(30, BinderServer.get().valueOf(sent[0], sent[1], "status"));
        assertEquals(4, BinderServer.get().valueOf(sent[0], sent[2], "status"));
        assertEquals(true, BinderServer.get().valueOf(sent[0], ((List<?>) BinderServer.get().valueOf(sent[0], sent[2], "elements")).get(0).toString(), "is_signed"));
        SignedIn.loopUntil(() -> ((TextView) row(bobsFiles, DecoratedFile::isSignFile).findViewById(com.belrazo.sdk.R.id.tv_file_status))
                .getText().toString().equals(viewer.getString(com.belrazo.sdk.R.string.Signed)));
    }

    /**
     * Alice, from the main screen: a chat with Bob, a PDF added, opened in the viewer, sign › Select Signer, Bob,
     * a tap on the page places his signature field, Done, Confirm. Answers the chat, signature and signee ids.
     */
    private String[] sendToBob(String topic) throws Exception {
        MainFragmentActivity main = SignedIn.mainScreen(server, "alice");
        SignedIn.collaboration().createGroupChat(topic, Arrays.asList("bob@example.test"), main);
        Fragment files = filesTab(main);
        BinderFile doc = addPdf(main, files, PagerActivityTest.pdf("1 1 1", "0 1 1"));
        row(files, item -> doc.getId().equals(item.getSource().getId())).performClick();
        PagerActivity viewer = Robolectric.buildActivity(PagerActivity.class, started(PagerActivity.class)).setup().get();
        PagerActivityTest.settle();
        viewer.findViewById(com.belrazo.sdk.R.id.page_sign).performClick();
        PagerActivityTest.settle();
        MainScreenJobsTest.find(((DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("action_sheet")).getDialog().getWindow().getDecorView(),
                viewer.getString(com.belrazo.sdk.R.string.Select_Signer)).performClick();
        PagerActivityTest.settle();

        // the signer list names the chat's members: Bob
        Activity signers = Robolectric.buildActivity(MXStackActivity.class, started(MXStackActivity.class)).setup().get();
        ListView members = signers.findViewById(com.belrazo.sdk.R.id.list);
        SignedIn.loopUntil(() -> MainScreenJobsTest.find(members, "Bob") != null);
        SignedIn.snap(signers, "sign-1-select-signer");
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            if (((UserObject) members.getAdapter().getItem(i)).getName().startsWith("Bob")) {
                shadowOf(members).performItemClick(i);
            }
        }
        PagerActivityTest.settle();

        // a tap on the page places a signature field for Bob; Done, Confirm: the signature goes out
        AbsPagerFragment pager = (AbsPagerFragment) viewer.getSupportFragmentManager().findFragmentByTag("PageView");
        PagerActivityTest.tap(pager.getPrimaryFragment().getView());
        DialogFragment fields = (DialogFragment) pager.getChildFragmentManager().findFragmentByTag("choose_field_dialog");
        shadowOf((ListView) fields.getDialog().findViewById(com.belrazo.sdk.R.id.lv_field)).performItemClick(0);
        PagerActivityTest.settle();
        SignedIn.snap(viewer, "sign-2-field-for-bob");
        viewer.findViewById(com.belrazo.sdk.R.id.btn_right_text).performClick();
        PagerActivityTest.settle();
        Robolectric.buildActivity(MXAlertDialog.class, started(MXAlertDialog.class)).setup();
        PagerActivityTest.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PagerActivityTest.settle();
        String chatId = doc.getObjectId();
        String signature = BinderServer.get().itemsOf(chatId, "signatures").get(0);
        assertEquals(20, BinderServer.get().valueOf(chatId, signature, "status"));
        String signee = BinderServer.get().itemsOf(chatId, "signees").get(0);
        assertEquals("bob@example.test", BinderServer.get().valueOf(String.valueOf(BinderServer.get().valueOf(chatId, signee, "actor")), "", "unique_id"));
        assertEquals(1, ((List<?>) BinderServer.get().valueOf(chatId, signee, "elements")).size());
        return new String[] {chatId, signature, signee};
    }

    /** Bob signs in, opens the chat from Rooms and its Files tab's signatures (the sign folder): his turn to sign. */
    private Fragment bobsSignatures(String topic) throws Exception {
        SignedIn.signOutOfCollaboration();
        MainFragmentActivity bobs = SignedIn.mainScreen(server, "bob");
        SignedIn.collaboration();
        RecyclerView rooms = SignedIn.open(bobs, "Rooms").getView().findViewById(R.id.rv_chat_list);
        SignedIn.loopUntil(() -> MainScreenJobsTest.find(rooms, topic) != null);
        assertEquals("Alice Archer sent you a document to sign", ((TextView) MainScreenJobsTest.rowOf(rooms,
                MainScreenJobsTest.find(rooms, topic)).findViewById(R.id.middle)).getText().toString());
        MainScreenJobsTest.rowOf(rooms, MainScreenJobsTest.find(rooms, topic)).performClick();
        Fragment bobsFiles = filesTab(bobs);
        SignedIn.loopUntil(() -> index(bobsFiles, DecoratedFile::isSignFolder) >= 0);
        SignedIn.snap(bobs, "sign-folder");
        row(bobsFiles, DecoratedFile::isSignFolder).performClick();
        SignedIn.loopUntil(() -> index(bobsFiles, DecoratedFile::isSignFile) >= 0);
        return bobsFiles;
    }

    /** The Files tab of the chat that the main screen shows. */
    private static Fragment filesTab(MainFragmentActivity main) throws Exception {
        SignedIn.loopUntil(() -> chat(main) != null && chat(main).getView() != null);
        Fragment chat = chat(main);
        chat.getView().findViewById(com.belrazo.sdk.R.id.btn_files).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return chat.getChildFragmentManager().findFragmentByTag("FilesFragment");
    }

    /** Taps the entry of the Files tab's add bar that reads label. */
    private static void tapAddEntry(Fragment files, String label) {
        files.getView().findViewById(com.belrazo.sdk.R.id.btn_add_file).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView entries = files.getView().findViewById(com.belrazo.sdk.R.id.add_file_recyclerView);
        for (int i = 0; i < entries.getAdapter().getItemCount(); i++) {
            FileImportViewHolder entry = (FileImportViewHolder) entries.getAdapter().createViewHolder(entries, entries.getAdapter().getItemViewType(i));
            entries.getAdapter().bindViewHolder(entry, i);
            if (label.equals(((TextView) entry.itemView.findViewById(com.belrazo.sdk.R.id.item_text)).getText().toString())) {
                entry.itemView.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no " + label + " in the add bar");
    }

    /** Adds the PDF through the app's own "File" entry of the add bar, as the system's picker hands it over. */
    private static BinderFile addPdf(MainFragmentActivity main, Fragment files, File pdf) throws Exception {
        tapAddEntry(files, main.getString(R.string.file_label));

        // the system's picker answers with the PDF
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(42, picker.requestCode);
        Intent picked = new Intent();
        picked.setClipData(ClipData.newRawUri("files", Uri.fromFile(pdf)));
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_OK, picked);
        FilesAdapter list = (FilesAdapter) ((RecyclerView) files.getView().findViewById(com.belrazo.sdk.R.id.recyclerView)).getAdapter();
        SignedIn.loopUntil(() -> list.getItemCount() > 1 && list.getItem(list.getItemCount() - 1).getSource() instanceof BinderFile);
        return (BinderFile) list.getItem(list.getItemCount() - 1).getSource();
    }

    /** The position in the Files list of the first item that is one, or -1. */
    private static int index(Fragment files, java.util.function.Predicate<DecoratedFile> one) {
        FilesAdapter list = (FilesAdapter) ((RecyclerView) files.getView().findViewById(com.belrazo.sdk.R.id.recyclerView)).getAdapter();
        for (int i = 0; i < list.getItemCount(); i++) {
            if (list.getItem(i) != null && list.getItem(i).getSource() != null && one.test(list.getItem(i))) {
                return i;
            }
        }
        return -1;
    }

    /** The row of the Files list that shows the first item that is one, as the list binds it. */
    private static View row(Fragment files, java.util.function.Predicate<DecoratedFile> one) {
        RecyclerView view = files.getView().findViewById(com.belrazo.sdk.R.id.recyclerView);
        int at = index(files, one);
        RecyclerView.ViewHolder holder = view.getAdapter().createViewHolder(view, view.getAdapter().getItemViewType(at));
        view.getAdapter().bindViewHolder(holder, at);
        return holder.itemView;
    }

    /** Types text into the dialog the Files tab shows (a folder's name) and taps its positive button. */
    private static void typeIntoDialog(String text) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(com.belrazo.sdk.R.id.editText)).setText(text);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The viewer's top and bottom bars show at least that many image controls, each with its word. */
    private static void assertBarsShowWords(Activity viewer, int atLeast) {
        int shown = 0;
        for (int bar : new int[] {com.belrazo.sdk.R.id.MX_PageDetail_Primary, com.belrazo.sdk.R.id.page_detail_main_toolbar}) {
            java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>(Arrays.asList(viewer.findViewById(bar)));
            while (!views.isEmpty()) {
                View view = views.pop();
                for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                    views.push(((android.view.ViewGroup) view).getChildAt(i));
                }
                if (view instanceof android.widget.ImageView && view.isShown()) {
                    assertTrue(viewer.getResources().getResourceEntryName(view.getId()), showsWord(view));
                    shown++;
                }
            }
        }
        assertTrue(shown >= atLeast);
    }

    /** Whether the control draws a word under its image: dark text in its bottom padding. */
    private static boolean showsWord(View control) {
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(control.getWidth(), control.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        control.draw(new android.graphics.Canvas(drawn));
        for (int y = control.getHeight() - control.getPaddingBottom(); y < control.getHeight(); y++) {
            for (int x = 0; x < control.getWidth(); x++) {
                int c = drawn.getPixel(x, y);
                if (android.graphics.Color.alpha(c) > 0x80 && Math.max(android.graphics.Color.red(c), Math.max(android.graphics.Color.green(c), android.graphics.Color.blue(c))) < 0x70) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The view's top in the row. */
    private static int top(View view, View row) {
        int top = 0;
        for (View v = view; v != row; v = (View) v.getParent()) {
            top += v.getTop();
        }
        return top;
    }

    /** Draws a row of the Files list, laid out at the screen's width. */
    private static void snapRow(View row, String name) throws Exception {
        row.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 360, row.getMeasuredHeight());
        SignedIn.snap(row, name);
    }

    /** The next activity started, of that class. */
    private static Intent started(Class<?> activity) throws Exception {
        SignedIn.loopUntil(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            boolean it = next != null && next.getComponent() != null && activity.getName().equals(next.getComponent().getClassName());
            if (next != null && !it) {
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            return it;
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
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
