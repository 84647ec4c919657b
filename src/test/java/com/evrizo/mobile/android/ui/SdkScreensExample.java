package com.evrizo.mobile.android.ui;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.isdk.core.BinderServer;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.ApiCallback;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import phoneserver.PhoneSystemServer;

/**
 * An example, not a test: the collaboration SDK's own screens that the app doesn't open, opened
 * through the SDK's controllers as a host app would, on data the example makes. Run it as the start
 * is run: {@code mvn -q -o test -Dtest=SdkScreensExample}. It signs in as the app does (alice from
 * the main screen, the collaboration sign-in that follows), makes a chat "Plans" with bob in which
 * bob mentions alice, alice marks his message as a favourite and a to-do is assigned to her; then it
 * opens global search (for "Plans"), the mentions, the favourites and my to-dos, prints what each
 * lists and draws each to target/screens/example-*.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", instrumentedPackages = "sandbox.sdkexample")
public class SdkScreensExample {

    static class Result<T> implements ApiCallback<T>, Interactor.Callback<T> {
        T value;

        @Override
        public void onCompleted(T result) {
            value = result;
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            System.out.println("error " + errorCode + " " + errorMessage);
        }
    }

    private FragmentActivity host;

    @Test
    public void opensTheSdksScreens() throws Exception {
        PhoneSystemServer server = SignedIn.startServer();
        try {
            SignedIn.mainScreen(server, "alice");
            SignedIn.collaboration();
            ChatClientDelegate sdk = ChatClient.getClientDelegate();

            // the data: a chat with bob, his message mentioning alice, her favourite, her to-do
            Result<Chat> created = new Result<>();
            sdk.createChatRepo().createGroupChat("Plans", created);
            idle();
            Chat chat = created.value;
            String orgId = PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.CollaborationOrgId, "");
            chat.getChatDetail().inviteMembers(orgId, Arrays.asList("bob@example.test"), new Result<Void>());
            idle();
            BinderServer.get().addMessage(chat.getId(), "bob@example.test", "@Alice Archer lunch at noon?",
                    "alice@example.test");
            idle();
            List<String> feeds = BinderServer.get().itemsOf(chat.getId(), "feeds");
            BinderFeed message = new BinderFeed();
            message.setObjectId(chat.getId());
            message.setId(feeds.get(feeds.size() - 1));
            new BinderFeedsInteractorImpl().setFavorite(message, true, new Result<Void>());
            BinderObject binder = new BinderObject();
            binder.setObjectId(chat.getId());
            BinderTodoListInteractorImpl todos = new BinderTodoListInteractorImpl();
            todos.init(binder, null);
            Result<BinderTodo> todo = new Result<>();
            todos.createTodo("Book the room", null, null, todo);
            idle();
            TodoProfileInteractorImpl profile = new TodoProfileInteractorImpl();
            profile.init(todo.value, null);
            profile.assignTo(binder.getMembers().get(0), new Result<Void>());
            idle();

            // the SDK's screens, from its controllers
            host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            Fragment search = show(sdk.createGlobalSearchController().createSearchFragment());
            EditText keyword = search.getView().findViewById(R.id.msb_keyword);
            keyword.setText("Plans");
            keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
            idle();
            TabLayout tabs = search.getView().findViewById(R.id.main_search_result_tabs);
            System.out.println("global search for Plans: " + tabs.getTabAt(0).getText());
            snap(search, "example-global-search");

            report("mentions", show(sdk.getMentionsController().createMentionsFragment()));
            report("favourites", show(sdk.getMyFavoritesController().createMyFavoritesFragment()));
            report("my to-dos", show(sdk.getMyTodosController().createMyTodosFragment()));
        } finally {
            SignedIn.end(server);
        }
    }

    private Fragment show(Fragment fragment) throws InterruptedException {
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitNow();
        // lists filter on the Filter's own thread; their results come back to the main thread
        for (int i = 0; i < 50; i++) {
            Thread.sleep(10);
            idle();
        }
        return fragment;
    }

    private static void report(String name, Fragment fragment) throws Exception {
        android.widget.AbsListView list = fragment.getView().findViewById(android.R.id.list);
        System.out.println(name + ": " + list.getCount() + " row(s)");
        snap(fragment, "example-" + name.replace(' ', '-'));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void snap(Fragment fragment, String name) throws Exception {
        View view = fragment.getView();
        view.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 360, 640);
        Bitmap bitmap = Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
