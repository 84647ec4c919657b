package com.belrazo.binder.model;

import com.belrazo.isdk.BinderSdkConfig;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.impl.MxBinderSdkImpl;

/**
 * Holds the process-wide binder SDK that the entities and interactors talk to. The SDK's native
 * core, libmxisdkcore, is loaded here, before the first SDK (and so its core wrapper) is made.
 */
public class SdkFactory {
    private static final String CORE_LIBRARY = "mxisdkcore";

    private static MxBinderSdk sBinderSdk;

    static {
        System.loadLibrary(CORE_LIBRARY);
    }

    /**
     * The shared SDK, made on first use; it still needs init before it answers requests.
     */
    public static synchronized MxBinderSdk getBinderSdk() {
        if (sBinderSdk == null) {
            sBinderSdk = new MxBinderSdkImpl();
        }
        return sBinderSdk;
    }

    /**
     * Makes a new SDK, initialised with the config, and shares it from then on, so the entities
     * read through the SDK their caller set up.
     */
    public static synchronized MxBinderSdk createBinderSdk(BinderSdkConfig config) {
        MxBinderSdk sdk = new MxBinderSdkImpl();
        sdk.init(config);
        sBinderSdk = sdk;
        return sdk;
    }
}
