/*
 * Links an XeAgentInteractor for the current user to an XeAgentView. initialize registers on the
 * event bus and creates the interactor with this presenter as its callback, so it must run before
 * onViewCreate, which subscribes only when an interactor exists. The subscription result hides the
 * progress indicator and replaces the view's whole list. Later add, delete and update callbacks
 * from the interactor are forwarded to the matching notify methods. cleanup unregisters from the
 * bus and releases the interactor.
 */
package com.belrazo.binder.ui.xeagent;

import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.XeAgentInteractor;
import com.belrazo.binder.model.interactor.XeAgentInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.util.Log;

import java.util.List;

public class XeAgentPresenterImpl extends MvpPresenterBase<XeAgentView, UserObject> implements XeAgentInteractor.OnXeAgentCallback,
        XeAgentPresenter {
    private static final String TAG = XeAgentPresenterImpl.class.getSimpleName();

    /**
     * Null before initialize and after cleanup; every use checks for null first.
     */
    private XeAgentInteractor interactor;

    @Override
    public void cleanup() {
        super.cleanup();

        // This undoes the register call in initialize, so the presenter stops receiving bus
        // events.
        BusProvider.getInstance().unregister(this);

        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    /**
     * Interactor events that arrive while mView is null are dropped, not queued; the same holds
     * for the delete and update callbacks.
     */
    @Override
    public void onAgentsCreated(List<XeAgent> agents) {
        if (mView != null) {
            mView.notifyItemsAdded(agents);
        }

    }

    @Override
    public void onAgentsDeleted(List<XeAgent> agents) {
        if (mView != null) {
            mView.notifyItemsDeleted(agents);
        }
    }

    @Override
    public void onAgentsUpdated(List<XeAgent> agents) {
        if (mView != null) {
            mView.notifyItemsUpdated(agents);
        }
    }

    /**
     * Does nothing before initialize or after cleanup. Otherwise the link from the interactor is
     * handed to the view unchanged.
     */
    @Override
    public void requestDownloadLink() {
        if (interactor != null) {
            String downloadLink = interactor.getAgentDownloadLink();
            if (mView != null) {
                mView.onShareDownloadLink(downloadLink);
            }
        }
    }

    /**
     * The entity argument is ignored; the user comes from MyProfileInteractorImpl's current user.
     */
    @Override
    public void initialize(UserObject entity) {
        BusProvider.getInstance().register(this);
        Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();

        interactor = new XeAgentInteractorImpl();
        interactor.init(me, this);
    }

    @Override
    public void onViewCreate(XeAgentView view) {
        super.onViewCreate(view);

        // Both subscription callbacks hide the progress indicator, whether the load succeeds or
        // fails.
        showProgress();

        if (interactor != null) {
            interactor.subscribeAgents(new Interactor.Callback<List<XeAgent>>() {
                @Override
                public void onCompleted(List<XeAgent> result) {
                    onAgentsLoaded(result);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    // Passing null makes the view show its empty state, so a failed load looks the
                    // same as an account with no agents.
                    hideProgress();
                    if (mView != null) {
                        mView.setListItems(null);
                    }
                    Log.e(TAG, "Error when subscribeAgents: errorCode = {}, message = {}", errorCode, errorMsg);
                }

                private void onAgentsLoaded(List<XeAgent> agents) {
                    hideProgress();
                    if (mView != null) {
                        mView.setListItems(agents);
                    }
                }
            });
        }
    }
}
