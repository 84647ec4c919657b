/*
 * Presents the folders and files of one binder for picking. initialize creates a folder interactor
 * and a binder interactor; onViewCreate loads the binder, and a successful load triggers
 * loadFoldersAndFiles for the current folder. Every change callback from the folder interactor
 * repeats that load, and openFolder and onBack change the current folder before reloading. The
 * loaded lists sit in two atomic references that the subscribe callbacks fill and that are handed
 * to the view's setListItems. Chosen files go out as an ActionEvent on the event bus, and cleanup
 * releases both interactors and clears the shared state.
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
import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.util.Log;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public class SelectFilesPresenterImpl extends MvpPresenterBase<SelectFilesView, BinderObject> implements
        BinderFileFolderInteractor.OnBinderFileFolderCallback, SelectFilesPresenter {

    private final static String logTag = SelectFilesPresenterImpl.class.getSimpleName();
    /**
     * Created in initialize and set back to null by cleanup; loadFoldersAndFiles uses it without a
     * null check, so loads need initialize to have run and cleanup not yet.
     */
    private BinderFileFolderInteractor folderInteractor;
    /**
     * Folder whose contents are listed; it starts null and is passed unchanged to both subscribe
     * calls.
     */
    private BinderFolder currentFolder = null;
    /**
     * Written by the subscribe callbacks, cleared at the start of each load and by cleanup, and
     * read when the view is filled.
     */
    private AtomicReference<List<BinderFolder>> folders = new AtomicReference<>();
    private AtomicReference<List<BinderFile>> files = new AtomicReference<>();

    private BinderInteractor binderInteractor;
    /**
     * Copied from the binder in initialize and used by the load in onViewCreate.
     */
    private String binderId;
    private BinderObject binder;

    @Override
    public void cleanup() {
        super.cleanup();
        // Each interactor is cleaned up once and then dropped, so a second cleanup call skips it.
        if(this.folderInteractor != null) {
            this.folderInteractor.cleanup();
            this.folderInteractor = null;
        }

        if(this.binderInteractor != null) {
            this.binderInteractor.cleanup();
            this.binderInteractor = null;
        }
        this.currentFolder = null;
        this.binderId = null;
        this.folders.set(null);
        this.files.set(null);
    }

    @Override
    public boolean onBack() {
        // Moves up only when a folder is open and it has a parent; otherwise nothing changes, yet
        // true is returned in every case.
        if (this.currentFolder != null && this.currentFolder.getParent() != null) {
            openFolder(this.currentFolder.getParent());
        }
        return true;
    }

    /**
     * Every folder-interactor change notification below ignores its argument and reloads the whole
     * listing of the current folder.
     */
    @Override
    public void onBinderFileOrderUpdated(BinderFolder arg0) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderFilesCreated(List<BinderFile> arg0) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> arg0) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> arg0) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderFoldersCreated(List<BinderFolder> arg0) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderFoldersDeleted(List<BinderFolder> arg0) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderFoldersUpdated(List<BinderFolder> arg0) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderPageOrderUpdated() {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> arg0) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> arg0) {
        loadFoldersAndFiles();
    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> arg0) {
        loadFoldersAndFiles();
    }

    @Override
    public void onFilesSelected(List<DecoratedFile> files, Bundle args) {
        // args must not be null; a missing action_id key gives 0 from Bundle.getInt. The same
        // bundle is attached as both tag and arguments.
        ActionEvent event = new ActionEvent(files, args.getInt("action_id"));
        event.setTag(args);
        event.setArguments(args);
        BusProvider.getInstance().post(event);
   }

    @Override
    public void openFolder(BinderFolder folder) {
        // Stored before loading because loadFoldersAndFiles reads currentFolder.
        currentFolder = folder;
        loadFoldersAndFiles();
    }

    private void loadFoldersAndFiles() {
        Log.i(logTag, "getFoldersAndFiles");

        // The view may be absent, so progress and list updates happen only when it is attached.
        if (this.mView != null) {
            mView.showProgress();
        }

        // Cleared first so a view update in this call never shows the previous folder's lists.
        this.folders.set(null);
        this.files.set(null);

        this.folderInteractor.subscribeSubFolders(currentFolder, new Interactor.Callback<List<BinderFolder>>() {
            @Override
            public void onCompleted(List<BinderFolder>result) {
                onFilesLoaded(result);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "subscribeSubFolders(), errorCode={}, message={}", errorCode, message);
            }

            // Only stores the result; the view is filled at the end of loadFoldersAndFiles, not
            // here.
            public void onFilesLoaded(List<BinderFolder> folders) {
                SelectFilesPresenterImpl.this.folders.set(folders);
            }
        });

        this.folderInteractor.subscribeSubFiles(currentFolder, new Interactor.Callback<List<BinderFile>>() {
            @Override
            public void onCompleted(List<BinderFile>result) {
                onFilesLoaded(result);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "subscribeSubFiles(), errorCode={}, message={}", errorCode, message);
            }

            public void onFilesLoaded(List<BinderFile> files) {
                SelectFilesPresenterImpl.this.files.set(files);
            }
        });

        // The view gets whatever the references hold once both subscribe calls return: the loaded
        // lists if the callbacks have already run, otherwise null, so setListItems has to accept
        // null lists.
        if (this.mView != null) {
            mView.hideProgress();
            mView.setListItems(folders.get(), files.get());
        }
    }

    /**
     * initialize obtains the folder interactor through this method, so overriding it changes which
     * implementation is used.
     */
    BinderFileFolderInteractor createFolderInteractor() {
        return new BinderFileFolderInteractorImpl();
    }

    @Override
    public void initialize(BinderObject binder) {
        this.binder = binder;
        this.folderInteractor = createFolderInteractor();
        // Registers this presenter as the folder interactor's callback, so its change
        // notifications arrive at the on... methods above.
        this.folderInteractor.init(this.binder, this, null);
        // Created here but only initialized in onViewCreate, so initialize must be called before
        // onViewCreate.
        this.binderInteractor = new BinderInteractorImpl();
        this.binderId = binder.getObjectId();
    }

    @Override
    public void onViewCreate(SelectFilesView view) {
        super.onViewCreate(view);
        // Only onBinderLoadSuccess is acted on, for cached and fresh loads alike; the other binder
        // events are ignored.
        this.binderInteractor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
            }

            @Override
            public void onBinderLoadFailed(int errorCode, String message) {
            }

            @Override
            public void onBinderLoadSuccess(boolean isCache) {
                SelectFilesPresenterImpl.this.loadFoldersAndFiles();
            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> member) {

            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> member) {

            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> member) {

            }

            @Override
            public void onBinderUpdated() {

            }

            @Override
            public void onBinderDeleted() {
            }

            @Override
            public void onBinderLoadError(int errorCode, String errorMsg) {

            }

            @Override
            public void onBinderMemberTyping(BinderMember binderMember, long timeStamp) {

            }

            @Override
            public void onBinderUpToDate() {

            }

            @Override
            public void onBinderUpToDateFailed(int errorCode, String errorDescription) {

            }

            @Override
            public void onBinderThumbnailUpdated() {

            }

        });
        // Starts loading the binder by the id saved in initialize; success leads to the first
        // folder listing.
        this.binderInteractor.load(binderId, null);
    }
}
