/*
 * Declares the branding contract: string keys naming org tags, bit positions and bit masks for the
 * sources a page can be added from, and methods that read branding paths, tag values and flags.
 * Positions are small integers and each mask is 1 shifted left by its position, so any set of
 * allowed sources fits in one int.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.EntityBase;

public interface BrandingInteractor {

    /**
     * The string values don't always match the constant names: HAS_JOIN_BEFORE_HOST holds
     * Allow_Join_Before_Host and ENABLE_MEET_VOIP holds Show_Meet_Audio, so search by value when
     * tracing a key.
     */
    public static final String SHOW_NEW_BINDER = "Show_New_Binder";
    public static final String SHOW_NOTE_WATERMARK = "Show_Note_Watermark";
    public static final String NOTE_WATERMARK_IMAGE = "Note_Watermark_Image";
    public static final String SHOW_BINDER_OPTIONS = "Show_Binder_Options";
    public static final String SHOW_TODO = "Show_Todo";
    public static final String SHOW_SHARE = "Show_Share";
    public static final String SHOW_BINDER_NAME = "Show_Binder_Name";
    public static final String SHOW_BINDER_EMAIL_ADDRESS = "Show_Binder_Email_Address";
    public static final String SHOW_ADD_FILE = "Show_Add_File";
    public static final String SHOW_PRESENCE_INDICATOR = "Show_Presence_Indicator";
    public static final String HAS_JOIN_BEFORE_HOST = "Allow_Join_Before_Host";
    public static final String START_MEET_FROM_BINDER = "Start_Meet_From_Binder";
    public static final String JSON_ANDROID_ADD_FILE_OPTIONS = "JSON_Android_Add_File_Options";
    public static final String ALLOW_COPY_MOVE_TO_ANOTHER_BINDER = "Allow_CopyMove_AnotherBinder";
    public static final String SHOW_SEND_FEEDBACK = "Show_Send_Feedback";
    public static final String SHOW_APP_REVIEW = "Show_App_Review";
    public static final String ENABLE_MEET_TELEPHONY = "Enable_Meet_Telephony";
    public static final String ENABLE_MEET_VOIP = "Show_Meet_Audio";
    public static final String DISABLE_AUTO_JOIN_MEET_AUDIO = "Disable_Auto_Join_Meet_Audio";
    public static final String SHOW_MEET_SHARE_SCREEN = "Show_Meet_Share_Screen";
    public static final String SHOW_MEET_VIDEO = "Show_Meet_Video";
    public static final String SHOW_MEET_REMOTE_CONTROL = "Show_Meet_Remote_Control";
    public static final String SHOW_SCHEDULE_MEET = "Show_Schedule_Meet";
    public static final String SHOW_MEET_NOW = "Show_Meet_Now";

    /**
     * If set, all the branding page sources are allowed
     */
    public static final int ADD_PAGE_FROM_ALL_FEATURES = 0xFFFFF;

    /**
     * The following are internal app usage values for allowed sources of adding page
     */
    public static final int ADD_PAGE_FROM_NEW_PAGE = 0x00;
    /**
     * Positions run from 0x00 to 0x12 (0 to 18) with no gaps or repeats. They are shift counts,
     * not masks, so NEW_PAGE at 0 still gets a real bit, 1 << 0 = 1.
     */
    public static final int ADD_PAGE_FROM_GALLERY = 0x01;
    public static final int ADD_PAGE_FROM_CAMERA = 0x02;
    public static final int ADD_PAGE_FROM_WEB_NOTE = 0x03;
    public static final int ADD_PAGE_FROM_DESKTOP = 0x04;
    public static final int ADD_PAGE_FROM_BINDER_PAGE = 0x05;
    public static final int ADD_PAGE_FROM_ICLOUD_DRIVE = 0x06;
    public static final int ADD_PAGE_FROM_MORE = 0x07;
    public static final int ADD_PAGE_FROM_BOX = 0x08;
    public static final int ADD_PAGE_FROM_DROPBOX = 0x09;
    public static final int ADD_PAGE_FROM_EVERNOTE = 0x0a;
    public static final int ADD_PAGE_FROM_GOOGLE_DRIVE = 0x0b;
    public static final int ADD_PAGE_FROM_WEB_DAV = 0x0c;
    public static final int ADD_PAGE_FROM_WEB_CLIP = 0x0d;
    public static final int ADD_PAGE_FROM_LOCATION = 0x0e;
    public static final int ADD_PAGE_FROM_ONEDRIVE = 0x0f;
    public static final int ADD_PAGE_FROM_CLIP = 0x10;
    public static final int ADD_PAGE_FROM_LOCAL_CONTACT = 0x11;
    public static final int ADD_PAGE_FROM_LOCAL_SD = 0x12;

    /**
     * These values are defined in branding for enabling the feature of adding page
     */
    public static final int ADD_PAGE_FROM_NEW_PAGE_FEATURE = 1 << ADD_PAGE_FROM_NEW_PAGE;
    /**
     * Masks are combined with | and tested with &: gallery | camera = 2 | 4 = 6, so (6 &
     * ADD_PAGE_FROM_CAMERA_FEATURE) != 0 while (6 & ADD_PAGE_FROM_BOX_FEATURE) is 0.
     * ADD_PAGE_FROM_ALL_FEATURES, 0xFFFFF, sets bits 0 to 19 and so covers every mask here.
     */
    public static final int ADD_PAGE_FROM_GALLERY_FEATURE = 1 << ADD_PAGE_FROM_GALLERY;
    public static final int ADD_PAGE_FROM_CAMERA_FEATURE = 1 << ADD_PAGE_FROM_CAMERA;
    public static final int ADD_PAGE_FROM_WEB_NOTE_FEATURE = 1 << ADD_PAGE_FROM_WEB_NOTE;
    public static final int ADD_PAGE_FROM_DESKTOP_FEATURE = 1 << ADD_PAGE_FROM_DESKTOP;
    public static final int ADD_PAGE_FROM_BINDER_PAGE_FEATURE = 1 << ADD_PAGE_FROM_BINDER_PAGE;
    public static final int ADD_PAGE_FROM_ICLOUD_DRIVE_FEATURE = 1 << ADD_PAGE_FROM_ICLOUD_DRIVE;
    public static final int ADD_PAGE_FROM_MORE_FEATURE = 1 << ADD_PAGE_FROM_MORE;
    public static final int ADD_PAGE_FROM_BOX_FEATURE = 1 << ADD_PAGE_FROM_BOX;
    public static final int ADD_PAGE_FROM_DROPBOX_FEATURE = 1 << ADD_PAGE_FROM_DROPBOX;
    public static final int ADD_PAGE_FROM_EVERNOTE_FEATURE = 1 << ADD_PAGE_FROM_EVERNOTE;
    public static final int ADD_PAGE_FROM_GOOGLE_DRIVE_FEATURE = 1 << ADD_PAGE_FROM_GOOGLE_DRIVE;
    public static final int ADD_PAGE_FROM_WEB_DAV_FEATURE = 1 << ADD_PAGE_FROM_WEB_DAV;
    public static final int ADD_PAGE_FROM_WEB_CLIP_FEATURE = 1 << ADD_PAGE_FROM_WEB_CLIP;
    public static final int ADD_PAGE_FROM_LOCATION_FEATURE = 1 << ADD_PAGE_FROM_LOCATION;
    public static final int ADD_PAGE_FROM_ONEDRIVE_FEATURE = 1 << ADD_PAGE_FROM_ONEDRIVE;
    public static final int ADD_PAGE_FROM_CLIP_FEATURE = 1 << ADD_PAGE_FROM_CLIP;
    public static final int ADD_PAGE_FROM_LOCAL_CONTACT_FEATURE = 1 << ADD_PAGE_FROM_LOCAL_CONTACT;
    /**
     * The highest mask is 1 << 18 = 262144, well inside int range and clear of the sign bit.
     */
    public static final int ADD_PAGE_FROM_LOCAL_SD_FEATURE = 1 << ADD_PAGE_FROM_LOCAL_SD;

    /**
     * In the implementation shown, this drops the cached tags so the next lookup reads them again.
     */
    void cleanup();

    /**
     * Get branding path of binder cover image
     */
    String getBrandingBinderCoverPath();

    /**
     * Get branding path of the recording water mark
     */
    String getBrandingClipWaterMarkPath();

    /**
     * Asynchronous: the path reaches the listener instead of being returned.
     */
    void getDefaultBrandingCoverPath(EntityBase.OnDownloadListener callback);

    /**
     * Typed lookup that returns the fallback when the key is missing or its value can't be read as
     * that type.
     */
    int getTagValue(String key, int defaultValue);

    String getTagValue(String key, String defaultValue);

    /**
     * Check if the app is branded or not
     * @return
     *          true if it's branded
     */
    boolean hasBranding();

    /**
     * Check if we need to hide the logo or not
     * @return
     *          true if the logo should be hidden
     */
    boolean isHideBelrazoLogo();
}
