/*
 * Drives the member request screen. initialize creates a BinderFeedsInteractor for the binder and
 * registers on the event bus; onViewCreate then attaches the view and subscribes to pending
 * invites, so initialize must come first. The interactor's create and update callbacks go on to
 * the attached view. Approve and deny set a feed's status through the interactor and only log the
 * outcome, without touching the view. cleanup releases the interactor and unregisters from the
 * bus, which matches the registration made in initialize.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class MemberRequestsPresenterImpl implements BinderFeedsInteractor.OnBinderFeedCallback,
        MemberRequestsPresenter {
    private static final String TAG = "MemberRequestsPresenterImpl";
    /**
     * Built in initialize with only the binder's object id set; null before initialize.
     */
    private BinderObject binderObject;
    /**
     * Null before onViewCreate and after onViewDestroy; every call on it is guarded.
     */
    private MemberRequestsView view;
    /**
     * Null before initialize and after cleanup, which turns the approve, deny and subscribe calls
     * into no-ops.
     */
    private BinderFeedsInteractor interactor;

    /**
     * Makes one independent setFeedStatus call per request, so a failure is only logged and the
     * other requests still go out. A null list sends nothing.
     */
    @Override
    public void approveAllRequests(List<BinderFeed> requests) {
        Log.i(TAG, "approveAllRequests()");
        if (requests != null) {
            for (BinderFeed request : requests) {
                approveInviteRequest(request);
            }
        }
    }

    /**
     * Sends nothing and gives no callback when the interactor is null.
     */
    @Override
    public void approveInviteRequest(BinderFeed request) {
        if (interactor != null) {
            // 20: approved
            interactor.setFeedStatus(request, 20, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "approveInviteRequest(), completed.");
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.i(TAG, "approveInviteRequest(), errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * Drops the interactor so that any later approve or deny call does nothing.
     */
    @Override
    public void cleanup() {
        Log.i(TAG, "cleanup()");
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void denyAllRequests(List<BinderFeed> requests) {
        Log.i(TAG, "denyAllRequests()");
        if (requests != null) {
            for (BinderFeed request : requests) {
                denyInviteRequest(request);
            }
        }
    }

    @Override
    public void denyInviteRequest(BinderFeed request) {
        if (interactor != null) {
            // 30: denied
            interactor.setFeedStatus(request, 30, new Interactor.Callback<Void>() {

                @Override
                public void onCompleted(Void aVoid) {
                    Log.i(TAG, "denyInviteRequest(), completed.");
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.i(TAG, "denyInviteRequest(), errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    @Override
    public BinderObject getBinder() {
        return binderObject;
    }

    /**
     * Callbacks can arrive before onViewCreate or after onViewDestroy, when the view is null, and
     * are then dropped.
     */
    @Override
    public void onBinderFeedsCreated(List<BinderFeed> createdFeeds) {
        if (view != null) {
            view.notifyItemsCreated(createdFeeds);
        }
    }

    @Override
    public void onBinderFeedsUpdated(List<BinderFeed> updatedFeeds) {
        if (view != null) {
            view.notifyItemsUpdated(updatedFeeds);
        }
    }

    @Override
    public void onBinderFeedsDeleted(List<BinderFeed> list) {

    }

    @Override
    public void onBinderTooManyFeeds() {

    }

    /**
     * Only detaches the view; the interactor and the bus registration stay until cleanup.
     */
    @Override
    public void onViewDestroy() {
        this.view = null;
    }

    /**
     * Receives bus events through the Otto subscription made in initialize; it acts only on events
     * whose id is 153 and whose tag is a member.
     */
    @Subscribe
    public void subscribeEvents(final ActionEvent event) {
        if (event.getId() == 153) {
            final BinderMember member = (BinderMember) event.getTag();
            // Close this screen when the member is neither delegate nor owner any more
            if (member != null && !member.isDelegate() && !member.isOwner()) {
                if (view != null) {
                    view.close();
                }
            }
        }
    }

    /**
     * binderVO must not be null, because it is dereferenced at once; the fragment only calls this
     * when it has one.
     */
    @Override
    public void initialize(UserBinderVO binderVO) {
        interactor = new BinderFeedsInteractorImpl();

        UserBinder binder = binderVO.toUserBinder();
        binderObject = new BinderObject();
        binderObject.setObjectId(binder.getBinderId());

        interactor.init(binderObject, this);
        BusProvider.getInstance().register(this);
    }

    /**
     * The callback reads the view field when results arrive rather than using the parameter, so
     * results that come after onViewDestroy are dropped. Feeds are copied into a new ArrayList
     * because the view takes a List.
     */
    @Override
    public void onViewCreate(MemberRequestsView view) {
        this.view = view;
        if (interactor != null) {
            interactor.subscribePendingInvites(new Interactor.Callback<Collection<BinderFeed>>() {
                @Override
                public void onCompleted(Collection<BinderFeed> feeds) {
                    Log.i(TAG, "subscribePendingInvites(), completed");
                    if (MemberRequestsPresenterImpl.this.view != null && feeds != null) {
                        MemberRequestsPresenterImpl.this.view.setListItems(new ArrayList<>(feeds));
                    }
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e(TAG, "subscribePendingInvites(), errorCode={}, message={}", errCode, errMsg);
                }
            });
        }
    }
}
