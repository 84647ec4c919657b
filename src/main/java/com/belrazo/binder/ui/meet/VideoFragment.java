/*
 * Shows the meeting video inside a frame view and hands the shared video screen view from
 * LiveMeetManager to that frame, but only while the video session is joined and a screen view
 * exists. The attach happens either on demand through attachVideoWindow or in onViewCreated when
 * setNeedAttachVideoWindow(true) was called first; onDestroyView gives the screen view up again.
 * Single taps on the frame are forwarded to a listener, which must be the host activity or the
 * parent fragment.
 */
package com.belrazo.binder.ui.meet;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.meet.video.E_AVVideoWindowMode;
import com.belrazo.sdk.R;

/**
 * Video fragment
 */
public class VideoFragment extends MXFragment implements MXVideoFrame.OnVideoFrameEventsListener {

    /**
     * Resolved in onAttach and cleared in onDetach; onSingleTapped checks for null so taps after
     * detach are ignored.
     */
    private OnVideoFragmentActionListener actionListener;
    /**
     * video frame view
     */
    private MXVideoFrame videoFrame;
    /**
     * Read only in onViewCreated, so it has effect only when set before the fragment's view is
     * created.
     */
    private boolean needAttachVideoWindow = false;

    /**
     * Does nothing until onViewCreated has set videoFrame or while the session is not joined;
     * unlike onViewCreated it leaves the window mode as it is.
     */
    public void attachVideoWindow() {
        if(LiveMeetManager.getInst().isVideoSessionJoined()
                && LiveMeetManager.getInst().getVideoScreenView() != null
                && videoFrame != null) {
            LiveMeetManager.getInst().getVideoScreenView().setOwnerView(videoFrame);
        }
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The activity takes precedence over the parent fragment; when neither implements the
        // interface, attaching fails at once instead of later on a tap.
        if(activity instanceof OnVideoFragmentActionListener) {
            actionListener = (OnVideoFragmentActionListener)activity;
        } else {
            if(getParentFragment() instanceof OnVideoFragmentActionListener) {
                actionListener = (OnVideoFragmentActionListener)getParentFragment();
            } else {
                throw new IllegalStateException("The container of video fragment must implement <OnVideoFragmentActionListener> interface!!");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mxvideo, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Registering this fragment as the frame's listener is what routes taps to onSingleTapped.
        videoFrame = view.findViewById(R.id.fl_video_container);
        videoFrame.setOnEventListener(this);

        if(needAttachVideoWindow
                && LiveMeetManager.getInst().isVideoSessionJoined()
                && LiveMeetManager.getInst().getVideoScreenView() != null) {
            LiveMeetManager.getInst().getVideoScreenView().setOwnerView(videoFrame);
            // The deferred attach path also resets the screen view to normal window mode.
            LiveMeetManager.getInst().getVideoScreenView().setVideoWindowMode(
                    E_AVVideoWindowMode.kAVVideoWindowModeNormal);
        }
    }

    public void setNeedAttachVideoWindow(boolean attach) {
        needAttachVideoWindow = attach;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // A frame with children is taken as holding the screen view, so ownership is released
        // before super tears the view hierarchy down; videoFrame is expected to have been set in
        // onViewCreated.
        if(videoFrame.getChildCount() != 0 && LiveMeetManager.getInst().getVideoScreenView() != null) {
            LiveMeetManager.getInst().getVideoScreenView().setOwnerView(null);
        }

        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        actionListener = null;
    }

    @Override
    public void onSingleTapped(MXVideoFrame frame) {
        if(actionListener != null) {
            actionListener.onVideoSingleTapped();
        }
    }

    public interface OnVideoFragmentActionListener {
        void onVideoSingleTapped();
    }
}
