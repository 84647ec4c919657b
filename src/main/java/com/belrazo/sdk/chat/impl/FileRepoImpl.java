/*
 * Exposes the files of one chat through the FileRepo API by translating SDK File and Folder
 * objects to binder entities and back. Each asynchronous operation first loads the chat's binder
 * by id through the binder interactor. It then re-initialises the file/folder interactor on that
 * binder, issues the request, and reports either success or a converted SDK error to the caller's
 * ApiCallback. A change listener registered with setOnChangedListener is kept in a field, so every
 * later re-initialisation passes it along. Both interactors are owned by this instance and
 * released by cleanup.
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
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.chat.repo.FileRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FileRepoImpl implements FileRepo {
    /**
     * Log tag shared by every message in this class.
     */
    final static String TAG = "FileRepoImpl";

    private final Chat mChat;
    /**
     * Loads the chat's binder on each operation; the binder it holds afterwards is what the
     * file/folder interactor is bound to.
     */
    BinderInteractor binderInteractor;
    BinderFileFolderInteractor fileFolderInteractor;
    /**
     * Set only by setOnChangedListener and null until then; each operation passes it to init so
     * that rebinding the interactor does not drop the change listener.
     */
    private BinderFileFolderInteractor.OnBinderFileFolderCallback mFileFolderCallback;

    /**
     * Both interactors come from the shared factory and belong to this instance until cleanup.
     */
    public FileRepoImpl(Chat chat) {
        mChat = chat;
        binderInteractor = InteractorFactory.getInstance().makeBinderInteractor();
        fileFolderInteractor = InteractorFactory.getInstance().makeBinderFileFolderInteractor();
    }

    @Override
    public void cleanup() {
        // Releases each interactor once and nulls the field, so a repeated cleanup is a no-op; no
        // other method of this instance should be called afterwards, because they all dereference
        // these fields without a null check.
        if (null != binderInteractor) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        if (null != fileFolderInteractor) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }
    }

    @Override
    public void deleteFiles(List<File> file, final ApiCallback<Void> callback) {
        // file.size() is evaluated before anything else, so a null list fails here rather than
        // reaching toBinderFiles.
        Log.i(TAG, "deleteFiles() called with file.size = {}, callback = {}", file.size(), callback);

        // The binder is reloaded by the chat's binder id on every call, so the deletion runs
        // against the binder as loaded now rather than one captured at construction.
        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl) mChat).getUserBinder().getBinderId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject binderObject) {
                onBinderLoaded(binderObject);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "deleteFiles() and loadBinder() failed with errorCode={}, message={}", errorCode, errorMessage);
                // The message is rebuilt from the converted code, so the caller never sees the
                // interactor's raw message; every error path in this class uses the same two-step
                // conversion.
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                callback.onError(errorCode, errorMessage);
            }

            public void onBinderLoaded(BinderObject binderObject) {
                Log.i(TAG, "deleteFiles() and loadBinder() success!");

                // Rebinds the interactor, keeping any change callback that was set.
                fileFolderInteractor.init(binderInteractor.getBinder(), mFileFolderCallback, null);
                // The files are unwrapped to their BinderFile entities; each element must be a
                // FileImpl or the cast inside toBinderFiles throws.
                fileFolderInteractor.deleteFiles(toBinderFiles(file), new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        onSuccess(aVoid);
                    }

                    public void onSuccess(Void aVoid) {
                        Log.i(TAG, "deleteFiles() success!");
                        // The result type is Void, so null is the only completion value.
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "deleteFiles(), errorCode={}, message={}", errorCode, errorMessage);
                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        callback.onError(errorCode, errorMessage);
                    }
                });
            }
        });
    }

    @Override
    public void fetchFiles(final Folder folder, final ApiCallback<List<File>> callback) {
        // A null folder means the root folder, as the log text shows and as passed to
        // subscribeSubFiles below.
        Log.i(TAG, "fetchFiles() called with Folder = {}, callback = {}", folder == null ? "Root" : folder.getName(), callback);

        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl) mChat).getUserBinder().getBinderId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject binderObject) {
                onBinderLoaded(binderObject);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "fetchFiles() and loadBinder() failed with errorCode={}, message={}", errorCode, errorMessage);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                callback.onError(errorCode, errorMessage);
            }

            public void onBinderLoaded(BinderObject binderObject) {
                fileFolderInteractor.init(binderInteractor.getBinder(), mFileFolderCallback, null);
                // Passes the wrapped BinderFolder, or null to list the root; a non-null folder
                // must be a FolderImpl or the cast throws ClassCastException.
                fileFolderInteractor.subscribeSubFiles(null != folder ? ((FolderImpl)folder).getBinderFolder() : null,
                    new Interactor.Callback<List<BinderFile>>() {
                        @Override
                        public void onCompleted(List<BinderFile> binderFiles) {
                            onFilesLoaded(binderFiles);
                        }

                        public void onFilesLoaded(List<BinderFile> files) {
                            Log.i(TAG, "fetchFiles success with file size = {}", files.size());
                            // Each BinderFile is wrapped in a fresh FileImpl, so repeated fetches
                            // return new objects for the same underlying files.
                            callback.onCompleted(toFiles(files));
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(TAG, "fetchFiles() failed with errorCode={}, message={}", errorCode, errorMessage);
                            errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                            errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                            callback.onError(errorCode, errorMessage);
                        }
                    });
            }
        });
    }

    @Override
    public List<File> getList() {
        // Files are only available asynchronously, so this synchronous accessor always throws.
        throw new UnsupportedOperationException("Use API fetchFiles() instead.");
    }

    @Override
    public void renameFile(final File file, final String newName, final ApiCallback<Void> callback) {
        Log.i(TAG, "renameFile() called with file = {}, newName = {}, callback = {}", file.getName(), newName, callback);

        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl) mChat).getUserBinder().getBinderId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject binderObject) {
                onBinderLoaded(binderObject);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "renameFile() and loadBinder() failed with errorCode={}, message={}", errorCode, errorMessage);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                callback.onError(errorCode, errorMessage);
            }

            public void onBinderLoaded(BinderObject binderObject) {
                Log.i(TAG, "renameFile() and loadBinder() success!");
                //update name and extension
                String name = newName;
                // The extension is taken from the existing file so callers pass only the base
                // name; for example, newName "report" on a file with extension "pdf" is sent as
                // "report.pdf", while a null or empty extension leaves "report" unchanged.
                BinderFile binderFile = ((FileImpl) file).getBinderFile();
                if (!StringUtils.isEmpty(binderFile.getExtension())) {
                    name = name + "." + binderFile.getExtension();
                }

                fileFolderInteractor.init(binderInteractor.getBinder(), mFileFolderCallback, null);
                fileFolderInteractor.renameFile(binderFile, name, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void aVoid) {
                        onSuccess(aVoid);
                    }

                    public void onSuccess(Void aVoid) {
                        // Logs the caller's base name, not the full name with the extension that
                        // was actually sent.
                        Log.i(TAG, "renameFile() success with name = {}", newName);
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String errorMessage) {
                        Log.e(TAG, "renameFile() failed with errorCode={}, message={}", errorCode, errorMessage);
                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        callback.onError(errorCode, errorMessage);
                    }
                });
            }
        });
    }

    @Override
    public void setOnChangedListener(final BaseRepo.OnRepoChangedListener<File> listener) {
        // Binds the interactor to the chat's inner binder directly, without loading it first. The
        // same expression stores the new callback in mFileFolderCallback, so later operations keep
        // it when they re-initialise the interactor. Calling this again replaces the previous
        // listener.
        fileFolderInteractor.init(((ChatImpl) mChat).getUserBinder().getInnerBinder(), mFileFolderCallback = new BinderFileFolderInteractor.OnBinderFileFolderCallback() {
            @Override
            public void onBinderFilesCreated(List<BinderFile> files) {
                Log.i(TAG, "onBinderFilesCreated() with size = {}", files.size());
                // Each event list is converted to new FileImpl wrappers before it reaches the
                // listener.
                listener.onCreated(toFiles(files));
            }

            @Override
            public void onBinderFilesDeleted(List<BinderFile> files) {
                Log.i(TAG, "onBinderFilesDeleted() with size = {}", files.size());
                listener.onDeleted(toFiles(files));
            }

            @Override
            public void onBinderFilesUpdated(List<BinderFile> files) {
                Log.i(TAG, "onBinderFilesUpdated() with size = {}", files.size());
                listener.onUpdated(toFiles(files));
            }

            // Folder and page events and file-order changes are ignored; the listener only hears
            // about files being created, deleted or updated.
            @Override
            public void onBinderFileOrderUpdated(BinderFolder binderFolder) {

            }

            @Override
            public void onBinderFoldersCreated(List<BinderFolder> folders) {

            }

            @Override
            public void onBinderFoldersDeleted(List<BinderFolder> folders) {

            }

            @Override
            public void onBinderFoldersUpdated(List<BinderFolder> folders) {

            }

            @Override
            public void onBinderPageOrderUpdated() {

            }

            @Override
            public void onBinderPagesCreated(List<BinderPage> pages) {

            }

            @Override
            public void onBinderPagesDeleted(List<BinderPage> pages) {

            }

            @Override
            public void onBinderPagesUpdated(List<BinderPage> pages) {

            }
        }, null);
    }

    @Override
    public void shareFiles(List<File> files, ApiCallback<ShareData> callback) {
        Log.i(TAG, "shareFiles() called with files size = {}, newName = {}, callback = {}", files.size(), callback);

        UserBinderUtils.loadBinder(binderInteractor, ((ChatImpl) mChat).getUserBinder().getBinderId(), new ApiCallback<BinderObject>() {
            @Override
            public void onCompleted(BinderObject binderObject) {
                onBinderLoaded(binderObject);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "shareFiles() and loadBinder() failed with errorCode={}, message={}", errorCode, errorMessage);
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                callback.onError(errorCode, errorMessage);
            }

            public void onBinderLoaded(BinderObject binderObject) {
                Log.i(TAG, "shareFiles() and loadBinder() success!");

                fileFolderInteractor.init(binderInteractor.getBinder(), mFileFolderCallback, null);
                // Requests one public view link covering all the given files, with null as the
                // second argument.
                fileFolderInteractor.requestPublicViewUrl(toBinderFiles(files),
                        null,
                        new OnRequestPublicViewUrlCallback() {

                            @Override
                            public void onRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
                                Log.e(TAG, "shareFiles requestPublicViewUrl(), code={}, message={}", errorCode, errorMessage);
                                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                                errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                                callback.onError(errorCode, errorMessage);
                            }

                            @Override
                            public void onRequestPublicViewUrlSuccess(String id, final String entryUrl, final String executeUrl) {
                                Log.i(TAG, "shareFiles() done with download url = {}", executeUrl);
                                // The id argument is dropped; ShareData carries the entry URL
                                // first and the execute URL, which the log calls the download url,
                                // second.
                                callback.onCompleted(new ShareData(entryUrl, executeUrl));
                            }
                        });
            }
        });
    }

    /**
     * Unwraps SDK files to binder entities; a null list yields an empty list, and any element that
     * is not a FileImpl throws ClassCastException.
     */
    private List<BinderFile> toBinderFiles(List<File> files) {
        List<BinderFile> binderFiles = new ArrayList<>();
        if (null == files) {
            return binderFiles;
        }
        for (File file : files) {
            binderFiles.add(((FileImpl) file).getBinderFile());
        }
        return binderFiles;
    }

    /**
     * Inverse of toBinderFiles: wraps every binder entity in a new FileImpl and returns an empty
     * list for null input; unlike toBinderFiles it is package-visible.
     */
    final List<File> toFiles(List<BinderFile> binderFiles) {
        List<File> files = new ArrayList<>();
        if (null == binderFiles) {
            return files;
        }
        for (BinderFile binderFile : binderFiles) {
            files.add(new FileImpl(binderFile));
        }
        return files;
    }
}
