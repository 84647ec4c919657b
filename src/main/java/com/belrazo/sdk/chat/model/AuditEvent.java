/*
 * Holds one audit record in final fields that are set once by the constructor and read back
 * through getters. The extra-info map is kept by reference, so later changes by whoever passed it
 * show through getExtraInfo.
 */
package com.belrazo.sdk.chat.model;

import java.util.Map;

public class AuditEvent {
    private final String mOrgId;
    private final String mUniqueId;
    private final String mChatId;
    private final long mFeedId;
    private final int mActionId;

    private final Map<String, String> mExtraInfo;

    /**
     * The action arrives as an int and is stored in mActionId. No argument is checked, so nulls
     * are stored as given.
     */
    public AuditEvent(String orgId, String uniqueId, String chatId, long feedId, int action, Map<String, String> extraInfo) {
        mOrgId = orgId;
        mUniqueId = uniqueId;
        mChatId = chatId;
        mFeedId = feedId;
        mActionId = action;
        mExtraInfo = extraInfo;
    }

    public int getActionId() {
        return mActionId;
    }

    public String getChatId() {
        return mChatId;
    }

    public Map<String, String> getExtraInfo() {
        return mExtraInfo;
    }

    public long getFeedId() {
        return mFeedId;
    }

    public String getOrgId() {
        return mOrgId;
    }

    public String getUniqueId() {
        return mUniqueId;
    }

    @Override
    public String toString() {
        // Lists every field except the extra-info map.
        return "AuditEvent = {" + "mOrgId:" + mOrgId + ", mUniqueId:" + mUniqueId + ", mChatId:" + mChatId + ", mActionId:" + mActionId
                + ", mFeedId:" + mFeedId + "}";
    }
}
