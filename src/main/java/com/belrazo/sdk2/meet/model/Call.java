/*
 * Wraps one UserCallLog as a call record and reads its fields on demand, caching the peer id, SIP
 * address, start time, parsed SIP contact and the looked-up peer user. The parsed SIP contact is
 * shared by getDisplayName, getSipUserName and toString. The peer user lookup feeds display names
 * and avatar loading. Only the log's id and object id cross a Parcel. Equality and hashing follow
 * the wrapped log.
 */
package com.belrazo.sdk2.meet.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.UserCallLog;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.util.CoreStringUtil;
import com.belrazo.binder.ui.util.SipUri;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk2.call2.CallManager;

import org.apache.commons.lang3.StringUtils;

public class Call implements Parcelable {

    private static final String TAG = Call.class.getSimpleName();
    private UserCallLog callLog;
    private User peerUser;
    private UserObject userObject;
    /**
     * Parsed form of the peer SIP address, built by whichever of getDisplayName, getSipUserName or
     * getContactAddress runs first and then reused by all three.
     */
    private SipUri.ParsedSipContactInfos sipContactInfos;
    private String peerSipAddress;

    private String peerUserId;
    private long callStartTime;

    public Call(UserCallLog callLog) {
        this.callLog = callLog;
    }

    public long getSequence() {
        return callLog.getSequence();
    }

    public boolean isUcCall() {
        // 10 and 20 are the same codes that PeerClientType uses for UC and PHONE; any other call
        // type makes both isUcCall and isPhoneCall return false.
        return callLog.getCallType() == 10;
    }

    public boolean isPhoneCall() {
        return callLog.getCallType() == 20;
    }

    public String getMeetId() {
        return callLog.getMeetId();
    }

    /**
     * Returns the peer user id from the call log, re-reading it while it is empty.
     * @return user id of the peer user.
     */
    public String getPeerUserId() {
        if (StringUtils.isEmpty(peerUserId)) {
            peerUserId = callLog.getPeerUserId();
        }
        return peerUserId;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Exact class comparison, so a subclass instance never equals a Call. Since hashCode also
        // delegates to callLog, the two stay consistent.
        if (o == null || Call.class != o.getClass()) return false;
        Call call = (Call) o;
        return callLog.equals(call.callLog);
    }

    public PeerClientType getPeerClientType() {
        return PeerClientType.fromCode(callLog.getPeerClientType());
    }

    public String getPeerSipAddress() {
        if (peerSipAddress == null) {
            peerSipAddress = callLog.getPeerSipAddress();
        }
        return peerSipAddress;
    }

    public long getCallStartTime() {
        // Zero counts as not yet loaded, so a log whose start time really is 0 is re-read on every
        // call.
        if (callStartTime == 0) {
            this.callStartTime = callLog.getCallStartTime();
        }
        return callStartTime;
    }

    private UserObject getUserObject() {
        // getPeerUser fills userObject as a side effect, so it must run before the field is read.
        getPeerUser();
        return userObject;
    }

    @Override
    public int hashCode() {
        return callLog.hashCode();
    }

    private boolean userLookupAttempted = false;

    public User getPeerUser() {
        // Looks the peer up by user id when one exists, else by phone number using the SIP user
        // name. A null result is not cached, so the lookup runs again on the next call.
        if (peerUser == null && !userLookupAttempted) {
            String userId = getPeerUserId();

            if (!TextUtils.isEmpty(userId)){
                peerUser = CallManager.getInstance().getUserByUserId(userId);
            } else {
                peerUser = CallManager.getInstance().getUserByPhoneNum(getSipUserName());
            }
        }
        if (userObject == null && !userLookupAttempted) {
            // The cast requires the peer user to be a UserImpl; any other User implementation
            // throws ClassCastException here.
            userObject = peerUser!=null?((UserImpl)peerUser).getUserObject():null;
        }

        return peerUser;

    }

    /**
     * full name > sip display name > phone number.
     */
    public String getDisplayName() {
        // The user record's name is tried only when a peer id or SIP user name exists and the
        // lookup finds a user. Example: no id, no matching user, empty log names, SIP display name
        // "Ann" gives "Ann".
        if (!StringUtils.isEmpty(getPeerUserId())) {
            UserObject userObject = getUserObject();
            if (userObject != null) {
                return CoreStringUtil.getFullName(userObject.getFirstName(),
                        userObject.getLastName(), userObject.getEmail(), "");
            }
        } else if (!StringUtils.isEmpty(getSipUserName())) {
            UserObject userObject = getUserObject();
            if (userObject != null) {
                return CoreStringUtil.getFullName(userObject.getFirstName(),
                        userObject.getLastName(), userObject.getEmail(), "");
            }
        }

        // Email is passed as null, so only the call log's own first and last names can produce a
        // name here.
        String name = CoreStringUtil.getFullName(callLog.getPeerFirstName(),
                callLog.getPeerLastName(), null, "");

        if (!StringUtils.isEmpty(name)) {
            return name;
        }

        if (sipContactInfos == null) {
            sipContactInfos = SipUri.parseSipContact(getPeerSipAddress());
        }
        name = sipContactInfos.displayName;
        if (!StringUtils.isEmpty(name)) {
            return name;
        }

        name = SipUri.getPhoneNumber(sipContactInfos);
        if (!StringUtils.isEmpty(name)) {
            return name;
        }

        return "";
    }

    public String getSipUserName() {
        if (sipContactInfos == null) {
            sipContactInfos = SipUri.parseSipContact(getPeerSipAddress());
        }

        // When the peer id is empty, getPeerUser uses this value as the phone number to search by.
        return sipContactInfos.userName;
    }

    public CallStatus getCallStatus() {
        return CallStatus.fromCode(callLog.getCallStatus());
    }

    /**
     * Package-private; CallLogHelper is the route for code outside this package.
     */
    UserCallLog getCallLog() {
        return callLog;
    }

    private String getContactAddress() {
        if (sipContactInfos == null)
            sipContactInfos = SipUri.parseSipContact(getPeerSipAddress());

        return sipContactInfos.getContactAddress();
    }

    @Override
    public String toString() {
        String sipContact = getContactAddress();

        return "Call{" +
                "mCallLog=" + callLog +
                ", contactAddress=" + sipContact +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The cached fields are not written. After unparceling they are rebuilt lazily from the
        // new log.
        if (callLog != null) {
            dest.writeString(callLog.getId());
            dest.writeString(callLog.getObjectId());
        }
    }

    public void loadAvatar(ApiCallback<String> cb) {
        getPeerUser();
        if (peerUser != null) {
            peerUser.fetchAvatar(cb);
        } else {
            if (cb != null) {
                // -3000 is reported whenever no peer user was found. A null callback simply gets
                // no notice.
                cb.onError(-3000, "No peer user");
            }
        }
    }

    public static final Creator<Call> CREATOR = new Creator<Call>() {
        @Override
        public Call[] newArray(int size) {
            return new Call[size];
        }

        @Override
        public Call createFromParcel(Parcel source) {

            UserCallLog userCallLog = new UserCallLog();
            String id = source.readString();
            String objectId = source.readString();

            // Both strings must be non-empty. Otherwise the rebuilt Call wraps a UserCallLog with
            // no id or object id set.
            if (!StringUtils.isEmpty(id) && !StringUtils.isEmpty(objectId)) {
                userCallLog.setId(id);
                userCallLog.setObjectId(objectId);
            }

            return new Call(userCallLog);
        }
    };
}
