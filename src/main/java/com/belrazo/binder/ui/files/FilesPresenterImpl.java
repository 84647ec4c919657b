/*
 * Drives a binder's files screen: it keeps the open folder, fetches that folder's subfolders and
 * files through a file-folder interactor, and hands them to a FilesView, while change callbacks
 * from the interactor are filtered to that folder or make it reopen. Calls must go initialize,
 * then onViewCreate, which loads the binder and opens the root on success, and finally cleanup;
 * onViewDestroy only drops the view, and the null checks then drop later results. Share, download,
 * rename, delete, rotate, copy and move requests build a short-lived interactor over the loaded
 * binder. Successful shares are remembered in the shared lists and publicResource so that a later
 * event-bus email action can send them, and copy or move selections stored by the setters are used
 * up by the matching bus event.
 */
package com.belrazo.binder.ui.files;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderTodoListInteractor;
import com.belrazo.binder.model.interactor.BinderTodoListInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.ShareResourceCallback;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

/**
 * initialize passes this presenter as both the folder/file callback and the signature-file
 * callback, so the on* change methods below run for changes in any folder of the binder; each one
 * either filters the change against currentFolder or reopens the folder.
 */
public class FilesPresenterImpl extends MvpPresenterBase<FilesView, BinderObject> implements
    BinderFileFolderInteractor.OnBinderFileFolderCallback,
    BinderFileFolderInteractor.OnSignatureFileCallback,
    FilesDataProvider,
    FilesPresenter,
    PageElementsDataProvider {

    private static final String logTag = FilesPresenterImpl.class.getSimpleName();
    /**
     * Converted PDF of the last SignatureFile passed to shareFile; a type 2 email event sends a
     * link to it and then sets it back to null, whether the email succeeds or fails.
     */
    private BinderResource publicResource;
    private BinderObject binderObject;
    private String binderObjectId;
    private BinderInteractor binderInteractor;
    private BinderFileFolderInteractor fileFolderInteractor;
    /**
     * Folder on screen; null stands for the binder's top level, which is what onViewCreate opens
     * first. Only openFolder assigns it, and the filters in isFolderInCurrentFolder and
     * isFileInCurrentFolder compare against it.
     */
    private BinderFolder currentFolder;
    /**
     * Selections stored by setCopiedFiles and setMovedFiles; copyFilesToBinder and
     * moveFilesToBinder set them back to null on success, on error and when there is nothing to
     * do, so each selection is used at most once.
     */
    private List<BinderFile> copiedFiles;
    private List<BinderFile> movedFiles;
    /**
     * Items of the last successful share. Each successful share clears all three lists before
     * adding its own items, so they never mix selections, and a type 3 email event sends whatever
     * they hold.
     */
    private List<BinderFile> sharedFiles = new ArrayList<BinderFile>();
    private List<BinderFolder> sharedFolders = new ArrayList<BinderFolder>();
    private List<BinderPage> sharedPages = new ArrayList<BinderPage>();
    /**
     * AtomicReference holders written from interactor callbacks and read by openFolder and
     * getPageElements; a null value means nothing has been delivered since the last reset.
     */
    private AtomicReference<List<BinderPageElement>> pageElements = new AtomicReference<List<BinderPageElement>>();
    private AtomicReference<List<BinderFolder>> subFolders = new AtomicReference<List<BinderFolder>>();
    private AtomicReference<List<BinderFile>> subFiles = new AtomicReference<List<BinderFile>>();

    // Do we have any unsigned files?
    private boolean hasUnsignedFiles;
    // Is it my turn to sign a file?
    private boolean hasMySignatureTurn;
    // Latest signature file update
    private long latestSignatureUpdate;
    // Does board owner have delegate?
    private boolean boardOwnerDelegate;
    // Binder tags
    private Map<String, String> binderTags;

    /**
     * Null before onViewCreate and after onViewDestroy; every use below is guarded, so callbacks
     * that arrive after the view is gone update state without touching the UI.
     */
    private FilesView view;

    /**
     * Registers on the bus first so ActionEvents reach onSubscribeEvent until cleanup unregisters.
     * binderInteractor is only constructed here; its init and load run in onViewCreate, which also
     * needs binderObjectId, so initialize has to come first.
     */
    @Override
    public void initialize(BinderObject binderObject) {
        BusProvider.getInstance().register(this);

        this.binderObject = binderObject;
        fileFolderInteractor = new BinderFileFolderInteractorImpl();
        fileFolderInteractor.init(binderObject, this, this);

        binderInteractor = new BinderInteractorImpl();
        binderObjectId = binderObject.getObjectId();
    }

    /**
     * Releases both interactors and drops the cached state. The shared lists become null, which is
     * why clearSharedItems checks them. Because binderInteractor is then null and most methods use
     * it without a check, those methods must only run before cleanup.
     */
    @Override
    public void cleanup() {
        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }

        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        currentFolder = null;
        binderObjectId = null;
        subFolders.set(null);
        subFiles.set(null);
        copiedFiles = null;
        movedFiles = null;
        sharedFiles = null;
        sharedPages = null;
        sharedFolders = null;
        pageElements.set(null);

        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onViewCreate(FilesView view) {
        this.view = view;
        view.showProgress();
        // Only load success and member updates do anything; the other binder callbacks are empty,
        // so load errors leave the progress shown by the line above in place.
        binderInteractor.init(new BinderInteractor.OnBinderCallback() {
            @Override
            public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {

            }

            @Override
            public void onBinderLoadError(int code, String message) {

            }

            @Override
            public void onBinderLoadFailed(int code, String message) {

            }

            @Override
            public void onBinderLoadSuccess(boolean success) {
                // The check covers cleanup having run while the load was still in flight;
                // openFolder below still runs in that case.
                if (binderInteractor != null) {
                    binderInteractor.fetchOwnerCap(new Interactor.Callback<Map<String, Object>>() {
                        @Override
                        public void onCompleted(final Map<String, Object> result) {
                            // Until this completes, binderTags stays null and boardOwnerDelegate
                            // false, so hasTodo, hasShareOption and hasCopyMoveToAnotherBinder
                            // skip their tag checks and ownerHasDelegate reports false.
                            if (result.containsKey("has_board_owner_delegate")) {
                                boardOwnerDelegate = (Boolean)result.get("has_board_owner_delegate");
                            }
                            if (result.containsKey("tags")) {
                                binderTags = (Map<String,String>)result.get("tags");
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                        }
                    });
                    binderInteractor.subscribeMembers(new Interactor.Callback<List<BinderMember>>() {
                        @Override
                        public void onCompleted(final List<BinderMember> members) {
                            if (FilesPresenterImpl.this.view != null) {
                                FilesPresenterImpl.this.view.reloadBinderMembers(members);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                        }
                    });
                    binderInteractor.fetchBots(new Interactor.Callback<List<Bot>>() {
                        @Override
                        public void onCompleted(final List<Bot> bots) {
                            if (FilesPresenterImpl.this.view != null) {
                                FilesPresenterImpl.this.view.reloadBots(bots);
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                        }
                    });
                }
                // On the first load currentFolder is still null, so this opens the top level.
                openFolder(currentFolder);
            }

            @Override
            public void onBinderDeleted() {

            }

            @Override
            public void onBinderThumbnailUpdated() {

            }

            @Override
            public void onBinderUpToDate() {

            }

            @Override
            public void onBinderUpToDateFailed(int errorCode, String errorMessage) {

            }

            @Override
            public void onBinderUpdated() {

            }

            @Override
            public void onBinderMembersCreated(List<BinderMember> list) {

            }

            @Override
            public void onBinderMembersUpdated(List<BinderMember> list) {
                if (FilesPresenterImpl.this.view != null) {
                    FilesPresenterImpl.this.view.updateViewsAfterRoleChange();
                }
                // A member update that includes the current user can change which signature files
                // concern them, so a signature folder is reopened; updates about other members
                // only refresh the role-dependent views.
                if (currentFolder != null && currentFolder.isSignFolder()) {
                    boolean foundMyself = false;
                    for (BinderMember member : list) {
                        if (member.isMyself()) {
                            foundMyself = true;
                            break;
                        }
                    }
                    if (foundMyself) {
                        reloadCurrentFolder();
                    }
                }
            }

            @Override
            public void onBinderMembersDeleted(List<BinderMember> list) {

            }

            @Override
            public void onBinderMemberTyping(BinderMember binderMember, long timeStamp) {

            }
        });
        binderInteractor.load(binderObjectId, null);
    }

    @Override
    public void onBinderFoldersCreated(List<BinderFolder> folders) {
        // Removes, in the caller's own list, every folder whose parent is not the open folder,
        // then notifies the view even if nothing is left, so the view may get an empty list.
        if (folders != null && !folders.isEmpty()) {
            Iterator<BinderFolder> iterator = folders.iterator();
            while (iterator.hasNext()) {
                BinderFolder folder = iterator.next();
                if (!isFolderInCurrentFolder(folder)) {
                    iterator.remove();
                }
            }
            if (view != null) {
                view.notifyFolderItemsAdded(folders);
            }
        }
    }

    @Override
    public void onBinderFoldersUpdated(List<BinderFolder> folders) {
        // Same in-place filter as for created folders; updates to folders elsewhere in the binder
        // are dropped.
        if (folders != null && !folders.isEmpty()) {
            Iterator<BinderFolder> iterator = folders.iterator();
            while (iterator.hasNext()) {
                BinderFolder folder = iterator.next();
                if (!isFolderInCurrentFolder(folder)) {
                    iterator.remove();
                }
            }
            if (view != null) {
                view.notifyFolderItemsUpdated(folders);
            }
        }
    }

    @Override
    public void onBinderFoldersDeleted(List<BinderFolder> folders) {
        if (folders != null && !folders.isEmpty()) {
            boolean isSubFolderDeleted = false;
            // Stops at the first deleted folder equal to the open folder. Otherwise each folder
            // goes through isFolderInCurrentFolder, whose result is not used here.
            for (BinderFolder folder : folders) {
                if (folder != null && folder.equals(currentFolder)) {
                    isSubFolderDeleted = true;
                    break;
                } else {
                    isFolderInCurrentFolder(folder);
                }
            }

            // When the open folder itself was deleted the screen moves to its parent, and a null
            // parent means the top level; the view then gets no deletion notice, because
            // openFolder rebuilds the list.
            if (isSubFolderDeleted) {
                if (currentFolder != null) {
                    this.openFolder(currentFolder.getParent());
                }
            } else if (view != null) {
                view.notifyFolderItemsDeleted(folders);
            }
        }
    }

    @Override
    public void onBinderFilesCreated(List<BinderFile> files) {
        if (files != null && !files.isEmpty()) {
            Iterator<BinderFile> iterator = files.iterator();
            while (iterator.hasNext()) {
                BinderFile file = iterator.next();
                if (!isFileInCurrentFolder(file)) {
                    iterator.remove();
                }
            }
            if (view != null) {
                view.notifyFilesItemsAdded(files);
            }
        }
    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> files) {
        if (files != null && !files.isEmpty()) {
            Iterator<BinderFile> iterator = files.iterator();
            while (iterator.hasNext()) {
                BinderFile file = iterator.next();
                if (!isFileInCurrentFolder(file)) {
                    iterator.remove();
                }
            }
            if (view != null) {
                view.notifyFilesItemsUpdated(files);
            }
        }
    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> files) {
        // Unlike creates and updates, deletions are passed on without filtering by folder, so the
        // view receives files from any folder.
        if (files != null && !files.isEmpty()) {
            if (view != null) {
                view.notifyFilesItemsDeleted(files);
            }
        }
    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> list) {

    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> pages) {
        // Maps each updated page to its file and routes them through onBinderFilesUpdated so the
        // same folder filter applies; two pages of one file put that file in the list twice, and
        // null pages or pages without a file are skipped.
        if (pages != null && !pages.isEmpty()) {
            List<BinderFile> files = new ArrayList<>();
            for (BinderPage item : pages) {
                if (item != null) {
                    BinderFile binderFile = item.getFile();
                    if (binderFile != null) files.add(binderFile);
                }
            }

            onBinderFilesUpdated(files);
        }
    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> pages) {
        // Passed on without a null or empty check, unlike the other change handlers.
        if (view != null) {
            view.notifyPagesItemsDeleted(pages);
        }
    }

    @Override
    public void onBinderPageOrderUpdated() {

    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder testFolder) {
        // A null testFolder is ignored, so an order change can only reach the view while a folder
        // is open, never at the top level.
        if (testFolder != null && testFolder.equals(currentFolder)) {
            if (view != null) {
                view.notifyFilesOrderUpdated();
            }
        }
    }

    /**
     * Switches the screen to folder, where null means the top level. It tells the view about the
     * change, clears the cached contents, subscribes to the contents (signature files in a
     * signature folder, otherwise subfolders and files), scans signature files at the top level,
     * and finally hands the view whatever the callbacks have stored by then. The callbacks only
     * store into the holders, so anything they deliver after this method returns reaches the view
     * only through a later openFolder.
     */
    @Override
    public void openFolder(BinderFolder folder) {
        BinderFolder previousFolder = currentFolder;
        currentFolder = folder;
        if (view != null) {
            view.navigateTo(folder);
            view.notifyFolderChanged(previousFolder, folder);
        }

        // Cleared before subscribing so the list never shows the previous folder's items when the
        // new callbacks have not delivered anything yet.
        subFolders.set(null);
        subFiles.set(null);

        // view is null-checked in this block and the else block, so openFolder can also run
        // after the view is gone.
        if (folder != null && folder.isSignFolder()) {
            if (view != null) {
                view.showFooter(false);
                view.beforeFolderOpened(folder);
            }
            fileFolderInteractor.subscribeSignatureFiles(new Interactor.Callback<List<SignatureFile>>() {
                @Override
                public void onCompleted(final List<SignatureFile> signs) {
                    // Signature files with sign status 10 are left out of the signature folder's
                    // list, and all other statuses are shown.
                    List<BinderFile> files = new ArrayList<>();
                    for (SignatureFile item : signs) {
                        if (item.getSignStatus() != 10) {
                            files.add(item);
                        }
                    }
                    subFiles.set(files);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(logTag, "subscribeSignatureFiles - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        } else {
            if (view != null) {
                view.showFooter(true);
                view.beforeFolderOpened(null);
            }

            // Both subscriptions take currentFolder, which equals folder at this point, and the
            // results land in subFolders and subFiles.
            fileFolderInteractor.subscribeSubFolders(currentFolder,
                    new Interactor.Callback<List<BinderFolder>>() {
                        @Override
                        public void onCompleted(final List<BinderFolder> result) {
                            subFolders.set(result);
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(logTag, "subscribeSubFolders(), errorCode={}, message={}", errorCode, errorMessage);
                        }
                    });
            fileFolderInteractor.subscribeSubFiles(currentFolder,
                    new Interactor.Callback<List<BinderFile>>() {
                        @Override
                        public void onCompleted(final List<BinderFile> result) {
                            subFiles.set(result);
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            Log.e(logTag, "subscribeSubFiles(), errorCode={}, message={}", errorCode, errorMessage);
                        }
                    });
        }

        // Reset before the top-level scan, so for any other folder the view gets false, false and
        // 0.
        hasUnsignedFiles = false;
        hasMySignatureTurn = false;
        latestSignatureUpdate = 0;
        // Handle for first level enter.
        if (folder == null) {
            // Scans signature files for the top-level banner: the newest updated time, whether any
            // file has a status other than 10, and whether a status 20 file names the current user
            // as current signee. The early return stops the scan, so later files no longer count;
            // for times 5 (status 10), 9 (status 20, current user) and 12, the result is latest 9,
            // unsigned true, my turn true.
            fileFolderInteractor.subscribeSignatureFiles(new Interactor.Callback<List<SignatureFile>>() {
                @Override
                public void onCompleted(final List<SignatureFile> signs) {
                    // Do we have any files have signature turn?
                    if (signs != null && !signs.isEmpty()) {
                        for (SignatureFile file : signs) {
                            if (file.getUpdatedTime() > latestSignatureUpdate) {
                                latestSignatureUpdate = file.getUpdatedTime();
                            }
                            if (file.getSignStatus() != 10) {
                                hasUnsignedFiles = true;
                            }
                            if (file.getSignStatus() == 20
                                && file.getCurrentSignee() != null
                                && file.getCurrentSignee().getActor().isMyself()) {
                                // It's my turn to sign!
                                hasMySignatureTurn = true;
                                return;
                            }
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                }
            });
        }

        if (view != null) {
            view.hideProgress();
            // A signature folder with no visible files falls back to the top level instead of
            // showing an empty list; the call with null cannot loop, because a null folder is
            // never taken as a signature folder.
            if (currentFolder != null && currentFolder.isSignFolder() && (subFiles.get() == null || subFiles.get().isEmpty())) {
                openFolder(null);
            } else {
                view.setListItems(subFolders.get(), subFiles.get(), hasUnsignedFiles, hasMySignatureTurn, latestSignatureUpdate);
            }
        }
    }

    @Override
    public BinderFolder getCurrentFolder() {
        return currentFolder;
    }

    @Override
    public void backToParentFolder() {
        // At the top level there is no parent, so nothing happens.
        if (currentFolder != null) {
            openFolder(currentFolder.getParent());
        }
    }

    @Override
    public void reloadCurrentFolder() {
        // Rebuilds the open folder from scratch by running openFolder again on the same folder,
        // which resubscribes and resets the banner flags.
        openFolder(currentFolder);
    }

    /**
     * A Show_Todo tag with any value other than "1" hides to-dos: "0" gives false. With the tag
     * absent or still unloaded, the answer depends only on whether the binder is an org public
     * binder. binderObject must be set.
     */
    @Override
    public boolean hasTodo() {
        if (binderTags != null && binderTags.containsKey("Show_Todo")) {
            if (!binderTags.get("Show_Todo").equals("1")) {
                return false;
            }
        }

        if (binderObject.getUserBinder().isOrgPublicBinder()) {
            return false;
        }

        return true;
    }

    @Override
    public boolean hasShareOption() {
        // Shares stay allowed when the tag is absent or the tags have not loaded yet; only a value
        // other than "1" turns them off.
        if (binderTags != null && binderTags.containsKey("Show_Share")) {
            if (!binderTags.get("Show_Share").equals("1")) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean hasCopyMoveToAnotherBinder() {
        // Same rule as hasShareOption for the Allow_CopyMove_AnotherBinder tag: it is false only
        // when the tag is present with a value other than "1".
        if (binderTags != null && binderTags.containsKey("Allow_CopyMove_AnotherBinder")) {
            if (!binderTags.get("Allow_CopyMove_AnotherBinder").equals("1")) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean ownerHasDelegate() {
        return boardOwnerDelegate;
    }

    @Override
    public boolean isDelegateOrOwner() {
        // Either role in the binder membership or in the team membership is enough; both are
        // checked, and a null membership is skipped rather than failing.
        if(binderObject != null) {
            if (binderObject.getMyselfInBinder() != null
                    && (binderObject.getMyselfInBinder().isDelegate()
                    || binderObject.getMyselfInBinder().isOwner())) {
                return true;
            }
            if (binderObject.getMyselfInTeam() != null
                    && (binderObject.getMyselfInTeam().isDelegate()
                    || binderObject.getMyselfInTeam().isOwner())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void createFolder(String name) {
        // The new folder is created inside currentFolder, or at the top level when that is null,
        // and on success the screen opens it. Once cleanup has nulled the interactor the request
        // is dropped without feedback.
        if (fileFolderInteractor != null) {
            if (view != null) {
                view.showProgress();
            }
            fileFolderInteractor.createFolder(name, currentFolder, new Interactor.Callback<BinderFolder>() {
                @Override
                public void onCompleted(BinderFolder newFolder) {
                    if (view != null) {
                        view.hideProgress();
                    }
                    openFolder(newFolder);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(logTag, "onError(), errorCode={}, message={}", errorCode, errorMessage);
                    if (view != null) {
                        view.hideProgress();
                    }
                }
            });
        }
    }

    @Override
    public boolean canWrite() {
        // An access type of 200 returns true and 199 returns false; a missing binderObject always
        // returns false.
        if (binderObject == null) {
            return false;
        }
        // Access type 200 and above allows writing
        if (binderObject.getAccessType() >= 200) {
            return true;
        }

        return false;
    }

    @Override
    public void shareFile(final BinderFile file) {
        //fetch resource public view url when click share signature(sign) file.
        if (file instanceof SignatureFile) {
            // Signature files share their converted PDF through binderInteractor without showing
            // progress and without touching the shared lists; the resource is kept in
            // publicResource so a type 2 email event can send it.
            SignatureFile signatureFile = (SignatureFile) file;
            publicResource = signatureFile.getConvertedPdf();
            binderInteractor.fetchPublicViewUrl(publicResource, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                    if (view != null) {
                        view.onFileFolderRequestPublicViewUrlSuccess(file, viewUrl, pictureUrl, downloadUrl);
                    }
                }

                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
                    Log.e(logTag, "onRequestPublicViewUrlFailed() called with: code = {}, message = {}",
                        errorCode, errorMessage);
                    if (view != null) {
                        view.onFileFolderRequestPublicViewUrlFailed(file, errorCode, errorMessage);
                    }
                }
            });
            return;
        }

        if (view != null) {
            view.showProgress();
        }

        // Other files go through a temporary interactor over the loaded binder, created with null
        // callbacks, so change events never reach this presenter through it.
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.requestPublicViewUrl(file, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                if (view != null) {
                    view.hideProgress();
                    // The shared lists are replaced only when the view still exists; a success
                    // after onViewDestroy leaves the previous selection in place.
                    sharedFolders.clear();
                    sharedFiles.clear();
                    sharedPages.clear();
                    sharedFiles.add(file);
                    view.onFileFolderRequestPublicViewUrlSuccess(file, viewUrl, pictureUrl, downloadUrl);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
                Log.e(logTag, "requestPublicViewUrl(), code={}, message={}", errorCode, errorMessage);
                if (view != null) {
                    view.hideProgress();
                    view.onFileFolderRequestPublicViewUrlFailed(file, errorCode, errorMessage);
                }
            }
        });
    }


    @Override
    public void shareFiles(final List<BinderFile> files) {
        if (view != null) {
            view.showProgress();
        }
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.requestPublicViewUrl(files, null, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                if (view != null) {
                    view.hideProgress();
                    sharedFolders.clear();
                    sharedFiles.clear();
                    sharedPages.clear();
                    sharedFiles.addAll(files);
                    view.onFileFolderRequestPublicViewUrlSuccess(files, viewUrl, pictureUrl, downloadUrl);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
                Log.e(logTag, "requestPublicViewUrl(), code={}, message={}", errorCode, errorMessage);
                if (view != null) {
                    view.hideProgress();
                    view.onFileFolderRequestPublicViewUrlFailed(files, errorCode, errorMessage);
                }
            }
        });
    }

    @Override
    public void sharePages(final List<BinderPage> pages) {
        if (view != null) {
            view.showProgress();
        }
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.requestPublicViewUrl(null, pages, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                if (view != null) {
                    view.hideProgress();
                    sharedFolders.clear();
                    sharedFiles.clear();
                    sharedPages.clear();
                    sharedPages.addAll(pages);
                    view.onFileFolderRequestPublicViewUrlSuccess(pages, viewUrl, pictureUrl, downloadUrl);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
                Log.e(logTag, "requestPublicViewUrl(), code={}, message={}", errorCode, errorMessage);
                if (view != null) {
                    view.hideProgress();
                    view.onFileFolderRequestPublicViewUrlFailed(pages, errorCode, errorMessage);
                }
            }
        });
    }

    @Override
    public void shareFolder(final BinderFolder folder) {
        if (view != null) {
            view.showProgress();
        }

        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.requestPublicViewUrl(folder, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                if (view != null) {
                    view.hideProgress();
                    sharedFolders.clear();
                    sharedFiles.clear();
                    sharedPages.clear();
                    sharedFolders.add(folder);
                    view.onFileFolderRequestPublicViewUrlSuccess(folder, viewUrl, pictureUrl, downloadUrl);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
                Log.e(logTag, "requestPublicViewUrl(), code={}, message={}", errorCode, errorMessage);
                if (view != null) {
                    view.hideProgress();
                    view.onFileFolderRequestPublicViewUrlFailed(folder, errorCode, errorMessage);
                }
            }
        });
    }

    @Override
    public boolean handleShareResource(String viewUrl, String pictureUrl, String downloadUrl) {
        return false;
    }

    @Override
    public boolean handleShareResourceFailed(int code, String message) {
        // Reports the failure to the SDK's share callback when one is set and returns true; with
        // none set it returns false and does nothing else.
        ShareResourceCallback callback = MXUICustomizer.getShareResourceCallback();
        if (callback != null) {
            callback.shareResourceFailed(code, message);
            return true;
        }
        return false;
    }

    /**
     * The user edits the name without its extension. The file's extension is added back unless
     * StringUtils.isEmpty is true for it; for example "notes" with "txt" becomes "notes.txt". Results are only
     * logged.
     */
    @Override
    public void renameFile(BinderFile file, String name) {
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);
        if (!StringUtils.isEmpty(file.getExtension())) {
            name += "." + file.getExtension();
        }
        interactor.renameFile(file, name, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(logTag, "renameFile(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    @Override
    public void renameFolder(BinderFolder folder, String name) {
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.renameFolder(folder, name, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(logTag, "renameFolder(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    @Override
    public void deleteFolder(BinderFolder folder) {
        // Deletes through a temporary interactor with the flag true, and errors are only logged;
        // removal from the list comes from onBinderFoldersDeleted, which leaves for the parent if
        // this was the open folder.
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.deleteFolder(folder, true, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(logTag, "deleteFolder(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
    }

    @Override
    public void deleteFiles(List<BinderFile> files) {
        // The first file's type picks the path: when it is a SignatureFile only that one file is
        // deleted through binderInteractor, otherwise the whole list goes to the file-folder
        // interactor. Errors are only logged in both cases.
        if (files != null && files.get(0) instanceof SignatureFile) {
            binderInteractor.deleteSignatureFile(files.get(0), new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(logTag, "deleteSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        } else {
            BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
            interactor.init(binderInteractor.getBinder(), null, null);
            interactor.deleteFiles(files, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(logTag, "deleteFiles(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void rotatePages(List<BinderPage> pages) {
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);
        long degrees = 90;
        interactor.rotatePages(pages, degrees);
    }

    @Override
    public void rotateFiles(List<BinderFile> files) {
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);
        long degrees = 90;
        if (files != null) {
            for (BinderFile file : files) {
                interactor.rotateFile(file, degrees);
            }
        }
    }

    @Override
    public void rotateFile(BinderFile file) {
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);
        long degrees = 90;
        interactor.rotateFile(file, degrees);
    }

    @Override
    public void setCopiedFiles(List<BinderFile> files) {
        copiedFiles = files;
    }

    @Override
    public void setMovedFiles(List<BinderFile> files) {
        movedFiles = files;
    }

    @Override
    public List<BinderPageElement> getPageElements(BinderPage page) {
        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page, null);
        interactor.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {
            @Override
            public void onCompleted(List<BinderPageElement> elements) {
                pageElements.set(elements);
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(logTag, "subscribeElements(), errorCode={}, message={}", errorCode, errorMessage);
            }
        });
        return pageElements.get();
    }

    @Override
    public void declineSign(final SignatureFile signatureFile, String reasonText) {
        Log.i(logTag, "declineSign() called with: signatureFile = {}, reason = {}", signatureFile, reasonText);
        // The progress is shown and hidden through the base-class helpers rather than the view,
        // and it is hidden on both outcomes.
        showProgress();
        binderInteractor.declineSignatureFile(signatureFile, reasonText, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(logTag, "declineSignatureFile - onCompleted() called with: response = {}", response);
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(logTag, "declineSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                hideProgress();
                if (view != null) {
                    // Only this exact code and message pair is reported as a deleted file; any
                    // other failure gets the generic error.
                    if (errorCode == 400 && "item object not found".equals(errorMessage)) {
                        view.showFileWasDeletedError();
                    } else {
                        view.showGenericError();
                    }
                }
            }
        });
    }

    @Override
    public void cancelUploadingFile(BinderFile file) {
        if (fileFolderInteractor != null) {
            fileFolderInteractor.cancelUploadingFile(file, new Interactor.Callback() {
                @Override
                public void onCompleted(Object result) {
                    Log.i(logTag, "cancelUploadingFile(), success!");
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(logTag, "cancelUploadingFile(), errorCode={}, message={}", errorCode, errorMessage);
                }
            });
        }
    }

    @Override
    public void requestDownloadUrl(final String subpath, final BinderResource binderResource) {
        if (binderResource == null) {
            return;
        }
        final String fileName = binderResource.getName();
        if (binderInteractor != null) {
            showProgress();
            binderInteractor.fetchPublicViewUrl(binderResource, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                    Log.d(logTag, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}",
                        viewUrl, pictureUrl, downloadUrl);
                    // For example, with subpath "/x" and a download URL ending in "&t=abc", the
                    // result is the domain URL plus "/board/", the binder id, "/x" and then
                    // "&t=abc", because the suffix is taken from the last "&t=".
                    String url = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + binderObjectId + subpath;
                    int offset = downloadUrl.lastIndexOf("&t=");
                    String downloadUrlParam = downloadUrl.substring(offset, downloadUrl.length());
                    url += downloadUrlParam;
                    if (view != null) {
                        view.onRequestDownloadUrlSuccess(url, fileName);
                    }
                    hideProgress();
                }

                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
                    Log.e(logTag, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, errorMessage);
                    // The fallback URL counts as a success, so the view cannot tell the two apart;
                    // an empty or null URL reports the original error.
                    if (view != null) {
                        String downloadUrl = binderResource.getUrl();
                        if (TextUtils.isEmpty(downloadUrl)) {
                            view.onRequestDownloadUrlFailed(errorCode, errorMessage);
                        } else {
                            view.onRequestDownloadUrlSuccess(downloadUrl, fileName);
                        }
                    }
                    hideProgress();
                }
            });
        }
    }

    @Override
    public void requestDownloadUrl(final String subpath, List<BinderPage> pages, boolean isImage) {
        // Builds one download for the given pages, named after the first page; a null or empty
        // list does nothing.
        if (pages == null || pages.isEmpty()) {
            return;
        }

        BinderPage page = pages.get(0);
        // The file name is used when it is set and otherwise the page sequence number. With
        // sequence 3 and type 70 the name becomes "3.mp4", which stays as it is for an image
        // request and becomes "3.pdf" otherwise. For "a.b.docx" with isImage false everything from
        // the first dot on is cut off, giving "a.pdf".
        BinderFile file = page.getFile();
        String name = file != null ? file.getName() : null;
        if (TextUtils.isEmpty(name)) {
            name = String.valueOf(page.getSequence());
        }
        // Page type 70 is exported as a video
        if (page.getType() == 70) {
            name += ".mp4";
        }
        if (!isImage) {
            if (name.contains(".")) {
                name = name.substring(0, name.indexOf("."));
            }
            name += ".pdf";
        }
        final String fileName = name;

        if (view != null) {
            view.showProgress();
        }
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);
        interactor.requestPublicViewUrl(null, pages, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                Log.d(logTag, "requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);
                // Same link construction as the single-resource variant, but there is no fallback
                // URL on failure.
                String url = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + binderObjectId + subpath;
                int offset = downloadUrl.lastIndexOf("&t=");
                String downloadUrlParam = downloadUrl.substring(offset, downloadUrl.length());
                url += downloadUrlParam;
                if (view != null) {
                    view.hideProgress();
                    view.onRequestDownloadUrlSuccess(url, fileName);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String errorMessage) {
                Log.e(logTag, "requestPublicViewUrl(), code={}, message={}", errorCode, errorMessage);
                if (view != null) {
                    view.hideProgress();
                    view.onRequestDownloadUrlFailed(errorCode, errorMessage);
                }
            }
        });
    }

    /**
     * Receives ActionEvents posted on the bus while the presenter is registered, between
     * initialize and cleanup; ids not listed here are ignored.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {
            // Email public view links to the chosen contacts
            case ActionEvent.ACTION_INVITEE_MEMBER_TO_SHARE_PUBLIC_LINK: {
                // Collects one address per chosen contact, in order, and closes the pending view
                // action before sending anything.
                int type = event.getArguments().getInt("email_public_link_type");
                List<ContactInfo> contactInfos = (List<ContactInfo>) event.getSource();
                List<String> emails = new ArrayList<>();
                if (contactInfos != null) {
                    for (ContactInfo contactInfo : contactInfos) {
                        String email = contactInfo.getEmail();
                        emails.add(email);
                    }
                }
                if (view != null) {
                    view.cancelButtonPressed();
                }

                // Type 3 sends the shared folders, files and pages; type 2 the single public resource
                if (type == 3) {
                    // Nothing was shared successfully since the last email, so no request is sent.
                    if (sharedFolders.size() == 0 && sharedFiles.size() == 0 && sharedPages.size() ==0) {
                        break;
                    }

                    BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
                    // Uses binderObject directly rather than the binder loaded by
                    // binderInteractor; the selection is cleared on both outcomes so the next
                    // email starts empty.
                    interactor.init(binderObject, null, null);
                    interactor.emailPublicViewUrl(sharedFolders, sharedFiles, sharedPages, emails, null, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void result) {
                            Log.d(logTag, "emailPublicViewUrl onCompleted");
                            clearSharedItems();
                        }

                        @Override
                        public void onError(int errorCode, String errorMessage) {
                            clearSharedItems();
                            Log.e(logTag, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, errorMessage);
                        }
                    });
                } else if (type == 2) {
                    // Only a prior shareFile on a SignatureFile sets publicResource; otherwise a
                    // type 2 event sends nothing.
                    if (publicResource != null) {
                        binderInteractor.emailPublicViewUrl(publicResource, emails, null, new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void result) {
                                Log.d(logTag, "emailPublicViewUrl onCompleted");
                                publicResource = null;
                            }

                            @Override
                            public void onError(int errorCode, String errorMessage) {
                                Log.e(logTag, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, errorMessage);
                                publicResource = null;
                            }
                        });
                    }
                }
                break;
            }
            // Copy the chosen files to the target binder
            case ActionEvent.ACTION_COPY_FILE_FROM_FILES_TO: {
                // The target folder comes from a parcel in the event arguments and may be null;
                // the target binder is the event source.
                BinderFolderVO copyBinderFolderVO = (BinderFolderVO) Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                BinderFolder target = null;
                if (copyBinderFolderVO != null) {
                    target = copyBinderFolderVO.toBinderFolder();
                }
                copyFilesToBinder((UserBinder) event.getSource(), target);
                break;
            }
            // Move the chosen files to the target binder
            case ActionEvent.ACTION_MOVE_FILE_FROM_FILES_TO: {
                BinderFolderVO moveBinderFolderVO = (BinderFolderVO) Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                BinderFolder target = null;
                if (moveBinderFolderVO != null) {
                    target = moveBinderFolderVO.toBinderFolder();
                }
                moveFilesToBinder((UserBinder) event.getSource(), target);
                break;
            }
            // Add page requested from the files screen
            case ActionEvent.ACTION_ADD_BUTTON_CLICKED: {
                // Only requests marked as coming from "FILES" reach this screen's view, and a
                // missing bundle is ignored.
                Bundle bundle = event.getArguments();
                if (bundle != null) {
                    String requestFrom = bundle.getString("REQUEST_FROM");
                    if ("FILES".equals(requestFrom) && view != null) {
                        view.addPageButtonClicked();
                    }
                }
                break;
            }
        }
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void onSignatureFilesCreated(List<SignatureFile> files) {
        // Signature changes matter only at the top level, whose banner flags they feed, and in a
        // signature folder, whose list they form; in both cases the whole folder is reopened
        // instead of patched.
        if (currentFolder == null || currentFolder.isSignFolder()) {
            openFolder(currentFolder);
        }
    }

    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> files) {
        if (currentFolder == null || currentFolder.isSignFolder()) {
            openFolder(currentFolder);
        }
    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> files) {
        // The folder is rebuilt first and the view is told about the deletion afterwards, even
        // when the open folder is unrelated.
        if (currentFolder == null || currentFolder.isSignFolder()) {
            openFolder(currentFolder);
        }
        if (view != null) {
            view.onSignatureFilesDeleted(files);
        }
    }

    @Override
    public void addTodoAttachments(BinderTodo todo, List<EntityBase> resources) {
        final TodoProfileInteractor interactor = new TodoProfileInteractorImpl();
        interactor.init(todo, null);

        interactor.createReferences(resources, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                interactor.cleanup();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(logTag, "createReferences(), errorCode={}, message={}", errorCode, errorMessage);
                interactor.cleanup();
            }
        });
    }

    @Override
    public void addTodoItem(String name, List<String> assignTo, Interactor.Callback<BinderTodo> callback) {
        final BinderTodoListInteractor interactor = new BinderTodoListInteractorImpl();
        interactor.init(this.binderInteractor.getBinder(), null);

        interactor.createTodo(name, null, assignTo, callback);
    }

    /**
     * Forgets the share selection once it was emailed; the lists are gone once the presenter is
     * destroyed, so a reply that comes later clears nothing.
     */
    private void clearSharedItems() {
        if (sharedFiles != null && sharedFolders != null && sharedPages != null) {
            sharedFiles.clear();
            sharedFolders.clear();
            sharedPages.clear();
        }
    }

    private void copyFilesToBinder(final UserBinder target, BinderFolder parent) {
        // Needs both a target binder and a stored selection; otherwise the selection is simply
        // discarded.
        if (target != null && copiedFiles != null) {
            showProgress();
            BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
            // The flag is read for each copy, so a change takes effect on the next copy.
            final boolean suppressFeedForCopyFile = Flaggr.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);
            interactor.init(this.binderInteractor.getBinder(), null, null);
            interactor.copyFiles(copiedFiles, target, parent, suppressFeedForCopyFile, false, new Interactor.Callback<List<BinderFile>>() {
                @Override
                public void onCompleted(List<BinderFile> clonedFiles) {
                    copiedFiles = null;
                    hideProgress();

                    if (view != null) {
                        view.onFileCopySuccess(target);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    copiedFiles = null;
                    hideProgress();

                    if (view != null) {
                        view.onFileCopyFailed();
                    }

                    Log.e(logTag, "Error when copyFiles: errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        } else {
            copiedFiles = null;
        }
    }

    private void moveFilesToBinder(final UserBinder target, BinderFolder parent) {
        // Same flow as copyFilesToBinder, except that the pending view action is closed before the
        // request starts.
        if (target != null && movedFiles != null) {
            if (view != null) {
                view.cancelButtonPressed();
            }

            showProgress();
            BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
            interactor.init(this.binderInteractor.getBinder(), null, null);
            interactor.moveFiles(movedFiles, parent, target, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    movedFiles = null;
                    hideProgress();

                    if (view != null) {
                        view.onFileMoveSuccess(target);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    movedFiles = null;
                    hideProgress();
                    if (view != null) {
                        view.onFileMoveFailed();
                    }
                    Log.e(logTag, "Error when moveFiles: errorCode = {}, message = {}", errorCode, errorMessage);
                }
            });
        } else {
            movedFiles = null;
        }
    }

    /**
     * The identity check covers the top level, where a folder with a null parent matches a null
     * currentFolder; otherwise equals decides. A null folder never matches.
     */
    private boolean isFolderInCurrentFolder(BinderFolder folder) {
        if (folder == null) {
            return false;
        }

        EntityBase parent = folder.getParent();
        if (currentFolder == parent) {
            return true;
        }

        if (parent != null && parent.equals(currentFolder)) {
            return true;
        }
        return false;
    }

    /**
     * Same rule as isFolderInCurrentFolder: at the top level a file with a null parent counts,
     * otherwise its parent must equal currentFolder, and a null file never counts.
     */
    private boolean isFileInCurrentFolder(BinderFile file) {
        if (file == null) {
            return false;
        }

        EntityBase parent = file.getParent();
        if (currentFolder == parent) {
            return true;
        }

        if (parent != null && parent.equals(currentFolder)) {
            return true;
        }
        return false;
    }
}
