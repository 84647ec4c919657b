package com.evrizo.engine.sdk;

/*!
 \brief The versions of the SDK's API and of its core.
 */
public interface Version {
    String GetApiVersion();

    String GetCoreVersion();
}
