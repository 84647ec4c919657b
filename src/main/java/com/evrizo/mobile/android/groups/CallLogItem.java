/*
 * Holds one call-log entry for a distribution group, with its agent, forward target and handling
 * status, plus the integer-coded enums the entry uses. An entry is built in one of two ways:
 * fromBundle copies typed values out of an Android Bundle and turns the enum codes back into
 * constants with fromCode, or the setters fill it field by field, which is how CallLogResponse
 * builds it from JSON using the fromName lookups. The two lookups treat unknown input differently:
 * fromCode yields null, while fromName falls back to a default constant (ALL, NONE or UNHANDLED).
 */
package com.evrizo.mobile.android.groups;

import android.os.Bundle;

public class CallLogItem {
    private long itemId;
    private int groupId;
    private int callCount;
    /**
     * Stays null when the entry carries no type, or when fromBundle meets a code that matches no
     * constant.
     */
    private ItemType itemType = null;
    private ForwardReason forwardReason = null;
    private String startTime = null;
    private int callDuration;
    private int queueDuration;
    private String callMetaData = null;
    private String diversionNumber = null;
    private String callerNumber = null;
    private boolean noteIncluded = false;

    private GroupContact agent = null;
    private GroupContact forwardedTo = null;
    private HandledStatus handledStatus = null;


    /**
     * Bundle getters return 0, false or null for absent keys, so a Bundle without "itemType" or
     * "forwardReason" gives ALL and NONE, because both enums use code 0 for those constants.
     */
    public static CallLogItem fromBundle(Bundle bundle) {
        CallLogItem result = new CallLogItem();

        result.itemId = bundle.getLong("itemId");
        result.groupId = bundle.getInt("groupId");
        result.callCount = bundle.getInt("callCount");

        // Example: stored code 3 gives MISSED; code 7 matches no constant and leaves itemType
        // null.
        result.itemType = ItemType.fromCode(bundle.getInt("itemType"));
        result.forwardReason = ForwardReason.fromCode(bundle.getInt("forwardReason"));
        result.startTime = bundle.getString("startTime");
        result.callDuration = bundle.getInt("callDuration");
        result.queueDuration = bundle.getInt("queueDuration");
        result.callMetaData = bundle.getString("callMetaData");
        result.diversionNumber = bundle.getString("diversionNumber");
        result.callerNumber = bundle.getString("callerNumber");
        result.noteIncluded = bundle.getBoolean("noteIncluded");

        // Nested contacts and the handled status are stored as child Bundles under their own keys
        // and rebuilt by the nested type's fromBundle; an absent child leaves the field null.
        Bundle src = bundle.getBundle("agent");
        GroupContact contact = null;
        if (src != null) {
            contact = GroupContact.fromBundle(src);
            result.setAgent(contact);
        }
        result.setAgent(contact);

        contact = null;
        src = bundle.getBundle("forwardedTo");
        if (src != null) {
            contact = GroupContact.fromBundle(src);
            result.setForwardedTo(contact);
        }

        HandledStatus status = null;
        src = bundle.getBundle("handledStatus");
        if (src != null) {
            status = HandledStatus.fromBundle(src);
        }
        result.setHandledStatus(status);

        return result;
    }

    public void setItemId(long itemId) {
        this.itemId = itemId;
    }

    public void setItemType(ItemType itemType) {
        this.itemType = itemType;
    }

    public void setNoteIncluded(boolean noteIncluded) {
        this.noteIncluded = noteIncluded;
    }

    public void setQueueDuration(int queueDuration) {
        this.queueDuration = queueDuration;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public GroupContact getAgent() {
        return agent;
    }

    public int getCallCount() {
        return callCount;
    }

    public int getCallDuration() {
        return callDuration;
    }


    public String getCallMetaData() {
        return callMetaData;
    }

    public String getCallerNumber() {
        return callerNumber;
    }

    public String getDiversionNumber() {
        return diversionNumber;
    }

    public ForwardReason getForwardReason() {
        return forwardReason;
    }

    public GroupContact getForwardedTo() {
        return forwardedTo;
    }

    public int getGroupId() {
        return groupId;
    }

    public HandledStatus getHandledStatus() {
        return handledStatus;
    }

    public long getItemId() {
        return itemId;
    }

    public ItemType getItemType() {
        return itemType;
    }

    public int getQueueDuration() {
        return queueDuration;
    }

    public String getStartTime() {
        return startTime;
    }

    public boolean isNoteIncluded() {
        return noteIncluded;
    }

    public void setAgent(GroupContact agent) {
        this.agent = agent;
    }

    public void setCallCount(int callCount) {
        this.callCount = callCount;
    }

    public void setCallDuration(int callDuration) {
        this.callDuration = callDuration;
    }

    public void setCallMetaData(String callMetaData) {
        this.callMetaData = callMetaData;
    }

    public void setCallerNumber(String callerNumber) {
        this.callerNumber = callerNumber;
    }

    public void setDiversionNumber(String diversionNumber) {
        this.diversionNumber = diversionNumber;
    }

    public void setForwardReason(ForwardReason forwardReason) {
        this.forwardReason = forwardReason;
    }

    public void setForwardedTo(GroupContact forwardedTo) {
        this.forwardedTo = forwardedTo;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setHandledStatus(HandledStatus handledStatus) {
        this.handledStatus = handledStatus;
    }

    /**
     * The integer codes are the form stored in a Bundle, and the constant names are the form used
     * in JSON and in the itemType query parameter.
     */
    public enum ItemType {
        ALL(0),
        ANSWERED(1),
        FORWARDED(2),
        MISSED(3);

        /**
         * Scans values() in declaration order and returns the first constant whose code matches,
         * or null; for example fromCode(5) returns null.
         */
        public static ItemType fromCode(int code) {
            for (ItemType type : values()) {
                if (type.getCode() == code) {
                    return type;
                }
            }
            return null;
        }

        /**
         * valueOf needs the exact, case-sensitive constant name, so "MISSED" gives MISSED but
         * "missed" falls back to ALL; valueOf throws NullPointerException on null, and this is not
         * caught.
         */
        public static ItemType fromName(String val) {
            ItemType result;
            try
            {
                result = ItemType.valueOf(val);
            } catch (IllegalArgumentException ex) {
                result = ALL;
            }
            return result;
        }

        private int code;

        ItemType(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * Codes 0 to 4 match declaration order; fromCode returns null for any other code.
     */
    public enum ForwardReason {
        NONE(0),
        OVERFLOW(1),
        NO_AGENTS(2),
        NIGHTMODE(3),
        QUEUE_CLOSED(4);

        ForwardReason(int code) {
            this.code = code;
        }

        public static ForwardReason fromCode(int code) {
            for (ForwardReason type : values()) {
                if (type.getCode() == code) {
                    return type;
                }
            }
            return null;
        }

        /**
         * An unrecognised name falls back to NONE, so a typo reads as "not forwarded" rather than
         * as null.
         */
        public static ForwardReason fromName(String val) {
            ForwardReason result;
            try
            {
                result = ForwardReason.valueOf(val);
            } catch (IllegalArgumentException ex) {
                result = NONE;
            }
            return result;
        }

        private int code;

        public int getCode() {
            return code;
        }
    }

    /**
     * Handling progress of an entry; fromCode returns null for codes outside 0 to 2, while
     * fromName falls back to UNHANDLED.
     */
    public enum HandledState {
        UNHANDLED(0),
        INPROGRESS(1),
        HANDLED(2);

        HandledState(int code) {
            this.code = code;
        }

        public static HandledState fromCode(int code) {
            for (HandledState state : values()) {
                if (state.getCode() == code) {
                    return state;
                }
            }
            return null;
        }

        public static HandledState fromName(String val) {
            HandledState result;
            try
            {
                result = HandledState.valueOf(val);
            } catch (IllegalArgumentException ex) {
                result = UNHANDLED;
            }
            return result;
        }

        private int code;

        public int getCode() {
            return code;
        }
    }
}
