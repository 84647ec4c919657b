/*
 * Receives the content-provider operations built from parsed contact JSON, or the JSONException
 * raised while parsing.
 */
package com.evrizo.mobile.android.contacts.json;

import android.content.ContentProviderOperation;

import java.util.ArrayList;

import org.json.JSONException;

public interface ContactParseListener {

    void onOperationsReady(ArrayList<ContentProviderOperation> operations);
    void onParseError(JSONException ex);

}
