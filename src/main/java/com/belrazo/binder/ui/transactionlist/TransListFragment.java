/*
 * Shows the transactions of one binder that are assigned to the current user, with the most
 * recently updated first, and opens a transaction's flow when its row is tapped. onCreate builds
 * the presenter and initializes it with the binderId argument. onViewCreated installs the adapter
 * and only then attaches the view, so the presenter's full list and its created, deleted and
 * updated batches find an adapter to change. Each batch re-checks isAssignedToMe and resorts with
 * the shared comparator, so the order holds after every change.
 */
package com.belrazo.binder.ui.transactionlist;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpListFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.common.EnhancedArrayAdapter;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.Comparator;
import java.util.List;

public class TransListFragment extends MvpListFragment<TransListContract.Presenter> implements
                View.OnClickListener, SimpleBarConfigurationFactory, TransListContract.View {

    private final static String TAG = TransListFragment.class.getSimpleName();

    private TransactionAdapter adapter;
    /**
     * Orders by updated time, latest first. For times 5 and 9, compareByUpdatedTime returns 1, so
     * the transaction updated at 9 goes first. Equal times return 0.
     */
    private Comparator<BinderTransaction> comparator = new Comparator<BinderTransaction>() {

        public int compareByUpdatedTime(BinderTransaction txn1, BinderTransaction txn2) {
            long t1 = txn1.getUpdatedTime();
            long t2 = txn2.getUpdatedTime();
            if (t1 < t2) {
                return 1;
            } else if (t1 > t2) {
                return -1;
            } else {
                return 0;
            }
        }

        @Override
        public int compare(BinderTransaction txn1, BinderTransaction txn2) {
            return compareByUpdatedTime(txn1, txn2);
        }
    };

    /**
     * Rows show only the transaction title. newView inflates the row and stores a holder in its
     * tag, and bindView reads that tag back, so every row given to bindView must come from
     * newView.
     */
    private class TransactionAdapter extends EnhancedArrayAdapter<BinderTransaction> {

        public TransactionAdapter(Context context) {
            super(context);
        }

        @Override
        protected View newView(Context context, int position, ViewGroup parent, int viewType) {

            TransactionViewHolder holder = new TransactionViewHolder();
            View view = LayoutInflater.from(context).inflate(R.layout.transaction_list_item, null);

            holder.titleView = (TextView) view.findViewById(R.id.tv_title);

            view.setTag(holder);
            return view;
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            BinderTransaction txn = getItem(position);
            TransactionViewHolder holder = (TransactionViewHolder) view.getTag();
            holder.bindTitle(txn);
        }

        private class TransactionViewHolder {
            public TextView titleView;

            void bindTitle(BinderTransaction txn) {
                // A null item leaves the row's earlier text in place.
                if (txn != null) {
                    titleView.setText(txn.getTitle());
                }
            }
        }
    }

    /**
     * With no arguments this returns null, and that null is passed unchanged to the presenter and
     * later to the binder load.
     */
    private String getBinderId() {
        if (getArguments() == null) {
            return null;
        } else {
            return getArguments().getString("binderId");
        }
    }

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isNavigateHome) {
        return new SimpleBarConfiguration() {

            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Title_Transactions);
                actionBarView.showRightButtonAsNormal(R.string.Close);
            }

        };
    }

    @Override
    public void notifyTransactionsCreated(List<BinderTransaction> items) {
        // The presenter can deliver batches after the fragment has left its activity; such calls
        // are dropped.
        if (getActivity() == null) {
            return;
        }
        if (adapter != null && items != null) {
            // Only transactions assigned to the current user are added. The list is resorted once
            // after the loop, and a batch with none of them leaves the adapter untouched.
            boolean changed = false;
            for (BinderTransaction txn : items) {
                if (txn != null && txn.isAssignedToMe()) {
                    adapter.add(txn);
                    changed = true;
                }
            }

            if (changed) {
                adapter.sort(comparator);
            }
        }
    }

    @Override
    public void notifyTransactionsDeleted(List<BinderTransaction> items) {
        if (getActivity() == null) {
            return;
        }
        if (adapter != null && items != null) {

            // Change notices are held back during the removals so the list redraws once, at the
            // notifyDataSetChanged after the loop.
            adapter.setNotifyOnChange(false);
            for (BinderTransaction txn : items) {
                // Only assigned transactions can be in the list, so the others are skipped.
                if (txn != null && txn.isAssignedToMe()) {
                    adapter.remove(txn);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void notifyTransactionsUpdated(List<BinderTransaction> items) {
        if (getActivity() == null) {
            return;
        }
        if (adapter != null) {
            boolean changed = false;
            if (items != null) {
                // As with deletions, notices are held back so the removals, re-adds and sort end
                // in a single redraw.
                adapter.setNotifyOnChange(false);
                for (BinderTransaction txn : items) {
                    // Updated items are taken out and put back only while assigned to the current
                    // user, and the list is resorted since the update time may have changed.
                    if (txn != null) {
                        adapter.remove(txn);
                        if (txn.isAssignedToMe()) {
                            adapter.add(txn);
                        }
                        changed = true;
                    }
                }
                if (changed) {
                    adapter.sort(comparator);
                }
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Only the right text button closes the screen; clicks on other views do nothing.
        if (v.getId() == R.id.btn_right_text) {
            UIDevice.destroyAdaptiveUI(getActivity());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter is created and initialized before any view exists, because onViewCreated
        // calls onViewCreate, and the load started there needs the binderId stored by initialize.
        mPresenter = new TransListPresenterImpl();
        String binderId = getBinderId();
        Log.i(TAG, "onCreate: binderId={}", binderId);
        mPresenter.initialize(binderId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_trans_list, container, false);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Relies on adapter, which onViewCreated sets before the list can show rows.
        BinderTransaction trans = adapter.getItem(position);
        if (mPresenter != null) {
            mPresenter.fetchFlow(trans, new Interactor.Callback<BinderFlow>() {

                @Override
	            public void onCompleted(BinderFlow result) {
	                handleFlow(result);
	            }

                @Override
	            public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "fetchFlow: errorCode={}, message={}", errorCode, errorMsg);
	            }

	            private void handleFlow(BinderFlow flow) {
	                // The flow can arrive after the fragment is detached. Navigation is then
	                // skipped, just as it is for a null flow.
	                if (getActivity() == null) {
	                    return;
	                }
	                if (flow != null) {
	                    Navigator.navigateToFlow(TransListFragment.this.getContext(), flow, false);
	                }
	            }
            });
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter has to exist before onViewCreate, since the loaded list ends in
        // setListItems, which ignores items while adapter is null.
        adapter = new TransactionAdapter(getContext());
        setListAdapter(adapter);

        mPresenter.onViewCreate(this);

    }

    @Override
    public void setListItems(List<BinderTransaction> items) {
        if (items != null && adapter != null) {
            // Replaces the whole content and then sorts it, latest first. A null list keeps the
            // current rows.
            adapter.clear();
            adapter.addAll(items);
            adapter.sort(comparator);
        }
    }
}
