/*
 * Shows the presence activities passed in the "acts" extra as a RecyclerView list. onCreate sets
 * up a vertical linear layout, turns off change animations, adds start and end offsets, and hands
 * the list to ActivityListAdapter. The adapter binds each UserActivity through a
 * PresenceActivityViewHolder made from UserActivityDataBinding, and passes this activity to each
 * holder.
 */
package com.evrizo.mobile.android.widgets;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.UserActivity;
import com.evrizo.mobile.android.databinding.UserActivityDataBinding;

import java.util.ArrayList;

public class ActivityDialogNew extends AppCompatActivity {

    private RecyclerView recyclerView;
    private ActivityListAdapter adapter;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog);

        recyclerView = (RecyclerView)findViewById(R.id.list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);

        adapter = new ActivityListAdapter();
        recyclerView.setAdapter(adapter);

        // Without the extra, the adapter keeps its empty list and no rows are shown.
        if (getIntent().hasExtra("acts")) {
            ArrayList<UserActivity> activities = getIntent().getParcelableArrayListExtra("acts");
            adapter.setActivities(activities);

        }

        // Adds a larger offset after the last item and a smaller one before the first, using the
        // decoration library's offset units.
        recyclerView.addItemDecoration(new com.dgreenhalgh.android.simpleitemdecoration.linear.EndOffsetItemDecoration(200));
        recyclerView.addItemDecoration(new com.dgreenhalgh.android.simpleitemdecoration.linear.StartOffsetItemDecoration(20));
    }

    private class ActivityListAdapter extends RecyclerView.Adapter<PresenceActivityViewHolder> {

        /**
         * Empty until setActivities is called, so getItemCount returns zero before then.
         */
        private ArrayList<UserActivity> activities = new ArrayList<>();

        @Override
        public int getItemCount() {
            return activities.size();
        }

        public void onBindViewHolder(PresenceActivityViewHolder holder, int position) {
            final UserActivity item = activities.get(position);
            holder.bindActivity(item);
        }

        @Override
        public PresenceActivityViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            UserActivityDataBinding binding = UserActivityDataBinding.inflate(LayoutInflater.from(ActivityDialogNew.this), parent, false);
            return new PresenceActivityViewHolder(binding, ActivityDialogNew.this);
        }

        public void setActivities(ArrayList<UserActivity> activities) {
            // Keeps the caller's list and redraws every row, since the whole list may differ.
            this.activities = activities;
            notifyDataSetChanged();
        }

    }

}
