/*
 * Collects the constants shared across the UI layer in one interface: integer request codes for
 * activity results and permission prompts, string keys for intents, fragment arguments and
 * preferences, menu, action and invite ids, image and grid sizes, colors, font paths and format
 * strings. Classes read them as static fields or by implementing the interface. Literal ints and
 * strings are compile-time constants, so callers hold copies and must be recompiled when a value
 * changes. The two colors come from a method call and the arrays are built when the interface is
 * initialized. Many numeric groups are a base plus an offset, so moving a base shifts its whole
 * group.
 */
package com.belrazo.binder.ui.common;

import android.graphics.Color;

/**
 * Every field in an interface is public, static and final whether or not those modifiers are
 * written, so the mixed declaration styles below all mean the same thing.
 */
public interface AppDefs {

    // request code
    public static final int REQUEST_CODE_GET_CLICKED_ITEM = 1;
    public static final int REQUEST_CODE_PICK_PHOTO = 2;
    public static final int REQUEST_CODE_TAKE_PHOTO = 3;
    public static final int REQUEST_CODE_CROP_FROM_CAMERA = 4;
    public static final int REQUEST_CODE_TAKE_VIDEO = 6;
    public static final int REQUEST_CODE_PICK_PHOTOS = 7;
    public static final int REQUEST_CODE_INSERT_PICTURE = 8;
    public static final int REQUEST_CODE_OPEN_IN = 9;
    public static final int REQUEST_CODE_SELECT_REGION = 11;
    /**
     * Extra keys are matched by exact string, so the value, not the field name, is what sender and
     * receiver share; this one is fully qualified while the rest are short words.
     */
    public static final String EXTRA_SHARE_RECEIVED_URIS = "com.belrazo.binder.share_received_uris";
    public static final String EXTRA_FILE_SORT_ORDERING = "sortOrdering";
    public static final String EXTRA_FILE_SORT_TYPE = "sortType";
    public static final String EXTRA_CATEGORY_SEQUENCE = "categorySequence";
    public static final String EXTRA_SELECTED_CATEGORY_SEQUENCE = "selectedCategorySequence";
    public static final String EXTRA_NOTIFICATION_CONTENT_TEXT = "content_text";
    public static final String EXTRA_SOURCE_BOARD_ID = "sourceBoardId";
    public final static String EXTRA_FLOATING_ORIENTATION = "floating_orientation";
    public static final String EXTRA_MAINACTIVITY_CONVERSATION_ID = "@mainactivity_conversation_id@";
    public static final String EXTRA_DATA_URL = "extra_data_url";

    /**
     * Base for the derived codes that follow: each is 100 plus its offset, so
     * REQUEST_CODE_CHOOSE_PHOTO is 101 and REQUEST_CODE_RECORD_AUDIO_PERMISSION is 104.
     */
    public static final int REQUEST_CODE_BASE = 100;
    public static final int REQUEST_CODE_CHOOSE_PHOTO = REQUEST_CODE_BASE + 1;
    public static final int REQUEST_CODE_CHOOSE_FROM_OTHER_BINDER = REQUEST_CODE_BASE + 2;
    public static final int REQUEST_CODE_CHOOSE_FROM_TEMPLATES = REQUEST_CODE_BASE + 3;
    public static final int REQUEST_CODE_RECORD_AUDIO_PERMISSION = REQUEST_CODE_BASE + 4;
    /**
     * A literal, not tied to the base, so moving REQUEST_CODE_BASE leaves it at 10.
     */
    public static final int REQUEST_CODE_LOCATION = 10;

    /* Permission related request code */
    public static final int REQUEST_CODE_TAKE_PHOTO_PERMISSION = REQUEST_CODE_BASE + 5;
    public static final int REQUEST_CODE_TAKE_VIDEO_PERMISSION = REQUEST_CODE_BASE + 6;
    public static final int REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION = REQUEST_CODE_BASE + 7;
    public static final int REQUEST_CODE_READ_CONTACTS_PERMISSION = REQUEST_CODE_BASE + 8;
    public static final int REQUEST_CODE_OVERLAY_PERMISSION = REQUEST_CODE_BASE + 9;
    public static final int REQUEST_CODE_CAMERA_PERMISSION = REQUEST_CODE_BASE + 10;
    public static final int REQUEST_CODE_ACCESS_FINE_LOCATION_PERMISSION = REQUEST_CODE_BASE + 11;
    public static final int REQUEST_CODE_WRITE_CALENDAR_PERMISSION = REQUEST_CODE_BASE + 12;
    public static final int REQUEST_CODE_READ_CALENDAR_PERMISSION = REQUEST_CODE_BASE + 13;
    public static final int REQUEST_CODE_READ_CALL_PHONE_PERMISSION = REQUEST_CODE_BASE + 14;
    public static final int REQUEST_CODE_PICK_VIDEO_PERMISSION = REQUEST_CODE_BASE + 15;
    public static final int REQUEST_CODE_READ_PHONE_STATE_PERMISSION = REQUEST_CODE_BASE + 16;
    public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION_IN_CHAT = REQUEST_CODE_BASE + 17;
    public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION_IN_FILES = REQUEST_CODE_BASE + 18;
    public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION_IN_PAGE_VIEW = REQUEST_CODE_BASE + 19;
    public static final int REQUEST_CODE_PICK_PHOTOS_PERMISSION = REQUEST_CODE_BASE + 20;
    public static final int REQUEST_CODE_SELECT_CONTACT = REQUEST_CODE_BASE + 21;
    public static final int REQUEST_CODE_SELECT_COUNTRY = REQUEST_CODE_BASE + 22;
    public static final int REQUEST_CODE_SIP_RECORD_AUDIO_PERMISSION = REQUEST_CODE_BASE + 23;
    public static final int REQUEST_CODE_INVITE_TO_BINDER = REQUEST_CODE_BASE + 24;
    public static final int REQUEST_CODE_DECLINE_SIGN_REASON = REQUEST_CODE_BASE + 25;
    public static final int REQUEST_CODE_SIGNER_CHOOSE = REQUEST_CODE_BASE + 26;
    public static final int REQUEST_CODE_READ_EXTERNAL_STORAGE_PERMISSION_IN_CHAT = REQUEST_CODE_BASE + 27;
    public static final int REQUEST_CODE_RECORD_AUDIO_PERMISSION_IN_CHAT = REQUEST_CODE_BASE + 36;
    public static final int REQUEST_CODE_WRITE_EXTERNAL_STORAGE_PERMISSION_IN_WEBVIEW = REQUEST_CODE_BASE + 37;

    /**
     * Prefixed differently but built the same way: 100 plus 28 gives 128.
     */
    public static final int REQUEST_PERMISSION_GET_ACCOUNTS = REQUEST_CODE_BASE+ 28;
    public static final int REQUEST_CODE_SCREEN_CAPTURE = REQUEST_CODE_BASE + 29;
    public static final int REQUEST_CODE_ADD_BOT_TO_BINDER = REQUEST_CODE_BASE + 30;
    public static final int REQUEST_CODE_DOWNLOAD_APK = REQUEST_CODE_BASE + 31;
    public static final int REQUEST_CODE_PICK_FILE = REQUEST_CODE_BASE + 32;
    public static final int REQUEST_CODE_START_JOIN_MEET = REQUEST_CODE_BASE + 33;
    public static final int REQUEST_CODE_SAVE_TO_ALBUM_ = REQUEST_CODE_BASE + 34;
    public static final int REQUEST_CODE_PICK_CONTACTS = REQUEST_CODE_BASE + 35;

    /**
     * Two name strings for cover images; the second holds a fixed default name.
     */
    public static final String BINDER_COVER_NAME = "binder_cover_image";
    public static final String DEF_BINDER_COVER_NAME = "binder_cover_group1";

    /**
     * Annotation codes start at 200, giving 201 to 204, so they stay above every REQUEST_CODE_BASE
     * offset in use, whose highest is 137.
     */
    public static final int ANNOTATION_REQUEST_CODE_BASE = 200;
    public static final int ANNOTATION_PICK_IMAGE_REQUEST_CODE = ANNOTATION_REQUEST_CODE_BASE + 1;
    public static final int ANNOTATION_EDIT_SIGNATURE_REQUEST_CODE = ANNOTATION_REQUEST_CODE_BASE +2;
    public static final int ANNOTATION_EDIT_AUDIO_BUBBLE_REQUEST_CODE = ANNOTATION_REQUEST_CODE_BASE +3;
    public static final int ANNOTATION_EDIT_INITIAL_REQUEST_CODE = ANNOTATION_REQUEST_CODE_BASE +4;

    /**
     * Its value, 100, equals REQUEST_CODE_BASE, but the two are not linked: editing one leaves the
     * other unchanged.
     */
    public static final int ACTIVITY_REQ_CODE_CHOOSE_BINDER_COVER = 100;
    public static final int ACTIVITY_REQ_CODE_ACTION_ID_DESKTOPS
            = 10;

    /**
     * Two-element int arrays read by index. Only the reference is final; the language does not
     * stop writes to the elements, and any write would be seen by every reader.
     */
    int[] MAX_IMG_SIZE_BINDER_COVER = new int[]{320, 280};
    int[] MAX_IMG_SIZE_USER_AVATAR = new int[]{320, 280};
    int[] MAX_IMG_SIZE_PAGE_THUMBNAIL = new int[]{320, 280};
    int[] MAX_IMG_SIZE_PAGE_THUMBNAIL_SQURE = new int[]{280, 280};
    int[] MAX_IMG_SIZE_PAGE = new int[]{1024, 1024};

    /////////////////////////////////////
    // application theme color
    /////////////////////////////////////
    int COLOR_WHITE = Color.rgb(255, 255, 255);
    int COLOR_ORANGE = Color.rgb(255, 165, 0);
    /**
     * ARGB literals with alpha 0xff; with the top bit set each is a negative int. The array has
     * five entries, indices 0 to 4.
     */
    int[] GROUP_PAGE_COLORS = new int[]{
            0xff004499, 0xff425900, 0xff660000,
            0xff630063, 0xff7a5100
    };

    /////////////////////////////////////
    // fonts
    /////////////////////////////////////
    String RegFont = "fonts/ProximaNova-Reg.otf";
    String BoldFont = "fonts/ProximaNova-Bold.otf";

    String RegItFont = "fonts/ProximaNova-RegIt.otf";

    /**
     * Each of the short uppercase string constants here and further down holds its own name as its
     * value.
     */
    String CDA = "CDA";
    String CDM = "CDM";

    String MDA = "MDA";
    String MDM = "MDM";

    String BDA = "BDA";
    String BDM = "BDM";

    String BEA = "BEA";
    String BIA = "BIA";
    String BEM = "BEM";


    /////////////////////////////////////
    // application action ID
    /////////////////////////////////////
    int ACTION_ID_BASE = 100;
    int ACTION_ID_FRAONT_CAMERA = ACTION_ID_BASE + 1;
    int ACTION_ID_BACK_CAMERA = ACTION_ID_BASE + 2;
    int ACTION_ID_CLOSE_CAMERA = ACTION_ID_BASE + 3;
    int ACTION_ID_STOP_FILE_SHARING = ACTION_ID_BASE + 4;
    int ACTION_ID_ADD_FILE = ACTION_ID_BASE + 5;
    int ACTION_ID_STOP_SCREEN_SHARING = ACTION_ID_BASE + 6;

    int ACTION_ID_UNMUTE = ACTION_ID_BASE + 7;
    int ACTION_ID_MUTE = ACTION_ID_BASE + 8;
    int ACTION_ID_MUTE_ALL = ACTION_ID_BASE + 9;
    /**
     * JOIN_AUDIO takes offset 11 (111) while LEAVE_AUDIO, declared after it, takes 10 (110);
     * offsets 12 and 13 go to the two signing ids below.
     */
    int ACTION_ID_JOIN_AUDIO = ACTION_ID_BASE + 11;
    int ACTION_ID_LEAVE_AUDIO = ACTION_ID_BASE + 10;

    /**
     * Plain literals 0, 1, 3 and 4, not tied to ACTION_ID_BASE, so they stay below the 101 to 113
     * range of the derived ids.
     */
    int ACTION_ID_COPY_TO = 0;
    int ACTION_ID_MOVE_TO = 1;
    int ACTION_ID_DOCUMENT_SHARE = 3;
    int ACTION_ID_SCREEN_SHARE = 4;
    int ACTION_ID_SIGN_ADD_SIGNER = ACTION_ID_BASE + 12;
    int ACTION_ID_SIGN_SIGN_DOC = ACTION_ID_BASE + 13;

    /**
     * Built in two steps: 100 plus 200 gives 300, and the next two add to that code rather than to
     * the base, giving 301 and 302.
     */
    public static final int REQUEST_CODE_CHOOSE_WEB_NOTE = REQUEST_CODE_BASE + 200;
    public static final int REQUEST_CODE_WEB_CLIP = REQUEST_CODE_CHOOSE_WEB_NOTE + 1;
    public static final int REQUEST_CODE_EDIT_WEB_NOTE = REQUEST_CODE_CHOOSE_WEB_NOTE + 2;

   /**
    * Same number as each entry of MAX_IMG_SIZE_PAGE, but declared separately, so the two don't
    * change together.
    */
   int PAGEIMG_MAX_SIZE = 1024;
    int THUMBNAIL_WIDTH = 380;
    int THUMBNAIL_HEIGHT = 336 ;

    int THUMB_IMG_QUALITY = 90;
    int PAGE_IMG_QUALITY = 85;
    /**
     * Multiplier for the second entry of the page thumbnail size arrays below; 196 times this
     * ratio comes to about 233.0.
     */
    float PAGE_SIZE_RATIO = 1.1887755f;

    /**
     * Literal 5, the value missing from the first request code group, even though it is declared
     * here.
     */
    int REQUEST_CODE_PICK_VIDEOS = 5;

    /**
     * Computed in float when the interface is initialized: 138 * 1.1887755f is about 164.05, so
     * the pair is roughly {138, 164.05}.
     */
    float[] PAGE_THUMBNAIL_SMALL_SIZE = new float[]{
            138, 138 * PAGE_SIZE_RATIO
    };
    /**
     * Three application states numbered 0, 1 and 2.
     */
    public static final int UIApplicationStateActive = 0;
    public static final int UIApplicationStateInactive = 1;
    public static final int UIApplicationStateBackground = 2;
    /**
     * 196 * 1.1887755f is about 233.0. PAGE_THUMB_LARGE repeats 196 as an int but is not derived
     * from this array.
     */
    float[] PAGE_THUMBNAIL_LARGE_SIZE = new float[]{
            196, 196 * PAGE_SIZE_RATIO
    };
    /**
     * Two fixed user-agent strings, one for the app and one for the SDK.
     */
    public final static String USER_AGENT_APP = "Belrazo Android";
    public final static String USER_AGENT_SDK = "Belrazo SDK";
    public final static String BELRAZO_ADMINISTRATOR_EMAIL = "upgrade@example.com";
    public final static String ACA = "ACA";
    String ACM = "ACM";
    public static final String TAG_MEMBER_PROFILE_FRAGMENT = "memberProfile";
    int PAGE_THUMB_LARGE = 196;
    /**
     * Each grid cell size is a two-element float array in a phone and a tablet variant; the tablet
     * values are larger in every pair.
     */
    float[] BINDER_GRID_VIEW_CELL_SIZE_PHONE = new float[]{
            139f, 183f
    };
    float[] BINDER_GRID_VIEW_CELL_SIZE_TABLET = new float[]{
            185f, 242f
    };

    float[] MEET_GRID_VIEW_CELL_SIZE_PHONE = new float[]{
            140f, 140f
    };
    float[] MEET_GRID_VIEW_CELL_SIZE_TABLET = new float[]{
            180f, 180f
    };
    float[] MEMBER_AVATAR_GRID_VIEW_CELL_SIZE_PHONE = new float[]{
            92f, 96f
    };
    float[] MEMBER_AVATAR_GRID_VIEW_CELL_SIZE_TABLET = new float[]{
            98f, 110f
    };
    float[] AVATAR_GRID_VIEW_CELL_SIZE = new float[]{
            92f, 92f
    };
    /**
     * Bundle and intent keys: a value stored under one of these strings is found only by the same
     * string, so changing a value breaks any reader that spells the key out instead of using the
     * field.
     */
    String GEO_LOCATION = "geo_location";
    String ARG_ACTION_ID = "action_id";
    String ARG_CONTACT_NUMBER = "contact_number";
    String ARG_ACTION_MODULE = "action_module";
    String ARG_BINDER_ID = "binder_id";
    String ARG_BOARD_ID = "board_id";
    String ARG_PAGE_UUID = "page_uuid";
    String ARG_ITEM_VIEW = "item_view";
    String ARG_EDITABLE = "editable";
    String ARG_IS_PUBLIC_CONVERSATION = "is_public_conversation";
    String ARG_DOWNLOAD_FOLDER = "downloads";
    String ARG_BINDER_OPTIONS_SRC = "binder_option_src";
    String ARG_INPUT_BINDER_TOPIC = "input_binder_topic";
    String ARG_INITIAL_TOPIC = "initial_topic";
    String ARG_STANDALONE = "standalone";
    String ARG_NEW_BINDER_TYPE = "new_binder_type";
    String ARG_JUMP_TO_TAB = "arg_jump_to_tab";
    String ARG_INVITEES = "invitees";
    String ARG_INVITEE_VO = "invitee_vo";
    String ARG_INVITE_ADD_EXISTING_MEMBERS_BY_BINDER_OBJECT_VO = "invite_add_existing_members_by_binder_object_vo";
    String ARG_INVITE_TYPE = "invite_type";
    String ARG_MAP_PLACE = "place";
    String EXTRA_INVITED_MEMBERS = "extra_invited_members";
    String LAT = "lat";
    String LNG = "lng";
    String ADDRESS = "address";
    String JOIN_MEET_FLAG = "join_meer_flag";
    String EXTRA_PANEL_ID = "panel_id";

    /**
     * The width and height keys differ only in their suffix, so swapping them compiles but reads
     * the wrong entry.
     */
    String EXTRA_HEIGHT = "video_height";
    String EXTRA_WIDTH = "video_width";
    String EXTRA_XEAGENT_CALLER = "src";
    String SHARING_CONTENT_TIPS = "sharing_content_tips";
    String NEW_SIGNUP_USER = "new_signup_user";
    String MIA = "MIA";
    String MIM = "MIM";
    String CIA = "CIA";
    String CJA = "CJA";
    String CJM = "CJM";
    String ARG_BIZFRAGMENT_IS_IN_TAB = "arg_bizfragment_is_in_tab";
    String PCA = "PCA";
    String PCM = "PCM";

    /**
     * Flow detail keys; each value is a separate string, so two fields with similar names still
     * address different entries.
     */
    String ARG_FLOW_DETAIL_SHOW_BINDER_NAME = "arg_flow_detail_show_binder_name";
    String ARG_FLOW_DETAIL_SHOW_KEYBOARD = "arg_flow_detail_show_keyboard";
    String ARG_TODO = "arg_todo";

    String ARG_TODO_OBJECT_ID = "todo_object_id";
    String ARG_BACK_FROM_FLOATING = "back_from_floating";
    String ARG_ORG_NAME = "org_name";
    String ARG_TEAM_AME = "team_name";

    String ARG_PAGE_CHOICE_MODE = "page_choice_mode";

    String ARG_UPLOAD_REQUEST_FROM = "REQUEST_FROM";
    String ARG_MEET_FROM_CALENDAR = "arg_meet_from_calendar";
    String EXTRA_SCREEN_BMP_PATH = "screen_bmp_path";
    String EXTRA_SCREEN_BMP_THUMB_PATH = "screen_bmp_thumb_path";

    String GMA = "GMA";
    String GMM = "GMM";

    String ARG_TODO_ID = "todo_id";
    String ARG_OPEN_TODO_DETAIL = "arg_open_todo_detail";
    String ARG_FEED_SEQUENCE = "feed_sequence";

    String ARG_FLOW_BASE_OBJECT_TYPE = "arg_base_object_type";

    String ARG_FLOW_BASE_OBJECT = "arg_base_object";

    String ARG_FLOW_SHOW_IS_HALT = "arg_flow_show_is_half";
    String ARG_FLOW_DETAIL_SHOW_BASE_OBJECT = "arg_flow_show_base_info";
    String ARG_MY_TURN_TO_SIGN = "my_turn_to_sign";
    String ARG_IS_PAGE_GROUP = "is_page_group";
    String ARG_IS_ORG_MEMBER = "is_org_member";
    String ARG_CONTINUE_PREP_SIGN = "continue_prep_sign";
    String ARG_VIEW_SIGN_FILE = "view_sign_file";
    String ARG_SIGN_IS_FIELD_ASSIGN = "sign_field_assign";
    String ARG_START_FROM_TAG = "arg_start_from_tag";

    /**
     * Plan name strings are display-style words with a space and capitals; BUSINESS_FREE near the
     * end belongs to the same set.
     */
    String BUSINESS_PRO = "Business Pro";
    String INDIVIDUAL_FREE = "Individual";
    String FAA = "FAA";

    String FRA = "FRA";
    String FRMA = "FRMA";

    String PAA = "PAA";
    String PAM = "PAM";
    String ARG_ROOT_DIR = "arg_root_dir";
    String MUA = "MUA";
    String MUM = "MUM";
    int TIME_INTERVAL = 200;

    String FCRA = "FCRA";

    String TRPA = "TRPA";
    String TRSA = "TRSA";
    String LSA = "LSA";
    String PDA = "PDA";
    String PDM = "PDM";
    String SIP_CALL_ID = "sip_call_id";
    String HIGHLIGHTS_TAG_ID = "highlights_access_timestamp";
    /**
     * Bounds for an audio progress width, 30 to 150, followed by two recording time limits, 10 and
     * 60.
     */
    int PB_AUDIO_PROGRESS_MAX_WIDTH = 150;
    int PB_AUDIO_PROGRESS_MIN_WIDTH = 30;
    int AUDIO_RECORD_MIN_TIME_UNIT = 10;
    int AUDIO_RECORD_MAX_TIME = 60;
    /**
     * Evaluated in int: 30 * 60 * 1000 = 1,800,000, far below the int maximum of 2,147,483,647, so
     * nothing overflows.
     */
    int MAX_EDITING_DURATION = 30 * 60 * 1000; // ms: 30 minutes editing time.
    /**
     * The product 60,000 is computed in int and then widened to long.
     */
    long MAX_RECORDING_DURATION = 60 * 1000; // ms: 60 seconds
    // 30 minutes, in ms
    long JBH_AHEAD_TIME = 30 * 60 * 1000;

    /**
     * Menu ids are literals that repeat across menus, for example MENU_ID_SHARE and
     * MENU_ID_MUTE_ALL are both 2 and MENU_ID_MUTE and MENU_ID_RENAME are both 0; a switch on the
     * id alone can't separate equal values.
     */
    int MEET_MENU_ID_REMOVE = 0;
    int MEET_MENU_ID_PROFILE = 1;

    int MENU_ID_BELRAZO_AUDIO = 0;
    int MENU_ID_PHONE_NUMBER = 1;
    int MENU_ID_WORK_PHONE_NUMBER = 2;
    int MENU_ID_EXT_PHONE_NUMBER = 3;
    int MENU_PAGE_GROUP = 10;
    int MENU_GROUP_PARTICIPANT_LIST = 13;
    int MENU_ID_SHARE = 2;
    int MENU_ID_MUTE_ALL = 2;
    int MENU_ID_CHANGE_TO_PRESENTER = 1;
    int MENU_ID_MUTE = 0;

    int MENU_ID_UNGROUP = 1;
    String EXTRA_DOWNLOAD_LINK = "downloadLink";
    String EXTRA_PAGE_TEMPLATE_TYPE = "pageTemplateType";
    int MENU_ID_LEAVE_AUDIO = 3;
    int MENU_ID_JOIN_AUDIO = 4;
    int MENU_ID_UNMUTE = 5;
    int MENU_ID_INVITE_AGAIN = 6;
    int MENU_ID_CHANGE_TO_HOST = 7;
    int MENU_ID_REMOVE_PARTICIPANT = 8;
    int MENU_ID_CALL_USING_VOIP = 9;
    int MENU_ID_DIAL_IN = 10;
    int MENU_ID_RENAME = 0;

    /////////////////////////////////////
    // password rule
    /////////////////////////////////////
    String PASSWORD_RULE_CHARACTOR = "character";
    String PASSWORD_RULE_LOWCASE = "lowercase";
    String PASSWORD_RULE_UPPERCASE = "uppercase";
    String PASSWORD_RULE_SPECIAL = "special";
    String PASSWORD_RULE_DIGIT = "digit";
    String LOCATION = "location";
    String SEQUENCE = "entity_sequence";
    String QUERY_OBJECT_PARAM_TYPE = "sequence_type";
    String QUERY_OBJECT_PARAM_TYPE_PAGE = "page";
    String QUERY_OBJECT_PARAM_TYPE_TODO = "todo";
    String QUERY_OBJECT_PARAM_TYPE_FEED = "feed";
    String QUERY_OBJECT_PARAM_TYPE_FLOW = "flow";
    /**
     * Menu group ids are literals between 4 and 20, declared out of numeric order across this
     * list.
     */
    int SELECT_CATEGORY_MENU_GROUP_ID_ACTION = 12;
    int MEET_INFO_MENU_GROUP_ID_ACTION = 11;
    int TEAM_MENU_GROUP_ID_ACTION = 9;
    int TODO_LIST_MENU_GROUP_ID_TODO_ACTION = 8;
    int CHAT_MENU_GROUP_ID_SHARE = 4;
    int PAGES_MENU_GROUP_ID_SHARE = 5;
    /**
     * Maximum contact avatar size, 360.
     */
    int CONTACT_AVATAR_MAX_SIZE = 360;
    /**
     * 64 * 1000 = 64,000, a decimal thousand base, which is 1,536 less than 65,536.
     */
    int CONTACT_FILE_LIMIT_SIZE = 64 * 1000; // 64k
    String PREF_JOIN_AUDIO_AUTO = "join_audio_auto";
    /**
     * Avatar sizes double from one to the next: 50, 100, 200.
     */
    int USER_AVATAR_SML_SIZE = 50;
    int USER_AVATAR_MID_SIZE = 100;
    int USER_AVATAR_LAG_SIZE = 200;
    /**
     * Message codes start above 1010: 1011, 1012 and 1013.
     */
    int MSG_BASE = 1010;
    int MSG_PROCESS_BITMAP = MSG_BASE + 1;
    int MSG_PROCESS_BITMAP_COMPLETED = MSG_BASE + 2;
    int MSG_RECORD_COMPLETED = MSG_BASE + 3;
    /**
     * Two page template kinds, 0 and 1.
     */
    int PAGE_TEMPLATE_SKETCH = 0;
    int PAGE_TEMPLATE_QUICK_NOTES = 1;
    int CONVERSATION_MENU_GROUP_ID_BASE = 0;
    int CONVERSATION_MENU_GROUP_ID_CHAT = 1;
    int CONVERSATION_MENU_GROUP_ID_TODO_DETAIL = 2;
    int CONVERSATION_MENU_GROUP_ID_FEED_ACTION = 6;
    int CONVERSATION_MENU_GROUP_ID_TODO_ACTION = 7;
    int CATEGORY_MGR_MENU_GROUP_ID_ACTION = 14;
    int SHELF_ITEM_MENU_GROUP_ID = 15;
    int CALL_LOG_MENU_GROUP_ID = 17;
    int TIMELINE_MENU_GROUP_ID = 16;
    int FLOW_ACTIVITIES_MENU_GROUP_ID = 18;
    int FLOW_SUB_TASK_MENU_GROUP_ID = 19;
    int FLOW_BASE_OBJECT_MENU_GROUP_ID = 20;

    /**
     * Invite types are INVITE_TYPE_NONE plus an offset. They are declared out of order (20, 16, 8,
     * 9, 17 ...), but every offset from 1 to 20 is used exactly once, so each type from 1 to 20 is
     * distinct.
     */
    int INVITE_TYPE_NONE = 0;
    int INVITE_TYPE_CREATE_BINDER = INVITE_TYPE_NONE + 1;
    int INVITE_TYPE_CREATE_CHAT = INVITE_TYPE_NONE + 2;
    int INVITE_TYPE_START_ADHOC_MEET = INVITE_TYPE_NONE + 3;

    int INVITE_TYPE_BINDER = INVITE_TYPE_NONE + 4;
    int INVITE_TYPE_JOIN_MEET = INVITE_TYPE_NONE + 5;
    int INVITE_TYPE_NEW_CONTACT = INVITE_TYPE_NONE + 6;
    int INVITE_TYPE_SCHEDULE_MEET = INVITE_TYPE_NONE + 7;
    int INVITE_TYPE_START_MEET = INVITE_TYPE_NONE + 20;
    int INVITE_TYPE_UC_MEET = INVITE_TYPE_NONE + 16;
    int INVITE_TYPE_CREATE_ADHOC_MEET = INVITE_TYPE_NONE + 8;
    int INVITE_TYPE_SHARE_PUBLIC_LINK = INVITE_TYPE_NONE + 9;
    int INVITE_TYPE_MC = INVITE_TYPE_NONE + 17;
    int INVITE_TYPE_GROUP_CHAT = INVITE_TYPE_NONE + 10;
    int INVITE_TYPE_FIRST_USER = INVITE_TYPE_NONE + 11;
    int INVITE_TYPE_TEAM_MEMBERS = INVITE_TYPE_NONE + 12;
    int INVITE_TYPE_TEAM_GROUP_CREATE = INVITE_TYPE_NONE + 13;
    int INVITE_TYPE_TEAM_GROUP_INVITE = INVITE_TYPE_NONE + 14;
    int INVITE_TYPE_CREATE_ORG = INVITE_TYPE_NONE + 15;
    int INVITE_TYPE_AUDIO_CALL = INVITE_TYPE_NONE + 18;
    int INVITE_TYPE_ASSIGN_FIELD = INVITE_TYPE_NONE + 19;

    int CREATE_BINDER_MENU_ID_REMOVE = 0;
    /**
     * New binder kinds 0 to 2.
     */
    int NEW_BINDER_TYPE_PROJECT = 0;
    int NEW_BINDER_TYPE_TEAM = 1;
    int NEW_BINDER_TYPE_CHAT = 2;

    /**
     * The invalid panel is -1, so it can't equal any of the real panel ids 0 to 3.
     */
    int PANEL_ID_MEET_INVALID = -1;
    int PANEL_ID_MEET_CONTROL = 1;
    int PANEL_ID_LIVE_SHARING = 2;
    int PANEL_ID_VIDEO_PANEL = 3;
    int PANEL_ID_SCREEN_SHARE_PAUSE = 0;

    /**
     * Share menu ids run from 1 to 10 with no gaps or repeats.
     */
    int SHARE_MENU_ID_COPY = 1;
    int SHARE_MENU_ID_SAVE_TO_ALBUM = 2;
    int SHARE_MENU_ID_EMAIL = 3;
    int SHARE_MENU_ID_MAIL_LINK = 4;
    int SHARE_MENU_ID_PUBLIC_LINK = 5;
    int SHARE_MENU_ID_PAGES_LINK = 6;
    int SHARE_MENU_ID_ORIGINAL_FILE_LINK = 7;
    int SHARE_MENU_ID_EMAIL_BELRAZO_CLIP = 8;
    int SHARE_MENU_ID_COPY_BELRAZO_CLIP_LINK = 9;
    int SHARE_MENU_ID_OPEN_IN = 10;

    /**
     * Intent EXTRA constants
     */
    String KEY_TO_LOG_IN = "key_to_log_in";
    String KEY_TO_SIGN_UP = "key_to_sign_up";
    String EXTRA_IS_APP_ACTIVE = "isAppActive";
    String KEY_INVITER_NAME = "key_inviter_name";
    String KEY_INVITER_EMAIL = "key_inviter_email";
    String KEY_VIEW_TOKEN = "key_view_token";
    String KEY_SIGN_OR_DECLINE = "key_sign_or_decline";
    String EXTRA_SIP_CALLEE = "sip_callee";
    String EXTRA_CALL_SPEAKER_ON = "call_speaker_on";
    String EXTRA_EDIT_TAG = "editmode";
    String EXTRA_DURATION = "duration";
    String EXTRA_START_TIME = "startTime";
    String EXTRA_RECORD_NAME = "recordName";
    String EXTRA_SOURCE_MODULE = "@pageview_activity@";
    String EXTRA_PAGEVIEW_INIT_PAGEINDEX = "@pageview_init_page_index@";
    String EXTRA_PAGEVIEW_REFRESH = "@pageview_refresh@";
    String EXTRA_PAGEVIEW_ADD_PAGE_CHECKED = "@pageview_addpage_checked@";
    String EXTRA_PAGEVIEW_IS_EDITING = "@pageview_annot_is_editing@";
    String EXTRA_PAGEVIEW_THUMB_STATE = "@pageview_thumb_view_state@";
    String EXTRA_PAGEVIEW_COLOR_INDEX = "@pageview_annot_color_index@";
    String EXTRA_PAGEVIEW_TOOL_INDEX = "@pageview_annot_tool_index@";
    String EXTRA_PAGEVIEW_POSITION_DELETE = "@pageview_page_delete_index@";
    String EXTRA_DATA = "data";
    String EXTRA_PATH = "path";
    String EXTRA_EMAIL_VERIFY_FROM = "extra_email_verify_from";
    String EXTRA_AUTO_RECORDING = "startRecording";
    String EXTRA_AUTO_EDIT_WEBDOC = "autoEditWebDoc";
    String EXTRA_AUTO_ENABLE_ANNOTATION = "autoEnableAnno";
    String EXTRA_AUTO_ENABLE_COMMENT = "autoEnableComment";
    String EXTRA_IS_PUSH_NOTIFICATION = "is_notification";
    public static final String EXTRA_AUTO_LAUNCH = "auto_launch";

    String EXTRA_MESSAGE = "message";

    String EXTRA_SCHEDULE_MEET_START_TIME = "extra_schedule_meet_start_time";

    /**
     * Two type values, 101 and 102.
     */
    int TYPE_EMAIL_VERIFY_FROM_JOIN_ORG = 101;
    int TYPE_EMAIL_VERIFY_FROM_SIGN_UP = 102;

    String EXTRA_SELECTED_CONTACT_NUMBER = "selected_contact_number";

    String EXTRA_SHOW_INVITE_CONTACTS_FOR_FIRST_USER = "show_invite_contacts_for_first_user";
    /**
     * These two key values repeat their own field names.
     */
    String KEY_MEET_SAVED_MUTE_STATUS = "KEY_MEET_SAVED_MUTE_STATUS";
    String KEY_MEET_SAVED_SESSION_ID = "KEY_MEET_SAVED_SESSION_ID";

    String TODO_ASSIGNEE_TEAM = "com.belrazo.binder.todo_assignee_team";
    String KEY_INITIAL_PATH = "KEY_INITIAL_PATH";
    String KEY_IS_RECORDING = "key_is_recording";

    String KEY_IS_INITIAL_EDIT = "KEY_IS_INITIAL_EDIT";
    String FRPA = "FRPA";
    String KEY_VIBRATE = "KEY_VIBRATE";

    String EXTRA_CALL_ITEM = "call_item";
    String EXTRA_CALL_PEER_NUMBER = "call_peer_number";
    String EXTRA_CALL_PEER_NAME = "call_peer_name";
    String EXTRA_CALL_PEER_USER = "call_peer_user";
    String EXTRA_CALL_IS_MUTED = "call_is_muted";
    String ARG_FLATTENED = "flattened";
    String EXTRA_NOTE_SDK = "caller_note_sdk";
    String EXTRA_ANNOTATION_SDK = "caller_annotation_sdk";
    String SSA = "SSA";
    String KEY_CHAT_WITH_BOT = "key_chat_with_bot";
    String FCA = "FCA";
    String KEY_FOLDERID = "key_folderid";
    String BVA = "BVA";
    String BVM = "BVM";
    String BIM = "BIM";
    String KEY_FILE_SEQUENCE = "key_file_sequence";
    String KEY_BINDER_ID = "key_binder_id";
    String KEY_CLIENT_ID = "key_client_id";
    String KEY_DECLINE_REASON = "KEY_DECLINE_REASON";
    String KEY_SIGN_FILE = "KEY_SIGN_FILE";
    String KEY_SIGN_FILE_PATH = "KEY_SIGN_FILE_PATH";
    String KEY_SIGNATURE_PATH = "KEY_SIGNATURE_PATH";
    String KEY_SHOW_BACK = "key_show_back";
    String KEY_START_CONVERSATION_DIRECTLY = "key_start_conversation_directly";
    /**
     * Preference key strings; the value is the stored name, so changing it makes earlier saved
     * entries unreachable under the new key.
     */
    String KEY_PREF_BASE_PID = "key_pref_base_pid";
    String KEY_PREF_TRIM_MEMORY = "key_trim_memory";
    String KEY_PREF_TRIM_MEMORY_PID = "key_trim_memory_pud";

    String EXTRA_BINDER_THUMBNAIL_PATH = "current_binder_thumbnail_path";
    String EXTRA_OPEN_IN_BIDNER = "extra_open_in_binder";
    String EXTRA_OPEN_IN_FILE_PATH = "com.belrazo.binder.open_in_file_path";
    String ARG_IS_SINGLE_SELECT = "single_select";
    String ARG_ORG_MEMBER_ONLY = "org_member_only";
    String ARG_IS_UPLOADING_SELECT = "uploading_select";

    String GLOBAL_SEARCH_FROM = "global_search_from";
    String SEARCH_RESULT_TAB = "search_result_tab";
    /**
     * Start origin values 1, 2 and 3.
     */
    int ARG_START_FROM_MY_TODO = 1;
    int ARG_START_FROM_BINDER = 2;
    int ARG_START_FROM_TODO_FLOW_DETAIL = 3;

    String ARG_EMAIL_PUBLIC_LINK_URL = "email_public_link_url";
    String ARG_EMAIL_PUBLIC_LINK_TYPE = "email_public_link_type";
    String ARG_PUBLIC_LINK = "public_link";
    /**
     * Share link types are 1, then the first plus one and plus two, giving 2 and 3.
     */
    int ARG_TYPE_SHARE_PAGE_PUBLIC_URL = 1;
    int ARG_TYPE_SHARE_RESOURCE_PUBLIC_URL = ARG_TYPE_SHARE_PAGE_PUBLIC_URL + 1;
    int ARG_TYPE_SHARE_FILE_FOLDER_PUBLIC_URL = ARG_TYPE_SHARE_PAGE_PUBLIC_URL + 2;

    String K_PREF_GOOGLE_CONTACTS_SHOWN = "pref_google_contact_shown";

    String ARG_SELECT_CALLEE = "select_callee";
    String TITLE = "title";

    String ARG_TEXT_INPUT = "textInput";

    String START_THE_CONVERSATION_TIPS = "start_the_conversation_tips";
    String ARG_START_DIRECT_MESSAGE = "start_direct_message";

    String PRIVACY_POLICY_UPDATE_TIPS = "privacy_policy_update_tips";
    String TRAA = "TRAA";
    String TRUA = "TRUA";
    String TRMA = "TRMA";

    String FPA = "FPA";

    String MHA = "MHA";
    String MRA = "MRA";

    String PA = "PA";
    String MVA = "MVA";
    String MVM = "MVM";

    String PPA = "PPA";
    String PMA = "PMA";
    String GIM = "GIM";

    String BFDM = "BFDM";
    String BFDA = "BFDA";
    String SAA = "SAA";
    String SCA = "SCA";
    String TCRA = "TCRA";
    String TCPA = "TCPA";
    String TCMA = "TCMA";

    String TAA = "TAA";
    String TAM = "TAM";
    String CLA = "CLA";
    String CLM = "CLM";
    String SHA = "SHA";
    String SGA = "SGA";

    String BNM = "BNM";

    String BCM = "BCM";
    String BCA = "BCA";

    String BFM = "BFM";
    String BFA = "BFA";

    String BJM = "BJM";
    String BJA = "BJA";
    String BPM = "BPM";

    String BAA = "BAA";
    String BAM = "BAM";
    String BMA = "BMA";
    String BMM = "BMM";
    String BLA = "BLA";
    String BLM = "BLM";
    String BOA = "BOA";
    String GIA = "GIA";

    String SEA = "SEA";
    String BNA = "BNA";

    String SDA = "SDA";
    String TATA = "TATA";
    String TDAA = "TDAA";
    String TDDA = "TDDA";
    String TDLA = "TDLA";

    String BPA = "BPA";
    int SEARCH_MENU_GROUP_ID_ACTION = 10;

    String FRAA = "FRAA";
    String FTDA = "FTDA";

    String EXTRA_RING_TYPE = "ring_type";
    String TIA = "TIA";
    String TIM = "TIM";

    String TASA = "TASA";

    String SFA = "SFA";

    /**
     * Upload origin strings are uppercase words, one per area.
     */
    String UPLOAD_FROM_CHAT = "CHAT";
    String UPLOAD_FROM_FILES = "FILES";
    String UPLOAD_FROM_FLOW = "FLOW";
    String UPLOAD_FROM_LIVE_SHARE = "LIVE_SHARE";
    String UPLOAD_FROM_MEET = "MEET";
    String UPLOAD_FROM_PAGE_VIEW = "PAGE_VIEW";
    String UPLOAD_FROM_TODO = "TODO";
    String FASA = "FASA";
    /**
     * Feedback category labels are stored as display text.
     */
    String FEEDBACK_CATEGORY_BUG = "Bug";
    String FEEDBACK_CATEGORY_QUESTION = "Question";
    String FEEDBACK_CATEGORY_BILLING_REQUEST = "Billing request";
    String FEEDBACK_CATEGORY_PRODUCT = "Product Feedback";
    String FEEDBACK_CATEGORY_SALES_QUESTION = "Sales question";
    /**
     * A format string with five %s slots filled in order: String.format with a, b, c, d, e gives
     * "a\nb\nSent via\nc App Version: d\nDevice/OS: e"; passing fewer than five arguments throws
     * MissingFormatArgumentException.
     */
    String FEEDBACK_CONTENT_PATTERN = "%s\n%s\nSent via\n%s App Version: %s\nDevice/OS: %s";

    String DOWNLOAD_ID = "download_id";

    String BUSINESS_FREE = "Business";
    String KEYWORD_BELRAZO = "belrazo";
    String MCM = "MCM";
    String MCA = "MCA";

    /**
     * Log prefixes: formatting "joined" gives "[Meet] joined", and with the native pattern
     * "[Meet][Native] joined".
     */
    String MEET_LOG_FORMAT = "[Meet] %s";
    String NATIVE_MEET_LOG_FORMAT = "[Meet][Native] %s";
    String MEET_LOG_PLATFORM = "Android";
    /**
     * As a date-format pattern, minutes without padding and two-digit seconds, so 75 seconds
     * renders as "1:15".
     */
    String M_SS = "m:ss";

    String FCPA = "FCPA";
    String FDAA = "FDAA";
    String FDDA = "FDDA";
    String TUPA = "TUPA";

    String MAA = "MAA";
    String MAM = "MAM";

    /**
     * A nested interface, itself implicitly public and static, holding module ids 0 to 4.
     */
    interface ModuleName {
        int PAGE_VIEW = 0;
        int LIVE_MEET_PAGE_VIEW = 1;
        int CHAT_FEED_PAGE = 2;
        int FLOW_PAGE = 3;
        int FLOW_FILE = 4;
    }
}
