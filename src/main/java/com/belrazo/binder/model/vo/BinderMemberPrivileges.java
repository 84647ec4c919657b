package com.belrazo.binder.model.vo;

/**
 * What a board role may do, decoded from the privilege bits of the org's group caps. The
 * fallback masks when the caps can't be had are 16380 for owners, 16364 for editors and 12288
 * for viewers: editors lose annotating, viewers keep only signing and commenting on files.
 */
public class BinderMemberPrivileges {
    private static final long CAN_ANNOTATE = 1L << 4;
    private static final long CAN_SIGN_FILE = 1L << 12;
    private static final long CAN_COMMENT_FILE = 1L << 13;
    private static final long HISTORY_FROM_JOIN_TIME = 1L << 14;

    private final long privileges;

    public BinderMemberPrivileges(long privileges) {
        this.privileges = privileges;
    }

    public boolean canAnnotate() {
        return (privileges & CAN_ANNOTATE) != 0;
    }

    public boolean canSignFile() {
        return (privileges & CAN_SIGN_FILE) != 0;
    }

    public boolean canCommentFile() {
        return (privileges & CAN_COMMENT_FILE) != 0;
    }

    /**
     * True when the role sees a board's history only from the time it joined.
     */
    public boolean canHistoryFromJoinTime() {
        return (privileges & HISTORY_FROM_JOIN_TIME) != 0;
    }
}
