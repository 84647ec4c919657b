/*
 * Receives a chat's member list and, for each member other than the current user, fetches that
 * member's contact on the io scheduler. The result is handed to a ContactPresenceCallback on the
 * main thread. The holder and binder id are kept so that callback can write to the holder and
 * check that it still shows the same binder.
 */
package com.evrizo.mobile.android.ui.fragments;

import com.evrizo.mobile.android.ui.fragments.RoomsFragment.RoomViewHolder;
import android.annotation.SuppressLint;

import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.common.ApiCallback;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.contacts2.ContactsRepository;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;

import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

class ChatMembersCallback implements ApiCallback<List<ChatMember>> {
    final RoomViewHolder holder;
    final String binderId;
    ChatMembersCallback(RoomViewHolder holder,String binderId) {
        this.holder = holder;
        this.binderId = binderId;
    }

    @SuppressLint("CheckResult")
    @Override
    public void onCompleted(List<ChatMember> list) {
        for(ChatMember chatMember : list) {
            if(!chatMember.isMyself()) {
                // A failed fetch becomes an empty ContactDTO, so the observer still gets onNext
                // and onComplete instead of onError.
                ContactsRepository.getInstance(EvrizoApplication.getInstance()).fetchContact(chatMember.getUniqueId(), false).
                        subscribeOn(Schedulers.io()).
                        observeOn(AndroidSchedulers.mainThread()).
                        onErrorReturnItem(new ContactDTO()).
                        subscribe(new ContactPresenceCallback(this));
            }
        }
    }

    @Override
    public void onError(int i, String s) {
    }
}
