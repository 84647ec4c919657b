/*
 * Presenter behind PageFragment's profile view that finds the flow a page or file belongs to and
 * relays that flow's activity events to the view. initialize wraps the entity's object id in a
 * BinderObject for a binder interactor. onViewCreate stores the view and fetches the flow, and a
 * successful fetch builds a flow interactor that subscribes to activities with this object as the
 * callback. Events that arrive while no view is attached are dropped, and cleanup releases both
 * interactors.
 */
package com.belrazo.binder.ui.page;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;

import java.util.List;

/**
 * PageProfilePresenter Implementation
 */

public class PageProfilePresenterImpl implements BinderFlowInteractor.OnBinderFlowCallback, BinderFlowInteractor.OnFlowActivityCallback, PageProfileContract.Presenter {
    private EntityBase entity;
    /**
     * Holds only the entity's object id, which is used to scope the binder interactor.
     */
    private BinderObject binderObject;

    private BinderInteractor binderInteractor;
    /**
     * Created for each fetched flow in loadFlow; null until the first successful fetch and again
     * after cleanup.
     */
    private BinderFlowInteractor flowInteractor;
    private PageProfileContract.View view;

    @Override
    public void cleanup() {
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        if (flowInteractor != null) {
            flowInteractor.cleanup();
            flowInteractor = null;
        }
    }

    @Override
    public void initialize(EntityBase entity) {
        this.entity = entity;
        // Must run before onViewCreate, since the fetch there is skipped while binderInteractor is
        // null.
        binderObject = new BinderObject();
        binderObject.setObjectId(entity.getObjectId());
        binderInteractor = new BinderInteractorImpl(binderObject);
    }


    @Override
    public void onActivitiesCreated(List<BinderFeed> activities) {
        // Activity events are forwarded only while a view is attached; between onViewDestroy and
        // onViewCreate they are lost.
        if (view != null) {
            view.notifyActivitiesCreated(activities);
        }
    }

    @Override
    public void onActivitiesUpdated(List<BinderFeed> activities) {

    }

    @Override
    public void onActivitiesDeleted(List<BinderFeed> activities) {
        if (view != null) {
            view.notifyActivitiesDeleted(activities);
        }
    }

    @Override
    public void onBinderFlowUpdated() {

    }

    @Override
    public void onBinderFlowDeleted() {

    }

    @Override
    public void onFlowAttachmentsCreated(List<FlowReference> flowReferences) {

    }

    @Override
    public void onFlowAttachmentsUpdated(List<FlowReference> flowReferences) {

    }

    @Override
    public void onFlowAttachmentsDeleted(List<FlowReference> flowReferences) {

    }

    @Override
    public void onFlowTodoUpdated() {

    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void onViewCreate(PageProfileContract.View view) {
        this.view = view;
        if (binderInteractor != null) {
            // Each view creation fetches the flow again, so a recreated view gets a fresh
            // subscription; a null flow or an error leaves the current state unchanged.
            binderInteractor.fetchFlow(entity, new Interactor.Callback<BinderFlow>() {
                @Override
                public void onCompleted(BinderFlow flow) {
                    if (flow != null) {
                        loadFlow(flow);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });
        }
    }

    private void loadFlow(BinderFlow flow) {
        if (flowInteractor != null) {
            // Any earlier flow interactor is cleaned up first, so repeated fetches do not leave
            // two subscriptions delivering the same events.
            flowInteractor.cleanup();
            flowInteractor = null;
        }

        flowInteractor = new BinderFlowInteractorImpl();
        // This object serves as both the flow callback and the activity callback; the remaining
        // two callbacks are passed as null.
        flowInteractor.init(flow, this, this, null, null);
        flowInteractor.subscribeActivities(new Interactor.Callback<List<BinderFeed>>() {
            public void onActivitiesLoaded(List<BinderFeed> activities) {

            }

            @Override
            public void onCompleted(List<BinderFeed> activities) {
                onActivitiesLoaded(activities);
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });
    }

}
