/*
 * Turns a list of EventView rows into a RecyclerView with two row kinds: a view without an Event
 * becomes a header (type 0, event_item_header) and a view with one becomes an event item (type 1,
 * event_item_view). Both bind methods use that same type test and cast the holder to match. A
 * non-empty payload list triggers a partial update through bindPayload. An empty one goes to the
 * superclass, which calls the two-argument onBindViewHolder for a full bind.
 */
package com.evrizo.mobile.android.ui.adapter;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.databinding.BaseDialpadBinding;
import com.evrizo.mobile.android.databinding.EventItemBinding;
import com.evrizo.mobile.android.ui.viewmodels.EventListViewModel;

import java.util.ArrayList;
import java.util.List;

public class EventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Passed only to event item holders, which forward menu actions and visibility checks to it.
     */
    private EventListViewModel handler;
    /**
     * The constructor replaces this empty list with the caller's list itself, so later changes to
     * that list are what getItemCount and binding see.
     */
    private ArrayList<EventView> events = new ArrayList<>();

    public EventAdapter(EventListViewModel handler, ArrayList<EventView> events) {
        this.handler = handler;
        this.events = events;

    }


    @Override
    public int getItemCount() {
        return events.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type follows hasEvent, so the same position must keep its kind between
        // onCreateViewHolder and the casts in both bind methods.
        if (events.get(position).hasEvent()) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == 0) {
            ((EventHeaderViewHolder) holder).bindPayload(events.get(position), null);
        } else {
            ((EventItemViewHolder) holder).bindPayload(events.get(position), null);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // The type value from getItemViewType arrives here as i, so 0 builds a header and any
        // other value builds an event item.
        if (i == 0) {
            BaseDialpadBinding headerBinding = DataBindingUtil.inflate(LayoutInflater.from(viewGroup.getContext()),
                    R.layout.event_item_header, viewGroup, false);
            return new EventHeaderViewHolder(headerBinding);

        } else {
            EventItemBinding binding = DataBindingUtil.inflate(LayoutInflater.from(viewGroup.getContext()),
                    R.layout.event_item_view, viewGroup, false);
            return new EventItemViewHolder(binding, handler);

        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position, @NonNull List<Object> payloads) {

        // With no payload the superclass routes back to the two-argument overload, which binds the
        // whole row with a null payload list.
        if (payloads.isEmpty()){
            super.onBindViewHolder(holder, position, payloads);
        }else {
            if (getItemViewType(position) == 0) {
                ((EventHeaderViewHolder) holder).bindPayload(events.get(position), payloads);
            } else {
                ((EventItemViewHolder) holder).bindPayload(events.get(position), payloads);

            }

        }
    }

}
