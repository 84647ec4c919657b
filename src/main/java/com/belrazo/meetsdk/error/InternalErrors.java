package com.belrazo.meetsdk.error;

import com.belrazo.meetsdk.SessionError;

/**
 * {@link InternalErrors} wraps all internal error codes.
 */
public interface InternalErrors extends SessionError {

    // Error types
    /**
     * Undefined error
     */
    public static final int APP_ERROR_UNDEFINED = 1;
    /**
     *  Invalid token
     */
    public static final int APP_ERROR_INVALID_TOKEN = 2;
    /**
     * Don't join conference
     */
    public static final int APP_ERROR_NOT_JOIN_CONFERENCE = 3;
    /**
     *  Proxy denied
     */
    public static final int PROXY_ERROR_PROXY_DENIED = 4;

    /**
     * Wrong attendee ID
     */
    public static final int APP_ERROR_WRONG_ATTENDEEID = 6;
    /**
     * Wrong client version
     */
    public static final int APP_ERROR_WRONG_CLIENT_VERSION = 7;
    /**
     * Like the codes above it, this constant has no message in SessionErrorImp, so getError(9)
     * yields an empty message.
     */
    public static final int PROXY_ERROR_PROXY_FAILED = 9;

    public static final int PROXY_ERROR_PROXY_PASSWD = 13;

    /**
     * Several constants share values (PROXY_ERROR and APP_ERROR_MODULE_DENIED are both 30), so a
     * code alone cannot tell which of them was meant.
     */
    public static final int APPLICATION_ERROR = 10;

    /**
     * network Error
     */
    public static final int NETWORK_ERROR = 20;

    /**
     * proxy Error
     */
    public static final int PROXY_ERROR = 30;

    /**
     * Module denied
     */
    public static final int APP_ERROR_MODULE_DENIED = 30;

    /**
     *  no capture device is found
     */
    public static final int APP_ERROR_CAPTURE_DEVICE_NOT_FOUND = 31;

    /**
     * no playback device is found
     */
    public static final int APP_ERROR_PALYBACK_DEVICE_NOT_FOUND = 32;

    /**
     * The timeout codes 41 to 46 also have no entry in the message table.
     */
    public static final int APP_ERROR_TIMEOUT_RESOLVING = 41;
    public static final int APP_ERROR_TIMEOUT_CONNECTING = 42;
    public static final int APP_ERROR_TIMEOUT_UPGRADE = 43;
    public static final int APP_ERROR_TIMEOUT_JOIN = 44;
    public static final int APP_ERROR_TIMEOUT_KEEPALIVE = 45;
    public static final int APP_ERROR_TIMEOUT_PROXY_CONNECTING = 46;
    /**
     * protocol Error
     */
    public static final int PROTOCOL_ERROR = 50;
    /**
     * The PROTOCOL_ERROR_ values repeat codes from other groups (20, 30, 40, 50), so they only
     * make sense with the group they were reported under.
     */
    public static final int PROTOCOL_ERROR__INVALID_TOKEN = 20;

    public static final int PROTOCOL_ERROR_INVALID_DSID = 30;
    public static final int PROTOCOL_ERROR_DSID_ALREADY_START = 40;
    public static final int PROTOCOL_ERROR_DSID_NOT_JOIN = 50;
    public static final int PROTOCOL_ERROR_INVALID_DST = 60;
    public static final int PROTOCOL_ERROR_INVALID_CONFID = 70;
    public static final int PROTOCOL_ERROR_CONF_END = 80;
    public static final int PROTOCOL_ERROR_KICKOFF_BY_NEW_CONNECTION = 90;

    /**
     * system error
     */
    public static final int SYSTEM_ERROR = 40;

    // Error codes for session module
    /**
     * <b> Value 272</b>
     *
     * Session participant offline
     */
    public static final int ERR_SESSION_PARTICIPANT_OFFLINE            =   272;
    /**
     * <b> Value 273</b>
     *
     * Session participant not login
     */
    public static final int ERR_SESSION_PARTICIPANT_NOT_LOGIN          =   273;

    /**
     * <b> Value 274</b>
     *
     * Session not in session
     */
    public static final int ERR_SESSION_NOT_IN_SESSION                 =   274;

    // Error codes for screen share module
    /**
     * <b> Value 528</b>
     *
     * Screen share not paused
     */
    public static final int ERR_SCREEN_SHARE_NOT_PAUSED                =   528;
    /**
     * <b> Value 529</b>
     *
     * Screen share pause failed
     */
    public static final int ERR_SCREEN_SHARE_PAUSE_FAILED              =   529;
    /**
     * <b> Value 530</b>
     *
     * Screen share resume failed
     */
    public static final int ERR_SCREEN_SHARE_RESUME_FAILED             =   530;
    /**
     * <b> Value 531</b>
     *
     * Screen share not started
     */
    public static final int ERR_SCREEN_SHARE_NOT_STARTED               =   531;

    // Error codes for file presenting module
    /**
     * <b> Value 784(0x310)</b>
     *
     * No sharing page is found
     */
    public static final int ERR_FILE_PRESENTING_NO_SHARING_PAGE        =   (0x030 << 4) | 0x010;   // 784

    // Error codes for video module
    /**
     * <b> Value 1296</b>
     *
     * Has not join video yet!
     */
    public static final int ERR_VIDEO_NOT_IN_VIDEO                     =   1296;

}
