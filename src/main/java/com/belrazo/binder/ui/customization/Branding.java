package com.belrazo.binder.ui.customization;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.BrandingInteractor;
import com.belrazo.binder.model.interactor.BrandingInteractorImpl;

/**
 * The features an organization's branding turns on or off, read from the org's tags: to-dos,
 * meet telephony, VoIP, video and screen share, presence, copying to another binder and the
 * clip watermark. A missing tag keeps the feature's default; "1" is on, "0" off.
 */
public class Branding {
    private static final Branding INSTANCE = new Branding();

    private BrandingInteractor interactor;

    private Branding() {
    }

    public static Branding getInstance() {
        return INSTANCE;
    }

    private synchronized BrandingInteractor interactor() {
        if (interactor == null) {
            interactor = new BrandingInteractorImpl();
        }
        return interactor;
    }

    private boolean tag(String key, boolean defaultValue) {
        return "1".equals(interactor().getTagValue(key, defaultValue ? "1" : "0"));
    }

    public boolean hasTodo() {
        return tag(BrandingInteractor.SHOW_TODO, true);
    }

    public boolean hasMeetTelephony() {
        return tag(BrandingInteractor.ENABLE_MEET_TELEPHONY, true);
    }

    public boolean hasMeetVoIP() {
        return tag(BrandingInteractor.ENABLE_MEET_VOIP, true);
    }

    public boolean hasMeetVideo() {
        return tag(BrandingInteractor.SHOW_MEET_VIDEO, true);
    }

    public boolean hasScreenShare() {
        return tag(BrandingInteractor.SHOW_MEET_SHARE_SCREEN, true);
    }

    public boolean disableAutoJoinMeetAudio() {
        return tag(BrandingInteractor.DISABLE_AUTO_JOIN_MEET_AUDIO, false);
    }

    public boolean hasOnLineIndicator() {
        return tag(BrandingInteractor.SHOW_PRESENCE_INDICATOR, true);
    }

    public boolean hasCopyMoveToAnotherBinder() {
        return tag(BrandingInteractor.ALLOW_COPY_MOVE_TO_ANOTHER_BINDER, true);
    }

    public boolean hasClipWatermark() {
        return tag(BrandingInteractor.SHOW_NOTE_WATERMARK, true);
    }

    public boolean hasClipWatermarkImage() {
        return tag(BrandingInteractor.NOTE_WATERMARK_IMAGE, false);
    }

    public String getClipWatermarkImagePath() {
        return interactor().getBrandingClipWaterMarkPath();
    }

    /**
     * The org's default binder cover, downloaded; the listener gets its local path.
     */
    public void getDefaultBrandingCoverPath(EntityBase.OnDownloadListener listener) {
        interactor().getDefaultBrandingCoverPath(listener);
    }

    /**
     * Drops the tags read for the last user.
     */
    public synchronized void cleanup() {
        if (interactor != null) {
            interactor.cleanup();
        }
    }
}
