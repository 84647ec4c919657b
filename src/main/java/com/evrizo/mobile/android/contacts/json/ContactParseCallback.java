package com.evrizo.mobile.android.contacts.json;

import android.content.ContentValues;

import org.json.JSONException;

/**
 * Receives the contacts table values of each contact that ContactJsonParser reads.
 */
public interface ContactParseCallback {

    void onValues(ContentValues values);

    void onError(JSONException exception);
}
