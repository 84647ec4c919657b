/*
 * Turns a JSON call-history response into ContentValues rows: first a "general" row with the
 * response hints, then one row per history item. Each item keeps a set of plain fields, flattens
 * its remote party into its own keys and maps type-specific fields to data1 through data6. A
 * voicemail whose data2 names a missed call adds a row that hides that missed call, and takes over
 * the missed call's start time if that call came earlier in the array.
 */
package com.evrizo.mobile.android.history;

import android.content.ContentValues;
import android.text.TextUtils;

import com.evrizo.mobile.android.providers.CommunicationHistoryProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public abstract class HistoryJsonParser {
    /**
     * Parses one full call history response into a list of {@link ContentValues}: first a general entry holding the response hints,
     * then one entry per history item.
     */
    public static ArrayList<ContentValues> parseHistory(String response) throws JSONException {

        // Holds the start times of missed calls seen so far in this response, keyed by itemId;
        // only missed calls earlier in the array can be matched.
        HashMap<Integer, String> synced = new HashMap<Integer, String>();
        ArrayList<ContentValues> items = new ArrayList<ContentValues>();
        JSONObject json = (JSONObject) new JSONTokener(response).nextValue();
        // The response may be wrapped in a single outer key, as in {"x":{...}}; when the first
        // key's value is an object, parsing continues inside it.
        JSONObject inner = json.optJSONObject(json.keys().next());
        if (inner != null)
            json = inner;

        ContentValues generalHint = new ContentValues();
        generalHint.put("general", "true");
        if (json.has("flushCache"))
            generalHint.put("flushCache", json.getString("flushCache"));
        if (json.has("generatedAt"))
            generalHint.put("generatedAt", json.getString("generatedAt"));
        if (json.has("hintCount"))
            generalHint.put("hintCount", json.getString("hintCount"));

        // The general row is added before any item is read, so it stays first even when there are
        // no items or an item fails to parse.
        items.add(generalHint);

        try {
            JSONArray jArray = json.optJSONArray("historyItems");
            if (jArray != null) {
                for (int i = 0; i < jArray.length(); i++) {

                    ContentValues element = toContentValues(jArray.getJSONObject(i));
                    if (CommunicationHistoryProvider.CallType.VOICEMAIL.name().equals(element.getAsString("itemType"))) {
                        Integer data2 = element.getAsInteger("data2");
                        if (data2 != null) {
                            // Hide the missed call this voicemail belongs to and take over its start time
                            ContentValues v = new ContentValues();
                            // data2 holds the linked missed call's itemId; a non-numeric value
                            // is not linked to any missed call.
                            int missedCallItemId = data2;
                            v.put("itemId", missedCallItemId);
                            v.put("hidden", true);
                            // The hide row holds only itemId and hidden, and it comes before the
                            // voicemail row.
                            items.add(v);
                            // If the missed call comes later in the array or is absent, the
                            // voicemail keeps its own startTime.
                            String startTime = synced.get(missedCallItemId);
                            if (!TextUtils.isEmpty(startTime))
                                element.put("startTime", startTime);
                        }
                    }
                    else if (CommunicationHistoryProvider.CallType.MISSED_CALL.name().equals(element.getAsString("itemType"))) {
                        synced.put(element.getAsInteger("itemId"), element.getAsString("startTime"));
                    }
                    items.add(element);
                }
            }
        }
        catch (JSONException e) {
            // A malformed history item ends parsing; the items read so far are returned
        }

        return items;
    }

    /**
     * A single object puts its id into data2; an array joins the ids of all its elements with commas.
     */
    public static ContentValues callOutputIds(Object object) {

        ContentValues k = new ContentValues();
        if (object instanceof JSONObject) {
            try {
                k.put("data2", ((JSONObject) object).getString("callOutputItemId"));
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else if (object instanceof JSONArray) {

            // For example [{"callOutputItemId":5},{"callOutputItemId":7}] gives "5,7", and an
            // empty array gives "".
            String value = "";
            try {
                for (int i = 0; i < ((JSONArray) object).length(); i++) {
                    value += ((JSONArray) object).optJSONObject(i).getString("callOutputItemId");
                    if (i < ((JSONArray) object).length() - 1) {
                        value += ",";
                    }
                }
                k.put("data2", value);
            }
            catch (JSONException e) {
                e.printStackTrace();
            }

        }

        return k;
    }

    /**
     * An item is an object with one key naming its kind, as in {"voicemail":{...}}, and its fields
     * are read from that inner value. If the value is not an object, the returned values are
     * empty. A joined list such as "5,7" in data2 is not numeric, so parseHistory treats it as
     * unlinked.
     */
    private static ContentValues toContentValues(JSONObject json) throws JSONException {

        ContentValues v = new ContentValues();
        String type = null;
        Iterator<String> inner = json.keys();
        if (inner.hasNext()) {
            type = inner.next();
        }
        if (!TextUtils.isEmpty(type)) {
            json = json.optJSONObject(type);
        }
        if (json != null) {
            Iterator<String> i = json.keys();
            while (i.hasNext()) {
                String key = i.next();
                if (key.contentEquals("itemType") || key.contentEquals("isSeen") || key.contentEquals("contactId") || key.contentEquals("displayName") || key.contentEquals("number")
                        || key.contentEquals("startTime")) {
                    // JSON null is skipped so that the column stays unset rather than holding
                    // "null".
                    if (json.isNull(key)) {
                        continue;
                    }
                    else
                        v.put(key, json.optString(key));
                }
                else if (key.contentEquals("itemId")) {
                    v.put(key, parseIntField(key, json));
                }
                else if (key.contentEquals("remoteParty")) {
                    JSONObject remoteParty = json.optJSONObject(key);
                    v.putAll(remotePartyValues(remoteParty));
                }
                else if (key.contentEquals("callOutputItemIds")) {

                    v.putAll(callOutputIds(json.get(key)));
                }
                else {
                    if (json.has("duration"))
                        v.put("data1", json.optString("duration", "0"));
                    if (json.has("callItemId"))
                        v.put("data2", parseIntField("callItemId", json));
                    if (json.has("size"))
                        v.put("data3", json.optString("size"));
                    if (json.has("url"))
                        v.put("data4", json.optString("url"));
                    if (json.has("isPlayed"))
                        v.put("data5", json.optString("isPlayed"));
                    if (json.has("click2CallUrl"))
                        v.put("data6", json.optString("click2CallUrl"));
                }
            }
        }

        return v;
    }

    /**
     * Each non-null field of the remote party becomes a column of the item row under its own name,
     * as a string.
     */
    public static ContentValues remotePartyValues(JSONObject remoteParty) throws JSONException {

        ContentValues v = new ContentValues();

        Iterator<String> i = remoteParty.keys();
        while (i.hasNext()) {
            String key = i.next();

            if (remoteParty.isNull(key))
                continue;
            v.put(key, remoteParty.optString(key));
        }
        return v;
    }

    /**
     * optInt already reads numbers and numeric strings, so 42 and "42" both give 42, and a missing
     * or empty field gives -1. Other text, such as "abc", reaches Integer.parseInt and throws
     * NumberFormatException. parseHistory only catches JSONException, so this exception passes out
     * of it.
     */
    private static int parseIntField(String field, JSONObject json) {

        int itemId = json.optInt(field, -1);
        if (itemId == -1) {
            String idString = json.optString(field, null);
            if (!TextUtils.isEmpty(idString)) {
                itemId = Integer.parseInt(idString);
            }
        }
        return itemId;
    }
}
