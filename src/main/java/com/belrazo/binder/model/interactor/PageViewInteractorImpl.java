package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class PageViewInteractorImpl implements PageViewInteractor {

    private static final String TAG = PageViewInteractorImpl.class.getSimpleName();

    private MxBinderSdk binderSdk;
    /**
     * Cache of files by id, shared by the first folder list and pushed updates. An entry is added
     * the first time its id is seen and removed only on a DELETE push; cleanup and resubscribing
     * leave it as it is.
     */
    private Map<String, BinderFile> filesById;
    /**
     * Cache of pages by id, filled from the signature-file page list and from PAGE_CREATE pushes,
     * and removed from only on PAGE_DELETE.
     */
    private Map<String, BinderPage> pagesById;
    private BinderObject binderObject;
    /**
     * Id of the current subscription, or null when there is none. The same value is both the
     * listener's key and the long request's id.
     */
    private String subscribeId;
    /**
     * Receives batched change notifications from handlePagesUpdate. If it is null, pushed changes
     * still update the caches but no one is told.
     */
    private BinderFileFolderInteractor.OnBinderFilePageCallback pageCallback;

    public PageViewInteractorImpl() {
        binderSdk = SdkFactory.getBinderSdk();
        filesById = new HashMap<>();
        pagesById = new HashMap<>();
    }

    @Override
    public void subscribePages(BinderFolder folder, final Callback<List<EntityBase>> callback) {
        // Only one subscription is kept at a time. Without this step the previous listener would
        // stay registered under its old id.
        unsubscribePages();

        final JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        subscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {

            // onExecute carries the first file list for the caller; onResponse carries later
            // pushes, which go to the pageCallback rather than to this callback.
            @Override
            public void onExecute(JsonResponse resp, String reqId) {
                handleFilesResponse(resp, callback);
            }

            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                handlePagesUpdate(resp);
            }
        });
        req.setRequestId(subscribeId);
        // With a null folder no item id is set, so the request names only the binder object.
        if (folder != null) {
            req.setItemId(folder.getId());
        }
        // Throws NullPointerException if init has not supplied a binder object.
        req.setObjectId(binderObject.getObjectId());
        req.setSubscribe(true);
        req.addDataItem("property", "files");
        Log.i(TAG, "subscribePages(), req={}", req);
        binderSdk.sendLongRequest(req);
    }

    /**
     * Builds the file list from the "data" string array of file ids. Each id reuses its cached
     * file, or else a placeholder is made with only the id and object id and then cached. For
     * example, with data ["a","b"] and only "a" cached, the result is [cachedA, newB], and "b" is
     * cached from then on. Missing data gives an empty list. A null response returns without
     * calling the callback at all.
     */
    private void handleFilesResponse(JsonResponse resp, final Callback<List<EntityBase>> callback) {
        if (resp == null) {
            Log.w(TAG, "handlePagesResponse(), no response content!");
            return;
        }

        JsonResponse.ResponseCodeType codeType = resp.getCodeType();
        if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
            List<EntityBase> items = new ArrayList<>();
            String[] fileIds = resp.stringArrayValueWithKey("data");
            if (fileIds != null) {
                for (String fileId : fileIds) {
                    BinderFile binderFile = filesById.get(fileId);
                    if (binderFile == null) {
                        binderFile = new BinderFile();
                        binderFile.setId(fileId);
                        binderFile.setObjectId(binderObject.getObjectId());
                        filesById.put(fileId, binderFile);
                    }
                    items.add(binderFile);
                }
            }

            if (callback != null) {
                callback.onCompleted(items);
            }
        } else {
            if (callback != null) {
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        }
    }

    /**
     * Works like handleFilesResponse, but reads "pages" as an array of objects and takes each page
     * id from its "id" key.
     */
    private void handlePagesResponse(JsonResponse resp, final Callback<List<BinderPage>> callback) {
        if (resp == null) {
            Log.w(TAG, "handlePagesResponse(), no response content!");
            return;
        }

        JsonResponse.ResponseCodeType codeType = resp.getCodeType();
        if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderPage> items = new ArrayList<>();
            JsonResponseData datas = resp.getDatas();
            if (datas != null) {
                List<JsonResponseData> pages = datas.datasWithKey("pages");
                if (pages != null) {
                    for (JsonResponseData data : pages) {
                        String pageId = data.stringValueWithKey("id");
                        BinderPage binderPage = pagesById.get(pageId);
                        if (binderPage == null) {
                            binderPage = new BinderPage();
                            binderPage.setId(pageId);
                            binderPage.setObjectId(binderObject.getObjectId());
                            pagesById.put(pageId, binderPage);
                        }
                        items.add(binderPage);
                    }
                }
            }

            if (callback != null) {
                callback.onCompleted(items);
            }
        } else {
            if (callback != null) {
                callback.onError(resp.getErrorCode(), resp.getErrorDescription());
            }
        }
    }

    @Override
    public void subscribePages(SignatureFile file, final Callback<List<BinderPage>> callback) {
        // A null file returns at once: no callback is invoked, and any earlier subscription stays
        // active.
        if (file == null) {
            Log.w(TAG, "subscribePages: no signature file");
            return;
        }

        unsubscribePages();

        final JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        subscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(subscribeId, new MxBinderSdk.OnSubscribeListener() {

            @Override
            public void onExecute(JsonResponse resp, String reqId) {
                // Unlike the folder subscription, later pushes here go to handleSubscribeResponse,
                // not to handlePagesUpdate.
                handlePagesResponse(resp, callback);
            }

            @Override
            public void onResponse(JsonResponse resp, String reqId) {
                handleSubscribeResponse(resp);
            }
        });
        req.setRequestId(subscribeId);
        req.setItemId(file.getId());
        req.setObjectId(binderObject.getObjectId());
        req.setSubscribe(true);
        // Asks for "pages" rather than "files"; the rest of the request matches the folder form.
        req.addDataItem("property", "pages");
        Log.i(TAG, "subscribePages(), req={}", req);
        binderSdk.sendLongRequest(req);
    }

    /**
     * Applies one pushed change set. Each entry in "files" has an "operation" that sorts it into
     * one of six lists; operations not matched here are ignored. The pageCallback is notified only
     * after the whole array has been processed.
     */
    private void handlePagesUpdate(JsonResponse resp) {
        if (resp == null) {
            Log.w(TAG, "handlePagesUpdate(), no response content!");
            return;
        }
        Log.d(TAG, "handlePagesUpdate(),  response = {}", resp);
        JsonResponse.ResponseCodeType codeType = resp.getCodeType();
        if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData datas = resp.getDatas();

            // Each list stays null until its first entry, so an operation with no matching entries
            // produces no notification.
            List<BinderFile> createdFiles = null;
            List<BinderFile> updatedFiles = null;
            List<BinderFile> deletedFiles = null;
            List<BinderPage> createdPages = null;
            List<BinderPage> updatedPages = null;
            List<BinderPage> deletedPages = null;

            List<JsonResponseData> files = (datas != null) ? datas.datasWithKey("files") : null;
            if (files != null) {
                for (JsonResponseData data : files) {
                    String fileId = data.stringValueWithKey("id");
                    String op = data.stringValueWithKey("operation");
                    if ("ADD".equals(op)) {
                        // ADD and PAGE_CREATE build and cache an entity when none is cached, so a
                        // later UPDATE or DELETE for that id finds it.
                        BinderFile createdFile = filesById.get(fileId);
                        if (createdFile == null) {
                            createdFile = new BinderFile();
                            createdFile.setId(fileId);
                            createdFile.setObjectId(binderObject.getObjectId());
                            filesById.put(fileId, createdFile);
                        }

                        if (createdFiles == null) {
                            createdFiles = new ArrayList<>();
                        }
                        createdFiles.add(createdFile);
                    } else if ("UPDATE".equals(op)) {
                        BinderFile updatedFile = filesById.get(fileId);
                        if (updatedFile != null) {
                            if (updatedFiles == null) {
                                updatedFiles = new ArrayList<>();
                            }
                            updatedFiles.add(updatedFile);

                            // An upload event maps each upload_status string to a fixed convert
                            // status code; progress is copied only while uploading, and DONE
                            // forces it to 100. A FILE_CONVERT_STATUS_CHANGED event copies the
                            // server's integer as it is.
                            JsonResponseData event = data.dataWithKey("event");
                            if (event != null) {
                                String eventName = event.stringValueWithKey("name");
                                if ("FILE_UPLOAD".equals(eventName)) {
                                    String status = event.stringValueWithKey("upload_status");
                                    if ("UPLOADING".equals(status)) {
                                        float progress = (float) event.doubleValueWithKey("progress");
                                        updatedFile.setConvertStatus(10);
                                        updatedFile.setFileUploadProgress(progress);
                                    } else if ("DONE".equals(status)) {
                                        updatedFile.setConvertStatus(30);
                                        updatedFile.setFileUploadProgress(100.0f);
                                    } else if ("ERROR".equals(status)) {
                                        updatedFile.setConvertStatus(40);
                                    } else if ("CONVERT_INVALID_PASSWORD".equals(status)) {
                                        updatedFile.setConvertStatus(80);
                                    }
                                } else if ("FILE_CONVERT_STATUS_CHANGED".equals(eventName)) {
                                    int status = event.intValueWithKey("file_convert_status");
                                    updatedFile.setConvertStatus(status);
                                }
                            }
                        }
                    } else if ("DELETE".equals(op)) {
                        // DELETE removes the file from the cache, so a later UPDATE for that id is
                        // ignored. An unknown id is not reported.
                        BinderFile file = filesById.remove(fileId);
                        if (file != null) {
                            if (deletedFiles == null) {
                                deletedFiles = new ArrayList<>();
                            }
                            deletedFiles.add(file);
                        }
                    } else if ("PAGE_CREATE".equals(op)) {
                        // Page operations sit in the same "files" array but take their id from
                        // "page_id", not "id".
                        String pageId = data.stringValueWithKey("page_id");
                        BinderPage createdPage = pagesById.get(pageId);
                        if (createdPage == null) {
                            createdPage = new BinderPage();
                            createdPage.setId(pageId);
                            createdPage.setObjectId(binderObject.getObjectId());
                            pagesById.put(pageId, createdPage);
                        }

                        if (createdPages == null) {
                            createdPages = new ArrayList<>();
                        }
                        createdPages.add(createdPage);
                    } else if ("PAGE_UPDATE".equals(op)) {
                        String pageId = data.stringValueWithKey("page_id");
                        BinderPage updatedPage = pagesById.get(pageId);
                        if (updatedPage != null) {
                            if (updatedPages == null) {
                                updatedPages = new ArrayList<>();
                            }
                            updatedPages.add(updatedPage);
                        }
                    } else if ("PAGE_DELETE".equals(op)) {
                        String pageId = data.stringValueWithKey("page_id");
                        BinderPage deletedPage = pagesById.remove(pageId);
                        if (deletedPage != null) {
                            if (deletedPages == null) {
                                deletedPages = new ArrayList<>();
                            }
                            deletedPages.add(deletedPage);
                        }
                    }
                }
            }

            // Order updates are reported first, then file creates, updates and deletes, then the
            // same three for pages. A listener can rely on this order within one push.
            if (pageCallback != null) {
                if (datas != null && datas.hasKey("file_order_update")) {
                    // The file order notification always passes null, so the listener must fetch
                    // the new order itself.
                    pageCallback.onBinderFileOrderUpdated(null);
                }
                if (datas != null && datas.hasKey("page_order_update")) {
                    pageCallback.onBinderPageOrderUpdated();
                }

                if (createdFiles != null && !createdFiles.isEmpty()) {
                    pageCallback.onBinderFilesCreated(createdFiles);
                }

                if (updatedFiles != null && !updatedFiles.isEmpty()) {
                    pageCallback.onBinderFilesUpdated(updatedFiles);
                }

                if (deletedFiles != null && !deletedFiles.isEmpty()) {
                    pageCallback.onBinderFilesDeleted(deletedFiles);
                }

                if (createdPages != null && !createdPages.isEmpty()) {
                    pageCallback.onBinderPagesCreated(createdPages);
                }

                if (updatedPages != null && !updatedPages.isEmpty()) {
                    pageCallback.onBinderPagesUpdated(updatedPages);
                }

                if (deletedPages != null && !deletedPages.isEmpty()) {
                    pageCallback.onBinderPagesDeleted(deletedPages);
                }
            }
        }
    }

    private void handleSubscribeResponse(JsonResponse resp) {
        if (resp == null) {
            Log.w(TAG, "handlePagesResponse(), no response content!");
            return;
        }

        JsonResponse.ResponseCodeType codeType = resp.getCodeType();
        if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {

        } else {

        }
    }

    @Override
    public void createTodo(String text, List<String> mentionedUserIds, final Callback<BinderTodo> callback) {
        // A null or empty text fails synchronously, before any request is built.
        if (StringUtils.isEmpty(text)) {
            throw new IllegalArgumentException("<title> must not be empty");
        }

        JsonRequest req = new JsonRequest("CREATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());

        req.addDataItem("name", text);
        // The mention list is sent only when it has at least one id.
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.addDataItem("mentioned_user_ids", mentionedUserIds);
        }
        Log.i(TAG, "createTodo(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                JsonResponse.ResponseCodeType codeType = resp.getCodeType();
                if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
                    BinderTodo todo = null;
                    JsonResponseData data = resp.getDatas();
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
                        callback.onError(resp.getErrorCode(), resp.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Only stores both values; no subscription starts until subscribePages is called.
     */
    @Override
    public void init(BinderObject binderObject, BinderFileFolderInteractor.OnBinderFilePageCallback pageCallback) {
        this.binderObject = binderObject;
        this.pageCallback = pageCallback;
    }

    /**
     * Does nothing when there is no subscription. Because the id is cleared, a second call also
     * does nothing.
     */
    private void unsubscribePages() {
        if (!StringUtils.isEmpty(subscribeId)) {
            binderSdk.unregisterSubscribeListener(subscribeId);
            subscribeId = null;
        }
    }

    @Override
    public void cleanup() {
        // Removes only the listener; both caches and the pageCallback stay set.
        unsubscribePages();
    }

    @Override
    public void setLocalMode(boolean local, final Callback<Void> callback) {
        JsonRequest req = new JsonRequest("SET_LOCAL_MODE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        req.addDataItem("is_local_mode", local);
        Log.i(TAG, "setLocalMode(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse resp, String requestId) {
                JsonResponse.ResponseCodeType codeType = resp.getCodeType();
                if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        // SET_LOCAL_MODE returns no entity, so success passes null.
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
