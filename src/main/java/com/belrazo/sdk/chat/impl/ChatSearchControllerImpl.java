package com.belrazo.sdk.chat.impl;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.ui.search.binder.BinderSearchFragment;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

import org.parceler.Parcels;

/**
 * Search in one chat. Registered under the chat id with the key "ChatSearchController" from
 * construction until cleanup(), where the search results look up its listeners.
 */
public class ChatSearchControllerImpl extends BaseSearchControllerImpl {
    private static final String TAG = "ChatSearchControllerImpl";

    private final Chat chat;

    public ChatSearchControllerImpl(Chat chat) {
        this.chat = chat;
        ActionListenerManager.getInstance().putObject(chat.getId(), "ChatSearchController", this);
    }

    @Override
    public void cleanup() {
        super.cleanup();
        ActionListenerManager.getInstance().removeObject(chat.getId(), "ChatSearchController");
    }

    @Override
    public Fragment createSearchFragment() {
        Log.i(TAG, "createSearchFragment() called");
        BinderObjectVO vo = new BinderObjectVO();
        vo.copyFrom(((ChatImpl) chat).getUserBinder().getInnerBinder());
        Bundle args = new Bundle();
        args.putParcelable("entity", Parcels.wrap(vo));
        Fragment fragment = new BinderSearchFragment();
        fragment.setArguments(args);
        return fragment;
    }
}
