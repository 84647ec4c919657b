package com.evrizo.mobile.android.ui.voip;

import androidx.recyclerview.widget.RecyclerView;

import com.evrizo.mobile.android.databinding.ContactRowBinding;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;

/**
 * A search-result row of the VoIP dialer: the contact is handed to the row binding, which fills
 * the texts and the presence line.
 */
public class ContactViewHolder extends RecyclerView.ViewHolder {
    private final ContactRowBinding binding;

    public ContactViewHolder(ContactRowBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }

    public void bind(ContactDTO contact) {
        binding.setContact(contact);
        binding.executePendingBindings();
    }
}
