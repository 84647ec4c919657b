package com.belrazo.binder.ui.todo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.ui.todo.list.TodoListAdapter;
import com.belrazo.isdk.core.BinderServer;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.ApiCallback;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * My to-dos across chats, opened as the host app opens them (the SDK's MyTodosController), on the
 * stand-in of the collaboration core.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyTodosTest {

    static class Result<T> implements ApiCallback<T>, Interactor.Callback<T> {
        T value;

        @Override
        public void onCompleted(T result) {
            value = result;
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            throw new AssertionError("error " + errorCode + " " + errorMessage);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void unlink() {
        ChatClient.unlink(new Result<Void>());
        idle();
    }

    @Test
    public void myToDosOfEveryChatAreListed() throws InterruptedException {
        String orgId = BinderServer.get().addOrg("Acme", "client-1", "secret-1");
        ChatClient.initialize(RuntimeEnvironment.getApplication());
        ChatClient.setupDomain(null, "https://" + BinderServer.HOST, "wss://" + BinderServer.HOST, null);
        Result<ChatClientDelegate> linked = new Result<>();
        ChatClient.linkWithUniqueId("ann@acme.test", "client-1", "secret-1", orgId, linked);
        idle();
        for (String topic : new String[]{"Plans", "Chores"}) {
            Result<Chat> created = new Result<>();
            linked.value.createChatRepo().createGroupChat(topic, created);
            idle();
            BinderObject binder = new BinderObject();
            binder.setObjectId(((ChatImpl) created.value).getUserBinder().getBinderId());
            BinderTodoListInteractorImpl todos = new BinderTodoListInteractorImpl();
            todos.init(binder, null);
            Result<BinderTodo> todo = new Result<>();
            todos.createTodo("Todo of " + topic, null, null, todo);
            idle();
            TodoProfileInteractorImpl profile = new TodoProfileInteractorImpl();
            profile.init(todo.value, null);
            profile.assignTo(binder.getMembers().get(0), new Result<Void>());
            idle();
        }

        Fragment myTodos = linked.value.getMyTodosController().createMyTodosFragment();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, myTodos).commitNow();
        idle();
        ListView list = (ListView) myTodos.getView().findViewById(android.R.id.list);
        // the list filters on the Filter's own thread; its result comes back to the main thread
        for (int i = 0; i < 200 && list.getAdapter().getCount() < 2; i++) {
            Thread.sleep(10);
            idle();
        }
        TodoListAdapter adapter = (TodoListAdapter) list.getAdapter();
        assertEquals(2, adapter.getCount());
        assertEquals("Todo of Plans", adapter.getItem(0).getName());
        assertEquals("Todo of Chores", adapter.getItem(1).getName());
    }
}
