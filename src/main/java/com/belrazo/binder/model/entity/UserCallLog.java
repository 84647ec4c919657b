/*
 * Wraps one call log entry from the SDK and reads its fields as properties, caching only the call
 * id and the meeting id once they are non-empty. equals and hashCode rely on getCallId. isSame
 * instead compares how the call looked (call type, client types and peer), so entries for
 * different calls can still count as alike.
 */
package com.belrazo.binder.model.entity;

import org.apache.commons.lang3.StringUtils;

/**
 * Call log entry. Equality and hashCode use the call id only.
 */
public class UserCallLog extends EntityBase {

    /**
     * Each is held once read. An empty value makes its getter read the property again.
     */
    private String meetId;
    private String callId;

    public UserCallLog() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || UserCallLog.class != o.getClass()) return false;
        UserCallLog that = (UserCallLog) o;
        // Both sides go through getCallId, so an id not yet read is loaded from the properties
        // before the comparison. Two null ids count as equal.
        return StringUtils.equals(getCallId(), that.getCallId());
    }

    @Override
    public int hashCode() {
        String id = getCallId();
        // Consistent with equals: a null id hashes to 0, and two null ids are also equal there.
        return id != null ? id.hashCode() : 0;
    }

    public String getBinderId() {
        return super.getProperty("board_id");
    }

    public long getCallCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public long getCallEndTime() {
        return super.getPropertyLongValue("end_time");
    }

    public String getCallId() {
        if (StringUtils.isEmpty(callId)) {
            callId = super.getProperty("call_id");
        }
        return callId;
    }

    public long getCallStartTime() {
        return super.getPropertyLongValue("start_time");
    }

    public int getCallStatus() {
        return super.getPropertyIntValue("status");
    }

    public int getCallType() {
        return super.getPropertyIntValue("type");
    }

    public long getCallUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    public int getClientType() {
        return super.getPropertyIntValue("client_type");
    }

    public String getMeetId() {
        if (StringUtils.isEmpty(meetId)) {
            // The meeting id is taken from the session_key property.
            meetId = super.getProperty("session_key");
        }

        return meetId;
    }

    public int getPeerClientType() {
        return super.getPropertyIntValue("peer_client_type");
    }

    public String getPeerFirstName() {
        return super.getProperty("peer_first_name");
    }

    public String getPeerLastName() {
        return super.getProperty("peer_last_name");
    }

    public String getPeerSipAddress() {
        return super.getProperty("peer_sip_address");
    }

    public String getPeerUserId() {
        return super.getProperty("peer_user_id");
    }

    public long getSequence() {
        return super.getPropertyLongValue("sequence");
    }

    public String getSipCallId() {
        return super.getProperty("sip_call_id");
    }

    public boolean isCallCompleted() {
        int callState = getCallStatus();
        // Completed means the status is exactly one of these five values. Any other value, such as
        // 250 or 0, is not completed.
        return callState == 200
                || callState == 210
                || callState == 220
                || callState == 230
                || callState == 240;
    }

    public boolean isSame(UserCallLog item) {
        if (this == item) return true;
        if (item == null || UserCallLog.class != item.getClass()) return false;
        // Call id, sequence and times are not compared, so two different calls to the same peer
        // with matching types count as the same.
        if (getCallType() != item.getCallType()
                || getClientType() != item.getClientType()
                || getPeerClientType() != item.getPeerClientType()
                || !StringUtils.equals(getPeerUserId(), item.getPeerUserId())) {
            return false;
        }

        return true;
    }

    @Override
    public String toString() {
        // Built from the getters, so printing an entry may read and cache its meeting id.
        return "UserCallLog{" +
                "sequence='" + getSequence() + '\'' +
                ", meetId='" + getMeetId() + '\'' +
                ", callState='" + getCallStatus() + '\'' +
                ", callType='" + getCallType() + '\'' +
                ", clientType='" + getClientType() + '\'' +
                ", peerClientType='" + getPeerClientType() + '\'' +
                ", peerUserId='" + getPeerUserId() + '\'' +
                '}';
    }
}
