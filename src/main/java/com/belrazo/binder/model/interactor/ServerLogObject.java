package com.belrazo.binder.model.interactor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One entry of a POST_LOG request: a tagged line of the client's log, sent as JSON text.
 */
public class ServerLogObject {
    private final String tag;
    private final String log;

    public ServerLogObject(String tag, String log) {
        this.tag = tag;
        this.log = log;
    }

    @Override
    public String toString() {
        JSONObject object = new JSONObject();
        try {
            object.put("tag", tag);
            object.put("log", log);
        } catch (JSONException e) {
            return tag + ": " + log;
        }
        return object.toString();
    }
}
