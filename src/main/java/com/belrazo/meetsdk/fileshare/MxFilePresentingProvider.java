/*
 * Declares the internal side of file presenting. Its provider can start sharing from many sources
 * (binder files, agent folders, URLs, web notes, videos, whiteboards, geo locations, an existing
 * file or a given page), delete the current page, and take laser pointer and presenter changes.
 * Asynchronous operations report through ApiCallback. Two nested listener interfaces carry
 * annotation UI requests and the end of presenting back to the caller.
 */
package com.belrazo.meetsdk.fileshare;

import android.graphics.RectF;
import android.graphics.Typeface;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.ui.annotation.model.ShapeDrawStyle;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.FilePresentingProvider;
import com.belrazo.meetsdk.share.SharingPageFragment;

import java.util.List;
import java.util.Map;

/**
 * <p>
 * MxFilePresentingProvider is the specification of MeetSDK file presenting provider
 * </p>
 */
public interface MxFilePresentingProvider extends FilePresentingProvider {

    void cleanup();

    /**
     * The outcome arrives as a Boolean through the callback, not as a return value.
     */
    void deleteCurrentPage(ApiCallback<Boolean> callback);

    /**
     * With Void as the type argument, completion carries no result value; the same holds for every
     * share method here.
     */
    void endShare(ApiCallback<Void> callback);

    ViewGroup getPresentingView();

    void init();

    boolean isSharingStarted();

    /**
     * Pointer updates are keyed by user id, and a clear takes only that id.
     */
    void notifyLaserPointerCleared(String uid);

    void notifyLaserPointerMoved(String uid, long x, long y);

    void onPresenterChanged();

    void onSharingFragmentCreated(SharingPageFragment fragment);

    void onSharingFragmentDestroyed(SharingPageFragment fragment);

    void setLifecycleListener(OnLifecycleEventListener listener);

    void setOnIFilePresentingEventListener(OnInternalFilePresentingEventListener listener);

    void shareAgentFiles(XeAgent xeAgent, Entry folder, ApiCallback<Void> callback);

    void shareBinderFiles(String accessToken, List<BinderFile> binderFiles, ApiCallback<Void> callback);

    void shareExistedFile(ApiCallback<Void> callback);

    /**
     * Longitude and latitude are typed long, not floating point.
     */
    void shareGeoLocation(String title, String address, long longitude, long latitude, String url, Map<String, String> attributes, ApiCallback<Void> callback);

    void shareUrlFile(String url, String title, ApiCallback<Void> callback);

    void shareVideoFile(String videoUrl, String thumbnailUrl, long width, long height, String displayName, String mimeType, long length, ApiCallback<Void> callback);

    void shareWebNote(String url, String title, ApiCallback<Void> callback);

    void shareWhiteBoard(long width, long height, String title, ApiCallback<Void> callback);

    void startShareWithPage(BinderPage binderPage, ApiCallback<Void> callback);


    /**
     * Each callback except onSharingPageSwitched receives the provider, so one listener can serve
     * more than one provider.
     */
    interface OnInternalFilePresentingEventListener {
        /**
         * Notify an audio-bubble created
         *
         * @param provider    provider of the annotation
         * @param annotation  created annotation
         */
        void onCreateAudioBubble(FilePresentingProvider provider, Object annotation);

        /**
         * Notify an audio-bubble edited
         *
         * @param provider    provider of the annotation
         * @param annotation  new annotation object
         */
        void onEditAudioBubble(FilePresentingProvider provider, Object annotation);

        void onEditSignature(FilePresentingProvider provider);

        void onHideSelectContextMenu(FilePresentingProvider provider);

        void onHideTextStyleSelectView(FilePresentingProvider provider);

        void onPickImage(FilePresentingProvider provider);

        /**
         * Notify that the sharing page switched
         */
        void onSharingPageSwitched();

        void onShowBubblePlayIndicator(FilePresentingProvider provider, boolean show, RectF rect);

        /**
         * textSize and textColor are boxed Integer, so unlike the float arguments they can be
         * null.
         */
        void onShowBubbleText(FilePresentingProvider provider, String text, float x, float y,
                              Integer textSize, float textRotation, Integer textColor,
                              float bgRotation, Typeface font);

        /**
         * The rectangle, draw style and sticker flag come together in one call.
         */
        void onShowSelectContextMenu(FilePresentingProvider provider, RectF rect,
                                     ShapeDrawStyle style, boolean sticker);

        void onShowTextStyleSelectView(FilePresentingProvider provider);
    }

    /**
     * Kept apart from the event listener above and set through its own method,
     * setLifecycleListener.
     */
    interface OnLifecycleEventListener {
        /**
         * Notify that file presenting has stopped
         */
        void onFilePresentingStopped();
    }
}
