/*
 * Turns numeric call-status codes from a call log into constants. fromCode maps each listed code
 * to its constant and falls back to INVALID for 0 and every unknown code. For example,
 * fromCode(215) yields INVALID.
 */
package com.belrazo.sdk2.meet.model;

public enum CallStatus {

    INVALID(0),
    INITIALIZED(100),
    RINGING(110),
    CONNECTING(120),
    CONNECTED(130),
    CANCELED(200),
    NO_ANSWER(210),
    DECLINED(220),
    ENDED(230),
    FAILED(240);

    private int code;

    CallStatus(int code) {
        this.code = code;
    }

    public static CallStatus fromCode(int code) {
        switch (code) {
            case 100:
                return INITIALIZED;
            case 110:
                return RINGING;
            case 120:
                return CONNECTING;
            case 130:
                return CONNECTED;
            case 200:
                return CANCELED;
            case 210:
                return NO_ANSWER;
            case 220:
                return DECLINED;
            case 230:
                return ENDED;
            case 240:
                return FAILED;
            default:
                return INVALID;
        }
    }

    public int getCode() {
        return code;
    }

    /**
     * Only CANCELED, NO_ANSWER, DECLINED, ENDED and FAILED (200 to 240) count as finished. INVALID
     * and the in-progress states 100 to 130 return false.
     */
    public boolean isTerminated() {
        switch (code) {
            case 200:
                return true;
            case 210:
                return true;
            case 220:
                return true;
            case 230:
                return true;
            case 240:
                return true;
            default:
                return false;
        }
    }
}
