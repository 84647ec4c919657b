/*
 * Builds the mentions fragment for the signed-in user and holds two listeners through plain
 * getters and setters. The fragment gets the current user's id and object id, wrapped with
 * Parceler, under the "entity" argument key. The constructor registers this instance in the
 * ActionListenerManager singleton under "MentionsController". cleanup clears both listeners and
 * then removes that registration.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.ui.search.MentionsFragment;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.binder.ui.vo.UserObjectVO;
import com.belrazo.sdk.chat.controller.MentionsController;
import com.belrazo.sdk.chat.model.FeedData;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.EventListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import org.parceler.Parcels;

public class MentionsControllerImpl implements MentionsController {
    private static final String logTag = MentionsControllerImpl.class.getSimpleName();

    /**
     * Stays null until setOpenFeedActionListener is called; cleanup resets it to null.
     */
    private ActionListener<FeedData> openFeedActionListener;
    /**
     * Receives a Long payload; it is set through the interface setter and read through the public
     * getter.
     */
    private EventListener<Long> messageHistoryBeyondPermissionEventListener;

    public MentionsControllerImpl() {
        ActionListenerManager.getInstance().putObject(null, "MentionsController", this);
    }

    @Override
    public void cleanup() {
        // Both listeners are cleared before unregistering, so the instance holds no listener
        // references after cleanup.
        setOpenFeedActionListener(null);
        setOnMessageHistoryBeyondPermissionEventListener(null);
        ActionListenerManager.getInstance().removeObject(null, "MentionsController");
    }

    @Override
    public Fragment createMentionsFragment() {
        Log.i(logTag, "Create Mentions Fragment...");

        Fragment fragment = new MentionsFragment();

        // There is no null check, so a current user must exist or the next use of entityBase
        // throws NullPointerException.
        EntityBase entityBase = InteractorFactory.getInstance().makeMyProfileInteractor().getCurrentUser();
        Bundle bundle = new Bundle();
        // The user is described as a UserObjectVO with both ids copied from the profile entity.
        EntityVO entityVO = new UserObjectVO();
        entityVO.setItemId(entityBase.getId());
        entityVO.setObjectId(entityBase.getObjectId());
        // Parcels.wrap turns the VO into a Parcelable under the "entity" key; the fragment's
        // reader must use that same key.
        bundle.putParcelable("entity", Parcels.wrap(entityVO));
        // The arguments are attached before the fragment is returned, so they are in place when it
        // is added.
        fragment.setArguments(bundle);
        return fragment;
    }

    public EventListener<Long> getMessageHistoryBeyondPermissionEventListener() {
        return messageHistoryBeyondPermissionEventListener;
    }

    public ActionListener<FeedData> getOpenFeedActionListener() {
        return openFeedActionListener;
    }

    @Override
    public void setOnMessageHistoryBeyondPermissionEventListener(EventListener<Long> listener) {
        this.messageHistoryBeyondPermissionEventListener = listener;
    }

    @Override
    public void setOpenFeedActionListener(ActionListener<FeedData> listener) {
        this.openFeedActionListener = listener;
    }
}
