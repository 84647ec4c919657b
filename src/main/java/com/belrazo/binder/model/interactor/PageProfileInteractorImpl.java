/*
 * Runs operations on one binder page through the SDK. Each action builds a JsonRequest with a
 * fresh UUID request id and the page's object id, sends it, and turns the JsonResponse into
 * onCompleted or onError on the caller's callback. Subscriptions work differently: they register a
 * listener under a stored id and send a long request. The first result goes through onExecute to
 * the method's callback, and later changes go through onResponse. There, id-keyed maps keep one
 * model instance per server id, and changes are sorted into created, updated and deleted lists for
 * the page-level callback given to init. init must come before any request that reads the page,
 * and cleanup unregisters every listener this object registered.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.util.Log;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds the per-page state shared by all methods: the page and page-level callback from init, one
 * subscription id per subscription kind, and four caches that map server ids to model objects
 * built from subscription results.
 */
public class PageProfileInteractorImpl implements PageProfileInteractor {

    private static final String logTag = "PageProfileInteractorImpl";

    /**
     * Taken once from SdkFactory in the constructor and used for every send and listener call; the
     * file-copy steps ask SdkFactory again for the temp folder.
     */
    private MxBinderSdk sdk;
    private BinderPage page;
    private OnBinderPageCallback callback;
    /**
     * Created lazily by subscribe and reused on later subscribe calls; unsubscribePage unregisters
     * it and sets it back to null.
     */
    private String pageSubscriptionId;
    /**
     * Replaced on every subscribeElements call after the old listener is unregistered; null when
     * no elements subscription is active.
     */
    private String elementsSubscriptionId;
    // shared by the activities and the comments subscription
    private String activitiesSubscriptionId;
    /**
     * Key of the position-comments listener; replaced by subscribePositionComments and set to null
     * by unsubscribePositionComments.
     */
    private String positionCommentsSubscriptionId;

    /**
     * Filled by the initial elements list and by ADD events, and shrunk by DELETE events. Create
     * and update responses also read it, so they can return the cached instance. Only
     * subscribeElements clears it.
     */
    private Map<String, BinderPageElement> elementsById;
    /**
     * Filled by the initial comments list and ADD events, and shrunk by DELETE events.
     * subscribeComments does not clear it, so instances survive a resubscription.
     */
    private Map<String, BinderComment> commentsById;
    /**
     * Same lifecycle as commentsById, but for comments anchored at page coordinates;
     * subscribePositionComments does not clear it.
     */
    private Map<String, BinderPositionComment> positionCommentsById;
    /**
     * Caches activity feeds from the file_activities list and its ADD/DELETE events;
     * subscribeActivities does not clear it.
     */
    private Map<String, BinderFeed> feedsById;

    /**
     * The maps start empty, while page and callback stay null until init; most methods dereference
     * page, so they must not run before init.
     */
    public PageProfileInteractorImpl() {
        sdk = SdkFactory.getBinderSdk();

        elementsById = new HashMap<>();
        commentsById = new HashMap<>();
        positionCommentsById = new HashMap<>();
        feedsById = new HashMap<>();
    }

    /**
     * Only stores the page and page-level callback; it sends nothing. Calling it again with
     * another page leaves the caches and subscription ids as they are, and later requests use the
     * new page's ids.
     */
    @Override
    public void init(BinderPage page, OnBinderPageCallback callback) {
        this.page = page;
        this.callback = callback;
    }

    /**
     * Delegates with null names and paths. The full overload then sends resource_names as a null
     * item and resource_paths as an empty list.
     */
    @Override
    public void updateElement(BinderPageElement element, String svg, Interactor.Callback<BinderPageElement> callback) {
        updateElement(element, svg, null, null, callback);
    }

    /**
     * Replaces an element's SVG and optional resources. A null element or svg only logs a warning
     * and returns, so the callback is never called. An empty svg string is not rejected here.
     */
    @Override
    public void updateElement(BinderPageElement element, String svg, List<String> resourceNames,
                              List<String> paths, Interactor.Callback<BinderPageElement> callback) {
        if (element == null || svg == null) {
            Log.w(logTag, "updateElement(), <element> or <svgTag> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("UPDATE_PAGE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        // The element's own id is the item id; page-scoped requests such as deleteElements and
        // createElement use the page id instead.
        req.setItemId(element.getId());
        req.setObjectId(page.getObjectId());

        req.addDataItem("svg_tag", svg);
        // Added even when resourceNames is null, unlike createElement, which leaves the item out
        // for null names.
        req.addDataItem("resource_names", resourceNames);

        List<String> resources = new ArrayList<>();
        if (paths != null) {
            for (String filePath : paths) {
                // Paths rejected by StringUtils.isEmpty are skipped. The rest are copied into the SDK resource
                // temp folder, and the copies' absolute paths are sent, not the caller's
                // originals.
                if (!StringUtils.isEmpty(filePath)) {
                    File file = CoreFileUtil.copyFileToDirectory(filePath, SdkFactory.getBinderSdk().getResourceTempFolder());
                    resources.add(file.getAbsolutePath());
                }
            }
        }

        // Always present, as an empty list when paths is null or every entry is empty. For
        // example, paths ["", "/a.png"] yields one entry: the absolute path of the temp-folder
        // copy of /a.png.
        req.addDataItem("resource_paths", resources);

        Log.i(logTag, "updateElement(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String subscribeId) {
                // Any code other than SUCCESS goes straight to onError with the server's code and
                // description.
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    BinderPageElement elem = null;
                    JsonResponseData datas = resp.getDatas();
                    if (datas != null) {
                        // Prefers the instance already held by the elements subscription, so the
                        // caller and subscribers share one object. Otherwise a stub with only id
                        // and object id is made. The stub is not put into elementsById, so a later
                        // ADD event creates its own instance.
                        String id = datas.stringValueWithKey("item_id");
                        elem = elementsById.get(id);
                        if (elem == null) {
                            elem = new BinderPageElement();
                            elem.setId(id);
                            elem.setObjectId(page.getObjectId());
                        }
                    }

                    // elem stays null when the response has no data, so onCompleted can receive
                    // null even on success.
                    if (callback != null) {
                        callback.onCompleted(elem);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Wraps the single element in a one-item list and reuses deleteElements, so both send the same
     * DELETE_PAGE_ELEMENT request.
     */
    @Override
    public void deleteElement(BinderPageElement element, Interactor.Callback<Void> callback) {
        deleteElements(Arrays.asList(element), callback);
    }

    @Override
    public void deleteElements(List<BinderPageElement> elements, Interactor.Callback<Void> callback) {
        // A null or empty list logs and returns without calling the callback, so nothing is sent.
        if (elements == null || elements.isEmpty()) {
            Log.w(logTag, "deleteElements(), <elements> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("DELETE_PAGE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        // The page id is the item id; the elements to remove are named by the ids in the
        // "elements" data item.
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());

        // Ids are collected in list order, and duplicates are sent as given.
        List<String> ids = new ArrayList<>();
        for (BinderPageElement element : elements) {
            ids.add(element.getId());
        }

        req.addDataItem("elements", ids);

        Log.i(logTag, "deleteElements(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String subscribeId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        // Deletion returns no entity, so success always reports null; elementsById
                        // is changed only when the subscription's DELETE event arrives.
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Same shape as deleteElements but for signature elements, using the
     * DELETE_PAGE_SIGNATURE_ELEMENT request; it has the same empty-list rule and null success
     * value.
     */
    @Override
    public void deleteSignatureElements(List<BinderPageElement> elements, Interactor.Callback<Void> callback) {
        if (elements == null || elements.isEmpty()) {
            Log.w(logTag, "deleteSignatureElements(), <elements> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("DELETE_PAGE_SIGNATURE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());

        List<String> ids = new ArrayList<>();
        for (BinderPageElement element : elements) {
            ids.add(element.getId());
        }

        req.addDataItem("elements", ids);

        Log.i(logTag, "deleteSignatureElements(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String subscribeId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Shortest form: type 0 with no resource name or path.
     */
    @Override
    public void createElement(String svg, Interactor.Callback<BinderPageElement> callback) {
        createElement(svg, 0, callback);
    }

    @Override
    public void createElement(String svg, int type, Interactor.Callback<BinderPageElement> callback) {
        // The (String) null cast selects the single-name overload; a bare null would match both it
        // and the List overload.
        createElement(svg, type, (String) null, null, callback);
    }

    @Override
    public void createElement(String svg, int type, String resourceName, String path, Interactor.Callback<BinderPageElement> callback) {
        // Wraps a single name and path in one-item lists. A null stays null, so no resource_names
        // item is sent and resource_paths ends up empty.
        createElement(svg, type, resourceName != null ? Arrays.asList(resourceName) : null, path != null ? Arrays.asList(path) : null, callback);
    }

    /**
     * Creates a new element on the page. The request carries the svg, a numeric type, optional
     * resource names and temp-folder copies of the resource files. The result is mapped to a
     * cached or stub element, as in updateElement.
     */
    @Override
    public void createElement(String svg, int type, List<String> resourceNames,
                              List<String> paths, final Interactor.Callback<BinderPageElement> callback) {
        // Both null and "" are rejected here, with a warning and no callback.
        if (StringUtils.isEmpty(svg)) {
            Log.w(logTag, "createElement(), <svgTag> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("CREATE_PAGE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        // Marks the request silent when notifications are switched off for the page's binder.
        // Otherwise the silent flag is left at its default.
        if (sdk.isSendNotificationOff(page.getBinderId())) {
            req.setSilent(true);
        }

        req.addDataItem("svg_tag", svg);
        req.addDataItem("type", type);
        // resource_names is left out when null. resource_paths below is always sent, possibly
        // empty.
        if (resourceNames != null) {
            req.addDataItem("resource_names", resourceNames);
        }

        List<String> resources = new ArrayList<>();
        if (paths != null) {
            // Same path rule as updateElement: empty entries are skipped, and the rest are copied
            // into the SDK resource temp folder before their copies' absolute paths are sent.
            for (String filePath : paths) {
                if (!StringUtils.isEmpty(filePath)) {
                    File file = CoreFileUtil.copyFileToDirectory(filePath, SdkFactory.getBinderSdk().getResourceTempFolder());
                    resources.add(file.getAbsolutePath());
                }
            }
        }

        req.addDataItem("resource_paths", resources);

        Log.i(logTag, "createElement(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String subscribeId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    BinderPageElement elem = null;
                    JsonResponseData datas = resp.getDatas();
                    if (datas != null) {
                        // The new element's id comes back as item_id and goes through the same
                        // cache-or-stub lookup as updateElement; the stub is not cached.
                        String id = datas.stringValueWithKey("item_id");
                        elem = elementsById.get(id);
                        if (elem == null) {
                            elem = new BinderPageElement();
                            elem.setId(id);
                            elem.setObjectId(page.getObjectId());
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(elem);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Replaces the page's vector content with a file. The file is first copied into the resource
     * temp folder, and the copy's absolute path is sent. generateFeed is passed through unchanged
     * as generate_feed. An empty path only logs and returns without a callback.
     */
    @Override
    public void updateVector(String filePath, boolean generateFeed, final Interactor.Callback<Void> callback) {
        if (StringUtils.isEmpty(filePath)) {
            Log.w(logTag, "updateVector(), <filePath> cannot be empty!");
            return;
        }

        // The copy is made before the request is built, so the file is copied even if the send
        // later fails.
        File file = CoreFileUtil.copyFileToDirectory(filePath, sdk.getResourceTempFolder());

        JsonRequest req = new JsonRequest("UPDATE_PAGE_VECTOR");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());

        req.addDataItem("file_path", file.getAbsolutePath());
        req.addDataItem("generate_feed", generateFeed);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String subscribeId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Starts a live element list. The callback receives the initial list through onExecute, and
     * later ADD/UPDATE/DELETE changes reach the page-level callback from init through onResponse.
     * One UUID is both the listener key and the request id, which ties this long request to its
     * listener.
     */
    @Override
    public void subscribeElements(final Interactor.Callback<List<BinderPageElement>> callback) {
        // The cache is cleared first, so the initial list builds fresh instances. Then the
        // previous listener is unregistered. No request is sent to end the old subscription; only
        // the local listener is removed.
        elementsById.clear();
        unsubscribeElements();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");

        elementsSubscriptionId = UUID.randomUUID().toString();
        // The listener is registered before the long request is sent, so a result that arrives
        // immediately already has its handler.
        sdk.registerSubscribeListener(elementsSubscriptionId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse resp, String subscribeId) {
                handleElementsResponse(resp, callback);
            }

            @Override
            public void onResponse(JsonResponse resp, String subscribeId) {
                handleElementsUpdate(resp);
            }
        });

        req.setRequestId(elementsSubscriptionId);
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());

        req.addDataItem("property", "elements");
        // The subscribe flag together with sendLongRequest keeps the request open for change
        // events, unlike the one-shot sendRequest calls elsewhere.
        req.setSubscribe(true);

        sdk.sendLongRequest(req);
    }

    /**
     * Starts a live page-comments list. Because it reuses activitiesSubscriptionId, starting it
     * unregisters an active subscribeActivities listener, and the reverse also holds.
     */
    @Override
    public void subscribeComments(final Interactor.Callback<List<BinderComment>> callback) {
        unsubscribeActivities();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");

        activitiesSubscriptionId = UUID.randomUUID().toString();
        sdk.registerSubscribeListener(activitiesSubscriptionId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse resp, String subscribeId) {
                handleCommentsResponse(resp, callback);
            }

            @Override
            public void onResponse(JsonResponse resp, String subscribeId) {
                handleCommentsUpdate(resp);
            }
        });

        req.setRequestId(activitiesSubscriptionId);
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());

        // Selects the page's comment list; the result and change events are read from the same
        // "page_comments" key in the handlers.
        req.addDataItem("property", "page_comments");
        req.setSubscribe(true);

        sdk.sendLongRequest(req);
    }

    /**
     * Starts a live activity feed. It is scoped by the file's id rather than the page's id, and
     * needComments decides whether the request is narrowed to this page.
     */
    @Override
    public void subscribeActivities(final boolean needComments, final Interactor.Callback<List<BinderFeed>> callback) {
        unsubscribeActivities();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");

        activitiesSubscriptionId = UUID.randomUUID().toString();
        sdk.registerSubscribeListener(activitiesSubscriptionId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse resp, String subscribeId) {
                handleActivitiesResponse(resp, callback);
            }

            @Override
            public void onResponse(JsonResponse resp, String subscribeId) {
                handleActivitiesUpdate(resp);
            }
        });

        req.setRequestId(activitiesSubscriptionId);
        // When the page has no file, no item id is set at all, and the request goes out with only
        // the object id.
        if (page.getFile() != null) {
            req.setItemId(page.getFile().getId());
        }
        req.setObjectId(page.getObjectId());

        req.addDataItem("property", "file_activities");
        // With needComments false, page_id narrows the activities to this page. With true, no
        // page_id is sent, and only the file item id scopes the request.
        if (!needComments) {
            req.addDataItem("page_id", page.getId());
        }

        req.setSubscribe(true);

        sdk.sendLongRequest(req);
    }

    /**
     * Starts a live list of position comments. It has its own subscription id, so it runs
     * alongside the elements and activities/comments subscriptions.
     */
    @Override
    public void subscribePositionComments(final Interactor.Callback<List<BinderPositionComment>> callback) {
        unsubscribePositionComments();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");

        positionCommentsSubscriptionId = UUID.randomUUID().toString();
        sdk.registerSubscribeListener(positionCommentsSubscriptionId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse resp, String subscribeId) {
                handlePositionCommentsResponse(resp, callback);
            }

            @Override
            public void onResponse(JsonResponse resp, String subscribeId) {
                handlePositionCommentsUpdate(resp);
            }
        });

        req.setRequestId(positionCommentsSubscriptionId);
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());

        req.addDataItem("property", "page_position_comments");
        req.setSubscribe(true);

        sdk.sendLongRequest(req);
    }

    /**
     * Plain or media comment that is not a reply; delegates with replyComment null.
     */
    @Override
    public void createComment(String text, List<String> mentionedMembers, String filePath, long duration,
                              final Interactor.Callback<BinderComment> callback) {
        createComment(text, mentionedMembers, filePath, duration, null, callback);
    }

    /**
     * Builds either a create or an upload comment request. It copies any media file into the temp
     * folder, adds text, mentions and a reply link when present, and reports a BinderComment
     * carrying the returned id.
     */
    @Override
    public void createComment(String text, List<String> mentionedMembers, String filePath, long duration,
                              BinderComment replyComment, final Interactor.Callback<BinderComment> callback) {
        JsonRequest req;
        // The file path decides between a plain comment and an upload. Without a file, the text
        // must pass StringUtils.isNotEmpty, or an exception is thrown before sending.
        if (StringUtils.isEmpty(filePath)) {
            req = new JsonRequest("CREATE_PAGE_COMMENT");
        } else {
            req = new JsonRequest("UPLOAD_PAGE_COMMENT");
        }

        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());

        // With a file, the text is optional and is added only if it passes StringUtils.isNotEmpty.
        if (StringUtils.isNotEmpty(filePath)) {
            // The media copy's absolute path is sent, not the caller's path. duration is only sent
            // together with a file.
            File file = CoreFileUtil.copyFileToDirectory(filePath, SdkFactory.getBinderSdk().getResourceTempFolder());
            req.addDataItem("path", file.getAbsolutePath());
            req.addDataItem("duration", duration);
        } else if (StringUtils.isEmpty(text)) {
            // Thrown synchronously to the caller before anything is sent; the callback is not
            // called. This differs from most methods here, which log and return.
            throw new IllegalArgumentException("createComment(), <text> must not be empty!");
        }

        if (StringUtils.isNotEmpty(text)) {
            req.addDataItem("text", text);
        }

        // A null or empty mention list leaves mentioned_user_ids out entirely.
        if (mentionedMembers != null && !mentionedMembers.isEmpty()) {
            req.addDataItem("mentioned_user_ids", mentionedMembers);
        }

        if (replyComment != null) {
            // A reply is linked only by the original comment's id, sent as original_comment.
            req.addDataItem("original_comment", replyComment.getId());
        }

        if (sdk.isSendNotificationOff(page.getBinderId())) {
            req.setSilent(true);
        }

        Log.i(logTag, "createComment(), req={}", req);

        // Comment requests go through sendBytesRequest, while element, page and signature requests
        // use sendRequest.
        sdk.sendBytesRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String subscribeId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    BinderComment comment = null;
                    JsonResponseData datas = resp.getDatas();
                    if (datas != null) {
                        // The comment id comes back as item_id. Unlike element creation,
                        // commentsById is not consulted, so this object is separate from the
                        // instance the comments subscription delivers.
                        String commentId = datas.stringValueWithKey("item_id");
                        comment = new BinderComment();
                        comment.setId(commentId);
                        comment.setObjectId(page.getObjectId());
                    }
                    if (callback != null) {
                        callback.onCompleted(comment);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Creates a comment anchored at page coordinates. It always uses CREATE_PAGE_COMMENT, even
     * with a media file, and it has the same text-or-file rule and silent flag as createComment.
     * Empty text without a file throws IllegalArgumentException before sending.
     */
    @Override
    public void createPositionComment(int indexX, int indexY, String text, String filePath, long duration, List<String> mentions,
                                      final Interactor.Callback<BinderPositionComment> callback) {
        Log.i(logTag, "createPositionComment() called with: x = {}, y = {}, text = {}, mediaPath = {}, mediaLength = {}, callback = {}", indexX, indexY, text, filePath, duration, callback);
        JsonRequest req = new JsonRequest("CREATE_PAGE_COMMENT");

        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());

        if (StringUtils.isNotEmpty(filePath)) {
            File file = CoreFileUtil.copyFileToDirectory(filePath, SdkFactory.getBinderSdk().getResourceTempFolder());
            req.addDataItem("path", file.getAbsolutePath());
            req.addDataItem("duration", duration);
        } else if (StringUtils.isEmpty(text)) {
            throw new IllegalArgumentException("createComment(), <text> must not be empty!");
        }

        if (StringUtils.isNotEmpty(text)) {
            req.addDataItem("text", text);
        }

        // Coordinates are sent as given, with no range check, so negative values also go out.
        req.addDataItem("index_x", indexX);
        req.addDataItem("index_y", indexY);

        if (mentions != null && !mentions.isEmpty()) {
            req.addDataItem("mentioned_user_ids", mentions);
        }

        if (sdk.isSendNotificationOff(page.getBinderId())) {
            req.setSilent(true);
        }

        Log.i(logTag, "createPositionComment(), req={}", req);

        sdk.sendBytesRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String subscribeId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    BinderPositionComment comment = null;
                    JsonResponseData datas = resp.getDatas();
                    if (datas != null) {
                        // The new id is read from comment_id here, whereas createComment reads
                        // item_id.
                        String commentId = datas.stringValueWithKey("comment_id");
                        comment = new BinderPositionComment();
                        comment.setId(commentId);
                        comment.setObjectId(page.getObjectId());
                    }

                    if (callback != null) {
                        callback.onCompleted(comment);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Passes -1 for both coordinates, which the full overload treats as "leave the position
     * unchanged" by omitting index_x and index_y.
     */
    @Override
    public void updateComment(BinderComment comment, String text, List<String> members, Interactor.Callback<Void> callback) {
        updateComment(comment, -1, -1, text, members, callback);
    }

    /**
     * Edits an existing comment's text, mentions and optional position, always marking it
     * modified. A null comment throws IllegalArgumentException before anything is sent.
     */
    @Override
    public void updateComment(BinderComment comment, int indexX, int indexY, String text,
                              List<String> members, final Interactor.Callback<Void> callback) {
        if (comment == null) {
            throw new IllegalArgumentException("updateComment(), <comment> cannot be null!");
        }

        JsonRequest req = new JsonRequest("UPDATE_PAGE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());

        // This second setItemId replaces the page id set above, so the request's item id is the
        // comment's id.
        req.setItemId(comment.getId());
        // Empty or null text leaves the text item out; this call never sends an empty text.
        if (!StringUtils.isEmpty(text)) {
            req.addDataItem("text", text);
        }

        if (members != null && !members.isEmpty()) {
            req.addDataItem("mentioned_user_ids", members);
        }

        // Only non-negative coordinates are sent; -1 and any other negative value leave the item
        // out. For example, indexX -1 and indexY 20 send index_y 20 alone.
        if (indexX != -1 && indexX >= 0) {
            req.addDataItem("index_x", indexX);
        }

        if (indexY != -1 && indexY >= 0) {
            req.addDataItem("index_y", indexY);
        }

        // is_modified is sent as TRUE on every update, whatever else changed.
        req.addDataItem("is_modified", Boolean.TRUE);

        Log.i(logTag, "updateComment(), req={}", req);

        sdk.sendBytesRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String subscribeId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Removes one comment. A null comment throws IllegalArgumentException. The page id is the item
     * id, and the comment is named by the comment_id data item.
     */
    @Override
    public void deleteComment(BinderComment comment, final Interactor.Callback<Void> callback) {
        if (comment == null) {
            throw new IllegalArgumentException("updateComment(), <comment> cannot be null!");
        }

        JsonRequest req = new JsonRequest("DELETE_PAGE_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());

        req.addDataItem("comment_id", comment.getId());

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String subscribeId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends the rotation value unchanged as "rotate" in an UPDATE_PAGE request; no range check or
     * normalisation is done here.
     */
    @Override
    public void rotate(long rotate, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_PAGE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());

        req.addDataItem("rotate", rotate);

        Log.i(logTag, "rotate(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String subscribeId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Renames the page with UPDATE_PAGE and a new_name item. A null or empty name only logs and
     * returns, so the callback is not called.
     */
    @Override
    public void rename(String name, final Interactor.Callback<Void> callback) {
        if (StringUtils.isEmpty(name)) {
            Log.w(logTag, "<name> cannot be empty!");
            return;
        }

        JsonRequest req = new JsonRequest("UPDATE_PAGE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());

        req.addDataItem("new_name", name);

        Log.i(logTag, "rename(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String subscribeId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Asks for the page's editor lock; success reports null, and any failure code goes to onError.
     */
    @Override
    public void requestPageEditor(final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("REQUEST_PAGE_EDITOR_LOCK");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());

        Log.i(logTag, "requestPageEditor(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String subscribeId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Releases the page's editor lock with the same request shape as requestPageEditor, without
     * logging the request.
     */
    @Override
    public void removePageEditor(final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("REMOVE_PAGE_EDITOR_LOCK");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String subscribeId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Finds or creates the signee for a member on the page's file. A null member, page or file
     * only logs and returns, with no callback.
     */
    @Override
    public void createSignee(UserObject member, Interactor.Callback<BinderSignee> callback) {
        if (member == null) {
            Log.w(logTag, "createSignee: no member object!");
            return;
        }

        if (page == null || page.getFile() == null) {
            Log.w(logTag, "getSigneeByUserId: cannot get file object!");
            return;
        }

        // The create request below is sent only after a GET_SIGNEE lookup finds no signee. An
        // existing signee completes the callback without a create request.
        JsonRequest req = new JsonRequest("CREATE_SIGNATURE_SIGNEE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getFile().getId());
        req.setObjectId(page.getObjectId());

        // The email is sent only when the user id fails the StringUtils.isEmpty check. Otherwise the user id
        // identifies the signee.
        if (StringUtils.isEmpty(member.getUserId())) {
            req.addDataItem("email", member.getEmail());
        } else {
            req.addDataItem("user_id", member.getUserId());
        }

        Log.i(logTag, "createSignee: req={}", req);

        // The lookup key and value follow the same user-id-or-email rule as the create request.
        // For example, a member whose user id is "" gives key "email" and the member's email as
        // the value.
        sendCreateSigneeIfAbsent(StringUtils.isEmpty(member.getUserId()) ? "email" : "user_id",
                StringUtils.isEmpty(member.getUserId()) ? member.getEmail() : member.getUserId(),
                req, callback, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String subscribeId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    BinderSignee signee = null;
                    JsonResponseData datas = resp.getDatas();
                    if (datas != null) {
                        // The created signee's id is read from signee_id, and it is wrapped in a
                        // new BinderSignee with the page's object id.
                        String signeeId = datas.stringValueWithKey("signee_id");
                        signee = new BinderSignee();
                        signee.setId(signeeId);
                        signee.setObjectId(page.getObjectId());
                    }

                    if (callback != null) {
                        callback.onCompleted(signee);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Email-only variant. An empty email reports onError with 404 and "Email is empty", but a
     * missing page or file only logs, with no callback.
     */
    @Override
    public void createSignee(String email, final Interactor.Callback<BinderSignee> callback) {
        if (StringUtils.isEmpty(email)) {
            Log.w(logTag, "createSignee: email must not be empty!");
            if (callback != null) {
                callback.onError(404, "Email is empty");
            }
            return;
        }

        if (page == null || page.getFile() == null) {
            Log.w(logTag, "getSigneeByUserId: cannot get file object!");
            return;
        }

        // The create request below is sent only after a GET_SIGNEE lookup by email finds no
        // signee.

        JsonRequest req = new JsonRequest("CREATE_SIGNATURE_SIGNEE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getFile().getId());
        req.setObjectId(page.getObjectId());

        if (!StringUtils.isEmpty(email)) {
            req.addDataItem("email", email);
        }

        Log.i(logTag, "createSignee: req={}", req);

        // Looks up by email first; the create request is sent only when that lookup yields no
        // signee id.
        sendCreateSigneeIfAbsent("email", email, req, callback, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String subscribeId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    BinderSignee signee = null;
                    JsonResponseData datas = resp.getDatas();
                    if (datas != null) {
                        String signeeId = datas.stringValueWithKey("signee_id");
                        signee = new BinderSignee();
                        signee.setId(signeeId);
                        signee.setObjectId(page.getObjectId());
                    }

                    if (callback != null) {
                        callback.onCompleted(signee);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Assigns a signature element to a member. The signee is looked up first, created when no id
     * is found, and then the element is assigned. A null member only logs and returns.
     */
    @Override
    public void assignSignatureElementTo(BinderPageElement element, UserObject member, Interactor.Callback<Void> callback) {
        if (member == null) {
            Log.w(logTag, "assignSignatureElementTo: no signee!");
            return;
        }

        // getSigneeByUserId returns a non-null object whenever page, file and member exist; its id
        // is set later by its own response listener, so this check reads whatever id has been set
        // by the time it returns.
        BinderSignee signee = getSigneeByUserId(member);
        if (signee == null || TextUtils.isEmpty(signee.getId())) {
            // The createSignee path does its own GET_SIGNEE lookup before creating. A null signee
            // passed to onCompleted ends the chain without calling the caller's callback.
            createSignee(member, new Interactor.Callback<BinderSignee>() {
                @Override
                public void onCompleted(BinderSignee signee) {
                    Log.i(logTag, "onCompleted");
                    if (signee != null) {
                        assignElementToSignee(element, signee, callback);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(logTag, "onError: errorCode={}, message={}", errorCode, errorMsg);
                    if (callback != null) {
                        callback.onError(errorCode, errorMsg);
                    }
                }
            });
        } else {
            assignElementToSignee(element, signee, callback);
        }
    }

    /**
     * Creates a signature element of a given type from an SVG and reports it as a
     * BinderSignatureElement with the returned element_id.
     */
    @Override
    public void createSignatureElement(String svg, int type, final Interactor.Callback<BinderPageElement> callback) {
        // Only null is rejected here. The create path applies StringUtils.isEmpty to the svg instead.
        if (svg == null) {
            Log.w(logTag, "createSignatureElement: no svg tag!");
            return;
        }

        JsonRequest req = new JsonRequest("CREATE_PAGE_SIGNATURE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());
        // Uses the same silent rule as createElement: notifications off for the page's binder
        // makes the request silent.
        if (sdk.isSendNotificationOff(page.getBinderId())) {
            req.setSilent(true);
        }

        req.addDataItem("svg_tag", svg);
        req.addDataItem("type", type);

        Log.i(logTag, "createSignatureElement(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String subscribeId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    BinderSignatureElement elem = null;
                    JsonResponseData datas = resp.getDatas();
                    if (datas != null) {
                        // The id key here is element_id, whereas createElement reads item_id. The
                        // new element is not added to elementsById.
                        String id = datas.stringValueWithKey("element_id");
                        elem = new BinderSignatureElement();
                        elem.setId(id);
                        elem.setObjectId(page.getObjectId());
                    }

                    if (callback != null) {
                        callback.onCompleted(elem);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Uploads a signature resource, then on success sends a follow-up update of the element's SVG
     * and signed flag. isOffline picks between the local update and the server update. A null page
     * only logs and returns.
     */
    @Override
    public void uploadSignatureElementResource(final BinderSignatureElement element, final String svg, String name, String path,
                                               final boolean isOffline, final Interactor.Callback<Void> callback) {
        Log.i(logTag, "uploadSignatureElementResource() called with: element = {}, svgTag = {}, resourceName = {}, resourcePath = {}, isOffline = {}, callback = {}", element, svg, name, path, isOffline, callback);

        if (page == null) {
            Log.w(logTag, "uploadSignatureElementResource: <mPage> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("UPLOAD_PAGE_SIGNATURE_ELEMENT_RESOURCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());

        // Each item is sent only when non-empty. The resource path is sent as given, without the
        // temp-folder copy used by the element and comment methods.
        if (!StringUtils.isEmpty(name)) {
            req.addDataItem("resource_name", name);
        }
        if (!StringUtils.isEmpty(path)) {
            req.addDataItem("resource_path", path);
        }

        Log.i(logTag, "uploadSignatureElementResource(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String subscribeId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // The signed flag comes from element.isLocalSigned() at response time, not
                    // from a value captured when the upload started.
                    if (isOffline) {
                        sendOfflineSignatureElementUpdate(element, svg, element.isLocalSigned(), callback);
                    } else {
                        sendSignatureElementUpdate(element, svg, element.isLocalSigned(), callback);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Offline signing. Without both a resource name and path it goes straight to the local update;
     * otherwise it uploads the resource first and then does the local update. A null element only
     * logs and returns.
     */
    @Override
    public void signElementOffline(BinderSignatureElement element, String svg, String resourceName, String resourcePath, Interactor.Callback<Void> callback) {
        Log.i(logTag, "signElementOffline() called with: element = {}, svgTag = {}, resourceName = {}, resourcePath = {}, callback = {}", element, svg, resourceName, resourcePath, callback);
        if (element == null) {
            Log.w(logTag, "signElementOffline: no signature element");
            return;
        }

        // If either resource name or path fails the StringUtils.isEmpty check, no upload happens. The signed
        // flag is true only when svg is non-null and the element is locally signed.
        if (StringUtils.isEmpty(resourceName) || StringUtils.isEmpty(resourcePath)) {
            sendOfflineSignatureElementUpdate(element, svg, svg != null && element.isLocalSigned(), callback);
        } else {
            uploadSignatureElementResource(element, svg, resourceName, resourcePath, true, callback);
        }
    }

    /**
     * Online counterpart of signElementOffline; it routes to the UPDATE_PAGE_SIGNATURE_ELEMENT
     * update, directly or after the resource upload.
     */
    @Override
    public void signElement(BinderSignatureElement element, String svg, String resourceName, String resourcePath, Interactor.Callback<Void> callback) {
        Log.i(logTag, "signElement() called with: element = {}, svgTag = {}, resourceName = {}, resourcePath = {}, callback = {}", element, svg, resourceName, resourcePath, callback);
        if (element == null) {
            Log.w(logTag, "signElementOffline: no signature element");
            return;
        }

        // Here the signed flag is element.isLocalSigned() regardless of svg. A null svg makes
        // sendSignatureElementUpdate log and return without calling the callback.
        if (StringUtils.isEmpty(resourceName) || StringUtils.isEmpty(resourcePath)) {
            sendSignatureElementUpdate(element, svg, element.isLocalSigned(), callback);
        } else {
            uploadSignatureElementResource(element, svg, resourceName, resourcePath, false, callback);
        }
    }

    /**
     * Replaces a signature element's SVG and resources, with the same null guard and path-copy
     * rules as updateElement. It sends no is_signed item, and success reports null.
     */
    @Override
    public void updateSignatureElement(BinderPageElement element, String svg, List<String> names,
                                       List<String> paths, Interactor.Callback<Void> callback) {
        if (element == null || svg == null) {
            Log.w(logTag, "updateSignatureElement(), <element> or <svgTag> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("UPDATE_PAGE_SIGNATURE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(element.getId());
        req.setObjectId(page.getObjectId());

        // Both svg_tag and resource_names are always added, with resource_names possibly null;
        // resource_paths below may be empty.
        req.addDataItem("svg_tag", svg);

        req.addDataItem("resource_names", names);

        List<String> resources = new ArrayList<>();
        if (paths != null) {
            for (String filePath : paths) {
                if (!StringUtils.isEmpty(filePath)) {
                    File file = CoreFileUtil.copyFileToDirectory(filePath, SdkFactory.getBinderSdk().getResourceTempFolder());
                    resources.add(file.getAbsolutePath());
                }
            }
        }

        req.addDataItem("resource_paths", resources);

        Log.i(logTag, "updateSignatureElement(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String subscribeId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Removes a signature element's assignment; the element id is the item id. A null element or
     * page only logs and returns.
     */
    @Override
    public void unassignSignatureElement(BinderPageElement element, Interactor.Callback<Void> callback) {
        if (element == null) {
            Log.w(logTag, "unassignSignatureElement: no element!");
            return;
        }

        if (page == null) {
            Log.w(logTag, "unassignSignatureElement: <mPage> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("UNASSIGN_PAGE_SIGNATURE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(element.getId());
        req.setObjectId(page.getObjectId());

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String subscribeId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Starts page-level events (vector updated, page updated, page deleted), which go to the init
     * callback. onExecute is left empty, so the immediate result of the request is ignored and
     * only later events are handled.
     */
    @Override
    public void subscribe() {
        JsonRequest req = new JsonRequest("SUBSCRIBE_BOARD_PAGE");

        if (StringUtils.isEmpty(pageSubscriptionId)) {
            pageSubscriptionId = UUID.randomUUID().toString();
            sdk.registerSubscribeListener(pageSubscriptionId, new MxBinderSdk.OnSubscribeListener() {
                @Override
                public void onExecute(JsonResponse resp, String subscribeId) {
                }

                @Override
                public void onResponse(JsonResponse resp, String subscribeId) {
                    handlePageUpdate(resp);
                }
            });
        }

        // When StringUtils.isEmpty(pageSubscriptionId) is false, the existing id is reused here, so repeated
        // subscribe calls share one registered listener.
        req.setRequestId(pageSubscriptionId);
        // The page is read only after the listener is set up, so a null page fails here with the
        // listener already registered.
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());

        Log.i(logTag, "subscribe(), req={}", req);

        sdk.sendLongRequest(req);
    }

    /**
     * Cleanup order: elements, then the shared activities/comments subscription, then position
     * comments, then the page subscription. Each helper checks StringUtils.isNotEmpty on its id, so calling cleanup
     * twice does nothing more for ids already cleared to null.
     */
    @Override
    public void cleanup() {
        unsubscribeElements();

        unsubscribeActivities();

        unsubscribePositionComments();

        unsubscribePage();
    }

    /**
     * Sends UNSUBSCRIBE_BOARD_PAGE and then drops the local listener. The request has no response
     * listener, so its outcome is not handled. It is sent even when subscribe was never called.
     */
    private void unsubscribePage() {
        // With no page, it returns before the unregister step, so an existing page listener stays
        // registered.
        if (page == null) {
            Log.w(logTag, "unsubscribe(), no page object!");
            return;
        }

        JsonRequest req = new JsonRequest("UNSUBSCRIBE_BOARD_PAGE");

        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());

        Log.i(logTag, "unsubscribe(), req={}", req);

        sdk.sendRequest(req, null);

        if (StringUtils.isNotEmpty(pageSubscriptionId)) {
            sdk.unregisterSubscribeListener(pageSubscriptionId);
            pageSubscriptionId = null;
        }
    }

    /**
     * Sends LOCAL_UPDATE_SIGNATURE_ELEMENT with the element id as item id. A null element or page
     * only logs and returns, with no callback.
     */
    private void sendOfflineSignatureElementUpdate(BinderPageElement element, String svg, boolean isSigned,
                                                   final Interactor.Callback<Void> callback) {
        Log.i(logTag, "updateSignatureElementOffline() called with: element = {}, svgTag = {}, isSigned = {}, callback = {}", element, svg, isSigned, callback);
        if (element == null) {
            Log.w(logTag, "updateSignatureElementOffline: no page element!");
            return;
        }

        if (page == null) {
            Log.w(logTag, "uploadSignatureElementResource: <mPage> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("LOCAL_UPDATE_SIGNATURE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(element.getId());
        req.setObjectId(page.getObjectId());

        // In the offline update, svg_tag is sent only when StringUtils.isEmpty(svg) is false, while is_signed is
        // always sent.
        if (!StringUtils.isEmpty(svg)) {
            req.addDataItem("svg_tag", svg);
        }

        req.addDataItem("is_signed", isSigned);

        Log.i(logTag, "updateSignatureElementOffline: req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String subscribeId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Sends UPDATE_PAGE_SIGNATURE_ELEMENT with svg_tag and is_signed both always present. A null
     * svg only logs and returns, while "" is sent as an empty tag.
     */
    private void sendSignatureElementUpdate(BinderPageElement element, String svg, boolean isSigned,
                                            final Interactor.Callback<Void> callback) {
        Log.i(logTag, "updateSignatureElement() called with: element = {}, svgTag = {}, isLocalSigned = {}, callback = {}", element, svg, isSigned, callback);

        if (element == null || svg == null) {
            Log.w(logTag, "updateSignatureElement(), <element> or <svgTag> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("UPDATE_PAGE_SIGNATURE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(element.getId());
        req.setObjectId(page.getObjectId());

        req.addDataItem("svg_tag", svg);

        req.addDataItem("is_signed", isSigned);

        Log.i(logTag, "updateSignatureElement(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String subscribeId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {

                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Handles change events for the page subscription. Each entry of the "event" list is
     * dispatched by its name in order, so one response can trigger several callbacks. Unknown
     * names and non-success responses are ignored.
     */
    private void handlePageUpdate(JsonResponse resp) {
        if (resp == null) {
            Log.w(logTag, "handlePageUpdated(), no response content!");
            return;
        }

        if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData event = resp.getDatas();
            if (event != null) {
                List<JsonResponseData> items = event.datasWithKey("event");
                if (items != null) {
                    for (JsonResponseData item : items) {
                        String eventName = item.stringValueWithKey("name");
                        if ("PAGE_VECTOR_UPDATED".equals(eventName)) {
                            if (this.callback != null) {
                                callback.onPageVectorUpdated();
                            }
                        } else if ("PAGE_UPDATED".equals(eventName)) {
                            if (this.callback != null) {
                                callback.onPageUpdated();
                            }
                        } else if ("PAGE_DELETED".equals(eventName)) {
                            if (this.callback != null) {
                                callback.onPageDeleted();
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the initial element list in server order. Each cached instance is reused, and a new
     * one is made and cached for each unseen id. A non-success response goes to the subscription
     * callback's onError. Missing data gives an empty list, not an error.
     */
    private void handleElementsResponse(JsonResponse resp, Interactor.Callback<List<BinderPageElement>> callback) {
        if (resp == null) {
            Log.w(logTag, "handleElementsResponse(), no response content!");
            return;
        }

        if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderPageElement> elements = new ArrayList<>();
            JsonResponseData datas = resp.getDatas();
            if (datas != null) {
                List<JsonResponseData> elems = datas.datasWithKey("elements");
                if (elems != null) {
                    for (JsonResponseData data : elems) {
                        // A repeated id maps to the same cached instance, so that instance appears
                        // twice in the returned list.
                        String id = data.stringValueWithKey("id");
                        BinderPageElement elem = elementsById.get(id);
                        if (elem == null) {
                            elem = new BinderPageElement();
                            elem.setId(id);
                            elem.setObjectId(page.getObjectId());
                            elementsById.put(id, elem);
                        }
                        elements.add(elem);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(elements);
            }
        } else {
            if (callback != null) {
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        }
    }

    /**
     * Applies element change events to elementsById and reports them to the page-level callback
     * from init. Non-success responses are ignored without any callback.
     */
    private void handleElementsUpdate(JsonResponse resp) {
        if (resp == null) {
            Log.w(logTag, "handleElementsUpdate(), no response content!");
            return;
        }

        if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderPageElement> elemsUpdated = new ArrayList<>();
            List<BinderPageElement> elemsCreated = new ArrayList<>();
            List<BinderPageElement> elemsDeleted = new ArrayList<>();

            JsonResponseData datas = resp.getDatas();
            if (datas != null) {
                List<JsonResponseData> elems = datas.datasWithKey("elements");
                if (elems != null) {
                    for (JsonResponseData data : elems) {
                        String id = data.stringValueWithKey("id");
                        String operation = data.stringValueWithKey("operation");
                        // ADD reuses a cached instance when the id is known. UPDATE is reported
                        // only for cached ids, and an unknown id is dropped. DELETE removes the
                        // entry and reports it only if it was cached.
                        if ("ADD".equals(operation)) {
                            BinderPageElement elem = elementsById.get(id);
                            if (elem == null) {
                                elem = new BinderPageElement();
                                elem.setId(id);
                                elem.setObjectId(page.getObjectId());
                                elementsById.put(id, elem);
                            }
                            elemsCreated.add(elem);
                        } else if ("UPDATE".equals(operation)) {
                            BinderPageElement elem = elementsById.get(id);
                            if (elem != null) {
                                elemsUpdated.add(elem);
                            }
                        } else if ("DELETE".equals(operation)) {
                            BinderPageElement elem = elementsById.remove(id);
                            if (elem != null) {
                                elemsDeleted.add(elem);
                            }
                        }
                    }
                }
            }

            // Lists are reported as created, then updated, then deleted, each only when non-empty.
            // For example, ADD a, UPDATE x (unknown) and DELETE c (cached) give
            // onPageElementsCreated([a]) and onPageElementsDeleted([c]).
            if (callback != null) {
                if (!elemsCreated.isEmpty()) {
                    callback.onPageElementsCreated(elemsCreated);
                }

                if (!elemsUpdated.isEmpty()) {
                    callback.onPageElementsUpdated(elemsUpdated);
                }

                if (!elemsDeleted.isEmpty()) {
                    callback.onPageElementsDeleted(elemsDeleted);
                }
            }
        }
    }

    /**
     * Only removes the local listener and forgets the id; no request is sent. A null or empty id
     * makes it do nothing, so repeated calls are harmless.
     */
    private void unsubscribeElements() {
        if (StringUtils.isNotEmpty(elementsSubscriptionId)) {
            sdk.unregisterSubscribeListener(elementsSubscriptionId);
            elementsSubscriptionId = null;
        }
    }

    /**
     * Builds the initial comment list from "page_comments" in server order, reusing or adding
     * cached BinderComment instances. It follows the same success, error and empty-data rules as
     * handleElementsResponse.
     */
    private void handleCommentsResponse(JsonResponse resp, Interactor.Callback<List<BinderComment>> callback) {
        if (resp == null) {
            Log.w(logTag, "handleCommentsResponse(), no response content!");
            return;
        }

        if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderComment> comments = new ArrayList<>();
            JsonResponseData datas = resp.getDatas();
            if (datas != null) {
                List<JsonResponseData> datumList = datas.datasWithKey("page_comments");
                if (datumList != null) {
                    for (JsonResponseData data : datumList) {
                        String id = data.stringValueWithKey("id");
                        BinderComment comment = commentsById.get(id);
                        if (comment == null) {
                            comment = new BinderComment();
                            comment.setId(id);
                            comment.setObjectId(page.getObjectId());
                            commentsById.put(id, comment);
                        }
                        comments.add(comment);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(comments);
            }
        } else {
            if (callback != null) {
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        }
    }

    /**
     * Same ADD/UPDATE/DELETE handling as handleElementsUpdate, applied to commentsById and
     * reported through the page-comments callbacks in created, updated, deleted order.
     */
    private void handleCommentsUpdate(JsonResponse resp) {
        if (resp == null) {
            Log.w(logTag, "handleCommentsUpdate(), no response content!");
            return;
        }

        if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderComment> comments = new ArrayList<>();
            List<BinderComment> commentsCreated = new ArrayList<>();
            List<BinderComment> commentsDeleted = new ArrayList<>();

            JsonResponseData datas = resp.getDatas();
            if (datas != null) {
                List<JsonResponseData> datumList = datas.datasWithKey("page_comments");
                if (datumList != null) {
                    for (JsonResponseData data : datumList) {
                        String id = data.stringValueWithKey("id");
                        String operation = data.stringValueWithKey("operation");
                        // UPDATE reaches the "comments" list only for ids already cached; a DELETE
                        // for an unknown id is not reported.
                        if ("ADD".equals(operation)) {
                            BinderComment comment = commentsById.get(id);
                            if (comment == null) {
                                comment = new BinderComment();
                                comment.setId(id);
                                comment.setObjectId(page.getObjectId());
                                commentsById.put(id, comment);
                            }
                            commentsCreated.add(comment);
                        } else if ("UPDATE".equals(operation)) {
                            BinderComment comment = commentsById.get(id);
                            if (comment != null) {
                                comments.add(comment);
                            }
                        } else if ("DELETE".equals(operation)) {
                            BinderComment comment = commentsById.remove(id);
                            if (comment != null) {
                                commentsDeleted.add(comment);
                            }
                        }
                    }
                }
            }

            if (callback != null) {
                if (!commentsCreated.isEmpty()) {
                    callback.onPageCommentsCreated(commentsCreated);
                }

                if (!comments.isEmpty()) {
                    callback.onPageCommentsUpdated(comments);
                }

                if (!commentsDeleted.isEmpty()) {
                    callback.onPageCommentsDeleted(commentsDeleted);
                }
            }
        }
    }

    /**
     * Removes the listener for whichever of the comments or activities subscriptions was last
     * started, because both store their id in activitiesSubscriptionId.
     */
    private void unsubscribeActivities() {
        if (StringUtils.isNotEmpty(activitiesSubscriptionId)) {
            sdk.unregisterSubscribeListener(activitiesSubscriptionId);
            activitiesSubscriptionId = null;
        }
    }

    /**
     * Builds the initial activity feed from "file_activities", reusing or adding cached BinderFeed
     * instances in server order. Non-success goes to the subscription callback's onError.
     */
    private void handleActivitiesResponse(JsonResponse resp, Interactor.Callback<List<BinderFeed>> callback) {
        if (resp == null) {
            Log.w(logTag, "handleActivitisResponse(), no response content!");
            return;
        }

        if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFeed> activities = new ArrayList<>();
            JsonResponseData datas = resp.getDatas();
            if (datas != null) {
                List<JsonResponseData> datumList = datas.datasWithKey("file_activities");
                if (datumList != null) {
                    for (JsonResponseData data : datumList) {
                        String id = data.stringValueWithKey("id");
                        BinderFeed feed = feedsById.get(id);
                        if (feed == null) {
                            feed = new BinderFeed();
                            feed.setId(id);
                            feed.setObjectId(page.getObjectId());
                            feedsById.put(id, feed);
                        }
                        activities.add(feed);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(activities);
            }
        } else {
            if (callback != null) {
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        }
    }

    /**
     * Applies file_activities ADD/UPDATE/DELETE events to feedsById and reports them through the
     * page-activities callbacks. It has the same unknown-id and empty-list rules as the element
     * handler.
     */
    private void handleActivitiesUpdate(JsonResponse resp) {
        if (resp == null) {
            Log.w(logTag, "handleCommentsUpdate(), no response content!");
            return;
        }

        if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFeed> update = new ArrayList<>();
            List<BinderFeed> created = new ArrayList<>();
            List<BinderFeed> deleted = new ArrayList<>();

            JsonResponseData datas = resp.getDatas();
            if (datas != null) {
                List<JsonResponseData> datumList = datas.datasWithKey("file_activities");
                if (datumList != null) {
                    for (JsonResponseData data : datumList) {
                        String id = data.stringValueWithKey("id");
                        String operation = data.stringValueWithKey("operation");
                        if ("ADD".equals(operation)) {
                            BinderFeed feed = feedsById.get(id);
                            if (feed == null) {
                                feed = new BinderFeed();
                                feed.setId(id);
                                feed.setObjectId(page.getObjectId());
                                feedsById.put(id, feed);
                            }
                            created.add(feed);
                        } else if ("UPDATE".equals(operation)) {
                            BinderFeed feed = feedsById.get(id);
                            if (feed != null) {
                                update.add(feed);
                            }
                        } else if ("DELETE".equals(operation)) {
                            BinderFeed feed = feedsById.remove(id);
                            if (feed != null) {
                                deleted.add(feed);
                            }
                        }
                    }
                }
            }

            if (callback != null) {
                if (!created.isEmpty()) {
                    callback.onPageActivitiesCreated(created);
                }

                if (!update.isEmpty()) {
                    callback.onPageActivitiesUpdated(update);
                }

                if (!deleted.isEmpty()) {
                    callback.onPageActivitiesDeleted(deleted);
                }
            }
        }
    }

    /**
     * Removes the position-comments listener and clears its id; it does nothing when no id is
     * stored.
     */
    private void unsubscribePositionComments() {
        if (StringUtils.isNotEmpty(positionCommentsSubscriptionId)) {
            sdk.unregisterSubscribeListener(positionCommentsSubscriptionId);
            positionCommentsSubscriptionId = null;
        }
    }

    /**
     * Builds the initial position-comment list from "page_position_comments", reusing or adding
     * cached instances in server order.
     */
    private void handlePositionCommentsResponse(JsonResponse resp, Interactor.Callback<List<BinderPositionComment>> callback) {
        if (resp == null) {
            Log.w(logTag, "handlePositionCommentsResponse(), no response content!");
            return;
        }

        if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderPositionComment> comments = new ArrayList<>();
            JsonResponseData datas = resp.getDatas();
            if (datas != null) {
                List<JsonResponseData> datumList = datas.datasWithKey("page_position_comments");
                if (datumList != null) {
                    for (JsonResponseData data : datumList) {
                        String id = data.stringValueWithKey("id");
                        BinderPositionComment comment = positionCommentsById.get(id);
                        if (comment == null) {
                            comment = new BinderPositionComment();
                            comment.setId(id);
                            comment.setObjectId(page.getObjectId());
                            positionCommentsById.put(id, comment);
                        }
                        comments.add(comment);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(comments);
            }
        } else {
            if (callback != null) {
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        }
    }

    /**
     * Applies position-comment change events to positionCommentsById and reports them to the init
     * callback in created, updated, deleted order. UPDATE for unknown ids is dropped.
     */
    private void handlePositionCommentsUpdate(JsonResponse resp) {
        if (resp == null) {
            Log.w(logTag, "handlePositionCommentsUpdate(), no response content!");
            return;
        }

        if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderPositionComment> comments = new ArrayList<>();
            List<BinderPositionComment> commentsCreated = new ArrayList<>();
            List<BinderPositionComment> commentsDeleted = new ArrayList<>();

            JsonResponseData datas = resp.getDatas();
            if (datas != null) {
                List<JsonResponseData> datumList = datas.datasWithKey("page_position_comments");
                if (datumList != null) {
                    for (JsonResponseData data : datumList) {
                        String id = data.stringValueWithKey("id");
                        String operation = data.stringValueWithKey("operation");
                        if ("ADD".equals(operation)) {
                            BinderPositionComment comment = positionCommentsById.get(id);
                            if (comment == null) {
                                comment = new BinderPositionComment();
                                comment.setId(id);
                                comment.setObjectId(page.getObjectId());
                                positionCommentsById.put(id, comment);
                            }
                            commentsCreated.add(comment);
                        } else if ("UPDATE".equals(operation)) {
                            BinderPositionComment comment = positionCommentsById.get(id);
                            if (comment != null) {
                                comments.add(comment);
                            }
                        } else if ("DELETE".equals(operation)) {
                            BinderPositionComment comment = positionCommentsById.remove(id);
                            if (comment != null) {
                                commentsDeleted.add(comment);
                            }
                        }
                    }
                }
            }

            if (this.callback != null) {
                if (!commentsCreated.isEmpty()) {
                    this.callback.onPositionCommentsCreated(commentsCreated);
                }

                if (!comments.isEmpty()) {
                    this.callback.onPositionCommentsUpdated(comments);
                }

                if (!commentsDeleted.isEmpty()) {
                    this.callback.onPositionCommentsDeleted(commentsDeleted);
                }
            }
        }
    }

    /**
     * Query {@link BinderSignee} information according to {@code user}.
     * The returned signee's id is filled in once the response arrives.
     */
    private BinderSignee getSigneeByUserId(UserObject user) {
        // Both guards return null, and only in these cases do callers see null instead of an
        // object whose id may not be set yet.
        if (page == null || page.getFile() == null) {
            Log.w(logTag, "getSigneeByUserId: cannot get file object!");
            return null;
        }

        if (user == null) {
            Log.w(logTag, "getSigneeByUserId: <member> cannot be null!");
            return null;
        }

        // Made final so the response listener can fill in the same object that is returned below.
        final BinderSignee signee = new BinderSignee();

        JsonRequest req = new JsonRequest("GET_SIGNEE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getFile().getId());
        req.setObjectId(page.getObjectId());

        // The lookup uses the email only when the user id fails the StringUtils.isEmpty check, matching the rule
        // createSignee uses.
        if (StringUtils.isEmpty(user.getUserId())) {
            req.addDataItem("email", user.getEmail());
        } else {
            req.addDataItem("user_id", user.getUserId());
        }

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String subscribeId) {
                // On failure nothing is logged and the id stays unset; with success but no data,
                // only a warning is logged.
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData datas = resp.getDatas();
                    if (datas != null) {
                        String id = datas.stringValueWithKey("signee_id");
                        signee.setId(id);
                        signee.setObjectId(page.getObjectId());
                    } else {
                        Log.w(logTag, "onResponse: no data!");
                    }
                }
            }
        });

        // Returned right after the request is sent, independent of the listener.
        return signee;
    }

    /**
     * Two-step find-or-create. A GET_SIGNEE request with the given key and value runs first. A
     * non-empty signee_id completes the callback directly with a new BinderSignee, and anything
     * else sends the prepared create request with its own listener.
     */
    private void sendCreateSigneeIfAbsent(String key, String value, final JsonRequest createReq,
                                          final Interactor.Callback<BinderSignee> callback,
                                          final MxBinderSdk.OnResponseListener createListener) {
        JsonRequest req = new JsonRequest("GET_SIGNEE");
        req.setRequestId(UUID.randomUUID().toString());
        // Reads page.getFile() with no null check; both createSignee overloads confirm the page
        // and file exist before calling.
        req.setItemId(page.getFile().getId());
        req.setObjectId(page.getObjectId());

        req.addDataItem(key, value);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String subscribeId) {
                // A failed lookup, missing data and an empty signee_id are all treated as
                // "absent", so each leads to the create request rather than an error.
                JsonResponseData datas = resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS ? resp.getDatas() : null;
                String id = datas != null ? datas.stringValueWithKey("signee_id") : null;
                if (!TextUtils.isEmpty(id)) {
                    Log.i(logTag, "No need to create signee as it was existed.");
                    BinderSignee signee = new BinderSignee();
                    signee.setId(id);
                    signee.setObjectId(page.getObjectId());
                    callback.onCompleted(signee);
                } else {
                    sdk.sendRequest(createReq, createListener);
                }
            }
        });
    }

    /**
     * Sends ASSIGN_PAGE_SIGNATURE_ELEMENT with the element id as item id and the signee's id as
     * signee_id. A null element, signee or page only logs and returns, so the callback is not
     * called.
     */
    private void assignElementToSignee(BinderPageElement element, BinderSignee signee, final Interactor.Callback<Void> callback) {
        if (element == null) {
            Log.w(logTag, "assignSignatureElementTo: no element!");
            return;
        }

        if (signee == null) {
            Log.w(logTag, "assignSignatureElementTo: no signee!");
            return;
        }

        if (page == null) {
            Log.w(logTag, "assignSignatureElementTo: <mPage> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("ASSIGN_PAGE_SIGNATURE_ELEMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(element.getId());
        req.setObjectId(page.getObjectId());

        // The signee's id is sent as is, even when the GET_SIGNEE response has not filled it in
        // yet.
        req.addDataItem("signee_id", signee.getId());

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String subscribeId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }
}
