package com.belrazo.binder.model.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.core.BinderServer;
import com.belrazo.sdk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The entities added to the SDK read what its jobs stored, on the stand-in of the native core.
 */
@RunWith(RobolectricTestRunner.class)
public class EntitiesOnTheCoreTest {

    private BinderObject binder;

    private static class Result<T> implements Interactor.Callback<T> {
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
    public void logInAndOpenAChat() {
        String orgId = BinderServer.get().addOrg("Evrizo", "phone-app", "s3cret");
        BinderSdkConfig config = new BinderSdkConfig();
        config.domainUrl = "https://" + BinderServer.HOST;
        config.domainWss = "wss://" + BinderServer.HOST + ":443";
        config.cachePath = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        SdkFactory.createBinderSdk(config);
        new LoginInteractorImpl().loginWithOrgId("phone-app", "s3cret", orgId, "alice", new Result<Void>());
        Result<UserBinder> chat = new Result<>();
        new UserBindersInteractorImpl().createBinder("Docs", chat);
        binder = new BinderObject();
        binder.setObjectId(chat.get().getBinderId());
    }

    @Test
    public void anUploadedFileShowsItsTypeAndSize() throws IOException {
        File pdf = File.createTempFile("report", ".pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            out.write(new byte[1234]);
        }
        FileImportInteractorImpl importer = new FileImportInteractorImpl();
        importer.init(binder);
        Result<BinderFile> uploaded = new Result<>();
        importer.uploadResourceFile(null, pdf.getPath(), "Report.PDF", false, uploaded);
        BinderFile file = uploaded.get();

        BinderResource original = file.getOriginalResource();
        assertEquals("Report.PDF", original.getName());
        assertEquals(1234, original.getContentLength());
        assertEquals("pdf", CoreFileUtil.getFileExtension(file));
        assertEquals(R.drawable.file_type_pdf, CoreFileUtil.getFileTypeIcon(file, false));
        assertEquals(R.drawable.file_type_pdf_large, CoreFileUtil.getFileTypeIcon(file, true));
        assertFalse(CoreFileUtil.hasPassword(file));
    }

    @Test
    public void aToDoKeepsItsDueDateAndFlag() {
        BinderTodoListInteractorImpl todos = new BinderTodoListInteractorImpl();
        todos.init(binder, null);
        Result<BinderTodo> created = new Result<>();
        todos.createTodo("Book the room", "for Friday", null, created);
        BinderTodo todo = created.get();

        TodoProfileInteractorImpl profile = new TodoProfileInteractorImpl();
        profile.init(todo, null);
        profile.setDueDate(1767225600000L, new Result<Void>());
        profile.markFlagged(true, new Result<Void>());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(binder.getObjectId(), todo.getBinderId());
        assertEquals(1767225600000L, todo.getDueDate());
        assertTrue(todo.isMarked());
        assertEquals("for Friday", todo.getNote());
        assertFalse(todo.isDeleted());
    }
}
