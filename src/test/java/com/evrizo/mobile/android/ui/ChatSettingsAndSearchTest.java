package com.evrizo.mobile.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.belrazo.isdk.core.BinderServer;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.belrazo.ChatSettingsFragment;
import com.evrizo.mobile.android.belrazo.SearchChatActivity;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import phoneserver.PhoneSystemServer;

/**
 * A chat opened from the main screen signed in as alice to the seed's org (the rooms list's open-room call), with its
 * settings (mute) and its in-chat search, both the app's own screens started from the chat's bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp", instrumentedPackages = "sandbox.chatsettings")
public class ChatSettingsAndSearchTest {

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
    private Chat chat;

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void signInAndOpenAChat() throws Exception {
        server = SignedIn.startServer();
        main = SignedIn.mainScreen(server, "alice");
        Result<Chat> created = new Result<>();
        SignedIn.collaboration().getChatRepo().createGroupChat("Plans", created);
        idle();
        chat = created.value;
        main.openRoom(chat.getId());
        idle();
    }

    @After
    public void stop() {
        SignedIn.end(server);
    }

    private View chatView(int id) {
        return main.getSupportFragmentManager().findFragmentById(R.id.main_content).getView().findViewById(id);
    }

    @Test
    public void theChatIsMutedInItsSettings() {
        chatView(R.id.btn_chat_settings).performClick();
        idle();
        ChatSettingsFragment settings = (ChatSettingsFragment) main.getSupportFragmentManager().findFragmentByTag("chat_settings");
        settings.muteSwitch.setChecked(true);
        idle();
        String aliceId = BinderServer.get().itemsOf(chat.getId(), "users").get(0);
        assertEquals(20, BinderServer.get().valueOf(aliceId, chat.getId(), "push_notification_level"));
    }

    @Test
    public void theChatIsSearchedForAWordOfAMessage() {
        ((android.widget.EditText) chatView(R.id.et_chat_input)).setText("Lunch at noon?");
        chatView(R.id.btn_chat_send).performClick();
        idle();
        chatView(R.id.btn_chat_search).performClick();
        idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchChatActivity.class.getName(), started.getComponent().getClassName());
        SearchChatActivity search = Robolectric.buildActivity(SearchChatActivity.class, started).setup().get();
        idle();
        android.widget.EditText keyword = search.findViewById(R.id.msb_keyword);
        keyword.setText("noon");
        keyword.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        idle();
        com.google.android.material.tabs.TabLayout tabs = search.findViewById(R.id.main_search_result_tabs);
        assertEquals(search.getString(R.string.Messages) + " (1)", String.valueOf(tabs.getTabAt(0).getText()));
    }
}
