/*
 * Stand-in for the native crash-log library libmxtracer behind MXNativeCrashLogger, which can't
 * be had. Under Robolectric (the host) there is no native code to crash, so setting up the crash
 * log only makes sure its folder exists. Registered in src/test/resources/robolectric.properties.
 */
package com.belrazo.mxtracer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(value = MXNativeCrashLogger.class, isInAndroidSdk = false)
public class ShadowMXNativeCrashLogger {

    @Implementation
    protected int NInitCrashLog(String logDir) {
        return logDir != null && (new File(logDir).isDirectory() || new File(logDir).mkdirs()) ? 0 : -1;
    }
}
