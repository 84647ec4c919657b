package com.belrazo.binder.ui.flow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.app.AlertDialog;
import android.os.Looper;
import android.widget.ListView;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flow.textmessage.TextMessageFlowDetailsFragment;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.core.BinderServer;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The threads of a chat's items (flows), opened as the chat does it (Navigator.navigateToFlow into
 * MXStackActivity), on the stand-in of the collaboration core.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowJobsTest {

    private BinderObject binder;
    private BinderFeedsInteractorImpl chatFeeds;
    private final List<BinderFeed> feeds = new ArrayList<>();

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
            idle();
            assertTrue("no answer", done);
            return value;
        }
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void logInAndOpenAChat() {
        String orgId = BinderServer.get().addOrg("Evrizo", "phone-app", "s3cret");
        // As the app's start does (BelrazoManager): the SDK set up on this machine's domain; then, as the
        // SDK's session lives on in this process from test to test, a fresh one on this test's server.
        ChatClient.initialize(RuntimeEnvironment.getApplication());
        ChatClient.setupDomain(null, "https://" + BinderServer.HOST, "wss://" + BinderServer.HOST + ":443", null);
        BinderSdkConfig config = new BinderSdkConfig();
        config.domainUrl = "https://" + BinderServer.HOST;
        config.domainWss = "wss://" + BinderServer.HOST + ":443";
        config.cachePath = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        SdkFactory.createBinderSdk(config);
        new LoginInteractorImpl().loginWithOrgId("phone-app", "s3cret", orgId, "alice", new Result<Void>());
        Result<UserBinder> chat = new Result<>();
        new UserBindersInteractorImpl().createBinder("Team", chat);
        binder = new BinderObject();
        binder.setObjectId(chat.get().getBinderId());
        chatFeeds = new BinderFeedsInteractorImpl();
        chatFeeds.init(binder, new BinderFeedsInteractor.OnBinderFeedCallback() {
            @Override
            public void onBinderFeedsCreated(List<BinderFeed> created) {
                feeds.addAll(created);
            }

            @Override
            public void onBinderFeedsUpdated(List<BinderFeed> updated) {
            }

            @Override
            public void onBinderFeedsDeleted(List<BinderFeed> deleted) {
            }

            @Override
            public void onBinderTooManyFeeds() {
            }
        });
        chatFeeds.subscribeAllFeeds(new Result<java.util.Collection<BinderFeed>>());
        chatFeeds.sendTextMessage("Who books the room?", null, null, new Result<Void>());
        idle();
    }

    /** Taps the message's feed as the chat does, and starts the screen that Navigator asks for. */
    private MXStackActivity openThread(BinderFeed feed) {
        FragmentActivity chat = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Navigator.navigateToFlow(chat, feed, false);
        return start(shadowOf(chat).getNextStartedActivity());
    }

    private static MXStackActivity start(Intent intent) {
        MXStackActivity thread = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        idle();
        return thread;
    }

    private static Fragment primary(MXStackActivity activity) {
        return activity.getSupportFragmentManager().findFragmentByTag(MXStackActivity.TAG_PRIMARY_FRAGMENT);
    }

    @Test
    public void aMessageThreadOpensAndTakesAReply() {
        BinderFeed message = feeds.get(feeds.size() - 1);
        MXStackActivity thread = openThread(message);
        assertTrue(primary(thread) instanceof TextMessageFlowDetailsFragment);

        EditText input = thread.findViewById(R.id.et_input);
        input.setText("I do");
        thread.findViewById(R.id.btn_send).performClick();
        idle();

        BinderFlow flow = message.getFlow();
        assertEquals(1, flow.getActivities().size());
        assertEquals("I do", flow.getActivities().get(0).getBinderComment().getText());
    }

    /** Long-presses the row at position of the thread's list and picks the menu item titled title. */
    private static void pickFromRowMenu(MXStackActivity thread, int position, String title) {
        androidx.recyclerview.widget.RecyclerView list = thread.findViewById(R.id.recyclerView);
        list.findViewHolderForAdapterPosition(position).itemView.performLongClick();
        idle();
        AlertDialog menu = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        ListView items = menu.getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (title.equals(String.valueOf(items.getItemAtPosition(i)))) {
                items.performItemClick(items.getChildAt(i), i, i);
            }
        }
        idle();
    }

    @Test
    public void aReplyIsEditedThenDeleted() {
        BinderFeed message = feeds.get(feeds.size() - 1);
        chatFeeds.sendTextMessage("I do", null, null, message.getBinderComment(), new Result<Void>());
        idle();
        MXStackActivity thread = openThread(message);
        BinderComment reply = message.getFlow().getActivities().get(0).getBinderComment();

        pickFromRowMenu(thread, 1, thread.getString(R.string.Edit));
        EditText editor = thread.findViewById(R.id.et_msg_input);
        assertEquals("I do", editor.getText().toString());
        editor.setText("I do, at ten");
        thread.findViewById(R.id.tv_save).performClick();
        idle();
        assertEquals("I do, at ten", reply.getText());

        pickFromRowMenu(thread, 1, thread.getString(R.string.Delete));
        assertEquals(0, message.getFlow().getActivities().size());
    }

    @Test
    public void aThreadBecomesAToDoThatIsCompleted() {
        BinderFeed message = feeds.get(feeds.size() - 1);
        MXStackActivity thread = openThread(message);

        ((android.widget.CompoundButton) thread.findViewById(R.id.btn_switch)).setChecked(true);
        EditText title = thread.findViewById(R.id.tv_todo_title);
        title.setText("Book the room");
        thread.findViewById(R.id.et_input).requestFocus();
        idle();
        BinderFlow flow = message.getFlow();
        assertTrue(flow.hasTodoFlag());
        assertEquals("Book the room", flow.getName());

        thread.findViewById(R.id.chk_task_completed).performClick();
        idle();
        assertTrue(flow.isCompleted());
    }

    @Test
    public void aChecklistIsMadeInAThread() {
        BinderFeed message = feeds.get(feeds.size() - 1);
        MXStackActivity thread = openThread(message);
        ((android.widget.CompoundButton) thread.findViewById(R.id.btn_switch)).setChecked(true);
        ((EditText) thread.findViewById(R.id.tv_todo_title)).setText("Prepare the meeting");
        thread.findViewById(R.id.et_input).requestFocus();
        idle();

        thread.findViewById(R.id.layout_add_checklist).performClick();
        idle();
        Fragment checklist = thread.getSupportFragmentManager().findFragmentByTag(FlowChecklistFragment.TAG);
        ((EditText) checklist.getView().findViewById(R.id.ed_checklist_name)).setText("Before ten");
        EditText task = checklist.getView().findViewById(R.id.ed_add_task);
        task.setText("Book the room");
        task.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_DONE);
        thread.findViewById(R.id.btn_right_text).performClick();
        idle();

        com.belrazo.binder.model.entity.BinderChecklist made = message.getFlow().getChecklist().get(0);
        assertEquals("Before ten", made.getName());
        assertEquals("Book the room", made.getTasks().get(0).getName());
    }

    @Test
    public void aFileThreadOpensAndTakesAReply() throws java.io.IOException {
        java.io.File text = java.io.File.createTempFile("agenda", ".txt");
        java.nio.file.Files.write(text.toPath(), "Agenda".getBytes("UTF-8"));
        FileImportInteractorImpl importer = new FileImportInteractorImpl();
        importer.init(binder);
        Result<BinderFile> uploaded = new Result<>();
        importer.uploadResourceFile(null, text.getPath(), "agenda.txt", false, uploaded);
        uploaded.get();
        BinderFlow flow = feeds.get(feeds.size() - 1).getFlow();

        // The file's thread itself, as its "comments" entry opens it (no page view first).
        FragmentActivity files = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Navigator.navigateToFlow(files, flow, false, false);
        MXStackActivity thread = start(shadowOf(files).getNextStartedActivity());
        assertTrue(primary(thread) instanceof com.belrazo.binder.ui.flow.file.FileFlowDetailsFragment);
        ((EditText) thread.findViewById(R.id.et_input)).setText("Looks good");
        thread.findViewById(R.id.btn_send).performClick();
        idle();

        assertEquals("Looks good", flow.getActivities().get(0).getBinderComment().getText());
    }

    @Test
    public void aToDoNeedsATitle() {
        MXStackActivity thread = openThread(feeds.get(feeds.size() - 1));
        ((android.widget.CompoundButton) thread.findViewById(R.id.btn_switch)).setChecked(true);
        thread.findViewById(R.id.et_input).requestFocus();
        idle();

        assertEquals(com.belrazo.binder.ui.util.MXAlertDialog.class.getName(),
                shadowOf(thread).getNextStartedActivity().getComponent().getClassName());
        assertTrue(!feeds.get(feeds.size() - 1).getFlow().hasTodoFlag());
    }
}
