/*
 * Shows one full-size active video with a strip of thumbnails over it, and keeps both in step with
 * the callbacks of the meeting's video provider. Each added track becomes an MXVideoRoster that is
 * stored in videoRosters under its participant id and then passed to the thumbs and active views.
 * Each removed track drops that roster and, when needed, picks a new active one. activeLockState
 * decides whether active-speaker events may change the main video. Video is attached by looking up
 * the roster's track and binding it to a new RenderViewGroup inside a surface container, and
 * detached in the reverse order. setOwnerView puts this view into a parent, and setVideoWindowMode
 * switches between normal and presenting layouts.
 */
package com.belrazo.binder.ui.meet.video.main;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.belrazo.binder.model.entity.SessionRoster;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.video.E_AVVideoWindowMode;
import com.belrazo.binder.ui.meet.video.MXVideoRoster;
import com.belrazo.binder.ui.meet.video.thumbs.MXVideoThumbsContainerView;
import com.belrazo.meetsdk.RenderViewGroup;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.meetsdk.VideoProvider;
import com.belrazo.meetsdk.VideoTrack;
import com.belrazo.meetsdk.video.MxVideoProvider;
import com.belrazo.util.Log;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Acts as the listener for the active view's switch-back button, for thumbnail show, hide and tap
 * events, and for all track events from the video provider.
 */
public class MXMainScreenView extends FrameLayout implements MXVideoActiveView.OnSwitchBackToActiveSpeaker, MXVideoThumbsContainerView.OnThumbsListener,
        VideoProvider.OnVideoEventListener {
    private static final String logTag = MXMainScreenView.class.getSimpleName();
    private int viewState;

    /**
     * Parent that setOwnerView adds this view to; releaseView and a later setOwnerView remove the
     * view from it again.
     */
    private ViewGroup ownerView;//parent
    /**
     * Pixel gap kept between the thumbs strip and the bottom edge in onLayout; it is replaced by
     * onUIContainerChanged and ignored (treated as 0) in presenting mode.
     */
    private int thumbsBottomMargin = 20;

    private MXVideoActiveView activeView;
    private MXVideoThumbsContainerView thumbsView;
    /**
     * Presenting mode hides the active view and shows only thumbnails; normal mode shows both on a
     * black background.
     */
    private E_AVVideoWindowMode videoWindowMode = E_AVVideoWindowMode.kAVVideoWindowModeNormal;

    //lock status of active video. 0-lock by self, 1-unlock, 2-lock by presenter
    private int activeLockState = 1;
    /**
     * Only rosters other than the local one are stored here; restoreActiveVideo prefers this
     * roster, and removeVideoRoster clears it when that roster leaves.
     */
    private MXVideoRoster activeSpeakerRoster = null;//latest roster from onActiveSpeaker;
    private int deviceRotation;
    /**
     * Keyed by participant id; every provider callback looks its sender up here and ignores ids
     * that are not present, so duplicate adds and unknown removals do nothing.
     */
    private HashMap<String, MXVideoRoster> videoRosters = new HashMap<>();

    /**
     * The child views are built here, but no roster exists until onVideoTrackAdded runs, so both
     * children start hidden.
     */
    public MXMainScreenView(Context context) {
        super(context);

        initThumbsView();
        viewState = 0;
    }

    /**
     * Returns early when the state has not changed. The active view's progress bar follows the
     * blocked flag only when this roster is the active one, while the thumbnail is always
     * refreshed.
     */
    private void setRosterVideoBlocked(MXVideoRoster videoRoster, boolean isBlocked) {
        Log.d(logTag, "setRosterVideo roster=" + videoRoster.toString() + " isBlocked=" + isBlocked);

        if (videoRoster.isVideoBlocked() == isBlocked) {
            Log.w(logTag, "setRosterVideo nothging changed!");
            return;
        }

        videoRoster.setVideoBlocked(isBlocked);
        if (null != activeView) {
            if (activeView.isSameRoster(videoRoster)) {
                activeView.showProgressingBar(isBlocked);
            }
        }
        thumbsView.updateVideoRoster(videoRoster);
    }

    /**
     * The active view gets the updated roster when it shows this roster or has none yet; the
     * thumbnail is updated in either case.
     */
    private void updateVideoRoster(MXVideoRoster videoRoster) {
        Log.d(logTag, "updateVideoRoster roster=" + videoRoster);
        if (isSameOrNoActiveRoster(videoRoster))
            activeView.setActivRoster(videoRoster);
        thumbsView.updateVideoRoster(videoRoster);
    }

    /**
     * True when there is no active roster or the roster matches the active one; addVideoRoster
     * uses this so that the first roster to arrive becomes the active one.
     */
    private boolean isSameOrNoActiveRoster(MXVideoRoster videoRoster) {
        if (activeView.getActiveRoster() == null)
            return true;
        else if (activeView.isSameRoster(videoRoster))
            return true;
        return false;
    }

    /**
     * Removes a roster from the thumbnails, and if it was the active one (or none is active),
     * clears any lock on the active view, picks a replacement through restoreActiveVideo and
     * resets the state to unlocked.
     */
    private void removeVideoRoster(MXVideoRoster videoRoster) {
        Log.d(logTag, "removeVideoRoster roster=" + videoRoster.toString());

        // Cleared first so that restoreActiveVideo cannot pick the roster that is leaving.
        if (null != activeSpeakerRoster && activeSpeakerRoster.equals(videoRoster))
            activeSpeakerRoster = null;

        thumbsView.removeVideoRoster(videoRoster);
        MXVideoRoster activeRoster = activeView.getActiveRoster();
        if (activeRoster == null || activeRoster.equals(videoRoster)) {
            if (activeLockState == 0) {
                activeView.unlockActiveVideoBySelf();
            }
            if (activeLockState == 2) {
                activeView.unlockActiveVideoByPresenter();
            }

            restoreActiveVideo();
            activeLockState = 1;
        }

        // In normal mode a single roster is already shown full size, so the strip hides at 1 or
        // fewer; in presenting mode it hides only when no roster is left. For example, removing
        // one of 2 rosters in normal mode leaves 1, which hides the strip.
        if (thumbsView.rosterNum() <= 1 && videoWindowMode != E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
            thumbsView.setVisibility(View.GONE);
        }

        if (thumbsView.rosterNum() < 1 && videoWindowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
            thumbsView.setVisibility(View.GONE);
        }

    }

    /**
     * A null roster means the spotlight has ended; the lock is released and the speaker restored
     * only if the presenter holds it (state 2). A non-null roster replaces any lock set by a local
     * tap with a presenter lock and switches to that roster.
     */
    private void setSpotlightRoster(MXVideoRoster spotlightroster) {
        if (null == spotlightroster) {
            if (activeLockState == 2) {
                activeView.unlockActiveVideoByPresenter();
                activeLockState = 1;
                Log.d(logTag, "OnSetSpotlightRoster unlock spotlightroster");

                restoreActiveVideo();
            }
        } else {
            if (activeLockState == 0) {
                activeView.unlockActiveVideoBySelf();
            }

            activeView.lockActiveVideoByPresenter();
            activeLockState = 2;

            switchActiveVideo(spotlightroster);
            Log.d(logTag, "OnSetSpotlightRoster spotlightroster and roster is " + spotlightroster.toString());
        }
    }

    /**
     * A null roster is ignored, and video is re-requested only when the roster differs from the
     * current active one, so repeated speaker events do not restart the HD stream.
     */
    private void switchActiveVideo(MXVideoRoster roster) {
        if (roster == null)
            return;
        Log.d(logTag, "switchActiveVideo tap roster=" + roster.toString() + " mVideoWindowMode=" + videoWindowMode);

        if (!activeView.isSameRoster(roster))
            setActiveRoster(roster);
        else
            Log.d(logTag, "switchActiveVideo Same roster, skip");
    }

    /**
     * The order matters: unrequestActiveVideo reads the active roster from activeView, so the old
     * render must be detached before the swap. Then the old roster loses its active flag, both
     * thumbnails are refreshed, and HD video is requested for the new roster, which turns the
     * progress bar back on.
     */
    private void setActiveRoster(MXVideoRoster roster) {
        unrequestActiveVideo();
        MXVideoRoster oldRoster = activeView.getActiveRoster();
        activeView.setActivRoster(roster);
        if (null != oldRoster)
            oldRoster.setActiveUser(false);
        thumbsView.updateVideoRoster(oldRoster);
        thumbsView.updateVideoRoster(roster);
        activeView.showProgressingBar(false);
        requestActiveVideo();
    }

    /**
     * Searches the provider's tracks one by one for a sender whose participant id equals the
     * roster id. It returns null when the provider is missing, when there are no tracks, or when
     * nothing matches, and callers then skip the attach or detach.
     */
    private VideoTrack getVideoTrack(MXVideoRoster roster) {
        VideoTrack videoTrack = null;
        MxVideoProvider videoProvider = LiveMeetManager.getInst().getVideoProvider();
        if (videoProvider == null) {
            Log.e(logTag, "Video not joined, get video track failed!");
            return videoTrack;
        }
        if (LiveMeetManager.getInst().getVideoProvider() != null) {
            Collection<VideoTrack> videoTracks = LiveMeetManager.getInst().getVideoProvider().getVideoTracks();
            if (videoTracks == null)
                return null;
            Iterator<VideoTrack> videoTrackIterator = videoTracks.iterator();
            while (videoTrackIterator.hasNext()) {
                VideoTrack track = videoTrackIterator.next();

                if (track.getSender().getParticipantId().equals(roster.getRosterId())) {
                    videoTrack = track;
                    break;
                }
            }
        }

        if (null == videoTrack)
            Log.w(logTag, "getVideoTrack, can not get the video track!");
        return videoTrack;
    }

    /**
     * A remote speaker is recorded even while the view is locked, so that a later restore can go
     * to them; the view switches only when unlocked (state 1) and never to the local roster.
     */
    public void onActiveSpeaker(MXVideoRoster roster) {
        if (null != roster)
            Log.d(logTag, "onActiveSpeaker roster=" + roster.toString());
        else {
            Log.d(logTag, "onActiveSpeaker roster=null");
            return;
        }
        if (!roster.isMyRoster())
            activeSpeakerRoster = roster;

        if (activeLockState != 1)
            return;
        if (null != roster && !roster.isMyRoster())
            switchActiveVideo(roster);
    }

    /**
     * Maps the track's sender to its stored roster and hands it to onActiveSpeaker; senders not in
     * videoRosters are ignored.
     */
    @Override
    public void onActiveSpeakerVideoTrackChanged(VideoProvider videoProvider, VideoTrack videoTrack) {
        SessionRoster sessionRoster = (SessionRoster) videoTrack.getSender();

        Log.d(logTag, "onActiveSpeakerTrackChanged, rosterID=" + sessionRoster.getParticipantId() + " name=" + sessionRoster.getName());

        if (!videoRosters.containsKey(sessionRoster.getParticipantId())) {
            Log.w(logTag, "onActiveSpeakerTrackChanged, does not contain this video roster");
            return;
        }

        MXVideoRoster videoRoster = videoRosters.get(sessionRoster.getParticipantId());

        onActiveSpeaker(videoRoster);
    }

    /**
     * Runs when a thumbnail becomes visible. If the item still holds a render from the roster it
     * showed before, that render is detached first. Low-quality video is then attached only when
     * no render remains, and the surface is put on top so it draws over the active video's
     * surface. Rosters whose video is stopped lose their render and their progress bar.
     */
    @Override
    public void onItemDisplay(MXVideoThumbItem item) {
        if (null == item)
            return;
        RenderViewGroup renderView = item.getSurfaceContainer().getRenderView();
        MXVideoRoster roster = item.getRoster();
        MXVideoRoster renderRoster = item.getLastRoster();

        Log.d(logTag, "onItemDisplay renderView=" + renderView);

        if (roster != null) {
            if (roster.isVideoStarted()) {
                if (renderView != null && renderRoster != null) {
                    Log.d(logTag, "onItemDisplay, need unrequest video,roster=" + renderRoster);
                    unrequestSourceVideo(renderRoster, item.getSurfaceContainer());
                    item.resetLastRoster();
                }

                if (item.getSurfaceContainer().getRenderView() == null) {
                    Log.d(logTag, "onItemDisplay, need request video,rosterId=" + roster.getRosterId());
                    requestSourceVideo(roster, VideoTrack.VideoQuality.Low, item.getSurfaceContainer());
                    item.getSurfaceContainer().setZOrderOnTop(true);
                }

                item.showProgressingBar(roster.isVideoBlocked());
            } else {
                if (renderView != null) {
                    Log.d(logTag, "onItemDisplay, need unrequest video,roster=" + renderRoster);
                    unrequestSourceVideo(roster, item.getSurfaceContainer());
                }
                item.showProgressingBar(false);
            }
        }
    }

    /**
     * Detaches the thumbnail's video when it scrolls out of view; items without a render, or
     * without a roster id, are left alone.
     */
    @Override
    public void onItemHidden(MXVideoThumbItem item) {
        Log.d(logTag, "onItemHidden item=" + item);

        if (item == null) {
            return;
        }

        RenderViewGroup renderView = item.getSurfaceContainer().getRenderView();
        if (renderView == null) {
            Log.w(logTag, "onItemHidden No render");
            return;
        }

        MXVideoRoster roster = item.getRoster();

        Log.d(logTag, "onItemHidden renderHandle=" + renderView + " roster=" + roster);

        if (null != roster && null != roster.getRosterId()) {
            Log.d(logTag, "onItemHidden unrequest sourceVideo");
            unrequestSourceVideo(roster, item.getSurfaceContainer());
        }
        Log.d(logTag, "onItemHidden end");
    }

    /**
     * Taps are ignored while a spotlight lock is held and in presenting mode. Otherwise the tapped
     * roster becomes active and is locked by the local user (state 0), so that active-speaker
     * events stop moving it until onSwitchBackToActiveSpeaker or removeVideoRoster unlocks it.
     */
    @Override
    public void onItemSingleTap(MXVideoRoster videoRoster) {
        if (activeLockState == 2) { //spotlight
            return;
        }

        if (videoWindowMode != E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
            switchActiveVideo(videoRoster);
            if (null != activeView)
                activeView.lockActiveVideoBySelf();
            activeLockState = 0;
        }
    }

    /**
     * The active view fills the whole area. The thumbs strip sits at the bottom, centred when it
     * is expanded with a non-zero width or when presenting, and right-aligned otherwise. Example:
     * width 1080, thumbWidth 600 and centred gives left 240 and right 840; height 1920,
     * thumbHeight 200 and margin 20 gives top 1700 and bottom 1900.
     */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Log.d(logTag, "onLayout changed=" + changed + " left=" + left + " top=" + top + " right=" + right + " bottom=" + bottom);
        int realWidth = right - left;
        int realHeight = bottom - top;

        int thumbWidth = thumbsView.getExpectedWidth(realWidth);
        int bottomMargin = thumbsBottomMargin;

        if (activeView != null)
            activeView.layout(0, 0, realWidth, realHeight);

        int thumbHeight = thumbsView.getExpectedHeight();

        if ((thumbWidth != 0 && thumbsView.getViewMode() == MXVideoThumbsContainerView.E_ThumbsViewMode.EXPAND_MODE)
                || videoWindowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
            int theLeft = (realWidth - thumbWidth) / 2;
            if (videoWindowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting)
                bottomMargin = 0;
            thumbsView.layout(theLeft, realHeight - thumbHeight - bottomMargin, theLeft + thumbWidth, realHeight - bottomMargin);

        } else {
            thumbsView.layout(realWidth - thumbWidth, realHeight - thumbHeight - bottomMargin, realWidth, realHeight - bottomMargin);
        }
    }

    /**
     * Outside normal mode the view sizes itself to the thumbs strip's expected size and measures
     * only the strip, since the active view is hidden then.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (videoWindowMode == E_AVVideoWindowMode.kAVVideoWindowModeNormal)
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        else {
            setMeasuredDimension(thumbsView.getExpectedWidth(MeasureSpec.getSize(widthMeasureSpec)), thumbsView.getExpectedHeight());
            thumbsView.measure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * A null track clears the spotlight through setSpotlightRoster(null), while a sender that is
     * not in videoRosters leaves the spotlight state untouched.
     */
    @Override
    public void onSpotlightVideoTrackChanged(VideoProvider videoProvider, VideoTrack videoTrack) {
        SessionRoster sessionRoster;

        if (null != videoTrack)
            sessionRoster = (SessionRoster) videoTrack.getSender();
        else
            sessionRoster = null;

        Log.d(logTag, "onSpotlightTrackChanged, rosterID=" + (sessionRoster == null ? "null" : sessionRoster.getParticipantId()) + " name=" +
                (sessionRoster == null ? "null" : sessionRoster.getName()));

        MXVideoRoster spotlightRoster = null;

        if (null != sessionRoster) {
            if (!videoRosters.containsKey(sessionRoster.getParticipantId())) {
                Log.w(logTag, "onSpotlightTrackChanged, does not contain this video roster");
                return;
            } else {
                spotlightRoster = videoRosters.get(sessionRoster.getParticipantId());
            }
        }

        setSpotlightRoster(spotlightRoster);
    }

    /**
     * Only a lock set by a local tap is undone here; a presenter's spotlight lock stays in place.
     */
    @Override
    public void onSwitchBackToActiveSpeaker() {
        if (activeLockState == 0) {
            restoreActiveVideo();
            activeLockState = 1;
        }
    }

    /**
     * The new margin is read in onLayout, so the layout request that follows applies it.
     */
    public void onUIContainerChanged(int uiContainerMargin) {
        Log.d(logTag, "onUIContainerChanged thumbsBottomMargin=" + uiContainerMargin);
        thumbsBottomMargin = uiContainerMargin;
        thumbsView.requestLayout();
    }

    @Override
    public void onVideoConnected(VideoProvider videoProvider) {
        //nothing to do
    }

    @Override
    public void onVideoConnecting(VideoProvider videoProvider) {
        // Connection state is only forwarded to the meeting manager; this view keeps no state of
        // its own for it.
        LiveMeetManager.getInst().notifyVideoConnecting();
    }

    @Override
    public void onVideoDisconnected(VideoProvider videoProvider, SessionError sessionError) {
        LiveMeetManager.getInst().notifyVideoDisconnected(sessionError);
    }

    /**
     * Creates a roster for a new sender, marks its video as started with the track's current
     * dimension, stores it, and then shows it; a sender that is already known is ignored.
     */
    @Override
    public void onVideoTrackAdded(VideoProvider videoProvider, VideoTrack videoTrack) {
        SessionRoster sessionRoster = (SessionRoster) videoTrack.getSender();

        Log.d(logTag, "onVideoTrackAdded, rosterID=" + sessionRoster.getParticipantId() + " name=" + sessionRoster.getName());

        if (videoRosters.containsKey(sessionRoster.getParticipantId())) {
            Log.w(logTag, "onVideoTrackAdded, already has this video roster");
            return;
        }

        MXVideoRoster videoRoster = new MXVideoRoster(sessionRoster);
        videoRoster.setVideoDimension(videoTrack.getVideoDimension());
        videoRoster.setVideoStarted(true);

        videoRosters.put(sessionRoster.getParticipantId(), videoRoster);
        addVideoRoster(videoRoster);
    }

    /**
     * Stores the new dimension on the roster and passes it to the active view, only if it shows
     * this roster, and to that roster's thumbnail.
     */
    @Override
    public void onVideoTrackDimensionChanged(VideoProvider videoProvider, VideoTrack videoTrack, VideoTrack.VideoDimension videoDimension) {
        SessionRoster sessionRoster = (SessionRoster) videoTrack.getSender();

        Log.d(logTag, "onVideoDimensionChanged, rosterID=" + sessionRoster.getParticipantId() + " width=" + videoDimension.width + " height=" +
                videoDimension.height + " name=" + sessionRoster.getName());

        if (!videoRosters.containsKey(sessionRoster.getParticipantId())) {
            Log.w(logTag, "onVideoDimensionChanged, does not contain this video roster");
            return;
        }

        MXVideoRoster videoRoster = videoRosters.get(sessionRoster.getParticipantId());
        if (null != videoRoster) {
            videoRoster.setVideoDimension(videoTrack.getVideoDimension());
            if (activeView.isSameRoster(videoRoster))
                activeView.onVideoSizeChanged(videoDimension.width, videoDimension.height);
            thumbsView.onVideoSizeChange(videoRoster, videoDimension.width, videoDimension.height);
        }
    }

    /**
     * The roster is marked stopped and removed from the views before its map entry is dropped.
     */
    @Override
    public void onVideoTrackRemoved(VideoProvider videoProvider, VideoTrack videoTrack) {
        SessionRoster sessionRoster = (SessionRoster) videoTrack.getSender();

        Log.d(logTag, "onVideoTrackRemoved, rosterID=" + sessionRoster.getParticipantId() + " name=" + sessionRoster.getName());

        if (!videoRosters.containsKey(sessionRoster.getParticipantId())) {
            Log.w(logTag, "onVideoTrackRemoved, does not contain this video roster");
            return;
        }

        MXVideoRoster videoRoster = videoRosters.get(sessionRoster.getParticipantId());
        if (null != videoRoster) {
            videoRoster.setVideoStarted(false);
            removeVideoRoster(videoRoster);
            videoRosters.remove(sessionRoster.getParticipantId());
        }
    }

    /**
     * A stuck track is shown as blocked, which toggles the progress bar through
     * setRosterVideoBlocked.
     */
    @Override
    public void onVideoTrackStuckStatusChanged(VideoProvider videoProvider, VideoTrack videoTrack, boolean b) {
        SessionRoster sessionRoster = (SessionRoster) videoTrack.getSender();

        Log.d(logTag, "onVideoBlockStatusChanged, rosterID=" + sessionRoster.getParticipantId() + " isBlocked=" + b + " name=" + sessionRoster.getName());

        if (!videoRosters.containsKey(sessionRoster.getParticipantId())) {
            Log.w(logTag, "onVideoBlockStatusChanged, does not contain this video roster");
            return;
        }

        MXVideoRoster videoRoster = videoRosters.get(sessionRoster.getParticipantId());
        if (null != videoRoster)
            setRosterVideoBlocked(videoRoster, b);
    }

    /**
     * Only detaches the view from its parent; unlike setOwnerView(null), it neither detaches the
     * active video nor hides the children.
     */
    public void releaseView() {
        viewState = 0;
        if (null != ownerView) {
            if (ownerView.indexOfChild(this) != -1)
                ownerView.removeView(this);
            ownerView = null;
        }
    }

    public void setDeviceRotation(int rotation) {
        deviceRotation = rotation;
    }

    /**
     * Detaches from the previous parent first, because a view can have only one parent. A non-null
     * parent gets this view added, HD active video requested in normal mode, and the children's
     * visibility restored. A null parent releases the active render and hides both children.
     */
    public void setOwnerView(Object view) {
        Log.d(logTag, "setOwnerView ownerView=" + view + " mywidth=" + getWidth() + " mOwnerView=" + ownerView);
        if (null != ownerView) {
            if (ownerView.indexOfChild(this) != -1) {
                ownerView.removeView(this);
                Log.d(logTag, "setOwnerView, remove from OwnerView, mOwnerView childCnt=" + ownerView.getChildCount());
            }
            ownerView = null;
        }

        // The argument must be a ViewGroup or null; any other type fails this cast.
        ownerView = (ViewGroup) view;
        if (null != ownerView) {
            ownerView.addView(this);
            Log.d(logTag, "setOwnerView, is attached to ownerView this. thisVisibity=" + getVisibility() + " thumbsViewVisibility=" + thumbsView.getVisibility());
            if (activeView != null && videoWindowMode != E_AVVideoWindowMode.kAVVideoWindowModePresenting)
                requestActiveVideo();
            if (videoWindowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
                // The visibility thresholds match addVideoRoster and removeVideoRoster: at least
                // 1 roster in presenting mode, at least 2 in normal mode.
                if (thumbsView.rosterNum() > 0 && thumbsView.getVisibility() != View.VISIBLE)
                    thumbsView.setVisibility(View.VISIBLE);
            } else if (videoWindowMode == E_AVVideoWindowMode.kAVVideoWindowModeNormal) {
                // The active view is shown once at least one roster exists.
                if (thumbsView.rosterNum() > 0)
                    activeView.setVisibility(View.VISIBLE);
                if (thumbsView.rosterNum() > 1 && thumbsView.getVisibility() != View.VISIBLE)
                    thumbsView.setVisibility(View.VISIBLE);
            }
        } else {
            Log.w(logTag, "setOwnerView ownerView is null now!");
            if (activeView != null) {
                unrequestActiveVideo();
                activeView.setVisibility(View.GONE);
            }
            if (null != thumbsView)
                thumbsView.setVisibility(View.GONE);
        }
    }

    /**
     * Presenting mode hides the active view, makes the background transparent, releases the HD
     * render, and shows the strip only when there is at least one roster. Normal mode shows the
     * active view when any roster exists, shows the strip only from 2 rosters on, requests HD
     * again, and restores the black background.
     */
    public void setVideoWindowMode(E_AVVideoWindowMode videoWindowMode) {
        this.videoWindowMode = videoWindowMode;

        if (null != thumbsView)
            thumbsView.setVideoWindowMode(videoWindowMode);
        switch (this.videoWindowMode) {
            case kAVVideoWindowModePresenting:
                activeView.setVisibility(View.GONE);
                setBackgroundColor(0);
                unrequestActiveVideo();
                if (thumbsView.rosterNum() > 0 && thumbsView.getVisibility() != View.VISIBLE) {
                    thumbsView.setVisibility(View.VISIBLE);
                }else if(thumbsView.rosterNum() == 0 && thumbsView.getVisibility() == View.VISIBLE){
                    thumbsView.setVisibility(GONE);
                }
                break;
            case kAVVideoWindowModeNormal:
                if (thumbsView.rosterNum() > 0)
                    activeView.setVisibility(View.VISIBLE);
                if (thumbsView.rosterNum() > 1) {
                    if (thumbsView.getVisibility() != View.VISIBLE)
                        thumbsView.setVisibility(View.VISIBLE);
                }
                if (thumbsView.rosterNum() < 2) {
                    if (thumbsView.getVisibility() == View.VISIBLE)
                        thumbsView.setVisibility(View.GONE);
                }
                requestActiveVideo();
                setBackgroundColor(Color.BLACK);
                break;
        }
    }

    /**
     * Ignores unknown participants; for known ones it copies the new role data and refreshes both
     * the active view and the thumbnails.
     */
    public void updateRoleInfo(SessionRoster sessionRoster) {
        if (!videoRosters.containsKey(sessionRoster.getParticipantId())) {
            Log.w(logTag, "updateParticipant, does not contain this video roster");
            return;
        }

        MXVideoRoster videoRoster = videoRosters.get(sessionRoster.getParticipantId());
        if (null != videoRoster) {
            videoRoster.updateRoleInfo(sessionRoster);
            updateVideoRoster(videoRoster);
        }
    }

    /**
     * The active view starts hidden and is shown by addVideoRoster or by a mode or owner change
     * once rosters exist.
     */
    private void createActiveView() {
        activeView = new MXVideoActiveView(getContext());
        activeView.setSwitchBackToActiveSpeakerListener(this);
        addView(activeView);
        activeView.setVisibility(GONE);
        requestLayout();
    }

    /**
     * The active view is added before the strip so that the FrameLayout draws the thumbnails above
     * it; the strip's final position still comes from onLayout.
     */
    private void initThumbsView() {
        this.setBackgroundColor(Color.BLACK);

        createActiveView();
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        layoutParams.setMargins(0, 0, 0, thumbsBottomMargin);
        thumbsView = new MXVideoThumbsContainerView(getContext());
        thumbsView.setVideoWindowMode(videoWindowMode);
        thumbsView.setOnItemChangedListener(this);
        addView(thumbsView);
        thumbsView.setVisibility(GONE);
        thumbsView.setLayoutParams(layoutParams);
    }

    /**
     * Attaches HD video only when there is an active roster and no existing render, which avoids
     * attaching the same track twice. The progress bar stays on after the request, and a stopped
     * video is not requested.
     */
    private void requestActiveVideo() {
        MXVideoSurfaceContainerView containerView = activeView.getSurfaceContainer();
        MXVideoRoster activeRoster = activeView.getActiveRoster();
        if (activeRoster != null && containerView.getRenderView() == null) {
            if (activeRoster.isVideoStarted()) {
                activeView.showProgressingBar(true);
                Log.d(logTag, "requestActiveVideo, request new active view");
                requestSourceVideo(activeRoster, VideoTrack.VideoQuality.HD, containerView);
                Log.d(logTag, "Request HD video");
            } else {
                Log.d(logTag, "requestActiveVideo, video isn't start for new active");
            }
        }
    }

    /**
     * Shows the active view in normal mode, or the strip in presenting mode. The first roster
     * becomes active, and the strip appears in normal mode from 2 rosters on.
     */
    private void addVideoRoster(MXVideoRoster roster) {
        Log.d(logTag, "addVideoRoster roster=" + roster);
        if (activeView.getVisibility() == View.GONE) {
            if (videoWindowMode != E_AVVideoWindowMode.kAVVideoWindowModePresenting)
                activeView.setVisibility(VISIBLE);
        }

        if (videoWindowMode == E_AVVideoWindowMode.kAVVideoWindowModePresenting) {
            if (thumbsView.getVisibility() != View.VISIBLE) {
                thumbsView.setVisibility(View.VISIBLE);
            }
        }

        if (isSameOrNoActiveRoster(roster)) {
            setActiveRoster(roster);
        }

        thumbsView.addVideoRoster(roster);

        if (videoWindowMode != E_AVVideoWindowMode.kAVVideoWindowModePresenting && thumbsView.rosterNum() > 1) {
            if (thumbsView.getVisibility() != View.VISIBLE) {
                thumbsView.setVisibility(View.VISIBLE);
            }
        }

        // In a one-on-one call where the local user's roster is active, the newly added roster
        // takes over the main view.
        if (activeView.getActiveRoster().isMyRoster() && isOneOnOneMode()) {
            setActiveRoster(roster);
        }
    }

    /**
     * Does nothing when there is no active roster or it has no render.
     */
    private void unrequestActiveVideo() {
        MXVideoRoster activeRoster = activeView.getActiveRoster();
        if (activeRoster == null)
            return;
        MXVideoSurfaceContainerView containerView = activeView.getSurfaceContainer();
        if (containerView.getRenderView() != null) {
            Log.d(logTag, "unrequestActiveVideo already have render, unrquest it");
            unrequestSourceVideo(activeRoster, containerView);
        }
    }

    /**
     * Prefers the last remote active speaker and otherwise falls back to the thumbs' active
     * roster; switchActiveVideo ignores null.
     */
    private void restoreActiveVideo() {
        if (null != activeSpeakerRoster)
            switchActiveVideo(activeSpeakerRoster);
        else
            switchActiveVideo(thumbsView.getActiveRoster());
    }

    /**
     * Returns false while the thumbs view has not been created yet.
     */
    private boolean isOneOnOneMode() {
        if (null == thumbsView)
            return false;
        return thumbsView.is1On1Mode();
    }

    /**
     * The render view is created on the application context and added to the container before the
     * track is attached at the given quality; without a matching track nothing is added.
     */
    private void requestSourceVideo(MXVideoRoster roster, VideoTrack.VideoQuality quality, MXVideoSurfaceContainerView containerView) {
        VideoTrack videoTrack = getVideoTrack(roster);
        if (null != videoTrack) {
            RenderViewGroup renderViewGroup = new RenderViewGroup(ApplicationDelegate.getContext());

            containerView.addRenderView(renderViewGroup);
            videoTrack.attach(renderViewGroup, quality);
            containerView.reLayoutRenderView();

            Log.d(logTag, "requestSourceVideo, rosterID=" + roster.getRosterId() + " name=" + roster.getName());
        }
    }

    /**
     * The render is removed from the container even when the track can no longer be found, so the
     * container is always cleared.
     */
    private void unrequestSourceVideo(MXVideoRoster roster, MXVideoSurfaceContainerView containerView) {
        VideoTrack videoTrack = getVideoTrack(roster);
        if (null != videoTrack) {
            videoTrack.detach(containerView.getRenderView());
            Log.d(logTag, "unRequestSourceVideo, rosterID=" + roster.getRosterId() + " name=" + roster.getName());
        }
        containerView.removeRenderView();
    }

}
