/*
 * Builds a ChatMember from a BinderMember by passing it to UserImpl and copying its role, join
 * status, name and external phone number into final fields at construction, so the getters do not
 * see later changes to the member.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.common.impl.UserImpl;

public class ChatMemberImpl extends UserImpl implements ChatMember {
    private final Chat.MemberAccessType accessType;
    private final Chat.MemberStatus memberStatus;
    private final String displayName;
    /**
     * The member's external phone number, returned by getAddress.
     */
    private final String address;

    public ChatMemberImpl(BinderMember member) {
        super(member);
        accessType = resolveAccessType(member);
        memberStatus = resolveMemberStatus(member);
        displayName = member.getName();
        address = member.getExtPhoneNum();
    }

    /**
     * Checks roles in priority order owner, editor, viewer, so a member flagged both owner and
     * editor reports OWNER; no flag gives NONE.
     */
    private Chat.MemberAccessType resolveAccessType(BinderMember binderMember) {
        Chat.MemberAccessType accessType = Chat.MemberAccessType.NONE;
        if(binderMember.isOwner()) {
            accessType = Chat.MemberAccessType.OWNER;
        } else if(binderMember.isEditor()) {
            accessType = Chat.MemberAccessType.EDITOR;
        } else if(binderMember.isViewer()) {
            accessType = Chat.MemberAccessType.VIEWER;
        }
        return accessType;
    }

    /**
     * Any status other than 0, including unknown values, is reported as INVITED.
     */
    private Chat.MemberStatus resolveMemberStatus(BinderMember binderMember) {
        Chat.MemberStatus memberStatus = Chat.MemberStatus.INVITED;
        // status 0 means the member has joined
        if(binderMember.getStatus() == 0) {
            memberStatus = Chat.MemberStatus.MEMBER;
        }
        return memberStatus;
    }

    @Override
    public Chat.MemberAccessType getAccessType() {
        return accessType;
    }

    @Override
    public Chat.MemberStatus getMemberStatus() {
        return memberStatus;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getAddress() {
        return address;
    }
}
