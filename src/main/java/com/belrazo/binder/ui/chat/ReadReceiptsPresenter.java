package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.ui.base.MvpPresenter;

/**
 * Presenter for ReadReceiptsDetailFragment, initialized with the binder that holds the feed.
 */
public interface ReadReceiptsPresenter extends MvpPresenter<ReadReceiptsView, BinderObject> {

    /**
     * Request the read receipts of this binder feed.
     *
     * @param feed Read receipts for which binder feed
     */
    void fetchReadReceipts(BinderFeed feed);
}
