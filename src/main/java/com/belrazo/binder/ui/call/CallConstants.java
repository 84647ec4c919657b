/*
 * Shared constants for the call screen: audio route codes, ring-out result codes, message type
 * codes for call updates, and screen-close delays.
 */
package com.belrazo.binder.ui.call;

public interface CallConstants {

    /* call route */
    int ROUTE_INTERNAL = 0;
    int ROUTE_SPEAKER = 1;
    int ROUTE_BLUETOOTH = 2;
    int ROUTE_BLUETOOTH_INTERNAL = 3;

    /**
     * Ring-out outcome codes, where 0 marks success and 1 failure.
     */
    int RINGOUT_RESULT_OK = 0;
    int RINGOUT_RESULT_FAIL = 1;

    /* msg type */
    int VOIP_CALL_UPDATE_CONTROL = 1000;
    int VOIP_CALL_COMPLETION = 1001;
    int VOIP_CALL_UPDATE_STATE = 1002;
    int VOIP_CALL_SYNC_STATE = 1003;
    int VOIP_CALL_UPDATE_DURATION = 1004;
    int VOIP_CALL_UPDATE_AUDIO = 1005;
    int VOIP_CALL_CONSISTENCY_CHECK = 1006;
    int VOIP_CALL_LOCK_SCREEN = 1007;
    int VOIP_CALL_UNLOCK_SCREEN = 1008;
    int VOIP_CALL_NO_ANSWER = 1009;
    int VOIP_CALL_DECLINED = 1010;

    int MSG_FINISH_CALL_SCREEN = 2;

    /**
     * 2 * 1000 evaluates to 2000, and the three close delays hold the same value.
     */
    long SCREEN_CLOSE_DELAY_OK = 2 * 1000;
    long SCREEN_CLOSE_DELAY_OK_USER_ENDED = 2 * 1000;
    long SCREEN_CLOSE_DELAY_ERROR = 2 * 1000;
}
