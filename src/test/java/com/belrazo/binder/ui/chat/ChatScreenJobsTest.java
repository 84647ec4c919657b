package com.belrazo.binder.ui.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flow.textmessage.TextMessageFlowDetailsFragment;
import com.belrazo.binder.ui.vo.DecoratedFeed;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/**
 * The chat screen's jobs in a group chat of ann with bob, opened as the host app opens it (ChatClient's
 * controller builds the chat's fragment), on the stand-in of the collaboration core.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatScreenJobsTest {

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

    private ChatClientDelegate client;
    private Chat chat;
    private FragmentActivity activity;
    private View root;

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
        client = linked.value;
        chat = createChat("Plans");
        Result<Void> invited = new Result<>();
        chat.getChatDetail().inviteMembers(orgId, Arrays.asList("bob@acme.test"), invited);
        idle();
    }

    private Chat createChat(String topic) {
        Result<Chat> created = new Result<>();
        client.createChatRepo().createGroupChat(topic, created);
        idle();
        return created.value;
    }

    private void open() {
        Fragment binderFragment = client.createChatController(chat).createChatFragment();
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, binderFragment).commitNow();
        idle();
        root = binderFragment.getView();
    }

    @After
    public void unlink() {
        ChatClient.unlink(new Result<Void>());
        idle();
    }

    private void send(String text) {
        ((EditText) root.findViewById(R.id.et_chat_input)).setText(text);
        root.findViewById(R.id.btn_chat_send).performClick();
        idle();
    }

    private ListView list() {
        return (ListView) root.findViewById(R.id.lv_chat_feeds);
    }

    private String lastRow() {
        ListView list = list();
        View row = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        return ((TextView) row.findViewById(R.id.tv_feed_text)).getText().toString();
    }

    private BinderFeed lastFeed() {
        return ((DecoratedFeed) list().getAdapter().getItem(list().getAdapter().getCount() - 1)).getOriginalFeed();
    }

    /** Long-presses the last row and picks the menu item titled titleId. */
    private void pickFromLastRowMenu(int titleId) {
        ListView list = list();
        int position = list.getAdapter().getCount() - 1;
        View row = list.getAdapter().getView(position, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        String title = list.getContext().getString(titleId);
        for (int i = 0; i < menu.getMenu().size(); i++) {
            MenuItem item = menu.getMenu().getItem(i);
            if (title.contentEquals(item.getTitle())) {
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
                idle();
                return;
            }
        }
        throw new AssertionError("no " + title + " in the menu");
    }

    private static MXStackActivity startNext(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        MXStackActivity started = Robolectric.buildActivity(MXStackActivity.class, next).setup().get();
        idle();
        return started;
    }

    static void snap(View view, String name) throws Exception {
        File dir = new File("target/screens");
        dir.mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void twoMessagesAreSentTheSecondMentioningAMember() throws Exception {
        open();
        send("Lunch at noon?");
        send("@bob@acme.test can you book it?");
        assertEquals("@bob@acme.test can you book it?", lastRow());
        String boardId = chat.getId();
        List<String> comments = BinderServer.get().itemsOf(boardId, "comments");
        assertEquals(2, comments.size());
        assertEquals("Lunch at noon?", BinderServer.get().valueOf(boardId, comments.get(0), "text"));
        // bob is told: the message is among his mentions
        String bobId = null;
        for (String member : BinderServer.get().itemsOf(boardId, "users")) {
            if ("bob@acme.test".equals(BinderServer.get().valueOf(member, "", "unique_id"))) {
                bobId = member;
            }
        }
        assertEquals(1, BinderServer.get().itemsOf(bobId, "mentionmes").size());
        snap(root, "chat-messages");
    }

    @Test
    public void aVoiceMessageIsRecordedAndSent() {
        open();
        TextView voice = (TextView) root.findViewById(R.id.btn_chat_voice);
        voice.performClick();
        idle();
        assertEquals(activity.getString(R.string.chat_voice_stop), voice.getText().toString());
        voice.performClick();
        idle();
        assertEquals(activity.getString(R.string.chat_voice), voice.getText().toString());
        assertTrue(lastRow() + " of " + list().getAdapter().getCount(), lastRow().startsWith("Voice message"));
        List<String> comments = BinderServer.get().itemsOf(chat.getId(), "comments");
        assertEquals(Boolean.TRUE, BinderServer.get().valueOf(chat.getId(), comments.get(0), "has_media"));
    }

    @Test
    public void myMessageIsFavouritedAndForwardedToAnotherChat() {
        Chat other = createChat("Lunch club");
        open();
        send("Lunch at noon?");
        pickFromLastRowMenu(R.string.Favorite);
        assertTrue(lastFeed().isFavorite());

        pickFromLastRowMenu(R.string.Copy_to);
        MXStackActivity chooser = startNext(activity);
        ListView chats = chooser.findViewById(android.R.id.list);
        for (int i = 0; i < chats.getAdapter().getCount(); i++) {
            if (chats.getAdapter().getItem(i) instanceof com.belrazo.binder.model.entity.UserBinder
                    && other.getId().equals(((com.belrazo.binder.model.entity.UserBinder) chats.getAdapter().getItem(i)).getBinderId())) {
                chats.performItemClick(chats.getAdapter().getView(i, null, chats), i, i);
            }
        }
        idle();
        chooser.findViewById(R.id.btn_action).performClick();
        idle();
        List<String> forwarded = BinderServer.get().itemsOf(other.getId(), "comments");
        assertEquals(1, forwarded.size());
        assertEquals("Lunch at noon?", BinderServer.get().valueOf(other.getId(), forwarded.get(0), "text"));
    }

    @Test
    public void anotherMembersMessagesAreCountedThenClearedOnOpening() throws Exception {
        BinderServer.get().addMessage(chat.getId(), "bob@acme.test", "Are you in?");
        BinderServer.get().addMessage(chat.getId(), "bob@acme.test", "Table for two?");
        idle();
        Chat counted = client.createChatRepo().getChatById(chat.getId());
        assertEquals(2, counted.getUnreadFeedCount());
        open();
        assertEquals("Table for two?", lastRow());
        assertEquals(0, client.createChatRepo().getChatById(chat.getId()).getUnreadFeedCount());
    }

    @Test
    public void aMessageGetsACommentThread() {
        open();
        send("Who books the room?");
        pickFromLastRowMenu(R.string.Comments);
        MXStackActivity thread = startNext(activity);
        assertTrue(thread.getSupportFragmentManager().findFragmentByTag(MXStackActivity.TAG_PRIMARY_FRAGMENT)
                instanceof TextMessageFlowDetailsFragment);
        ((EditText) thread.findViewById(R.id.et_input)).setText("I do");
        thread.findViewById(R.id.btn_send).performClick();
        idle();
        assertEquals("I do", lastFeed().getFlow().getActivities().get(0).getBinderComment().getText());
    }
}
