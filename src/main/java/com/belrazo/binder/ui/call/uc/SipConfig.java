package com.belrazo.binder.ui.call.uc;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's SIP configuration, read from the JSON text kept in the profile
 * (MyProfileInteractor.getSIPConfiguration()); an absent or unreadable text gives empty values.
 */
public class SipConfig {
    private final JSONObject json;

    private SipConfig(JSONObject json) {
        this.json = json;
    }

    public static SipConfig build(String configuration) {
        JSONObject json = new JSONObject();
        if (configuration != null && !configuration.isEmpty()) {
            try {
                json = new JSONObject(configuration);
            } catch (JSONException e) {
                json = new JSONObject();
            }
        }
        return new SipConfig(json);
    }

    public String getSipGtwyAddr() {
        return json.optString("SipGtwyAddr");
    }
}
