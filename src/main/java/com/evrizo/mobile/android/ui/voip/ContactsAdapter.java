/*
 * Shows contact search results in a RecyclerView by acting as an RxJava observer. Each emitted
 * ContactSearchResult replaces the whole list and triggers a full rebind, and each row is a
 * ContactViewHolder built from ContactRowBinding.
 */
package com.evrizo.mobile.android.ui.voip;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.evrizo.mobile.android.databinding.ContactRowBinding;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactSearchResult;

import io.reactivex.Observer;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class ContactsAdapter extends RecyclerView.Adapter<ContactViewHolder> implements Observer<ContactSearchResult> {

    private final LayoutInflater inflater;
    /**
     * Package-visible and starts empty, so getItemCount returns zero before the first result
     * arrives.
     */
    List<ContactDTO> contacts = new ArrayList<>();

    public ContactsAdapter(Context context){
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        holder.bind(contacts.get(position));
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ContactRowBinding binding = ContactRowBinding.inflate(inflater, parent, false);
        return new ContactViewHolder(binding);
    }

    @Override
    public void onSubscribe(Disposable disposable) {

    }

    @Override
    public void onNext(ContactSearchResult contactList) {
        // Keeps whatever list getContacts returns. notifyDataSetChanged is used because both the
        // size and every row may change at once.
        contacts = contactList.getContacts();
        notifyDataSetChanged();
    }

    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }

}
