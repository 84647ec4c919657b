/*
 * Wraps the generated data binding for one participant row of a RecyclerView. On bind, it hands
 * the participant and the dialog that acts as listener to the binding, so the layout's binding
 * expressions update this row.
 */
package com.evrizo.mobile.android.conference;

import androidx.recyclerview.widget.RecyclerView;

import com.evrizo.mobile.android.databinding.ParticipantItemBinding;

public class ParticipantViewHolder extends RecyclerView.ViewHolder {

    private final ParticipantItemBinding binding;
    private AddParticipantDialog listener;

    public ParticipantViewHolder(final ParticipantItemBinding binding, AddParticipantDialog listener) {
        super(binding.getRoot());
        this.binding = binding;
        this.listener = listener;
    }

    public void bind(Participant participant) {
        binding.setParticipant(participant);
        binding.setListener(listener);

        // Apply the new bindings immediately
        binding.executePendingBindings();
    }
}
