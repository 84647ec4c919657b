/*
 * Models a named request carrying name/value tags and converts it to and from JSON. createStream
 * adds a stream-type tag, toJson writes the name and tags, and fromJson reads the name and id from
 * a nested data object.
 */
package com.evrizo.mobile.android.belrazo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BinderRequest {

    String name;
    List<NameValuePair> tags;
    String id;

    public BinderRequest(String name) {
        this.name = name;
        this.tags = new ArrayList<NameValuePair>();
    }

    public static BinderRequest create(String name) {
        return new BinderRequest(name);
    }

    public static BinderRequest createStream(String name) {
        BinderRequest request = new BinderRequest(name);
        request.tags.add(new NameValuePair("MITEL_BINDER_TYPE", "MITEL_STREAM"));
        return request;
    }

    public static BinderRequest fromJson(JSONObject json) {
        // Null is returned when data or its name is missing. A failure on a later field returns
        // the partly filled request, for example with id still null.
        BinderRequest req = null;
        try {
            JSONObject data = json.getJSONObject("data");
            req = new BinderRequest(data.getString("name"));
            req.id = data.getString("id");
            // the remaining fields are required but not kept
            data.getInt("revision");
            data.getLong("created_time");
            data.getLong("updated_time");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return req;
    }

    public static JSONObject toJson(BinderRequest req) {
        JSONObject json = new JSONObject();
        try {
            JSONArray tags = new JSONArray();

            json.put("name", req.name);

            for (NameValuePair p : req.tags)
                tags.put(p.toJson());

            // The tags array is always written, as an empty [] when there are no tags. The id is
            // not part of the output.
            json.putOpt("tags", tags);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    public JSONObject toJson() {
        return toJson(this);
    }
}
