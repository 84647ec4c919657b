package com.belrazo.binder.ui.pager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.core.BinderServer;
import com.belrazo.sdk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The page viewer's pager on the stand-in of the native core: it loads the binder's files and
 * stands on the one it was opened on; a file deleted under it goes, and an empty pager is
 * reported.
 */
@RunWith(RobolectricTestRunner.class)
public class BinderPagerTest {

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

    private static class Listener implements CorePagerView.OnCorePagerListener {
        final List<Integer> selected = new ArrayList<>();
        int deleteAlerts;
        boolean alertShown;
        int emptied;

        @Override
        public void notifyFileUpdated(BinderFile file) {
        }

        @Override
        public void notifyPageSelected(int position) {
            selected.add(position);
        }

        @Override
        public void notifyPagerEmpty() {
            emptied++;
        }

        @Override
        public boolean showFileDeleteDialog() {
            deleteAlerts++;
            return alertShown;
        }

        @Override
        public void sortFiles(List<EntityBase> list) {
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
    public void opensOnTheGivenFileAndLetsDeletedFilesGo() throws IOException {
        BinderFile first = upload("first.txt");
        BinderFile second = upload("second.txt");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);

        BinderPager pager = new BinderPager(activity);
        pager.setId(R.id.pager);
        CorePagerVO vo = new CorePagerVO();
        vo.setBinder(binder);
        vo.setOpenedPage(second);
        pager.setTag(vo);
        Listener listener = new Listener();
        pager.setOnCorePagerListener(listener);
        root.addView(pager);
        CorePagerAdapter adapter = new CorePagerAdapter(activity.getSupportFragmentManager());
        pager.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, adapter.getCount());
        int opened = pager.getCurrentItem();
        assertEquals(adapter.getPagePosition(second.getFirstPage()), opened);
        assertEquals(Integer.valueOf(opened), listener.selected.get(listener.selected.size() - 1));

        pager.notifyItemsDeleted(Arrays.asList(second));
        assertEquals(1, listener.deleteAlerts);
        assertEquals(1, adapter.getCount());
        assertEquals(0, listener.emptied);

        pager.notifyItemsDeleted(Arrays.asList(first));
        assertEquals(0, adapter.getCount());
        assertEquals(1, listener.emptied);
    }

    /** The shown file deleted while its alert is up: the pager goes on with the pages left. */
    @Test
    public void theShownFileDeletedWithItsAlertLeavesTheOtherPages() throws IOException {
        BinderFile first = upload("first.txt");
        BinderFile second = upload("second.txt");
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        BinderPager pager = new BinderPager(activity);
        pager.setId(R.id.pager);
        CorePagerVO vo = new CorePagerVO();
        vo.setBinder(binder);
        vo.setOpenedPage(second);
        pager.setTag(vo);
        Listener listener = new Listener();
        listener.alertShown = true;
        pager.setOnCorePagerListener(listener);
        root.addView(pager);
        CorePagerAdapter adapter = new CorePagerAdapter(activity.getSupportFragmentManager());
        pager.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();

        pager.notifyItemsDeleted(Arrays.asList(second));
        pager.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, listener.deleteAlerts);
        assertEquals(1, adapter.getCount());
        assertEquals(adapter.getPagePosition(first.getFirstPage()), pager.getCurrentItem());
    }
}
