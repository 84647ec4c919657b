package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.UserBindersInteractor;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.repo.ChatRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's chats (meets left out), kept current by the user's binder timeline subscription.
 */
public class ChatRepoImpl implements ChatRepo {

    private static final String TAG = "ChatRepoImpl";

    private final UserBindersInteractor userBindersInteractor;
    /**
     * Chats by binder id, in the order they arrived.
     */
    private final Map<String, Chat> chats = new LinkedHashMap<>();
    private BaseRepo.OnRepoChangedListener<Chat> listener;

    public ChatRepoImpl() {
        userBindersInteractor = InteractorFactory.getInstance().makeUserBindersInteractor();
        userBindersInteractor.setOnUserBinderCallback(new UserBindersInteractor.OnUserBinderCallback() {
            @Override
            public void onUserBindersCreated(List<UserBinder> added) {
                List<Chat> created = putChats(added);
                if (listener != null && !created.isEmpty()) {
                    listener.onCreated(created);
                }
            }

            @Override
            public void onUserBindersUpdated(List<UserBinder> updated) {
                List<Chat> changed = putChats(updated);
                if (listener != null && !changed.isEmpty()) {
                    listener.onUpdated(changed);
                }
            }

            @Override
            public void onUserBindersDeleted(List<UserBinder> deleted) {
                List<Chat> removed = new ArrayList<>();
                for (UserBinder binder : deleted) {
                    Chat chat = chats.remove(binder.getBinderId());
                    if (chat != null) {
                        removed.add(chat);
                    }
                }
                if (listener != null && !removed.isEmpty()) {
                    listener.onDeleted(removed);
                }
            }
        });
        userBindersInteractor.subscribe(true, new Interactor.Callback<Collection<UserBinder>>() {
            @Override
            public void onCompleted(Collection<UserBinder> binders) {
                Log.i(TAG, "subscribe: success with size = {}", binders.size());
                putChats(binders);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "subscribe: errorCode = {}, errorMessage = {}", errorCode, errorMessage);
            }
        });
    }

    private List<Chat> putChats(Collection<UserBinder> binders) {
        List<Chat> result = new ArrayList<>();
        for (UserBinder binder : binders) {
            Chat chat = new ChatImpl(binder);
            chats.put(binder.getBinderId(), chat);
            result.add(chat);
        }
        return result;
    }

    @Override
    public List<Chat> getList() {
        return new ArrayList<>(chats.values());
    }

    @Override
    public void setOnChangedListener(BaseRepo.OnRepoChangedListener<Chat> listener) {
        this.listener = listener;
    }

    @Override
    public void cleanup() {
        listener = null;
        userBindersInteractor.cleanup();
        chats.clear();
    }

    /**
     * The chat with that id; one not in the list yet (for example just created) is looked up.
     */
    @Override
    public Chat getChatById(String chatID) {
        Chat chat = chats.get(chatID);
        if (chat == null) {
            UserBinder binder = UserBinderUtils.getUserBinder(chatID);
            if (binder != null) {
                chat = new ChatImpl(binder);
            }
        }
        return chat;
    }

    @Override
    public void createGroupChat(String topic, final ApiCallback<Chat> callback) {
        Log.i(TAG, "createGroupChat() called with topic = {}", topic);
        userBindersInteractor.createBinder(topic, new ChatCallback(callback, "createGroupChat"));
    }

    @Override
    public void startIndividualChat(String orgId, String userId, final ApiCallback<Chat> callback) {
        Log.i(TAG, "startIndividualChat() called with orgId = {}, userId = {}", orgId, userId);
        InviteesVO invitees = new InviteesVO();
        if (!StringUtils.isEmpty(orgId)) {
            Map<String, List<String>> orgIds = new HashMap<>();
            orgIds.put(orgId, new ArrayList<>(Collections.singletonList(userId)));
            invitees.setOrgIds(orgIds);
        } else {
            invitees.setUniqueIds(new ArrayList<>(Collections.singletonList(userId)));
        }
        userBindersInteractor.startConversation(invitees, false, new ChatCallback(callback, "startIndividualChat"));
    }

    @Override
    public void deleteOrLeaveChat(Chat chat, ApiCallback<Void> callback) {
        Log.i(TAG, "deleteOrLeaveChat() called with chat = {}", chat);
        userBindersInteractor.deleteBinder(((ChatImpl) chat).getUserBinder(), new VoidCallback(callback, "deleteOrLeaveChat"));
    }

    @Override
    public void acceptChat(Chat chat, ApiCallback<Void> callback) {
        Log.i(TAG, "acceptChat() called with chat = {}", chat);
        userBindersInteractor.acceptBinder(((ChatImpl) chat).getUserBinder(), new VoidCallback(callback, "acceptChat"));
    }

    @Override
    public void declineChat(Chat chat, ApiCallback<Void> callback) {
        Log.i(TAG, "declineChat() called with chat = {}", chat);
        userBindersInteractor.declineBinder(((ChatImpl) chat).getUserBinder(), new VoidCallback(callback, "declineChat"));
    }

    private static void onFailed(ApiCallback<?> callback, String method, int errorCode, String errorMessage) {
        Log.e(TAG, "{}() failed with errorCode = {}, errorMessage = {}", method, errorCode, errorMessage);
        int code = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
        callback.onError(code, ErrorCodeUtils.convertToSDKErrorMessage(code));
    }

    private static class ChatCallback implements Interactor.Callback<UserBinder> {
        private final ApiCallback<Chat> callback;
        private final String method;

        ChatCallback(ApiCallback<Chat> callback, String method) {
            this.callback = callback;
            this.method = method;
        }

        @Override
        public void onCompleted(UserBinder binder) {
            Log.i(TAG, "{}() success.", method);
            callback.onCompleted(new ChatImpl(binder));
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            onFailed(callback, method, errorCode, errorMessage);
        }
    }

    private static class VoidCallback implements Interactor.Callback<Void> {
        private final ApiCallback<Void> callback;
        private final String method;

        VoidCallback(ApiCallback<Void> callback, String method) {
            this.callback = callback;
            this.method = method;
        }

        @Override
        public void onCompleted(Void result) {
            Log.i(TAG, "{}() success.", method);
            callback.onCompleted(null);
        }

        @Override
        public void onError(int errorCode, String errorMessage) {
            onFailed(callback, method, errorCode, errorMessage);
        }
    }
}
