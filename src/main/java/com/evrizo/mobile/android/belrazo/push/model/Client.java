/*
 * Describes one app entry in the push settings: its API keys, identifying client info, OAuth
 * clients and service settings. PushConfigManager selects a Client by comparing the package name
 * reached through clientInfo with the caller's package name.
 */
package com.evrizo.mobile.android.belrazo.push.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Client {

    /**
     * Gson maps each object in the api_key array to an ApiKey; the getter returns this same list,
     * so changes made through it affect this Client.
     */
    @Expose
    @SerializedName("api_key")
    private List<ApiKey> apiKey = null;
    /**
     * PushConfigManager reads the package name through this field for every entry it scans.
     */
    @Expose
    @SerializedName("client_info")
    private ClientInfo clientInfo;
    @Expose
    @SerializedName("oauth_client")
    private List<OauthClient> oauthClient = null;
    /**
     * Groups the per-service blocks, including the AppinviteService entry.
     */
    @Expose
    @SerializedName("services")
    private Services services;

    /**
     * 
     * @return
     *     The apiKey
     */
    public List<ApiKey> getApiKey() {
        return apiKey;
    }

    /**
     * 
     * @return
     *     The clientInfo
     */
    public ClientInfo getClientInfo() {
        return clientInfo;
    }

    /**
     * 
     * @return
     *     The oauthClient
     */
    public List<OauthClient> getOauthClient() {
        return oauthClient;
    }

    /**
     * 
     * @return
     *     The services
     */
    public Services getServices() {
        return services;
    }

    /**
     * 
     * @param apiKey
     *     The api_key
     */
    public void setApiKey(List<ApiKey> apiKey) {
        this.apiKey = apiKey;
    }

    /**
     * 
     * @param clientInfo
     *     The client_info
     */
    public void setClientInfo(ClientInfo clientInfo) {
        this.clientInfo = clientInfo;
    }

    /**
     * 
     * @param oauthClient
     *     The oauth_client
     */
    public void setOauthClient(List<OauthClient> oauthClient) {
        this.oauthClient = oauthClient;
    }

    /**
     * 
     * @param services
     *     The services
     */
    public void setServices(Services services) {
        this.services = services;
    }

}
