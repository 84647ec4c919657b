/*
 * Holds a name and a value and turns them into a JSON object of the form {"name":...,
 * "value":...}.
 */
package com.evrizo.mobile.android.belrazo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Name/value pair serialised to a JSON object.
 */
public class NameValuePair {

    String name;
    String value;

    public NameValuePair(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * putOpt skips a null name or value, so that key is absent from the output rather than set to
     * null.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.putOpt("name", name);
            obj.putOpt("value", value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
