/*
 * Identifies an app entry: the androidClientInfo part supplies the package name that
 * PushConfigManager matches against, and mobilesdk_app_id holds an app id string.
 */
package com.evrizo.mobile.android.belrazo.push.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ClientInfo {

    /**
     * Mapped from android_client_info; its getPackageName result is the only value
     * PushConfigManager compares when picking a Client.
     */
    @Expose
    @SerializedName("android_client_info")
    private AndroidClientInfo androidClientInfo;
    @Expose
    @SerializedName("mobilesdk_app_id")
    private String mobilesdkAppId;

    /**
     * 
     * @return
     *     The androidClientInfo
     */
    public AndroidClientInfo getAndroidClientInfo() {
        return androidClientInfo;
    }

    /**
     * 
     * @return
     *     The mobilesdkAppId
     */
    public String getMobilesdkAppId() {
        return mobilesdkAppId;
    }

    /**
     * 
     * @param androidClientInfo
     *     The android_client_info
     */
    public void setAndroidClientInfo(AndroidClientInfo androidClientInfo) {
        this.androidClientInfo = androidClientInfo;
    }

    /**
     * 
     * @param mobilesdkAppId
     *     The mobilesdk_app_id
     */
    public void setMobilesdkAppId(String mobilesdkAppId) {
        this.mobilesdkAppId = mobilesdkAppId;
    }

}
