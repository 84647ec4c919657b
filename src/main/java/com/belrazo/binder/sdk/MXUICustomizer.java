package com.belrazo.binder.sdk;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;

/**
 * Holds what the host app customizes in the SDK's screens: its callbacks, which stay unset (null)
 * until the host sets them, and the place that files the host adds are uploaded to.
 */
public class MXUICustomizer {
    private static UserActionExceededCallback sUserActionExceededCallback;
    private static ShareResourceCallback sShareResourceCallback;
    private static OnVideoStatusChangeListener sOnVideoStatusChangeListener;
    private static OnReInviteToMeetCallback sReInviteToMeetCallback;
    private static OnEndMeetListener sOnEndMeetListener;
    private static OnRequestMeetRecordingUrlCallback sOnRequestMeetRecordingUrlCallback;
    private static OnLocationClickCallback sOnLocationClickedCallback;
    private static OnHeaderBarHeightChangedCallback sOnHeaderBarHeightChangedCallback;
    private static boolean sClipForceInvisible;
    private static BinderObject sUploadBinder;
    private static BinderFolder sUploadFolder;

    public static MXUIFeatureCustomizeConfigure getCustomizeUIConfig() {
        return MXUIFeatureCustomizeConfigure.getInstance();
    }

    public static UserActionExceededCallback getUserActionExceededCallback() {
        return sUserActionExceededCallback;
    }

    public static void setUserActionExceededCallback(UserActionExceededCallback callback) {
        sUserActionExceededCallback = callback;
    }

    public static ShareResourceCallback getShareResourceCallback() {
        return sShareResourceCallback;
    }

    public static void setShareResourceCallback(ShareResourceCallback callback) {
        sShareResourceCallback = callback;
    }

    public static OnVideoStatusChangeListener getOnVideoStatusChangeListener() {
        return sOnVideoStatusChangeListener;
    }

    public static void setOnVideoStatusChangeListener(OnVideoStatusChangeListener listener) {
        sOnVideoStatusChangeListener = listener;
    }

    public static OnReInviteToMeetCallback getReInviteToMeetCallback() {
        return sReInviteToMeetCallback;
    }

    public static void setReInviteToMeetCallback(OnReInviteToMeetCallback callback) {
        sReInviteToMeetCallback = callback;
    }

    public static OnEndMeetListener getOnEndMeetListener() {
        return sOnEndMeetListener;
    }

    public static void setOnEndMeetListener(OnEndMeetListener listener) {
        sOnEndMeetListener = listener;
    }

    public static OnRequestMeetRecordingUrlCallback getOnRequestMeetRecordingUrlCallback() {
        return sOnRequestMeetRecordingUrlCallback;
    }

    public static void setOnRequestMeetRecordingUrlCallback(OnRequestMeetRecordingUrlCallback callback) {
        sOnRequestMeetRecordingUrlCallback = callback;
    }

    public static OnLocationClickCallback getOnLocationClickedCallback() {
        return sOnLocationClickedCallback;
    }

    public static void setOnLocationClickedCallback(OnLocationClickCallback callback) {
        sOnLocationClickedCallback = callback;
    }

    public static OnHeaderBarHeightChangedCallback getOnHeaderBarHeightChangedCallback() {
        return sOnHeaderBarHeightChangedCallback;
    }

    public static void setOnHeaderBarHeightChangedCallback(OnHeaderBarHeightChangedCallback callback) {
        sOnHeaderBarHeightChangedCallback = callback;
    }

    /**
     * True when the host hides the clip (screen recording) action everywhere.
     */
    public static boolean isClipForceInvisible() {
        return sClipForceInvisible;
    }

    public static void setClipForceInvisible(boolean invisible) {
        sClipForceInvisible = invisible;
    }

    /**
     * The chat (and folder, null for its top) that files picked by the host's own file action go
     * to; a null binder clears it.
     */
    public static void setResourceUploader(BinderObject binder, BinderFolder folder) {
        sUploadBinder = binder;
        sUploadFolder = binder == null ? null : folder;
    }
}
