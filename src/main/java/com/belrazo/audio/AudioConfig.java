/*
 * Holds the settings used to join audio: transport settings, whether to start muted, a fingerprint
 * and an SDP string, all joined by toString for logging.
 */
package com.belrazo.audio;

import com.belrazo.mxtp.TPConfig;

public class AudioConfig {
    public TPConfig tpConfig;
    public boolean bJoinMuted;
    public String strFingerPrint;
    public String strSDP;

    public AudioConfig() {
        tpConfig = new TPConfig();
    }

    @Override
    public String toString() {
        return tpConfig.toString() +
                " bJoinMuted=" + bJoinMuted +
                " strFingerPrint=" + strFingerPrint +
                " strSDP=" + strSDP;
    }
}
