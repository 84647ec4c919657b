/*
 * Calls the pager presenter makes on its view: show or hide progress, replace the whole list, send
 * created, deleted, updated and reorder notifications, and jump to an entity.
 * CorePagerPresenterImpl passes null to the notify methods for activity changes, so
 * implementations must accept a null list.
 */
package com.belrazo.binder.ui.pager;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.EntityBase;

import java.util.List;

public interface CorePagerView {
    void hideProgress();

    void jumpTo(EntityBase element);

    <T> void notifyItemsCreated(List<T> entities);

    <T> void notifyItemsDeleted(List<T> entities);

    void notifyItemsOrderUpdated();

    <T> void notifyItemsUpdated(List<T> entities);

    void setListItems(List<EntityBase> list);

    void showProgress();

    interface OnCorePagerListener {
        void notifyFileUpdated(BinderFile file);

        void notifyPageSelected(int position);

        void notifyPagerEmpty();

        boolean showFileDeleteDialog();

        void sortFiles(List<EntityBase> list);
    }
}
