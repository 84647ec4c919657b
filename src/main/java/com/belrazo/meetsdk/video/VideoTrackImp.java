/*
 * Represents one participant's video stream and binds it to render views. attach records each
 * RenderViewGroup with its requested quality and asks the session's AVProvider, reached through
 * the MxVideoProviderImp, to render that participant's video into it. detach and cleanup withdraw
 * those requests. The participant, stuck flag, dimension and track type are pushed in through
 * setters and read back through the VideoTrack getters. setParticipant must run before attach or
 * detach, since both read the participant id first.
 */
package com.belrazo.meetsdk.video;

import android.view.ViewGroup;

import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.RenderViewGroup;
import com.belrazo.meetsdk.VideoTrack;
import com.belrazo.mxvideo.AVProvider;
import com.belrazo.util.Log;

import java.util.HashMap;

public class VideoTrackImp implements VideoTrack {
    private static final String logTag = "VideoTrackImp";

    private VideoTrackType trackType;
    private Participant participant;
    private boolean videoBlocked;
    private VideoDimension videoDimension;
    private MxVideoProviderImp videoProvider;
    /**
     * Keys are the only record of which views detach and cleanup must unrequest, so each view
     * appears at most once.
     */
    private HashMap<RenderViewGroup, VideoQuality> attachedViews;


    /**
     * Maps the SDK quality onto the AVProvider quality one to one; Low is the starting value, so
     * any constant not in the switch becomes Low.
     */
    private AVProvider.VideoQuality toAVProviderQuality(VideoQuality quality) {
        AVProvider.VideoQuality avVideoQuality = AVProvider.VideoQuality.Low;
        switch (quality) {
            case Low:
                avVideoQuality = AVProvider.VideoQuality.Low;
                break;
            case Standard:
                avVideoQuality = AVProvider.VideoQuality.Standard;
                break;
            case High:
                avVideoQuality = AVProvider.VideoQuality.High;
                break;
            case HD:
                avVideoQuality = AVProvider.VideoQuality.HD;
                break;
        }
        return avVideoQuality;
    }

    @Override
    public void attach(RenderViewGroup renderView, VideoQuality videoQuality) {
        if (renderView == null) {
            Log.e(logTag, "attach, view is null");
            return;
        }

        Log.d(logTag, "attach, rosterID=" + participant.getParticipantId() + " view=" + renderView);
        // A repeated attach is ignored even when the quality differs, so changing quality needs a
        // detach first.
        if (attachedViews.containsKey(renderView)) {
            Log.w(logTag, "attach, view already attached");
            return;
        }

        // Without a joined session nothing is recorded, so a later detach of this view reports it
        // as absent.
        if (videoProvider.getAvProvider() == null) {
            Log.e(logTag, "attach, has not joined session");
            return;
        }

        attachedViews.put(renderView, videoQuality);

        videoProvider.getAvProvider().requestVideo(participant.getParticipantId(), toAVProviderQuality(videoQuality), renderView, null);
    }

    /**
     * Unrequests video for every attached view, then resets the track and drops the provider, so
     * this instance cannot attach again. With no session joined it returns before touching any
     * state, the map included.
     */
    public void cleanup() {
        if (videoProvider.getAvProvider() == null) {
            Log.e(logTag, "cleanup, has not joined session");
            return;
        }

        for (ViewGroup view : attachedViews.keySet()) {
            videoProvider.getAvProvider().unRequestVideo(participant.getParticipantId(), view, null);
        }

        attachedViews.clear();

        participant = null;
        videoBlocked = false;
        videoDimension = new VideoDimension();
        videoProvider = null;
    }

    @Override
    public void detach(RenderViewGroup renderView) {
        if (renderView == null) {
            Log.e(logTag, "detach, view is null");
            return;
        }

        Log.d(logTag, "detach, rosterID=" + participant.getParticipantId() + " view=" + renderView);
        // Views never recorded by attach are rejected before the provider is touched.
        if (attachedViews.isEmpty() || !attachedViews.containsKey(renderView)) {
            Log.e(logTag, "detach, does not contain the view");
            return;
        }

        if (videoProvider.getAvProvider() == null) {
            Log.e(logTag, "detach, has not joined session");
            return;
        }

        videoProvider.getAvProvider().unRequestVideo(participant.getParticipantId(), renderView, null);

        // Reached only after unRequestVideo, so an early return on a missing AVProvider leaves the
        // view recorded.
        attachedViews.remove(renderView);
    }

    @Override
    public Participant getSender() {
        return participant;
    }


    @Override
    public VideoTrackType getType() {
        return trackType;
    }


    @Override
    public VideoDimension getVideoDimension() {
        return videoDimension;
    }

    @Override
    public boolean isVideoStuck() {
        return videoBlocked;
    }

    /**
     * Starts as a Local track with a 0x0 dimension and no views; the participant stays null until
     * setParticipant.
     */
    public VideoTrackImp(MxVideoProviderImp videoProvider) {
        this.videoProvider = videoProvider;
        this.trackType = VideoTrackType.Local;
        this.videoDimension = new VideoDimension();
        attachedViews = new HashMap<>();
        this.videoDimension.width = 0;
        this.videoDimension.height = 0;
    }

    public void setParticipant(Participant participant) {
        this.participant = participant;
    }

    public void setVideoBlocked(boolean videoBlocked) {
        this.videoBlocked = videoBlocked;
    }

    public void setVideoDimension(VideoDimension videoDimension) {
        this.videoDimension = videoDimension;
    }

    public void setVideoTrackType(VideoTrackType trackType) {
        this.trackType = trackType;
    }

    /**
     * Does nothing; attached views keep their current requests.
     */
    @Deprecated
    public void reattach() {
    }
}
