/*
 * Drives a pager view that lists a live session's shared file pages and keeps it on the page being
 * shared. initialize reads the binder and opened page from the value object, hooks into the
 * session's live interactor when one exists, and subscribes once to document-share events.
 * onViewCreate then stores the view, shows progress and loads all pages through reload.
 * Page-switch events move the view to the new sharing page, page add and delete events only notify
 * the view, and cleanup unsubscribes from both event sources.
 */
package com.belrazo.meetsdk.fileshare;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.LiveSessionEvents;
import com.belrazo.binder.model.interactor.LiveSessionInteractor;
import com.belrazo.binder.ui.pager.CorePagerPresenterImpl;
import com.belrazo.binder.ui.pager.CorePagerVO;
import com.belrazo.binder.ui.pager.CorePagerView;
import com.belrazo.meetsdk.internal.MxSessionManager;
import com.belrazo.util.Log;

import java.util.List;

public class MeetPagerPresenterImpl extends CorePagerPresenterImpl implements LiveSessionInteractor.OnFilePageEventListener {
    final static String TAG = "MeetPagerPresenterImpl";

    /**
     * Set only in initialize, and only when a session provider exists. cleanup removes the
     * listener but keeps the reference, so reload still works afterwards.
     */
    private LiveSessionInteractor liveSessionInteractor;
    /**
     * Created at most once between cleanups. cleanup sets it back to null so the next initialize
     * subscribes again.
     */
    private LiveSessionEvents liveSessionEvents;

    @Override
    public void cleanup() {
        Log.d(TAG, "cleanup");
        super.cleanup();

        if (liveSessionEvents != null) {
            liveSessionEvents.cleanup();
            liveSessionEvents = null;
        }

        if (liveSessionInteractor != null) {
            liveSessionInteractor.removeOnFilePageEventListener(this);
        }
    }

    @Override
    public void disableAutoReload() {

    }

    @Override
    public void initialize(CorePagerVO value) {
        Log.d(TAG, "MeetPagerPresenterImpl->initialize value=" + value + " MeetPagerPresenterImpl");
        mBinder = value.getBinder();
        // This check only logs; initialize carries on either way.
        if (mBinder == null || mBinder.getObjectId() == null) {
            Log.e(TAG, "MeetPagerPresenterImpl->initialize binderId is null!");
        }

        mOpenedFolder = value.getOpenedFolder();
        mOpenedPage = value.getOpenedPage();

        // Without a session provider, liveSessionInteractor stays null, so reload completes
        // nothing and the page-switch callback does nothing.
        if (MxSessionManager.getInstance().getSessionProvider() != null) {
            liveSessionInteractor = (MxSessionManager.getInstance()).getSessionProvider().getLiveSessionInteractor();
            // Removing first means a repeated initialize leaves one registration, not two.
            liveSessionInteractor.removeOnFilePageEventListener(this);
            liveSessionInteractor.addOnFilePageEventListener(this);
            // While sharing is live, the shared page replaces the page from the value object, so
            // the view opens on it.
            mOpenedPage = liveSessionInteractor.getSharingPage();
        }

        // The guard keeps a second initialize from subscribing a second time.
        if (liveSessionEvents == null) {
            liveSessionEvents = new LiveSessionEvents(SdkFactory.getBinderSdk(), mBinder.getObjectId());
            liveSessionEvents.setOnDocumentShareEventCallback(new LiveSessionEvents.OnDocumentShareEventListener() {
                @Override
                public void onPageSharingSwitched() {
                    Log.d(TAG, "onPageSharingSwitched MeetPagerPresenterImpl");
                    // Nothing to follow when no session provider was present at initialize.
                    if (liveSessionInteractor == null) {
                        return;
                    }
                    mOpenedPage = liveSessionInteractor.getSharingPage();
                    if (mView != null && mOpenedPage != null) {
                        mView.jumpTo(mOpenedPage);
                    }

                }

                @Override
                public void onPageSharingStopped() {

                }

                @Override
                public void onLaserPointerMoved(String uid, long x, long y) {

                }

                @Override
                public void onLaserPointerCleared(String uid) {

                }

                @Override
                public void onVideoStatusUpdate(String uid, int streamId, long timestamp) {

                }
            });
            liveSessionEvents.subscribeEvents();
        }


    }

    @Override
    public void onFileConvertFailed(BinderFile file) {

    }

    @Override
    public void onFileCreated(BinderFile file) {
        Log.d(TAG, "onFileCreated");
    }

    @Override
    public void onFileDeleted(BinderFile file) {
        Log.d(TAG, "onFileDeleted");

    }

    @Override
    public void onPageCreated(List<BinderPage> pages) {
        // pages must be non-null because size() is called for the log. The view receives null, not
        // the list.
        Log.d(TAG, "onPageCreated page=" + pages.size());
        if (mView != null) {
            mView.notifyItemsCreated(null);
        }
    }

    @Override
    public void onPageDeleted(List<BinderPage> pages) {
        Log.d(TAG, "onPageDeleted page=" + pages.size());
        if (mView != null) {
            mView.notifyItemsDeleted(null);
        }
    }

    @Override
    public void onViewCreate(CorePagerView view) {
        Log.d(TAG, "onViewCreate");
        // mView must be set before reload, because onPagesLoaded calls mView without a null check.
        this.mView = view;

        mView.showProgress();
        reload();

    }

    @Override
    public void reload(Interactor.Callback<List<EntityBase>> callback) {
        Log.d(TAG, "reload");
        if (liveSessionInteractor != null) {
            // onError is never called from here.
            callback.onCompleted(liveSessionInteractor.getAllPages());
        }
    }

    public void reload() {
        reload(new Interactor.Callback<List<EntityBase>>() {
            @Override
            public void onCompleted(List<EntityBase> result) {
                onPagesLoaded(result);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {

            }

            protected void onPagesLoaded(List<EntityBase> pages) {
                // Example: with pages [p1, p2] and sharing page p2, the view lists both and jumps
                // to p2.
                mView.setListItems(pages);
                Log.d(TAG, "reload() mOpenedPage=" + mOpenedPage);
                mView.jumpTo(mOpenedPage);
            }
        });
    }
}
