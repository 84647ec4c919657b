/*
 * Builds a JSON configuration of source-to-destination interface mappings and hands it to page
 * scripts as one string through a JavascriptInterface getter.
 */
package com.belrazo.core.webapp;

import android.webkit.JavascriptInterface;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JavaScriptInterfaceMap{
    private JSONArray mapList = null;
    private JSONObject config = null;

    public JavaScriptInterfaceMap() throws JSONException {
        this.mapList = new JSONArray();
        this.config = new JSONObject();
        // The same array object is stored under "maps", so mappings added later show up in the
        // config without putting the array again.
        this.config.put("maps", this.mapList);
    }

    public JavaScriptInterfaceMap(boolean isDebug) throws JSONException {
        this();
        if (isDebug) {
            // The flag is stored as the string "true", not as a JSON boolean.
            this.config.put("debug", "true");
        }
    }

    public void add(String srcInterface, String dstInterface, Map<String, String> params) throws JSONException {
        JSONObject information = new JSONObject();
        information.put("src", srcInterface);
        information.put("dst", dstInterface);
        if (params != null) {
            information.put("params", new JSONObject(params));
        }
        mapList.put(information);
    }

    @JavascriptInterface
    public String get() {
        // Serializes on each call, so the string holds every mapping added before it.
        return this.config.toString();
    }

    public final String getObjectName() {
        return "IPC_MAP";
    }
}
