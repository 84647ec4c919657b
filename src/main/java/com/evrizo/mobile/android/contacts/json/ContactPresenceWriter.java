package com.evrizo.mobile.android.contacts.json;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.evrizo.mobile.android.providers.ContactsProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores the user's own presence in the personal presence rows: type 5 the activity (data1 id,
 * data2 available 1/0, data3 expiration), type 4 the note and type 6 the role.
 */
public class ContactPresenceWriter {

    public static void savePresence(JSONObject presence, VcardParserCallbackAPI3 callback, ContentResolver resolver) {
        try {
            JSONObject activity = presence.getJSONObject("activity");
            ContentValues act = new ContentValues();
            act.put("type", 5);
            act.put("data1", activity.getString("id"));
            boolean available = presence.has("available") ? presence.getBoolean("available") : activity.optBoolean("available", true);
            act.put("data2", available ? 1 : 0);
            act.put("data3", activity.optString("expiration", "never"));
            write(resolver, act);
            if (presence.has("note")) {
                write(resolver, row(4, presence.isNull("note") ? "" : presence.getString("note")));
            }
            if (presence.has("role")) {
                write(resolver, row(6, presence.isNull("role") ? "" : presence.getString("role")));
            }
            // The dispatcher, the presence card and the presence menu follow these rows.
            resolver.notifyChange(ContactsProvider.personalPresenceUri, null);
            resolver.notifyChange(ContactsProvider.personalDetailsUri, null);
            callback.onComplete();
        } catch (JSONException e) {
            callback.onError(e);
        }
    }

    private static ContentValues row(int type, String value) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("data1", value);
        return values;
    }

    private static void write(ContentResolver resolver, ContentValues values) {
        String[] type = new String[] { values.getAsString("type") };
        if (resolver.update(ContactsProvider.personalPresenceUri, values, "type = ?", type) <= 0) {
            resolver.insert(ContactsProvider.personalPresenceUri, values);
        }
    }
}
