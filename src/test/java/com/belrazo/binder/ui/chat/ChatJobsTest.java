package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belrazo.isdk.core.BinderServer;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.ApiCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPopupMenu;

/**
 * A chat opened as the host app opens it (ChatClient's controller builds the binder fragment), on
 * the stand-in of the collaboration core.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatJobsTest {

    static class Result<T> implements ApiCallback<T> {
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

    private Chat chat;
    private FragmentActivity activity;
    private Fragment binderFragment;

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void setUp() {
        String orgId = BinderServer.get().addOrg("Acme", "client-1", "secret-1");
        ChatClient.initialize(RuntimeEnvironment.getApplication());
        ChatClient.setupDomain(null, "https://" + BinderServer.HOST, "wss://" + BinderServer.HOST, null);
        Result<ChatClientDelegate> linked = new Result<>();
        ChatClient.linkWithUniqueId("ann@acme.test", "client-1", "secret-1", orgId, linked);
        idle();
        Result<Chat> created = new Result<>();
        linked.value.createChatRepo().createGroupChat("Plans", created);
        idle();
        chat = created.value;
        binderFragment = linked.value.createChatController(chat).createChatFragment();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, binderFragment).commitNow();
        idle();
    }

    @After
    public void unlink() {
        ChatClient.unlink(new Result<Void>());
        idle();
    }

    private static String textOfRow(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(R.id.tv_feed_text)).getText().toString();
    }

    @Test
    public void aTypedMessageIsSentAndShownInTheStream() {
        View root = binderFragment.getView();
        ((EditText) root.findViewById(R.id.et_chat_input)).setText("Lunch at noon?");
        root.findViewById(R.id.btn_chat_send).performClick();
        idle();
        ListView list = (ListView) root.findViewById(R.id.lv_chat_feeds);
        android.widget.ListAdapter adapter = list.getAdapter();
        // the binder's creation, then the message
        assertEquals(2, adapter.getCount());
        assertEquals("Lunch at noon?", textOfRow(list, 1));
    }

    @Test
    public void myMessageIsEditedAndDeletedFromItsMenu() {
        View root = binderFragment.getView();
        EditText input = (EditText) root.findViewById(R.id.et_chat_input);
        input.setText("Lunch at noon?");
        root.findViewById(R.id.btn_chat_send).performClick();
        idle();
        ListView list = (ListView) root.findViewById(R.id.lv_chat_feeds);

        longPressMenu(list, 1, R.string.Edit);
        assertEquals("Lunch at noon?", input.getText().toString());
        input.setText("Lunch at one?");
        root.findViewById(R.id.btn_chat_send).performClick();
        idle();
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Lunch at one?", textOfRow(list, 1));

        longPressMenu(list, 1, R.string.Delete);
        idle();
        assertEquals(1, list.getAdapter().getCount());
    }

    /** Long-presses the row at position and picks the menu item titled titleId. */
    private static void longPressMenu(ListView list, int position, int titleId) {
        View row = list.getAdapter().getView(position, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        String title = list.getContext().getString(titleId);
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            if (title.contentEquals(item.getTitle())) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
                return;
            }
        }
        throw new AssertionError("no " + title + " in the menu");
    }
}
