/*
 * Turns a peer client code into UC for 10, PHONE for 20, and INVALID for 0 or any other value.
 */
package com.belrazo.sdk2.meet.model;

public enum PeerClientType {

    INVALID(0), UC(10), PHONE(20);

    private int code;

    PeerClientType(int code) {
        this.code = code;
    }

    public static PeerClientType fromCode(int code) {
        switch (code) {
            case 20:
                return PHONE;
            case 10:
                return UC;
            case 0:
            default:
                return INVALID;
        }
    }
}
