package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class BinderSearchInteractorImpl implements BinderSearchInteractor {
    private final static String LOG_TAG = "BinderSearchInteractorImpl";

    private MxBinderSdk binderSdk;

    /**
     * The SDK is fetched once from SdkFactory when the object is built and reused for every
     * search.
     */
    public BinderSearchInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
    }

    @Override
    public <T extends EntityBase> void search(String query, T obj, OnSearchCallback cb) {
        // The short form asks for the first page, starting at index 0 with up to 100 results.
        search(query, obj, 0, 100, cb);
    }

    @Override
    public <T extends EntityBase> void search(final String query, final T obj, int from, int countOnce, final OnSearchCallback cb) {
        // Any other EntityBase subtype, or a null obj, leaves objId null and ends in the early
        // return below.
        String objId = null;
        if (obj instanceof UserBinder) {
            objId = ((UserBinder) obj).getBinderId();
        } else if (obj instanceof BinderObject) {
            objId = obj.getObjectId();
        }

        // With no id the method logs and returns without sending a request and without calling cb.
        if (StringUtils.isEmpty(objId)) {
            Log.w(LOG_TAG, "search(), no object!");
            return;
        }

        JsonRequest req = new JsonRequest("SEARCH_BOARD_CONTENT");
        // A fresh random UUID gives each request its own id.
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(objId);
        req.addDataItem("keyword", query);
        // from and countOnce are sent unchanged; the short overload sends 0 and 100.
        req.addDataItem("from_index", from);
        req.addDataItem("size", countOnce);

        // objId is assigned in more than one place, so it is not effectively final and cannot be
        // captured by the anonymous listener; this final copy is captured instead.
        final String objectId = objId;
        Log.i(LOG_TAG, "search(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                if (resp.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // All four lists are created up front, so the callback receives empty lists,
                    // never null, when a section or the whole data block is missing.
                    List<BinderFeed> foundFeeds = new ArrayList<>();
                    List<BinderPage> foundPages = new ArrayList<>();
                    List<BinderFile> foundFiles = new ArrayList<>();
                    List<BinderTodo> foundTodos = new ArrayList<>();

                    JsonResponseData data = resp.getDatas();
                    if (data != null) {
                        List<JsonResponseData> feeds = data.datasWithKey("feeds");
                        if (feeds != null) {
                            for (JsonResponseData f : feeds) {
                                String uid = f.stringValueWithKey("id");
                                // Each hit becomes a new entity, not a cached one, with only its
                                // id and object id set.
                                BinderFeed feed = new BinderFeed();
                                feed.setId(uid);
                                feed.setObjectId(objectId);
                                foundFeeds.add(feed);
                            }
                        }

                        List<JsonResponseData> pages = data.datasWithKey("pages");
                        if (pages != null) {
                            for (JsonResponseData p : pages) {
                                String uid = p.stringValueWithKey("id");
                                BinderPage page = new BinderPage();
                                page.setId(uid);
                                page.setObjectId(objectId);
                                foundPages.add(page);
                            }
                        }

                        List<JsonResponseData> files = data.datasWithKey("files");
                        if (files != null) {
                            for (JsonResponseData f : files) {
                                String uid = f.stringValueWithKey("id");
                                BinderFile file = new BinderFile();
                                file.setId(uid);
                                file.setObjectId(objectId);
                                foundFiles.add(file);
                            }
                        }

                        List<JsonResponseData> todos = data.datasWithKey("todos");
                        if (todos != null) {
                            for (JsonResponseData t : todos) {
                                String uid = t.stringValueWithKey("id");
                                BinderTodo todo = new BinderTodo();
                                todo.setId(uid);
                                todo.setObjectId(objectId);
                                foundTodos.add(todo);
                            }
                        }
                    }

                    if (cb != null) {
                        cb.onSearchRequestSuccess(foundFeeds, foundPages, foundFiles, foundTodos, query);
                    }
                } else {
                    if (cb != null) {
                        // Failures pass the server's error code and description to the callback.
                        cb.onSearchRequestFailed(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }
}
