/*
 * Shows the chat SDK's search screen for one chat passed in the "chatObj" extra. onCreate closes
 * the activity when there is no SDK client delegate or no chat. Otherwise it titles the action bar
 * with the chat topic, creates a search controller for the chat and adds its fragment. onDestroy
 * cleans the controller up.
 */
package com.evrizo.mobile.android.belrazo;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.chat.controller.ChatSearchController;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.client.impl.ChatClientDelegateImpl;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.logging.Logger2;

@SuppressWarnings("WeakerAccess")
public class SearchChatActivity extends AppCompatActivity {
    private static final String TAG = SearchChatActivity.class.getSimpleName();
    private ChatSearchController chatSearchController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Checked before the layout is set, so a missing client closes the activity without
        // inflating anything.
        ChatClientDelegate clientDelegate = ChatClient.getClientDelegate();
        if (clientDelegate == null) {
            finish();
            return;
        }

        super.setContentView(R.layout.mc_activity_search_chat);
        Intent intent = getIntent();
        Logger2.logFormat(TAG, "onCreate: intent={}", intent);
        if (intent != null) {
            Chat chat = intent.getParcelableExtra("chatObj");
            if (chat == null) {
                Logger2.error(TAG, "No chat found.");
                finish();
                return;
            }

            // Customize title
            if (getSupportActionBar() != null)
                getSupportActionBar().setTitle(chat.getTopic());

            // The cast requires the delegate to be ChatClientDelegateImpl, and any other type
            // throws ClassCastException.
            ChatClientDelegateImpl delegate = (ChatClientDelegateImpl) clientDelegate;
            //Create chat search controller instance with the chat object found
            chatSearchController = delegate.createChatSearchController(chat);
            // Skipped when the fragment manager has already restored a fragment into root after
            // recreation, which avoids a second search fragment.
            if (getSupportFragmentManager().findFragmentById(R.id.root) == null) {
                Fragment searchFragment = chatSearchController.createSearchFragment();
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.root, searchFragment);
                ft.commit();
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Cleaned up and cleared before super.onDestroy. The null check covers runs that finished
        // early without creating a controller.
        if (chatSearchController != null) {
            chatSearchController.cleanup();
            chatSearchController = null;
        }
        super.onDestroy();
    }
}
