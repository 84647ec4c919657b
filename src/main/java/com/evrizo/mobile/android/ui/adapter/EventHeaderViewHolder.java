/*
 * Binds a header row's EventView into its data binding. With no payload it does a full bind;
 * otherwise only a "title" key in the first Bundle is applied, to the text view and to the bound
 * EventView.
 */
package com.evrizo.mobile.android.ui.adapter;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.evrizo.mobile.android.databinding.BaseDialpadBinding;

import java.util.List;

public class EventHeaderViewHolder extends RecyclerView.ViewHolder {
    private BaseDialpadBinding binding;


    public EventHeaderViewHolder(BaseDialpadBinding binding) {
        super(binding.getRoot());
        this.binding = binding;
    }


    public void bindPayload(EventView event, List<Object> payloads) {

        // executePendingBindings applies the new values at once rather than on the next frame, so
        // recycled rows do not briefly show old data.
        if (payloads == null || payloads.isEmpty()) {
            binding.setEventView(event);
            binding.executePendingBindings();
            return;
        } else {
            // Only the first payload is read, and it is cast to Bundle; keys other than "title"
            // are ignored.
            Bundle o = (Bundle) payloads.get(0);
            for (String key : o.keySet()) {

                if (key.equals("title")) {
                    binding.textView.setText(o.getString("title"));
                    binding.getEventView().setTitle(o.getString("title"));
                }
            }

        }
    }
}
