/*
 * Turns numeric codes and results from the video and sharing providers into SessionError objects
 * that hold a code and a readable message. A static table, filled once when the class loads, maps
 * codes to messages. The private constructor is reached only through the static factories, which
 * either look a code up in that table or take the caller's own message. Each factory call returns
 * a new object, and no method changes an error after it is built.
 */
package com.belrazo.meetsdk.error;

import com.belrazo.meetsdk.SessionError;
import com.belrazo.mxds.DSProvider;
import com.belrazo.mxvideo.AVProvider;

import java.util.HashMap;

/**
 * {@link SessionErrorImp} wraps error codes and messages. The method {@link #getErrorCode()} indicates the error type.
 */
public class SessionErrorImp implements SessionError {
    static final String TAG = "SessionErrorImp";

    /**
     * Code-to-message table shared by every factory. Keys mix InternalErrors constants with bare
     * numbers, grouped by module as the message texts show: 258–274 session, 513–531 screen share,
     * 769–784 file presenting, 1025–1028 audio, 1281–1296 video, 1537 chat, 1793 recording.
     */
    static HashMap<Integer,String> ERROR_MESSAGES;
    private int errorCode;
    /**
     * Starts as "" and the constructor only overwrites it with a non-null value, so
     * getErrorMessage never returns null, even when a lookup misses.
     */
    private String errorMessage = "";

    static {
        // Runs once at class initialization, before any static factory can be called, so the
        // factories always see the filled table.
        ERROR_MESSAGES = new HashMap<>();
        ERROR_MESSAGES.put(InternalErrors.APP_ERROR_UNDEFINED, "Unknown error!");
        ERROR_MESSAGES.put(InternalErrors.APP_ERROR_INVALID_TOKEN, "Invalid parameters!");
        ERROR_MESSAGES.put(InternalErrors.APP_ERROR_NOT_JOIN_CONFERENCE, "Network Proxy connection failed. Please make sure it is valid.");
        ERROR_MESSAGES.put(InternalErrors.PROXY_ERROR_PROXY_DENIED, "Connect server failed!");
        ERROR_MESSAGES.put(5, "The API must be called in Main Thread!");

        ERROR_MESSAGES.put(258, "Already in one session, end or leave the session firstly!");
        ERROR_MESSAGES.put(InternalErrors.ERR_SESSION_NOT_IN_SESSION, "Has not joined session!");
        ERROR_MESSAGES.put(259, "Session invalid, you have quited session or session has been ended!");
        ERROR_MESSAGES.put(260, "Component invalid, component has already been ended or session has been ended!");
        ERROR_MESSAGES.put(261, "Component initialization failed!");

        ERROR_MESSAGES.put(513, "Screen share conference is not ready!");
        ERROR_MESSAGES.put(514, "ScreenShare already in progress!");
        ERROR_MESSAGES.put(515, "No screen share in progress!");
        ERROR_MESSAGES.put(516, "Screen share privilege not acquired");
        ERROR_MESSAGES.put(517, "Start screen share failed!");
        ERROR_MESSAGES.put(InternalErrors.ERR_SCREEN_SHARE_NOT_STARTED, "ScreenShare isn't in start/resume state!");
        ERROR_MESSAGES.put(518, "Another one is in progress!");
        ERROR_MESSAGES.put(519, "You are not presenter nor host!");
        ERROR_MESSAGES.put(520, "ScreenShare has been stopped!");

        ERROR_MESSAGES.put(769, "File presenting already in progress!");
        ERROR_MESSAGES.put(770, "File presenting privilege not acquired");
        ERROR_MESSAGES.put(771, "Input file doesn't exist!");
        ERROR_MESSAGES.put(772, "Fail to upload file to server!");
        // Key is 784: (0x030 << 4) | 0x010 = 0x300 | 0x010 = 0x310.
        ERROR_MESSAGES.put(InternalErrors.ERR_FILE_PRESENTING_NO_SHARING_PAGE, "No sharing page found!");
        ERROR_MESSAGES.put(775, "Fail to convert file!");

        ERROR_MESSAGES.put(1025, "Audio conference not ready!");
        ERROR_MESSAGES.put(1026, "VOIP already in progress!");
        ERROR_MESSAGES.put(1027, "Audio recording device not found!");
        ERROR_MESSAGES.put(1028, "Audio playback device not found!");

        ERROR_MESSAGES.put(1281, "Video conference not ready!");
        ERROR_MESSAGES.put(1282, "Video already in progress!");
        ERROR_MESSAGES.put(1283, "Camera capture device not found or occupied by other application!");
        ERROR_MESSAGES.put(1284, "Video camera has not been turned on!");
        ERROR_MESSAGES.put(InternalErrors.ERR_VIDEO_NOT_IN_VIDEO, "Has not joined video yet!");

        ERROR_MESSAGES.put(1537, "Chat already in progress!");

        ERROR_MESSAGES.put(1793, "Already started recording");

    }

    /**
     * A null message, which is what a missed table lookup gives, is ignored so the "" default
     * stays.
     */
    private SessionErrorImp(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        if(errorMessage != null)
            this.errorMessage = errorMessage;
    }

    /**
     * Any constant without a case keeps the default 1, which gives "Unknown error!". A null code
     * throws NullPointerException at the switch. Example: ERR_VIDEO_NO_DEVICE becomes 1283, with
     * the camera-not-found message.
     */
    public static SessionError fromAVErrorCode(AVProvider.AVErrorCode code) {
        int errorCode = 1;
        switch (code) {
            case INVALID_PARAM:
                errorCode = 2;
                break;
            case TIMEOUT_JOINSERVER:
                errorCode = 1286;
                break;
            case ERR_VIDEO_NO_DEVICE:
                errorCode = 1283;
                break;
            case INTERNAL_SERVER:
                errorCode = 1285;
                break;
            case NETWORK_PROXY_FAILED:
            // Both proxy failures share code 3 and its message.
            case NETWORK_PROXY_PASSWD:
                errorCode = 3;
                break;
            case INTERNAL:
                errorCode = 6;
                break;

        }

        // Codes 1285, 1286 and 6 have no table entry, so errors built from them carry an empty
        // message.
        return new SessionErrorImp(errorCode, ERROR_MESSAGES.get(errorCode));

    }

    /**
     * Follows the same pattern as fromAVErrorCode. 518, 519 and 520 have messages in the table;
     * 521 and 522 have none, so they get "".
     */
    public static SessionError fromDSErrorCode(DSProvider.DSErrorCode code) {
        int errorCode = 1;
        switch (code) {
            case INVALID_PARAM:
                errorCode = 2;
                break;
            case TIMEOUT_JOINSERVER:
                errorCode = 522;
                break;
            case START_DS_DENIED:
                errorCode = 518;
                break;

            case STOP_DS_DENIED:
                errorCode = 519;
                break;

            case INVALID_DSID:
                errorCode = 520;
                break;

            case INTERNAL_SERVER:
                errorCode = 521;
                break;

            case NETWORK_PROXY_FAILED:
            case NETWORK_PROXY_PASSWD:
                errorCode = 3;
                break;
            }

        return new SessionErrorImp(errorCode, ERROR_MESSAGES.get(errorCode));
    }

    /**
     * Uses the caller's message as given and skips the table; null becomes "".
     */
    public static SessionError getError(int errorCode, String errorMessage){
        return new SessionErrorImp(errorCode, errorMessage);
    }

    /**
     * {@link #getErrorCode()} returns the value for the error. Refer to {@link SessionError}.
     *
     * @return The error code.
     * @see  #getErrorMessage().
     */
    @Override
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * {@link #getErrorMessage()} returns the error message.
     *
     * @return The error message.
     * @see  #getErrorCode().
     */
    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString(){
        // Example: code 2 prints as "error code=[2] message=Invalid parameters!".
        return "error code=["+errorCode+"] message="+errorMessage;
    }

    /**
     * Table lookup for any code. A code with no entry keeps its own value and gets "", not
     * "Unknown error!".
     */
    public static SessionError getError(int errorCode) {
        return new SessionErrorImp(errorCode,ERROR_MESSAGES.get(errorCode));
    }
}
