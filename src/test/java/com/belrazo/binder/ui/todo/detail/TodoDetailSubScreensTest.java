package com.belrazo.binder.ui.todo.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.Constants.BinderFeedType;
import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.chooser.file.FilesAdapter;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.todo.TodoDetailActivity;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.core.BinderServer;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;

/**
 * The screens that the to-do detail screen opens: its comments, its note and its attachments, on
 * the stand-in of the collaboration core.
 */
@RunWith(RobolectricTestRunner.class)
public class TodoDetailSubScreensTest {
    private static final String CLIENT_ID = "phone-app";
    private static final String SECRET = "s3cret";

    /** Keeps what a call to the core answered. */
    static class Result<T> implements Interactor.Callback<T> {
        T value;

        @Override
        public void onCompleted(T result) {
            value = result;
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            throw new AssertionError("error " + errorCode);
        }
    }

    private BinderObject binder;
    private BinderTodo todo;
    private ActivityController<TodoDetailActivity> detailScreen;
    private Activity detail;

    @Before
    public void setUp() {
        String orgId = BinderServer.get().addOrg("Acme", CLIENT_ID, SECRET);
        ChatClient.initialize(RuntimeEnvironment.getApplication());
        BinderSdkConfig config = new BinderSdkConfig();
        config.domainUrl = "https://" + BinderServer.HOST;
        config.domainWss = "wss://" + BinderServer.HOST + ":443";
        config.cachePath = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        config.isLongConnectionPushNotificationOff = true;
        SdkFactory.createBinderSdk(config);
        new LoginInteractorImpl().loginWithOrgId(CLIENT_ID, SECRET, orgId, "ann", new Result<Void>());
        idle();
        Result<UserBinder> chat = new Result<>();
        new UserBindersInteractorImpl().createBinder("Chores", chat);
        idle();
        binder = new BinderObject();
        binder.setObjectId(chat.value.getBinderId());
        BinderTodoListInteractorImpl todos = new BinderTodoListInteractorImpl();
        todos.init(binder, null);
        Result<BinderTodo> created = new Result<>();
        todos.createTodo("Book the room", null, null, created);
        idle();
        todo = created.value;
        detailScreen = Robolectric.buildActivity(TodoDetailActivity.class,
                TodoDetailActivity.getStartIntent(RuntimeEnvironment.getApplication(), todo)).setup();
        detail = detailScreen.get();
        idle();
    }

    /** Closes the detail screen, so that its presenter leaves the event bus that outlives the test. */
    @After
    public void tearDown() {
        detailScreen.pause().stop().destroy();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the detail screen's view id and starts the screen that the tap asks for. */
    private Activity open(int id) throws ClassNotFoundException {
        detail.findViewById(id).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        idle();
        return screen;
    }

    /** Lays the list's rows out as a screen would. */
    private static void layOut(View list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    @Test
    public void aCommentSentOnTheCommentsScreenIsListedAmongTheToDosActivities() throws Exception {
        Activity comments = open(R.id.tv_add_comment);
        ((EditText) comments.findViewById(R.id.edt_send_comment)).setText("Room 4 is free");
        comments.findViewById(R.id.btn_send).performClick();
        idle();

        ListAdapter activities = ((ListView) comments.findViewById(android.R.id.list)).getAdapter();
        BinderFeed last = (BinderFeed) activities.getItem(activities.getCount() - 1);
        assertEquals(BinderFeedType.FEED_TODO_COMMENT, last.getType());
        assertEquals("Room 4 is free", last.getTodoComment().getText());
        assertEquals(1, todo.getCommentCount());
    }

    @Test
    public void theCommentersLongPressMenuEditsAndDeletesTheComment() throws Exception {
        Activity comments = open(R.id.tv_add_comment);
        ((EditText) comments.findViewById(R.id.edt_send_comment)).setText("Room 4 is free");
        comments.findViewById(R.id.btn_send).performClick();
        idle();
        ListView list = (ListView) comments.findViewById(android.R.id.list);
        int count = list.getAdapter().getCount();
        int row = 0;
        while (((BinderFeed) list.getAdapter().getItem(row)).getType() != BinderFeedType.FEED_TODO_COMMENT) {
            row++;
        }
        BinderFeed commented = (BinderFeed) list.getAdapter().getItem(row);

        list.getAdapter().getView(row, null, list).findViewById(R.id.last_comment_container).performLongClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(1));
        androidx.appcompat.app.AlertDialog edit = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.editText)).setText("Room 5 is free");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Room 5 is free", commented.getTodoComment().getText());

        list.getAdapter().getView(row, null, list).findViewById(R.id.last_comment_container).performLongClick();
        menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(2));
        idle();
        assertEquals(count - 1, list.getAdapter().getCount());
    }

    @Test
    public void theNoteEditedOnTheNoteScreenIsSavedAndTheScreenCloses() throws Exception {
        Activity note = open(R.id.tv_task_note);
        ((EditText) note.findViewById(R.id.et_comment)).setText("Ask for the projector");
        note.findViewById(R.id.btn_right_text).performClick();
        idle();

        assertEquals("Ask for the projector", todo.getNote());
        assertTrue(note.isFinishing());
    }
    @Test
    public void aFilePickedFromTheChatIsAttachedAndItsDeleteItemRemovesIt() throws Exception {
        File file = File.createTempFile("agenda", ".txt");
        Files.write(file.toPath(), "1. Projector".getBytes());
        FileImportInteractorImpl importer = new FileImportInteractorImpl();
        importer.init(binder);
        importer.uploadResourceFile(null, file.getPath(), "agenda.txt", false, new Result<BinderFile>());
        idle();

        ListView details = (ListView) detail.findViewById(R.id.details_content);
        TodoAttachmentAdapter attachments = (TodoAttachmentAdapter) ((HeaderViewListAdapter) details.getAdapter())
                .getWrappedAdapter();
        attachments.getView(0, null, details).performClick();
        Intent intent = shadowOf(detail).getNextStartedActivity();
        Activity picker = Robolectric.buildActivity(MXStackActivity.class, intent).setup().get();
        idle();
        RecyclerView files = (RecyclerView) picker.findViewById(R.id.recyclerView);
        FilesAdapter filesAdapter = (FilesAdapter) files.getAdapter();
        layOut(files);
        for (int i = 0; i < filesAdapter.getItemCount(); i++) {
            if (filesAdapter.getItem(i).getSource() instanceof BinderFile) {
                files.findViewHolderForAdapterPosition(i).itemView.performClick();
            }
        }
        picker.findViewById(R.id.btn_right_text).performClick();
        idle();
        assertEquals(2, attachments.getCount());
        BinderReference attached = (BinderReference) attachments.getItem(1);
        assertEquals("agenda.txt", ((BinderFile) attached.getFiles().get(0)).getName());

        // a long press on the attachment's row offers Delete in its context menu
        layOut(details);
        details.getChildAt(2).performLongClick();
        ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        shadowOf(menu).performItemClick(0);
        idle();
        assertEquals(1, attachments.getCount());
    }
}
