/*
 * Links the chat view to LiveMeetManager's chat provider and to the meeting event bus. initialize
 * registers on MxMeetBusProvider so chat events reach onSubscribeEvent, which forwards created,
 * updated and deleted message lists to the attached view; cleanup unregisters. onViewCreate
 * attaches the view, joins the chat and loads the provider's current messages, and onViewDestroy
 * detaches it so events arriving without a view are dropped. sendMessage passes text to the
 * provider and only logs the outcome.
 */
package com.belrazo.binder.ui.meet.chat;

import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.MxMeetBusProvider;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * live chat presenter
 */
public class LiveChatPresenterImpl implements LiveChatPresenter {
    private static final String TAG = "LiveChatPresenterImpl";
    /**
     * Null between onViewDestroy and the next onViewCreate, so each event branch checks it.
     */
    private LiveChatView view;

    /**
     * events handler
     * @param e event
     */
    @Subscribe
    public void onSubscribeEvent(MxMeetBusProvider.MeetChatEvent e) {
        // param1 is cast unchecked to a message list; event ids not listed are ignored.
        switch (e.getId()) {
            case MxMeetBusProvider.MeetChatEvent.Callback_onMessagesCreated: // items added
                if(this.view != null) {
                    this.view.notifyItemsAdded((List<ChatMessage>) e.param1);
                }
                break;
            case MxMeetBusProvider.MeetChatEvent.Callback_onMessagesUpdated: // items updated
                if(this.view != null) {
                    this.view.notifyItemUpdated((List<ChatMessage>) e.param1);
                }
                break;
            case MxMeetBusProvider.MeetChatEvent.Callback_onMessagesDeleted: // items removed
                if(this.view != null) {
                    this.view.notifyItemRemoved((List<ChatMessage>) e.param1);
                }
                break;
        }
    }

    @Override
    public void initialize(Void param) {
        MxMeetBusProvider.register(this);
    }

    @Override
    public void cleanup() {
        MxMeetBusProvider.unregister(this);
    }

    @Override
    public void onViewCreate(LiveChatView view) {
        this.view = view;

        // When the manager has no chat provider, no initial list is set and the view fills only
        // from later bus events.
        LiveMeetManager.getInst().joinChat();
        if(LiveMeetManager.getInst().getChatProvider() != null) {
            this.view.setListItems(LiveMeetManager.getInst().getChatProvider().getMessages());
        }
    }

    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    @Override
    public void sendMessage(String msg) {
        // With no chat provider the text is silently dropped, after the fragment has already
        // cleared the input.
        if (LiveMeetManager.getInst().getChatProvider() != null) {
            LiveMeetManager.getInst().getChatProvider().sendMessage(msg, new ApiCallback<Void>(){
                @Override
                public void onCompleted(Void aVoid) {
                    onSendSuccess(aVoid);
                }

                @Override
                public void onFailed(SessionError sessionError) {
                    // A failure is only logged; the message is not restored or retried.
                    Log.e(TAG,"sendChat(), code={}, message={}",sessionError.getErrorCode(), sessionError.getErrorMessage());
                }

                public void onSendSuccess(Void aVoid) {
                    Log.d(TAG,"sendChat(), success={}",aVoid);
                }
            });
        }
    }
}
