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

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.common.AlertDialogFragment;
import com.belrazo.isdk.core.BinderServer;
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

/**
 * The page viewer as the app opens it (its start intent) on the core stand-in: it stands on the
 * file it was opened on, and renames that file from its menu.
 */
@RunWith(RobolectricTestRunner.class)
public class PagerActivityTest {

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
        String orgId = BinderServer.get().addOrg("Evrizo", "phone-app", "s3cret");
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
    }

    private BinderFile upload(String name) throws IOException {
        File text = File.createTempFile("page", ".txt");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write(name.getBytes("UTF-8"));
        }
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
}
