/*
 * Shows a pull-to-refresh list of events backed by EventListViewModel, and opens a dialog for
 * creating or editing an event. onCreateView builds the views and reads an optional binderId
 * argument. It then observes the view model's event list and starts the first load. Each new list
 * is diffed into the shared events list that the adapter also holds. refreshEvents chooses between
 * a general load and a binder-specific call, and runs again on pull-to-refresh and when
 * onActivityResult gets result code 1001 or 1002. Pending transactions are cancelled in onPause.
 */
package com.evrizo.mobile.android.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrizo.engine.sdk.async.AsyncTransaction;
import com.evrizo.mobile.android.ParcelUtils;
import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.rx.services.events.model.Event;
import com.evrizo.mobile.android.ui.adapter.EventAdapter;
import com.evrizo.mobile.android.ui.adapter.EventView;
import com.evrizo.mobile.android.ui.adapter.diff.EventDiffCallback;
import com.evrizo.mobile.android.ui.viewmodels.EventListViewModel;

import java.util.ArrayList;
import java.util.List;

public class EventListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{

    private EventAdapter adapter;
    private EventListViewModel viewModel;
    private String binderId;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyView;

    /**
     * The adapter holds this same list instance, so the observer must change it in place rather
     * than assign a new list.
     */
    private ArrayList<EventView> events = new ArrayList<>();
    private List<AsyncTransaction<?>> transactions = new ArrayList<>();

    public EventListFragment(){}

    /**
     * TextUtils.isEmpty treats a missing argument (null) and an empty string alike, so both take
     * the general loadEvents path.
     */
    public void refreshEvents(){
        if(TextUtils.isEmpty(binderId)){
            viewModel.loadEvents();
        }
        else{
            viewModel.startWebMeeting(binderId);
        }

    }

    /**
     * Passing null opens an empty dialog, and isOnGoingMeet is stored only when an event is given.
     * The event is cloned through ParcelUtils before it goes into the arguments, and the dialog
     * targets this fragment with request code 1000.
     */
    public  void showCreateDialog(Event event,boolean isOnGoingMeet){
        CreateEventFragment fragment =  new CreateEventFragment();
        Bundle args = new Bundle();
        if(event != null){
            args.putParcelable("event_object", ParcelUtils.cloneParcelable(event));
            args.putBoolean("isOnGoingMeet", isOnGoingMeet);
        }
        fragment.setArguments(args);
        fragment.show(getFragmentManager().beginTransaction(), "create_event");
        fragment.setTargetFragment(EventListFragment.this, 1000);
    }

    public void unregister(){
        transactions.remove(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code leaves the current list as it is.
        if(resultCode == 1001 || resultCode == 1002){
            refreshEvents();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.conferencing_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.event_view_fragment, container, false);

        // The view model is scoped to this fragment and outlives a rebuilt view, so its context
        // and fragment references are set again on each onCreateView.
        viewModel = new ViewModelProvider(this).get(EventListViewModel.class);
        viewModel.setContext(getActivity());
        viewModel.setListFragment(this);
        if(getArguments() != null){
            binderId = getArguments().getString("binderId");
        }
        recyclerView = (RecyclerView) view.findViewById(R.id.event_view_recyclerview);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swipe_container);
        refreshLayout.setOnRefreshListener(this);
        adapter = new EventAdapter(viewModel, events);
        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(horizontalLayoutManagaer);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        // The empty view stays visible until the observer receives a non-empty list.
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setAdapter(adapter);

        viewModel.getEvents().observe(this, new Observer<ArrayList<EventView>>() {
            @Override
            public void onChanged(ArrayList<EventView> eventViews) {
                if(refreshLayout != null)
                    refreshLayout.setRefreshing(false);

                // The diff is computed against the old contents before they are replaced, so the
                // adapter gets item-level updates instead of a full rebind.
                DiffUtil.calculateDiff(new EventDiffCallback(events,eventViews)).dispatchUpdatesTo(adapter);
                events.clear();
                // For a null list, events stays empty and notifyDataSetChanged redraws the adapter
                // with no rows.
                if(eventViews != null)
                    events.addAll(eventViews);
                else
                    adapter.notifyDataSetChanged();

                if (eventViews != null && eventViews.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                } else {
                        emptyView.setVisibility(View.VISIBLE);
                }

            }
        });

        // This runs after the observer is registered and binderId is read, so the first result
        // reaches the list and the right load path is chosen.
        refreshEvents();
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menu_add_conference){
            showCreateDialog(null,false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        for(AsyncTransaction<?> asyncTransaction: transactions){
            // Passing true asks each transaction to interrupt work already in progress, not only
            // to skip work that has not started.
            asyncTransaction.cancel(true);
        }
        super.onPause();
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

    }

    @Override
    public void onRefresh() {
        refreshEvents();
        // The observer turns the spinner off again when the view model publishes the next list.
        refreshLayout.setRefreshing(true);
    }
}
