/*
 * Forwards each keep-alive call directly to the native keep-alive service supplied at
 * construction, adding no state, checks or conversions of its own.
 */
package com.evrizo.engine.sdk.impl;

import com.evrizo.engine.sdk.KeepAliveService;

public class KeepAliveServiceImpl implements KeepAliveService {


    /**
     * Never null-checked, so a null passed to the constructor fails on the first call.
     */
    private com.evrizo.engine.KeepAliveService keepAliveService;

    public KeepAliveServiceImpl(com.evrizo.engine.KeepAliveService keepAliveService) {
        this.keepAliveService = keepAliveService;

    }

    @Override
    public void forceInitialRegistration(String server) {
        keepAliveService.forceInitialRegistration(server);
    }

    @Override
    public void forceKeepAlive() {
        keepAliveService.forceKeepAlive();
    }

    @Override
    public void forceReregistration() {
        keepAliveService.forceReregistration();
    }

    @Override
    public int getKeepAliveInterval() {
        return keepAliveService.getKeepAliveInterval();
    }

    @Override
    public void setKeepAliveInterval(int keepAliveInterval) {
        keepAliveService.setKeepAliveInterval(keepAliveInterval);
    }
}
