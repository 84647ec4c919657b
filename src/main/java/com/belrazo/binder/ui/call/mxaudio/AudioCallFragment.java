/*
 * Runs the one-to-one audio call screen on top of the shared meet fragment, using the call session
 * held by MXAudioCallManager. onCreate reads the meet and peer from that session and creates the
 * presenter. onViewCreated either refuses the call or builds the call controls, then attaches the
 * presenter. onResume posts message 1004 with a one-second delay, and updateCallDuration posts it
 * again each time it runs. updateCallState turns each terminal call status into a status text and
 * a delayed close, and starts or stops the ringback tone for the caller.
 */
package com.belrazo.binder.ui.call.mxaudio;

import android.os.Bundle;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.View;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.LiveMeetPresenterImpl;
import com.belrazo.binder.ui.meet.common.AbsMeetFragment;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.meetsdk.Participant;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.model.User;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.MeetCall;
import com.belrazo.sdk2.meet.model.CallStatus;
import com.belrazo.util.Log;

import java.util.List;

public class AudioCallFragment extends AbsMeetFragment {
    private static final String TAG = AudioCallFragment.class.getSimpleName();
    /**
     * Meet of the call session captured in onCreate. It stays null when the application delegate
     * is not initialized or no session exists. In that case onResume schedules nothing and
     * updateCallState treats the host as not being the current user.
     */
    private Meet meet;

    public static AudioCallFragment newInstance() {
        return new AudioCallFragment();
    }

    @Override
    public void onCallUserExceed() {
        super.onCallUserExceed();
        // Stops the ringback tone after the base handling, so a caller who started it in
        // updateCallState does not keep hearing it once the call is refused for too many users.
        stopRingbackTone();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without an initialized application delegate this returns early and leaves meet, mPeer
        // and mPresenter unset, which is why later methods check mPresenter and meet for null.
        if (!ApplicationDelegate.isInitialized()) {
            return;
        }

        MeetCall callSession = MXAudioCallManager.getInstance().getCallSession();
        if (callSession != null) {
            meet = callSession.getMeet();
            mPeer = callSession.getPeer();
            // The session may not carry its peer, so the user passed in the fragment arguments
            // under call_peer_user is used instead.
            if (mPeer == null) {
                mPeer = getPeerUser();
            }
        }
        mPresenter = new LiveMeetPresenterImpl(callSession);
        mPresenter.initialize(null);
        // Only on a fresh creation, not on a restore from saved state, does a presenting user who
        // is sharing the screen have that sharing paused.
        if (savedInstanceState == null && mPresenter.isPresenter()) {
            if (mPresenter.isScreenShareStarted()) {
                mPresenter.pauseScreenShare(true);
            }
        }
    }

    @Override
    public void onViewCreated(
            View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // an audio call allows at most two participants
        List<Participant> list = LiveMeetManager.getInst().getAllParticipants();
        // Because && binds tighter than ||, the call is refused when the list holds more than two
        // participants, or whenever no call is in progress, even if the list is null.
        if (list != null && list.size() > 2 || !LiveMeetManager.getInst().isInCall()) {
            super.onCallUserExceed();
        } else {
            // The controls are created only if the retained child fragment manager has no fragment
            // in meet_control_container, so a recreated view does not add them a second time.
            if (FragmentUtil.findFragmentById(super.getRetainedChildFragmentManager(),
                    R.id.meet_control_container) == null) {
                onCallViewCreated();
            }
        }

        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void onPostQuitMeet() {
        // After quitting, the screen closes immediately only when no call is still active in
        // LiveMeetManager.
        if (!LiveMeetManager.getInst().isInCall()) {
            super.finishAtOnce();
        }
    }

    @Override
    public void onResume() {
        // Reloads the start timestamp from LiveMeetManager before posting message 1004 one second
        // out, so the shown duration keeps counting from the real start after a pause.
        if (mHandler != null && meet != null) {
            mStartTime = LiveMeetManager.getInst().getMeetStartedTimestamp();
            Message msg = mHandler.obtainMessage(1004,
                    1004, 0);
            mHandler.sendMessageDelayed(msg, 1000);
        }
        super.onResume();
    }

    @Override
    protected void updateCallDuration() {
        // The call UI shows the elapsed time in place of the status text, while the other layout
        // uses mTvMeetTime, which may be absent. For example, a start 125,400 ms ago gives 125
        // seconds, which is formatted as 02:05.
        if (isCallUi()) {
            if (mStartTime > 0 && isCallConnected()) {
                long duration = (System.currentTimeMillis() - mStartTime) / 1000;
                mTvDuration.setText(DateUtils.formatElapsedTime(duration));
                mTvDuration.setVisibility(View.VISIBLE);
                mTvStatus.setVisibility(View.GONE);
            } else {
                mTvDuration.setVisibility(View.GONE);
                mTvStatus.setVisibility(View.VISIBLE);
            }
        } else if (mTvMeetTime != null) {
            if (mStartTime > 0 && isCallConnected()) {
                long duration = (System.currentTimeMillis() - mStartTime) / 1000;
                mTvMeetTime.setText(DateUtils.formatElapsedTime(duration));
                mTvMeetTime.setVisibility(View.VISIBLE);
            } else {
                mTvMeetTime.setVisibility(View.GONE);
            }
        }

        // Posts the same message again one second later, so once it has started, the cycle repeats
        // every second for as long as mHandler exists.
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(1004,
                    1004, 0);
            mHandler.sendMessageDelayed(msg, 1000);
        }
    }

    @Override
    protected void updateCallState(CallStatus state) {
        Log.i(TAG, "updateCallState: state={}", state);
        // State changes are ignored when the fragment is detached from its activity or is not
        // showing the call UI.
        if (getActivity() == null || !isCallUi()) {
            return;
        }
        boolean isHostMe = meet != null && meet.getHost() != null && meet.getHost().isMyself();
        if (state != null) {
            if (mTvStatus != null) {
                mTvStatus.setVisibility(View.VISIBLE);
            }
            switch (state) {
                // ENDED also clears the shared start timestamp so that a later call does not
                // continue an old duration. Each terminal state shows its text and then closes
                // after 2000 ms.
                case ENDED:
                    mStartTime = 0;
                    LiveMeetManager.getInst().setMeetStartedTimestamp(0);
                    if (mTvStatus != null) {
                        mTvStatus.setText(R.string.UC_Call_ended);
                    }
                    finish(0, 2000);
                    break;
                case NO_ANSWER:
                    if (mTvStatus != null) {
                        mTvStatus.setText(R.string.No_Response);
                    }
                    finish(0, 2000);
                    break;
                case CANCELED:
                    if (mTvStatus != null) {
                        mTvStatus.setText(R.string.UC_Call_canceled);
                    }
                    finish(0, 2000);
                    break;
                case FAILED:
                    if (mTvStatus != null) {
                        mTvStatus.setText(R.string.Call_failed);
                    }
                    // When the call was started by this user and fails, an alert is shown and the
                    // screen closes, with no delay, only when that alert is cancelled. For anyone
                    // else, the status is shown and the screen closes after 2000 ms.
                    if (isHostMe) {
                        MXAlertDialog.showAlert(ApplicationDelegate.getContext(),
                                ApplicationDelegate.getString(
                                        R.string.Unable_to_make_the_call_Please_try_again_later),
                                new MXAlertDialog.OnAlertDialogListener() {
                                    @Override
                                    public void onCancelled() {
                                        finish(0, 0);
                                    }
                                });
                    } else {
                        finish(0, 2000);
                    }
                    break;
                case INITIALIZED:
                    break;
                // INITIALIZED leaves the status untouched. CONNECTED and every other state fall
                // through to the base handling.
                case CONNECTED:
                default:
                    super.updateCallState(state);
            }
        }

        boolean isConnected = state == CallStatus.CONNECTED;
        super.setChatButtonEnabled(isConnected);

        // On the host's side a null state is treated as a call not yet answered: Calling is shown
        // and the ringback tone plays until the state becomes CONNECTED.
        if (isHostMe) {
            if (state == null) {
                mTvStatus.setText(R.string.Calling_);
                playRingbackTone();
            }
            if (isConnected) {
                stopRingbackTone();
            }
        }
        // The chat and call buttons are enabled only in the CONNECTED state, so a null state
        // disables them.
        super.updateCallButtons(isConnected);
    }

    private boolean isCallConnected() {
        MeetCall callSession = MXAudioCallManager.getInstance().getCallSession();
        // Reads the live state from the manager's current session on each call rather than keeping
        // a copy. It returns false when there is no session.
        if (callSession != null && callSession.getCallState() == CallStatus.CONNECTED) {
            return true;
        } else {
            return false;
        }
    }

    private User getPeerUser() {
        if (getArguments() == null) {
            return null;
        }
        return (User) getArguments().getParcelable("call_peer_user");
    }
}
