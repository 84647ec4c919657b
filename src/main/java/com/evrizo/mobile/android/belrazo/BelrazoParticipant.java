/*
 * Copies a conference participant's email, id and mobile phone number and writes them as a JSON
 * object with a single "user" entry; BelrazoRequestManager builds one per participant for its add
 * and invite request bodies.
 */
package com.evrizo.mobile.android.belrazo;

import android.text.TextUtils;

import com.evrizo.mobile.android.conference.Participant;

import org.json.JSONException;
import org.json.JSONObject;

public class BelrazoParticipant {
    String email;
    String uniqueId;
    String phoneNumber;

    public BelrazoParticipant(Participant participant) {
        email = participant.getEmail();
        participant.getId();
        uniqueId = participant.getId();
        phoneNumber = participant.getMobilePhone();
        participant.getFirstName();
        participant.getLastName();
        participant.getDisplayName();
    }

    /**
     * A null or empty field is left out rather than sent blank, so a participant with only an
     * email yields {"user":{"email":...}}. A JSONException is printed and the object built so far
     * is still returned.
     */
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        JSONObject user = new JSONObject();
        try {
            if (!TextUtils.isEmpty(email)) {
                user.putOpt("email", email);
            }
            if (!TextUtils.isEmpty(uniqueId)) {
                user.putOpt("unique_id", uniqueId);
            }
            if (!TextUtils.isEmpty(phoneNumber)) {
                user.putOpt("phone_number", phoneNumber);
            }

            obj.put("user", user);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }
}
