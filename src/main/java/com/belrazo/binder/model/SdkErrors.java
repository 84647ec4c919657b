package com.belrazo.binder.model;

/**
 * Codes reported through error callbacks. Groups overlap with HTTP status numbers, so a value such
 * as 401 means invalid token here.
 */
public interface SdkErrors {

    /**
     * The 1001-1002 and 3000 codes are local to this SDK, not HTTP statuses.
     */
    int BINDER_ERROR_LOAD_FAILED = 1001;
    int BINDER_ERROR_UPTODATE_FAILED = 1002;

    int CONNECTION_ERROR_DISCONNECTED = 3000;

    /**
     * The 403xx agent codes and the 600xx session codes share a family prefix followed by a
     * two-digit detail.
     */
    int CONNECTION_ERROR_NOT_CONNECTED = 10201;

    int AGENT_ERROR_INVALID_PASSCODE = 40301;

    int AGENT_ERROR_INVALID_TIMESTAMP = 40302;

    int AGENT_ERROR_INVALID_PATH = 40303;

    /**
     * the application needs to be upgraded to a newer version in order to continue.
     */
    int SDK_ERROR_UPGRADE_REQUIRE = 10;

    /**
     * the server did not understand the request. This was probably because it was malformed and
     * should not be repeated.
     */
    int SDK_ERROR_INVALID_REQUEST = 400;

    /**
     * the credentials, if provided, were invalid.
     */
    int SDK_ERROR_INVALID_TOKEN = 401;

    /**
     * no permission to do next operation.
     */
    int SDK_ERROR_PERMISSION = 403;

    /**
     * unrecognizable object.
     */
    int SDK_ERROR_INVALID_OBJECT = 406;

    /**
     * the requested object could not be found. If this was a known object represented as a GUID,
     * this could be a sign that the object was erroneously deleted.
     */
    int SDK_ERROR_NOT_FOUND = 404;

    /**
     * the request timed out. Requests that time out are not automatically repeated and should be
     * retried at the convenience of the user/application.
     */
    int SDK_ERROR_TIMEOUT = 408;

    /**
     * the request would have resulted in an update conflict.
     */
    int SDK_ERROR_CONFLICT = 409;

    /**
     * the request failed.
     */
    int SDK_ERROR_FAILED = 500;

    /**
     * server does not satisfy the required preconditions.
     */
    int SDK_ERROR_PRECONDITION_FAILED = 412;

    /**
     * another related request for the same resource was recently initiated. This is likely to
     * result in a collision - the request simply cannot be performed. If something changed that
     * promises a different (successful) result, it is safe to repeat the request exactly as if it
     * were the original attempt.
     */
    int SDK_ERROR_HAS_PENDING_REQUEST = 501;

    /**
     * Generic limit error; the SDK_EXCEED_* codes below name the specific limit that was exceeded.
     */
    int SDK_ERROR_EXCEED_LIMIT = 413;

    /**
     * the account has exceeded the maximum number of boards that are allowed.
     */
    int SDK_EXCEED_USER_BOARDS_MAX = 100;

    /**
     * the board has exceeded the maximum number of pages that are allowed.
     */
    int SDK_EXCEED_BOARD_PAGES_MAX = 110;

    /**
     * the board has exceeded the maximum number of users that are allowed.
     */
    int SDK_EXCEED_BOARD_USERS_MAX = 120;

    /**
     * the session has exceeded the maximum number of users that are allowed.
     */
    int SDK_EXCEED_SESSION_USERS_MAX = 130;

    /**
     * the client body size of the upload exceeded server max limit.
     */
    int SDK_EXCEED_UPLOAD_CLIENT_BODY_MAX = 160;

    /**
     * the account has exceeded the maximum number of monthly upload limit.
     */
    int SDK_EXCEED_MONTHLY_UPLOAD_MAX = 150;

    /**
     * the account has exceeded the maximum number of cloud storage limit.
     */
    int SDK_EXCEED_USER_CLOUD_MAX = 170;

    /**
     * the group subscription is expired.
     */
    int SDK_ERROR_GROUP_SUBSCRIPTION_EXPIRED = 2010;

    /**
     * the login is locked due to the excessive failed login attempts.
     */
    int SDK_ERROR_LOGIN_LOCKED = 2080;

    /**
     * the file type is not supported for upload.
     */
    int SDK_ERROR_FILE_TYPE_NOT_SUPPORTED = 2050;

    /**
     * session is not started.
     */
    int SDK_ERROR_SESSION_NOT_STARTED = 60010;

    /**
     * session ended.
     */
    int SDK_ERROR_SESSION_ENDED = 60020;

}
