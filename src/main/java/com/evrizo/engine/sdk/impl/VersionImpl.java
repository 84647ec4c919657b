/*
 * Passes both version queries to the native version object held since construction; EngineImpl
 * creates a new wrapper on each getVersion call.
 */
package com.evrizo.engine.sdk.impl;

import com.evrizo.engine.sdk.Version;

public class VersionImpl implements Version {

    private com.evrizo.engine.Version version;

    public VersionImpl(com.evrizo.engine.Version version) {
        this.version = version;
    }

    @Override
    public String GetApiVersion() {
        return version.GetApiVersion();
    }

    @Override
    public String GetCoreVersion() {
        return version.GetCoreVersion();
    }
}
