package com.evrizo.mobile.android.contacts.json;

import android.content.ContentValues;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the server's contact JSON ({"contact":[...]} or one contact) into values of the contacts
 * table. Only the fields the server sent are set, so an update keeps the other columns.
 */
public class ContactJsonParser {

    public static void parseContacts(String json, ContactParseCallback callback) {
        try {
            JSONObject root = new JSONObject(json);
            JSONArray contacts = root.optJSONArray("contact");
            if (contacts == null) {
                JSONObject single = root.optJSONObject("contact");
                contacts = new JSONArray();
                if (single != null) {
                    contacts.put(single);
                }
            }
            for (int i = 0; i < contacts.length(); i++) {
                callback.onValues(contactValues(contacts.getJSONObject(i)));
            }
        } catch (JSONException e) {
            callback.onError(e);
        }
    }

    public static void parseContact(String json, ContactParseCallback callback) {
        try {
            JSONObject root = new JSONObject(json);
            JSONObject contact = root.optJSONObject("contact");
            callback.onValues(contactValues(contact != null ? contact : root));
        } catch (JSONException e) {
            callback.onError(e);
        }
    }

    private static ContentValues contactValues(JSONObject contact) throws JSONException {
        ContentValues values = new ContentValues();
        values.put("id", contact.getString("id"));
        putString(values, "fname", contact, "firstname");
        putString(values, "lname", contact, "lastname");
        putString(values, "company", contact, "company");
        putString(values, "pnumber", contact, "preferredNumber");
        putString(values, "imgver", contact, "image");
        putString(values, "vcaver", contact, "vcard");
        putString(values, "type", contact, "type");
        putString(values, "contactStatus", contact, "contactStatus");
        putBoolean(values, "incall", contact, "incall");
        putBoolean(values, "inlist", contact, "inlist");
        putBoolean(values, "collaboration", contact, "collaboration");
        JSONObject presence = contact.optJSONObject("presence");
        if (presence != null) {
            values.putAll(presenceValues(presence));
        }
        JSONArray numbers = contact.optJSONArray("phoneNumbers");
        if (numbers != null) {
            values.put("phoneNumbers", numbers.toString());
        }
        return values;
    }

    /**
     * The presence columns of the contacts table from a presence object: activity id, expiry and
     * availability, note, role, idle flag, capabilities (comma separated) and access rights.
     */
    public static ContentValues presenceValues(JSONObject presence) throws JSONException {
        ContentValues values = new ContentValues();
        JSONObject activity = presence.optJSONObject("activity");
        if (activity != null) {
            putString(values, "act_id", activity, "id");
            putString(values, "act_exp", activity, "expiration");
            if (activity.has("available")) {
                values.put("avail", activity.getBoolean("available") ? 1 : 0);
            }
        }
        if (presence.has("available")) {
            values.put("avail", presence.getBoolean("available") ? 1 : 0);
        }
        if (presence.has("idle")) {
            values.put("idle", presence.getBoolean("idle") ? 1 : 0);
        }
        putString(values, "note", presence, "note");
        putString(values, "role", presence, "role");
        putString(values, "activityAccess", presence, "activityAccess");
        putString(values, "noteAccess", presence, "noteAccess");
        putString(values, "roleAccess", presence, "roleAccess");
        putString(values, "futurePresenceAccess", presence, "futurePresenceAccess");
        JSONArray caps = presence.optJSONArray("capabilities");
        if (caps != null) {
            String[] names = new String[caps.length()];
            for (int i = 0; i < caps.length(); i++) {
                names[i] = caps.getString(i);
            }
            values.put("caps", TextUtils.join(",", names));
        }
        return values;
    }

    private static void putString(ContentValues values, String column, JSONObject json, String key) throws JSONException {
        if (json.has(key) && !json.isNull(key)) {
            values.put(column, json.getString(key));
        }
    }

    private static void putBoolean(ContentValues values, String column, JSONObject json, String key) throws JSONException {
        if (json.has(key) && !json.isNull(key)) {
            values.put(column, json.getBoolean(key));
        }
    }
}
