/*
 * Feeds the participant suggestions shown under the dialog's search field. Its filter asks the
 * owner's ParticipantViewModel for server matches, adding device contacts unless the model is
 * collaboration-only. It then stores the result as the adapter's items and posts it to the model's
 * LiveData. getItem, getCount and getView all read that items list rather than the list held by
 * ArrayAdapter.
 */
package com.evrizo.mobile.android.conference;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.databinding.ParticipantItemBinding;

import java.util.ArrayList;
import java.util.List;

public class ParticipantAdapter extends ArrayAdapter<Participant> implements Filterable {
	private List<Participant> items = new ArrayList<>();
	private final AddParticipantDialog owner;
	private ParticipantItemBinding binding;

	public ParticipantAdapter(@NonNull AddParticipantDialog owner, @NonNull List<Participant> participants) {
		super(owner.getContext(), R.layout.participant_list_item, participants);
		LayoutInflater.from(owner.getContext());
		this.items = participants;
		this.owner = owner;
	}

    @Override
    public Participant getItem(int position) {
            return items.get(position);
    }

	public void setItems(List<Participant> participants) {
		this.items = participants;
	}

    @Override
    public int getCount() {
		// For an empty query, performFiltering leaves results.values unset, so items becomes null;
		// that case counts as zero rows.
		return items != null ? items.size() : 0;
    }



	@Override
	public Filter getFilter() {

		return new Filter() {
			@Override
			protected FilterResults performFiltering(CharSequence searchWord) {

				FilterResults results = new FilterResults();
				if (!TextUtils.isEmpty(searchWord)) {
					// performFiltering runs on the filter's worker thread, so the blocking network
					// and contact queries run off the UI thread.
					List<Participant> contacts = owner.getViewModel().searchRemote(searchWord.toString());
					if(!owner.getViewModel().isCollaborationOnly()) {
						contacts.addAll(owner.getViewModel().searchContacts(searchWord.toString()));
					}
					results.values = contacts;
					results.count = contacts.size();
				}
				return results;
			}

			@Override
			protected void publishResults(CharSequence constraint, FilterResults results) {
				// Runs on the UI thread. The LiveData post reaches the dialog's observer, which
				// sets the same list again and refreshes the view.
				items = (List<Participant>) results.values;
				owner.getViewModel().setParticipants(items);
                }
            };
    }

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {

		ParticipantViewHolder holder;

        // A new row inflates its binding and stores the holder in the view's tag; a recycled row
        // reuses that holder and only rebinds.
        if (convertView == null) {

        	binding = DataBindingUtil.inflate(LayoutInflater.from(parent.getContext()), R.layout.participant_list_item, parent, false);
			holder = new ParticipantViewHolder(binding, owner);
			holder.bind(items.get(position));
			convertView = binding.getRoot();
			convertView.setTag(holder);
		} else {
			holder = (ParticipantViewHolder) convertView.getTag();
			holder.bind(items.get(position));
		}
		return convertView;
    }

}
