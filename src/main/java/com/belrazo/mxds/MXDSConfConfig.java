package com.belrazo.mxds;

import com.belrazo.mxtp.TPConfig;

/**
 * Settings for one session: transport configuration, dsId (empty by default) and whether to start.
 */
public class MXDSConfConfig {
	public TPConfig tpConfig;
    public String  dsId;
    public boolean isStartDS;
    
    public MXDSConfConfig()
    {
    	tpConfig = new TPConfig();
    	dsId = "";
    }
    
    public String toString()
    {
    	return "MXDsConfConfig={tpConfig:" + tpConfig.toString() + "} {[dsId=" + dsId + "] [isStartDS=" + isStartDS +"]}";
    }
}
