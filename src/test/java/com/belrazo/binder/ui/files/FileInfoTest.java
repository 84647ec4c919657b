package com.belrazo.binder.ui.files;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.core.BinderServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The file info screen's presenter, with a file uploaded to a chat on the stand-in of the
 * collaboration core.
 */
@RunWith(RobolectricTestRunner.class)
public class FileInfoTest {

    private static class Held<T> implements Interactor.Callback<T> {
        T value;

        @Override
        public void onCompleted(T result) {
            value = result;
        }

        @Override
        public void onError(int code, String message) {
            throw new AssertionError(code + " " + message);
        }

        T get() {
            shadowOf(Looper.getMainLooper()).idle();
            return value;
        }
    }

    private static class ShownFile implements FileInfoContract.View {
        BinderFile shown;

        @Override
        public void showFileInfo(BinderFile binderFile) {
            shown = binderFile;
        }

        @Override
        public void showProgress() {
        }

        @Override
        public void hideProgress() {
        }

        @Override
        public void showError(String message) {
        }
    }

    private BinderFile uploadFile(String name) throws IOException {
        String orgId = BinderServer.get().addOrg("Evrizo", "phone-app", "s3cret");
        BinderSdkConfig config = new BinderSdkConfig();
        config.domainUrl = "https://" + BinderServer.HOST;
        config.domainWss = "wss://" + BinderServer.HOST + ":443";
        config.cachePath = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        config.isLongConnectionPushNotificationOff = true;
        SdkFactory.createBinderSdk(config);
        new LoginInteractorImpl().loginWithOrgId("phone-app", "s3cret", orgId, "alice", new Held<Void>());
        Held<UserBinder> chat = new Held<>();
        new UserBindersInteractorImpl().createBinder("Docs", chat);
        BinderObject binder = new BinderObject();
        binder.setObjectId(chat.get().getBinderId());

        File file = File.createTempFile("minutes", ".txt");
        try (FileWriter writer = new FileWriter(file)) {
            writer.write("Minutes of the meeting");
        }
        FileImportInteractorImpl importer = new FileImportInteractorImpl();
        importer.init(binder);
        Held<BinderFile> uploaded = new Held<>();
        importer.uploadResourceFile(null, file.getPath(), name, false, uploaded);
        return uploaded.get();
    }

    @Test
    public void theViewShowsTheFileWithItsNameAndUploader() throws IOException {
        BinderFile file = uploadFile("minutes.txt");
        FileInfoPresenterImpl presenter = new FileInfoPresenterImpl();
        presenter.initialize(file);
        ShownFile view = new ShownFile();
        presenter.onViewCreate(view);

        assertEquals("minutes.txt", view.shown.getName());
        assertEquals("alice", view.shown.getCreator().getUniqueId());
    }
}
