package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.binder.ui.page.UnknownPageContainer;
import com.belrazo.isdk.core.BinderServer;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.R;
import com.belrazo.sdk.client.ChatClientDelegate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The page viewer as the app opens it (its start intent) on the core stand-in: it stands on the
 * file it was opened on, and renames that file from its menu.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class PagerActivityTest {

    private String orgId;
    private BinderObject binder;
    private final List<ActivityController<PagerActivity>> opened = new ArrayList<>();

    private static class Result<T> implements Interactor.Callback<T>, ApiCallback<T> {
        T value;
        boolean done;

        @Override
        public void onCompleted(T result) {
            value = result;
            done = true;
        }

        @Override
        public void onError(int code, String message) {
            throw new AssertionError(code + " " + message);
        }

        T get() {
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue("no answer", done);
            return value;
        }
    }

    @Before
    public void linkAndOpenAChat() {
        orgId = BinderServer.get().addOrg("Evrizo", "phone-app", "s3cret");
        Application app = RuntimeEnvironment.getApplication();
        ChatClient.initialize(app);
        ChatClient.setupDomain(null, "https://" + BinderServer.HOST, "wss://" + BinderServer.HOST + ":443", null);
        Result<ChatClientDelegate> linked = new Result<>();
        ChatClient.linkWithUniqueId("alice", "phone-app", "s3cret", orgId, linked);
        linked.get();
        Result<UserBinder> chat = new Result<>();
        new UserBindersInteractorImpl().createBinder("Docs", chat);
        binder = new BinderObject();
        binder.setObjectId(chat.get().getBinderId());
    }

    private PagerActivity open(BinderFile file) {
        Intent intent = PagerActivity.getStartIntent(RuntimeEnvironment.getApplication(), binder, file);
        ActivityController<PagerActivity> controller = Robolectric.buildActivity(PagerActivity.class, intent).setup();
        opened.add(controller);
        shadowOf(Looper.getMainLooper()).idle();
        return controller.get();
    }

    @After
    public void closeThePagers() {
        for (ActivityController<PagerActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // signed out, so that the next test's core connects to its own server
        ChatClient.unlink(new Result<Void>());
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BinderFile upload(String name) throws IOException {
        File text = File.createTempFile("page", ".txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write(name.getBytes("UTF-8"));
        }
        return upload(text, name);
    }

    private BinderFile upload(File text, String name) {
        FileImportInteractorImpl importer = new FileImportInteractorImpl();
        importer.init(binder);
        Result<BinderFile> uploaded = new Result<>();
        importer.uploadResourceFile(null, text.getPath(), name, false, uploaded);
        return uploaded.get();
    }

    @Test
    public void showsTheOpenedFileOfTheBinder() throws IOException {
        upload("first.txt");
        BinderFile second = upload("second.txt");
        PagerActivity activity = open(second);
        assertFalse(activity.isFinishing());

        AbsPagerFragment pager = (AbsPagerFragment) activity.getSupportFragmentManager().findFragmentByTag("PageView");
        assertNotNull(pager);
        EntityBase current = pager.getCurrentPage();
        assertNotNull(current);
        assertEquals(second.getFirstPage().getId(), current.getId());
        assertNotNull(pager.getPrimaryFragment());
        assertEquals(current.getId(), pager.getPrimaryFragment().getPage().getId());
    }

    @Test
    public void renamesTheFileFromItsMenuKeepingTheExtension() throws IOException {
        BinderFile file = upload("notes.txt");
        PagerActivity activity = open(file);
        PagerFragmentImpl pager = (PagerFragmentImpl) activity.getSupportFragmentManager().findFragmentByTag("PageView");

        pager.onPageMoreClick(pager.getView());
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("action_sheet");
        findButton(sheet.getDialog().getWindow().getDecorView(), activity.getString(R.string.Rename_File)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialogFragment rename = (AlertDialogFragment) pager.getChildFragmentManager().findFragmentByTag("rename_dlg");
        AlertDialog dialog = (AlertDialog) rename.getDialog();
        EditText name = dialog.findViewById(R.id.editText);
        assertEquals("notes", name.getText().toString());
        name.setText("minutes");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        BinderFile renamed = new BinderFile();
        renamed.setId(file.getId());
        renamed.setObjectId(file.getObjectId());
        assertEquals("minutes.txt", renamed.getName());
    }

    /** The edit start intent written for a file opens the pager on that file's first page. */
    @Test
    public void opensAFileForEditingOnItsFirstPage() throws IOException {
        BinderFile file = upload("draft.txt");
        Intent intent = PagerActivity.getEditAtPageStartIntent(RuntimeEnvironment.getApplication(), binder, file, false);
        ActivityController<PagerActivity> controller = Robolectric.buildActivity(PagerActivity.class, intent);
        opened.add(controller);
        controller.setup();
        settle();
        AbsPagerFragment pager = (AbsPagerFragment) controller.get().getSupportFragmentManager().findFragmentByTag("PageView");
        assertEquals(file.getFirstPage().getId(), pager.getCurrentPage().getId());
    }

    /** A PDF of pages filled with the given colours (r g b, 0..1), written as a PDF writer does. */
    public static File pdf(String... colors) throws IOException {
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add(null);
        for (String color : colors) {
            String content = color + " rg 0 0 200 300 re f";
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 300] /Contents " + (objects.size() + 2) + " 0 R >>");
            kids.append(objects.size()).append(" 0 R ");
            objects.add("<< /Length " + content.length() + " >>\nstream\n" + content + "\nendstream");
        }
        objects.set(1, "<< /Type /Pages /Kids [" + kids + "] /Count " + colors.length + " >>");
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        File file = File.createTempFile("doc", ".pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(pdf.toString().getBytes("US-ASCII"));
        }
        return file;
    }

    @Test
    public void showsEachPageOfAPdfAndAnImage() throws IOException {
        BinderFile doc = upload(pdf("1 0 0", "0 1 0", "0 0 1"), "plan.pdf");
        assertEquals(3, doc.getPageCount());
        PagerActivity activity = open(doc);
        settle();
        AbsPagerFragment pager = (AbsPagerFragment) activity.getSupportFragmentManager().findFragmentByTag("PageView");
        androidx.viewpager.widget.ViewPager pages = pager.getView().findViewById(R.id.pager);
        assertEquals(3, pages.getAdapter().getCount());
        waitUntil(() -> centreColour(pager) == android.graphics.Color.RED);
        snap(activity, "pager-pdf");
        pages.setCurrentItem(1);
        waitUntil(() -> centreColour(pager) == android.graphics.Color.GREEN);

        File png = File.createTempFile("photo", ".png");
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(60, 40, android.graphics.Bitmap.Config.ARGB_8888);
        photo.eraseColor(android.graphics.Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(png)) {
            photo.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        PagerActivity image = open(upload(png, "photo.png"));
        AbsPagerFragment imagePager = (AbsPagerFragment) image.getSupportFragmentManager().findFragmentByTag("PageView");
        waitUntil(() -> imagePager.getPrimaryFragment() != null && centreColour(imagePager) == android.graphics.Color.BLUE);
    }

    /** The colour drawn at the centre of the page on show. */
    private static int centreColour(AbsPagerFragment pager) {
        View page = pager.getPrimaryFragment() == null ? null : pager.getPrimaryFragment().getView();
        if (page == null || page.getWidth() == 0) {
            return 0;
        }
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(page.getWidth(), page.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        page.draw(new android.graphics.Canvas(bitmap));
        return bitmap.getPixel(page.getWidth() / 2, page.getHeight() / 2);
    }

    public static void settle() {
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits for the app's background work (uploads, renders, replies) to reach the screen. */
    public static void waitUntil(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Draws a stroke with a finger across the middle of the view. */
    public static void stroke(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = view.getWidth() / 4f, y = view.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 20, android.view.MotionEvent.ACTION_MOVE, x + i * x / 5, y + i * 5, 0));
        }
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 240, android.view.MotionEvent.ACTION_UP, x * 3, y + 50, 0));
        settle();
    }

    /**
     * Opened on the middle of three files, a Pen stroke on its first page and, swiped to, on its second: Undo takes
     * each away, Redo brings it back, and after Done the server keeps it.
     */
    @Test
    public void annotatesAPageAndKeepsIt() throws IOException {
        upload(pdf("1 1 1"), "cover.pdf");
        BinderFile doc = upload(pdf("1 1 1", "1 1 0"), "sketch.pdf");
        upload(pdf("1 1 1"), "notes.pdf");
        PagerActivity activity = open(doc);
        settle();
        AbsPagerFragment pager = (AbsPagerFragment) activity.getSupportFragmentManager().findFragmentByTag("PageView");
        View undo = activity.findViewById(R.id.page_detail_undo), redo = activity.findViewById(R.id.page_detail_redo);
        List<com.belrazo.binder.model.entity.BinderPage> pages = doc.getPages();
        for (int i = 0; i < pages.size(); i++) {
            if (i > 0) {
                swipeToNext(pager.getView().findViewById(R.id.pager));
            }
            assertEquals(pages.get(i).getId(), pager.getCurrentPage().getId());
            activity.findViewById(R.id.page_annotation).performClick();
            activity.findViewById(R.id.annotation_draw).performClick();
            settle();
            stroke(pager.getPrimaryFragment().getView());
            snap(activity, "pager-annotating");
            assertTrue(undo.isShown() && undo.isEnabled());
            undo.performClick();
            settle();
            assertEquals(0, strokePixels(pager.getPrimaryFragment().getView()));
            redo.performClick();
            settle();
            assertTrue(strokePixels(pager.getPrimaryFragment().getView()) > 50);
            activity.findViewById(R.id.page_annotation_done).performClick();
            settle();
            snap(activity, "pager-annotated");
            // the page shows the stroke, and the server keeps it: the page counts it
            assertTrue(strokePixels(pager.getPrimaryFragment().getView()) > 50);
            assertEquals(1, pages.get(i).getElementCount());
        }
        opened.remove(0).pause().stop().destroy();
        PagerActivity again = open(doc);
        AbsPagerFragment reopened = (AbsPagerFragment) again.getSupportFragmentManager().findFragmentByTag("PageView");
        waitUntil(() -> reopened.getPrimaryFragment() != null && strokePixels(reopened.getPrimaryFragment().getView()) > 50);
    }

    /** A Pen stroke undone, then a new stroke drawn: Redo has nothing left to bring back over it. */
    @Test
    public void aNewStrokeAfterUndoLeavesNothingToRedo() throws IOException {
        BinderFile doc = upload(pdf("1 1 1"), "sketch.pdf");
        PagerActivity activity = open(doc);
        settle();
        AbsPagerFragment pager = (AbsPagerFragment) activity.getSupportFragmentManager().findFragmentByTag("PageView");
        View undo = activity.findViewById(R.id.page_detail_undo), redo = activity.findViewById(R.id.page_detail_redo);
        activity.findViewById(R.id.page_annotation).performClick();
        activity.findViewById(R.id.annotation_draw).performClick();
        settle();
        stroke(pager.getPrimaryFragment().getView());
        undo.performClick();
        settle();
        assertTrue(redo.isEnabled());
        stroke(pager.getPrimaryFragment().getView());
        assertTrue(undo.isEnabled());
        assertFalse(redo.isEnabled());
    }

    /** A finger's swipe from right to left across the pager, and the pager's scroll to the next page. */
    private static void swipeToNext(View pages) {
        long t = android.os.SystemClock.uptimeMillis();
        float y = pages.getHeight() / 2f;
        pages.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, pages.getWidth() - 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            pages.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + i * 10, android.view.MotionEvent.ACTION_MOVE, pages.getWidth() - 10 - i * 25, y, 0));
        }
        pages.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 110, android.view.MotionEvent.ACTION_UP, pages.getWidth() - 260, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        settle();
    }

    @Test
    public void signsADocumentNow() throws IOException {
        BinderFile doc = upload(pdf("1 1 1", "0 1 1"), "contract.pdf");
        PagerActivity activity = open(doc);
        settle();
        // the sign button offers Sign Now: a signature of the document with me as its signer, its pages in sign mode
        activity.findViewById(R.id.page_sign).performClick();
        settle();
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("action_sheet");
        findButton(sheet.getDialog().getWindow().getDecorView(), activity.getString(R.string.Sign_Now)).performClick();
        settle();
        AbsPagerFragment pager = (AbsPagerFragment) activity.getSupportFragmentManager().findFragmentByTag("PageView");
        PagerPresenter presenter = org.robolectric.util.ReflectionHelpers.getField(pager, "presenter");
        com.belrazo.binder.model.entity.SignatureFile signature = presenter.getCurrentSignFile();
        assertEquals(2, ((androidx.viewpager.widget.ViewPager) pager.getView().findViewById(R.id.pager)).getAdapter().getCount());

        // a tap on the page places a signature field; with no signature of mine yet the pad opens
        tap(pager.getPrimaryFragment().getView());
        DialogFragment fields = (DialogFragment) pager.getChildFragmentManager().findFragmentByTag("choose_field_dialog");
        shadowOf((android.widget.ListView) fields.getDialog().findViewById(R.id.lv_field)).performItemClick(0);
        settle();
        Intent padIntent = shadowOf(activity).peekNextStartedActivityForResult().intent;
        android.app.Activity pad = Robolectric.buildActivity(com.belrazo.binder.ui.common.MXStackActivity.class, padIntent).setup().get();
        settle();
        stroke(pad.findViewById(R.id.mxv_draw));
        pad.findViewById(R.id.btn_right_text).performClick();
        settle();
        shadowOf(activity).receiveResult(padIntent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());
        settle();
        snap(activity, "pager-sign-signed");

        // Done, then Submit in the confirmation: the server keeps the signed field and the signature is finished
        activity.findViewById(R.id.btn_right_text).performClick();
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Robolectric.buildActivity(com.belrazo.binder.ui.util.MXAlertDialog.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        settle();
        ((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals(1, signature.getFirstPage().getElementCount());
        assertEquals(30, signature.getSignStatus());
        assertEquals(activity.getString(R.string.Finish), ((android.widget.TextView) activity.findViewById(R.id.btn_right_text)).getText().toString());
    }

    /** Taps the middle of the view, and waits out the double tap's timeout. */
    public static void tap(View view) {
        long t = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, view.getWidth() / 2f, view.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        settle();
    }

    /** How many pixels of the page are drawn in the pen's blue. */
    public static int strokePixels(View page) {
        if (page == null || page.getWidth() == 0) {
            return 0;
        }
        android.graphics.Bitmap drawn = android.graphics.Bitmap.createBitmap(page.getWidth(), page.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        page.draw(new android.graphics.Canvas(drawn));
        int stroke = 0;
        for (int x = 0; x < drawn.getWidth(); x++) {
            for (int y = 0; y < drawn.getHeight(); y++) {
                stroke += android.graphics.Color.blue(drawn.getPixel(x, y)) > 150 && android.graphics.Color.red(drawn.getPixel(x, y)) < 100 ? 1 : 0;
            }
        }
        return stroke;
    }

    @Test
    public void commentsOnAPage() throws IOException {
        BinderFile doc = upload(pdf("1 1 0", "0 1 1"), "agenda.pdf");
        PagerActivity activity = open(doc);
        settle();
        activity.findViewById(R.id.page_comments).performClick();
        settle();
        com.belrazo.binder.ui.common.MXStackActivity thread = Robolectric.buildActivity(
                com.belrazo.binder.ui.common.MXStackActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        settle();
        ((EditText) thread.findViewById(R.id.et_input)).setText("Move item 2 up");
        thread.findViewById(R.id.btn_send).performClick();
        settle();
        snap(thread, "page-comment");
        waitUntil(() -> shows(thread.getWindow().getDecorView(), "Move item 2 up"));
        assertEquals(1, doc.getFirstPage().getCommentCount());
    }

    private static boolean shows(View view, String text) {
        if (view instanceof android.widget.TextView && !(view instanceof EditText) && view.isShown()
                && text.contentEquals(((android.widget.TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    public static void snap(android.app.Activity activity, String name) {
        View root = activity.getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(root.getWidth(), root.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button button = findButton(((ViewGroup) view).getChildAt(i), text);
                if (button != null) {
                    return button;
                }
            }
        }
        return null;
    }

    /** A contact card with a name but no name parts, shown as a page without a preview: its name shows. */
    @Test
    public void aContactCardWithoutNamePartsShowsItsName() throws IOException {
        File card = File.createTempFile("card", ".vcf");
        try (FileOutputStream out = new FileOutputStream(card)) {
            out.write("BEGIN:VCARD\r\nVERSION:4.0\r\nFN:Bob\r\nTEL:+4930200\r\nEND:VCARD\r\n".getBytes("UTF-8"));
        }
        BinderFile file = upload(card, "bob.vcf");
        ActivityController<androidx.fragment.app.FragmentActivity> screen =
                Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup();
        UnknownPageContainer page = new UnknownPageContainer(screen.get());
        page.setTag(file);
        screen.get().setContentView(page);
        android.widget.TextView name = page.findViewById(R.id.tv_contact_name);
        waitUntil(() -> "Bob".contentEquals(name.getText()));
        screen.pause().stop().destroy();
    }

    private static File card(String name) throws IOException {
        File card = File.createTempFile("card", ".vcf");
        try (FileOutputStream out = new FileOutputStream(card)) {
            out.write(("BEGIN:VCARD\r\nVERSION:4.0\r\nFN:" + name + "\r\nEND:VCARD\r\n").getBytes("UTF-8"));
        }
        return card;
    }

    /** The page given another contact card before the first card is read: it shows the second card's contact. */
    @Test
    public void aPageGivenAnotherContactCardShowsThatCardsContact() throws IOException {
        BinderFile bob = upload(card("Bob"), "bob.vcf");
        BinderFile carol = upload(card("Carol"), "carol.vcf");
        List<Runnable> reads = new ArrayList<>();
        ShadowPausedAsyncTask.overrideExecutor(reads::add);
        ActivityController<androidx.fragment.app.FragmentActivity> screen =
                Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup();
        UnknownPageContainer page = new UnknownPageContainer(screen.get());
        page.setTag(bob);
        screen.get().setContentView(page);
        waitUntil(() -> reads.size() == 1);
        ((ViewGroup) page.getParent()).removeView(page);
        page.setTag(carol);
        screen.get().setContentView(page);
        waitUntil(() -> reads.size() == 2);

        // Carol's card is read first, Bob's only after it.
        reads.get(1).run();
        shadowOf(Looper.getMainLooper()).idle();
        reads.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Carol", ((android.widget.TextView) page.findViewById(R.id.tv_contact_name)).getText().toString());
        screen.pause().stop().destroy();
    }

    /** A contact card whose download the server refuses (the session ended there): the page shows the file instead. */
    @Test
    public void aContactCardThatIsNotDownloadedShowsTheFile() throws IOException {
        BinderFile file = upload(card("Bob"), "bob.vcf");
        JsonRequest logout = new JsonRequest("LOGOUT");
        logout.setRequestId("logout");
        SdkFactory.getBinderSdk().sendRequest(logout, null);
        ActivityController<androidx.fragment.app.FragmentActivity> screen =
                Robolectric.buildActivity(androidx.fragment.app.FragmentActivity.class).setup();
        UnknownPageContainer page = new UnknownPageContainer(screen.get());
        page.setTag(file);
        screen.get().setContentView(page);
        android.widget.TextView name = page.findViewById(R.id.tv_file_name);
        waitUntil(() -> name.isShown() && name.getText().toString().startsWith("bob.vcf - "));
        assertFalse(page.findViewById(R.id.layout_contact_info).isShown());
        screen.pause().stop().destroy();
        Result<ChatClientDelegate> linked = new Result<>();
        ChatClient.linkWithUniqueId("alice", "phone-app", "s3cret", orgId, linked);
        linked.get();
    }
}
