/*
 * Groups the per-service settings of a Client under three JSON keys: ads_service,
 * analytics_service and appinvite_service. Each field is null when its key is absent. The getters
 * return the nested objects themselves, so callers share state with this instance.
 */
package com.evrizo.mobile.android.belrazo.push.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Services {

    /**
     * Each block is deserialized from its JSON object by the same plain Gson instance that
     * ConfigLoader creates for the whole settings tree.
     */
    @Expose
    @SerializedName("ads_service")
    private AdsService adsService;
    @Expose
    @SerializedName("analytics_service")
    private AnalyticsService analyticsService;
    @Expose
    @SerializedName("appinvite_service")
    private AppinviteService appinviteService;

    /**
     * 
     * @return
     *     The adsService
     */
    public AdsService getAdsService() {
        return adsService;
    }

    /**
     * 
     * @return
     *     The analyticsService
     */
    public AnalyticsService getAnalyticsService() {
        return analyticsService;
    }

    /**
     * 
     * @return
     *     The appinviteService
     */
    public AppinviteService getAppinviteService() {
        return appinviteService;
    }

    /**
     * 
     * @param adsService
     *     The ads_service
     */
    public void setAdsService(AdsService adsService) {
        this.adsService = adsService;
    }

    /**
     * 
     * @param analyticsService
     *     The analytics_service
     */
    public void setAnalyticsService(AnalyticsService analyticsService) {
        this.analyticsService = analyticsService;
    }

    /**
     * 
     * @param appinviteService
     *     The appinvite_service
     */
    public void setAppinviteService(AppinviteService appinviteService) {
        this.appinviteService = appinviteService;
    }

}
