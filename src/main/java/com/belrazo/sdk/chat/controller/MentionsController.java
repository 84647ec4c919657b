package com.belrazo.sdk.chat.controller;

import androidx.fragment.app.Fragment;

import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.BaseController;
import com.belrazo.sdk.common.EventListener;

/**
 * Produces the mentions view. Message rows open through the feed listener.
 */
public interface MentionsController extends BaseController {

    /**
     * Create the fragment with mentions view.
     *
     * @return the mentions fragment
     */
    Fragment createMentionsFragment();

    /**
     *  Set the listener of clicking on the message row.
     *
     * @param actionListener - The listener
     */
    void setOpenFeedActionListener(ActionListener<FeedData> actionListener);

    /**
     *  Set the listener for beyond message history permission.
     *
     * @param eventListener - The listener
     */
    void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> eventListener);
}
