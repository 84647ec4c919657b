/*
 * Holds the project-wide block of the push settings JSON: a database URL, a project id, a project
 * number and a storage bucket name. PushConfigManager.fetchProjectInfo hands this object to its
 * callback as loaded, without checking the individual fields.
 */
package com.evrizo.mobile.android.belrazo.push.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ProjectInfo {

    @Expose
    @SerializedName("firebase_url")
    private String firebaseUrl;
    @Expose
    @SerializedName("project_id")
    private String projectId;
    /**
     * Typed as String; Gson also accepts a JSON number here and stores its text.
     */
    @Expose
    @SerializedName("project_number")
    private String projectNumber;
    @Expose
    @SerializedName("storage_bucket")
    private String storageBucket;

    /**
     * 
     * @return
     *     The firebaseUrl
     */
    public String getFirebaseUrl() {
        return firebaseUrl;
    }

    /**
     * 
     * @return
     *     The projectId
     */
    public String getProjectId() {
        return projectId;
    }

    /**
     * 
     * @return
     *     The projectNumber
     */
    public String getProjectNumber() {
        return projectNumber;
    }

    /**
     * 
     * @return
     *     The storageBucket
     */
    public String getStorageBucket() {
        return storageBucket;
    }

    /**
     * 
     * @param firebaseUrl
     *     The firebase_url
     */
    public void setFirebaseUrl(String firebaseUrl) {
        this.firebaseUrl = firebaseUrl;
    }

    /**
     * 
     * @param projectId
     *     The project_id
     */
    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    /**
     * 
     * @param projectNumber
     *     The project_number
     */
    public void setProjectNumber(String projectNumber) {
        this.projectNumber = projectNumber;
    }

    /**
     * 
     * @param storageBucket
     *     The storage_bucket
     */
    public void setStorageBucket(String storageBucket) {
        this.storageBucket = storageBucket;
    }

}
