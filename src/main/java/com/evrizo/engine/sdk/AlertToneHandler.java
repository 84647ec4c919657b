package com.evrizo.engine.sdk;

/*!
 \brief Controls the alert tones and the vibration played for calls.
 */
public interface AlertToneHandler {
    boolean isDefaultAlertTonesEnabled();

    void setDefaultAlertTonesEnabled(boolean defaultAlertTonesEnabled);

    boolean isVibrationForInboundCallsEnabled();

    void setVibrationForInboundCallsEnabled(boolean vibrationForInboundCallsEnabled);

    void muteInboudCallAlertTone();

    void setEnable(boolean enabled);

    void setInboundCallAlertToneResourceId(int inboundCallAlertToneResourceId);

    void setEndedCallAlertToneResourceId(int endedCallAlertToneResourceId);

    void setFailedCallAlertToneResourceId(int failedCallAlertToneResourceId);

    void setOutboundBusyCallAlertToneResourceId(int outboundBusyCallAlertToneResourceId);

    void setOutboundCallAlertToneResourceId(int outboundCallAlertToneResourceId);
}
