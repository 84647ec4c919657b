package com.belrazo.binder.ui.call.uc;

import com.belrazo.binder.ui.base.MvpView;
import com.belrazo.sdk2.meet.model.CallStatus;

/**
 * View contract for the ringing screen: dismiss closes it, and status changes let it decide
 * whether to close.
 */
public interface IncomingCallView extends MvpView {
    void dismiss();

    void onCallStateChanged(CallStatus status);
}
