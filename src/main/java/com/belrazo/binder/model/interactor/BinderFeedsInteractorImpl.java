package com.belrazo.binder.model.interactor;

import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONObject;

public class BinderFeedsInteractorImpl implements BinderFeedsInteractor {
    private static final String TAG = BinderFeedsInteractorImpl.class.getSimpleName();
    /**
     * Obtained once when the instance is built; every request, listener registration and
     * unregistration in this class goes through this one SDK object.
     */
    private final MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
    /**
     * Set only by init; until then it is null, so any method that reads its object id throws a
     * NullPointerException.
     */
    private BinderObject binderObject;
    /**
     * Binder-level listener for subscription deltas and for locally removed offline feeds; it may
     * be null, and each use checks it first.
     */
    private OnBinderFeedCallback callback;
    /**
     * Request id of the active all-feeds subscription, doubling as its listener key; null when no
     * subscription is active.
     */
    private String feedsSubscribeId;
    /**
     * Request id and listener key of the active delegate-feeds subscription; null when none is
     * active.
     */
    private String pendingInvitesSubscribeId;
    /**
     * Feeds of the main list keyed by id, filled by pagination, the subscription snapshot, voice
     * drafts and ADD deltas, and emptied only by DELETE deltas or offline deletion; UPDATE deltas
     * for unknown ids do not add to it.
     */
    private Map<String, BinderFeed> feedCache = new HashMap<>();
    /**
     * Kept apart from feedCache so delegate-feed ids and instances never mix with the main list;
     * only the pending-invites handlers read or write it.
     */
    private Map<String, BinderFeed> delegateFeedCache = new HashMap<>();

    @Override
    public void cancelUploadingFeed(BinderFeed feed, final Interactor.Callback<Void> callback) {
        // A null feed is only logged: the callback is never invoked, so a caller waiting on it
        // gets no answer.
        if (feed == null) {
            Log.w(TAG, "cancelUploadingFeed(), <feed> must not be null!");
            return;
        }

        BinderFile file = feed.getFile();
        // Feeds without a file are ignored in the same silent way, with no callback.
        if (file != null) {
            // A fresh file/folder interactor is built per call and bound to the same binder with
            // null for its other two init arguments; the caller's callback is passed through
            // unchanged, so it receives that interactor's result directly.
            BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
            interactor.init(binderObject, null, null);
            interactor.cancelUploadingFile(file, callback);
        }
    }

    /**
     * Releases both the all-feeds and the pending-invites subscriptions.
     */
    @Override
    public void cleanup() {
        // Each helper checks for a non-empty id and nulls it after unregistering, so cleanup can
        // run repeatedly or before any subscription without effect.
        unsubscribeAllFeeds();
        unsubscribePendingInvites();
    }

    @Override
    public void copyFeedResource(BinderFeed feed, String newBoardName, final Interactor.Callback<Void> callback) {
        // StringUtils.isEmpty rejects both null and "" names; as with a null feed, the call only
        // logs and the callback is never invoked.
        if (feed == null || StringUtils.isEmpty(newBoardName)) {
            Log.w(TAG, "copyResource(), <feed> or <binder> cannot be null");
            return;
        }

        // The source binder goes in as the object id, and the feed plus the new board name go in
        // as data items; unlike the overloads below, no existing target binder id is sent.
        JsonRequest req = new JsonRequest("BOARD_COPY_RESOURCE");
        // Every one-shot request in this class gets a random UUID as its request id; only the two
        // subscriptions keep theirs in a field.
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        req.addDataItem("feed_id", feed.getId());
        req.addDataItem("to_new_board_name", newBoardName);

        Log.d(TAG, "copyFeedResource(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String traceId) {
                // The response handling repeated throughout this class: SUCCESS calls onCompleted,
                // and any other code type calls onError with the server's code and description,
                // each only when a callback was supplied.
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(res.getErrorCode(), res.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void createTodo(String title, String notes, List<String> mentionedUserIds,
            final Interactor.Callback<BinderTodo> callback) {
        // An empty title throws here, while the copy and delete methods only log and return on bad
        // input.
        if (StringUtils.isEmpty(title)) {
            throw new IllegalArgumentException("<title> must not be empty");
        }

        JsonRequest req = new JsonRequest("CREATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        req.addDataItem("name", title);
        // Optional fields are added only when non-empty, so an empty note or an empty mention list
        // sends no key at all rather than an empty value.
        if (!StringUtils.isEmpty(notes)) {
            req.addDataItem("note", notes);
        }
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.addDataItem("mentioned_user_ids", mentionedUserIds);
        }

        Log.d(TAG, "createTodo(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String traceId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    BinderTodo todo = null;
                    JsonResponseData data = res.getDatas();
                    if (data != null) {
                        String todoId = data.stringValueWithKey("todo_id");
                        todo = new BinderTodo();
                        todo.setId(todoId);
                        todo.setObjectId(binderObject.getObjectId());
                    }
                    if (callback != null) {
                        callback.onCompleted(todo);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(res.getErrorCode(), res.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public BinderFeed createVoiceMessageFeed(String filePath) {
        // One timestamp is used for the created and updated times of both the feed and its
        // comment, so the draft's four times are equal.
        long now = System.currentTimeMillis();
        // The import interactor generates the ids for the draft: after generateUploadFileFeed, the
        // holder's mFeedId becomes the feed id and its mFileId the comment id.
        FileImportInteractor interactor = new FileImportInteractorImpl();
        interactor.init(binderObject);

        FileImportInteractor.UploadFileFeed dummyMessage = new FileImportInteractor.UploadFileFeed();
        interactor.generateUploadFileFeed(dummyMessage);
        Log.d(TAG, "createVoiceMessageFeed(), filePath={}, feedId={}, fileId={}", filePath, dummyMessage.mFeedId, dummyMessage.mFileId);

        BinderFeed feed = new BinderFeed(true);
        feed.setId(dummyMessage.mFeedId);
        feed.setObjectId(binderObject.getObjectId());
        // Type 102 is the type deleteFeed routes to deleteComment, so a draft that is not removed
        // through the offline path is deleted through its comment.
        feed.setType(102);
        feed.setActor(binderObject.getMyselfInTeam());
        feed.setCreatedTime(now);
        feed.setUpdatedTime(now);

        // The comment marks itself as having media and carries the local file path as its resource
        // path; nothing is uploaded here.
        BinderComment comment = new BinderComment(true);
        comment.setHasMedia(true);
        comment.setId(dummyMessage.mFileId);
        comment.setObjectId(binderObject.getObjectId());
        comment.setCreatedTime(now);
        comment.setUpdatedTime(now);
        comment.setResourcePath(filePath);
        feed.setBinderComment(comment);

        // Caching under the generated id means that an ADD delta later arriving with the same id
        // reuses this object and clears its offline flags instead of creating a second feed;
        // sendVoiceMessage sends this same id as upload_id.
        feedCache.put(feed.getId(), feed);
        return feed;
    }

    @Override
    public void createWebAppToken(BinderFeed feed, final Interactor.Callback<String> callback) {
        if (feed == null) {
            // A null feed throws here, unlike cancelUploadingFeed and setFeedStatus, which only
            // log.
            throw new IllegalArgumentException("<feed> must not be null!");
        }

        JsonRequest req = new JsonRequest("BOARD_CREATE_WEBAPP_TOKEN");
        req.setRequestId(UUID.randomUUID().toString());
        // The feed's own object id is used rather than binderObject's, so the token request
        // targets whichever binder the feed belongs to; setFavorite and setFeedStatus do the same.
        req.setObjectId(feed.getObjectId());
        req.setItemId(feed.getId());

        Log.d(TAG, "createWebappToken(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String traceId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = res.getDatas();
                    // The token is read from the account_link_token key and passed to the callback
                    // as is, with no checks.
                    String applinkToken = data.stringValueWithKey("account_link_token");
                    if (callback != null) {
                        callback.onCompleted(applinkToken);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(res.getErrorCode(), res.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void deleteComment(BinderComment comment, final Interactor.Callback<Void> callback) {
        // comment must be non-null, since getId is called on it directly; the request always
        // targets the binder given to init.
        JsonRequest req = new JsonRequest("DELETE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        req.addDataItem("comment_id", comment.getId());

        Log.d(TAG, "deleteComment(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String traceId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(res.getErrorCode(), res.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * @param feed               the feed to delete
     * @param deleteResourceOnly whether only the feed's resource is deleted
     * @param callback           the callback returning the deletion status
     */
    @Override
    public void deleteFeed(BinderFeed feed, boolean deleteResourceOnly,
            final Interactor.Callback<Void> callback) {
        // Offline feeds live only in feedCache: removing one and telling the binder-level listener
        // finishes the deletion without a request, and the per-call callback is not invoked on
        // that path. If the id is not cached or no listener is set, control falls through to the
        // server deletion below.
        if (feed == null) {
            Log.w(TAG, "deleteFeed(), <feed> cannot be null!");
            return;
        }

        if (feed.isOffline()) {
            BinderFeed removed = feedCache.remove(feed.getId());
            if (removed != null && this.callback != null) {
                this.callback.onBinderFeedsDeleted(Arrays.asList(removed));
                return;
            }
        }

        // Resource-only deletion sends BOARD_DELETE_RESOURCE for the feed whatever its type.
        if (deleteResourceOnly) {
            deleteFeedResource(feed, callback);
        } else {
            int feedType = feed.getType();
            switch (feedType) {
                case 102: {
                    BinderComment comment = feed.getBinderComment();
                    if (comment != null) {
                        deleteComment(comment, callback);
                    }
                    break;
                }

                case 200:
                case 201:
                case 230:
                case 240:
                case 260:
                case 300: {
                    BinderFile binderFile = feed.getFile();
                    if (binderFile != null) {
                        // A new file/folder interactor is bound per call, and the single file is
                        // wrapped in a one-element list because deleteFiles takes a list.
                        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
                        interactor.init(binderObject, null, null);
                        interactor.deleteFiles(Arrays.asList(binderFile), callback);
                    }
                    break;
                }
                case 600:
                case 601:
                case 602:
                case 603:
                case 604:
                case 605:
                case 606:
                case 607:
                case 608:
                case 609:
                case 610: {
                    BinderTodo todo = feed.getTodo();
                    if (todo != null) {
                        TodoProfileInteractor interactor = new TodoProfileInteractorImpl();
                        interactor.init(todo, null);
                        interactor.deleteTodo(callback);
                    }
                    break;
                }
                default:
                    break;
            }
        }

    }

    @Override
    public void forwardTextMessage(String text, String richText, final Interactor.Callback<Void> callback) {
        // At least one of text or richText must be non-empty, otherwise an exception is thrown
        // before any request is built.
        if (StringUtils.isEmpty(text) && StringUtils.isEmpty(richText)) {
            throw new IllegalArgumentException("<text> and <richText> must not be empty!");
        }

        // The target binder travels as the to_board_id data item rather than through setObjectId,
        // unlike CREATE_COMMENT.
        JsonRequest req = new JsonRequest("CREATE_INSTANT_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.addDataItem("to_board_id", binderObject.getObjectId());
        // When notifications are off for this binder, the request is marked silent; otherwise the
        // flag is left at its default.
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            req.setSilent(true);
        }
        // Plain text wins: with both given, only text is sent, and rich text is sent only when
        // text is empty. sendTextMessage, by contrast, sends both.
        if (StringUtils.isNotEmpty(text)) {
            req.addDataItem("text", text);
        } else if (StringUtils.isNotEmpty(richText)) {
            req.addDataItem("rich_text", richText);
        }
        // Like the other text-comment commands, this goes out through sendBytesRequest, while most
        // other commands here use sendRequest.
        binderSdk.sendBytesRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String traceId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(res.getErrorCode(), res.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void init(BinderObject binderObject, OnBinderFeedCallback callback) {
        // Calling init again rebinds the binder and listener, but the caches and any active
        // subscriptions are not reset, so entries from an earlier binder stay in the maps.
        this.binderObject = binderObject;
        this.callback = callback;
    }

    @Override
    public void retrieveFeeds(Long feedId, Integer prevCount, Integer nextCount,
            final Interactor.Callback<Collection<BinderFeed>> callback) {
        // Each of the three paging values is sent only when non-null, so a call with all three
        // null asks for the feeds with no anchor or counts.
        JsonRequest req = new JsonRequest("GET_FEEDS_BY_PAGINATION");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        if (feedId != null) {
            req.addDataItem("start_feed", feedId);
        }
        if (prevCount != null) {
            req.addDataItem("prev_count", prevCount);
        }
        if (nextCount != null) {
            req.addDataItem("next_count", nextCount);
        }

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String traceId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // Unlike the other methods, this callback is used without a null check, so
                    // callers must supply one; the returned feeds come from parseFeeds and share
                    // instances with feedCache.
                    callback.onCompleted(parseFeeds(res, binderObject.getObjectId()));
                } else {
                    callback.onError(res.getErrorCode(), res.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void sendTextMessage(String text, String richText, List<String> mentionedUserIds,
            final Interactor.Callback<Void> callback) {
        // Delegates with a null original item, so no original_* key is added.
        sendTextMessage(text, richText, mentionedUserIds, null, callback);
    }

    @Override
    public void sendTextMessage(String text, String richText, List<String> mentionedUserIds,
            EntityBase originalItem, final Interactor.Callback<Void> callback) {
        if (StringUtils.isEmpty(text) && StringUtils.isEmpty(richText)) {
            throw new IllegalArgumentException("<text> and <richText> must not be empty!");
        }

        JsonRequest req = new JsonRequest("CREATE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            req.setSilent(true);
        }
        // Unlike forwardTextMessage, text and rich text are both sent when both are non-empty.
        if (StringUtils.isNotEmpty(text)) {
            req.addDataItem("text", text);
        }
        if (StringUtils.isNotEmpty(richText)) {
            req.addDataItem("rich_text", richText);
        }
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.addDataItem("mentioned_user_ids", mentionedUserIds);
        }

        // The chain stops at the first matching type, so an object that matches several types is
        // sent under the earliest key; a UserBinder is referenced by its binder id instead of
        // getId, and null or any other type adds nothing.
        if (originalItem instanceof BinderComment) {
            req.addDataItem("original_comment", originalItem.getId());
        } else if (originalItem instanceof SignatureFile) {
            req.addDataItem("original_signature", originalItem.getId());
        } else if (originalItem instanceof BinderFile) {
            req.addDataItem("original_file", originalItem.getId());
        } else if (originalItem instanceof UserBinder) {
            req.addDataItem("original_session", ((UserBinder)originalItem).getBinderId());
        } else if (originalItem instanceof BinderTransaction) {
            req.addDataItem("original_transaction", originalItem.getId());
        }

        Log.d(TAG, "sendTextMessage(), req={}", req);
        binderSdk.sendBytesRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String traceId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(res.getErrorCode(), res.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void sendVoiceMessage(BinderFeed feed, String filePath, long duration, String text,
            final Interactor.Callback<Void> callback) {
        sendVoiceMessage(feed, filePath, duration, text, null, callback);
    }

    @Override
    public void sendVoiceMessage(final BinderFeed feed, String filePath, long duration, String text,
            EntityBase originalItem, final Interactor.Callback<Void> callback) {
        // Only filePath is checked up front; feed must also be non-null, because its id is read
        // below, while text is optional.
        if (StringUtils.isEmpty(filePath)) {
            throw new IllegalArgumentException("<filePath> must not be empty!");
        }

        JsonRequest req = new JsonRequest("UPLOAD_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        if (!StringUtils.isEmpty(text)) {
            req.addDataItem("text", text);
        }
        req.addDataItem("path", filePath);
        // duration is passed through as given, with no unit conversion or range check.
        req.addDataItem("duration", duration);
        // upload_id carries the id of the local draft feed, the same key createVoiceMessageFeed
        // used in feedCache.
        req.addDataItem("upload_id", feed.getId());

        if (originalItem instanceof BinderComment) {
            req.addDataItem("original_comment", originalItem.getId());
        } else if (originalItem instanceof SignatureFile) {
            req.addDataItem("original_signature", originalItem.getId());
        } else if (originalItem instanceof BinderFile) {
            req.addDataItem("original_file", originalItem.getId());
        } else if (originalItem instanceof UserBinder) {
            req.addDataItem("original_session", ((UserBinder)originalItem).getBinderId());
        } else if (originalItem instanceof BinderTransaction) {
            req.addDataItem("original_transaction", originalItem.getId());
        }

        Log.d(TAG, "sendVoiceMessage(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String traceId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(res.getErrorCode(), res.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void setFavorite(BinderFeed feed, boolean favorite, final Interactor.Callback<Void> callback) {
        if (feed == null) {
            throw new IllegalArgumentException("<feed> must not be null!");
        }

        // A single method handles both directions by choosing the command from the flag.
        JsonRequest req = new JsonRequest(
                favorite ? "FEED_SET_FAVORITE" : "FEED_REMOVE_FAVORITE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(feed.getObjectId());
        req.setItemId(feed.getId());

        Log.d(TAG, "setFavorite(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String traceId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(res.getErrorCode(), res.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void setFeedStatus(BinderFeed feed, int status, final Interactor.Callback<Void> callback) {
        // A null feed is only logged, and the callback is never called.
        if (feed == null) {
            Log.w(TAG, "setFeedStatus(), <feed> must not be null!");
            return;
        }

        JsonRequest req = new JsonRequest("FEED_SET_STATUS");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(feed.getObjectId());
        req.setItemId(feed.getId());
        // The status integer is forwarded unvalidated.
        req.addDataItem("status", status);

        Log.d(TAG, "setFeedStatus(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String traceId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(res.getErrorCode(), res.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void subscribeAllFeeds(final Interactor.Callback<Collection<BinderFeed>> callback) {
        // Any previous subscription is released first, so repeated calls keep at most one
        // all-feeds listener registered.
        unsubscribeAllFeeds();

        // The listener is registered under the same UUID that becomes the request id below, so the
        // two must stay equal.
        feedsSubscribeId = UUID.randomUUID().toString();
        // onExecute results go to handleFeedsResponse, which answers this caller's callback with a
        // full list; onResponse results go to handleFeedsUpdated, which reports deltas to the
        // listener from init.
        binderSdk.registerSubscribeListener(feedsSubscribeId,
                new MxBinderSdk.OnSubscribeListener() {
                    @Override
                    public void onExecute(JsonResponse jsonResponse, String s) {
                        handleFeedsResponse(jsonResponse, callback);
                    }

                    @Override
                    public void onResponse(JsonResponse jsonResponse, String s) {
                        handleFeedsUpdated(jsonResponse);
                    }
                });

        // The request is marked as a subscription and sent with sendLongRequest after the listener
        // is in place; nothing is cached until responses arrive.
        JsonRequest req = new JsonRequest("RETRIEVE_BOARD_FEEDS_V1");
        req.setRequestId(feedsSubscribeId);
        req.setSubscribe(true);
        req.setObjectId(binderObject.getObjectId());

        Log.d(TAG, "subscribeAllFeeds(), request={}", req);
        binderSdk.sendLongRequest(req);
    }

    @Override
    public void subscribePendingInvites(final Interactor.Callback<Collection<BinderFeed>> callback) {
        // The same single-subscription rule as subscribeAllFeeds, for the delegate-feeds list.
        unsubscribePendingInvites();

        pendingInvitesSubscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(pendingInvitesSubscribeId,
                new MxBinderSdk.OnSubscribeListener() {
                    @Override
                    public void onExecute(JsonResponse jsonResponse, String s) {
                        handlePendingInvitesResponse(jsonResponse, callback);
                    }

                    @Override
                    public void onResponse(JsonResponse jsonResponse, String s) {
                        handlePendingInvitesUpdated(jsonResponse);
                    }
                });

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        req.setRequestId(pendingInvitesSubscribeId);
        req.setSubscribe(true);
        req.setObjectId(binderObject.getObjectId());
        // RETRIEVE_LIST is generic; the property item selects delegate_feeds as the list to
        // follow.
        req.addDataItem("property", "delegate_feeds");

        Log.d(TAG, "subscribePendingInvites(), request={}", req);
        binderSdk.sendLongRequest(req);
    }

    @Override
    public void updateTextMessage(BinderFeed feed, String text, String richText, List<String> mentionedUserIds,
            final Interactor.Callback<Void> callback) {
        // feed must be non-null; its comment id is added only if the feed has a comment, so a feed
        // without one sends no comment_id.
        if (StringUtils.isEmpty(text) && StringUtils.isEmpty(richText)) {
            throw new IllegalArgumentException("<text> and <richText> must not be empty!");
        }

        JsonRequest req = new JsonRequest("UPDATE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        if (binderSdk.isSendNotificationOff(binderObject.getObjectId())) {
            req.setSilent(true);
        }

        EntityBase item = feed.getBinderComment();
        if (item != null) {
            req.addDataItem("comment_id", item.getId());
        }
        if (StringUtils.isNotEmpty(text)) {
            req.addDataItem("text", text);
        }
        if (StringUtils.isNotEmpty(richText)) {
            req.addDataItem("rich_text", richText);
        }
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.addDataItem("mentioned_user_ids", mentionedUserIds);
        }
        // is_modified is always true for this command, whatever the inputs.
        req.addDataItem("is_modified", Boolean.TRUE);

        Log.d(TAG, "updateTextMessage(), req={}", req);
        binderSdk.sendBytesRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String traceId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(res.getErrorCode(), res.getErrorDescription());
                    }
                }
            }
        });
    }

    private void unsubscribePendingInvites() {
        if (StringUtils.isNotEmpty(pendingInvitesSubscribeId)) {
            // Nulling the id after unregistering makes a later call skip the SDK entirely.
            binderSdk.unregisterSubscribeListener(pendingInvitesSubscribeId);
            pendingInvitesSubscribeId = null;
        }
    }

    private void unsubscribeAllFeeds() {
        if (StringUtils.isNotEmpty(feedsSubscribeId)) {
            binderSdk.unregisterSubscribeListener(feedsSubscribeId);
            feedsSubscribeId = null;
        }
    }


    /**
     * Applies a delegate-feed delta to delegateFeedCache; each entry carries an id and an
     * operation, and operations other than ADD, UPDATE and DELETE are ignored.
     */
    private void handlePendingInvitesUpdated(JsonResponse response) {
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData jsonData = response.getDatas();
            if (jsonData != null) {
                String id;
                List<BinderFeed> addedFeeds = null;
                List<BinderFeed> deletedFeeds = null;
                List<BinderFeed> updatedFeeds = null;
                BinderFeed deletedFeed;

                List<JsonResponseData> feedDatas = jsonData.datasWithKey("delegate_feeds");
                if (feedDatas != null) {
                    for (JsonResponseData feedData : feedDatas) {
                        id = feedData.stringValueWithKey("id");
                        String operation = feedData.stringValueWithKey("operation");
                        if ("ADD".equals(operation)) {
                            // ADD reuses a cached instance when there is one, so a repeated ADD
                            // for the same id yields the same object.
                            BinderFeed addedFeed = delegateFeedCache.get(id);
                            if (addedFeed == null) {
                                addedFeed = BinderFeed.newInstance(id, binderObject.getObjectId());
                                delegateFeedCache.put(id, addedFeed);
                            }
                            if (addedFeeds == null) {
                                addedFeeds = new ArrayList<>();
                            }
                            addedFeeds.add(addedFeed);
                        } else if ("UPDATE".equals(operation)) {
                            // UPDATE for an id not in the cache is dropped here, unlike
                            // handleFeedsUpdated, which still reports it.
                            BinderFeed updatedFeed = delegateFeedCache.get(id);
                            if (updatedFeed != null) {
                                if (updatedFeeds == null) {
                                    updatedFeeds = new ArrayList<>();
                                }
                                updatedFeeds.add(updatedFeed);
                            }
                        } else if ("DELETE".equals(operation)) {
                            // DELETE is reported only when the id was cached, so deletes for
                            // unknown ids are silent.
                            deletedFeed = delegateFeedCache.remove(id);
                            if (deletedFeed != null) {
                                if (deletedFeeds == null) {
                                    deletedFeeds = new ArrayList<>();
                                }
                                deletedFeeds.add(deletedFeed);
                            }
                        }
                    }
                }
                // The order of notification is updated, then created, then deleted, each only when
                // its list is non-empty. For example, a batch of ADD a, UPDATE a, DELETE b (b
                // cached) calls onBinderFeedsUpdated([a]), then onBinderFeedsCreated([a]), then
                // onBinderFeedsDeleted([b]), even though the ADD came first.
                if (callback != null) {
                    if (updatedFeeds != null && !updatedFeeds.isEmpty()) {
                        callback.onBinderFeedsUpdated(updatedFeeds);
                    }
                    if (addedFeeds != null && !addedFeeds.isEmpty()) {
                        callback.onBinderFeedsCreated(addedFeeds);
                    }
                    if (deletedFeeds != null && !deletedFeeds.isEmpty()) {
                        callback.onBinderFeedsDeleted(deletedFeeds);
                    }
                }
            }
        }
    }

    private void handleFeedsUpdated(JsonResponse response) {
        Log.d(TAG, "handleRetrieveFeedsUpdated(),  response = {}", response);
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData jsonData = response.getDatas();
            if (jsonData != null) {
                // A BOARD_TOO_MANY_FEEDS entry anywhere in the event list ends handling at once:
                // the listener is told, and any feed deltas in the same response are not applied
                // to the cache.
                List<JsonResponseData> events = jsonData.datasWithKey("event");
                if(events != null) {
                    for (JsonResponseData event : events) {
                        String name = event.stringValueWithKey("name");
                        if (TextUtils.equals(name, "BOARD_TOO_MANY_FEEDS")) {
                            if (callback != null) {
                                callback.onBinderTooManyFeeds();
                            }
                            return;
                        }
                    }
                }

                String id;
                List<BinderFeed> addedFeeds = null;
                List<BinderFeed> deletedFeeds = null;
                List<BinderFeed> updatedFeeds = null;
                BinderFeed deletedFeed;

                List<JsonResponseData> feedDatas = jsonData.datasWithKey("feeds");
                if (feedDatas != null) {
                    for (JsonResponseData feedData : feedDatas) {
                        id = feedData.stringValueWithKey("id");
                        JsonResponseData event = feedData.dataWithKey("event");
                        String operation = feedData.stringValueWithKey("operation");
                        // On ADD, an already cached instance, such as a voice draft, has the
                        // offline flag cleared on both the feed and its comment, so deleteFeed
                        // later treats it as a server feed.
                        if ("ADD".equals(operation)) {
                            BinderFeed addedFeed = feedCache.get(id);
                            if (addedFeed == null) {
                                addedFeed = BinderFeed.newInstance(id, binderObject.getObjectId());
                                feedCache.put(id, addedFeed);
                            } else {
                                if (addedFeed.getBinderComment() != null) {
                                    addedFeed.getBinderComment().setIsOffline(false);
                                }
                                addedFeed.setIsOffline(false);
                            }
                            // The list is created even if the only added feed is type 810 and then
                            // left out; the emptiness check below keeps an empty list from being
                            // sent.
                            if (addedFeeds == null) {
                                addedFeeds = new ArrayList<>();
                            }

                            if (!isFeedOfType810(addedFeed)) {
                                addedFeeds.add(addedFeed);
                            }
                        } else if ("UPDATE".equals(operation)) {
                            // UPDATE for an unknown id builds a throwaway instance that is not
                            // cached, so the listener still hears about it but later lookups will
                            // not find it.
                            BinderFeed updatedFeed = feedCache.get(id);
                            if (updatedFeed == null) {
                                updatedFeed = BinderFeed.newInstance(id, binderObject.getObjectId());
                            }
                            if (updatedFeeds == null) {
                                updatedFeeds = new ArrayList<>();
                            }
                            updatedFeeds.add(updatedFeed);

                            // A FILE_UPLOAD event sets the convert status from upload_status:
                            // UPLOADING gives 10 plus the progress, DONE gives 30, ERROR gives 40,
                            // and any other status leaves the feed unchanged.
                            if(event != null && "FILE_UPLOAD".equals(event.stringValueWithKey("name"))) {
                                String uploadStatus = event.stringValueWithKey("upload_status");
                                if("UPLOADING".equals(uploadStatus)) {
                                    // The progress is read as a double and narrowed to float to
                                    // match the setter.
                                    float progress = (float)event.doubleValueWithKey("progress");
                                    updatedFeed.setConvertStatus(10);
                                    updatedFeed.setFileUploadProgress(progress);
                                } else if("DONE".equals(uploadStatus)) {
                                    updatedFeed.setConvertStatus(30);
                                } else if("ERROR".equals(uploadStatus)) {
                                    updatedFeed.setConvertStatus(40);
                                }
                            }
                        } else if ("DELETE".equals(operation)) {
                            // As with delegate feeds, only cached ids are removed and reported.
                            deletedFeed = feedCache.remove(id);
                            if (deletedFeed != null) {
                                if (deletedFeeds == null) {
                                    deletedFeeds = new ArrayList<>();
                                }
                                deletedFeeds.add(deletedFeed);
                            }
                        }
                    }
                }
                if (callback != null) {
                    if (updatedFeeds != null && !updatedFeeds.isEmpty()) {
                        callback.onBinderFeedsUpdated(updatedFeeds);
                    }
                    if (addedFeeds != null && !addedFeeds.isEmpty()) {
                        callback.onBinderFeedsCreated(addedFeeds);
                    }
                    if (deletedFeeds != null && !deletedFeeds.isEmpty()) {
                        callback.onBinderFeedsDeleted(deletedFeeds);
                    }
                }
            }
        }
    }

    @Override
    public void copyFeedResource(BinderFeed feed, UserBinder binder, final Interactor.Callback<Void> callback) {
        // Copies to an existing binder, given by its binder id; a null feed or binder only logs.
        if (feed == null || binder == null) {
            Log.w(TAG, "copyResource(), <feed> or <binder> cannot be null");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_COPY_RESOURCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        req.addDataItem("feed_id", feed.getId());
        req.addDataItem("to_board_id", binder.getBinderId());

        Log.d(TAG, "copyFeedResource(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String traceId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(res.getErrorCode(), res.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void copyFeedResource(BinderFeed feed, UserBinder binder, BinderFolder folder, final Interactor.Callback<Void> callback) {
        if (feed == null || binder == null) {
            Log.w(TAG, "copyResource(), <feed> or <binder> cannot be null");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_COPY_RESOURCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        req.addDataItem("feed_id", feed.getId());
        req.addDataItem("to_board_id", binder.getBinderId());
        // The folder is optional; when it is null, no to_folder_id is sent.
        if (folder != null) {
            req.addDataItem("to_folder_id", folder.getId());
        }

        Log.d(TAG, "copyFeedResource(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String traceId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(res.getErrorCode(), res.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Turns the delegate-feeds snapshot into the caller's full list, creating and caching an
     * instance for each id not yet in delegateFeedCache.
     */
    private void handlePendingInvitesResponse(JsonResponse response,
                                              Interactor.Callback<Collection<BinderFeed>> callback) {
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFeed> feeds = new ArrayList<>();
            JsonResponseData jsonData = response.getDatas();
            // A SUCCESS response with no data is reported through onError, with the response's own
            // code and description.
            if (jsonData != null) {
                List<JsonResponseData> feedJsons = jsonData.datasWithKey(
                        "delegate_feeds");
                if (feedJsons != null) {
                    for (JsonResponseData feedJson : feedJsons) {
                        String id = feedJson.stringValueWithKey("id");
                        BinderFeed feed = delegateFeedCache.get(id);
                        if (feed == null) {
                            feed = BinderFeed.newInstance(id, binderObject.getObjectId());
                            delegateFeedCache.put(id, feed);
                        }
                        feeds.add(feed);
                    }
                }
                if (callback != null) {
                    callback.onCompleted(feeds);
                }
            } else {
                if (callback != null) {
                    callback.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Turns the all-feeds snapshot into the caller's full list; a cached feed, such as a voice
     * draft, is returned as the same instance.
     */
    private void handleFeedsResponse(JsonResponse response,
                                     Interactor.Callback<Collection<BinderFeed>> callback) {
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFeed> feeds = new ArrayList<>();
            // The ids are read as a string array under "data" straight from the response, not from
            // getDatas as in the other handlers; a null array gives a successful empty list.
            String[] ids = response.stringArrayValueWithKey("data");
            if (ids != null) {
                for (String id : ids) {
                    BinderFeed feed = feedCache.get(id);
                    if (feed == null) {
                        // New feeds get only an id and this binder's object id here, while the
                        // delta and delegate paths use BinderFeed.newInstance.
                        feed = new BinderFeed();
                        feed.setId(id);
                        feed.setObjectId(binderObject.getObjectId());
                        feedCache.put(id, feed);
                    }
                    if (!isFeedOfType810(feed)) {
                        feeds.add(feed);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(feeds);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    private void deleteFeedResource(BinderFeed feed, final Interactor.Callback<Void> callback) {
        // Used only by deleteFeed when resource-only deletion is asked for; the feed must be
        // non-null, which deleteFeed has already checked.
        JsonRequest req = new JsonRequest("BOARD_DELETE_RESOURCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        req.addDataItem("feed_id", feed.getId());

        Log.d(TAG, "deleteFeedResource(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse res, String traceId) {
                if (res.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(res.getErrorCode(), res.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Each entry of "feeds" is a JSON string from which only the id is read; an unparsable entry,
     * or one without an id (getString throws), is printed and skipped, so one bad entry does not
     * lose the rest.
     */
    private List<BinderFeed> parseFeeds(JsonResponse res, String id) {
        // The empty list returned when the response has no data or no feeds key is replaced by a
        // list sized to the entry count once entries exist.
        List<BinderFeed> feeds = new ArrayList<>(0);
        JsonResponseData data = res.getDatas();
        if (data != null) {
            List<String> msgs = data.stringArrayValueWithKey("feeds");
            if (msgs != null) {
                feeds = new ArrayList<BinderFeed>(msgs.size());
                for (String msg : msgs) {
                    try {
                        JSONObject json = new JSONObject(msg);
                        String feedId = json.getString("id");
                        BinderFeed feed = feedCache.get(feedId);
                        if (feed == null) {
                            feed = new BinderFeed();
                            feed.setId(feedId);
                            feed.setObjectId(binderObject.getObjectId());
                            feedCache.put(feedId, feed);
                        }
                        if (!isFeedOfType810(feed)) {
                            feeds.add(feed);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return feeds;
    }

    /**
     * Shared by the snapshot, pagination and ADD-delta paths, so type-810 feeds are left out of
     * those lists but can still appear in update and delete notifications.
     */
    private static boolean isFeedOfType810(BinderFeed feed) {
        return feed.getType() == 810;
    }

}
