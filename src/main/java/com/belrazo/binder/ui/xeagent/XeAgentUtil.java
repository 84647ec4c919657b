package com.belrazo.binder.ui.xeagent;

import com.belrazo.binder.model.entity.XeAgent;

/**
 * isMac is true only for OS type 100, and isWindows only for types 0, 10, 20 and 30. A null agent,
 * or any other type, gives false from both.
 */
public class XeAgentUtil {
    public static boolean isMac(XeAgent agent) {
        if (agent == null) {
            return false;
        }
        int type = agent.getOsType();
        if (type == 100) {
            return true;
        }
        return false;
    }

    public static boolean isWindows(XeAgent agent) {
        if (agent == null) {
            return false;
        }
        int type = agent.getOsType();
        if (type == 20 || type == 30 || type == 10 || type == 0) {
            return true;
        }
        return false;
    }
}
