package com.belrazo.binder.ui.page;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;

import java.util.List;

/**
 * PageProfile contract
 */
public interface PageProfileContract {
    /**
     * Implemented by the screen that reacts to activity changes in the flow attached to a page.
     */
    interface View {
        /**
         * Notify that new activities are created.
         * @param activities
         */
        void notifyActivitiesCreated(List<BinderFeed> activities);

        /**
         * Notify that activities are updated.
         * @param activities
         */
        void notifyActivitiesUpdated(List<BinderFeed> activities);

        /**
         * Notify that activities are deleted.
         * @param activities
         */
        void notifyActivitiesDeleted(List<BinderFeed> activities);
    }

    /**
     * Lifecycle: initialize, then onViewCreate and onViewDestroy, possibly many times, then
     * cleanup once.
     */
    interface Presenter {
        void cleanup();

        /**
         * Initialize with page
         * @param entity
         */
        void initialize(EntityBase entity);

        /**
         * Notify that the view will be destroyed.
         */
        void onViewDestroy();

        /**
         * Notify that the view has created.
         * @param view
         */
        void onViewCreate(View view);
    }
}
