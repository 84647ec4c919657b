package com.belrazo.binder.ui.todo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LoginInteractorImpl;
import com.belrazo.binder.model.interactor.UserBindersInteractorImpl;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.flow.todo.TodoDetailsFragment;
import com.belrazo.binder.ui.todo.list.TodoListAdapter;
import com.belrazo.binder.ui.todo.list.TodoListFragment;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.vo.BinderTodoVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.core.BinderServer;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.parceler.Parcels;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * The binder's To-Do tab as the chat screen opens it (quick-create to-dos, sort and search the
 * list, complete one) and the to-do detail screen; on the stand-in of the collaboration core.
 */
@RunWith(RobolectricTestRunner.class)
public class TodoJobsTest {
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

    private UserBinder chat;
    private TodoFragment todoFragment;

    @Before
    public void setUp() {
        // The SDK set up, a user logged in and a chat made as the other tests on the core do.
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
        Result<UserBinder> created = new Result<>();
        new UserBindersInteractorImpl().createBinder("Chores", created);
        idle();
        chat = created.value;
    }

    private void openToDoTab() {
        UserBinderVO vo = new UserBinderVO();
        vo.copyFrom(chat);
        Bundle args = new Bundle();
        args.putParcelable(UserBinderVO.KEY, Parcels.wrap(vo));

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        todoFragment = new TodoFragment();
        todoFragment.setArguments(args);
        // As BinderFragment opens its To-Do tab, with its own arguments.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, todoFragment).commitNow();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void quickCreate(String name) {
        View root = todoFragment.getView();
        ((EditText) root.findViewById(R.id.et_input)).setText(name);
        root.findViewById(R.id.btn_send).performClick();
        idle();
    }

    private TodoListAdapter adapter() {
        return (TodoListAdapter) list().getAdapter();
    }

    private ListView list() {
        return (ListView) todoFragment.getView().findViewById(android.R.id.list);
    }

    /** Searching filters on the Filter's own thread; its result comes back to the main thread. */
    private void search(String text, int expectedCount) throws InterruptedException {
        ((EditText) todoFragment.getView().findViewById(R.id.et_search)).setText(text);
        for (int i = 0; i < 200 && adapter().getCount() != expectedCount; i++) {
            Thread.sleep(10);
            idle();
        }
    }

    @Test
    public void quickCreatedToDosAreListedSortedAndSearched() throws InterruptedException {
        openToDoTab();
        quickCreate("Order lunch");
        quickCreate("Book the room");
        TodoListAdapter adapter = adapter();
        assertEquals(2, adapter.getCount());
        assertEquals("Order lunch", adapter.getItem(0).getName());

        // the sort icon beside the input opens the sort menu of the list
        todoFragment.getView().findViewById(R.id.iv_sort).performClick();
        PopupMenu sortMenu = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem alphabetically = sortMenu.getMenu().getItem(TodoListFragment.SortType.ALPHABETICALLY.getIndex());
        shadowOf(sortMenu).getOnMenuItemClickListener().onMenuItemClick(alphabetically);
        assertEquals("Book the room", adapter.getItem(0).getName());

        search("LUNCH", 1);
        assertEquals(1, adapter.getCount());
        assertEquals("Order lunch", adapter.getItem(0).getName());
    }

    @Test
    public void aCompletedToDoGoesBehindTheDividerUntilTheDividerIsTapped() {
        openToDoTab();
        quickCreate("Order lunch");
        quickCreate("Book the room");
        TodoListAdapter adapter = adapter();
        AbsTodo lunch = adapter.getItem(0);
        // ticking the row's check box completes the to-do on the server
        adapter.getView(0, null, list()).findViewById(R.id.task_checkbox).performClick();
        idle();
        assertTrue(lunch.isCompleted());
        assertEquals(2, adapter.getCount());
        assertTrue(adapter.isDividerAtPosition(1));
        assertEquals("Book the room", adapter.getItem(0).getName());

        adapter.getView(1, null, list()).findViewById(R.id.task_label_section).performClick();
        assertEquals(3, adapter.getCount());
        assertEquals(lunch, adapter.getItem(2));
    }

    private BinderTodo createToDo(String name) {
        BinderObject binder = new BinderObject();
        binder.setObjectId(chat.getBinderId());
        BinderTodoListInteractorImpl todos = new BinderTodoListInteractorImpl();
        todos.init(binder, null);
        Result<BinderTodo> created = new Result<>();
        todos.createTodo(name, null, null, created);
        idle();
        return created.value;
    }

    @Test
    public void theDetailScreenShowsAToDoAndCompletesAndFlagsIt() {
        BinderTodo todo = createToDo("Book the room");

        ActivityController<TodoDetailActivity> screen = Robolectric.buildActivity(TodoDetailActivity.class,
                TodoDetailActivity.getStartIntent(RuntimeEnvironment.getApplication(), todo)).setup();
        TodoDetailActivity detail = screen.get();
        idle();
        assertEquals("Book the room", ((TextView) detail.findViewById(R.id.title_text)).getText().toString());

        detail.findViewById(R.id.chk_task_completed).performClick();
        idle();
        assertTrue(todo.isCompleted());
        detail.findViewById(R.id.chk_task_favorite).performClick();
        idle();
        assertTrue(todo.isMarked());
        screen.pause().stop().destroy();  // its presenter leaves the event bus that outlives the test
    }

    /** How many of the core's subscriptions the collaboration SDK still delivers to a listener. */
    private static int subscriptionListeners() {
        Map<?, ?> listeners = ReflectionHelpers.getField(SdkFactory.getBinderSdk(), "mLongRequestListeners");
        return listeners.size();
    }

    @Test
    public void leavingATaskOfTheChatStopsItsSubscriptions() {
        BinderTodo todo = createToDo("Book the room");
        int before = subscriptionListeners();

        // As the chat's task row opens it (BinderFragment.onTaskClick).
        BinderTodoVO vo = new BinderTodoVO();
        vo.copyFrom(todo);
        Bundle extras = new Bundle();
        extras.putParcelable(BinderTodoVO.class.getSimpleName(), Parcels.wrap(vo));
        extras.putBoolean("extra_need_clear_focus_for_edittext", true);
        FragmentActivity chatScreen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UIDevice.showAdaptiveUI(chatScreen, Navigator.getActivity(Navigator.STACK_ACTIVITY),
                TodoDetailsFragment.class.getName(), extras, TodoDetailsFragment.TAG);
        ActivityController<MXStackActivity> screen = Robolectric.buildActivity(MXStackActivity.class,
                shadowOf(chatScreen).getNextStartedActivity()).setup();
        idle();
        assertTrue(screen.get().getSupportFragmentManager().findFragmentByTag(MXStackActivity.TAG_PRIMARY_FRAGMENT)
                instanceof TodoDetailsFragment);
        assertTrue(subscriptionListeners() > before);

        screen.pause().stop().destroy();
        idle();
        assertEquals(before, subscriptionListeners());
    }
}
