/*
 * Models the appinvite_service entry of a Client's services block, as reached through Services: a
 * numeric status and an untyped list under other_platform_oauth_client.
 */
package com.evrizo.mobile.android.belrazo.push.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AppinviteService {

    /**
     * Declared as List<Object>, so Gson fills it with generic values such as maps or strings
     * rather than typed objects; it stays null when the key is absent.
     */
    @Expose
    @SerializedName("other_platform_oauth_client")
    private List<Object> otherPlatformOauthClient = null;
    @Expose
    @SerializedName("status")
    private Integer status;

    /**
     * 
     * @return
     *     The otherPlatformOauthClient
     */
    public List<Object> getOtherPlatformOauthClient() {
        return otherPlatformOauthClient;
    }

    /**
     * 
     * @return
     *     The status
     */
    public Integer getStatus() {
        return status;
    }

    /**
     * 
     * @param otherPlatformOauthClient
     *     The other_platform_oauth_client
     */
    public void setOtherPlatformOauthClient(List<Object> otherPlatformOauthClient) {
        this.otherPlatformOauthClient = otherPlatformOauthClient;
    }

    /**
     * 
     * @param status
     *     The status
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

}
