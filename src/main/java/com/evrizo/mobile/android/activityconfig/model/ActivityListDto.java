/*
 * Gson model wrapping the JSON array under "activity"; the list stays null if the key is absent.
 */
package com.evrizo.mobile.android.activityconfig.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ActivityListDto {

    @SerializedName("activity")
    public List<ActivityDto> activity;

}
