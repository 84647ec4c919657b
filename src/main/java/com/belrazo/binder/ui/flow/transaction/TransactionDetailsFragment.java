/*
 * Shows one transaction's details on top of the generic flow-details fragment, using
 * TransactionContract's presenter and a TransactionViewHolder as the header. Presenter events
 * become view-holder refreshes: any step change rebuilds the whole step list, and a transaction
 * update refreshes only the status. Subscriptions start once flow data is ready, transactions
 * first and then steps.
 */
package com.belrazo.binder.ui.flow.transaction;

import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.flow.AbsFlowDetailsFragment;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.List;

public class TransactionDetailsFragment extends AbsFlowDetailsFragment<TransactionContract.PresenterImpl, BinderTransaction, TransactionViewHolder> implements TransactionContract.View {

    public static final String TAG = TransactionDetailsFragment.class.getSimpleName();

    @Override
    public void notifyStepsCreated(List<BinderTransaction.Step> list) {
        // The passed list is ignored; reloadSteps reads the steps again from the bound
        // transaction. The same holds for the two handlers below.
        if (mViewHolder != null)
            mViewHolder.reloadSteps();
    }

    @Override
    public void notifyStepsDeleted(List<BinderTransaction.Step> list) {
        if (mViewHolder != null)
            mViewHolder.reloadSteps();
    }

    @Override
    public void notifyStepsUpdated(List<BinderTransaction.Step> list) {
        if (mViewHolder != null)
            mViewHolder.reloadSteps();
    }

    @Override
    public void notifyTransactionUpdated() {

        // Without an activity the fragment is detached, so no refresh is attempted.
        if (getActivity() == null) {
            return;
        }

        if (mViewHolder != null) {
            mViewHolder.updateStatus();
        }
    }

    @Override
    public void onFlowDataReady(BinderFlow flow) {
        // The base class handles the flow data first, and the subscriptions below start only after
        // that.
        super.onFlowDataReady(flow);
        if (mPresenter != null) {
            mPresenter.subscribeTransList();
            mPresenter.subscribeStepList();
        }
    }

    @Override
    protected void updateTitle() {

        if (mBaseObject == null) {
            Log.w(TAG, "updateTitle: base object not initialized!");
            return;
        }

        if(mActionBarView != null) {
            // An empty or null title leaves whatever title the action bar already shows.
            if(!TextUtils.isEmpty(mBaseObject.getTitle())) {
                mActionBarView.setTitle(mBaseObject.getTitle());
            }
        }
    }

    @Override
    protected void onCreateBaseObjectContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    @Override
    protected TransactionViewHolder createHeaderViewHolder() {
        // Inflated without a parent, and the fragment itself is passed to the view holder as its
        // action listener.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.layout_transaction_details, null, false);
        return new TransactionViewHolder(getContext(), headerView, this);
    }

    @Override
    protected TransactionContract.PresenterImpl getPresenter() {
        // Returns a new presenter on every call.
        return new TransactionContract.PresenterImpl();
    }
}
