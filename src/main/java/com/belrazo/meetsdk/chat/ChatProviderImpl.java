/*
 * Keeps a live, time-ordered cache of one binder's chat messages and forwards sends and deletes to
 * the server. joinChat marks the component valid and subscribes to the binder's comments. Every
 * successful subscription reply, whether it arrives through onExecute or onResponse, goes to
 * handleChatsOperated, which updates messagesById and messages together and reports added and
 * deleted messages to the event listener. sendMessage and deleteChat only send requests and pass
 * the server's answer to the callback; the cache changes only in handleChatsOperated. cleanup
 * invalidates the component, clears the cache and unregisters the subscription, after which the
 * guarded calls fail with ERR_SESSION_COMPONENT_INVALID.
 */
package com.belrazo.meetsdk.chat;

import com.belrazo.binder.model.entity.MxChatMessage;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.ChatMessage;
import com.belrazo.meetsdk.ChatProvider;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.error.SessionErrorImp;
import com.belrazo.meetsdk.internal.MxComponent;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ChatProviderImpl implements ChatProvider, MxComponent {
    private static final String LOG_TAG = ChatProviderImpl.class.getSimpleName();

    /**
     * quitChat calls this once and then clears it, so each registration is notified at most once.
     */
    public interface OnChatLeftListener {
        void onChatLeft();
    }

    private MxBinderSdk binderSdk;
    private LiveSessionInteractor liveSessionInteractor;
    private OnChatEventListener eventListener;
    private OnChatLeftListener chatLeftListener;
    /**
     * Random per instance, and used both as the subscription's request id and as the key for
     * registering and unregistering its listener, so cleanup removes exactly this subscription.
     */
    private String subscribeId;
    /**
     * Holds the same objects as messages; handleChatsOperated changes both together, the map for
     * lookup by server id and the list for ordering.
     */
    private Map<String, ChatMessage> messagesById = new HashMap<>();
    private List<ChatMessage> messages = new ArrayList<>();
    /**
     * Set only by joinChat and cleared by cleanup; while false, subscription data is dropped and
     * the guarded calls fail.
     */
    private boolean componentValid = false;
    /**
     * Orders messages by creation time. Equal times return 0, so ties keep their existing
     * order.
     */
    private final Comparator<ChatMessage> messageComparator = new Comparator() {
        @Override
        public int compare(Object lhs, Object rhs) {
            // The anonymous Comparator is raw, so compare receives Object and casts both sides
            // before delegating.
            return compareMessages((ChatMessage)lhs, (ChatMessage)rhs);
        }

        public int compareMessages(ChatMessage lhs, ChatMessage rhs) {
            // For example, created times 5 and 9 give -1, and 9 and 9 give 0.
            if (lhs.getCreatedTime() < rhs.getCreatedTime())
                return -1;
            else if (lhs.getCreatedTime() == rhs.getCreatedTime())
                return 0;
            else
                return 1;
        }
    };


    public ChatProviderImpl(MxBinderSdk binderSdk, LiveSessionInteractor interactor) {
        Log.w(LOG_TAG, "ChatProviderImpl ");
        this.binderSdk = binderSdk;
        this.liveSessionInteractor = interactor;
        this.subscribeId = UUID.randomUUID().toString();
    }

    private void subscribeToMessages() {
        postLogToServer("subscribeChatMessages");
        // subscribe the chat messages.
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        // Uses the same id as the listener key registered below, tying replies to this listener.
        req.setRequestId(subscribeId);
        req.setObjectId(liveSessionInteractor.getBinderId());
        req.setSubscribe(true);
        req.addDataItem("property", "comments");

        // The listener is registered before the request is sent, so it is already in place when
        // any reply for subscribeId is dispatched.
        binderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {

            @Override
            public void onExecute(JsonResponse jsonResponse, String requestId) {
                // A failed reply is only logged and leaves the cached messages unchanged.
                if (jsonResponse.isRequestSuccess()) {
                    handleChatsOperated(jsonResponse.getDatas());
                } else {
                    Log.w(LOG_TAG, "onExecute error!");
                }
            }

            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.isRequestSuccess()) {
                    handleChatsOperated(jsonResponse.getDatas());
                } else {
                    Log.w(LOG_TAG, "onResponse invalid response!");
                }
            }

        });

        binderSdk.sendLongRequest(req);
    }

    @Override
    public void cleanup() {
        Log.w(LOG_TAG, "cleanup, mEventLisener=" + eventListener + " mLiveSessionInteractor="
                + liveSessionInteractor + " mBinderSdk=" + binderSdk);

        postLogToServer("cleanup");

        // Cleared first, so subscription data that still arrives is ignored by handleChatsOperated
        // instead of refilling the lists cleared below.
        componentValid = false;
        eventListener = null;
        messagesById.clear();
        messages.clear();
        // The null check makes a repeated cleanup harmless, because binderSdk is null after the
        // first call.
        if (null != binderSdk) {
            binderSdk.unregisterSubscribeListener(subscribeId);
            binderSdk = null;
        }
        // From here on, postLogToServer falls back to local logging.
        liveSessionInteractor = null;
    }

    public void deleteChat(final ChatMessage message, final ApiCallback<Boolean> callback) {
        if (!componentValid) {
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(SessionError.ERR_SESSION_COMPONENT_INVALID));
            }
            Log.e(LOG_TAG, "sendMessage failed because of invalid component");
            return;
        }
        JsonRequest req = new JsonRequest("DELETE_COMMENT");

        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(liveSessionInteractor.getBinderId());
        // The message must be an MxChatMessage, because its server id names the comment to delete.
        req.addDataItem("comment_id", ((MxChatMessage)message).getId());

        // The cached lists are not touched here; they change only in handleChatsOperated.
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                // Without a callback the reply is ignored, including a failure.
                if (null == callback) {
                    return;
                }
                if (jsonResponse.isRequestSuccess()) {
                    callback.onCompleted(true);
                } else {
                    callback.onFailed(SessionErrorImp.getError(jsonResponse.getErrorCode(),
                            jsonResponse.getErrorDescription()));
                }
            }
        });
    }

    @Override
    public List<ChatMessage> getMessages() {
        if (!componentValid) {
            Log.e(LOG_TAG, "Component invalid and return empty message list!");
            // When the component is invalid, this returns a fresh empty list, not null.
            return new ArrayList<>();
        }

        // Returns a sorted copy, so callers can modify it without affecting the cache.
        List<ChatMessage> msgs = new ArrayList<ChatMessage>(messages);
        Collections.sort(msgs, messageComparator);
        return msgs;
    }

    @Override
    public boolean isComponentValid() {
        return componentValid;
    }

    public void joinChat( OnChatEventListener listener,  ApiCallback<Void> callback) {
        Log.w(LOG_TAG, "setOnChatEventListener listener=" + listener);
        postLogToServer("joinChat");
        // The listener and validity are set before subscribing, because handleChatsOperated drops
        // data while componentValid is false and sends nothing to a null listener.
        this.eventListener = listener;
        componentValid = true;
        // subscribe chat messages.
        subscribeToMessages();
        if (null != callback) {
            // Completion is reported at once, without waiting for the server to answer the
            // subscription.
            callback.onCompleted(null);
        }
    }

    @Override
    public void postLogToServer(String msg) {
        // Once cleanup has released the interactor, messages go only to the local log.
        if (null != liveSessionInteractor) {
            liveSessionInteractor.postServerLog(LOG_TAG, msg);
        } else {
            Log.w(LOG_TAG, msg);
        }
    }

    @Override
    public void quitChat( ApiCallback<Void> callback) {
        postLogToServer("quitChat");
        if (!componentValid) {
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(SessionError.ERR_SESSION_COMPONENT_INVALID));
            }
            Log.e(LOG_TAG, "quitChat failed because of invalid component");
            return;
        }

        // The listener is notified and then cleared, so a second quitChat completes without
        // notifying again; validity and the subscription stay as they are until cleanup.
        if (null != chatLeftListener) {
            chatLeftListener.onChatLeft();
            chatLeftListener = null;
        }
        if (null != callback) {
            callback.onCompleted(null);
        }
    }

    @Override
    public void sendMessage(String msg, final ApiCallback<Void> callback) {
        postLogToServer("sendMessage msg=" + msg + " mComponentValid=" + componentValid);
        if (!componentValid) {
            if (null != callback) {
                callback.onFailed(SessionErrorImp.getError(SessionError.ERR_SESSION_COMPONENT_INVALID));
            }
            Log.e(LOG_TAG, "sendMessage failed because of invalid component");
            return;
        }
        JsonRequest req = new JsonRequest("CREATE_COMMENT");

        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(liveSessionInteractor.getBinderId());
        req.addDataItem("text", msg);

        // A sent message is not added to the cache here; it enters the cache only through
        // handleChatsOperated.
        binderSdk.sendBytesRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse jsonResponse, String requestId) {
                if (jsonResponse.isRequestSuccess()) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onFailed(SessionErrorImp.getError(jsonResponse.getErrorCode(), jsonResponse.getErrorDescription()));
                    } else {
                        Log.e(LOG_TAG, "sendChat failed to send response=" + jsonResponse);
                    }
                }
            }
        });
    }

    public void setChatLeftListener(OnChatLeftListener chatLeftListener) {
        this.chatLeftListener = chatLeftListener;
    }

    @Override
    public void onSessionReconnected() {
        //nothing to do for now
    }

    @Override
    public void onSessionReconnecting() {
        //nothing to do for now
    }

    @Override
    public void onSessionReconnectingTimeout() {
        //nothing to do for now
    }

    private void handleChatsOperated(JsonResponseData respData) {
        // Subscription data arriving before joinChat or after cleanup is dropped here.
        if (!componentValid) {
            Log.e(LOG_TAG, "do not handle onChatsOperated because of invalid component");
            return;
        }
        postLogToServer("onChatsOperated respData=" + respData);

        boolean bNewAdded = false;
        List<JsonResponseData> chatDatas = respData.datasWithKey("comments");

        List<ChatMessage> addedChats = new ArrayList<ChatMessage>();
        List<ChatMessage> updatedChats = new ArrayList<ChatMessage>();
        List<ChatMessage> deletedChats = new ArrayList<ChatMessage>();

        // The binder id is read once and used for each message created in this batch.
        final String binderID = liveSessionInteractor.getBinderId();

        for (JsonResponseData chatData : chatDatas) {
            String chatID = chatData.stringValueWithKey("id");
            String operate = chatData.stringValueWithKey("operation");
            ChatMessage chatMessage = messagesById.get(chatID);
            // An id not yet cached always becomes a new MxChatMessage, whatever its operation, and
            // ADD creates a new object even for a known id, replacing its map entry. For example,
            // a batch holding a/ADD and b/DELETE, with b cached, yields addedChats [a] and
            // deletedChats [b].
            if (chatMessage == null || "ADD".equals(operate)) {
               ChatMessage newChat = new MxChatMessage(binderSdk, binderID, chatID);
                addedChats.add(newChat);
                messagesById.put(chatID, newChat);
                messages.add(newChat);
                bNewAdded = true;
            } else if ("DELETE".equals(operate)) {
                ChatMessage deleteChat = messagesById.remove(chatID);
                if (deleteChat != null) {
                    messages.remove(deleteChat);
                    deletedChats.add(deleteChat);
                }
            } else if ("UPDATE".equals(operate)) {
                ChatMessage updateChat = messagesById.get(chatID);
                if (updateChat != null) {
                    updatedChats.add(chatMessage);
                }
            } else {
                // A cached id with an operation other than ADD, DELETE or UPDATE is logged and
                // skipped.
                Log.e(LOG_TAG, "onChatsOperated Invalid Chat!!!");
            }
        }
        // The list is sorted again only when something was appended, since removals keep the
        // existing order.
        if (bNewAdded) {
            Collections.sort(messages, messageComparator);
        }

        // The cache is already updated at this point; with no listener, only the notifications are
        // skipped.
        if (null == eventListener) {
            Log.e(LOG_TAG, "onChatsOperated NO Event Listener!");
            return;
        }

        if (addedChats.size() > 0) {
            // Added messages are delivered in created-time order, whatever their order in the
            // reply; deleted ones keep reply order.
            Collections.sort(addedChats, messageComparator);
            eventListener.onReceiveMessages(this, addedChats);
        }
        if (deletedChats.size() > 0) {
            eventListener.onDeleteMessages(this, deletedChats);
        }
    }
}
