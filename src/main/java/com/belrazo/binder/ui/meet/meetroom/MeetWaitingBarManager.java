/*
 * A process-wide singleton that owns the waiting room's ten-minute timeout and the overlay bubble
 * shown while the waiting room is minimized. handlerTimeOut starts one timer. When it fires, the
 * timer leaves or ends the meet through LiveMeetManager and notifies the registered listener.
 * showWaitingBar adds a 60dp bubble at the top right of the screen. Tapping the bubble removes it
 * and reopens AnonymousWaitingRoomFragment with the saved arguments. removeWaitingBar and
 * removeWaitingTimer tear down the two parts separately.
 */
package com.belrazo.binder.ui.meet.meetroom;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.meetsdk.ApiCallback;
import com.belrazo.meetsdk.SessionError;
import com.belrazo.sdk.R;

public class MeetWaitingBarManager {
    private static MeetWaitingBarManager instance;
    private WindowManager windowManager;
    private View waitingBarView;
    private Handler timeOutHandler;
    private ImageView statusImage;
    private WaitingJoinTimeOutListener timeOutListener;
    private Bundle arguments;

    private boolean waitingBarShown;

    private MeetWaitingBarManager() {

    }

    /**
     * Created lazily on first use and then shared by every caller.
     */
    public static MeetWaitingBarManager getInstance() {
        if (instance == null) {
            synchronized (MeetWaitingBarManager.class) {
                if (instance == null) {
                    instance = new MeetWaitingBarManager();
                }
            }
        }
        return instance;
    }

    public void handlerTimeOut() {
        // A new timer is started only when no handler exists. After the timer fires the handler
        // stays set, so no new timer starts until removeWaitingTimer clears it. new Handler()
        // binds to the calling thread's looper.
        if (timeOutHandler == null) {
            timeOutHandler = new Handler();
            // Give up waiting after ten minutes
            timeOutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The outcome of leaving is ignored; the listener is notified either way.
                    LiveMeetManager.getInst().leaveOrEndMeet(new ApiCallback<Void>() {
                        @Override
                        public void onCompleted(Void result) {

                        }

                        @Override
                        public void onFailed(SessionError error) {
                        }
                    });
                    if (timeOutListener != null) {
                        timeOutListener.waitingJoinTimeOut();
                    }
                }
            }, 10 * 60 * 1000);
        }
    }

    public void removeWaitingBar() {
        // The flag is cleared even when there is no bubble to remove.
        waitingBarShown = false;
        try {
            if (windowManager != null && waitingBarView != null) {
                // Exceptions from removeView are swallowed, so this can be called when the view is
                // not attached.
                windowManager.removeView(waitingBarView);
                waitingBarView = null;
            }
        } catch (Exception e) {
        }
    }

    public void removeWaitingTimer() {
        if (timeOutHandler != null) {
            // A null token removes every pending callback and message, and clearing the field lets
            // the next handlerTimeOut start a fresh timer.
            timeOutHandler.removeCallbacksAndMessages(null);
            timeOutHandler = null;
        }
    }

    public void setWaitingJoinTimeOutListener(WaitingJoinTimeOutListener listener) {
        this.timeOutListener = listener;
    }

    /**
     * Takes effect only after showWaitingBar has built the bubble. It stores the text as the
     * image's tag and switches to the unavailable icon.
     */
    public void setWaitingMessage(int waitingStringId) {
        if (statusImage != null) {
            statusImage.setTag(ApplicationDelegate.getString(waitingStringId));
            statusImage.setImageResource(R.drawable.host_not_available);
        }
    }

    public void showWaitingBar(Bundle arguments) {
        this.arguments = arguments;
        WindowManager.LayoutParams params;
        // Android O and later need TYPE_APPLICATION_OVERLAY; older versions use TYPE_SYSTEM_ALERT.
        // Both require the draw-over-apps permission that the fragment requests in
        // onActivityCreated. FLAG_NOT_FOCUSABLE lets key input and touches outside the bubble
        // reach the windows beneath.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params = new WindowManager.LayoutParams(
                    UIDevice.dip2px(ApplicationDelegate.getContext(), 60),
                    UIDevice.dip2px(ApplicationDelegate.getContext(), 60),
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        } else {
            params = new WindowManager.LayoutParams(
                    UIDevice.dip2px(ApplicationDelegate.getContext(), 60),
                    UIDevice.dip2px(ApplicationDelegate.getContext(), 60),
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        }
        params.gravity = Gravity.RIGHT | Gravity.TOP;

        waitingBarView = LayoutInflater.from(ApplicationDelegate.getContext()).inflate(R.layout.layout_waiting_room_minimize, null);
        statusImage = (ImageView) waitingBarView.findViewById(R.id.waiting_room_minimize_status);
        statusImage.setImageResource(R.drawable.waiting);
        waitingBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MeetWaitingBarManager.this.removeWaitingBar();
                // The stored arguments carry the BinderObjectVO, so the reopened fragment shows
                // the waiting screen again.
                UIDevice.showAdaptiveUI(ApplicationDelegate.getContext(), Navigator.getActivity(8), AnonymousWaitingRoomFragment.class.getName(), MeetWaitingBarManager.this.arguments);
            }
        });
        if (windowManager == null) {
            // The window manager is fetched once from the application context and reused for later
            // add and remove calls.
            windowManager = (WindowManager) ApplicationDelegate.getContext().getSystemService(Context.WINDOW_SERVICE);
        }
        windowManager.addView(waitingBarView, params);
    }

    /**
     * Implemented by the waiting-room fragment to learn that the ten-minute wait ran out.
     */
    public interface WaitingJoinTimeOutListener {
        void waitingJoinTimeOut();
    }
}
