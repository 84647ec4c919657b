package com.belrazo.binder.ui.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.belrazo.binder.ui.search.global.BindersResultFragment;
import com.belrazo.binder.ui.vo.SearchResult;
import com.belrazo.isdk.core.BinderServer;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.client.ChatClientDelegate;
import com.belrazo.sdk.common.ApiCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Global search, opened as the host app opens it (the SDK's GlobalSearchController), on the
 * stand-in of the collaboration core.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchJobsTest {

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

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void unlink() {
        ChatClient.unlink(new Result<Void>());
        idle();
    }

    @Test
    public void globalSearchFindsTheChat() {
        String orgId = BinderServer.get().addOrg("Acme", "client-1", "secret-1");
        ChatClient.initialize(RuntimeEnvironment.getApplication());
        ChatClient.setupDomain(null, "https://" + BinderServer.HOST, "wss://" + BinderServer.HOST, null);
        Result<ChatClientDelegate> linked = new Result<>();
        ChatClient.linkWithUniqueId("ann@acme.test", "client-1", "secret-1", orgId, linked);
        idle();
        for (String topic : new String[]{"Lunch plans", "Budget"}) {
            linked.value.createChatRepo().createGroupChat(topic, new Result<Chat>());
            idle();
        }

        Fragment search = linked.value.createGlobalSearchController().createSearchFragment();
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, search).commitNow();
        idle();
        EditText box = search.getView().findViewById(R.id.msb_keyword);
        box.setText("lunch");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        idle();
        // the chats' tab lists the chat whose name holds the keyword, and only that one
        List<String> titles = new ArrayList<>();
        for (Fragment f : search.getChildFragmentManager().getFragments()) {
            if (f instanceof BindersResultFragment) {
                ListAdapter adapter = ((BindersResultFragment) f).getListView().getAdapter();
                for (int i = 0; i < adapter.getCount(); i++) {
                    titles.add(((SearchResult) adapter.getItem(i)).getTitle());
                }
            }
        }
        assertTrue(titles.contains("Lunch plans"));
        assertFalse(titles.contains("Budget"));
    }

    /** A binder's row expanded into the results of the search in a binder gets a view, as the binder's root row does. */
    @Test
    public void aBinderRowInTheResultsOfABinderGetsAView() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        com.belrazo.binder.ui.search.binder.SearchResultsAdapter adapter =
                new com.belrazo.binder.ui.search.binder.SearchResultsAdapter(activity);
        adapter.resetRootItems();
        SearchResult binderRow = new SearchResult(adapter.getNextId(), "Lunch plans", true, false,
                adapter.getBinderRootId(), 1, false);
        binderRow.itemType = SearchResult.E_SearchItemType.ItemBinder;
        binderRow.sectionType = SearchResult.E_SearchSectionType.SectionBinder;
        adapter.getBindersSection().add(binderRow);
        adapter.checkToExpandBindersSection();
        ListView list = new ListView(activity);
        list.setAdapter(adapter);

        assertEquals(2, adapter.getCount());
        assertNotNull(adapter.getView(1, null, list));
    }
}
