/*
 * Shows contact search results in a RecyclerView. The adapter subscribes as an RxJava Observer,
 * and each onNext replaces the whole list. A synthetic footer row (id and type "footer") is
 * appended to every result list, while header rows arrive in the results with type "header". The
 * first result fills the empty list and calls notifyDataSetChanged. Later results run
 * ContactDiffCallback and dispatch granular changes, whose Bundle payloads reach the
 * three-argument onBindViewHolder.
 */
package com.evrizo.mobile.android.contacts2;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DiffUtil;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.databinding.ContactsListItemBinding;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactSearchResult;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class ContactListAdapter extends RecyclerView.Adapter<ContactViewHolder> implements Observer<ContactSearchResult> {
    /**
     * The current snapshot, always ending with the footer row once the first result has arrived.
     */
    private List<ContactDTO> contacts;
    private LayoutInflater inflater;
    /**
     * Content rows return the base class view type, 0, so these codes must stay distinct from 0
     * and from each other.
     */
    private int VIEW_TYPE_HEADER = 1;
    private int VIEW_TYPE_FOOTER = 2;
    /**
     * Captured on attach and used only to scroll back to the top when the row count changes.
     */
    private RecyclerView recyclerView;

    public ContactListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        contacts = new ArrayList<>();
    }

    private void updateContacts(List<ContactDTO> contacts) {
        // Taken before any change so that a size change can be detected. For example, 10 old rows
        // against 12 results plus the footer gives 13, so the list scrolls to the top; 13 old rows
        // against 13 new ones keeps the scroll position.
        int oldSize = getItemCount();
        // This branch runs only for the first result, because afterwards the footer keeps the
        // count at 1 or more.
        if (getItemCount() == 0) {
            this.contacts.addAll(contacts);
            ContactDTO footer = new ContactDTO();
            footer.setId("footer");
            footer.setType("footer");
            this.contacts.add(footer);
            notifyDataSetChanged();
        } else {
            ContactDTO footer = new ContactDTO();
            footer.setId("footer");
            footer.setType("footer");
            // The footer is appended to the incoming list itself, which then becomes the new
            // snapshot. That list must therefore accept add.
            contacts.add(footer);
            // The diff runs against the current list before it is replaced, so the dispatched
            // notifications describe the old-to-new change. Clearing first would make the callback
            // compare against the new data.
            DiffUtil.calculateDiff(new ContactDiffCallback(this.contacts, contacts)).dispatchUpdatesTo(this);
            this.contacts.clear();
            this.contacts.addAll(contacts);
        }
        // An update that keeps the same number of rows leaves the scroll position alone.
        if (recyclerView != null && getItemCount() > 0 && oldSize != getItemCount()) {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row needs a non-null type, since equals is called on it.
        if (contacts.get(position).getType().equals("footer")) {
            return VIEW_TYPE_FOOTER;
        } else if (contacts.get(position).getType().equals("header")) {
            return VIEW_TYPE_HEADER;
        } else {
            return super.getItemViewType(position);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ContactViewHolder holder, int position) {
        // Footer rows bind nothing. Header rows get only a title: the id "header_one" selects the
        // service-contacts title, formatted with the vendor string, and any other header id gets
        // the generic contacts title.
        if (getItemViewType(position) == VIEW_TYPE_FOOTER || getItemViewType(position) == VIEW_TYPE_HEADER) {
            if (getItemViewType(position) == VIEW_TYPE_HEADER) {
                ((HeaderViewHolder) holder).setTitle("header_one".equals(contacts.get(position).getId()) ? inflater.getContext().getString(R.string.contacts_list_service_contacts, inflater.getContext().getResources().getString(R.string.vendor)) : inflater.getContext().getString(R.string.contacts_list_contacts));
            }
        } else {
            ContactDTO entry = contacts.get(position);
            holder.bind(entry);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull ContactViewHolder holder, int position, @NonNull List<Object> payloads) {
        // An empty payload list means a full bind. Otherwise only the first payload is read, and
        // the contact it carries is bound in place of the list entry.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            Bundle data = (Bundle) payloads.get(0);
            if (data.containsKey("contactObj")) {
                holder.bind((ContactDTO) data.getParcelable("contactObj"));
            }
        }

    }

    @NonNull
    @Override
    public ContactViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_FOOTER) {
            View footerView = inflater.inflate(R.layout.rounded_list_footer, null);
            return new FooterViewHolder(footerView);
        } else if (viewType == VIEW_TYPE_HEADER) {
            View headerView = inflater.inflate(R.layout.list_header, null);
            return new HeaderViewHolder(headerView);
        } else {
            // Only content rows get a data-binding holder; header and footer holders use the View
            // constructor and have no binding.
            ContactsListItemBinding binding = ContactsListItemBinding.inflate(inflater, parent, false);
            return new ContactViewHolder(binding);
        }
    }

    /**
     * Built without a binding, so bind must never reach it. The type checks in the full bind and
     * the diff callback's refusal to give payloads to header and footer rows keep both bind paths
     * away from it.
     */
    private class HeaderViewHolder extends ContactViewHolder {
        public HeaderViewHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void setTitle(String title) {
            TextView titleView = itemView.findViewById(R.id.TextView01);
            titleView.setText(title);
        }
    }

    private class FooterViewHolder extends ContactViewHolder {
        public FooterViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    /**
     * Each emission replaces the whole displayed list with the result's contacts plus a new
     * footer.
     */
    @Override
    public void onNext(ContactSearchResult contactSearchResult) {
        updateContacts(contactSearchResult.getContacts());
    }

    /**
     * Errors and completion leave the list showing its last content.
     */
    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onSubscribe(Disposable d) {

    }

}
