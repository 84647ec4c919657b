/*
 * Gson model for the config response: a top-level "userconfig" object whose "activities" member
 * holds the activity list.
 */
package com.evrizo.mobile.android.activityconfig.model;

import com.google.gson.annotations.SerializedName;

public class UserConfigResponse {
    @SerializedName("userconfig")
    public UserConfig userConfig;
    public class UserConfig {
        @SerializedName("activities")
        public ActivityListDto activities;
    }

}
