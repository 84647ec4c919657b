/*
 * Lets the user browse a binder's folders and files and hand a chosen selection back to the rest
 * of the app. initialize creates the two interactors, and onViewCreate attaches the view and loads
 * the binder, whose success callback triggers the first listing. Every later change notification,
 * and every folder navigation through openFolder or onBack, runs the same reload. That reload
 * clears two shared list holders, subscribes to sub-folders and sub-files of currentFolder, and
 * pushes whatever the holders contain to the view. Selections are posted as an ActionEvent on the
 * app's event bus.
 */
package com.belrazo.binder.ui.chooser.file;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.util.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class SelectPagePresenterImpl extends MvpPresenterBase<SelectPageView, BinderObject> implements
        BinderFileFolderInteractor.OnBinderFileFolderCallback, SelectPagePresenter {
    private static final String TAG = SelectPagePresenterImpl.class.getSimpleName();
    private BinderObject binderObject;
    private BinderFileFolderInteractor fileFolderInteractor;
    /**
     * Null until openFolder is called. It is passed to both subscribe calls unchanged, and onBack
     * treats it as the root.
     */
    private BinderFolder currentFolder = null;
    private String objectId;
    /**
     * Written by the subscription callbacks and read back at the end of loadFoldersAndFiles.
     */
    private AtomicReference<List<BinderFolder>> folderListRef = new AtomicReference<>();
    private AtomicReference<List<BinderFile>> filesRef = new AtomicReference<>();
    private BinderInteractor binderInteractor;

    @Override
    public void cleanup() {
        // Releases and nulls both interactors and clears navigation state. A later reload needs
        // initialize to run again, because loadFoldersAndFiles dereferences fileFolderInteractor.
        super.cleanup();
        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        currentFolder = null;
        objectId = null;
        folderListRef.set(null);
        filesRef.set(null);
    }

    @Override
    public boolean onBack() {
        // At the root (no current folder, or a folder without parent) back does nothing and
        // reports the event as not consumed.
        if (currentFolder != null && currentFolder.getParent() != null) {
            // Moving up goes through openFolder, so the parent's contents are reloaded in the same
            // way as a forward navigation.
            openFolder(currentFolder.getParent());
            return true;
        }
        return false;
    }

    /**
     * This and every other change callback below ignore their arguments and reload the whole
     * current folder, whatever kind of item changed.
     */
    @Override
    public void onBinderFileOrderUpdated(BinderFolder binderFolder) {
        loadFoldersAndFiles();

    }

    @Override
    public void onBinderFilesCreated(List<BinderFile> list) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> list) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> list) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderFoldersCreated(List<BinderFolder> list) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderFoldersDeleted(List<BinderFolder> list) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderFoldersUpdated(List<BinderFolder> list) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderPageOrderUpdated() {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> list) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> list) {

        loadFoldersAndFiles();
    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> list) {

        loadFoldersAndFiles();
    }

    @Override
    public void onFilesSelected(List<DecoratedFile> files, Bundle params) {
        // The action id is read from params, so params must be non-null; Bundle.getInt yields 0
        // when the key is absent.
        ActionEvent event = new ActionEvent(files, params.getInt("action_id"));
        // The whole bundle rides along as the tag so that bus subscribers can read any other
        // parameters the caller put in it.
        event.setTag(params);
        BusProvider.getInstance().post(event);
    }

    @Override
    public void openFolder(BinderFolder folder) {
        currentFolder = folder;
        loadFoldersAndFiles();
    }

    /**
     * Shared by navigation, change notifications and the first binder load, so each of them
     * refreshes the list in the same way.
     */
    private void loadFoldersAndFiles() {
        Log.i(TAG, "getFoldersAndFiles");
        if (mView != null) {
            this.mView.showProgress();
        }

        // Both holders are cleared first, so a list left over from an earlier folder is never
        // handed to the view.
        folderListRef.set(null);
        filesRef.set(null);
        fileFolderInteractor.subscribeSubFolders(currentFolder, new Interactor.Callback<List<BinderFolder>>() {
            @Override
            public void onCompleted(List<BinderFolder> subFolders) {
                handleFolders(subFolders);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeSubFolders(), errorCode={}, message={}", errorCode, message);
            }

            private void handleFolders(List<BinderFolder> subFolders) {
                folderListRef.set(subFolders);
            }
        });

        fileFolderInteractor.subscribeSubFiles(currentFolder, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile> binderFiles) {
                handleFiles(binderFiles);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, message);
            }

            private void handleFiles(List<BinderFile> binderFiles) {
                filesRef.set(binderFiles);
            }
        });

        // The view gets whatever the two callbacks have stored by the time both subscribe calls
        // return, and the progress indicator is hidden at the same moment.
        if (mView != null) {
            mView.hideProgress();
            mView.setListItems(folderListRef.get(), filesRef.get());
        }

    }

    /**
     * Creates the BinderFileFolderInteractor used by this presenter.
     */
    BinderFileFolderInteractor createFileFolderInteractor() {
        return new BinderFileFolderInteractorImpl();
    }

    /**
     * Must run before onViewCreate, which calls init on binderInteractor, and before any reload,
     * which needs fileFolderInteractor.
     */
    public void initialize(BinderObject binderObject) {
        this.binderObject = binderObject;
        fileFolderInteractor = createFileFolderInteractor();
        // Registering this presenter as the callback is what routes the folder, file and page
        // change notifications above into reloads.
        fileFolderInteractor.init(this.binderObject,this,null);

        binderInteractor = new BinderInteractorImpl();
        objectId = binderObject.getObjectId();

    }

    /**
     * Attaches the view, then starts loading the binder by the id saved in initialize; the list is
     * first filled when onBinderLoadSuccess fires.
     */
    public void onViewCreate(SelectPageView view) {
        super.onViewCreate(view);
        binderInteractor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onBinderLoadError(int errorCode, String errorMessage) {

            }

            @Override
            public void onBinderLoadSuccess(boolean fromCache) {
                // Only a successful load, from cache or not, triggers a listing; the other binder
                // callbacks are intentionally empty.
                loadFoldersAndFiles();
            }

            @Override
            public void onBinderLoadFailed(int retryCount, String errorMessage) {

            }

            @Override
            public void onBinderUpdated() {

            }

            @Override
            public void onBinderThumbnailUpdated() {

            }

            @Override
            public void onBinderDeleted() {

            }

            @Override
            public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {

            }

            @Override
            public void onBinderUpToDate() {

            }

            @Override
            public void onBinderUpToDateFailed(int retryCount, String errorMessage) {

            }

            @Override
            public void onBinderMemberTyping(BinderMember binderMember, long timestamp) {

            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> list) {

            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> list) {

            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> list) {

            }

        });
        binderInteractor.load(objectId,null);
    }
}
