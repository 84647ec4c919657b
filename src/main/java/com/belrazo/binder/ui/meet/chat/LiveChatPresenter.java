package com.belrazo.binder.ui.meet.chat;

import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Created with a Void parameter, so initialize takes no data.
 */
public interface LiveChatPresenter extends MvpPresenter<LiveChatView,Void> {
    /**
     * send message
     * @param msg message
     */
    void sendMessage(String msg);
}
