package com.belrazo.binder.ui.pageview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.isdk.core.BinderServer;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.client.ChatClientDelegate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The page viewer as the app opens it (Navigator's start intent) on the core stand-in: it shows
 * the binder's files, stands on the one it was opened on, and closes once that file is deleted
 * under it by someone else.
 */
@RunWith(RobolectricTestRunner.class)
public class PagerActivityTest {

    private BinderObject binder;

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
        Intent intent = PagerActivity.getStartIntent(RuntimeEnvironment.getApplication(), binder, second);
        ActivityController<PagerActivity> controller = Robolectric.buildActivity(PagerActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        PagerActivity activity = controller.get();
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
    public void tellsTheFileWasDeletedUnderIt() throws IOException {
        BinderFile file = upload("only.txt");
        Intent intent = PagerActivity.getStartIntent(RuntimeEnvironment.getApplication(), binder, file);
        PagerActivity activity = Robolectric.buildActivity(PagerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        AbsPagerFragment pager = (AbsPagerFragment) activity.getSupportFragmentManager().findFragmentByTag("PageView");

        BinderFileFolderInteractorImpl files = new BinderFileFolderInteractorImpl();
        files.init(binder, null, null);
        Result<Void> deleted = new Result<>();
        files.deleteFiles(Arrays.asList(file), deleted);
        deleted.get();

        assertNotNull(pager.getChildFragmentManager().findFragmentByTag("delete_file_alert_dlg"));
    }
}
