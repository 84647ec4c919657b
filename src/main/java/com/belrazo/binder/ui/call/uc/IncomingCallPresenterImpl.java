package com.belrazo.binder.ui.call.uc;

import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk2.call2.CallManager;
import com.belrazo.sdk2.meet.model.Call;
import com.belrazo.util.Log;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Bridges call update events from the event bus to the ringing view. It is registered in
 * initialize and unregistered in cleanup, so those two calls must be paired.
 */
public class IncomingCallPresenterImpl implements IncomingCallPresenter {

    private static final String TAG = "IncomingCallPresenterImpl";

    private IncomingCallView view;
    private Call call;

    @Override
    public void cleanup() {
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void declineCall() {
        // On failure the view is dismissed straight away, because no status change will follow to
        // close it.
        CallManager.getInstance().rejectCall(call, new ApiCallback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "rejectCall: completed");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "rejectCall: errorCode={}, errorMsg", errorCode, errorMsg);
                if (view != null) {
                    view.dismiss();
                }
            }
        });
    }

    /**
     * Delivered on the main thread, so the view can be updated directly. Only UPDATE events are
     * forwarded, and they are dropped once the view is detached.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallEvent(PBXCallManager.CallEvent event) {
        if (event.getEventType() == PBXCallManager.CallEventType.UPDATE) {
            Log.i(TAG, "onCallUpdated");
            if (view != null) {
                view.onCallStateChanged(event.getCall().getCallStatus());
            }
        }
    }

    @Override
    public void onViewDestroy() {
        view = null;
    }

    @Override
    public void initialize(Call call) {
        this.call = call;
        EventBus.getDefault().register(this);
    }

    @Override
    public void onViewCreate(IncomingCallView view) {
        this.view = view;
    }
}
