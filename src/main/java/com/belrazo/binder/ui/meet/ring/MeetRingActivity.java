/*
 * Runs the full-screen incoming-meet ring screen: it shows over the lock screen, rings and
 * vibrates while visible, and lets the user accept or dismiss the call. onCreate unwraps the call
 * binder from the intent, records it with RingManager, hands it to a MeetRingPresenterImpl, and
 * styles the screen for either a one-to-one UC meet (at most two members, caller avatar, Decline)
 * or any other meet (meet name, Dismiss). Accepting checks permissions first, then either gives
 * the meet to a registered MeetRingController accept listener, joins an audio call for UC meets,
 * or asks the presenter to check the join. The presenter answers through the MeetRingView methods
 * at the end of the class. Leaving the screen while it still rings posts notification 4112, which
 * finish and onDestroy cancel.
 */
package com.belrazo.binder.ui.meet.ring;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.NotificationCompat;

import com.belrazo.meetsdk.SessionError;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.branding.OrgBranding;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.meet.meetroom.AnonymousWaitingRoomFragment;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.ImageRecycler;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderObjectVO;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.binder.ui.widget.MXAvatarImageView;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.meet.impl.MeetImpl;
import com.belrazo.sdk.meet.impl.MeetRingControllerImpl;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk2.meet.MeetCall;
import com.belrazo.util.Log;
import com.skyfishjy.library.RippleBackground;

import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import org.parceler.Parcels;

public class MeetRingActivity extends MXActivity implements View.OnClickListener, MeetRingView {

    private static final String TAG = MeetRingActivity.class.getSimpleName();
    private MediaPlayer ringtonePlayer;
    private Vibrator vibrator;
    private ImageView avatarImageView;
    private TextView callerNameView;
    private TextView statusView;
    private UserBinder callBinder;
    /**
     * onPause posts the ring notification only while this is true; the overriding finish() sets it
     * to false.
     */
    private boolean notifyOnPause = true;
    private FancyButton declineButton;
    private FancyButton acceptButton;
    private TextView declineLabelView;
    private MXAvatarImageView avatarView;
    private MeetRingPresenter presenter;
    /**
     * Registered in onCreate and unregistered in onDestroy; a screen-off event ends the ring
     * through stopRing, which closes the activity.
     */
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                // When the screen turns off, stop ringing
                stopRing();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the ring screen appear above the keyguard and wake the display for an incoming
        // call.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setFinishOnTouchOutside(false);
        setContentView(R.layout.activity_ringing);

        // The intent must carry a Parceler-wrapped UserBinderVO under "UserBinderVO"; its
        // UserBinder is used by every later step, and RingManager keeps it until onDestroy resets
        // it to null.
        callBinder = ((UserBinderVO) Parcels.unwrap(getIntent().getParcelableExtra("UserBinderVO"))).toUserBinder();
        RingManager.getInstance().setLastRingCall(callBinder);
        notifyOnPause = true;
        IntentFilter screenOnOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenOffReceiver, screenOnOffFilter);
        // MediaPlayer.create returns null when the player cannot be created, so each later use of
        // ringtonePlayer checks for null.
        ringtonePlayer = MediaPlayer.create(this, R.raw.meetcalling);
        if (ringtonePlayer != null) {
            ringtonePlayer.setLooping(true);
        }

        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);

        rippleBackground = (RippleBackground) findViewById(R.id.ripple);
        avatarImageView = findViewById(R.id.iv_meet_avatar);
        callerNameView = (TextView) findViewById(R.id.tv_caller_name);
        statusView = (TextView) findViewById(R.id.tv_status);

        declineButton = (FancyButton) findViewById(R.id.btn_decline);
        declineButton.setOnClickListener(this);
        // Both buttons start disabled and only updateActionButtons enables them, so with a null
        // callBinder neither button responds.
        declineButton.setEnabled(false);
        Drawable decline = ApplicationDelegate.getDrawable(R.drawable.tel_calling_dismiss);
        // LightingColorFilter multiplies each channel by black (zero) and adds white, so the
        // dismiss icon is drawn white with its alpha kept.
        decline.setColorFilter(new LightingColorFilter(Color.BLACK, Color.WHITE));
        declineButton.setIconResource(decline);
        acceptButton = (FancyButton) findViewById(R.id.btn_accept);
        acceptButton.setOnClickListener(this);
        acceptButton.setEnabled(false);

        avatarView = (MXAvatarImageView) findViewById(R.id.iv_avatar);

        declineLabelView = (TextView) findViewById(R.id.tv_decline);

        presenter = new MeetRingPresenterImpl();
        // The presenter receives the binder before the view is attached to it.
        presenter.initialize(callBinder);
        presenter.onViewCreate(this);

        if (callBinder != null) {
            // For example, a UC meet with 2 members gets the caller's avatar, the
            // meet_ring_accept_bg accept color and a Decline label; a UC meet with 3 members, or
            // any non-UC meet, takes the else branch with the branding meet color, the meet name
            // and Dismiss.
            if (callBinder.isUCMeet() && callBinder.getMemberCount() <= 2) {
                updateActionButtons(true);
                acceptButton.setBackgroundColor(ApplicationDelegate.getColor(R.color.meet_ring_accept_bg));
                statusView.setVisibility(View.GONE);
                avatarView.setBorderWidth(2);
                UserObject callerUser = callBinder.getOwner();
                if (callerUser == null) {
                    avatarView.setAvatarPictureResource(R.drawable.user_default_avatar);
                } else {
                    String avatarUrl = callerUser.getPicture4x();
                    String name = UserNameUtil.getInitials(callerUser.getFirstName(), callerUser.getLastName());
                    avatarView.setAvatarPicture2x(avatarUrl, name);
                }
                // The caller name line is hidden when there is no owner or the owner's name is
                // empty.
                if (callerUser == null || TextUtils.isEmpty(callerUser.getName())) {
                    callerNameView.setVisibility(View.GONE);
                } else {
                    callerNameView.setText(callerUser.getName());
                    callerNameView.setVisibility(View.VISIBLE);
                }
            } else {
                updateActionButtons(false);
                acceptButton.setBackgroundColor(OrgBranding.getInstance().getMeetColor());
                statusView.setVisibility(View.VISIBLE);
                avatarView.setVisibility(View.GONE);
                avatarImageView.setVisibility(View.VISIBLE);
                // An empty meet name falls back to the Unknown string, which showRingNotification
                // also reads from this view.
                if (TextUtils.isEmpty(callBinder.getName())) {
                    callerNameView.setText(R.string.Unknown);
                } else {
                    callerNameView.setText(callBinder.getName());
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        keepScreenOn();
        // Vibration and ringtone start on each resume and stop on each pause, so they only run
        // while the screen is in the foreground.
        if (AndroidUtils.isVibrateOn(this)) {
            if (vibrator.hasVibrator()) {
                // Offsets are 0 ms delay, 1000 ms on, 1000 ms off; repeat index 0 loops from the
                // start, so the device pulses once a second until onPause cancels it.
                long[] pattern = {0, 1000, 1000}; // OFF/ON/OFF/ON...
                vibrator.vibrate(pattern, 0);
            }
        }

        // play MXSound
        if (AndroidUtils.isRingerOn(this)) {
            // onPause only pauses the player, so start() here resumes the looping ringtone instead
            // of creating a new one.
            if (ringtonePlayer != null && !ringtonePlayer.isPlaying()) {
                ringtonePlayer.start();
            }
        }
    }

    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void allowScreenOff() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        allowScreenOff();

        // Leaving the screen while the call still rings, for example by switching apps, posts a
        // notification that leads back to the ring screen.
        if (notifyOnPause) {
            showRingNotification();
        }

        if (ringtonePlayer != null) {
            if (ringtonePlayer.isPlaying()) {
                ringtonePlayer.pause();
            }
        }
        if (vibrator.hasVibrator()) {
            vibrator.cancel();
        }
    }

    /**
     * Builds the reminder notification under id 4112 with the caller name as text; the same number
     * is the PendingIntent request code, so repeated pauses replace one notification instead of
     * stacking new ones.
     */
    private void showRingNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, ApplicationDelegate.getInstance().getNotificationChannelID());
        builder.setPriority(0);
        builder.setSmallIcon(R.drawable.mx_notification_small_icon);
        builder.setColor(OrgBranding.getInstance().getBrandingColor());
        builder.setContentTitle(getString(R.string.mx_notification_title));
        builder.setContentText(getString(R.string.MIM, callerNameView.getText().toString()));
        builder.setAutoCancel(true);
        builder.setTicker(getString(R.string.MIM, callerNameView.getText().toString()));
        builder.setLights(0xff00ff00, 1000, 1000);
        // The tap target is Navigator activity slot 5, the same one getStartIntent opens, with
        // "auto_launch" set to false.
        Intent intent = new Intent(this, Navigator.getActivity(5));
        intent.putExtra("auto_launch", false);
        builder.setContentIntent(PendingIntent.getActivity(this, 4112, intent,
                PendingIntent.FLAG_UPDATE_CURRENT));
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = builder.build();
        // The sound is set on the built notification and points at the same raw resource the
        // in-app ringtone plays.
        notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.meetcalling);
        manager.notify(4112, notification);
    }

    private void cancelRingNotification() {
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Besides 4112 it cancels a notification whose id is the session key parsed as an int; a
        // non-numeric key throws NumberFormatException, which is printed and ignored.
        notificationManager.cancel(4112);
        if (callBinder != null) {
            try {
                notificationManager.cancel((int) Integer.valueOf(callBinder.getSessionKey()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        RingManager.getInstance().setLastRingCall(null);
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(screenOffReceiver);
        cancelRingNotification();
        if (ringtonePlayer != null) {
            ringtonePlayer.release();
            ringtonePlayer = null;
        }
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        ImageRecycler.recycle(avatarView);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // onDestroy sets presenter to null, so the check keeps a later detach from failing.
        if (presenter != null) {
            presenter.onViewDestroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallow the back and home keys while ringing
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_HOME:
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The target is Navigator activity slot 5; a plain Application context has no task of its own,
     * so FLAG_ACTIVITY_NEW_TASK is added in that case only.
     */
    public static Intent getStartIntent(Context context) {
        Intent notifyIntent = new Intent(context, Navigator.getActivity(5));
        if (context instanceof Application) {
            notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return notifyIntent;
    }

    /**
     * Does nothing when callBinder is null or when requestCallPermissions had to ask for
     * permissions; once a permission is granted, onRequestPermissionsResult calls this again with
     * a null view.
     */
    private void acceptCall(View view) {
        if (callBinder != null && !requestCallPermissions()) {
            // A registered controller takes over accepting: with an accept listener it receives a
            // MeetImpl and the screen closes; with a controller but no listener the method returns
            // and the screen stays open.
            MeetRingControllerImpl controller = (MeetRingControllerImpl) ActionListenerManager.getInstance().getObject(null, "MeetRingController");
            if (controller != null) {
                if (controller.getAcceptActionListener() != null) {
                    controller.getAcceptActionListener().onAction(view, new MeetImpl(callBinder));
                    super.finish();
                }
                return;
            }
            if (callBinder.isUCMeet()) {
                // While a system phone call is active the microphone is unavailable, so an alert
                // is shown and the screen closes when the alert is cancelled.
                if (AndroidUtils.isPhoneInUse(this)) {
                    Log.w(TAG, "startOrJoinCall: in system phone call, cannot start/join call");
                    MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Unable_to_access_microphone), new MXAlertDialog.OnAlertDialogListener() {
                        @Override
                        public void onCancelled() {
                            MeetRingActivity.this.finish();
                        }
                    });
                    return;
                }
                joinAudioCall();
                // The screen closes right after the join starts; the join result arrives later in
                // the joinAudioCall callback.
                super.finish();
            } else {
                // enterWaitingRoom passes the same two checks under the bundle keys "isAudioOn"
                // (auto-join VoIP) and "isVideoOn" (auto-start video).
                boolean isAudioOn = MXUIFeatureConfig.hasAutoJoinVOIP();
                boolean isVideoOn = MXUIFeatureConfig.hasAutoStartVideo();
                // The auto-join and auto-video flags are stored in LiveMeetManager before the
                // presenter checks the join for this session key.
                LiveMeetManager.getInst().setMeetFlags(isAudioOn, isVideoOn);
                if (null != presenter) {
                    presenter.checkJoin(callBinder.getSessionKey());
                }
            }
        }
    }

    /**
     * Returns true when a permission is still needed, whether or not a request was made, and false
     * when nothing is missing. For example, a UC meet with auto-start video on gives the list
     * [RECORD_AUDIO, CAMERA]; if audio is reported missing, both are requested under code 104.
     * Before Android M it returns true without asking, so acceptCall stops there.
     */
    private boolean requestCallPermissions() {
        List<String> permissionList = new ArrayList<>();
        if (MXUIFeatureConfig.hasAutoJoinVOIP() || callBinder.isUCMeet()) {
            permissionList.add(Manifest.permission.RECORD_AUDIO);
        }
        if (MXUIFeatureConfig.hasAutoStartVideo()) {
            permissionList.add(Manifest.permission.CAMERA);
        }
        if ((MXUIFeatureConfig.hasAutoJoinVOIP() || callBinder.isUCMeet()) && AndroidUtils.checkSelfPermission(
                ApplicationDelegate.getContext(), Manifest.permission.RECORD_AUDIO)) {
            Log.i(TAG, "Request RECORD_AUDIO permission.");
            if (AndroidUtils.isAndroidM()) {
                super.requestPermissions(permissionList.toArray(new String[0]), 104);
            }
            return true;
        }

        // Reached only when audio is not needed or not missing; a missing camera is requested
        // under code 110 with the same list.
        if (MXUIFeatureConfig.hasAutoStartVideo() && AndroidUtils.checkSelfPermission(
                ApplicationDelegate.getContext(), Manifest.permission.CAMERA)) {
            Log.i(TAG, "Request RECORD_AUDIO permission.");
            if (AndroidUtils.isAndroidM()) {
                super.requestPermissions(permissionList.toArray(new String[0]), 110);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 104: {
                // Only the first result is checked, which is RECORD_AUDIO whenever audio is in the
                // list; acceptCall runs requestCallPermissions again, so a permission still
                // missing is requested once more.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    acceptCall(null);
                }
                break;
            }
            case 110: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    acceptCall(null);
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Accept goes through acceptCall; decline goes to the presenter, which closes the screen
        // through the view's dismiss.
        int id = view.getId();
        if(id == R.id.btn_accept) {
            acceptCall(view);
        } else if(id == R.id.btn_decline) {
            if (null != presenter)
                presenter.dismiss();
        }
    }


    private RippleBackground rippleBackground;

    @Override
    public void stopRing() {
        super.finish();
    }

    @Override
    public void finish() {
        notifyOnPause = false;
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(4112);
        if (isTaskRoot()) {
            Navigator.finishAndClearTask(this);
        } else {
            super.finish();
        }
    }

    @Override
    public void onMeetEnded() {
        stopRing();
    }

    /**
     * showProgress, hideProgress and showError have empty bodies, so progress and error reports
     * from the presenter show nothing on this screen.
     */
    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showError(String message) {
    }

    @Override
    public void navigateToMeet() {
        Navigator.navigateToMeet(this, null);
    }


    private void joinAudioCall() {
        SessionError error = LiveMeetManager.getInst().checkMeetPreconditions(null);
        // A non-null error means the preconditions failed; the call is then not joined, but
        // acceptCall still closes the screen.
        if (error != null) {
            return;
        }
        if (callBinder != null) {
            final Meet meet = new MeetImpl(callBinder);
            // On success the call session is stored in MXAudioCallManager and the audio call
            // screen opens with the meet owner as "call_peer_user"; errors are only logged.
            LiveMeetManager.getInst().joinAudioCall(meet, new ApiCallback<MeetCall>() {
                @Override
                public void onCompleted(MeetCall callSession) {
                    onAudioCallJoined(callSession);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "joinAudioCall: errorCode={}, errorMsg={}", errorCode, errorMsg);
                }

                public void onAudioCallJoined(MeetCall callSession) {
                    Log.i(TAG, "joinAudioCall: completed");
                    MXAudioCallManager.getInstance().setCallSession(callSession);
                    Bundle data = new Bundle();
                    data.putParcelable("call_peer_user", new UserImpl(callBinder.getOwner()));
                    Navigator.navigateToAudioCall(MeetRingActivity.this, meet, data);
                }
            });
        }
    }

    @Override
    public void dismiss() {
        super.finish();
    }

    @Override
    public void enterWaitingRoom(BinderObject meet, String jwt) {
        Bundle bundle = new Bundle();
        BinderObjectVO my = new BinderObjectVO();
        my.copyFrom(meet);
        bundle.putParcelable("BinderObjectVO", Parcels.wrap(my));
        bundle.putString("sessioncode", jwt);
        bundle.putBoolean("isVideoOn", MXUIFeatureConfig.hasAutoStartVideo());
        bundle.putBoolean("isAudioOn", MXUIFeatureConfig.hasAutoJoinVOIP());
        UIDevice.showAdaptiveUI(this, Navigator.getActivity(8), AnonymousWaitingRoomFragment.class.getName(), bundle);
        dismiss();
    }

    @Override
    public void showNotAvailable(BinderObject meet) {
        Bundle bundle = new Bundle();
        BinderObjectVO my = new BinderObjectVO();
        my.copyFrom(meet);
        bundle.putParcelable("BinderObjectVO", Parcels.wrap(my));
        // Opens the same waiting room screen as enterWaitingRoom, with "type" 2 instead of a
        // session code and media flags.
        bundle.putInt("type", 2);
        UIDevice.showAdaptiveUI(this, Navigator.getActivity(8), AnonymousWaitingRoomFragment.class.getName(), bundle);
        dismiss();
    }

    /**
     * True gives the Decline label, end-call icon and meet_ring_decline_bg; false gives Dismiss,
     * the white dismiss icon and mxCommon1_50. Either way both buttons become enabled.
     */
    private void updateActionButtons(boolean meetAcceptDecline) {
        if (declineButton != null) {
            declineButton.setBackgroundColor(ApplicationDelegate.getColor(meetAcceptDecline ? R.color.meet_ring_decline_bg:R.color.mxCommon1_50));
            if (meetAcceptDecline) {
                declineButton.setIconResource(R.drawable.tel_end_call);
            } else {
                Drawable decline = ApplicationDelegate.getDrawable(R.drawable.tel_calling_dismiss);
                decline.setColorFilter(new LightingColorFilter(Color.BLACK, Color.WHITE));
                declineButton.setIconResource(decline);
            }
            declineButton.setEnabled(true);
        }
        if (declineLabelView != null) {
            declineLabelView.setText(meetAcceptDecline ? R.string.Decline : R.string.Dismiss);
        }

        if (acceptButton != null) {
            acceptButton.setEnabled(true);
        }
    }
}
