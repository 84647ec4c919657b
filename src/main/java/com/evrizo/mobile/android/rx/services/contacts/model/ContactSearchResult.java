/*
 * Models a contact search response that Gson fills from JSON, mapping the "contact" array to
 * contacts and echoing the "query" string that produced it.
 */
package com.evrizo.mobile.android.rx.services.contacts.model;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchResult {

    /**
     * Starts as an empty list, so callers get an empty list rather than null when nothing is set;
     * setContacts can still replace it with null.
     */
    @SerializedName("contact")
    private List<ContactDTO> contacts=new ArrayList<>();
    @SerializedName("query")
    private String query;

    public List<ContactDTO> getContacts() {
        return contacts;
    }

    public String getQuery() {
        return query;
    }

    public void setContacts(List<ContactDTO> contacts) {
        this.contacts = contacts;
    }
}
