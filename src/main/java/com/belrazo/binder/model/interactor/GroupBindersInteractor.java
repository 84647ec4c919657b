package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.GroupBinder;

import java.util.List;

/**
 * Keeps an org's group binder list in sync through a subscription and reports created, updated and
 * deleted binders through OnGroupBinderCallback. Call init before any other method, and call
 * cleanup when done so the feed listener is released.
 */
public interface GroupBindersInteractor {

    public interface OnGroupBinderCallback {
        /**
         * Invoked when group binders are created.
         *
         * @param groupBinders - created group binders.
         */
        public void onGroupBindersCreated(List<GroupBinder> groupBinders);

        /**
         * Invoked when group binders are updated.
         *
         * @param groupBinders - updated group binders.
         */
        public void onGroupBindersUpdated(List<GroupBinder> groupBinders);

        /**
         * Invoked when group binders are deleted.
         *
         * @param groupBinders - deleted group binders.
         */
        public void onGroupBindersDeleted(List<GroupBinder> groupBinders);

        /**
         * Invoked when last group binder msg is updated.
         *
         * @param groupBinder - group binder.
         */
        public void onLastFeedUpdated(GroupBinder groupBinder);
    }

    /**
     * Initialize interactor.
     *
     * @param orgId - org id.
     * @param callback - org group binder listener
     */
    public void init(String orgId, OnGroupBinderCallback callback);

    /**
     * If you are no longer use interactor it is best to call this method.
     */
    public void cleanup();

    /**
     * Method to subscribe group binder feeds under this org.
     *
     * @param callback - callback.
     */
    public void subscribe(Interactor.Callback<List<GroupBinder>> callback);

    /**
     * Method to subscribe group binder.
     *
     * @param group - group binder.
     * @param callback - callback.
     */
    public void subscribeGroupBinder(GroupBinder group, Interactor.Callback<Void> callback);

    /**
     * Method to unsubscribe group binder.
     *
     * @param group - group binder.
     * @param callback - callback.
     */
    public void unsubscribeGroupBinder(GroupBinder group, Interactor.Callback<Void> callback);

}
