/*
 * Looks up participant candidates for the add-participant dialog from two sources: the server
 * contact list over HTTP and the device's contacts provider. searchRemote and searchContacts both
 * block, and each returns its own list. The adapter's filter merges the two lists and hands the
 * result to setParticipants, which publishes it through participantsLiveData for the dialog to
 * observe. parseParticipants turns server entries into Participant objects, dropping ids that end
 * in "@fnr" and, in collaboration-only mode, anyone who fails isCollaborationUser.
 */
package com.evrizo.mobile.android.conference;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.evrizo.mobile.android.EvrizoUtils;
import com.evrizo.mobile.android.PreferenceStore;
import com.evrizo.mobile.android.ServerUrls;
import com.evrizo.mobile.android.contacts.ContactApi;
import com.evrizo.mobile.android.contacts.json.ContactJsonParser;
import com.evrizo.mobile.android.contacts.json.ContactParseCallback;
import com.evrizo.mobile.android.contacts2.EmailDomains;
import com.evrizo.mobile.android.net.HttpClient;
import com.evrizo.mobile.android.net.HttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ParticipantViewModel extends AndroidViewModel {

    /**
     * Only ever set to false in this class. As a result, server results are not narrowed by
     * isCollaborationUser, and the adapter always adds device contacts.
     */
    private boolean collaborationOnly;

    private MutableLiveData<List<Participant>> participantsLiveData = new MutableLiveData<>();

    /**
     * Create a new instance of the {@link ParticipantViewModel} class.
     *
     * @param application Instance of the {@link Application}.
     */
    public ParticipantViewModel(Application application) {
        super(application);
        collaborationOnly = false;
    }

    /**
     * Starts from the entry's "collaboration" flag, which is false when absent. For an id in the
     * user's own domain, "caps" must also contain "COLLABORATION". For example, flag true with the
     * same domain and caps "VOICE" gives false, while flag true with another domain gives true.
     */
    private boolean isCollaborationUser(ContentValues values) throws NullPointerException {
        boolean isCollaborationUser = false;
        boolean sameDomain = EmailDomains.isSameDomain(values.getAsString("id"),PreferenceStore.getInstance().getString(PreferenceStore.PreferenceKey.UserDomain, ""));
        Boolean val = values.getAsBoolean("collaboration");
        if (val != null) {
            isCollaborationUser = values.getAsBoolean("collaboration");
        }
        if (sameDomain) {
            String caps = values.getAsString("caps");
            isCollaborationUser = (caps != null) && caps.contains("COLLABORATION")
                    && isCollaborationUser;
        }
        return isCollaborationUser;
    }

    /**
     * Queries the server contact list with the search text and dontIncludeFnrs=true. The body is
     * kept only on status 200; a 400 body is read and discarded. Other statuses, or an
     * IOException, leave the body null, which parseParticipants turns into an empty list. Null is
     * returned when no contacts URL is configured or when parsing throws.
     */
    public List<Participant> searchRemote (String query) {
        List<Participant> participants = null;
        String body = null;
        Uri contactUri = ServerUrls.contactsListUri();
        if (contactUri != null) {
            Uri uri;
            if (!TextUtils.isEmpty(query)) {
                uri = contactUri.buildUpon().appendQueryParameter("query", query)
                        .appendQueryParameter("dontIncludeFnrs", "true").build();
            } else {
                uri = contactUri.buildUpon()
                        .appendQueryParameter("dontIncludeFnrs", "true").build();
            }

            try {
                HttpResponse res = HttpClient.getInstance().getUrl(uri.toString());
                int statusCode = res.getStatusCode();
                if (statusCode == 200 ) {
                    body = res.readBody();
                }else if (statusCode == 400 ) {
                    res.readBody();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                participants = parseParticipants(body);
            } catch (JSONException e) {
                // not able to parse the result
            }
        }

        return participants;
    }

    public List<Participant> searchContacts (String param) {
        // Search contact on device
        List<Participant> contacts = new ArrayList<>();
        // Points ContactApi at the app's content resolver before each search.
        ContactApi.getInstance().setContentResolver(ApplicationDelegate.getContentResolver());
        // cursor drives the phone lookups, one row per matching contact. curName is used only to
        // find the contact whose emails are added.
        Cursor cursor = ContactApi.getInstance().queryPhoneContacts(param);
        Cursor curName = ContactApi.getInstance().queryContactsByName(param);
        while (cursor.moveToNext()) {

            // Each phone number of the contact becomes its own Participant, so a contact with two
            // numbers appears twice.
            Cursor curPhone = ContactApi.getInstance().queryPhoneNumbers(cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID)));
            while (curPhone.moveToNext()) {
                Participant participant = new Participant();
                String displayedName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)).trim();
                // Only the first two space-separated words are kept: "Ana Maria Lopez" gives first
                // name "Ana" and last name "Maria".
                if (displayedName.contains(" ")) {
                    String[] nameSplit = displayedName.split(" ");
                    participant.setFirstName(nameSplit[0]);
                    participant.setLastName(nameSplit[1]);
                } else {
                    participant.setFirstName(displayedName);
                }

                // Numbers whose type text contains "cell" go to mobile and all others to business,
                // each with formatting stripped.
                if (curPhone.getString(curPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)).contains("cell")) {
                    if (curPhone.getString(curPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) != null) {
                        participant.setMobilePhone(EvrizoUtils.stripPhoneFormatting(curPhone.getString(curPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))));
                    }
                } else {
                    if (curPhone.getString(curPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)) != null) {
                        participant.setBusinessPhone(EvrizoUtils.stripPhoneFormatting(curPhone.getString(curPhone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))));
                  }
                }
                participant.setShowingDetails(true);
                contacts.add(participant);
            }
            curPhone.close();

            final String[] EMAIL_PROJECTION = new String[]{
                    ContactsContract.CommonDataKinds.Contactables.CONTACT_ID,
                    ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Email.DATA
            };

            // Emails are collected once, while cursor is on its first row, for the contact on the
            // first row of curName. Each email row becomes a Participant.
            if (cursor.isFirst() && curName.moveToFirst()) {
                int id = curName.getColumnIndex(ContactsContract.Contacts._ID);
                String contact_id = curName.getString(id);
                final String selection = ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?";
                Cursor curEmail = ApplicationDelegate.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, EMAIL_PROJECTION, selection, new String[]{contact_id}, null);
                while (null != curEmail && curEmail.moveToNext()) {
                    Participant participant = new Participant();
                    String displayedName = curEmail.getString(curEmail.getColumnIndex(ContactsContract.CommonDataKinds.Contactables.DISPLAY_NAME)).trim();
                    if (displayedName.contains(" ")) {
                        String[] nameSplit = displayedName.split(" ");
                        participant.setFirstName(nameSplit[0]);
                        participant.setLastName(nameSplit[1]);
                    } else {
                        participant.setFirstName(displayedName);
                    }
                    participant.setEmail(curEmail.getString(curEmail.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA)));
                    participant.setShowingDetails(true);
                    contacts.add(participant);
                }
                if (null != curEmail) {
                    curEmail.close();
                }
            }

        }
        // Both outer cursors are closed only after the loop, because curName is read inside it.
        curName.close();
        cursor.close();
        return contacts;
    }

    public MutableLiveData<List<Participant>> getParticipantsLiveData() {
        return participantsLiveData;
    }

    public boolean isCollaborationOnly() {
        return collaborationOnly;
    }

    /**
     * Returns an empty list for null or non-object JSON. Otherwise, each contact that
     * ContactJsonParser reports is mapped through the callback into the list.
     */
    public List<Participant> parseParticipants(String json) throws JSONException {
        final List<Participant> participants = new ArrayList<>();
        JSONObject jsonObject = null;
        try {
            jsonObject = json != null ? new JSONObject(json) : null;
        } catch (JSONException e) {
            // not a JSON object; the empty list is returned
        }
        if  (jsonObject != null) {
            ContactJsonParser.parseContacts(json, new ContactParseCallback() {
                @Override
                public void onValues(ContentValues values) {
                    try {
                        Participant contact = new Participant();
                        contact.setId(values.getAsString("id"));
                        contact.setFirstName(values.getAsString("fname"));
                        contact.setLastName(values.getAsString("lname"));
                        contact.setCompany(values.getAsString("company"));

                        // Entries whose trimmed id ends in "@fnr" are dropped, so " 1234@fnr" is
                        // skipped. An entry whose fields raise NullPointerException is skipped by
                        // the catch below without stopping the rest.
                        if (!contact.getId().trim().endsWith("@fnr")) {
                            if (collaborationOnly) {
                                if (isCollaborationUser(values)) {
                                    participants.add(contact);
                                }
                            } else {
                                participants.add(contact);
                            }
                        } // skip ids ending in @fnr
                    }catch (NullPointerException e){
                        // skip this entry
                    }
                }

                // Parse errors reported here are ignored, which keeps any entries already added.
                @Override
                public void onError(JSONException error) {
                }

            });
        }
        return participants;
    }

    public void setParticipants(List<Participant> participants) {
        // postValue lets the filter publish from its worker thread. LiveData delivers on the main
        // thread and keeps only the latest value when posts arrive before delivery.
        participantsLiveData.postValue(participants);
    }

}
