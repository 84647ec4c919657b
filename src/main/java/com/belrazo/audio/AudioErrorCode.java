package com.belrazo.audio;

/**
 * The error code of AC SDK defined
 */
public enum AudioErrorCode {
    /**
     * Codes are sparse and INVALID_PARAM is negative, so map them by value, never by ordinal.
     */
    INVALID_PARAM(-1),                          // invalid params (graph id, gw serip, etc.)
    NO_ERROR(0),                                // No error.
    TIMEOUT_JOINSERVER(1),                      // Timeout when join service.
    INVALID_STATE(2),                           // Invalid call state.
    NETWORK_PROXY_FAILED(9),                    // can't join service with proxy mode.
    NETWORK_PROXY_PASSWD(13),                   // send failure since proxy passwd not set or wrong.
    MODULE_DENIED(30),                          // Account doesn't have such privilege.
    AUDIO_DEVICE_RECORDING(31),                 // Record error.
    AUDIO_DEVICE_PLAYBACK(32),                  // Playback error.
    AUDIO_CREATE_WEBRTC(33),                    // creat audio engine error.
    INTERNAL_SERVER(500);                       //Internal Server Error

    private int mValue;
    private AudioErrorCode(int value) { mValue = value; }
    public int getValue() { return mValue; }

    public static AudioErrorCode valueOf(int value) {
        for (AudioErrorCode ne : values()) {
            if (ne.getValue() == value) {
                return ne;
            }
        }
        // An unknown code maps to NO_ERROR, so an unlisted native error is reported as success.
        return NO_ERROR;
    }
}
