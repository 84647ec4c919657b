package com.belrazo.meetsdk;

/**
 * One participant's video stream, which can be shown through a RenderViewGroup.
 */
public interface VideoTrack {
    /**
     * Width and height of the track, as reported by getVideoDimension and the dimension-changed
     * callback.
     */
    class VideoDimension {
        public int width;
        public int height;
    };

    /**
     * VideoTrackType represents a video track is local or remote.
     */
    enum VideoTrackType {
        Local ,
        Remote
    }

    /**
     * Quality levels in ascending order, from Low to HD.
     */
    enum VideoQuality {
        Low ,
        Standard,
        High,
        HD
    }

    /**
     * Shows this track in the given view at the requested quality.
     */
    void attach(RenderViewGroup renderViewGroup, VideoQuality videoQuality);

    /**
     * Stops showing this track in the given view.
     */
    void detach(RenderViewGroup renderViewGroup);

    /**
     * Get the video track owner.
     *
     * @return The reference to the participant who published this video track.
     */
    Participant getSender();

    /**
     * Get the video track type.
     *
     * @return
     *      {@code VideoTrackType.Local} If the video track is for local.
     *      {@code VideoTrackType.Remote} Otherwise.
     */
    VideoTrackType getType();

    /**
     * Check whether the video stuck. if the video stuck, you should detach this video track from the
     * <code>RenderViewGroup</code> and queue the user to do attach operation later.
     *
     * @return <code>true</code> if the video stuck,<code>false</code> otherwise.
     */
    boolean isVideoStuck();

    VideoDimension getVideoDimension();
}
