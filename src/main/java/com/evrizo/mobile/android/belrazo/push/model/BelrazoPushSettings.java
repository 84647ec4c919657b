/*
 * Root object that ConfigLoader builds from the bundled JSON asset: a list of per-app Client
 * entries, a configuration version and one ProjectInfo block. PushConfigManager caches one
 * instance, searches its client list by package name and hands out its project info.
 */
package com.evrizo.mobile.android.belrazo.push.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BelrazoPushSettings {

    /**
     * Remains null when the JSON has no client key, since Gson leaves unset fields at their
     * initial value.
     */
    @Expose
    @SerializedName("client")
    private List<Client> client = null;
    @Expose
    @SerializedName("configuration_version")
    private String configurationVersion;
    /**
     * A null here makes PushConfigManager.fetchProjectInfo report failure.
     */
    @Expose
    @SerializedName("project_info")
    private ProjectInfo projectInfo;

    /**
     * 
     * @return
     *     The client
     */
    public List<Client> getClient() {
        return client;
    }

    /**
     * 
     * @return
     *     The configurationVersion
     */
    public String getConfigurationVersion() {
        return configurationVersion;
    }

    /**
     * 
     * @return
     *     The projectInfo
     */
    public ProjectInfo getProjectInfo() {
        return projectInfo;
    }

    /**
     * 
     * @param client
     *     The client
     */
    public void setClient(List<Client> client) {
        this.client = client;
    }

    /**
     * 
     * @param configurationVersion
     *     The configuration_version
     */
    public void setConfigurationVersion(String configurationVersion) {
        this.configurationVersion = configurationVersion;
    }

    /**
     * 
     * @param projectInfo
     *     The project_info
     */
    public void setProjectInfo(ProjectInfo projectInfo) {
        this.projectInfo = projectInfo;
    }

}
