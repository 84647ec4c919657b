package com.evrizo.mobile.android.ui;

import static com.evrizo.mobile.android.ui.SignedIn.idle;
import static com.evrizo.mobile.android.ui.SignedIn.snap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.style.ImageSpan;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.common.MXStackActivity;
import com.belrazo.binder.ui.flow.FlowChecklistAdapter;
import com.belrazo.binder.ui.flow.FlowChecklistFragment;
import com.belrazo.binder.ui.flow.textmessage.TextMessageFlowDetailsFragment;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.core.audio.MediaPlayerHelper;
import com.belrazo.isdk.core.BinderServer;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.belrazo.BelrazoManager;
import com.evrizo.mobile.android.belrazo.ChatSettingsFragment;
import com.evrizo.mobile.android.belrazo.SearchChatActivity;
import com.evrizo.mobile.android.conference.DelayAutoCompleteTextView;
import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import phoneserver.PhoneSystemServer;

/**
 * The collaboration chat screen's jobs, from the main screen signed in as alice to the seed's org:
 * a chat with bob (made through the SDK as alice's other device would), opened from Rooms by a tap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp", instrumentedPackages = "sandbox.chatscreen")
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

    private PhoneSystemServer server;
    private MainFragmentActivity main;
    private BelrazoManager collaboration;
    private Chat chat;
    private View root;

    @Before
    public void signIn() throws Exception {
        server = SignedIn.startServer();
        main = SignedIn.mainScreen(server, "alice");
        collaboration = SignedIn.collaboration();
        chat = createChat("Plans");
        inviteBob(chat);
    }

    private static void inviteBob(Chat to) {
        Result<Void> invited = new Result<>();
        to.getChatDetail().inviteMembers(PreferenceStore.getInstance().getString(
                PreferenceStore.PreferenceKey.CollaborationOrgId, ""), Arrays.asList("bob@example.test"), invited);
        idle();
    }

    @After
    public void end() {
        SignedIn.end(server);
    }

    private Chat createChat(String topic) {
        Result<Chat> created = new Result<>();
        collaboration.getChatRepo().createGroupChat(topic, created);
        idle();
        return created.value;
    }

    /** The row of Rooms titled topic. */
    private View roomRow(String topic) throws Exception {
        RecyclerView rooms = SignedIn.open(main, "Rooms", 500).getView().findViewById(R.id.rv_chat_list);
        SignedIn.loopUntil(() -> findRow(rooms, topic) != null);
        return findRow(rooms, topic);
    }

    static View findRow(RecyclerView rooms, String topic) {
        rooms.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        rooms.layout(0, 0, 360, 1200);
        for (int i = 0; i < rooms.getChildCount(); i++) {
            TextView title = rooms.getChildAt(i).findViewById(R.id.title);
            if (title != null && topic.contentEquals(title.getText())) {
                return rooms.getChildAt(i);
            }
        }
        return null;
    }

    /** Opens the chat from Rooms by a tap on its row. */
    private void openChat() throws Exception {
        roomRow(chat.getTopic()).performClick();
        idle(300);
        root = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
    }

    /** The chat screen's settings, from its settings button. */
    private ChatSettingsFragment openSettings() {
        root.findViewById(R.id.btn_chat_settings).performClick();
        idle();
        return (ChatSettingsFragment) main.getSupportFragmentManager().findFragmentByTag("chat_settings");
    }

    /** Taps the settings' delete or leave button, which reads label, and OK on its question. */
    private void deleteOrLeave(ChatSettingsFragment settings, int label) throws Exception {
        TextView button = settings.getView().findViewById(R.id.delete_or_leave_tv);
        assertEquals(main.getString(label), button.getText().toString());
        snap(settings.getDialog().getWindow().getDecorView(), "chat-settings-" + main.getString(label));
        button.performClick();
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(600);
    }

    /** Whether Rooms (shown) lists a row titled topic. */
    private boolean roomsList(String topic) {
        return findRow(SignedIn.shown(main).getView().findViewById(R.id.rv_chat_list), topic) != null;
    }

    /** The list of the popup window (a menu or suggestions) shown over the main screen, laid out. */
    private ListView popupList() {
        ListView list = null;
        org.robolectric.shadows.ShadowWindowManagerImpl windows = org.robolectric.shadow.api.Shadow.extract(
                main.getSystemService(android.content.Context.WINDOW_SERVICE));
        for (View window : windows.getViews()) {
            ListView found = SignedIn.listIn(window);
            list = found != null && found.getAdapter() != null ? found : list;
        }
        list.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 360, list.getMeasuredHeight());
        return list;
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

    /** Long-presses the last message and picks the menu item titled titleId. */
    private void pickFromLastRowMenu(int titleId) {
        ListView list = list();
        int position = list.getAdapter().getCount() - 1;
        View row = list.getAdapter().getView(position, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, row, position, position);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        String title = main.getString(titleId);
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

    /** The screen that from starts next (past the first-run tour that the main screen starts at first). */
    private static MXStackActivity startNext(Activity from) throws Exception {
        return startNext(from, MXStackActivity.class);
    }

    /** The screen of that class that from starts next. */
    private static <T extends Activity> T startNext(Activity from, Class<T> screen) throws Exception {
        Intent[] next = new Intent[1];
        SignedIn.loopUntil(() -> {
            next[0] = shadowOf(from).getNextStartedActivity();
            return next[0] != null && screen.getName().equals(next[0].getComponent().getClassName());
        });
        T started = Robolectric.buildActivity(screen, next[0]).setup().get();
        idle();
        return started;
    }

    private String userIdOf(String uniqueId) {
        for (String member : BinderServer.get().itemsOf(chat.getId(), "users")) {
            if (uniqueId.equals(BinderServer.get().valueOf(member, "", "unique_id"))) {
                return member;
            }
        }
        throw new AssertionError("no member " + uniqueId);
    }

    @Test
    public void twoMessagesAreSentTheSecondMentioningBob() throws Exception {
        openChat();
        send("Lunch at noon?");
        send("@Bob Baker can you book it?");
        assertEquals("@Bob Baker can you book it?", lastRow());
        List<String> comments = BinderServer.get().itemsOf(chat.getId(), "comments");
        assertEquals(2, comments.size());
        assertEquals("Lunch at noon?", BinderServer.get().valueOf(chat.getId(), comments.get(0), "text"));
        assertEquals(1, BinderServer.get().itemsOf(userIdOf("bob@example.test"), "mentionmes").size());
        snap(main.getWindow().getDecorView(), "chat-messages");
    }

    @Test
    public void aVoiceMessageIsRecordedAndSent() throws Exception {
        openChat();
        TextView voice = (TextView) root.findViewById(R.id.btn_chat_voice);
        voice.performClick();
        idle();
        assertEquals(main.getString(R.string.chat_voice_stop), voice.getText().toString());
        voice.performClick();
        idle();
        assertEquals(main.getString(R.string.chat_voice), voice.getText().toString());
        assertTrue(lastRow(), lastRow().startsWith("Voice message"));
        List<String> comments = BinderServer.get().itemsOf(chat.getId(), "comments");
        assertEquals(Boolean.TRUE, BinderServer.get().valueOf(chat.getId(), comments.get(0), "has_media"));
        assertEquals("Alice Archer sent a voice message", ((TextView) roomRow("Plans").findViewById(R.id.middle)).getText().toString());
    }

    /** A voice message still recording when alice leaves the chat for Rooms is stopped and sent. */
    @Test
    public void aVoiceMessageStillRecordingIsSentWhenTheChatIsLeft() throws Exception {
        openChat();
        root.findViewById(R.id.btn_chat_voice).performClick();
        idle();
        View row = roomRow("Plans");
        assertEquals("Alice Archer sent a voice message", ((TextView) row.findViewById(R.id.middle)).getText().toString());
    }

    @Test
    public void myMessageIsFavouritedAndForwardedToAnotherChat() throws Exception {
        Chat other = createChat("Lunch club");
        openChat();
        send("Lunch at noon?");
        pickFromLastRowMenu(R.string.Favorite);
        assertTrue(lastFeed().isFavorite());
        assertEquals(1, BinderServer.get().itemsOf(userIdOf("alice@example.test"), "favorites").size());

        pickFromLastRowMenu(R.string.Copy_to);
        MXStackActivity chooser = startNext(main);
        ListView chats = chooser.findViewById(android.R.id.list);
        for (int i = 0; i < chats.getAdapter().getCount(); i++) {
            Object item = chats.getAdapter().getItem(i);
            if (item instanceof UserBinder && other.getId().equals(((UserBinder) item).getBinderId())) {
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
    public void bobsMessagesAreCountedInRoomsThenClearedOnOpening() throws Exception {
        BinderServer.get().addMessage(chat.getId(), "bob@example.test", "Are you in?");
        BinderServer.get().addMessage(chat.getId(), "bob@example.test", "Table for two?");
        idle();
        View row = roomRow("Plans");
        TextView badge = row.findViewById(R.id.NumberOfMessages);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText().toString());
        snap(row, "rooms-unread-row");
        row.performClick();
        idle(300);
        root = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
        assertEquals("Table for two?", lastRow());
        assertEquals(0L, BinderServer.get().valueOf(userIdOf("alice@example.test"), chat.getId(), "feed_unread_count"));
    }

    @Test
    public void aGroupChatIsCreatedWithBobAndOpened() throws Exception {
        assertEquals(2, BinderServer.get().itemsOf(createFromChats("Team lunch"), "users").size());
    }

    @Test
    public void theOwnerDeletesAChatOpenedFromChats() throws Exception {
        String created = createFromChats("Team lunch");
        deleteOrLeave(openSettings(), R.string.Delete);
        SignedIn.loopUntil(() -> SignedIn.shown(main) instanceof com.evrizo.mobile.android.ui.fragments.ChatListFragment
                && Boolean.TRUE.equals(BinderServer.get().valueOf(created, "", "is_deleted")));
        assertEquals("Chats", String.valueOf(main.getSupportActionBar().getTitle()));
        snap(main.getWindow().getDecorView(), "chats-after-delete");
    }

    /** Makes a group chat with bob from the Chats menu's form, which opens it; its board. */
    private String createFromChats(String topic) throws Exception {
        Fragment chats = SignedIn.open(main, "Chats", 500);
        chats.onOptionsItemSelected(new RoboMenuItem(R.id.menu_create_binder));
        idle();
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("add_collab");
        View form = dialog.getView();
        ((EditText) form.findViewById(R.id.editText)).setText(topic);
        DelayAutoCompleteTextView participants = form.findViewById(R.id.participants_edit_text);
        participants.requestFocus();
        participants.setText("Bob");
        // The suggestions the field asks its adapter for as the text is typed, filtered off the main
        // thread as on a device (Robolectric filters on the calling thread).
        android.widget.Filter suggest = ((android.widget.Filterable) participants.getAdapter()).getFilter();
        Thread filtering = new Thread(() -> suggest.filter("Bob"));
        filtering.start();
        filtering.join();
        SignedIn.loopUntil(() -> participants.getAdapter().getCount() > 0);
        ListView suggestions = new ListView(main);
        suggestions.setAdapter(participants.getAdapter());
        participants.setText(participants.getAdapter().getItem(0).toString().replace(" ", "_SPACE_") + " ");
        participants.onItemClick(suggestions, null, 0, 0);
        assertEquals(1, participants.getText().getSpans(0, participants.length(), ImageSpan.class).length);
        snap(form, "create-group-chat");
        form.findViewById(R.id.ok_button).performClick();
        idle(300);

        root = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
        assertTrue(root.findViewById(R.id.lv_chat_feeds) != null);
        for (String board : BinderServer.get().itemsOf(userIdOf("alice@example.test"), "boards")) {
            if (topic.equals(BinderServer.get().valueOf(board, "", "name"))) {
                return board;
            }
        }
        throw new AssertionError("no chat " + topic);
    }

    @Test
    public void theChatIsMutedInItsSettings() throws Exception {
        openChat();
        root.findViewById(R.id.btn_chat_settings).performClick();
        idle();
        ChatSettingsFragment settings = (ChatSettingsFragment) main.getSupportFragmentManager().findFragmentByTag("chat_settings");
        settings.muteSwitch.setChecked(true);
        idle();
        assertEquals(20, BinderServer.get().valueOf(userIdOf("alice@example.test"), chat.getId(), "push_notification_level"));
    }

    @Test
    public void theOwnerDuplicatesTheChatInItsSettings() throws Exception {
        openChat();
        TextView duplicate = openSettings().getView().findViewById(R.id.duplicate_tv);
        assertTrue(duplicate.isShown());
        assertEquals(main.getString(R.string.Duplicate), duplicate.getText().toString());
        duplicate.performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(R.id.custom)).getChildAt(0)).setText("Plans again");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedIn.loopUntil(() -> "Duplication done.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(BinderServer.get().itemsOf(userIdOf("alice@example.test"), "boards").stream()
                .anyMatch(board -> "Plans again".equals(BinderServer.get().valueOf(board, "", "name"))));
    }

    @Test
    public void theChatIsSearchedForAWordOfAMessage() throws Exception {
        openChat();
        send("Lunch at noon?");
        root.findViewById(R.id.btn_chat_search).performClick();
        idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchChatActivity.class.getName(), started.getComponent().getClassName());
        SearchChatActivity search = Robolectric.buildActivity(SearchChatActivity.class, started).setup().get();
        idle();
        EditText keyword = search.findViewById(R.id.msb_keyword);
        keyword.setText("noon");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        TabLayout tabs = search.findViewById(R.id.main_search_result_tabs);
        assertEquals(search.getString(R.string.Messages) + " (1)", String.valueOf(tabs.getTabAt(0).getText()));
    }

    /** Search › Mentions lists bob's mention of alice, Search › Bookmarks her two favourites; Back returns to the search. */
    @Test
    public void theSearchListsMentionsAndBookmarksAndBackReturns() throws Exception {
        openChat();
        send("Lunch at noon?");
        pickFromLastRowMenu(R.string.Favorite);
        BinderServer.get().addMessage(chat.getId(), "bob@example.test", "@Alice Archer can you book it?", "alice@example.test");
        SignedIn.loopUntil(() -> "@Alice Archer can you book it?".equals(lastRow()));
        pickFromLastRowMenu(R.string.Favorite);
        root.findViewById(R.id.btn_chat_search).performClick();
        idle();
        SearchChatActivity search = Robolectric.buildActivity(SearchChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        FragmentManager stack = search.getSupportFragmentManager().findFragmentById(R.id.root).getChildFragmentManager();
        ListView tags = search.findViewById(R.id.main_search_result_listview);
        for (int tag = 0; tag < 2; tag++) {
            tags.performItemClick(tags.getAdapter().getView(tag, null, tags), tag, tags.getAdapter().getItemId(tag));
            idle();
            View shown = stack.findFragmentById(R.id.stack_container).getView();
            android.widget.AbsListView list = shown.findViewById(android.R.id.list);
            // a day's heading opens its group as it is drawn
            SignedIn.loopUntil(() -> list.getCount() > 0 && list.getAdapter().getView(0, null, list) != null && list.getCount() == 2);
            List<String> rows = new java.util.ArrayList<>();
            for (int i = 0; i < list.getCount(); i++) {
                TextView content = list.getAdapter().getView(i, null, list).findViewById(R.id.content);
                rows.add(content == null ? null : content.getText().toString());
            }
            // the mentions: a day's heading and bob's message; the bookmarks: the two favourites, newest first
            assertEquals(tag == 0 ? Arrays.asList(null, "@Alice Archer can you book it?")
                    : Arrays.asList("Bob Baker said @Alice Archer can you book it?", "Alice Archer said Lunch at noon?"), rows);
            snap(search, "chat-search-" + (tag == 0 ? "mentions" : "bookmarks"));
            shown.findViewById(R.id.btn_left_text).performClick();
            idle();
            assertEquals(0, stack.getBackStackEntryCount());
            assertTrue(tags.isShown());
        }
    }

    /** Alice's voice message (2 s) plays from its row's Play (Stop while it plays) and stops, in her chat, its thread and bob's chat. */
    @Test
    public void aVoiceMessageIsPlayedAndStoppedInAlicesAndBobsChat() throws Exception {
        openChat();
        root.findViewById(R.id.btn_chat_voice).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        root.findViewById(R.id.btn_chat_voice).performClick();
        idle();
        playAndStopTheLastRow(R.drawable.ic_my_feed_audio_play, R.drawable.ic_my_feed_audio_stop);
        // its thread (Comments) plays it from the head's Play, which reads Stop while it plays
        pickFromLastRowMenu(R.string.Comments);
        MXStackActivity thread = startNext(main);
        ImageView head = ((RecyclerView) thread.findViewById(R.id.recyclerView)).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_play_btn);
        head.performClick();
        SignedIn.loopUntil(() -> imageOf(head) == R.drawable.ic_feed_audio_stop && MediaPlayerHelper.getInstance(main).isPlaying());
        head.performClick();
        idle();
        assertFalse(MediaPlayerHelper.getInstance(main).isPlaying());
        thread.finish();
        SignedIn.signOutOfCollaboration();
        main = SignedIn.mainScreen(server, "bob");
        SignedIn.collaboration();
        openChat();
        playAndStopTheLastRow(R.drawable.ic_feed_audio_play, R.drawable.ic_feed_audio_stop);
    }

    /** Taps the last row's Play, sees it play (its button Stop), taps Stop and sees it stopped (its button Play). */
    private void playAndStopTheLastRow(int play, int stop) throws Exception {
        MediaPlayerHelper player = MediaPlayerHelper.getInstance(main);
        SignedIn.loopUntil(() -> imageOf(lastPlayButton()) == play);
        lastPlayButton().performClick();
        SignedIn.loopUntil(() -> imageOf(lastPlayButton()) == stop && player.isPlaying());
        snap(main, "chat-voice-playing");
        lastPlayButton().performClick();
        idle();
        assertEquals(play, imageOf(lastPlayButton()));
        assertFalse(player.isPlaying());
    }

    private ImageView lastPlayButton() {
        return list().getAdapter().getView(list().getAdapter().getCount() - 1, null, list()).findViewById(R.id.iv_play_btn);
    }

    private static int imageOf(ImageView button) {
        return ((View) button.getParent()).getVisibility() == View.VISIBLE ? shadowOf(button.getDrawable()).getCreatedFromResId() : 0;
    }

    @Test
    public void aMessageGetsACommentThread() throws Exception {
        openChat();
        send("Who books the room?");
        pickFromLastRowMenu(R.string.Comments);
        MXStackActivity thread = startNext(main);
        assertTrue(thread.getSupportFragmentManager().findFragmentByTag(MXStackActivity.TAG_PRIMARY_FRAGMENT)
                instanceof TextMessageFlowDetailsFragment);
        ((EditText) thread.findViewById(R.id.et_input)).setText("I do");
        thread.findViewById(R.id.btn_send).performClick();
        idle();
        assertEquals("I do", lastFeed().getFlow().getActivities().get(0).getBinderComment().getText());
        // the reply's row in the chat reads its text
        SignedIn.loopUntil(() -> "I do".equals(lastRow()));
        snap(main, "chat-thread-reply-row");
    }

    /**
     * Replies recorded (Record held) in a message's thread, a file's and on a page (the viewer's Comments) are kept
     * there with their length and play; a clip stopped before a second is dropped, and no voice message lands in the chat.
     */
    @Test
    public void voiceRepliesAreKeptInTheirThreadsAndPlay() throws Exception {
        shadowOf(main.getApplication()).grantPermissions(android.Manifest.permission.RECORD_AUDIO);
        upload(com.belrazo.binder.ui.pageview.PagerActivityTest.pdf("1 1 0"));
        upload(com.belrazo.binder.ui.pageview.PagerActivityTest.pdf("0 1 1"));
        openChat();
        send("Who books the room?");
        pickFromLastRowMenu(R.string.Comments);
        MXStackActivity thread = startNext(main, MXStackActivity.class);
        recordAndPlay(thread, "thread-voice-reply");
        // locked by a double tap and stopped by another 0.2 s later: too short, dropped
        doubleTap(thread.findViewById(R.id.iv_voice));
        doubleTap(thread.findViewById(R.id.iv_voice));
        SignedIn.idle(500);
        assertEquals(2, ((RecyclerView) thread.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        thread.finish();

        // the PDF's row opens the viewer, whose Comments open its page's thread
        Activity viewer = openFile();
        // swiped to at once, the next file shows whole (not yet split into its pages): Comments open the file's thread
        androidx.viewpager.widget.ViewPager pages = viewer.findViewById(R.id.pager);
        pages.setCurrentItem(1, false);
        viewer.findViewById(R.id.page_comments).performClick();
        recordAndPlay(startNext(viewer, com.belrazo.binder.ui.flow.HalfFlowDetailActivity.class), "file-voice-reply").finish();
        pages.setCurrentItem(0, false);
        SignedIn.idle(1000);
        viewer.findViewById(R.id.page_comments).performClick();
        recordAndPlay(startNext(viewer, com.belrazo.binder.ui.flow.HalfFlowDetailActivity.class), "page-voice-comment").finish();
        viewer.finish();

        // the message and its reply with its clip, in its thread; the page's comment with its clip
        List<String> comments = BinderServer.get().itemsOf(chat.getId(), "comments");
        assertEquals(3, comments.size());
        assertEquals(Boolean.TRUE, BinderServer.get().valueOf(chat.getId(), comments.get(1), "has_media"));
        assertEquals(BinderServer.get().valueOf(chat.getId(), comments.get(0), "@flow"), BinderServer.get().valueOf(chat.getId(), comments.get(1), "@flow"));
        // the second file's reply with its clip, in the file's thread
        assertEquals(Boolean.TRUE, BinderServer.get().valueOf(chat.getId(), comments.get(2), "has_media"));
        assertEquals(BinderServer.get().valueOf(chat.getId(), BinderServer.get().itemsOf(chat.getId(), "files").get(1), "@flow"),
                BinderServer.get().valueOf(chat.getId(), comments.get(2), "@flow"));
        String pageComment = BinderServer.get().itemsOf(chat.getId(), "page_comments").get(0);
        assertEquals(Boolean.TRUE, BinderServer.get().valueOf(chat.getId(), pageComment, "has_media"));
        // no voice message of its own in the chat
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            assertTrue(((DecoratedFeed) list().getAdapter().getItem(i)).getFeedType() != DecoratedFeed.TYPE_AUDIO);
        }
    }

    /** Opens the viewer by a tap on the chat's first file row. */
    private Activity openFile() throws Exception {
        int pdf = 0;
        while (((DecoratedFeed) list().getAdapter().getItem(pdf)).getOriginalFeed().getFile() == null) {
            pdf++;
        }
        list().performItemClick(null, pdf, pdf);
        return startNext(main, com.belrazo.binder.ui.pageview.PagerActivity.class);
    }

    /** The file's Bookmark, tapped in the viewer, reads on when the file is opened again; tapped off, off again. */
    @Test
    public void aFilesBookmarkFromTheViewerIsKept() throws Exception {
        upload(com.belrazo.binder.ui.pageview.PagerActivityTest.pdf("1 1 0"));
        openChat();
        for (boolean on : new boolean[] {true, false}) {
            Activity viewer = openFile();
            viewer.findViewById(R.id.iv_flow_book_mark).performClick();
            idle(500);
            viewer.finish();
            // kept for alice on the stand-in, on the thread of the file's page
            String page = BinderServer.get().itemsOf(chat.getId(), "pages").get(0);
            assertEquals(on, BinderServer.get().valueOf(chat.getId(), (String) BinderServer.get().valueOf(chat.getId(), page, "@flow"),
                    "@bookmark" + userIdOf("alice@example.test")));
            Activity reopened = openFile();
            assertEquals(on, reopened.findViewById(R.id.iv_flow_book_mark).isActivated());
            // on or off, the icon's tint stands out from the title bar behind it
            assertTrue(((android.graphics.drawable.ColorDrawable) reopened.findViewById(R.id.page_title_panel).getBackground()).getColor()
                    != ((android.graphics.LightingColorFilter) ((ImageView) reopened.findViewById(R.id.iv_flow_book_mark)).getColorFilter()).getColorAdd());
            snap(reopened, "viewer-bookmark-" + (on ? "on" : "off"));
            reopened.finish();
        }
    }

    /** Uploads the file into the chat, as alice's other device does. */
    private void upload(java.io.File file) {
        com.belrazo.binder.model.interactor.FileImportInteractorImpl importer = new com.belrazo.binder.model.interactor.FileImportInteractorImpl();
        com.belrazo.binder.model.entity.BinderObject board = new com.belrazo.binder.model.entity.BinderObject();
        board.setObjectId(chat.getId());
        importer.init(board);
        importer.uploadResourceFile(null, file.getPath(), file.getName(), false, null);
        idle();
    }

    /**
     * Holds the thread's Record button for ms of the clock after its long press starts the recording, then lets it
     * go; the recording stops 300 ms later (its first blink moves the clock on by up to 0.7 s more).
     */
    private static void record(Activity thread, long ms) {
        View record = thread.findViewById(R.id.iv_voice);
        long down = android.os.SystemClock.uptimeMillis();
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(android.view.ViewConfiguration.getLongPressTimeout() + ms));
        record.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(300));
    }

    /** Taps the button twice, 0.1 s of the clock apart (quicker than the screen runs its work between). */
    private static void doubleTap(View button) {
        for (int i = 0; i < 2; i++) {
            long t = android.os.SystemClock.uptimeMillis();
            button.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
            button.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
            org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMillis(100));
        }
    }

    /** Records 2-3 s in the thread; its reply shows 0:03, plays on Play and stops on Stop; draws the thread as name. */
    private static Activity recordAndPlay(Activity thread, String name) throws Exception {
        record(thread, 1900);
        RecyclerView replies = thread.findViewById(R.id.recyclerView);
        SignedIn.loopUntil(() -> replies.getAdapter().getItemCount() == 2 && replies.findViewHolderForAdapterPosition(1) != null);
        View reply = replies.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("0:03", ((TextView) reply.findViewById(R.id.tv_timer_counter)).getText().toString());
        SignedIn.snap(thread, name);
        com.belrazo.core.audio.MediaPlayerHelper player = com.belrazo.core.audio.MediaPlayerHelper.getInstance(thread);
        reply.findViewById(R.id.iv_play_btn).performClick();
        SignedIn.loopUntil(player::isPlaying);
        reply.findViewById(R.id.iv_play_btn).performClick();
        idle();
        assertFalse(player.isPlaying());
        return thread;
    }

    @Test
    public void aToDoFromAMessageGetsADueDateAnAssigneeAndAReminder() throws Exception {
        openChat();
        send("Book the room");
        pickFromLastRowMenu(R.string.Add_a_To_Do);
        String todoId = BinderServer.get().itemsOf(chat.getId(), "todos").get(0);
        com.belrazo.binder.model.entity.BinderTodo todo = new com.belrazo.binder.model.entity.BinderTodo();
        todo.setObjectId(chat.getId());
        todo.setId(todoId);
        com.belrazo.binder.ui.todo.TodoDetailActivity detail = Robolectric.buildActivity(
                com.belrazo.binder.ui.todo.TodoDetailActivity.class,
                com.belrazo.binder.ui.todo.TodoDetailActivity.getStartIntent(main, todo)).setup().get();
        idle();

        // unset, each row shows its label
        TextView dueDate = detail.findViewById(R.id.tv_task_due_date);
        TextView reminder = detail.findViewById(R.id.tv_reminder_me);
        TextView assignee = detail.findViewById(R.id.tv_set_assignee);
        assertEquals(detail.getString(R.string.Set_due_date), dueDate.getText().toString());
        assertEquals(detail.getString(R.string.Remind_me), reminder.getText().toString());
        assertEquals(detail.getString(R.string.Assign_to), assignee.getText().toString());

        // due date: today, from the date picker
        dueDate.performClick();
        idle();
        pickerOk(detail, "Datepickerdialog");
        assertTrue(todo.getDueDate() > 0);
        assertTrue(dueDate.getText().toString(), !dueDate.getText().toString().equals(detail.getString(R.string.Set_due_date)));

        // reminder: a date, then a time
        reminder.performClick();
        idle();
        pickerOk(detail, "Datepickerdialog");
        pickerOk(detail, "Timepickerdialog");
        assertTrue(todo.getReminderTime() > 0);
        assertTrue(reminder.getText().toString(), !reminder.getText().toString().equals(detail.getString(R.string.Remind_me)));

        // assignee: bob, from the chat's members
        detail.findViewById(R.id.tv_set_assignee).performClick();
        idle();
        MXStackActivity assignees = startNext(detail);
        ListView members = assignees.findViewById(android.R.id.list);
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            Object member = members.getAdapter().getItem(i);
            if (member instanceof com.belrazo.binder.model.entity.BinderMember
                    && "Bob Baker".equals(((com.belrazo.binder.model.entity.BinderMember) member).getName())) {
                members.performItemClick(members.getAdapter().getView(i, null, members), i, i);
            }
        }
        idle();
        assertEquals(userIdOf("bob@example.test"), BinderServer.get().valueOf(chat.getId(), todoId, "assignee"));
        assertEquals("Bob Baker", assignee.getText().toString());
        assertEquals(detail.getString(R.string.assigned_to, "Bob Baker"),
                ((TextView) detail.findViewById(R.id.tv_activity_description)).getText().toString());
        snap(detail.getWindow().getDecorView(), "todo-detail");
    }

    /** Taps OK on the material date or time picker shown under tag. */
    private static void pickerOk(androidx.fragment.app.FragmentActivity activity, String tag) {
        DialogFragment picker = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        picker.getView().findViewById(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick();
        idle();
    }

    /** A to-do made from a message, opened by a tap on its row of the chat's To-do tab. */
    private MXStackActivity toDoFromTheToDoTab() throws Exception {
        openChat();
        send("Book the room");
        pickFromLastRowMenu(R.string.Add_a_To_Do);
        RadioButton todoTab = root.findViewById(R.id.btn_todo);
        todoTab.performClick();
        idle(1000);
        // the chat hands its to-do list the opener of a to-do's details a second (of the main looper's time) after the tab shows
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(todoTab.isChecked());
        assertFalse(((RadioButton) root.findViewById(R.id.btn_chat)).isChecked());
        assertFalse(((RadioButton) root.findViewById(R.id.btn_files)).isChecked());
        snap(main.getWindow().getDecorView(), "chat-todo-tab");

        ListView todos = root.findViewById(android.R.id.list);
        todos.performItemClick(todos.getAdapter().getView(0, null, todos), 0, 0);
        SignedIn.loopUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        MXStackActivity detail = startNext(main);
        SignedIn.loopUntil(() -> detail.findViewById(R.id.tv_priority) != null);
        return detail;
    }

    @Test
    public void theToDoTabIsCheckedAloneAndItsToDosRowsAreLabelled() throws Exception {
        MXStackActivity detail = toDoFromTheToDoTab();
        int[] rows = {R.id.tv_priority, R.id.tv_due_date, R.id.tv_assign_name, R.id.tv_remind, R.id.tv_todo_des,
                R.id.tv_checklist_name};
        int[] labels = {R.string.todo_sort_priority, R.string.Set_due_date, R.string.Assign_to, R.string.Remind_me,
                R.string.Add_description, R.string.new_checklist};
        for (int i = 0; i < rows.length; i++) {
            TextView row = detail.findViewById(rows[i]);
            assertEquals("", row.getText().toString());
            assertEquals(detail.getString(labels[i]), String.valueOf(row.getHint()));
        }
        detail.findViewById(R.id.layout_priority).performClick();
        idle();
        assertEquals(detail.getString(R.string.Important), ((TextView) detail.findViewById(R.id.tv_priority)).getText().toString());
        String todoId = BinderServer.get().itemsOf(chat.getId(), "todos").get(0);
        assertEquals(Boolean.TRUE, BinderServer.get().valueOf(chat.getId(), todoId, "is_marked"));
        snap(detail.getWindow().getDecorView(), "chat-todo-details");
    }

    @Test
    public void aChecklistOfTwoItemsIsAddedToAToDoAndOneTicked() throws Exception {
        MXStackActivity detail = toDoFromTheToDoTab();
        detail.findViewById(R.id.layout_add_checklist).performClick();
        idle();
        View checklist = detail.getSupportFragmentManager().findFragmentByTag(FlowChecklistFragment.TAG).getView();
        ((EditText) checklist.findViewById(R.id.ed_checklist_name)).setText("Room");
        EditText task = checklist.findViewById(R.id.ed_add_task);
        for (String name : new String[] {"Projector", "Chairs"}) {
            task.setText(name);
            task.onEditorAction(EditorInfo.IME_ACTION_DONE);
        }
        detail.findViewById(R.id.btn_right_text).performClick();
        String todoId = BinderServer.get().itemsOf(chat.getId(), "todos").get(0);
        String flow = (String) BinderServer.get().valueOf(chat.getId(), todoId, "@flow");
        SignedIn.loopUntil(() -> BinderServer.get().itemsOf(chat.getId(), "checklist_tasks").size() == 2);
        RecyclerView tasks = checklist.findViewById(R.id.recyclerView);
        FlowChecklistAdapter shown = (FlowChecklistAdapter) tasks.getAdapter();
        SignedIn.loopUntil(() -> shown.getItemCount() == 2 && shown.getItem(0).getTask() != null);
        View window = detail.getWindow().getDecorView();
        window.measure(View.MeasureSpec.makeMeasureSpec(window.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.EXACTLY));
        window.layout(0, 0, window.getWidth(), window.getHeight());
        tasks.getChildAt(0).findViewById(R.id.chk_task).performClick();
        idle();
        snap(detail, "todo-checklist");
        // back in the to-do's details, its checklist row names the checklist and counts its ticked tasks
        detail.onBackPressed();
        idle();
        SignedIn.loopUntil(() -> "1/2".contentEquals(((TextView) detail.findViewById(R.id.tv_checklist_count)).getText()));
        assertEquals("Room", ((TextView) detail.findViewById(R.id.tv_checklist_name)).getText().toString());
        snap(detail, "todo-checklist-row");
        List<String> kept = BinderServer.get().itemsOf(chat.getId(), "checklist_tasks");
        assertEquals("Room", BinderServer.get().valueOf(chat.getId(), (String) BinderServer.get().valueOf(chat.getId(), flow, "last_checklist"), "name"));
        assertEquals("Projector", BinderServer.get().valueOf(chat.getId(), kept.get(0), "name"));
        assertEquals(Boolean.TRUE, BinderServer.get().valueOf(chat.getId(), kept.get(0), "is_completed"));
        assertEquals(Boolean.FALSE, BinderServer.get().valueOf(chat.getId(), kept.get(1), "is_completed"));
    }

    /**
     * The composer's Add opens the chat's add bar: To-do makes the next message a to-do; Whiteboard makes a
     * whiteboard in the chat, opened in the viewer, whose page counter reads clearly on its toolbar.
     */
    @Test
    public void theComposersAddBarAddsAToDoAndAWhiteboard() throws Exception {
        openChat();
        // the composer's box, beside Add, Voice and Send, has room for its whole hint on one line
        EditText input = root.findViewById(R.id.et_chat_input);
        assertTrue(input.getPaint().measureText(input.getHint().toString()) <= input.getWidth() - input.getCompoundPaddingLeft() - input.getCompoundPaddingRight());
        assertEquals(1, ((Button) root.findViewById(R.id.btn_chat_settings)).getLineCount());
        tapAddEntry(R.string.To_Do_);
        send("Order lunch");
        String todoId = BinderServer.get().itemsOf(chat.getId(), "todos").get(0);
        assertEquals("Order lunch", BinderServer.get().valueOf(chat.getId(), todoId, "name"));
        assertEquals(View.GONE, root.findViewById(R.id.add_page_container).getVisibility());

        tapAddEntry(R.string.Whiteboard);
        SignedIn.loopUntil(() -> BinderServer.get().itemsOf(chat.getId(), "files").size() == 1);
        String file = BinderServer.get().itemsOf(chat.getId(), "files").get(0);
        assertTrue(String.valueOf(BinderServer.get().valueOf(chat.getId(), file, "name")).startsWith(main.getString(R.string.Whiteboard)));
        Intent[] next = new Intent[1];
        SignedIn.loopUntil(() -> (next[0] = shadowOf(main).getNextStartedActivity()) != null
                && com.belrazo.binder.ui.pageview.PagerActivity.class.getName().equals(next[0].getComponent().getClassName()));
        Activity viewer = Robolectric.buildActivity(com.belrazo.binder.ui.pageview.PagerActivity.class, next[0]).setup().get();
        com.belrazo.binder.ui.pageview.PagerActivityTest.settle();
        TextView pages = viewer.findViewById(R.id.tv_page_text);
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.pagination_view).getVisibility());
        int toolbar = ((android.graphics.drawable.ColorDrawable) viewer.findViewById(R.id.page_detail_main_toolbar).getBackground()).getColor();
        // WCAG's contrast ratio: 4.5 and up reads clearly
        assertTrue(androidx.core.graphics.ColorUtils.calculateContrast(pages.getCurrentTextColor(), toolbar) >= 4.5);
        snap(viewer, "chat-add-whiteboard");
    }

    /** Taps the composer's Add and the entry of the add bar it shows that reads label. */
    private void tapAddEntry(int label) throws Exception {
        root.findViewById(R.id.btn_chat_add).performClick();
        idle();
        RecyclerView entries = root.findViewById(R.id.add_file_recyclerView);
        SignedIn.loopUntil(() -> entries.getAdapter().getItemCount() > 0);
        snap(main, "chat-add-bar");
        for (int i = 0; i < entries.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder entry = entries.getAdapter().createViewHolder(entries, entries.getAdapter().getItemViewType(i));
            entries.getAdapter().bindViewHolder(entry, i);
            if (main.getString(label).equals(((TextView) entry.itemView.findViewById(R.id.item_text)).getText().toString())) {
                entry.itemView.performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no " + main.getString(label) + " in the add bar");
    }

    /** Contacts › Bob Baker › Chat: the chat screen it opens. */
    private void chatFromBobsContact() throws Exception {
        Fragment contacts = SignedIn.open(main, "Contacts", 500);
        RecyclerView list = contacts.getView().findViewById(R.id.groups_recyclerview);
        ((androidx.appcompat.widget.SearchView.OnQueryTextListener) contacts).onQueryTextChange("Bob");
        SignedIn.loopUntil(() -> MainScreenJobsTest.find(list, "Bob Baker") != null);
        MainScreenJobsTest.rowOf(list, MainScreenJobsTest.find(list, "Bob Baker")).performClick();
        idle(300);
        View details = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
        SignedIn.loopUntil(() -> details.findViewWithTag("DATA_TYPE_CHAT") != null);
        details.findViewWithTag("DATA_TYPE_CHAT").performClick();
        idle(300);
        root = main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
        assertTrue(root.findViewById(R.id.lv_chat_feeds) != null);
    }

    /** Chat from Bob's contact holds him at once; the next Chat from it opens that chat again, with its messages. */
    @Test
    public void aChatStartedFromBobsContactHoldsBobAndOpensAgain() throws Exception {
        chatFromBobsContact();
        String conversation = null;
        for (String board : BinderServer.get().itemsOf(userIdOf("alice@example.test"), "boards")) {
            if (Boolean.TRUE.equals(BinderServer.get().valueOf(board, "", "isconversation"))) {
                conversation = board;
            }
        }
        String bobId = userIdOf("bob@example.test");
        assertEquals(com.belrazo.binder.model.Constants.BinderMemberStatus.BOARD_MEMBER,
                BinderServer.get().valueOf(conversation, bobId, "status"));
        send("Lunch at noon?");
        chatFromBobsContact();
        SignedIn.loopUntil(() -> list().getAdapter().getCount() > 0 && "Lunch at noon?".equals(lastRow()));
        RecyclerView rooms = (RecyclerView) roomRow("Bob Baker").getParent();
        int rows = 0;
        for (int i = 0; i < rooms.getChildCount(); i++) {
            TextView title = rooms.getChildAt(i).findViewById(R.id.title);
            rows += title != null && "Bob Baker".contentEquals(title.getText()) ? 1 : 0;
        }
        assertEquals(1, rows);
    }

    @Test
    public void carolIsAddedFromChatSettingsAsSuggestedByName() throws Exception {
        openChat();
        DialogFragment invite = inviteCarol(openSettings());
        snap(invite.getDialog().getWindow().getDecorView(), "chat-settings-add-carol");
        invite.getView().findViewById(R.id.ok_button).performClick();
        SignedIn.loopUntil(() -> {
            idle();
            return BinderServer.get().itemsOf(chat.getId(), "users").size() == 3;
        });
        userIdOf("carol@example.test");
    }

    @Test
    public void anInviteThatCannotReachTheServerIsReported() throws Exception {
        openChat();
        DialogFragment invite = inviteCarol(openSettings());
        server.stop();
        invite.getView().findViewById(R.id.ok_button).performClick();
        SignedIn.loopUntil(() -> {
            idle();
            return !invite.isAdded();
        });
        assertEquals(main.getString(R.string.Something_went_wrong_Please_try_again), ShadowToast.getTextOfLatestToast());
    }

    /** The settings' invite dialog, with Carol picked from the suggestions for her name. */
    private DialogFragment inviteCarol(ChatSettingsFragment settings) throws Exception {
        ViewGroup members = settings.getView().findViewById(R.id.members_container);
        SignedIn.loopUntil(() -> members.getChildCount() > 0);
        members.getChildAt(0).performClick();
        idle();
        DialogFragment invite = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("add_room");
        DelayAutoCompleteTextView participants = invite.getView().findViewById(R.id.participants_edit_text);
        participants.requestFocus();
        participants.setText("Carol");
        SignedIn.loopUntil(() -> participants.getAdapter().getCount() > 0);
        assertTrue(participants.getAdapter().getItem(0).toString(), participants.getAdapter().getItem(0).toString().contains("Carol"));
        participants.showDropDown();
        ListView suggestions = popupList();
        assertTrue(suggestions.getAdapter() == participants.getAdapter());
        suggestions.performItemClick(suggestions.getChildAt(0), 0, 0);
        return invite;
    }

    @Test
    public void theOwnerDeletesTheChatFromItsSettings() throws Exception {
        openChat();
        assertEquals("Plans", String.valueOf(main.getSupportActionBar().getTitle()));
        deleteOrLeave(openSettings(), R.string.Delete);
        assertEquals(Boolean.TRUE, BinderServer.get().valueOf(chat.getId(), "", "is_deleted"));
        SignedIn.loopUntil(() -> !roomsList("Plans"));
    }

    @Test
    public void bobLeavesAChatFromItsSettingsAndAnotherFromRooms() throws Exception {
        Chat other = createChat("Lunch club");
        inviteBob(other);
        String bob = userIdOf("bob@example.test");
        SignedIn.signOutOfCollaboration();
        main = SignedIn.mainScreen(server, "bob");
        SignedIn.collaboration();
        openChat();
        deleteOrLeave(openSettings(), R.string.Leave);
        SignedIn.loopUntil(() -> !roomsList("Plans"));
        assertFalse(BinderServer.get().itemsOf(chat.getId(), "users").contains(bob));

        assertTrue(roomRow("Lunch club").performLongClick());
        idle();
        ListView menu = SignedIn.listIn(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        int leave = 0;
        while (!main.getString(R.string.collaboration_leave).equals(menu.getAdapter().getItem(leave).toString())) {
            leave++;
        }
        menu.performItemClick(menu.getChildAt(leave), leave, leave);
        idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SignedIn.loopUntil(() -> !roomsList("Lunch club"));
        assertFalse(BinderServer.get().itemsOf(other.getId(), "users").contains(bob));

        SignedIn.signOutOfCollaboration();
        main = SignedIn.mainScreen(server, "alice");
        SignedIn.collaboration();
        openChat();
        SignedIn.loopUntil(() -> "Bob Baker left Plans".equals(lastRow()));
    }

    @Test
    public void bobIsRemovedFromTheChatInItsSettings() throws Exception {
        String bob = userIdOf("bob@example.test");
        openChat();
        ChatSettingsFragment settings = openSettings();
        assertEquals(main.getString(R.string.Mute), settings.muteSwitch.getText().toString());
        ViewGroup members = settings.getView().findViewById(R.id.members_container);
        SignedIn.loopUntil(() -> members.getChildCount() == 3);
        View bobsRow = members.getChildAt(2);
        assertEquals("Bob Baker", ((TextView) bobsRow.findViewById(R.id.tv_member_name)).getText().toString());
        bobsRow.performClick();
        idle();
        ListView menu = popupList();
        assertEquals(main.getString(R.string.Remove), menu.getAdapter().getItem(0).toString());
        menu.performItemClick(menu.getChildAt(0), 0, 0);
        idle();
        assertFalse(BinderServer.get().itemsOf(chat.getId(), "users").contains(bob));
        settings.getView().findViewById(R.id.action_bar_done).performClick();
        idle();
        SignedIn.loopUntil(() -> "Alice Archer removed Bob Baker".equals(lastRow()));
    }

    @Test
    public void aToDoAndItsCommentShowTheirTextInTheStream() throws Exception {
        openChat();
        send("Book the room");
        pickFromLastRowMenu(R.string.Add_a_To_Do);
        SignedIn.loopUntil(() -> lastFeed().getType() == com.belrazo.binder.model.Constants.BinderFeedType.FEED_TODO_CREATE);
        assertEquals("Book the room", lastRow());

        root.findViewById(R.id.btn_todo).performClick();
        SignedIn.loopUntil(() -> root.findViewById(android.R.id.list) != null
                && ((ListView) root.findViewById(android.R.id.list)).getCount() > 0);
        // the chat screen hands the shown to-do list its opener on a tick of a second
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        ListView todos = root.findViewById(android.R.id.list);
        todos.performItemClick(todos.getAdapter().getView(0, null, todos), 0, 0);
        idle();
        MXStackActivity detail = startNext(main);
        SignedIn.loopUntil(() -> detail.findViewById(R.id.et_input) != null);
        ((EditText) detail.findViewById(R.id.et_input)).setText("Room 4 is free");
        detail.findViewById(R.id.btn_send).performClick();
        idle();
        root.findViewById(R.id.btn_chat).performClick();
        SignedIn.loopUntil(() -> "Room 4 is free".equals(lastRow()));
        snap(main.getWindow().getDecorView(), "chat-todo-and-comment-rows");
    }
}
