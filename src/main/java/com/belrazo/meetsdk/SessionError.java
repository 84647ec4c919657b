/*
 * Defines the integer error codes the SDK reports and the two accessors each error object exposes.
 * The codes are grouped into blocks 256 apart, one block per feature area, and each code is its
 * block's base plus a small offset. No offset used here exceeds 10, so the area a code belongs to
 * can be read from the base range it falls in. Implementations pair a code with a text through
 * getErrorCode and getErrorMessage.
 */
package com.belrazo.meetsdk;

public interface SessionError {
    // below are the common error codes that sdk internal used.
    int ERR_COMMON_BASE = 0;
    /**
     * Offsets start at 1, so no named code equals its block base; ERR_UNKNOWN is 0 + 1 = 1, and
     * the common codes run from 1 to 7.
     */
    int ERR_UNKNOWN = ERR_COMMON_BASE + 1;
    int ERR_INVALID_PARAMETERS = ERR_COMMON_BASE + 2;
    int ERR_PROXY_ERROR = ERR_COMMON_BASE + 3;
    int ERR_CONN_SERVER_FAILED = ERR_COMMON_BASE + 4;
    int ERR_NOT_IN_MAIN_THREAD = ERR_COMMON_BASE + 5;
    int ERR_INTERNAL = ERR_COMMON_BASE + 6;
    int ERR_INTERNAL_SERVER = ERR_COMMON_BASE + 7;

    // below are the error codes that SessionListener can use.
    int ERR_SESSION_BASE = 256;
    /**
     * Session codes run from 257 to 261; for example, ERR_SESSION_COMPONENT_INVALID is 256 + 4 =
     * 260.
     */
    int ERR_SESSION_AUTHORIZATION_FAILED = ERR_SESSION_BASE + 1 ;
    int ERR_SESSION_ALREADY_IN_SESSION = ERR_SESSION_BASE + 2;
    int ERR_SESSION_INVALID = ERR_SESSION_BASE + 3;
    int ERR_SESSION_COMPONENT_INVALID = ERR_SESSION_BASE + 4;
    int ERR_SESSION_COMPONENT_INITIALIZATION_FAILED = ERR_SESSION_BASE + 5;

    // below are the error codes that ScreenShareProvider can use.
    int ERR_SCREEN_SHARE_BASE = 512;
    /**
     * Screen share codes run from 513 to 522; for example, ERR_SCREEN_SHARE_TIMEOUT_JOIN_SERVER is
     * 512 + 10 = 522.
     */
    int ERR_SCREEN_SHARE_CONFERENCE_NOT_READY = ERR_SCREEN_SHARE_BASE + 1;
    int ERR_SCREEN_SHARE_IN_PROGRESS = ERR_SCREEN_SHARE_BASE + 2;
    int ERR_SCREEN_SHARE_NOT_IN_PROGRESS = ERR_SCREEN_SHARE_BASE + 3;
    int ERR_SCREEN_SHARE_PRIVILEGE_NOT_ACQUIRED = ERR_SCREEN_SHARE_BASE + 4;
    int ERR_SCREEN_SHARE_START_SHARING_FAILED = ERR_SCREEN_SHARE_BASE + 5;
    int ERR_SCREEN_SHARE_START_DENIED = ERR_SCREEN_SHARE_BASE + 6;
    int ERR_SCREEN_SHARE_STOP_DENIED = ERR_SCREEN_SHARE_BASE + 7;
    int ERR_SCREEN_SHARE_INVALID_DS_ID = ERR_SCREEN_SHARE_BASE + 8;
    int ERR_SCREEN_SHARE_INTERNAL_SERVER = ERR_SCREEN_SHARE_BASE + 9;
    int ERR_SCREEN_SHARE_TIMEOUT_JOIN_SERVER = ERR_SCREEN_SHARE_BASE + 10;

    // below are the error codes that FilePresenterProvider can use.
    int ERR_FILE_PRESENTING_BASE = 768;
    /**
     * File presenting codes run from 769 to 775.
     */
    int ERR_FILE_PRESENTING_ALREADY_IN_PROGRESS = ERR_FILE_PRESENTING_BASE + 1;
    int ERR_FILE_PRESENTING_PRIVILEGE_NOT_ACQUIRED = ERR_FILE_PRESENTING_BASE + 2;
    int ERR_FILE_PRESENTING_FILE_NOT_EXIST = ERR_FILE_PRESENTING_BASE + 3;
    int ERR_FILE_PRESENTING_UPLOAD_FAILED = ERR_FILE_PRESENTING_BASE + 4;
    int ERR_FILE_PRESENTING_START_PRESENTING_FAILED = ERR_FILE_PRESENTING_BASE + 5;
    int ERR_FILE_PRESENTING_CLEAR_FILES_FAILED = ERR_FILE_PRESENTING_BASE + 6;
    int ERR_FILE_PRESENTING_UPLOAD_CONVERT_FAILED = ERR_FILE_PRESENTING_BASE + 7;

    /**
     * below are the error codes that AudioProvider can use.
     */
    int ERR_AUDIO_BASE = 1024;
    /**
     * Offset 1 of the audio block is used here, and the VoIP codes that follow continue the same
     * block with offsets 2 to 10 (1026 to 1034), so a new audio or VoIP code needs an offset above
     * 10 to keep values distinct.
     */
    int ERR_AUDIO_CONF_NOT_READY = ERR_AUDIO_BASE + 1;

    /**
     * below are the error codes that VoipProvider can use.
     */
    int ERR_VOIP_ALREADY_IN_PROGRESS = ERR_AUDIO_BASE + 2;
    int ERR_VOIP_RECORDING_DEVICE_NOT_FOUND = ERR_AUDIO_BASE + 3;
    int ERR_VOIP_PLAYBACK_DEVICE_NOT_FOUND = ERR_AUDIO_BASE + 4;
    int ERR_VOIP_JOIN_FAILED = ERR_AUDIO_BASE + 5;
    int ERR_VOIP_INVALID_STATUS = ERR_AUDIO_BASE + 6;
    int ERR_VOIP_JOINSERVER = ERR_AUDIO_BASE + 7;
    int ERR_VOIP_LOCAL_DEVICE = ERR_AUDIO_BASE + 8;
    int ERR_VOIP_INTERNAL_SERVER = ERR_AUDIO_BASE + 9;
    int ERR_VOIP_CREATE_WEBRTC = ERR_AUDIO_BASE + 10;



    /**
     * Video codes have no block comment of their own; they run from 1281 to 1286.
     */
    int ERR_VIDEO_BASE = 1280;
    int ERR_VIDEO_CONFERENCE_NOT_READY = ERR_VIDEO_BASE + 1;
    int ERR_VIDEO_ALREADY_IN_PROGRESS = ERR_VIDEO_BASE + 2;
    int ERR_VIDEO_CAPTURE_DEVICE_NOT_FOUND = ERR_VIDEO_BASE + 3;
    int ERR_VIDEO_CAMERA_NOT_ON = ERR_VIDEO_BASE + 4;
    int ERR_VIDEO_INTERNAL_SERVER = ERR_VIDEO_BASE + 5;
    int ERR_VIDEO_TIMEOUT_JOIN_SERVER = ERR_VIDEO_BASE + 6;

    /**
     * below are the error codes that ChatProvider can use.
     */
    int ERR_CHAT_BASE = 1536;
    /**
     * The chat block holds one code, 1536 + 1 = 1537.
     */
    int ERR_CHAT_ALREADY_IN_PROGRESS = ERR_CHAT_BASE + 1;

    /**
     * below are the error codes that RecordingProvider can use.
     */
    int ERR_RECORDING_BASE = 1792;
    /**
     * Recording codes run from 1793 to 1795.
     */
    int ERR_RECORDING_ALREADY_STARTED = ERR_RECORDING_BASE + 1;
    int ERR_RECORDING_FETCH_URL_FAILED = ERR_RECORDING_BASE + 2;
    int ERR_RECORDING_OPERATION_FAILED = ERR_RECORDING_BASE + 3;

    /**
     * Returns the numeric value to compare against the constants above.
     */
    int getErrorCode();

    String getErrorMessage();

    String toString();
}
