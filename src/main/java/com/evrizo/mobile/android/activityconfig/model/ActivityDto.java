/*
 * Gson model of one activity, holding its id, availability flag and display name, read from the
 * JSON keys shown.
 */
package com.evrizo.mobile.android.activityconfig.model;

import com.google.gson.annotations.SerializedName;

public class ActivityDto {

    @SerializedName("id")
    public String activityId;

    @SerializedName("available")
    public boolean available;

    @SerializedName("name")
    public String activityName;

}
