/*
 * Wraps the binder SDK for one binder: it keeps three live subscriptions (sub-folders, files of
 * one folder, signatures) and sends one-shot requests that copy, move, rename, delete, rotate or
 * share content. init must run first, because most requests and every entity built from a reply
 * take binderObject's object id. Each subscription registers a listener under a fresh random id,
 * sends that id as the request id, gets the initial list through the caller's callback in
 * onExecute, and routes later pushes to fileCallback or signatureFileCallback. fileMap and
 * signatureFileMap hold the instances handed out, so update events can report and change those
 * same objects. cleanup unregisters all three subscriptions.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponse.ResponseCodeType;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

/**
 * Class which hosts some API for a binder folder.
 *
 */
public class BinderFileFolderInteractorImpl implements BinderFileFolderInteractor {

    /**
     * Log tag built from the class's simple name and passed to every Log call here.
     */
    private static final String TAG = BinderFileFolderInteractorImpl.class.getSimpleName();

    /**
     * Set only by init; its object id is the binder that folder, file and signature requests
     * target and that most built entities are stamped with, so calling a request method before
     * init dereferences null.
     */
    private BinderObject binderObject;
    /**
     * The folder last given to subscribeSubFiles, which may be null. handleFilesUpdate passes it
     * to isInFolder when deciding whether to cache a new file, and deleteFolder reads it rather
     * than its own argument.
     */
    private BinderFolder folder;
    /**
     * Receives folder, file and page change lists from the folder and file subscriptions; cleanup
     * sets it to null, after which both update handlers drop their events without notifying
     * anyone.
     */
    private OnBinderFileFolderCallback fileCallback;
    /**
     * Receives the created, updated and deleted signature lists built by
     * handleSignatureFilesUpdate; handlers skip notification when it is null.
     */
    private OnSignatureFileCallback signatureFileCallback;
    /**
     * Fetched once in the constructor; every request, listener registration and unregistration
     * goes through this instance.
     */
    private MxBinderSdk sdk;

    /**
     * File id to the BinderFile instance handed to listeners. Filled by the initial file list and
     * by ADD events for the current folder; UPDATE, DELETE and page events whose id is not here
     * are dropped. DELETE leaves the entry in place, so a later ADD with that id reports the same
     * instance again.
     */
    private Map<String, BinderFile> fileMap = new HashMap<>();

    /**
     * Signature id to SignatureFile, filled by the initial signature list and by every ADD event;
     * UPDATE and DELETE events only report ids already present. Cleared at the start of each
     * subscribeSignatureFiles call.
     */
    private Map<String, SignatureFile> signatureFileMap = new HashMap<>();

    /**
     * Each of these three ids is both the SDK listener key and the request id of its subscription.
     * A non-empty value means that subscription is live, and the matching unsubscribe helper tests
     * for this before it unregisters.
     */
    private String folderSubscribeId;
    private String fileSubscribeId;
    private String signatureSubscribeId;

    /**
     * Only obtains the SDK; binderObject and the callbacks stay null until init is called.
     */
    public BinderFileFolderInteractorImpl() {

        sdk = SdkFactory.getBinderSdk();
    }

    /**
     * Stores references only and sends nothing; the subscribe methods must be called afterwards to
     * start receiving data.
     */
    @Override
    public void init(BinderObject binderObject, OnBinderFileFolderCallback fileCallback,
                     OnSignatureFileCallback signatureFileCallback) {
        this.binderObject = binderObject;
        this.fileCallback = fileCallback;
        this.signatureFileCallback = signatureFileCallback;
    }

    /**
     * Unregisters the folder, file and signature listeners, then drops fileCallback so no further
     * folder or file events are reported. A second call unregisters nothing more, because each
     * helper nulls its id after the first. signatureFileCallback and both caches are left as they
     * are.
     */
    @Override
    public void cleanup() {
        unsubscribeSubFolders();
        unsubscribeSubFiles();
        unsubscribeSignatureFiles();
        fileCallback = null;
    }

    /**
     * Starts the sub-folder subscription. Any earlier folder subscription is removed first, so
     * only the newest callback gets folder lists. The listener is registered before the request
     * goes out, so the first reply already has a receiver.
     */
    @Override
    public void subscribeSubFolders(BinderFolder folder, final Interactor.Callback<List<BinderFolder>> callback) {
        unsubscribeSubFolders();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        // A new id per call means a late reply for the old subscription cannot reach this
        // listener, since that listener was unregistered just above under the old id.
        folderSubscribeId = UUID.randomUUID().toString();

        // onExecute carries the initial folder id list to the caller's callback; onResponse
        // carries later pushes, which handleFoldersUpdate reports through fileCallback rather than
        // through this callback.
        sdk.registerSubscribeListener(folderSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String subId) {
                handleFoldersResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String subId) {
                handleFoldersUpdate(response);
            }
        });

        // Must equal the key used in registerSubscribeListener, or the SDK has no listener to hand
        // the replies to.
        req.setRequestId(folderSubscribeId);

        // With a null folder no item id is set, and the request is scoped by the binder's object
        // id alone.
        if (folder != null) {
            req.setItemId(folder.getId());
        }

        req.setObjectId(binderObject.getObjectId());
        req.setSubscribe(true);
        req.addDataItem("property", "folders");
        Log.i(TAG, "subscribeSubFolders(), req={}", req);

        // Subscriptions go out through sendLongRequest without a response listener; all of their
        // replies come through the subscribe listener registered above.
        sdk.sendLongRequest(req);
    }

    /**
     * Copies files into a newly named binder. An empty or null list only logs a warning and never
     * calls the callback; an empty name throws before anything is sent. Annotations are copied and
     * comments are not, and success reports null.
     */
    @Override
    public void copyFiles(List<BinderFile> fileList, String newBinderName, BinderFolder folder, final Interactor.Callback<Void> callback) {
        if (fileList == null || fileList.isEmpty()) {
            Log.w(TAG, "copyFiles(), <files> cannot be empty!");
            return;
        }

        if (StringUtils.isEmpty(newBinderName)) {
            throw new IllegalArgumentException("<newBinderName> must not be empty!");
        }

        JsonRequest req = new JsonRequest("BOARD_COPY_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());

        if (folder != null) {
            req.addDataItem("to_folder_id", folder.getId());
        }

        req.addDataItem("to_new_board_name", newBinderName);

        // File ids are sent in list order. Unlike the copyFilesWithBinderId path, null entries are
        // not skipped here.
        List<String> fileIds = new ArrayList<>();
        for (BinderFile file : fileList) {
            fileIds.add(file.getId());
        }

        req.addDataItem("files", fileIds);
        req.addDataItem("copy_annotations", Boolean.TRUE);
        req.addDataItem("copy_comments", Boolean.FALSE);
        Log.i(TAG, "copyFiles(), req={}", req);

        // The callback is optional; a null one means the result is discarded, with no logging of
        // failures.
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Unregisters the folder listener and clears its id; does nothing when no folder subscription
     * is live.
     */
    private void unsubscribeSubFolders() {
        if (!StringUtils.isEmpty(folderSubscribeId)) {
            sdk.unregisterSubscribeListener(folderSubscribeId);
            folderSubscribeId = null;
        }
    }

    /**
     * Starts the file subscription for one folder, replacing any earlier one. Unlike the folder
     * subscription, results feed fileMap, which later update events depend on.
     */
    @Override
    public void subscribeSubFiles(final BinderFolder folder, final Interactor.Callback<List<BinderFile>> callback) {
        // The first test compares references, so the cache is kept only when the very same
        // instance (or null again) is passed. An equal but distinct BinderFolder still clears it,
        // because folder != this.folder is already true.
        if (folder != this.folder
                || (folder != null && !folder.equals(this.folder))) {
            //Clear only if in different folder
            fileMap.clear();
        }
        // this.folder must be set before the new subscription starts, because handleFilesUpdate
        // filters cached ADD events by it. deleteFolder also sends it as the item id.
        this.folder = folder;
        // Done after the cache decision and the this.folder assignment, so the old listener is
        // removed before a new id replaces it in fileSubscribeId.
        unsubscribeSubFiles();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");

        fileSubscribeId = UUID.randomUUID().toString();
        // onExecute delivers the initial file list and fills fileMap; onResponse delivers pushes
        // that handleFilesUpdate matches against that map.
        sdk.registerSubscribeListener(fileSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String subId) {
                handleFilesResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String subId) {
                handleFilesUpdate(response);
            }
        });

        req.setRequestId(fileSubscribeId);

        // Without a folder no item id is sent, matching subscribeSubFolders.
        if (folder != null) {
            req.setItemId(folder.getId());
        }

        req.setObjectId(binderObject.getObjectId());
        req.setSubscribe(true);
        req.addDataItem("property", "files");
        Log.i(TAG, "subscribeSubFolders(), req={}", req);

        // Same long-request path as the folder subscription; the reply reaches only the listener
        // registered under fileSubscribeId.
        sdk.sendLongRequest(req);
    }

    /**
     * Unregisters the file listener and clears its id; fileMap is not touched here.
     */
    private void unsubscribeSubFiles() {
        if (!StringUtils.isEmpty(fileSubscribeId)) {
            sdk.unregisterSubscribeListener(fileSubscribeId);
            fileSubscribeId = null;
        }
    }

    /**
     * Subscribes to the binder's signature list. Only the caller's callback sees the initial list;
     * later changes go to signatureFileCallback.
     */
    @Override
    public void subscribeSignatureFiles(final Interactor.Callback<List<SignatureFile>> callback) {
        // Unlike subscribeSubFiles, the signature cache is cleared on every subscribe. Each call
        // starts from the initial list in handleSignatureFilesResponse.
        signatureFileMap.clear();
        unsubscribeSignatureFiles();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        signatureSubscribeId = UUID.randomUUID().toString();

        sdk.registerSubscribeListener(signatureSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String subId) {
                handleSignatureFilesResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String subId) {
                handleSignatureFilesUpdate(response);
            }
        });

        // No item id is set, so unlike files and folders this list is not narrowed to a folder.
        req.setRequestId(signatureSubscribeId);
        req.setObjectId(binderObject.getObjectId());
        req.setSubscribe(true);
        req.addDataItem("property", "signatures");
        Log.i(TAG, "subscribeSignatureFiles(), req={}", req);

        sdk.sendLongRequest(req);
    }

    /**
     * Unregisters the signature listener and clears its id; does nothing when none is live.
     */
    private void unsubscribeSignatureFiles() {
        if (!StringUtils.isEmpty(signatureSubscribeId)) {
            sdk.unregisterSubscribeListener(signatureSubscribeId);
            signatureSubscribeId = null;
        }
    }

    /**
     * Sends one UPDATE_PAGE request with a rotate value. A null page or a page whose type
     * isRotatable rejects only logs. The target is the page's own object id, not binderObject's,
     * and there is no callback: a failed reply is only logged.
     */
    @Override
    public void rotatePage(BinderPage page, long rotation) {
        if (page == null) {
            Log.w(TAG, "rotatePage(), <page> cannot be null!");
            return;
        }

        if (!isRotatable(page)) {
            Log.w(TAG, "rotatePage(), the page cannot be rotatable.");
            return;
        }

        JsonRequest req = new JsonRequest("UPDATE_PAGE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(page.getId());
        req.setObjectId(page.getObjectId());

        // The rotation value is passed through unchanged; no range or step is checked here.
        req.addDataItem("rotate", rotation);
        Log.i(TAG, "rotatePage(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() != ResponseCodeType.SUCCESS) {
                    Log.e(TAG, "rotatePage(), errorCode={}, message={}",
                            response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Sends one independent request per page, so some pages may rotate while others fail. Null
     * entries and non-rotatable pages are each skipped with a warning by rotatePage.
     */
    @Override
    public void rotatePages(List<BinderPage> pageList, long rotation) {
        if (pageList == null || pageList.isEmpty()) {
            Log.w(TAG, "rotatePages(), <pages> cannot be empty!");
            return;
        }

        for (BinderPage page : pageList) {
            rotatePage(page, rotation);
        }
    }

    @Override
    public void rotateFile(BinderFile file, long rotation) {
        if (file == null) {
            Log.w(TAG, "rotateFile(), < file> cannot be null!");
            return;
        }

        // A null or empty page list is reported by rotatePages, which logs and returns.
        List<BinderPage> pageList = file.getPages();
        rotatePages(pageList, rotation);
    }

    /**
     * Creates a folder under parentFolder, or with no item id when it is null. An empty name
     * throws. On success the callback gets a BinderFolder holding only the returned folder_id and
     * this binder's object id, or null when the reply carries no data.
     */
    @Override
    public void createFolder(String folderName, BinderFolder parentFolder, final Interactor.Callback<BinderFolder> callback) {
        if (StringUtils.isEmpty(folderName)) {
            throw new IllegalArgumentException("The folder name must not be empty!");
        }

        JsonRequest req = new JsonRequest("CREATE_FOLDER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        req.addDataItem("name", folderName);

        if (parentFolder != null) {
            req.setItemId(parentFolder.getId());
        }

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    BinderFolder folder = null;
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        String id = data.stringValueWithKey("folder_id");
                        folder = new BinderFolder();
                        folder.setId(id);
                        folder.setObjectId(binderObject.getObjectId());
                    }

                    if (callback != null) {
                        callback.onCompleted(folder);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Both checks throw instead of logging, unlike the list methods that log and return. The
     * folder's id goes in as item id and the new name as a data item.
     */
    @Override
    public void renameFolder(BinderFolder folder, String newFolderName, final Interactor.Callback<Void> callback) {
        if (folder == null) {
            throw new IllegalArgumentException("Cannot rename the root folder");
        }

        if (StringUtils.isEmpty(newFolderName)) {
            throw new IllegalArgumentException("Cannot set name to be empty!");
        }

        JsonRequest req = new JsonRequest("UPDATE_FOLDER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        req.addDataItem("name", newFolderName);
        req.setItemId(folder.getId());

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Deletes the folder given as argument, whose id goes in the folder_id data item. The item id
     * does not come from that argument.
     */
    @Override
    public void deleteFolder(BinderFolder folder, boolean recursively, final Interactor.Callback<Void> callback) {
        if (folder == null) {
            throw new IllegalArgumentException("<folder> must not be null!");
        }

        JsonRequest req = new JsonRequest("DELETE_FOLDER");
        req.setRequestId(UUID.randomUUID().toString());

        // Comes from the folder last passed to subscribeSubFiles; when that was null, or the
        // method was never called, no item id is sent.
        if (this.folder != null) {
            req.setItemId(this.folder.getId());
        }

        req.setObjectId(binderObject.getObjectId());
        req.addDataItem("folder_id", folder.getId());
        req.addDataItem("recursively", recursively);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Deletes the listed files in one request. An empty or null list logs and returns without
     * calling the callback.
     */
    @Override
    public void deleteFiles(List<BinderFile> fileList, final Interactor.Callback<Void> callback) {
        if (fileList == null || fileList.isEmpty()) {
            Log.w(TAG, "deleteFiles(), <files> cannot be empty");
            return;
        }

        JsonRequest req = new JsonRequest("DELETE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());

        // When the SDK reports notifications off for this binder, the request is marked silent;
        // otherwise the silent flag is left unset.
        if (sdk.isSendNotificationOff(binderObject.getObjectId())) {
            req.setSilent(true);
        }

        List<String> fileIds = new ArrayList<>();
        for (BinderFile f : fileList) {
            fileIds.add(f.getId());
        }

        req.addDataItem("files", fileIds);

        Log.i(TAG, "deleteFiles(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * file must be non-null, since its id is read before the request is built. The single id is
     * still sent as a one-element files list.
     */
    @Override
    public void cancelUploadingFile(BinderFile file, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("CANCEL_UPLOAD_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());

        List<String> fileIds = new ArrayList<>();
        fileIds.add(file.getId());
        req.addDataItem("files", fileIds);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Reorders one file within this binder. src_file is the file being moved; before_file is
     * nextFile's id and is left out entirely when nextFile is null.
     */
    @Override
    public void moveFile(BinderFile srcFile, BinderFile nextFile, final Interactor.Callback<Void> callback) {
        if (srcFile == null) {
            Log.w(TAG, "moveFile(), <srcFile> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_REORDER_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());
        req.addDataItem("src_file", srcFile.getId());

        if (nextFile != null) {
            req.addDataItem("before_file", nextFile.getId());
        }

        Log.i(TAG, "moveFile(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Moves files into destBinder, or into this binder when destBinder is null, optionally into
     * folder. An empty or null list logs and returns without calling the callback.
     */
    @Override
    public void moveFiles(List<BinderFile> srcFileList, BinderFolder folder, UserBinder destBinder,
                          final Interactor.Callback<Void> callback) {
        if (srcFileList == null || srcFileList.isEmpty()) {
            Log.w(TAG, "moveFiles(), <files> cannot be empty");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_MOVE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());

        if (folder != null) {
            req.addDataItem("to_folder_id", folder.getId());
        }

        if (destBinder != null) {
            req.addDataItem("to_board_id", destBinder.getBinderId());
        } else {
            //Move the files to the current binder.
            req.addDataItem("to_board_id", binderObject.getObjectId());
        }

        List<String> fileIds = new ArrayList<>();
        for (BinderFile file : srcFileList) {
            fileIds.add(file.getId());
        }

        req.addDataItem("files", fileIds);
        Log.i(TAG, "moveFiles(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Same BOARD_MOVE_FILE request, but the destination is a new binder named newBinderName
     * instead of a to_board_id. An empty name throws, after the list check has passed.
     */
    @Override
    public void moveFiles(List<BinderFile> srcFileList, BinderFolder folder, String newBinderName,
                          final Interactor.Callback<Void> callback) {
        if (srcFileList == null || srcFileList.isEmpty()) {
            Log.w(TAG, "moveFiles(), <files> cannot be empty");
            return;
        }

        if (StringUtils.isEmpty(newBinderName)) {
            throw new IllegalArgumentException("<newBinderName> must not be empty!");
        }

        JsonRequest req = new JsonRequest("BOARD_MOVE_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());

        if (folder != null) {
            req.addDataItem("to_folder_id", folder.getId());
        }

        req.addDataItem("to_new_board_name", newBinderName);

        List<String> fileIds = new ArrayList<>();
        for (BinderFile file : srcFileList) {
            fileIds.add(file.getId());
        }

        req.addDataItem("files", fileIds);
        Log.i(TAG, "moveFiles(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * A null file only logs, and that check runs before the name check, so a null file with an
     * empty name logs rather than throws. The request goes to the file's own object id, not
     * binderObject's.
     */
    @Override
    public void renameFile(BinderFile file, String newName, final Interactor.Callback<Void> callback) {
        if (file == null) {
            Log.w(TAG, "renameFile(), < file> cannot be empty!");
            return;
        }

        if (StringUtils.isEmpty(newName)) {
            throw new IllegalArgumentException("<newName> must not be empty!");
        }

        JsonRequest req;
        // Signature files and ordinary files use different actions and different keys for the
        // name: UPDATE_BOARD_SIGNATURE with name, FILE_PAGE with new_name.
        boolean isSignature = file instanceof SignatureFile;
        if (isSignature) {
            req = new JsonRequest("UPDATE_BOARD_SIGNATURE");
        } else {
            req = new JsonRequest("FILE_PAGE");
        }

        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(file.getId());
        req.setObjectId(file.getObjectId());

        if (isSignature) {
            req.addDataItem("name", newName);
        } else {
            req.addDataItem("new_name", newName);
        }
        Log.i(TAG, "renameFile(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Delegates to the file-and-page variant with the single file and no pages.
     */
    @Override
    public void requestPublicViewUrl(BinderFile file, final OnRequestPublicViewUrlCallback callback) {
        requestPublicViewUrl(Arrays.asList(file), null, callback);
    }

    /**
     * Wraps the one folder in a list; a null folder logs and returns before anything is sent.
     */
    @Override
    public void requestPublicViewUrl(BinderFolder folder, final OnRequestPublicViewUrlCallback callback) {
        if (folder == null) {
            Log.w(TAG, "requestPublicViewUrl(), <folder> cannot be null!");
            return;
        }

        requestPublicViewUrl(Arrays.asList(folder), callback);
    }

    /**
     * A null list logs and returns. An empty list still sends the request, just without a folders
     * item, because the check below omits the key.
     */
    @Override
    public void requestPublicViewUrl(List<BinderFolder> folderList, final OnRequestPublicViewUrlCallback callback) {
        if (folderList == null) {
            Log.w(TAG, "requestPublicViewUrl(), <folders> cannot be null!");
            return;
        }

        JsonRequest req = new JsonRequest("GET_PAGES_FILES_FOLDERS_PUBLIC_URL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());

        if (folderList != null && !folderList.isEmpty()) {
            List<String> folderIds = new ArrayList<>();

            for (BinderFolder folder : folderList) {
                folderIds.add(folder.getId());
            }
            req.addDataItem("folders", folderIds);
        }

        Log.i(TAG, "requestPublicViewUrl(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handlePublicViewUrlResponse(response, callback);
            }
        });
    }

    /**
     * Null lists are omitted, but an empty non-null list is sent as an empty array. For example,
     * passing an empty file list and null pages sends files: [] and no pages key.
     */
    @Override
    public void requestPublicViewUrl(List<BinderFile> fileList, List<BinderPage> pageList,
                                     final OnRequestPublicViewUrlCallback callback) {
        JsonRequest req = new JsonRequest("GET_PAGES_FILES_FOLDERS_PUBLIC_URL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());

        if (fileList != null) {
            List<String> fileIds = new ArrayList<>();

            for (BinderFile file : fileList) {
                fileIds.add(file.getId());
            }
            req.addDataItem("files", fileIds);
        }

        if (pageList != null) {
            List<String> pageIds = new ArrayList<>();

            for (BinderPage page : pageList) {
                pageIds.add(page.getId());
            }
            req.addDataItem("pages", pageIds);
        }

        Log.i(TAG, "requestPublicViewUrl(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handlePublicViewUrlResponse(response, callback);
            }
        });
    }

    /**
     * Emails public links for any mix of folders, files and pages. Each of the three lists is
     * added only when non-null and non-empty, so calling with all three empty sends just emails
     * and, if present, message.
     */
    @Override
    public void emailPublicViewUrl(List<BinderFolder> folderList, List<BinderFile> fileList,
                                   List<BinderPage> pageList, List<String> emailList,
                                   String message, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("EMAIL_PAGES_FILES_FOLDERS_PUBLIC_URL");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());

        if (folderList != null && !folderList.isEmpty()) {
            List<String> folderIds = new ArrayList<>();
            for (BinderFolder folder : folderList) {
                folderIds.add(folder.getId());
            }

            req.addDataItem("folders", folderIds);
        }

        if (fileList != null && !fileList.isEmpty()) {
            List<String> fileIds = new ArrayList<>();
            for (BinderFile file : fileList) {
                fileIds.add(file.getId());
            }

            req.addDataItem("files", fileIds);
        }

        if (pageList != null && !pageList.isEmpty()) {
            List<String> pageIds = new ArrayList<>();

            for (BinderPage page : pageList) {
                pageIds.add(page.getId());
            }
            req.addDataItem("pages", pageIds);
        }

        // The email list is sent as given, including null. Whether the message is added depends
        // only on the StringUtils.isNotEmpty check.
        req.addDataItem("emails", emailList);
        if (StringUtils.isNotEmpty(message)) {
            req.addDataItem("message", message);
        }

        Log.i(TAG, "emailPublicViewUrl(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    if (callback != null) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Copies files into the binder with destBinderId, optionally into folder. Empty input and an
     * empty id both log and return without calling the callback. Null list entries are skipped,
     * annotations are copied and comments are not.
     */
    @Override
    public void copyFilesWithBinderId(List<BinderFile> fileList, String destBinderId, BinderFolder folder,
                                      boolean muteFeed, final Interactor.Callback<List<BinderFile>> callback) {
        if (fileList == null || fileList.isEmpty()) {
            Log.w(TAG, "copyFilesWithBinderId(), <files> cannot be empty!");
            return;
        }

        if (StringUtils.isEmpty(destBinderId)) {
            Log.w(TAG, "copyFilesWithBinderId: destBinderId cannot be empty!");
            return;
        }

        // A BinderInteractor is loaded on this binder's object id with no callback, and kept until
        // the response listener calls cleanup on it.
        final BinderInteractor interactor = new BinderInteractorImpl();
        interactor.load(binderObject.getObjectId(), null);

        JsonRequest req = new JsonRequest("BOARD_COPY_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());

        if (folder != null) {
            req.addDataItem("to_folder_id", folder.getId());
        }

        req.addDataItem("to_board_id", destBinderId);

        List<String> fileIds = new ArrayList<>();
        for (BinderFile file : fileList) {
            if (file != null) {
                fileIds.add(file.getId());
            }
        }

        // The mute flag is sent as an option item rather than a data item, under the key spelled
        // supress_feed.
        req.addOptionItem("supress_feed", muteFeed);
        req.addDataItem("files", fileIds);
        req.addDataItem("copy_annotations", Boolean.TRUE);
        req.addDataItem("copy_comments", Boolean.FALSE);
        Log.i(TAG, "copyFilesWithBinderId(), req={}", req);

        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    // Built from the files array of the reply: each entry's id becomes a
                    // BinderFile stamped with binderObject's object id. A reply without data or
                    // without that array yields an empty list, not null.
                    List<BinderFile> copiedFiles = new ArrayList<>();
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        List<JsonResponseData> fileArray = data.datasWithKey("files");
                        if (fileArray != null) {
                            for (JsonResponseData fileData : fileArray) {
                                String id = fileData.stringValueWithKey("id");
                                BinderFile file = new BinderFile();
                                file.setId(id);
                                file.setObjectId(binderObject.getObjectId());
                                copiedFiles.add(file);
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(copiedFiles);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
                // Runs after the callback on both the success and the error path, ending the
                // interactor created for this request.
                interactor.cleanup();
            }
        });
    }

    /**
     * Same as the overload below with muteFeed set to false.
     */
    @Override
    public void copyFiles(List<BinderFile> fileList, UserBinder destBinder, BinderFolder destFolder, final Interactor.Callback<List<BinderFile>> callback) {
        copyFiles(fileList, destBinder, destFolder, false, callback);
    }

    /**
     * A null destBinder copies into this binder by passing binderObject's own object id as the
     * destination.
     */
    @Override
    public void copyFiles(List<BinderFile> fileList, UserBinder destBinder, BinderFolder destFolder,
                          boolean muteFeed, final Interactor.Callback<List<BinderFile>> callback) {
        if (destBinder != null) {
            copyFilesWithBinderId(fileList, destBinder.getBinderId(), destFolder, muteFeed, callback);
        } else {
            copyFilesWithBinderId(fileList, binderObject.getObjectId(), destFolder, muteFeed, callback);
        }
    }

    /**
     * Unlike the overload above, a null destBinder makes destBinderId null, so the call logs and
     * returns instead of copying into this binder. This variant also sends enable_supress_feed_new
     * and sets neither copy_annotations nor copy_comments. Its log messages carry the
     * copyFilesWithBinderId name.
     */
    @Override
    public void copyFiles(List<BinderFile> srcFiles, UserBinder destBinder, BinderFolder destFolder, boolean enableSupressFeedNew, boolean muteFeed, final Interactor.Callback<List<BinderFile>> callback) {
        if (srcFiles == null || srcFiles.isEmpty()) {
            Log.w(TAG, "copyFilesWithBinderId(), <files> cannot be empty!");
            return;
        }

        final String destBinderId = destBinder != null ? destBinder.getBinderId() : null;
        if (StringUtils.isEmpty(destBinderId)) {
            Log.w(TAG, "copyFilesWithBinderId: destBinderId cannot be empty!");
            return;
        }

        // Loaded on this binder's object id, not on destBinderId, and cleaned up in the response
        // listener once the reply arrives.
        final BinderInteractor destBinderInteractor = new BinderInteractorImpl();
        destBinderInteractor.load(binderObject.getObjectId(), null);

        JsonRequest req = new JsonRequest("BOARD_COPY_FILE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(binderObject.getObjectId());

        if (destFolder != null) {
            req.addDataItem("to_folder_id", destFolder.getId());
        }

        req.addDataItem("to_board_id", destBinderId);

        List<String> srcFileIds = new ArrayList<>();
        for (BinderFile file : srcFiles) {
            if (file != null) {
                srcFileIds.add(file.getId());
            }
        }

        req.addOptionItem("supress_feed", muteFeed);
        req.addOptionItem("enable_supress_feed_new", enableSupressFeedNew);
        req.addDataItem("files", srcFileIds);

        Log.i(TAG, "copyFilesWithBinderId(), req={}", req);
        sdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == ResponseCodeType.SUCCESS) {
                    List<BinderFile> copiedFiles = new ArrayList<>();

                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        List<JsonResponseData> fileArray = data.datasWithKey("files");
                        if (fileArray != null) {
                            for (JsonResponseData fileData : fileArray) {
                                String id = fileData.stringValueWithKey("id");
                                BinderFile file = new BinderFile();
                                file.setId(id);
                                file.setObjectId(binderObject.getObjectId());
                                copiedFiles.add(file);
                            }
                        }
                    }

                    if (callback != null) {
                        callback.onCompleted(copiedFiles);
                    }
                } else {
                    if (callback != null) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
                destBinderInteractor.cleanup();
            }
        });
    }

    /**
     * Null pages are not rotatable. Otherwise only the page types 40, 20 and 60 are refused, so
     * any other value, including ones added later, counts as rotatable.
     */
    private boolean isRotatable(BinderPage page) {
        if (page == null) {
            return false;
        }

        int type = page.getType();

        return type != 40 && type != 20 && type != 60;
    }

    /**
     * Turns the initial folder reply into BinderFolder objects. The ids come as a flat string
     * array under data; no folder cache exists, so these instances are not reused by later
     * updates. A missing array gives the callback an empty list.
     */
    private void handleFoldersResponse(JsonResponse response, final Interactor.Callback<List<BinderFolder>> callback) {
        if (response == null) {
            Log.w(TAG, "handleFoldersResponse(), no response content!");
            return;
        }

        if (response.getCodeType() == ResponseCodeType.SUCCESS) {
            List<BinderFolder> folders = new ArrayList<>();

            String[] folderIds = response.stringArrayValueWithKey("data");
            if (folderIds != null) {
                for (String folderId : folderIds) {
                    BinderFolder folder = new BinderFolder();
                    folder.setId(folderId);
                    folder.setObjectId(binderObject.getObjectId());
                    folders.add(folder);
                }
            }

            if (callback != null) {
                callback.onCompleted(folders);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Sorts each pushed folder entry into created, updated or deleted by its operation; any other
     * operation is ignored. Every entry gets a new BinderFolder, so listeners receive fresh
     * instances holding only id and object id.
     */
    private void handleFoldersUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleFoldersUpdate(), no response content!");
            return;
        }

        if (response.getCodeType() == ResponseCodeType.SUCCESS) {
            List<BinderFolder> createdFolders = new ArrayList<>();
            List<BinderFolder> updatedFolders = new ArrayList<>();
            List<BinderFolder> deletedFolders = new ArrayList<>();

            JsonResponseData data = response.getDatas();
            if (data != null) {

                List<JsonResponseData> folders = data.datasWithKey("folders");
                if (folders != null) {

                    for (JsonResponseData folderData : folders) {
                        String folderId = folderData.stringValueWithKey("id");

                        BinderFolder folder = new BinderFolder();
                        folder.setId(folderId);
                        folder.setObjectId(binderObject.getObjectId());

                        String operation = folderData.stringValueWithKey("operation");
                        if ("ADD".equals(operation)) {

                            createdFolders.add(folder);

                        } else if ("UPDATE".equals(operation)) {

                            updatedFolders.add(folder);

                        } else if ("DELETE".equals(operation)) {

                            deletedFolders.add(folder);
                        }
                    }
                }

            }

            // Lists are reported in the order created, updated, deleted, and an empty list is
            // never reported. After cleanup, fileCallback is null and the whole batch is dropped.
            if (fileCallback != null) {
                if (!createdFolders.isEmpty()) {
                    fileCallback.onBinderFoldersCreated(createdFolders);
                }

                if (!updatedFolders.isEmpty()) {
                    fileCallback.onBinderFoldersUpdated(updatedFolders);
                }

                if (!deletedFolders.isEmpty()) {
                    fileCallback.onBinderFoldersDeleted(deletedFolders);
                }
            }
        }
    }

    /**
     * Builds the initial file list and puts each instance into fileMap under its id, replacing any
     * earlier instance with that id, so later UPDATE and DELETE events report these objects.
     */
    private void handleFilesResponse(JsonResponse response, final Interactor.Callback<List<BinderFile>> callback) {
        if (response == null) {
            Log.w(TAG, "handleFilesResponse(), no response content!");
            return;
        }

        if (response.getCodeType() == ResponseCodeType.SUCCESS) {
            List<BinderFile> files = new ArrayList<>();

            String[] fileIds = response.stringArrayValueWithKey("data");

            if (fileIds != null) {
                for (String fileId : fileIds) {
                    BinderFile file = new BinderFile();
                    file.setId(fileId);
                    file.setObjectId(binderObject.getObjectId());
                    files.add(file);
                    fileMap.put(fileId, file);
                }
            }

            if (callback != null) {
                callback.onCompleted(files);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Groups one pushed batch into six lists, created lazily so that an empty kind stays null.
     * Except for ADD, an entry whose id is not in fileMap is dropped; for example, an UPDATE for a
     * file of another folder produces no event.
     */
    private void handleFilesUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleFilesUpdate(), no response content!");
            return;
        }

        if (response.getCodeType() == ResponseCodeType.SUCCESS) {
            List<BinderFile> createdFiles = null;
            List<BinderFile> deletedFiles = null;
            List<BinderFile> updatedFiles = null;
            List<BinderPage> createdPages = null;
            List<BinderPage> deletedPages = null;
            List<BinderPage> updatedPages = null;

            JsonResponseData data = response.getDatas();
            if (data != null) {

                List<JsonResponseData> files = data.datasWithKey("files");
                if (files != null) {

                    for (JsonResponseData fileData : files) {
                        String fileId = fileData.stringValueWithKey("id");
                        String operation = fileData.stringValueWithKey("operation");

                        if ("ADD".equals(operation)) {

                            // Reuses the cached instance when one exists, so listeners see the
                            // same object that handleFilesResponse put in fileMap. A new instance
                            // is cached only if it belongs to the current folder, but it is
                            // reported as created either way.
                            BinderFile file = fileMap.get(fileId);
                            if (file == null) {
                                file = new BinderFile();
                                file.setId(fileId);
                                file.setObjectId(binderObject.getObjectId());

                                //Cache only the files in the current folder
                                if (file.isInFolder(folder)) {
                                    fileMap.put(fileId, file);
                                }
                            }

                            if (createdFiles == null) {
                                createdFiles = new ArrayList<>();
                            }

                            createdFiles.add(file);
                        } else if ("UPDATE".equals(operation)) {

                            // The file joins updatedFiles before its upload fields change, but
                            // listeners are only called after the loop, so they see the new status
                            // and progress.
                            BinderFile file = fileMap.get(fileId);
                            if (file != null) {
                                if (updatedFiles == null) {
                                    updatedFiles = new ArrayList<>();
                                }
                                updatedFiles.add(file);

                                // Update the upload status and progress
                                JsonResponseData eventData = fileData.dataWithKey("event");
                                if (eventData != null) {
                                    String name = eventData.stringValueWithKey("name");
                                    if ("FILE_UPLOAD".equals(name)) {
                                        String upload_status = eventData.stringValueWithKey("upload_status");
                                        if ("UPLOADING".equals(upload_status)) {
                                            float progress = (float) eventData.doubleValueWithKey("progress");
                                            file.setConvertStatus(10);
                                            file.setFileUploadProgress(progress);
                                        } else if ("DONE".equals(upload_status)) {
                                            file.setConvertStatus(30);
                                            file.setFileUploadProgress(100.0F);
                                        } else if ("ERROR".equals(upload_status)) {
                                            file.setConvertStatus(40);
                                        } else if ("CONVERT_INVALID_PASSWORD".equals(upload_status)) {
                                            file.setConvertStatus(80);
                                        }
                                    }
                                }
                            }
                        } else if ("DELETE".equals(operation)) {

                            BinderFile file = fileMap.get(fileId);
                            if (file != null) {
                                if (deletedFiles == null) {
                                    deletedFiles = new ArrayList<>();
                                }
                                deletedFiles.add(file);
                            }
                        } else if ("PAGE_CREATE".equals(operation)) {

                            // For page events the cached file serves only as a gate: the new
                            // BinderPage holds the page_id and this binder's object id, but no
                            // link to its file.
                            BinderFile file = fileMap.get(fileId);
                            if (file != null) {
                                if (createdPages == null) {
                                    createdPages = new ArrayList<>();
                                }
                                String pageId = fileData.stringValueWithKey("page_id");
                                BinderPage page = new BinderPage();
                                page.setId(pageId);
                                page.setObjectId(binderObject.getObjectId());
                                createdPages.add(page);
                            }
                        } else if ("PAGE_UPDATE".equals(operation)) {

                            BinderFile file = fileMap.get(fileId);
                            if (file != null) {
                                if (updatedPages == null) {
                                    updatedPages = new ArrayList<>();
                                }
                                String pageId = fileData.stringValueWithKey("page_id");
                                BinderPage page = new BinderPage();
                                page.setId(pageId);
                                page.setObjectId(binderObject.getObjectId());
                                updatedPages.add(page);
                            }
                        } else if ("PAGE_DELETE".equals(operation)) {

                            BinderFile file = fileMap.get(fileId);
                            if (file != null) {
                                if (deletedPages == null) {
                                    deletedPages = new ArrayList<>();
                                }
                                String pageId = fileData.stringValueWithKey("page_id");
                                BinderPage page = new BinderPage();
                                page.setId(pageId);
                                page.setObjectId(binderObject.getObjectId());
                                deletedPages.add(page);
                            }
                        }

                    }
                }

            }

            if (fileCallback != null) {

                // Only the presence of these keys is checked, never their values, and order
                // notices go out before any file or page list. onBinderFileOrderUpdated always
                // receives null here.
                if (data != null) {
                    if (data.hasKey("file_order_update")) {
                        fileCallback.onBinderFileOrderUpdated(null);
                    }

                    if (data.hasKey("page_order_update")) {
                        fileCallback.onBinderPageOrderUpdated();
                    }
                }

                // Files are reported in the order created, updated, deleted, then pages in the
                // same order; empty or null lists are skipped.
                if (createdFiles != null && !createdFiles.isEmpty()) {
                    fileCallback.onBinderFilesCreated(createdFiles);
                }

                if (updatedFiles != null && !updatedFiles.isEmpty()) {
                    fileCallback.onBinderFilesUpdated(updatedFiles);
                }

                if (deletedFiles != null && !deletedFiles.isEmpty()) {
                    fileCallback.onBinderFilesDeleted(deletedFiles);
                }

                if (createdPages != null && !createdPages.isEmpty()) {
                    fileCallback.onBinderPagesCreated(createdPages);
                }

                if (updatedPages != null && !updatedPages.isEmpty()) {
                    fileCallback.onBinderPagesUpdated(updatedPages);
                }

                if (deletedPages != null && !deletedPages.isEmpty()) {
                    fileCallback.onBinderPagesDeleted(deletedPages);
                }
            }
        }
    }

    /**
     * Unlike the file list, signatures arrive as an array of objects under signatures, each giving
     * an id. Every entry is cached in signatureFileMap, replacing any instance with the same id.
     */
    private void handleSignatureFilesResponse(JsonResponse response, final Interactor.Callback<List<SignatureFile>> callback) {
        if (response == null) {
            Log.w(TAG, "handleSignatureFilesResponse(), no response content!");
            return;
        }

        if (response.getCodeType() == ResponseCodeType.SUCCESS) {
            List<SignatureFile> files = new ArrayList<>();

            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> signatures = data.datasWithKey("signatures");
                if (signatures != null) {

                    for (JsonResponseData signatureData : signatures) {
                        String fileId = signatureData.stringValueWithKey("id");

                        SignatureFile file = new SignatureFile();
                        file.setId(fileId);
                        file.setObjectId(binderObject.getObjectId());

                        files.add(file);

                        signatureFileMap.put(fileId, file);
                    }
                }

            }

            if (callback != null) {
                callback.onCompleted(files);
            }
        } else {
            if (callback != null) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Same grouping as handleFilesUpdate, but ADD caches every new signature with no folder
     * filter. Only UPDATE and DELETE require a cached id. DELETE reports the cached instance but
     * leaves it in signatureFileMap.
     */
    private void handleSignatureFilesUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleSignatureFilesUpdate(), no response content!");
            return;
        }

        if (response.getCodeType() == ResponseCodeType.SUCCESS) {
            List<SignatureFile> createdFiles = null;
            List<SignatureFile> updatedFiles = null;
            List<SignatureFile> deletedFiles = null;

            JsonResponseData data = response.getDatas();
            if (data != null) {

                List<JsonResponseData> signatures = data.datasWithKey("signatures");
                if (signatures != null) {

                    for (JsonResponseData fileData : signatures) {
                        String fileId = fileData.stringValueWithKey("id");
                        String operation = fileData.stringValueWithKey("operation");

                        if ("ADD".equals(operation)) {

                            SignatureFile file = signatureFileMap.get(fileId);
                            if (file == null) {
                                file = new SignatureFile();
                                file.setId(fileId);
                                file.setObjectId(binderObject.getObjectId());

                                signatureFileMap.put(fileId, file);
                            }

                            if (createdFiles == null) {
                                createdFiles = new ArrayList<>();
                            }

                            createdFiles.add(file);
                        } else if ("UPDATE".equals(operation)) {

                            SignatureFile file = signatureFileMap.get(fileId);
                            if (file != null) {
                                if (updatedFiles == null) {
                                    updatedFiles = new ArrayList<>();
                                }

                                updatedFiles.add(file);
                            }
                        } else if ("DELETE".equals(operation)) {

                            SignatureFile file = signatureFileMap.get(fileId);
                            if (file != null) {
                                if (deletedFiles == null) {
                                    deletedFiles = new ArrayList<>();
                                }

                                deletedFiles.add(file);
                            }
                        }

                    }
                }

            }

            // Reported in the order created, updated, deleted; only non-empty lists are sent.
            if (signatureFileCallback != null) {
                if (createdFiles != null && !createdFiles.isEmpty()) {
                    signatureFileCallback.onSignatureFilesCreated(createdFiles);
                }

                if (updatedFiles != null && !updatedFiles.isEmpty()) {
                    signatureFileCallback.onSignatureFilesUpdated(updatedFiles);
                }

                if (deletedFiles != null && !deletedFiles.isEmpty()) {
                    signatureFileCallback.onSignatureFilesDeleted(deletedFiles);
                }
            }
        }
    }

    /**
     * On success, passes url, picture_url and download_url as public view, preview and download
     * links. Any of them may be null when the reply has no data or lacks that key; on failure, the
     * error code and description go to the failure callback instead.
     */
    private void handlePublicViewUrlResponse(JsonResponse response, final OnRequestPublicViewUrlCallback callback) {
        if (response.getCodeType() == ResponseCodeType.SUCCESS) {

            String publicViewUrl = null;
            String previewUrl = null;
            String downloadUrl = null;

            JsonResponseData data = response.getDatas();
            if (data != null) {
                publicViewUrl = data.stringValueWithKey("url");
                previewUrl = data.stringValueWithKey("picture_url");
                downloadUrl = data.stringValueWithKey("download_url");
            }

            if (callback != null) {
                callback.onRequestPublicViewUrlSuccess(publicViewUrl, previewUrl, downloadUrl);
            }
        } else {
            if (callback != null) {
                callback.onRequestPublicViewUrlFailed(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }
}
