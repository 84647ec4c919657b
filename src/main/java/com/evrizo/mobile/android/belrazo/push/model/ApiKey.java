/*
 * Holds one API key string, mapped by Gson from the JSON key current_key, as one element of a
 * Client's api_key array.
 */
package com.evrizo.mobile.android.belrazo.push.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiKey {

    @Expose
    @SerializedName("current_key")
    private String currentKey;

    /**
     * 
     * @return
     *     The currentKey
     */
    public String getCurrentKey() {
        return currentKey;
    }

    /**
     * 
     * @param currentKey
     *     The current_key
     */
    public void setCurrentKey(String currentKey) {
        this.currentKey = currentKey;
    }

}
