package com.belrazo.meetsdk.util;

import com.belrazo.audio.AudioErrorCode;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.error.SessionErrorImp;

/**
 * Turns a media engine's error code into the SessionError of the component that raised it.
 */
public class ErrorConverter {
    public static SessionError convert(MxSession.ComponentType type, int errorType, int errorCode) {
        if (type != MxSession.ComponentType.Audio) {
            return SessionErrorImp.getError(SessionError.ERR_UNKNOWN);
        }
        int code;
        if (errorCode == AudioErrorCode.INVALID_PARAM.getValue()) {
            code = SessionError.ERR_INVALID_PARAMETERS;
        } else if (errorCode == AudioErrorCode.TIMEOUT_JOINSERVER.getValue()) {
            code = SessionError.ERR_VOIP_JOINSERVER;
        } else if (errorCode == AudioErrorCode.INVALID_STATE.getValue()) {
            code = SessionError.ERR_VOIP_INVALID_STATUS;
        } else if (errorCode == AudioErrorCode.NETWORK_PROXY_FAILED.getValue()
                || errorCode == AudioErrorCode.NETWORK_PROXY_PASSWD.getValue()) {
            code = SessionError.ERR_PROXY_ERROR;
        } else if (errorCode == AudioErrorCode.AUDIO_DEVICE_RECORDING.getValue()) {
            code = SessionError.ERR_VOIP_RECORDING_DEVICE_NOT_FOUND;
        } else if (errorCode == AudioErrorCode.AUDIO_DEVICE_PLAYBACK.getValue()) {
            code = SessionError.ERR_VOIP_PLAYBACK_DEVICE_NOT_FOUND;
        } else if (errorCode == AudioErrorCode.AUDIO_CREATE_WEBRTC.getValue()) {
            code = SessionError.ERR_VOIP_CREATE_WEBRTC;
        } else if (errorCode == AudioErrorCode.INTERNAL_SERVER.getValue()) {
            code = SessionError.ERR_VOIP_INTERNAL_SERVER;
        } else {
            code = SessionError.ERR_VOIP_JOIN_FAILED;
        }
        return SessionErrorImp.getError(code);
    }
}
