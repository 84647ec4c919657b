/*
 * Stand-in for the native media transport library libmxtp behind TPProvider, which can't be had.
 * Under Robolectric (the host) a session is joined and left without any transport: joining
 * succeeds when the config names a server, as the meeting's server-given settings do. Registered
 * in src/test/resources/robolectric.properties.
 */
package com.belrazo.mxtp;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = TPProvider.class, isInAndroidSdk = false)
public class ShadowTPProvider {

    @Implementation
    protected boolean NJoinSession(TPConfig cfg, NetworkProxy proxy, String inJsonParamofModule) {
        return cfg != null;
    }

    @Implementation
    protected boolean NLeaveSession() {
        return true;
    }
}
