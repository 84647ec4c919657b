package com.belrazo.binder.ui.call.uc;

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
import com.belrazo.sdk2.meet.MeetCall;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.PeerClientType;
import com.belrazo.sdk2.meet.model.CallStatus;
import com.belrazo.util.Log;

import java.util.List;

public class PBXCallFragment extends AbsMeetFragment {
    private static final String TAG = PBXCallFragment.class.getSimpleName();

    private Call call;
    private String peerNumber;

    /**
     * Returns null when there are no arguments or no call entry.
     */
    private Call getCallFromArguments() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getParcelable("call_item");
    }

    private String getPeerNumberFromArguments() {
        if (getArguments() == null) {
            return null;
        }
        return getArguments().getString("call_peer_number");
    }

    /**
     * A missing call counts as a UC call, so the status text and ringback tone still apply.
     */
    private boolean isUcOrUnknownCall() {
        return call == null || call.isUcCall();
    }

    public static PBXCallFragment newInstance() {
        return new PBXCallFragment();
    }

    @Override
    public void callDtmf(String code) {
        if (mPresenter != null) {
            mPresenter.sendDtmfCode(code);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closes the host activity if the application is not yet initialized, and skips the rest
        // of setup.
        if (!ApplicationDelegate.isInitialized() && !getActivity().isFinishing()) {
            getActivity().finish();
            return;
        }
        // get arguments
        call = getCallFromArguments();
        peerNumber = getPeerNumberFromArguments();
        Log.i(TAG, "onCreate: mCall={}", call);

        final MeetCall callSession = PBXCallManager.getInstance().getCallSession();
        // With no call in the arguments, this falls back to the call held by a stored binder
        // CallSession, if there is one.
        if (call == null) {
            if (callSession instanceof com.belrazo.sdk2.meet.binder.CallSession) {
                call = ((com.belrazo.sdk2.meet.binder.CallSession) callSession).getCall();
            }
        }
        mPresenter = new LiveMeetPresenterImpl(callSession);
        mPresenter.initialize(null);

        if (savedInstanceState == null) {
            // On first creation only, a screen share that this user is presenting is paused.
            if (mPresenter.isPresenter() && mPresenter.isScreenShareStarted()) {
                mPresenter.pauseScreenShare(true);
            }
        }
    }

    @Override
    protected void onPostQuitMeet() {
        if (!LiveMeetManager.getInst().isInCall()) {
            super.finishAtOnce();
        }
    }

    @Override
    public void onResume() {
        // Restores the elapsed-time baseline from the call and restarts the once-per-second
        // duration tick, which updateCallDuration keeps rescheduling.
        if (mHandler != null && call != null && call.getCallStatus() == CallStatus.CONNECTED) {
            mStartTime = call.getCallStartTime();
            Message msg = mHandler.obtainMessage(1004, 1004, 0);
            mHandler.sendMessageDelayed(msg, DateUtils.SECOND_IN_MILLIS);
        }
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final List<Participant> participants = LiveMeetManager.getInst().getAllParticipants();
        // More than two participants, or no active call, hands off to the over-capacity handling
        // instead of the one-to-one call UI.
        if (((participants != null) && (participants.size() > 2)) || !LiveMeetManager.getInst().isInCall()) {
            // more than two participants or no call in progress
            super.onCallUserExceed();
        } else {
            // Builds the call controls only if they are not already attached, for example after a
            // recreation.
            if (FragmentUtil.findFragmentById(getRetainedChildFragmentManager(), R.id.meet_control_container) == null) {
                onCallViewCreated();
                mBtnKeypad.setVisibility(View.VISIBLE);
                mBtnKeypad.setEnabled(true);
            }
        }
        if (mPresenter != null) {
            mPresenter.onViewCreate(this);
        }
    }

    @Override
    protected void updateCallDuration() {
        if (call == null) {
            Log.w(TAG, "updateCallDuration: no call object");
            return;
        }
        if (mStartTime > 0 && call.getCallStatus() == CallStatus.CONNECTED) {
            if (mTvDuration != null) {
                // Elapsed seconds since start; for example, 125000 ms becomes 125 s and is shown
                // as "02:05".
                String timeFormat = DateUtils.formatElapsedTime((System.currentTimeMillis() - mStartTime) / DateUtils.SECOND_IN_MILLIS);
                mTvDuration.setText(timeFormat);
                mTvDuration.setVisibility(View.VISIBLE);
            }
            if (mTvStatus != null) {
                mTvStatus.setVisibility(View.GONE);
            }
        } else {
            if (mTvDuration != null) {
                mTvDuration.setVisibility(View.GONE);
            }
            if (mTvStatus != null) {
                mTvStatus.setVisibility(View.VISIBLE);
            }
        }
        // send message to update duration or call status
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(1004, 1004, 0);
            mHandler.sendMessageDelayed(msg, DateUtils.SECOND_IN_MILLIS);
        }
    }

    @Override
    protected void updateCallState(CallStatus state) {
        Log.i(TAG, "updateCallState: state={}", state);
        if (state != null && mTvStatus != null) {
            mTvStatus.setVisibility(View.VISIBLE);
        }
        if (state != null) {
            switch (state) {
                case INITIALIZED:
                    break;
                case RINGING: {
                    if (mTvStatus != null && isUcOrUnknownCall()) {
                        mTvStatus.setText(R.string.Ringing);
                    }
                    break;
                }
                case FAILED: {
                    if (mTvStatus != null) {
                        mTvStatus.setText(R.string.Call_failed);
                    }
                    if (isUcOrUnknownCall()) {
                        MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Unable_to_make_the_call_Please_try_again_later), new MXAlertDialog.OnAlertDialogListener() {

                            @Override
                            public void onCancelled() {
                                PBXCallFragment.this.finish(0, 0);
                            }
                        });
                    } else {
                        // Non-UC failures close after 2 seconds without an alert. UC failures wait
                        // for the alert to be dismissed.
                        finish(0, DateUtils.SECOND_IN_MILLIS * 2);
                    }
                    break;
                }
                case NO_ANSWER: {
                    if (mTvStatus != null && isUcOrUnknownCall()) {
                        mTvStatus.setText(R.string.No_Response);
                    }
                    finish(0, DateUtils.SECOND_IN_MILLIS * 2);
                    break;
                }
                case CANCELED: {
                    if (mTvStatus != null && isUcOrUnknownCall()) {
                        mTvStatus.setText(R.string.UC_Call_canceled);
                    }
                    finish(0, DateUtils.SECOND_IN_MILLIS * 2);
                    break;
                }
                case DECLINED: {
                    if (mTvStatus != null && isUcOrUnknownCall()) {
                        mTvStatus.setText(R.string.Call_busy);
                    }
                    // Only UC calls end the session on decline. Other call types just close after
                    // the delay.
                    if (call != null && call.isUcCall()) {
                        if (mPresenter != null) {
                            mPresenter.endCall();
                        }
                    }
                    finish(0, DateUtils.SECOND_IN_MILLIS * 2);
                    break;
                }
                case ENDED: {
                    if (mTvStatus != null) {
                        mTvStatus.setText(R.string.UC_Call_ended);
                    }
                    // Ends the session for a phone peer only when the remote side hung up, which
                    // avoids ending it twice.
                    if (call != null && call.getPeerClientType() == PeerClientType.PHONE && !mIsEndBySelf) {
                        if (mPresenter != null) {
                            mPresenter.endCall();
                        }
                    }
                    finish(0, DateUtils.SECOND_IN_MILLIS * 2);
                    break;
                }
                default:
                    super.updateCallState(state);
                    break;
            }
        }
        // The ringback tone plays only while a UC or unknown call is in RINGING; any other state
        // stops it.
        if (isUcOrUnknownCall()) {
            if (state == CallStatus.RINGING) {
                playRingbackTone();
            } else {
                stopRingbackTone();
            }
        }
        final boolean isConnected = state == CallStatus.CONNECTED;
        super.setChatButtonEnabled(isConnected);
        // Call buttons are enabled only for a connected UC peer. Chat and keypad follow the
        // connected state alone.
        super.updateCallButtons(call != null && call.getPeerClientType() == PeerClientType.UC && isConnected);
        if (mBtnKeypad != null) {
            mBtnKeypad.setVisibility(state == CallStatus.CONNECTED ? View.VISIBLE : View.GONE);
            mBtnKeypad.setEnabled(isConnected);
        }
    }

    @Override
    public void playTone(int ytTone, int duration) {
    }

    @Override
    public void stopTone() {
    }
}
