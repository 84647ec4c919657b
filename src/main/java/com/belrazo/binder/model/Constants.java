/*
 * Groups the binder model's numeric and string codes into nested constant interfaces, one group
 * per kind of value, plus two enums for cases that need methods or ordinal order. Other code
 * compares against these fields, so each value, not its name, is what must stay stable. Most int
 * groups step by 10 or 100 and leave gaps, and several groups give the same number different
 * meanings, so a code only has meaning together with its group. The only logic is
 * WaitingStatus.valueOf(int), which maps an int back to an enum constant and falls back to none.
 */
package com.belrazo.binder.model;

/**
 * constants definition file
 */
public interface Constants {

    public static final String EMPTY_STRING = "";
    /**
     * If passed to Charset.forName or String.getBytes, this spelling without a hyphen resolves as
     * an alias of UTF-8.
     */
    public static final String UTF8 = "UTF8";

    /**
     * Tag for API call flag
     */
    public static final String TAG_API_CALL_FLAG = "API_MXCallFlag";
    /**
     * A bare domain with no leading @, so any code that builds an address from it must add the
     * separator itself.
     */
    public static final String BELRAZO_BINDER_EMAIL_DOMAIN = "mail.example";

    /**
     * The codes do not follow a connection's lifecycle: CONNECTING is 3, after DISCONNECTED at 2,
     * so compare for equality rather than with < or >.
     */
    public static interface ConnectionStatus {
        public static final int NONE = 0;
        public static final int CONNECTED = 1;
        public static final int DISCONNECTED = 2;
        public static final int CONNECTING = 3;
    }

    /**
     * Unlike most groups here, these six codes run without gaps from 0 to 5.
     */
    public static interface MemberType {
        public static final int CONTACT = 0;
        public static final int TEAM = 1;
        public static final int ORG = 2;
        public static final int ORG_MEMBER = 3;
        public static final int TEAM_MEMBER = 4;
        public static final int BINDER_MEMBER = 5;
    }

    /**
     * ORG is 0 here but 2 in MemberType, and TEAM is 10 here but 1 there, so the two sets cannot
     * stand in for each other.
     */
    public static interface UserGroupType {
        public static final int ORG = 0;
        public static final int TEAM = 10;
    }

    /**
     * Each constant carries an int code, and the four codes are the same numbers as
     * BinderFeedStatus (0, 10, 20, 30), so a feed status int can be turned into a constant through
     * valueOf(int).
     */
    public static enum WaitingStatus {
        none(0),
        pending(10),
        approved(20),
        denied(30),
        ;
        /**
         * The code that getState returns and valueOf matches against; only the constructor assigns
         * it.
         */
        int state;

        WaitingStatus(int state) {

            this.state = state;
        }

        public int getState() {
            return state;
        }

        /**
         * Overloads the compiler-generated valueOf(String) rather than replacing it. It walks
         * values() in declaration order and returns the first constant whose code equals state, so
         * valueOf(20) gives approved. Any unmatched code, such as 15 or -1, gives none, so a
         * caller cannot tell an unknown code from a real 0. values() returns a fresh array on each
         * call, and the scan covers four entries.
         */
        public static WaitingStatus valueOf(int state) {
            for (WaitingStatus status : values()) {
                if (status.getState() == state) {
                    return status;
                }
            }
            return none;
        }
    }

    /**
     * Object kinds step by 10 from NONE at 0 to TRANSACTION at 80, so an int field that was never
     * set reads as NONE.
     */
    public static interface BaseObjectType {
        public static final int NONE = 0;
        public static final int COMMENT = 10;
        public static final int PAGE = 20;
        public static final int PAGE_POSITION = 30;
        public static final int TODO = 40;
        public static final int SIGNATURE = 50;
        public static final int SESSION = 60;
        public static final int FILE = 70;
        public static final int TRANSACTION = 80;
    }

    /**
     * SUCCESS takes 0, the default of a Java int, so a status int that was never assigned reads as
     * success; the other outcomes use 10 and 20.
     */
    public static interface WebAppRequestStatus {
        public static final int SUCCESS = 0;
        public static final int ERROR = 10;
        public static final int VIEWTOKENNULL = 20;
    }

    /**
     * The plan identifiers are strings, so compare them with equals, not ==; all four share the
     * same prefix and differ only in the suffix.
     */
    public static interface UserOrgType {
        public static final String FREE = "belrazo-business-free";
        public static final String MONTHLY = "belrazo-business-pro-monthly";
        public static final String ANNUAL = "belrazo-business-pro-annual";
        public static final String SINGLE = "belrazo-business-single";
    }

    /**
     * TEAM is 20 here, a third number for a team next to MemberType's 1 and UserGroupType's 10.
     */
    public static interface UserCategoryType {
        public static final int DEFAULT = 0;
        public static final int REAL = 10;
        public static final int TEAM = 20;
        public static final int BUSINESS_ORG = 30;
    }

    /**
     * The shown codes are banded by family: Windows from 0 to 40, Mac from 100 to 150, and cloud
     * at 300. The versionless OS_TYPE_WINDOWS sits at the end of its band, and the versionless
     * OS_TYPE_MAC sits at the start of its band.
     */
    public static interface UserOSType {
        public static final int OS_TYPE_WINDOWS_XP = 0;
        public static final int OS_TYPE_WINDOWS_VISTA = 10;
        public static final int OS_TYPE_WINDOWS_7 = 20;
        public static final int OS_TYPE_WINDOWS_8 = 30;
        public static final int OS_TYPE_WINDOWS = 40;
        public static final int OS_TYPE_MAC = 100;
        public static final int OS_TYPE_MAC_10_6 = 110;
        public static final int OS_TYPE_MAC_10_7 = 120;
        public static final int OS_TYPE_MAC_10_8 = 130;
        public static final int OS_TYPE_MAC_10_9 = 140;
        public static final int OS_TYPE_MAC_10_10 = 150;
        public static final int OS_TYPE_CLOUD = 300;
    }

    /**
     * Most codes step by 10, but USER_TYPE_LDAP is 51, right after USER_TYPE_SSO at 50, so a code
     * cannot be derived as an index times ten.
     */
    public static interface UserType {
        public static final int USER_TYPE_NORMAL = 0;
        public static final int USER_TYPE_DEVICE = 10;
        public static final int USER_TYPE_FACEBOOK = 20;
        public static final int USER_TYPE_AGENT = 30;
        public static final int USER_TYPE_FORCE = 40;
        public static final int USER_TYPE_SSO = 50;
        public static final int USER_TYPE_LDAP = 51;
        public static final int USER_TYPE_WEIBO = 60;
        public static final int USER_TYPE_TENCENT = 70;
        public static final int USER_TYPE_GOOGLE = 80;
        public static final int USER_TYPE_SERVICE = 90;
        public static final int USER_TYPE_BOT = 100;
    }

    /**
     * The statuses step by 100, from CONTACT_NORMAL at 0 to CONTACT_UNKNOWN at 500.
     */
    public static interface UserContactStatus {
        public static final int CONTACT_NORMAL = 0; // normal contact
        public static final int CONTACT_PENDING = 100; // contact is invited
        public static final int CONTACT_INVITED = 200; // contact is
                                                       // registered before
        public static final int CONTACT_REGISTERED = 300; // contact is
                                                          // registered
        public static final int CONTACT_UNREGISTERED = 400; // contact is
                                                            // unregistered
        public static final int CONTACT_UNKNOWN = 500; // contact status is
                                                       // unknown
    }

    /**
     * ENTRY_UNKNOWN takes 0, so an entry whose type int was never set reads as unknown rather than
     * as a file.
     */
    public static interface EntryType {
        public static final int ENTRY_UNKNOWN = 0;
        public static final int ENTRY_FILE = 10;
        public static final int ENTRY_FOLDER = 20;
        public static final int ENTRY_DRIVE = 30;
        public static final int ENTRY_BOARD = 40;
    }

    public static interface BinderFeedType {
        public static final int FEED_INVALID = 0;
        public static final int FEED_BOARD_CREATE = 100;
        public static final int FEED_BOARD_NAME_CHANGE = 101;
        public static final int FEED_BOARD_COMMENT = 102;
        public static final int FEED_BOARD_VOICE_COMMENT = 103;
        public static final int FEED_BOARD_COMMENT_DELETE = 104;

        /**
         * These are declared before the 200s page codes but are numbered 500 to 506 in steps of 1.
         */
        public static final int FEED_RELATIONSHIP_JOIN = 500;
        public static final int FEED_RELATIONSHIP_LEAVE = 501;
        public static final int FEED_RELATIONSHIP_INVITE = 502;
        public static final int FEED_RELATIONSHIP_DECLINE = 503;
        public static final int FEED_RELATIONSHIP_CANCEL = 504;
        public static final int FEED_RELATIONSHIP_REMOVE = 505;
        public static final int FEED_RELATIONSHIP_CHANGE_ROLE = 506;

        /**
         * Page codes mostly step by 10 from 200, with variants in the ones digit: 201 sits next to
         * 200, and 262 next to 260.
         */
        public static final int FEED_PAGES_CREATE = 200;
        public static final int FEED_PAGES_CREATE_WITH_ANNOTATION = 201;
        public static final int FEED_PAGES_ANNOTATION = 230;
        public static final int FEED_PAGES_UPDATE = 240;
        public static final int FEED_PAGES_DELETE = 250;
        public static final int FEED_PAGES_COMMENT = 260;
        public static final int FEED_PAGES_COMMENT_DELETE = 262;

        /**
         * Rename, recycle and move take 270 to 272, following the 260s comment codes.
         */
        public static final int FEED_PAGES_RENAME = 270;
        public static final int FEED_PAGES_RECYCLE = 271;
        public static final int FEED_PAGES_MOVE = 272;

        public static final int FEED_TODO_CREATE = 600;
        public static final int FEED_TODO_CREATE_WITH_RESOURCE = 601;
        public static final int FEED_TODO_UPDATE = 602;
        public static final int FEED_TODO_DELETE = 603;
        public static final int FEED_TODO_ASSIGN = 604;
        public static final int FEED_TODO_COMMENT = 605;
        public static final int FEED_TODO_ATTACHMENT = 606;
        public static final int FEED_TODO_DUE_DATE = 607;
        public static final int FEED_TODO_COMPLETE = 608;
        public static final int FEED_TODO_REOPEN = 609;
        public static final int FEED_TODO_DUE_DATE_ARRIVE = 610;

        public static final int FEED_PAGE_FLOW_CHECKLIST_CREATE = 651; // from
                                                                       // page
        public static final int FEED_PAGE_FLOW_CHECKLIST_UPDATE = 661; // from
                                                                       // page
        public static final int FEED_PAGE_FLOW_CHECKLIST_DELETE = 671; // from
                                                                       // page
        public static final int FEED_PAGE_FLOW_ATTACHMENT = 641; // from page
        /**
         * The page subtask codes 681, 691 and 711 keep the page digit 1. The delete lands in 71x
         * rather than 70x because 700 to 703 are folder codes.
         */
        public static final int FEED_PAGE_FLOW_SUBTASK_CREATE = 681; // from
                                                                     // page
        public static final int FEED_PAGE_FLOW_SUBTASK_UPDATE = 691; // from
                                                                     // page
        public static final int FEED_PAGE_FLOW_SUBTASK_DELETE = 711; // from
                                                                     // page
        public static final int FEED_PAGE_FLOW_ATTACHMENT_CLIP = 721; // from
                                                                      // page

        public static final int FEED_SIGN_FLOW_CHECKLIST_CREATE = 656; // signature
        /**
         * Signature flow codes all end in 6, and this block defines no signature subtask code.
         */
        public static final int FEED_SIGN_FLOW_CHECKLIST_UPDATE = 666; // signature
        public static final int FEED_SIGN_FLOW_CHECKLIST_DELETE = 676; // signature
        public static final int FEED_SIGN_FLOW_ATTACHMENT = 646; // signature
        public static final int FEED_SIGN_FLOW_COMMENT = 636; // signature
        public static final int FEED_SIGN_FLOW_ATTACHMENT_CLIP = 726;// signature

        /**
         * Pure flow codes end in 7, except FEED_PURE_FLOW_CREATE at 740 and FEED_PURE_FLOW_DELETE
         * at 742, which sit outside the two-digit pattern.
         */
        public static final int FEED_PURE_FLOW_CHECKLIST_CREATE = 657; // flow
        public static final int FEED_PURE_FLOW_CHECKLIST_UPDATE = 667; // flow
        public static final int FEED_PURE_FLOW_CHECKLIST_DELETE = 677; // flow
        public static final int FEED_PURE_FLOW_ATTACHMENT = 647; // flow
        public static final int FEED_PURE_FLOW_COMMENT = 637; // flow
        public static final int FEED_PURE_FLOW_SUBTASK_CREATE = 687;
        public static final int FEED_PURE_FLOW_SUBTASK_UPDATE = 697;
        public static final int FEED_PURE_FLOW_SUBTASK_DELETE = 717;
        public static final int FEED_PURE_FLOW_CREATE = 740;
        public static final int FEED_PURE_FLOW_DELETE = 742;

        public static final int FEED_SESSION_FLOW_ATTACHMENT = 645; // session
        public static final int FEED_SESSION_FLOW_COMMENT = 635; // session
        public static final int FEED_TODO_FLOW_SUBTASK_CREATE = 684; // todo
        public static final int FEED_TODO_FLOW_SUBTASK_UPDATE = 694; // todo
        public static final int FEED_TODO_FLOW_SUBTASK_DELETE = 714; // todo
        public static final int FEED_TODO_FLOW_ATTACHMENT_CLIP = 724; // todo

        /**
         * 638 breaks the ones-digit pattern of the 63x comments, since 8 is not used as a source
         * digit by any other flow code.
         */
        public static final int FEED_FLOW_COMMENT_DELETE = 638; // Use base
        public static final int FEED_COMMENT_FLOW_COMMENT = 630; // comment
        public static final int FEED_FILE_FLOW_COMMENT = 632; // file
        public static final int FEED_COMMENT_FLOW_CHECKLIST_CREATE = 650; // comment
        public static final int FEED_COMMENT_FLOW_CHECKLIST_UPDATE = 660; // comment
        public static final int FEED_COMMENT_FLOW_CHECKLIST_DELETE = 670; // comment
        public static final int FEED_COMMENT_FLOW_ATTACHMENT = 640; // comment
        public static final int FEED_COMMENT_FLOW_SUBTASK_CREATE = 680;
        public static final int FEED_COMMENT_FLOW_SUBTASK_UPDATE = 690;
        public static final int FEED_COMMENT_FLOW_SUBTASK_DELETE = 710;
        public static final int FEED_COMMENT_FLOW_ATTACHMENT_CLIP = 720; // comment
        public static final int FEED_FILE_FLOW_CHECKLIST_CREATE = 652; // file
        public static final int FEED_FILE_FLOW_CHECKLIST_UPDATE = 662; // file
        public static final int FEED_FILE_FLOW_CHECKLIST_DELETE = 672; // file
        public static final int FEED_FILE_FLOW_ATTACHMENT = 642; // file
        public static final int FEED_FILE_FLOW_SUBTASK_CREATE = 682; // file
        public static final int FEED_FILE_FLOW_SUBTASK_UPDATE = 692; // file
        public static final int FEED_FILE_FLOW_SUBTASK_DELETE = 712; // file
        public static final int FEED_FILE_FLOW_ATTACHMENT_CLIP = 722;// file
        /**
         * Flow rename and note update sit together at 780 and 781, apart from the action blocks.
         */
        public static final int FEED_FLOW_RENAME = 780; // Use base
        public static final int FEED_FLOW_UPDATE_NOTE = 781;

        /**
         * The 62x flow codes are declared out of numeric order (627 and 628 come before 622) and
         * have no source digit.
         */
        public static final int FEED_FLOW_TODO_ON = 627; // Use base
        public static final int FEED_FLOW_TODO_OFF = 628; // Use base

        public static final int FEED_FLOW_DUE_DATE = 622; // Use base
        public static final int FEED_FLOW_DUE_DATE_ARRIVE = 623;

        public static final int FEED_FLOW_ASSIGN = 624;
        public static final int FEED_FLOW_COMPLETE = 625;
        public static final int FEED_FLOW_REOPEN = 626;

        /**
         * These folder codes occupy 700 to 703, which is why the subtask deletes above moved to
         * 71x.
         */
        public static final int FEED_FOLDER_CREATE = 700;
        public static final int FEED_FOLDER_RENAME = 701;
        public static final int FEED_FOLDER_RECYCLE = 702;
        public static final int FEED_FOLDER_DELETE = 703;

        public static final int FEED_EMAIL_RECEIVE = 300;

        /**
         * The two call log codes are 10 apart, at 1000 and 1010.
         */
        public static final int FEED_CALL_LOG = 1000;
        public static final int FEED_AUDIO_CALL_LOG = 1010;

        /**
         * The pending relationship codes, at 1100 and 1110, sit far from the 500s relationship
         * block.
         */
        public static final int FEED_RELATIONSHIP_INVITE_PENDING = 1100;
        public static final int FEED_RELATIONSHIP_REMOVE_PENDING = 1110;

        /**
         * Signatures use 1200 to 1202, view tokens 1210 and 1211, and transactions 1220 to 1222
         * plus 1225, leaving 1223 and 1224 without a constant.
         */
        public static final int FEED_SIGNATURE_STATUS_UPDATE = 1200;
        public static final int FEED_SIGNATURE_DELETE = 1201;
        public static final int FEED_SIGNATURE_RENAME = 1202;

        public static final int FEED_VIEWTOKEN_CREATE = 1210;
        public static final int FEED_VIEWTOKEN_DELETE = 1211;

        public static final int FEED_TRANSACTION_CREATE = 1220;
        public static final int FEED_TRANSACTION_DELETE = 1221;
        public static final int FEED_TRANSACTION_UPDATE = 1222;
        public static final int FEED_TRANSACTION_ASSIGNEE_SUBMIT = 1225;

        /**
         * Session codes run from 800 to 806, with the note code at 810 and the pin code at 900.
         */
        public static final int FEED_SESSION_SCHEDULE = 800;
        public static final int FEED_SESSION_RESCHEDULE = 801;
        public static final int FEED_SESSION_START = 802;
        public static final int FEED_SESSION_END = 803;
        public static final int FEED_SESSION_RECORDING_READY = 804;
        public static final int FEED_SESSION_CANCEL = 805;
        public static final int FEED_SESSION_RENAME = 806;
        public static final int FEED_NOTE_CREATE = 810;
        public static final int FEED_PIN = 900;
    }

    /**
     * A plain enum with no codes, so ordinal() and compareTo follow declaration order; inserting
     * or moving a constant changes both, including any ordinal that was stored.
     */
    public static enum BinderState {
        NONE,
        READY,
        UPTODATE,
        MEET_UPTODATE
    }

    /**
     * Markup element types take 10 to 50, then the SIGN_ types form their own run from 60 to 100.
     */
    public static interface BinderPageElementType {
        public static final int PAGE_ELEMENT_TYPE_UNDEFINED = 0;
        public static final int PAGE_ELEMENT_TYPE_ARROW = 10;
        public static final int PAGE_ELEMENT_TYPE_DOUBLE_ARROW = 20;
        public static final int PAGE_ELEMENT_TYPE_SIGNATURE = 30;
        public static final int PAGE_ELEMENT_TYPE_AUDIO_TAG = 40;
        public static final int PAGE_ELEMENT_TYPE_TEXT_TAG = 50;

        public static final int PAGE_ELEMENT_TYPE_SIGN_SIGNATURE = 60;
        public static final int PAGE_ELEMENT_TYPE_SIGN_INITIALS = 70;
        public static final int PAGE_ELEMENT_TYPE_SIGN_DATE = 80;
        public static final int PAGE_ELEMENT_TYPE_SIGN_TEXT = 90;
        public static final int PAGE_ELEMENT_TYPE_SIGN_CHECKBOX = 100;
    }

    /**
     * Resource statuses step by 10 from NONE at 0 to INVALID_PASSWORD at 80.
     */
    public static interface BinderResourceStatus {
        public static final int BOARD_RESOURCE_STATUS_NONE = 0;
        public static final int BOARD_RESOURCE_STATUS_QUEUED = 10;
        public static final int BOARD_RESOURCE_STATUS_CONVERTING = 20;
        public static final int BOARD_RESOURCE_STATUS_CONVERTED = 30;
        public static final int BOARD_RESOURCE_STATUS_CONVERT_FAILED = 40;
        public static final int BOARD_RESOURCE_STATUS_KEEP_UNCONVERTED = 50;
        public static final int BOARD_RESOURCE_STATUS_TOO_MANY_PAGES = 60;
        public static final int BOARD_RESOURCE_STATUS_TOO_LARGE = 70;
        public static final int BOARD_RESOURCE_STATUS_INVALID_PASSWORD = 80;
    }

    /**
     * Only 0, 30 and 40 are defined; 10 and 20 have no constant in this group.
     */
    public static interface TeamMemberStatus {
        public static final int INVALID = 0;
        public static final int INVITED = 30;
        public static final int MEMBER = 40;
    }

    /**
     * Here the zero value is BOARD_MEMBER, not an invalid or none code, so a status int that was
     * never set reads as a member.
     */
    public static interface BinderMemberStatus {
        public static final int BOARD_MEMBER = 0;
        public static final int BOARD_INVITED = 10;
        public static final int BOARD_MEMBER_REQUESTED = 20;
        public static final int BOARD_VISITED = 30;
    }

    /**
     * These are the same four numbers that WaitingStatus carries, so WaitingStatus.valueOf(int)
     * maps them to enum constants.
     */
    public static interface BinderFeedStatus {
        public static final int FEED_STATUS_INVALID = 0;
        public static final int FEED_STATUS_PENDING = 10;
        public static final int FEED_STATUS_APPROVED = 20;
        public static final int FEED_STATUS_DENIED = 30;
    }

    /**
     * Signature statuses step by 10 from INVALID at 0 to DECLINED at 40.
     */
    public static interface BinderSignatureStatus {
        public static final int SIGNATURE_STATUS_INVALID = 0;
        public static final int SIGNATURE_STATUS_PREPARING = 10;
        public static final int SIGNATURE_STATUS_IN_PROGRESS = 20;
        public static final int SIGNATURE_STATUS_FINISHED = 30;
        public static final int SIGNATURE_STATUS_DECLINED = 40;
    }

    /**
     * Signee statuses run without gaps from 0 to 5, unlike the steps of 10 in
     * BinderSignatureStatus, so the two sets cannot be mixed.
     */
    public static interface BinderSigneeStatus {
        public static final int INVALID = 0;
        public static final int PENDING = 1;
        public static final int SIGNING = 2;
        public static final int DECLINED = 3;
        public static final int COMPLETED = 4;
        public static final int CANCELED = 5;
    }

    /**
     * QUEUED takes 0, so an assignee status that was never set reads as queued.
     */
    public static interface TransactionAssigneeStatus {
        public static final int ASSIGNEE_STATUS_QUEUED = 0;
        public static final int ASSIGNEE_STATUS_DONE = 10;
        public static final int ASSIGNEE_STATUS_ABORTED = 20;
    }

    public static interface CallType {
        public static final int INVALID = 0;
        public static final int OUTBOUND = 10;
        public static final int INBOUND = 20;
    }

    /**
     * The codes fall into a 1xx group and a 2xx group. NOANSWER at 210 is declared after DECLINED
     * at 220, so listing order is not value order.
     */
    public static interface CallStatus {
        public static final int INVALID = 0;
        public static final int INITIALIZED = 100;
        public static final int RINGING = 110;
        public static final int CONNECTING = 120;
        public static final int CONNECTED = 130;
        public static final int CANCELLED = 200;
        public static final int DECLINED = 220;
        public static final int NOANSWER = 210;
        public static final int ENDED = 230;
        public static final int FAILED = 240;
    }

    public static interface CallClientType {
        public static final int INVALID = 0;
        public static final int UC = 10;
        public static final int PHONE = 20;
    }

    /**
     * The values rise in the order listed, 0, 90, 100, 200 and 300, with UPLOAD_ONLY placed just
     * below READ.
     */
    public static interface BinderAccessType {
        public static final int BOARD_NO_ACCESS = 0;
        public static final int BOARD_UPLOAD_ONLY = 90;
        public static final int BOARD_READ = 100;
        public static final int BOARD_READ_WRITE = 200;
        public static final int BOARD_OWNER = 300;
    }

    /**
     * These page-create sub-codes run without gaps from 0 to 6.
     */
    public static interface BinderFeedPageCreateType {
        public static final int FEED_PAGES_CREATE_INVALID = 0;
        public static final int FEED_PAGES_CREATE_ADD_PAGE = 1;
        public static final int FEED_PAGES_CREATE_IMAGE_TRANSFERING = 2;
        public static final int FEED_PAGES_CREATE_IMAGE_TRANSFERRED = 3;
        public static final int FEED_PAGES_CREATE_FILE_TRANSFERING = 4;
        public static final int FEED_PAGES_CREATE_FILE_TRANSFERRED = 5;
        public static final int FEED_PAGES_CREATE_FILE_CONVERT_FAILED = 6;
    }

    /**
     * NOT_SUPPORTED at 1 sits between WHITEBOARD at 0 and IMAGE at 10, and ANY at 999 lies far
     * above every other code.
     */
    public static interface BinderPageType {
        public static final int PAGE_TYPE_WHITEBOARD = 0;
        public static final int PAGE_TYPE_NOT_SUPPORTED = 1;
        public static final int PAGE_TYPE_IMAGE = 10;
        public static final int PAGE_TYPE_WEB = 20;
        public static final int PAGE_TYPE_VIDEO = 30;
        public static final int PAGE_TYPE_AUDIO = 40;
        public static final int PAGE_TYPE_PDF = 50;
        public static final int PAGE_TYPE_URL = 60;
        public static final int PAGE_TYPE_NOTE = 70;
        public static final int PAGE_TYPE_DESKTOPSHARE = 80;
        public static final int PAGE_TYPE_GEO = 90;
        public static final int PAGE_TYPE_ANY = 999;
    }

    /**
     * NONE is -1, so 0 means NAME, and a sort type int that was never set sorts by name.
     */
    public static interface FileSortType {
        public static final int NONE = -1;
        public static final int NAME = 0;
        public static final int DATE = 1;
        public static final int TYPE = 2;
        public static final int AUTHOR = 3;
    }

    /**
     * ASC takes 0, so an ordering int that was never set means ascending.
     */
    public static interface FileSortOrdering {
        public static final int ASC = 0;
        public static final int DESC = 1;
    }

    /**
     * SESSION_ENDED takes 0, so a session status int that was never set reads as ended.
     */
    public static interface SessionStatus {
        public static final int SESSION_ENDED = 0;
        public static final int SESSION_SCHEDULED = 10;
        public static final int SESSION_STARTED = 20;
    }

    /**
     * Recording states step by 10 from STOPPED at 0 to SAVED at 40.
     */
    public static interface SessionRecordingStatus {
        public static final int RECORDING_STOPPED = 0;
        public static final int RECORDING_STARTED = 10;
        public static final int RECORDING_PAUSED = 20;
        public static final int RECORDING_RESUMED = 30;
        public static final int RECORDING_SAVED = 40;
    }

    /**
     * The states are numeric text, not ints, so compare them with equals or parse them with
     * Integer.parseInt before any numeric test.
     */
    public static interface MeetAutoRecordingState {
        public static final String NONE = "-1";
        public static final String DISABLED = "0";
        public static final String ENABLED = "1";
    }

    /**
     * The levels step by 10, from ALL at 0 to NOTHING at 20.
     */
    public static interface PushNotificationLevel {
        public static final int PUSH_NOTIFICATION_LEVEL_ALL = 0;
        public static final int PUSH_NOTIFICATION_LEVEL_RELATED = 10;
        public static final int PUSH_NOTIFICATION_LEVEL_NOTHING = 20;
    }

    public static interface BoardFolderType {
        public static final int FOLDER_TYPE_NONE = 0;
        public static final int FOLDER_TYPE_EMAIL = 10;
    }

    /**
     * The token types are short lowercase strings, and matching them needs equals with the exact
     * case.
     */
    public static interface InvitationTokenType {
        public static final String BOARD_INVITATION_TOKEN = "board";
        public static final String CONTACT_INVITATION_TOKEN = "contact";
        public static final String GROUP_INVITATION_TOKEN = "group";
        public static final String PUBLIC_VIEW_TOKEN_BOARD = "view";
    }

    /**
     * The display statuses are lowercase words, and comparing them needs equals with the exact
     * case.
     */
    public static interface TransactionDisplayStatus {
        public static final String DANGER = "danger";
        public static final String INFO = "info";
        public static final String SUCCESS = "success";
        public static final String WARNING = "warning";
    }
}
