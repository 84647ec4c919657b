package com.belrazo.binder.sdk;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderObject;

/**
 * The customizations of the collaboration UI: its feature configuration, and the callbacks a host
 * app installs for user actions that go past a limit, meets ending, video state, location clicks,
 * recording URLs and failed shares. No callback is installed unless the host sets one, so each
 * getter may give null; the UI then does its default.
 */
public class MXUICustomizer {
    private static final MXUIFeatureCustomizeConfigure customizeUIConfig = new MXUIFeatureCustomizeConfigure();
    private static UserActionExceededCallback userActionExceededCallback;
    private static OnEndMeetListener onEndMeetListener;
    private static OnVideoStatusChangeListener onVideoStatusChangeListener;
    private static OnLocationClickCallback onLocationClickedCallback;
    private static OnRequestMeetRecordingUrlCallback onRequestMeetRecordingUrlCallback;
    private static ShareResourceCallback shareResourceCallback;
    private static boolean clipForceInvisible;
    private static BinderObject uploadBinder;
    private static BinderFolder uploadFolder;

    private MXUICustomizer() {
    }

    public static MXUIFeatureCustomizeConfigure getCustomizeUIConfig() {
        return customizeUIConfig;
    }

    public static UserActionExceededCallback getUserActionExceededCallback() {
        return userActionExceededCallback;
    }

    public static OnEndMeetListener getOnEndMeetListener() {
        return onEndMeetListener;
    }

    public static OnVideoStatusChangeListener getOnVideoStatusChangeListener() {
        return onVideoStatusChangeListener;
    }

    public static OnLocationClickCallback getOnLocationClickedCallback() {
        return onLocationClickedCallback;
    }

    public static OnRequestMeetRecordingUrlCallback getOnRequestMeetRecordingUrlCallback() {
        return onRequestMeetRecordingUrlCallback;
    }

    public static ShareResourceCallback getShareResourceCallback() {
        return shareResourceCallback;
    }

    /**
     * True when the host hides the clip (screen recording) button everywhere.
     */
    public static boolean isClipForceInvisible() {
        return clipForceInvisible;
    }

    /**
     * The binder and folder that files the host uploads go to, while the host's own file picker
     * takes over an upload.
     */
    public static void setResourceUploader(BinderObject binder, BinderFolder folder) {
        uploadBinder = binder;
        uploadFolder = folder;
    }
}
