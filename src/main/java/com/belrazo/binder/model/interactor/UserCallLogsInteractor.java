/*
 * Contract for the user's call log list: init binds a user and a callback for pushed changes, and
 * other methods fetch, create, update or delete entries. CallLogParam bundles the values a new
 * entry needs.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.entity.UserObject;

import java.util.List;

public interface UserCallLogsInteractor extends Interactor {

    /**
     * A plain holder with public fields; the int types and statuses have no meaning defined here.
     */
    class CallLogParam {
        public String meetBinderId;
        public String meetId;
        public int callType;
        public int callStatus;

        public String peerUserId;
        public int peerClientType;
        public String peerSipAddress;

        public int clientType;
    }

    interface OnUserCallLogCallback {
        void onUserCallLogsCreated(List<UserCallLog> added);
        void onUserCallLogsUpdated(List<UserCallLog> updated);
        void onUserCallLogsDeleted(List<UserCallLog> deleted);
    }

    void init(UserObject userObject, OnUserCallLogCallback callback);

    void cleanup();


    /**
     * Lists the call logs and then follows later changes through OnUserCallLogCallback, unlike
     * retrieveCallLogs.
     */
    void subscribeCallLogs(final Callback<List<UserCallLog>> callback);


    void retrieveCallLogs(Callback<List<UserCallLog>> callback);

    void createCallLog(CallLogParam param, Callback<UserCallLog> callback);

    /**
     * This overload changes only the call status, while the next one changes the client type and
     * peer details.
     */
    void updateCallLog(UserCallLog callLog, int callStatus, final Callback<Void> callback);

    void updateCallLog(UserCallLog callLog, int clientType, String peerUserId, String peerSipAddress, Callback<Void> callback);

    void deleteCallLog(UserCallLog callLog, Callback<Void> callback);

    void clearLogs();
}
