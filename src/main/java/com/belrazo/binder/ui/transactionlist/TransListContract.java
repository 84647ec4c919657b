/*
 * Defines both sides of the transaction list screen. The view takes a full list, or batches of
 * created, deleted and updated transactions. The presenter is set up with a String and fetches the
 * flow for a chosen transaction through a callback.
 */
package com.belrazo.binder.ui.transactionlist;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenter;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface TransListContract {

    interface View extends MvpView {

        void setListItems(List<BinderTransaction> items);

        void notifyTransactionsCreated(List<BinderTransaction> items);

        void notifyTransactionsDeleted(List<BinderTransaction> items);

        void notifyTransactionsUpdated(List<BinderTransaction> items);

    }

    interface Presenter extends MvpPresenter<View, String> {

        /**
         * The result or error arrives through the callback passed in, not as a return value.
         */
        void fetchFlow(final BinderTransaction trans, final Interactor.Callback<BinderFlow> callback);

    }

}
