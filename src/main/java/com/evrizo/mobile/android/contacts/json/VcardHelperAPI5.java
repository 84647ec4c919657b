package com.evrizo.mobile.android.contacts.json;

import android.content.ContentProviderOperation;
import android.content.ContentValues;
import android.net.Uri;

import com.evrizo.mobile.android.providers.ContactsProvider;
import com.evrizo.mobile.android.rx.services.contacts.model.VcardDTO;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Replaces a contact's stored vCard rows: the old rows are deleted, then name (101), phone
 * numbers (7), e-mail (3), organisation (100), address (15) and directory fields (8..14) are
 * inserted as VcardContentMapper shapes them.
 */
public class VcardHelperAPI5 implements VcardSyncCallback {

    @Override
    public void parse(VcardDTO vcard, String contactId, ContactParseListener listener) {
        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
        Uri uri = Uri.withAppendedPath(ContactsProvider.vcardUri, contactId);
        try {
            JSONObject root = new JSONObject(new Gson().toJson(vcard));
            JSONObject description = root.optJSONObject("Description");
            if (description == null) {
                description = new JSONObject();
            }
            operations.add(ContentProviderOperation.newDelete(uri).build());
            add(operations, uri, VcardContentMapper.toNameValues(description, contactId));
            JSONArray tels = description.optJSONArray(VcardContentMapper.KEY_PHONE);
            for (int i = 0; tels != null && i < tels.length(); i++) {
                add(operations, uri, VcardContentMapper.toGroupValues(tels.getJSONObject(i), contactId));
            }
            add(operations, uri, VcardContentMapper.toEmailValues(description, contactId));
            add(operations, uri, VcardContentMapper.toOrgValues(description, contactId));
            JSONObject adr = description.optJSONObject(VcardContentMapper.KEY_ADDRESS);
            if (adr != null) {
                add(operations, uri, VcardContentMapper.toAddressValues(adr, contactId));
            }
            JSONArray fields = description.optJSONArray(VcardContentMapper.KEY_FIELD);
            for (int i = 0; fields != null && i < fields.length(); i++) {
                add(operations, uri, VcardContentMapper.toCustomFieldValues(fields.getJSONObject(i), contactId));
            }
        } catch (JSONException e) {
            listener.onParseError(e);
            return;
        }
        listener.onOperationsReady(operations);
    }

    private static void add(ArrayList<ContentProviderOperation> operations, Uri uri, ContentValues values) {
        if (values != null) {
            operations.add(ContentProviderOperation.newInsert(uri).withValues(values).build());
        }
    }
}
