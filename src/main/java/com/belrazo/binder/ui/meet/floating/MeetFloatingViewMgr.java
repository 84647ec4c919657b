/*
 * Controls the system overlay indicator that stands in for the full meeting screen, through a
 * lazily created singleton. switchToFloating first checks that a meeting is running, that the
 * meeting UI is not in front and that overlay permission is granted. It then shows the float view
 * and plays an exit animation chosen from the remembered orientation. switchToFullScreen saves the
 * float view's orientation and navigates back to the audio call, the PBX call or the meeting, or
 * hands off to a host listener under the SDK user agent, and then tears the view down. It also
 * opens and dismisses a cancellable reconnecting alert.
 */
package com.belrazo.binder.ui.meet.floating;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.call.uc.PBXCallManager;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.sdk.R;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.meet.impl.MeetSessionControllerImpl;
import com.belrazo.util.Log;

public class MeetFloatingViewMgr {
    private final static String logTag = "MeetFloatingViewMgr";
    private static MeetFloatingViewMgr instance = null;

    /**
     * Inflated lazily by ensureFloatView and set back to null by removeViews, so each show after a
     * removal inflates a fresh view.
     */
    private MeetFloatViewImpl floatView;
    private boolean floatMode;
    /**
     * Stored by switchToFloating and handed back to Navigator on the return to full screen.
     */
    private int returnMode;
    /**
     * Picks the exit animation (0 to 7) in switchToFloating and is refreshed from the float view
     * in switchToFullScreen.
     */
    private int floatingOrientation = 0;   //default

    /**
     * One shared listener instance lets hideReconnectingView dismiss exactly the alert that
     * showReconnectingView opened; cancelling that alert stops reconnecting.
     */
    private final MXAlertDialog.OnAlertDialogListener reconnectCancelListener = new MXAlertDialog.OnAlertDialogListener() {
        @Override
        public void onCancelled() {
            LiveMeetManager.getInst().cancelReconnect();
        }
    };

    private MeetFloatingViewMgr() {

    }

    private void ensureFloatView() {
        if (floatView == null) {
            // Inflated with the application context and no parent because it is shown outside any
            // activity, so the layout's root must be a MeetFloatViewImpl for the cast to succeed.
            floatView = (MeetFloatViewImpl) LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.layout_meet_indicator, null);
        }
    }

    /**
     * Does nothing without overlay permission or while the meeting UI is in front; otherwise sets
     * float mode, refreshes the content and makes the view visible.
     */
    private void displayFloatView() {
        if (!AndroidUtils.isSystemAlertPermissionGranted(ApplicationDelegate.getContext())) {
            Log.w(logTag, "switchToFloating(), no permission to perform SYSTEM_ALERT_WINDOW");
            return;
        }
        if (LiveMeetManager.getInst().isMeetUIActive()) {
            Log.w(logTag, "show: ignore, meet ui is active.");
            return;
        }

        Log.i(logTag, "show");
        floatMode = true;
        ensureFloatView();
        floatView.updateView();
        floatView.setVisibility(View.VISIBLE);
    }

    public static MeetFloatingViewMgr getInstance() {
        // Double-checked locking: the inner check stops two threads that both saw null from each
        // creating an instance.
        if (instance == null) {
            synchronized (MeetFloatingViewMgr.class) {
                if (instance == null) {
                    instance = new MeetFloatingViewMgr();
                }
            }
        }

        return instance;
    }

    public void destroyFloatView() {
        hideFloatView();
    }

    public void hideFloatView() {
        removeViews();
    }

    public void hideReconnectingView() {
        Log.d(logTag, "hideReconnectingView");
        MXAlertDialog.dismissAlertByListener(reconnectCancelListener);
    }

    public boolean isFloatMode() {
        return floatMode;
    }

    /**
     * Calling this when no view exists only clears floatMode.
     */
    public void removeViews() {
        Log.d(logTag, "removeViews()");
        floatMode = false;
        if (floatView != null) {
            floatView.setVisibility(View.GONE);
            floatView.removeBriefView();
            floatView.removeAvatarView();
            floatView = null;
        }
    }

    public void showFloatView() {
        displayFloatView();
    }

    public void showReconnectingView() {
        Log.d(logTag, "showReconnectingView");
        MXAlertDialog.showAlert(ApplicationDelegate.getContext(), ApplicationDelegate.getString(R.string.Reconnecting), R.string.Cancel, reconnectCancelListener);
    }

    /**
     * Each failed check returns without changing any state, and returnMode is stored only after
     * every check has passed.
     */
    public void switchToFloating(int returnMode, Activity activity) {
        if (activity == null) {
            Log.w(logTag, "switchToFloating(), <activity> cannot be null!");
            return;
        }

        if (!LiveMeetManager.isMeetInProgress() || LiveMeetManager.getInst().isMeetUIActive() ||
                !AndroidUtils.isSystemAlertPermissionGranted(activity)) {
            Log.i(logTag, "switchToFloating: meet in-progress={}", LiveMeetManager.isMeetInProgress());
            Log.i(logTag, "switchToFloating: meet ui active={}", LiveMeetManager.getInst().isMeetUIActive());
            Log.w(logTag, "switchToFloating(), the meet is ended.");
            return;
        }


        Log.i(logTag, "switchToFloating(), mFloatingOrientation={}", floatingOrientation);
        this.returnMode = returnMode;

        //show UI first and then play animation...
        displayFloatView();

        // With the default 0, a first switch zooms out to the north east, and values outside 0 to
        // 7 keep the activity's normal transition.
        switch (floatingOrientation) {
            case 0:
                // An enter animation of 0 means the incoming screen is not animated; only the
                // leaving screen is.
                activity.overridePendingTransition(0, R.anim.zoom_out_to_north_east);
                break;
            case 1:
                activity.overridePendingTransition(0, R.anim.zoom_out_to_north_west);
                break;
            case 2:
                activity.overridePendingTransition(0, R.anim.zoom_out_to_west);
                break;
            case 3:
                activity.overridePendingTransition(0, R.anim.zoom_out_to_south_west);
                break;
            case 4:
                activity.overridePendingTransition(0, R.anim.zoom_out_to_south_east);
                break;
            case 5:
                activity.overridePendingTransition(0, R.anim.zoom_out_to_east);
                break;
            case 6:
                activity.overridePendingTransition(0, R.anim.zoom_in_from_south);
                break;
            case 7:
                activity.overridePendingTransition(0, R.anim.zoom_in_from_north);
                break;
            default:
                break;
        }
    }

    /**
     * Returns 0, the default orientation, when no float view exists.
     */
    private int currentOrientation() {
        return floatView == null ? 0 : floatView.getOrientation();
    }

    public void switchToFullScreen() {
        Log.d(logTag, "switchToFullScreen()");
        if (LiveMeetManager.getInst().isReconnecting()) {
            hideReconnectingView();
        }
        floatMode = false;
        // Read before removeViews clears floatView; reading it afterwards would always give 0.
        floatingOrientation = currentOrientation();

        // Under the SDK user agent, the host app handles the return through a listener looked up
        // by meet ID, and a missing controller or listener throws a RuntimeException.
        if ("Belrazo SDK".equals(ApplicationDelegate.getInstance().getBizServerFactory().getProvider().getUserAgent())) {
            MeetSessionControllerImpl meetSessionController = (MeetSessionControllerImpl) ActionListenerManager.getInstance()
                    .getObject(LiveMeetManager.getInst().getMeetId(), "MeetSessionController");
            if (meetSessionController == null || meetSessionController.getSwitchToNormalViewActionListener() == null) {
                throw new RuntimeException("MeetSessionController.setSwitchToNormalViewActionListener() must be not null!");
            }

            // floatView still holds the view here because removeViews runs afterwards.
            meetSessionController.getSwitchToNormalViewActionListener().onAction(floatView, null);

        } else {
            // An active audio call takes precedence over a PBX call, and either one takes
            // precedence over the plain meeting screen.
            if (MXAudioCallManager.getInstance().getCallSession() != null) {
                Navigator.backToAudioCall(ApplicationDelegate.getContext(), returnMode, floatingOrientation);

            } else if (PBXCallManager.getInstance().getCallSession() != null) {
                Navigator.backToPBXCall(ApplicationDelegate.getContext(), returnMode, floatingOrientation);

            } else {
                Navigator.backToMeet(ApplicationDelegate.getContext(), returnMode, floatingOrientation);
            }
        }
        removeViews();


        // The reconnecting alert closed above is shown again 2300 ms later, but only if
        // reconnecting is still under way at that moment.
        if (LiveMeetManager.getInst().isReconnecting()) {
            // new Handler() binds to the calling thread's Looper, so this method needs a thread
            // that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (LiveMeetManager.getInst().isReconnecting()) {
                        showReconnectingView();
                    }
                }
            }, 2300);
        }
    }
}
