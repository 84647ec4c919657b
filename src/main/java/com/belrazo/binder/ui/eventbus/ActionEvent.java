/*
 * Defines the integer ids that mark UI action events, and a small event object that carries one of
 * those ids, the object that raised it, and optional extra data. A sender builds an ActionEvent
 * with an id and a source, and may attach a Bundle or a tag. A receiver tells actions apart by
 * comparing getId() with these constants. The id and source are fixed at construction, while the
 * tag and arguments can be set afterwards.
 */
package com.belrazo.binder.ui.eventbus;

import android.os.Bundle;

public class ActionEvent {
    /**
     * Lower bound of this id range: every ACTION_ constant here lies between 101 and 200, clear of
     * the 500-based ids in CoreEvent.
     */
    public static final int EVENT_BASE = 100;
    public static final int ACTION_SLIDING_MENU_BUTTON_CLICKED = 101;
    public static final int ACTION_ADD_INVITEE = 102;
    public static final int ACTION_REMOVE_INVITEE = 103;
    public static final int ACTION_INVITEE_STATE_CHANGED = 104;
    public static final int ACTION_INVITEE_MEMBER_TO_SCHEDULE_MEET = 105;
    public static final int ACTION_GLOBAL_SEARCH = 106;

    /**
     * Ids are not declared in numeric order, and some numbers in the range are unused. Each value
     * is distinct, so check the whole list, not just the neighbouring lines, before adding a
     * constant.
     */
    public static final int ACTION_COPY_RECORD_TO = 107; 
    public static final int ACTION_OPEN_TODO_DETAIL = 108;
    public static final int ACTION_CLOSE_TODO_DETAIL = 109;
    public static final int ACTION_TODO_COPY_MOVE = 110;
    public static final int ACTION_BINDER_SELECTED = 111;
    public static final int ACTION_INVITEE_MEMBER_TO_SHARE_PUBLIC_LINK = 112;

    public static final int ACTION_TODO_ADD_ATTACHMENT = 113;
    public static final int ACTION_COPY_CHAT_TO = 114;
    public static final int ACTION_COPY_TODO_TO = 115;
    public static final int ACTION_INVITEE_MEMBER_TO_CREATE_ADHOC_MEET = 117;

    public static final int ACTION_ADD_BUTTON_CLICKED = 120;
    public static final int ACTION_IMPORT_BINDER_PAGES = 121;
    public static final int ACTION_ON_WEBCLIP_CREATED = 122;
    public static final int ACTION_ON_UPLOAD_RESOURCE = 123;
    public static final int ACTION_COPY_FILE_TO = 124;
    public static final int ACTION_COPY_FILE_FROM_FILES_TO = 125;
    public static final int ACTION_MOVE_FILE_FROM_FILES_TO = 126;
    public static final int ACTION_BINDER_SEARCH = 127;
    public static final int ACTION_SCROLL_TO_FEED = 128;
    public static final int ACTION_SWITCH_TO_TODO = 129;
    public static final int ACTION_CATEGORY_SELECTED = 130;
    public static final int ACTION_CURRENT_CATEGORY_CHANGED = 131;
    public static final int ACTION_DELETE_BINDER_SUCCESS = 132;
    public static final int ACTION_ON_RENAME_BINDER_SUCCESS = 136;
    public static final int ACTION_ON_BINDER_DELETED = 135;
    /**
     * Out of sequence: 119 is listed after 135 and 136, although numerically it falls between the
     * 117 and 120 entries.
     */
    public static final int ACTION_COPY_FEED_RESOURCE_TO = 119;

    public static final int ACTION_INVITEE_MEMBER_TO_LIVE_MEET = 137;
    public static final int ACTION_INVITEE_MEMBERS_TO_ORG = 138;
    public static final int ACTION_LIVE_MEET_COPY_PAGE_TO = 139;
    public static final int ACTION_LIVE_MEET_IMPORT_BINDER_PAGES = 140;
    public static final int ACTION_SAVE_AND_SHARE_BELRAZO_CLIP = 141;
    public static final int ACTION_SNAP_SCREEN_TO = 142;
    public static final int ACTION_CREATE_NEW_TEAM_SUCCESS = 143;
    public static final int ACTION_INVITEE_MEMBERS_TO_TEAM = 144;
    public static final int ACTION_IMPORT_AGENT_FILE = 145;
    public static final int ACTION_MEET_STARTED = 146;
    public static final int ACTION_MEET_ENDED = 147;
    public static final int ACTION_UPDATE_UNREAD_MSG_BADGE = 148;
    public static final int ACTION_UC_CALL_STATUS_UPDATE = 149;
    public static final int ACTION_UC_NEW_CALL_LOG = 150;
    public static final int ACTION_INVITEE_MEMBER_TO_UC_MEET = 151;
    public static final int ACTION_UC_PBX_STATE = 152;
    public static final int ACTION_MY_ROLE_UPDATED_IN_BINDER = 153;
    public static final int ACTION_UPDATE_BINDERS_RESULT_COUNT = 154;
    public static final int ACTION_UPDATE_CONTACTS_RESULT_COUNT = 155;
    public static final int ACTION_GLS_CLICK_FEED = 156;
    
    /**
     * 192 is declared ahead of the 183–186 flow ids and well before 190 and 191; it is still
     * unique across the whole list.
     */
    public static final int ACTION_BINDER_PURE_TODO_COPY_MOVE = 192;

    public static final int ACTION_FLOW_IMPORT_BINDER_PAGES = 184;
    public static final int ACTION_FLOW_COPY_FEED_RESOURCE_TO = 185;
    public static final int ACTION_FLOW_COPY_PAGE_TO = 186;
    public static final int ACTION_FLOW_SHARE_AGENT_FILE = 183;
    public static final int ACTION_LIVE_MEET_SHARE_AGENT_FILE = 160;
    public static final int ACTION_INVITEE_MEMBER_TO_CALL = 161;
    public static final int ACTION_CHAT_VOICE_BUTTON_HOLD = 162;
    public static final int ACTION_INVITEE_MEMBERS_TO_ASSIGN_FIELD = 163;
    public static final int ACTION_ASSIGN_FIELD_LABEL_CHANGED = 164;
    public static final int ACTION_ON_BINDER_COVER_CHANGE_SUCCESS = 165;
    public static final int ACTION_INVITEE_MEMBER_TO_START_MEET = 166;
    public static final int ACTION_PROXY_CHANGE = 167;
    public static final int ACTION_HIDE_PAGE_COMMENT_VIEW = 168;
    public static final int ACTION_JUMP_TO_PAGE = 169;
    public static final int ACTION_LOGOUT = 170;
    public static final int ACTION_TODO_DELETED = 171;
    public static final int ACTION_BINDER_ADDFILL = 172;
    public static final int ACTION_BINDER_CREATE = 173;
    public static final int ACTION_JOIN_BINDER = 174;
    public static final int ACTION_JOIN_ORG = 175;
    public static final int ACTION_OPEN_BINDER = 176;
    public static final int ACTION_ACCEPT_BINDER_COPYFILL = 177;
    public static final int ACTION_ACCEPT_BINDER_OPEN = 178;
    public static final int ACTION_FLOW_COPY_CHAT_TO = 179;
    public static final int ACTION_BINDER_TODO_COPY_MOVE = 180;
    public static final int ACTION_TODO_FLOW_DETAIL_ADD_ATTACHMENT = 181;
    public static final int ACTION_INVITEE_EMAIL_TO_ASSIGN_FIELD = 182;

    public static final int ACTION_EXCEED_UPLOAD_CLIENT_BODY_MAX = 190 ;
    public static final int ACTION_EXCEED_USER_CLOUD_MAX = 191;
    public static final int ACTION_REMOVE_LAST_BINDER_ON_TABLET = 187;
    public static final int ACTION_TODO_CLOSED = 188;
    public static final int ACTION_TODO_REOPENED = 189;
    public static final int ACTION_FLOW_DELETED = 193;
    public static final int ACTION_FLOW_DETAIL_CLOSED = 194;
    public static final int ACTION_SHOW_HIGHLIGHTS_BADGE = 195;
    public static final int ACTION_CHECKLIST_TEMPLATE_SELECT = 196;
    public static final int ACTION_FLOW_ATTACHMENT_DELETE = 197;
	public static final int ACTION_BINDER_INITIATE_AUDIO_CALL = 198;
	public static final int ACTION_EVENT_MEETROOM_NOTIFICATION = 199;
    public static final int ACTION_EVENT_LIMITE_PARTICIPANT_DIALOG_DISMISS = 200;


	/**
	 * Whatever object raised the event. It may be null, because both shorter constructors pass
	 * null.
	 */
	private Object source;
    private int id;
    /**
     * Free-form payload with no type enforced; a receiver must cast it to whatever the sender
     * stored.
     */
    private Object tag;
    /**
     * Stays null until setArguments is called, so a receiver should null-check it before reading
     * extras.
     */
    private Bundle arguments;

    /**
     * The id -1 matches no ACTION_ constant, and id has no setter, so this event can never be told
     * apart by its id.
     */
    public ActionEvent() {
        this(null, -1);
    }

    /**
     * Leaves source null; use the two-argument constructor when a receiver needs to know the
     * sender.
     */
    public ActionEvent(int id) {
        this(null, id);
    }

    /**
     * The only constructor that assigns fields; the other two delegate here.
     */
    public ActionEvent(Object source, int id) {
        this.source = source;
        this.id = id;
    }

    public Bundle getArguments() {
        return arguments;
    }

    public int getId() {
        return this.id;
    }

    public Object getSource() {
        return this.source;
    }

    public Object getTag() {
        return tag;
    }

    /**
     * Stores the given Bundle reference as it is, so later changes the caller makes to that Bundle
     * are visible to receivers.
     */
    public void setArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

}
