/*
 * Gives code outside this package the Call's wrapped call log, or null for a null Call.
 */
package com.belrazo.sdk2.meet.model;

import com.belrazo.binder.model.entity.UserCallLog;

public class CallLogHelper {

    public static UserCallLog getCallLog(Call call) {
        if (call == null) {
            return null;
        }
        return call.getCallLog();
    }
}
