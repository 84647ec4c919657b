/*
 * Carries an error's code and message as read from JSON keys of the same names; with no setters,
 * the fields are filled only by reflection such as Gson's.
 */
package com.evrizo.mobile.android.belrazo.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ErrorResponse {

    @Expose
    @SerializedName("code")
    private String code;
    @Expose
    @SerializedName("message")
    private String message;

    /**
     * 
     * @return
     *     The code
     */
    public String getCode() {
        return code;
    }


    /**
     * 
     * @return
     *     The message
     */
    public String getMessage() {
        return message;
    }

}
