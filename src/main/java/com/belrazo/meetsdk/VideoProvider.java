package com.belrazo.meetsdk;

import java.util.List;

/**
 * Video for a session: camera capture, the video tracks of participants, and the spotlight.
 */
public interface VideoProvider {
    /**
     * Video size levels 0 to 3, from smallest to largest.
     */
    int MX_VIDEOSIZE_90P = 0;
    int MX_VIDEOSIZE_180P = 1;
    int MX_VIDEOSIZE_360P = 2;
    int MX_VIDEOSIZE_720P = 3;


    /**
     * Callbacks for the video connection state and for changes to tracks.
     */
    interface OnVideoEventListener {
        void onVideoConnecting(VideoProvider videoProvider);

        void onVideoConnected(VideoProvider videoProvider);

        /**
         * The error gives the reason the video disconnected.
         */
        void onVideoDisconnected(VideoProvider videoProvider, SessionError error);
        /**
         *
         * @param videoProvider
         * @param videoTrack
         *            new active speaker video track. is null for stop.
         */
        void onActiveSpeakerVideoTrackChanged(VideoProvider videoProvider,
                                              VideoTrack videoTrack);

        /**
         * <p>
         * Called when the video track is added, in this callback, if you want to render this
         * <code>videoTrack</code> in your UI, you should attach it to a <code>RenderViewGroup</code> first.
         * The <code>RenderViewGroup</code> can be an instance of <code>VideoRenderViewGroup</code> or
         * an instance of <code>GLSLRenderViewGroup</code>. Just see the followed sample code:
         * <pre>
         * <code>
         *@Override
         *public void onVideoTrackAdded(VideoProvider videoProvider, VideoTrack videoTrack) {
         *    // Add the video track to the collection.
         *    mVideoTrackToViews.put(videoTrack, null);
         *    // If only need to show the active speaker, reture here.
         *    if (!mIsShowMutipleVideo) {
         *        return;
         *    }
         *    // Create RenderViewGroup
         *    RenderViewGroup renderView = new VideoRenderViewGroup(context);
         *    // DO NOT forget to show the RenderViewGroup in UI here!!!
         *    addRenderViewGroupInUI(renderView);
         *    // Update the collection.
         *    mVideoTrackToViews.put(videoTrack, renderView);
         *    // Start to attach this video track to RenderViewGroup.
         *    videoTrack.attach(renderView, VideoTrack.VideoQuality.HD);
         *}
         * </code>
         * </pre>
         * </p>
         *
         * @param provider The VideoProvider instance.
         * @param track    The added VideoTrack instance.
         */
        void onVideoTrackAdded(VideoProvider provider, VideoTrack track);
        /**
         * After a track is removed, any RenderViewGroup that was attached for it should be
         * detached.
         */
        void onVideoTrackRemoved(VideoProvider videoProvider, VideoTrack videoTrack);
        /**
         * The new dimension of the track is passed in, so the caller does not need to call
         * getVideoDimension.
         */
        void onVideoTrackDimensionChanged(VideoProvider videoProvider, VideoTrack videoTrack,
                                         VideoTrack.VideoDimension videoDimension);
        /**
         * Tells the listener that the video stuck status changed for one video track.
         * @param videoProvider The VideoProvider instance.
         * @param videoTrack The video track.
         * @param isStuck Whether the video stuck or not.
         */
        void onVideoTrackStuckStatusChanged(VideoProvider videoProvider,
                                              VideoTrack videoTrack, boolean isStuck);

        /**
         * The track is null when the spotlight stops, matching setSpotlightVideoTrack(null).
         */
        void onSpotlightVideoTrackChanged(VideoProvider videoProvider,
                                          VideoTrack videoTrack);
    }

    /**
     * Camera capture for the local video.
     */
    CameraCapture getCameraCapture();

    /**
     * Leaves video; the result is reported through the callback.
     */
    void quitVideo(ApiCallback<Void> callback);

    /**
     * Get the tracks of all participants that have been attached.
     *
     * @return the all video tracks that have been attached.
     */
    List<VideoTrack> getVideoTracks();

    /**
     * Get the video track that has been spotlighted.
     *
     * @return the video track that has been spotlighted or null if not.
     */
    VideoTrack getSpotlightVideoTrack();

    /**
     * Spotlight the video track to let the other sdks to know the host has a spotlighted participant.
     *
     * @param videoTack the video track to spotlight or null to stop spotlight.
     * @param callback  the ApiCallback instance.
     */
    void setSpotlightVideoTrack(VideoTrack videoTack, ApiCallback<Void> callback);
}
