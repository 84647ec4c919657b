package com.evrizo.mobile.android.contacts.json;

import org.json.JSONException;

/**
 * Told when ContactPresenceWriter has stored a presence, or why it could not.
 */
public interface VcardParserCallbackAPI3 {

    void onComplete();

    void onError(JSONException exception);
}
