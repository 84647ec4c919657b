package com.belrazo.binder.ui.call.uc;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.belrazo.meetsdk.SessionError;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.MXImageLoader;
import com.belrazo.binder.ui.widget.RoundedImageView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk2.meet.MeetCall;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.sdk2.meet.model.CallStatus;
import com.belrazo.util.Log;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * This class shows the UI for incoming calls.
 */
public class IncomingCallActivity extends AppCompatActivity implements View.OnClickListener, IncomingCallView {
    private static final String TAG = IncomingCallActivity.class.getSimpleName();

    private TextView callerNameView;
    private RoundedImageView avatarView;
    private TextView statusView;
    private TextView declineLabelView;
    private FancyButton declineButton;
    private FancyButton joinButton;

    private MediaPlayer ringtonePlayer;

    private IncomingCallPresenter presenter;
    private Call call;

    /**
     * Removes only the keep-screen-on flag; the keyguard, show-when-locked and turn-screen-on
     * flags set in onCreate stay in place.
     */
    private void clearKeepScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Dismisses the ringing notification for this call. The notification id is the call id
     * narrowed to int, so a long id wider than 32 bits is truncated. Does nothing when no call was
     * passed in.
     */
    private void cancelIncomingNotification() {
        if (call != null) {
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel((int) call.getSequence());
        }
    }

    /**
     * Builds the intent for the ringing screen. A null call is simply not attached, and the
     * activity then shows no caller details. NEW_TASK is added so a non-activity context can start
     * it.
     */
    public static Intent getStartIntent(Context paramContext, Call call) {
        Intent localIntent = new Intent(paramContext, Navigator.getActivity(17));
        if (call != null) {
            localIntent.putExtra("call_item", call);
        }
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return localIntent;
    }

    @Override
    public void dismiss() {
        super.finish();
    }

    /**
     * Any outcome that stops the ringing closes this screen, whether connecting, connected or
     * terminal. Other statuses, such as RINGING, leave it open.
     */
    @Override
    public void onCallStateChanged(CallStatus status) {
        Log.i(TAG, "onCallStateChanged: status={}", status);
        if (status == CallStatus.ENDED || status == CallStatus.FAILED
                || status == CallStatus.CONNECTED || status == CallStatus.CONNECTING
                || status == CallStatus.DECLINED || status == CallStatus.NO_ANSWER
                || status == CallStatus.CANCELED) {
            super.finish();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.dialpad_floating_action_button) {
            declineCall();
        } else if (id == R.id.dialpad_floating_action_button2) {
            joinCall();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        final Window window = getWindow();
        // These flags let the ringing screen appear over the lock screen and wake the display.
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_call_ringing);
        // May be null if the intent carried no call. Later code checks for null before touching
        // it.
        this.call = getIntent().getParcelableExtra("call_item");
        // Records the call as the one currently ringing; onDestroy resets this to null.
        PBXCallManager.getInstance().setLastRingCall(this.call);
        cancelIncomingNotification();

        // Looping ringtone. It starts in onResume and pauses in onPause, so playback follows
        // whether the screen is in the foreground.
        ringtonePlayer = MediaPlayer.create(this, R.raw.meetcalling);
        ringtonePlayer.setLooping(true);

        callerNameView = (TextView) findViewById(R.id.tv_caller_name);
        statusView = (TextView) findViewById(R.id.tv_status);
        declineButton = (FancyButton) super.findViewById(R.id.dialpad_floating_action_button);
        declineButton.setOnClickListener(this);
        joinButton = (FancyButton) super.findViewById(R.id.dialpad_floating_action_button2);
        joinButton.setOnClickListener(this);
        avatarView = (RoundedImageView) findViewById(R.id.iv_avatar);
        declineLabelView = (TextView) findViewById(R.id.tv_decline);

        if (this.call != null) {
            final String callerName = this.call.getDisplayName();
            if (!TextUtils.isEmpty(callerName)) {
                callerNameView.setText(callerName);
            } else {
                callerNameView.setText(R.string.Unknown);
            }
            // Shows the default avatar until the asynchronous fetch returns. If the fetch fails,
            // the default stays.
            avatarView.setImageResource(R.drawable.user_default_avatar);
            this.call.loadAvatar(new ApiCallback<String>() {
                @Override
                public void onCompleted(String result) {
                    Log.i(TAG, "fetchPeerAvatar: completed");

                    MXImageLoader.loadAvatar2x(avatarView, result);
                }

                @Override
                public void onError(int i, String s) {
                    Log.w(TAG, "fetchPeerAvatar: errorCode={}, errorMsg={}", i, s);
                }
            });
        }
        // The presenter registers on the event bus in initialize, so from here on call updates
        // arrive through onCallStateChanged.
        presenter = new IncomingCallPresenterImpl();
        presenter.initialize(call);
        presenter.onViewCreate(this);
    }

    @Override
    protected void onDestroy() {
        // Clears the ringing-call marker before tearing down. The presenter is unregistered from
        // the bus so no events reach a destroyed view.
        PBXCallManager.getInstance().setLastRingCall(null);
        if (presenter != null) {
            presenter.onViewDestroy();
            presenter.cleanup();
        }
        if (ringtonePlayer != null) {
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        clearKeepScreenOn();
        if (ringtonePlayer != null && ringtonePlayer.isPlaying()) {
            ringtonePlayer.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        keepScreenOn();
        if (ringtonePlayer != null && !ringtonePlayer.isPlaying()) {
            ringtonePlayer.start();
        }
    }

    /**
     * Handles a call that terminated while this screen was not visible; such a call is closed at
     * once instead of ringing.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (this.call != null) {
            final CallStatus status = this.call.getCallStatus();
            Log.i(TAG, "onStart: state={}", status);
            if (status != null && status.isTerminated()) {
                super.finish();
            }
        }
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showError(String errorMsg) {
    }

    @Override
    public void showProgress() {
    }

    /**
     * Stops without feedback if the meet preconditions fail, leaving the screen ringing. If the
     * join fails, the screen closes. If it succeeds, the session is stored before navigating, so
     * the call screen can pick it up.
     */
    private void joinCall() {
        SessionError error = LiveMeetManager.getInst().checkMeetPreconditions(null);
        if (error != null) {
            return;
        }
        LiveMeetManager.getInst().joinPBXCall(call, new ApiCallback<MeetCall>() {
            @Override
            public void onCompleted(MeetCall callSession) {
                PBXCallManager.getInstance().setCallSession(callSession);
                Navigator.navigateToPBXCall(IncomingCallActivity.this, call, null);
                IncomingCallActivity.super.finish();
            }

            @Override
            public void onError(int i, String s) {
                IncomingCallActivity.super.finish();
            }
        });
    }

    /**
     * A successful decline only logs. The screen is closed later by the resulting status update,
     * or directly if the reject fails.
     */
    private void declineCall() {
        if (presenter != null) {
            presenter.declineCall();
        }
    }

    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
