/*
 * Drives the folder chooser for one binder. initialize builds the file/folder and binder
 * interactors and registers on the event bus, and it must run before onViewCreate, which loads the
 * binder and then opens the current folder. openFolder fetches sub-folders and files through
 * interactor subscriptions and hands them to the view, while folders created later in the current
 * folder arrive through onBinderFoldersCreated. onFolderSelected posts an ActionEvent on the bus
 * that carries the open folder, and cleanup releases the interactors and unregisters from the bus.
 */
package com.belrazo.binder.ui.chooser.folder;

import android.os.Bundle;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.util.Log;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.parceler.Parcels;

public class SelectFolderPresenterImpl extends MvpPresenterBase<SelectFolderView, BinderObject> implements
        BinderFileFolderInteractor.OnBinderFileFolderCallback, SelectFolderPresenter {
    private static final String LOG_TAG = SelectFolderPresenterImpl.class.getSimpleName();

    private BinderFileFolderInteractor fileFolderInteractor;
    private BinderInteractor binderInteractor;

    /**
     * Atomic holders for the latest sub-folder and sub-file lists delivered by the subscription
     * callbacks; openFolder sets them to null first, so a list that has not been delivered reaches
     * the view as null.
     */
    private AtomicReference<List<BinderFolder>> subFolders = new AtomicReference<>();
    private AtomicReference<List<BinderFile>> subFiles = new AtomicReference<>();
    /**
     * Folder being shown; null stands for the binder's top level.
     */
    private BinderFolder currentFolder = null;
    private String binderId;

    @Override
    public void cleanup() {
        // Nulls every reference after cleaning up the interactors, so any later call that needs an
        // interactor will fail until initialize runs again.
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
        binderId=null;
        subFolders.set(null);
        subFiles.set(null);

        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void createFolder(final String name) {
        // The new folder goes inside currentFolder; with no interactor, when cleanup has run or
        // initialize has not, nothing happens and no progress is shown.
        if (fileFolderInteractor != null) {
            if (mView!= null) {
                mView.showProgress();
            }
            fileFolderInteractor.createFolder(name, currentFolder, new Interactor.Callback<BinderFolder>() {

                public void handleFolderCreated(BinderFolder folder) {
                    if (mView != null) {
                        mView.hideProgress();
                        // Successful creation moves the view into the new folder, which calls back
                        // into openFolder.
                        mView.loadFiles(folder);
                    }

                }

                @Override
                public void onCompleted(BinderFolder binderFolder) {
                    handleFolderCreated(binderFolder);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(LOG_TAG, "onError(), errorCode={}, message={}", errorCode, errorMsg);
                    if (mView != null) {
                        mView.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public void initialize(BinderObject object) {
        // The interactor is given this presenter as its callback, which is how
        // onBinderFoldersCreated and the other file, folder and page events reach this class.
        fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(object, this, null);
        BusProvider.getInstance().register(this);
        binderInteractor = new BinderInteractorImpl();
        binderId = object.getObjectId();
    }

    @Override
    public void onViewCreate(SelectFolderView view) {
        super.onViewCreate(view);
        // Progress stays visible until openFolder runs after the binder loads; none of the error
        // callbacks below hides it.
        mView.showProgress();
        binderInteractor.init(new BinderInteractor.OnBinderCallback() {

            @Override
            public void onBinderLoadSuccess(boolean isFirstLoad) {
                // currentFolder is still null on first load, so the top level is opened.
                openFolder(currentFolder);
            }

            @Override
            public void onBinderLoadError(int errorCode, String error) {

            }

            @Override
            public void onBinderLoadFailed(int errorCode, String error) {

            }

            @Override
            public void onBinderUpdated() {

            }

            @Override
            public void onBinderDeleted() {

            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> members) {

            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> members) {

            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> members) {

            }

            @Override
            public void onBinderThumbnailUpdated() {

            }

            @Override
            public void onUserEnterBinder(BinderInteractor.ReadStatus status) {

            }

            @Override
            public void onBinderMemberTyping(BinderMember member, long lastTypingTime) {

            }

            @Override
            public void onBinderUpToDate() {

            }

            @Override
            public void onBinderUpToDateFailed(int errorCode, String errorMessage) {

            }
        });
        binderInteractor.load(binderId, null);
    }

    @Override
    public void onBinderFoldersCreated(List<BinderFolder> folders) {
        // Removes, in the caller's list, every folder whose parent is not the open folder, then
        // passes the rest to the view; an empty result still reaches the view, where its loop adds
        // nothing.
        if (folders == null || folders.isEmpty()) return;
        Iterator<BinderFolder> it = folders.iterator();
        while (it.hasNext()) {
            if (!isInCurrentFolder(it.next())) {
                it.remove();
            }
        }
        if (mView != null) {
            mView.notifyFolderItemsAdded(folders);
        }
    }

    @Override
    public void onFolderSelected(UserBinder userBinder, Bundle bundle) {
        // Reads "action_id" from the bundle and, when a folder is open, stores it under
        // "BinderFolderVO"; the fragment passes its own arguments here, so those arguments are
        // changed in place.
        ActionEvent actionEvent = new ActionEvent(userBinder, bundle.getInt("action_id"));
        if (currentFolder != null) {
            BinderFolderVO binderFolderVO = new BinderFolderVO();
            binderFolderVO.copyFrom(currentFolder);
            bundle.putParcelable("BinderFolderVO", Parcels.wrap(binderFolderVO));
        }
        actionEvent.setArguments(bundle);
        BusProvider.getInstance().post(actionEvent);
    }

    @Override
    public void openFolder(BinderFolder folder) {
        // The old folder is kept so the view can be told both the folder it left and the one it
        // entered.
        BinderFolder previousFolder = currentFolder;
        currentFolder = folder;
        if (mView != null) {
            mView.navigateTo(folder);
            mView.notifyFolderChanged(previousFolder, folder);
        }

        subFolders.set(null);
        subFiles.set(null);

        fileFolderInteractor.subscribeSubFolders(currentFolder, new Interactor.Callback<List<BinderFolder>>() {
            public void setSubFolders(List<BinderFolder> folders) {
                subFolders.set(folders);
            }

            @Override
            public void onCompleted(List<BinderFolder> object) {
                setSubFolders(object);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(LOG_TAG, "subscribeSubFolders(), errorCode={}, message={}", errorCode, errorMsg);
            }
        });

        fileFolderInteractor.subscribeSubFiles(currentFolder, new Interactor.Callback<List<BinderFile>>() {

            public void setSubFiles(List<BinderFile> files) {
                subFiles.set(files);
            }

            @Override
            public void onCompleted(List<BinderFile> object) {
                setSubFiles(object);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(LOG_TAG, "subscribeSubFiles(), errorCode={}, message={}", errorCode, errorMsg);
            }
        });
        // The view gets whatever the two callbacks have stored by the time both subscribe calls
        // have returned.
        if (mView != null) {
            mView.hideProgress();
            mView.setListItems(subFolders.get(), subFiles.get());
        }
    }

    @Override
    public void onBinderFoldersUpdated(List<BinderFolder> folders) {

    }

    @Override
    public void onBinderFoldersDeleted(List<BinderFolder> folders) {

    }

    @Override
    public void onBinderFilesCreated(List<BinderFile> files) {

    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> files) {

    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> files) {

    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder folder) {

    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> pages) {

    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> pages) {

    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> pages) {

    }

    @Override
    public void onBinderPageOrderUpdated() {

    }

    /**
     * A folder belongs to the open folder when its parent is the same object or is equal to it; at
     * the top level both are null, so the identity test matches a folder with no parent.
     */
    private boolean isInCurrentFolder(BinderFolder folder) {
        if (folder == null) {
            return false;
        }
        EntityBase parent = folder.getParent();
        return (currentFolder == parent) || (parent != null && parent.equals(currentFolder));
    }
}
