/*
 * Shows call recordings in a RecyclerView. A row whose id is "header" is drawn as an uppercase
 * title, and every other row is bound through CallRecordingViewHolder with the two action
 * listeners. setRecordings diffs the current list against the new one with RecordingDiffCallback
 * and dispatches the resulting inserts, moves and changes; a change carrying a Bundle payload
 * updates just the changed fields of the row. On attach, view caching is turned off for regular
 * rows.
 */
package com.evrizo.mobile.android.calls.recording.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.EvrizoApplication;
import com.evrizo.mobile.android.databinding.CallRecordingItemBinding;
import com.evrizo.mobile.android.rx.services.calls.model.CallRecordingDTO;
import com.evrizo.mobile.android.ui.viewmodels.CallRecordingActions;

import java.util.ArrayList;
import java.util.List;

public class RecordingListAdapter extends RecyclerView.Adapter<CallRecordingViewHolder> {
    private LayoutInflater inflater;
    /**
     * Starts empty and is replaced, not copied, by setRecordings; it is the old side of the next
     * diff.
     */
    private List<CallRecordingDTO> recordings;

    /**
     * Header rows get type 1; other rows get the base adapter's default type 0.
     */
    private int headerViewType = 1;
    private CallRecordingActions listener;
    private CallRecordingListener actionListener;

    public RecordingListAdapter(Context context, CallRecordingActions listener, CallRecordingListener actionListener) {
        this.inflater = LayoutInflater.from(context);
        this.listener = listener;
        this.actionListener = actionListener;
        this.recordings = new ArrayList<>();
    }

    @Override
    public int getItemCount() {
        return this.recordings.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (recordings.get(position).getId().equals("header")) {
            return headerViewType;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(CallRecordingViewHolder holder, int position) {
        if (getItemViewType(position) == headerViewType) {
            HeaderViewHolder hvh = (HeaderViewHolder) holder;
            hvh.bindTitle(EvrizoApplication.getInstance().getString(R.string.ongoing_recorded_calls));

        } else {
            holder.bind(this.recordings.get(position));
        }
    }

    /**
     * Only the first payload is read; it is the change Bundle from RecordingDiffCallback.
     */
    @Override
    public void onBindViewHolder(CallRecordingViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            /* No payload: do a full bind */
            onBindViewHolder(holder, position);
        } else {
            Object o = payloads.get(0);
            Bundle b = (Bundle) o;
            if (b != null) {
                holder.updateFromBundle(b);
            }
        }
    }

    @Override
    public CallRecordingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == headerViewType) {
            return new HeaderViewHolder(inflater.inflate(R.layout.list_header, null));
        } else {
            CallRecordingItemBinding itemView = CallRecordingItemBinding.inflate(inflater, parent, false);
            return new CallRecordingViewHolder(itemView, listener, actionListener);
        }
    }

    @Override
    public void onViewRecycled(CallRecordingViewHolder holder) {
        super.onViewRecycled(holder);
    }

    /**
     * The diff must be computed before the field is replaced, since it needs the old list. The
     * field must be replaced before dispatching, so that the RecyclerView reads the new items and
     * count while applying the updates.
     */
    public void setRecordings(List<CallRecordingDTO> recordings) {
        DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new RecordingDiffCallback(this.recordings, recordings));
        this.recordings = recordings;
        diff.dispatchUpdatesTo(RecordingListAdapter.this);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // No off-screen views are cached and no type 0 views are pooled, so regular rows are
        // always inflated fresh; header views can still be pooled.
        recyclerView.setItemViewCacheSize(0);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(0, 0);
    }

    private class HeaderViewHolder extends CallRecordingViewHolder {
        public HeaderViewHolder(View itemView) {
            super(itemView);
        }

        public void bindTitle(String title) {
            TextView tv = itemView.findViewById(R.id.TextView01);
            tv.setAllCaps(true);
            tv.setText(title);
        }
    }
}
