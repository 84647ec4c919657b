package com.evrizo.mobile.android.ui.voip;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;

import com.evrizo.mobile.android.R;
import com.evrizo.mobile.android.databinding.ContactItemBindingImpl;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactDTO;
import com.evrizo.mobile.android.rx.services.contacts.model.ContactSearchResult;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The dialer's search results: a delivered result replaces the rows, and a row shows its contact's name. */
@RunWith(RobolectricTestRunner.class)
public class ContactsAdapterTest {

    private static ContactDTO contact(String first, String last) {
        ContactDTO contact = new ContactDTO();
        contact.setFirstname(first);
        contact.setLastname(last);
        return contact;
    }

    @Test
    public void showsTheFoundContactsByName() {
        ContactsAdapter adapter = new ContactsAdapter(RuntimeEnvironment.getApplication());
        ContactSearchResult result = new ContactSearchResult();
        result.setContacts(Arrays.asList(contact("Ada", "Lovelace"), contact("Grace", "Hopper")));
        adapter.onNext(result);
        assertEquals(2, adapter.getItemCount());

        View row = LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.voip_search_row, null);
        ContactItemBindingImpl binding = new ContactItemBindingImpl(null, row);
        adapter.onBindViewHolder(new ContactViewHolder(binding), 1);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Grace Hopper", binding.detailText.getText().toString());
    }
}
