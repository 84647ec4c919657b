/*
 * Shows who has read a single binder feed as a RecyclerView list of read statuses. onViewCreated
 * builds a ReadReceiptsPresenterImpl, unwraps the feed from the "BinderFeedVO" argument,
 * initializes the presenter with the feed's binder, attaches this view and then requests the
 * receipts. The presenter answers through setReadStatus and onUserEnterBinder, which hand the data
 * to the adapter. onDestroyView detaches the presenter and then cleans it up.
 */
package com.belrazo.binder.ui.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;

import java.util.List;

import org.parceler.Parcels;

public class ReadReceiptsDetailFragment extends MXFragment implements View.OnClickListener,
        SimpleBarConfigurationFactory, ReadReceiptsView {
    private RecyclerView recyclerView;
    private ReadReciptsAdapter adapter;
    /**
     * Set only when the argument holds a feed; it stays null otherwise.
     */
    private BinderFeed feed;
    private ReadReceiptsPresenter presenter;

    @Override
    public SimpleBarConfiguration getBarConfiguration(boolean isTablet) {
        SimpleBarConfiguration config = new SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.Info);
                actionBarView.showLeftButtonAsImage(R.drawable.ic_chevron_left);
            }

        };
        return config;
    }


    /**
     * Finishes the whole hosting activity, not just this fragment.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_left_image) {
            getActivity().finish();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_read_receipts_detail, container, false);
        return mRootView;
    }

    /**
     * The view is detached before cleanup, and the field is cleared so a repeated call skips both.
     */
    @Override
    public void onDestroyView() {
        if (presenter != null) {
            presenter.onViewDestroy();
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroyView();
    }

    /**
     * Replaces the adapter's statuses with the new list, then redraws.
     */
    @Override
    public void setReadStatus(List<BinderInteractor.ReadStatus> receipts) {
        if (adapter != null) {
            adapter.setReadStatuses(receipts);
            adapter.changeDataSet();
        }
    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readAt) {
        if (adapter != null) {
            adapter.onUserEnterBinder(readAt);
        }
    }

    /**
     * The adapter is installed before the presenter is attached, so receipts that arrive at once
     * have somewhere to go. If the argument or its feed is null, the presenter is never
     * initialized and the list stays empty.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter = new ReadReceiptsPresenterImpl();

        recyclerView = (RecyclerView) mRootView.findViewById(R.id.read_receipts_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new ReadReciptsAdapter(getActivity());
        recyclerView.setAdapter(adapter);

        Bundle args = getArguments();
        BinderFeedVO binderFeedVO = Parcels.unwrap(args.getParcelable("BinderFeedVO"));
        if (binderFeedVO != null) {
            feed = binderFeedVO.toBinderFeed();
            if (feed != null) {
                presenter.initialize(feed.getBinderObject());
                presenter.onViewCreate(this);
                presenter.fetchReadReceipts(feed);
            }
        }
    }
}
