/*
 * Holds one entry of a Client's oauth_client array: a client id string and an integer client type,
 * both filled by Gson from snake_case keys.
 */
package com.evrizo.mobile.android.belrazo.push.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class OauthClient {

    @Expose
    @SerializedName("client_id")
    private String clientId;
    /**
     * Boxed Integer, so it is null rather than zero when client_type is missing from the JSON.
     */
    @Expose
    @SerializedName("client_type")
    private Integer clientType;

    /**
     * 
     * @return
     *     The clientId
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * 
     * @return
     *     The clientType
     */
    public Integer getClientType() {
        return clientType;
    }

    /**
     * 
     * @param clientId
     *     The client_id
     */
    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    /**
     * 
     * @param clientType
     *     The client_type
     */
    public void setClientType(Integer clientType) {
        this.clientType = clientType;
    }

}
