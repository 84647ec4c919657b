package com.belrazo.sdk.common.impl;

import com.belrazo.meetsdk.SessionError;

/**
 * Utils class to convert error code and message from model.entity to SDK.
 */
public class ErrorCodeUtils {
    /**
     * Convert the SDK error code according to the Meet Error defined by model.
     *
     * @param error the error defined in the SessionError.
     * @return the error code defined in the SDK.
     */
    public static int convertToSDKErrorCode(SessionError error) {
        // Maps session error codes onto the SDK codes that convertToSDKErrorMessage describes; for
        // example 771 becomes 7, the invalid-object code.
        switch (error.getErrorCode()) {
            case 2:
                return 9;
            case 3:
            case 4:
                return 2;
            case 258:
                return 8;
            case 260:
            case 775:
                return 7;
            case 1027:
            case 1283:
                return 10;
            case 770:
                return 3;
            case 771:
                return 7;
            case 514:
            case 515:
                return 8;
            case 516:
                return 3;
        }

        // Any code not listed, including a success code, maps to 0, which convertToSDKErrorMessage
        // reports as "Unknown error".
        return 0;
    }

    /**
     * Convert the SDK error code according to the error code defined by model.
     *
     * @param errorCode the error code defined by model
     * @return the error code defined in the SDK.
     */
    public static int convertToSDKErrorCode(int errorCode) {
        // Maps model error codes onto SDK codes; the 100 to 170 group and 413 all become 4, the
        // plan-limit code.
        switch (errorCode) {
            case 100:
            case 110:
            case 120:
            case 130:
            case 150:
            case 160:
            case 170:
            case 413:
                return 4;
            case 400:
                return 9;
            case 401:
                return 6;
            case 403:
                return 3;
            case 404:
            case 406:
            case 409:
            case 60010:
            case 60020:
                return 7;
            case 408:
                return 5;
            case 412:
                return 8;
            case 3000:
                return 2;
            case 10201:
                return 1;
        }

        // Unlisted codes fall through to 0, which has no message of its own.
        return 0;
    }

    /**
     * Convert the error message according to the error code defined by SDK.
     *
     * @param errorCode The error code is defined by SDK
     * @return the error message defined in the SDK.
     */
    public static String convertToSDKErrorMessage(int errorCode) {
        // Only codes 1 to 10 have messages; everything else, including 0, gives "Unknown error".
        switch (errorCode) {
            case 1:
                return "No account is linked yet";
            case 2:
                return "No network connection";
            case 3:
                return "No permission for the request";
            case 4:
                return "Exceed limit of the user\u2019s plan";
            case 5:
                return "Request timeout";
            case 6:
                return "Invalid account info";
            case 7:
                return "Some object related with the request is invalid";
            case 8:
                return "The precondition of the request is not satisfied";
            case 9:
                return "The request is not valid which typically means parameter error";
            case 10:
                return "The request is not supported by the device or declined by the user";
        }

        return "Unknown error";
    }
}
