/*
 * Implements folder operations for one chat on top of binder interactors. Delete,
 * fetch-subfolders, rename and share each load the chat's user binder through binderInteractor
 * first. On success they re-init the shared binderFileFolderInteractor on the loaded binder, issue
 * the folder request, and relay the outcome to the caller's ApiCallback. setOnChangedListener
 * skips the load: it inits the same interactor on the chat's inner binder with a callback that
 * forwards only folder create, update and delete events. toFolders and toBinderFolders convert
 * between the SDK's Folder and the binder's BinderFolder. cleanup nulls both interactors, so it
 * belongs after every other call on this repo.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.repo.FolderRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class FolderRepoImpl implements FolderRepo {
    static final String logTag = FolderRepoImpl.class.getSimpleName();
    /**
     * Every method casts this to ChatImpl to reach its user binder, so it must be a ChatImpl.
     */
    private final Chat chat;
    /**
     * Shared by all calls; loadBinder fills it, and the folder interactor is then initialised from
     * its getBinder().
     */
    BinderInteractor binderInteractor;
    /**
     * One instance is shared by every operation and re-initialised at the start of each one,
     * instead of creating one per request.
     */
    BinderFileFolderInteractor binderFileFolderInteractor;

    /**
     * Only creates the interactors from the factory singleton; no binder is loaded until an
     * operation runs.
     */
    public FolderRepoImpl(Chat chat) {
        this.chat = chat;
        binderInteractor = InteractorFactory.getInstance().makeBinderInteractor();
        binderFileFolderInteractor = InteractorFactory.getInstance().makeBinderFileFolderInteractor();
    }

    /**
     * The null checks make a second cleanup a no-op instead of calling cleanup on a released
     * interactor.
     */
    @Override
    public void cleanup() {
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        if (binderFileFolderInteractor != null) {
            binderFileFolderInteractor.cleanup();
            binderFileFolderInteractor = null;
        }
    }

    @Override
    public void deleteFolder(final Folder folder, final ApiCallback<Void> callback) {
        // The folder is passed to the log unchanged, so a null folder here does not throw, unlike
        // the later cast.
        Log.i(logTag, "deleteFolders() called with file = {}, callback = {}", folder, callback);
        // The binder is loaded by the user binder's id before each request, so the folder
        // interactor always works on a freshly loaded binder.
        UserBinderUtils.loadBinder(binderInteractor,
                ((ChatImpl) chat).getUserBinder().getBinderId(), new ApiCallback<BinderObject>() {
                    @Override
                    public void onCompleted(BinderObject binderObject) {
                        Log.i(logTag, "deleteFolders() and loadBinder() success!");
                        // Must run after the load completes, because getBinder() is only
                        // meaningful once loadBinder has succeeded.
                        binderFileFolderInteractor.init(binderInteractor.getBinder(), null, null);
                        binderFileFolderInteractor
                                .deleteFolder(((FolderImpl) folder).getBinderFolder(),true ,  new Interactor.Callback<Void>() {

                                    @Override
                                    public void onCompleted(Void aVoid) {
                                        Log.i(logTag, "deleteFolders() success!");
                                        // Void result, so the caller only learns that the delete
                                        // finished.
                                        callback.onCompleted(null);
                                    }

                                    @Override
                                    public void onError(int errorCode, String message) {
                                        Log.e(logTag, "deleteFolders(), errorCode={}, message={}", errorCode, message);
                                        // Passes the interactor's code and message through
                                        // unchanged, while the loadBinder failure path below
                                        // converts them.
                                        callback.onError(errorCode, message);
                                    }
                                });
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(logTag, "deleteFolders() and loadBinder() failed with errorCode={}, message={}", errorCode, message);
                        // The raw code is mapped to an SDK code, and the message is rebuilt from
                        // that SDK code, so the original message is dropped.
                        int errCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                        callback.onError(errCode, errorMsg);
                    }
                });

    }

    @Override
    public void fetchFolders(final Folder folder, final ApiCallback<List<Folder>> callback) {
        // folder.getName() dereferences the folder, so a null folder throws here before anything
        // is loaded.
        Log.i(logTag, "fetchFolders() called with Folder = (), callback = {}", folder.getName(), callback);
        UserBinderUtils.loadBinder(binderInteractor,
                ((ChatImpl) chat).getUserBinder().getBinderId(), new ApiCallback<BinderObject>() {
                    @Override
                    public void onCompleted(BinderObject binderObject) {
                        binderFileFolderInteractor.init(binderInteractor.getBinder(), null, null);
                        binderFileFolderInteractor
                                .subscribeSubFolders(((FolderImpl) folder).getBinderFolder(), new Interactor.Callback<List<BinderFolder>>() {
                                    @Override
                                    public void onCompleted(List<BinderFolder> binderFolders) {
                                        Log.i(logTag, "fetchFolders() success with file size = {}", binderFolders.size());
                                        // Each BinderFolder is wrapped in a new FolderImpl; an
                                        // empty list yields an empty result.
                                        callback.onCompleted(toFolders(binderFolders));
                                    }

                                    @Override
                                    public void onError(int errorCode, String message) {
                                        Log.e(logTag, "fetchFolders() failed, errorCode={}, message={}", errorCode, message);
                                        // Unlike deleteFolder, errors from the folder request are
                                        // converted to SDK codes and messages here.
                                        int errCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                                        String errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                                        callback.onError(errCode, errorMsg);
                                    }
                                });
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(logTag, "fetchFolders() loadBinder() failed, errorCode={}, message={}", errorCode, message);
                        int errCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                        callback.onError(errCode, errorMsg);
                    }
                });
    }

    /**
     * Always throws: folder lists are only available asynchronously through fetchFolders.
     */
    @Override
    public List<Folder> getList() {
        throw new UnsupportedOperationException("Use API fetchFolders() instead.");
    }

    @Override
    public void renameFolder(final Folder folder, final String newName, final ApiCallback<Void> callback) {
        // As in fetchFolders, a null folder fails at getName() before the binder load.
        Log.i(logTag, "renameFolder() called with folder = {}, newName = {}, callback = {}", folder.getName(), newName, callback);
        UserBinderUtils.loadBinder(binderInteractor,
                ((ChatImpl) chat).getUserBinder().getBinderId(), new ApiCallback<BinderObject>() {
                    @Override
                    public void onCompleted(BinderObject binderObject) {
                        Log.i(logTag, "renameFolder() and loadBinder() success!");
                        BinderFolder binderFolder = ((FolderImpl) folder).getBinderFolder();
                        binderFileFolderInteractor.init(binderInteractor.getBinder(), null, null);
                        // newName is forwarded as given; nothing here checks it for null or empty.
                        binderFileFolderInteractor.renameFolder(binderFolder, newName, new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void aVoid) {
                                Log.i(logTag, "renameFolder() success with name = {}", newName);
                                callback.onCompleted(null);
                            }

                            @Override
                            public void onError(int errorCode, String message) {
                                Log.e(logTag, "renameFolder() failed with errorCode={}, message={}", errorCode, message);
                                int errCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                                String errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                                callback.onError(errCode, errorMsg);
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(logTag, "renameFolder() and loadBinder() failed with errorCode={}, message={}", errorCode, message);
                        int errCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                        callback.onError(errCode, errorMsg);
                    }
                });
    }

    @Override
    public void setOnChangedListener(final BaseRepo.OnRepoChangedListener<Folder> listener) {

        // Initialises directly on the chat's inner binder without loadBinder, so no failure path
        // reaches the listener.
        binderFileFolderInteractor.init(((ChatImpl) chat).getUserBinder().getInnerBinder(),
                new BinderFileFolderInteractor.OnBinderFileFolderCallback() {

                    // Only the three folder callbacks reach the listener; file, page and order
                    // events are received and ignored.
                    @Override
                    public void onBinderFoldersCreated(List<BinderFolder> list) {
                        Log.i(logTag, "onBinderFoldersCreated() with size = {}", list.size());
                        // The listener receives new FolderImpl wrappers, not the BinderFolder
                        // objects themselves.
                        listener.onCreated(toFolders(list));
                    }

                    @Override
                    public void onBinderFilesCreated(List<BinderFile> list) {
                    }

                    @Override
                    public void onBinderPagesCreated(List<BinderPage> list) {
                    }

                    @Override
                    public void onBinderFoldersUpdated(List<BinderFolder> list) {
                        Log.i(logTag, "onBinderFoldersUpdated() with size = {}", list.size());
                        listener.onUpdated(toFolders(list));
                    }

                    @Override
                    public void onBinderFilesUpdated(List<BinderFile> list) {
                    }

                    @Override
                    public void onBinderPagesUpdated(List<BinderPage> list) {
                    }

                    @Override
                    public void onBinderFoldersDeleted(List<BinderFolder> list) {
                        Log.i(logTag, "onBinderFoldersDeleted() with size = {}", list.size());
                        listener.onDeleted(toFolders(list));
                    }

                    @Override
                    public void onBinderFilesDeleted(List<BinderFile> list) {
                    }

                    @Override
                    public void onBinderPagesDeleted(List<BinderPage> list) {
                    }

                    @Override
                    public void onBinderFileOrderUpdated(BinderFolder binderFolder) {
                    }

                    @Override
                    public void onBinderPageOrderUpdated() {
                    }
                }, null
        );
    }

    @Override
    public void shareFolders(final List<Folder> folders, final ApiCallback<ShareData> callback) {
        // folders.size() is called before the load, so a null list throws here even though
        // toBinderFolders accepts null.
        Log.i(logTag, "shareFolders() called with folders size = {}, newName = {}, callback = {}", folders.size(), callback);
        UserBinderUtils.loadBinder(binderInteractor,
                ((ChatImpl) chat).getUserBinder().getBinderId(), new ApiCallback<BinderObject>() {
                    @Override
                    public void onCompleted(BinderObject binderObject) {
                        Log.i(logTag, "shareFiles() and loadBinder() success!");
                        binderFileFolderInteractor.init(binderInteractor.getBinder(), null, null);
                        // All folders go into one request, so the caller gets a single ShareData
                        // covering the whole list.
                        binderFileFolderInteractor.requestPublicViewUrl(toBinderFolders(folders), new OnRequestPublicViewUrlCallback() {

                            @Override
                            public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                                Log.e(logTag, "shareFiles requestPublicViewUrl(), code={}, message={}", errorCode, message);
                                // The failure code and message are forwarded unconverted, like
                                // deleteFolder's request error.
                                callback.onError(errorCode, message);
                            }

                            @Override
                            public void onRequestPublicViewUrlSuccess(String linkID, String objectID, String publicViewUrl) {
                                Log.i(logTag, "shareFiles() done with download url = {}", publicViewUrl);
                                // linkID is not used; only the objectID and publicViewUrl reach
                                // the caller.
                                callback.onCompleted(new ShareData(objectID, publicViewUrl));
                            }
                        });
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(logTag, "shareFolders() and loadBinder() failed with errorCode={}, message={}", errorCode, message);
                        int errCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String errorMsg = ErrorCodeUtils.convertToSDKErrorMessage(errCode);
                        callback.onError(errCode, errorMsg);
                    }
                });
    }

    /**
     * Returns an empty list for null input; any element that is not a FolderImpl raises
     * ClassCastException.
     */
    private List<BinderFolder> toBinderFolders(List<Folder> files) {
        List<BinderFolder> list = new ArrayList<>();
        if (files != null) {
            for (Folder file : files) {
                list.add(((FolderImpl) file).getBinderFolder());
            }
        }

        return list;
    }

    /**
     * Package-private so other classes in this package can reuse the wrapping; null input gives an
     * empty list, and two elements give two new FolderImpl objects in the same order.
     */
    final List<Folder> toFolders(List<BinderFolder> files) {
        List<Folder> list = new ArrayList<>();
        if (files != null) {
            for (BinderFolder f : files) {
                list.add(new FolderImpl(f));
            }
        }
        return list;
    }

}
