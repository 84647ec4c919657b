package com.belrazo.sdk.meet.impl;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.meet.ring.RingManager;
import com.belrazo.sdk.ChatClient;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.controller.MeetRingController;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.repo.MeetRepo;

import java.util.List;

public class MeetRingControllerImpl implements MeetRingController {

    private MeetRepo meetRepo;
    private ActionListener<Meet> acceptActionListener;

    public MeetRingControllerImpl() {
        ActionListenerManager.getInstance().putObject(null, "MeetRingController", this);
    }

    @Override
    public void cleanup() {
        setAcceptActionListener(null);

        if (meetRepo != null) {
            meetRepo.cleanup();
            meetRepo = null;
        }

        ActionListenerManager.getInstance().removeObject(null, "MeetRingController");
    }

    public ActionListener<Meet> getAcceptActionListener() {
        return acceptActionListener;
    }

    @Override
    public void setAcceptActionListener(ActionListener<Meet> listener) {
        this.acceptActionListener = listener;
    }

    @Override
    public void setMeetRingEnabled(boolean enabled) {
        if (enabled) {
            if (meetRepo == null) {
                meetRepo = ChatClient.getClientDelegate().createMeetRepo();
                meetRepo.setOnChangedListener(new BaseRepo.OnRepoChangedListener<Meet>() {
                    @Override
                    public void onCreated(List<Meet> list) {
                        if (list != null && !list.isEmpty()) {
                            UserBinder meetBinder = ((MeetImpl) list.get(0)).getUserBinder();
                            if (meetBinder.isMeetStarted() && !meetBinder.isMeetEnded() && !meetBinder.getOwner().isMyself()) {
                                RingManager.getInstance().startRing(meetBinder);
                            }
                        }
                    }

                    @Override
                    public void onUpdated(List<Meet> list) {
                    }

                    @Override
                    public void onDeleted(List<Meet> list) {
                    }
                });
            }
        } else {
            if (meetRepo != null) {
                meetRepo.cleanup();
                meetRepo = null;
            }
        }
    }
}
