/*
 * Supplies the global search fragment and holds the listener for create-chat events. The
 * constructor registers this instance in the ActionListenerManager singleton under
 * "GlobalSearchController". cleanup runs the base cleanup, clears the listener and removes that
 * registration.
 */
package com.belrazo.sdk.chat.impl;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.ui.search.global.GlobalSearchFragment;
import com.belrazo.sdk.chat.controller.GlobalSearchController;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.util.Log;

public class GlobalSearchControllerImpl extends BaseSearchControllerImpl implements GlobalSearchController {
    private static final String logTag = GlobalSearchControllerImpl.class.getSimpleName();

    /**
     * Set and read only through the public accessors below; cleanup resets it to null.
     */
    private EventListener<String[]> onCreateChatListener;

    public GlobalSearchControllerImpl() {
        // Registers under a fixed key with a null first argument, so a newer instance replaces or
        // joins an older one under the same key.
        ActionListenerManager.getInstance().putObject(null, "GlobalSearchController", this);
    }

    @Override
    public void cleanup() {
        // The base cleanup runs before this class clears its own listener and unregisters.
        super.cleanup();
        setOnCreateChatListener(null);
        ActionListenerManager.getInstance().removeObject(null, "GlobalSearchController");
    }

    @Override
    public Fragment createSearchFragment() {
        Log.i(logTag, "createGlobalSearchFragment() called");
        GlobalSearchFragment fragment = GlobalSearchFragment.createInstance();
        Log.i(logTag, "createGlobalSearchFragment() returned: " + fragment);
        return fragment;
    }

    public EventListener<String[]> getOnCreateChatListener() {
        return onCreateChatListener;
    }

    public void setOnCreateChatListener(EventListener<String[]> onCreateChatListener) {
        this.onCreateChatListener = onCreateChatListener;
    }
}
