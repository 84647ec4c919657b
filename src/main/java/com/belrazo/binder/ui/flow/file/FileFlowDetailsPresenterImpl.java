/*
 * Presenter for a file's detail screen. It keeps the file in mBaseObject and reacts to binder
 * change callbacks by telling the view to refresh or close when a changed file, or a changed
 * page's file, has the same id. It also handles two bus events. share() fetches a public view URL
 * for the file's original resource and, on success, stores that resource in pendingEmailResource.
 * A later invite event with link type 2 asks an interactor to email it to the chosen contacts,
 * then clears the field. A copy event for module 4 copies the current file into the event's binder
 * and folder while progress is shown.
 */
package com.belrazo.binder.ui.flow.file;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.flow.AbsFilePageDetailsPresenter;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class FileFlowDetailsPresenterImpl extends AbsFilePageDetailsPresenter<BinderFile> {
    public final static String TAG = "FileFlowDetailsPresenterImpl";

    /**
     * Resource whose public view URL share() last fetched successfully. It stays set until an
     * email request for it completes or fails, and while it is null, invite events with link type
     * 2 are ignored.
     */
    private BinderResource pendingEmailResource = null;

    /**
     * Folder creations and deletions are ignored here; only deletions of this file or of its pages
     * notify the view.
     */
    @Override
    public void onBinderFoldersDeleted(List<BinderFolder> folders) {

    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> files) {
        Log.i(TAG, "onBinderFilesDeleted");
        // Ids are compared with TextUtils.equals, which also treats two nulls as equal. The scan
        // stops at the first match, so the view is notified at most once per callback.
        for (BinderFile file : files) {
            if (TextUtils.equals(file.getId(), mBaseObject.getId())) {
                // When the view has detached, mView is null and the match is dropped silently.
                if (null != mView) {
                    mView.notifyBaseObjectDelete();
                }
                break;
            }
        }
    }

    @Override
    public void onBinderFoldersCreated(List<BinderFolder> folders) {

    }

    @Override
    public void onBinderPageOrderUpdated() {

    }

    /**
     * Uses the same matching as onBinderFilesDeleted but asks the view to refresh rather than
     * report a deletion.
     */
    @Override
    public void onBinderFilesUpdated(List<BinderFile> files) {
        Log.i(TAG, "onBinderFilesUpdated");
        for (BinderFile file : files) {
            if (TextUtils.equals(file.getId(), mBaseObject.getId())) {
                if (null != mView) {
                    mView.notifyBaseObjectUpdate();
                }
                break;
            }
        }
    }

    /**
     * Page creation, file creation and file order changes are only logged and never reach the
     * view.
     */
    @Override
    public void onBinderPagesCreated(List<BinderPage> pages) {
        Log.i(TAG, "onBinderPagesCreated");
    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> pages) {
        Log.i(TAG, "onBinderPagesDeleted");
        for (BinderPage page : pages) {
            // A page whose file is null is skipped, so later pages in the same list are still
            // checked.
            EntityBase file = page.getFile();
            if (file == null) {
                continue;
            }
            // A page matches when its parent file has the same id as mBaseObject, so deleting any
            // single page of the shown file triggers notifyBaseObjectDelete for the whole file.
            if (TextUtils.equals(file.getId(), mBaseObject.getId())) {
                if (null != mView) {
                    mView.notifyBaseObjectDelete();
                }
                break;
            }
        }
    }

    /**
     * Same matching rules as onBinderPagesDeleted, except that a page with no file ends the scan;
     * the view is told to refresh instead of close.
     */
    @Override
    public void onBinderPagesUpdated(List<BinderPage> pages) {
        Log.i(TAG, "onBinderPagesUpdated");
        for (BinderPage page : pages) {
            EntityBase file = page.getFile();
            if (file == null) {
                return;
            }
            if (TextUtils.equals(file.getId(), mBaseObject.getId())) {
                if (null != mView) {
                    mView.notifyBaseObjectUpdate();
                }
                break;
            }
        }
    }


    @Override
    public void onBinderFileOrderUpdated(BinderFolder folder) {
        Log.i(TAG, "onBinderFileOrderUpdated");
    }

    @Override
    public void onBinderFilesCreated(List<BinderFile> files) {
        Log.i(TAG, "onBinderFilesCreated");
    }

    /**
     * After the base class subscriptions, this also subscribes to the sub-files of the shown
     * file's parent folder. The base object must be set before this call; otherwise only a warning
     * is logged.
     */
    @Override
    public void subscribeFileCallback() {
        super.subscribeFileCallback();
        if (mBaseObject != null) {
            BinderFolder folder = mBaseObject.getParent();
            mFileInteractor.subscribeSubFiles(folder, null);
        } else {
            Log.w(TAG, "subscribeFileCallback: no base object!");
        }
    }

    /**
     * Otto calls this for each posted ActionEvent once the presenter is registered on the bus; ids
     * other than the two handled below are ignored.
     */
    @Subscribe
    @Override
    public void onSubscribeEvent(ActionEvent event) {
        int id = event.getId();
        switch (id) {
            case ActionEvent.ACTION_INVITEE_MEMBER_TO_SHARE_PUBLIC_LINK: {
                Bundle bundle = event.getArguments();
                int linkType = bundle.getInt("email_public_link_type");
                // The event source is expected to be the chosen contacts. A null list gives an
                // empty recipient list, which is still sent when the link type is 2.
                List<ContactInfo> contactInfos = (List<ContactInfo>) event.getSource();
                event.getArguments().getString("email_public_link_url");
                List<String> receipients = new ArrayList<String>();
                if (contactInfos != null) {
                    for (ContactInfo info : contactInfos) {
                        receipients.add(info.getEmail());
                    }
                }
                if (linkType == 2) {
                    if (pendingEmailResource == null) {
                        return;
                    }
                    // A fresh interactor, initialised with null, sends the email rather than
                    // mBinderInteractor.
                    BinderInteractor binderInteractor = new BinderInteractorImpl();
                    binderInteractor.init(null);
                    binderInteractor.emailPublicViewUrl(pendingEmailResource, receipients, null, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void ret) {
                            Log.d(TAG, "emailPublicViewUrl onCompleted");
                            // Clearing the field in both callbacks means each fetched URL is
                            // emailed at most once; a second invite needs a new share() first.
                            pendingEmailResource = null;
                        }

                        @Override
                        public void onError(int errCode, String errMsg) {
                            Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errCode, errMsg);
                            pendingEmailResource = null;
                        }
                    });
                }
            }
            break;
            case ActionEvent.ACTION_COPY_FEED_RESOURCE_TO: {
                Bundle bundle = event.getArguments();
                // Only module 4 is handled. A missing key reads as 0 and also returns early.
                int nModule = bundle.getInt("action_module", 0);
                if (nModule != 4) {
                    return;
                }
                BinderFolder destFolder = null;
                // Without the folder extra, destFolder stays null and the copy is still issued
                // with that null destination.
                BinderFolderVO binderFolderVO = Parcels.unwrap(bundle.getParcelable("BinderFolderVO"));
                if( binderFolderVO != null ) {
                    destFolder = binderFolderVO.toBinderFolder();
                }

                // The target binder comes from the event source; without it nothing is copied.
                UserBinder binder = (UserBinder) event.getSource();
                if (binder == null) {
                    return;
                }

                BinderFile file = mBaseObject;
                if (file == null || mFileInteractor == null) {
                    return;
                }

                List<BinderFile> files = new ArrayList<BinderFile>();
                files.add(file);

                // Progress is shown only after every check has passed, and both copy callbacks
                // hide it, so no early return leaves a spinner behind.
                showProgress();
                // A feature flag decides whether the copy suppresses its feed entry.
                boolean suppressFeed = Flaggr.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);

                //Trigger copy action
                mFileInteractor.copyFiles(files, binder, destFolder, suppressFeed, false, new Interactor.Callback<List<BinderFile>>() {
                    @Override
                    public void onCompleted(List<BinderFile> binderFiles) {
                        hideProgress();
                    }

                    @Override
                    public void onError(int i, String s) {
                        Log.e(TAG, "copyFeedResource errorCode = {}, message = {}", i, s);
                        hideProgress();
                    }
                });
            }
            break;
        }

    }

    /**
     * implements  {@link AbsFilePageDetailsPresenter#share(Object)}
     */
    @Override
    public void share(BinderFile file) {
        if (file == null) {
            Log.w(TAG, "< file> cannot be null!");
            return;
        }

        // Without an original resource, sharing falls back to sharePage on the first page, and no
        // progress is shown here.
        final BinderResource resource = file.getOriginalResource();
        if (resource == null) {
            Log.w(TAG, "No original resource found!");
            sharePage(file.getFirstPage());
            return;
        }

        if (mView != null) {
            mView.showProgress();
        }

        // The request is asynchronous. Both callbacks hide the progress shown above, but only
        // while the view is still attached.
        mBinderInteractor.fetchPublicViewUrl(resource, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlFailed(int retCode, String errorMessage) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.onResourcePublicViewUrlRequestFailed(retCode, errorMessage);
                }
            }

            @Override
            public void onRequestPublicViewUrlSuccess(String requestId, String publicViewUrl, String expireDate) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.onResourcePublicViewUrlRequestSuccess(file, requestId, publicViewUrl, expireDate);
                }
                // The resource is remembered even when the view is gone, so a later invite event
                // with link type 2 can still email it.
                pendingEmailResource = resource;
            }
        });
    }
}
