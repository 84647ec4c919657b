/*
 * Handles the result of the meet query made while placing a phone call. On success it builds a
 * call-log request for the returned meet binder and hands it to the manager's interactor. On error
 * it reports the failure to the caller and leaves or ends the live meet. The log request carries
 * the meet id, the binder id and a SIP address for the dialed number at the configured gateway.
 * The created log is handled by a CallLogCallback that gets this object and the binder.
 */
package com.belrazo.sdk2.call2;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserCallLogsInteractor;
import com.belrazo.binder.ui.call.uc.SipConfig;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk2.meet.model.CallStatus;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

class QueryMeetSessionCallback implements Interactor.Callback {
    final ApiCallback callback;
    final String meetId;
    final String phoneNumber;
    final UserObject peer;
    final CallManager manager;

    QueryMeetSessionCallback(CallManager manager, ApiCallback callback, String meetId, String phoneNumber, UserObject peer) {
        this.manager = manager;
        this.callback = callback;
        this.meetId = meetId;
        this.phoneNumber = phoneNumber;
        this.peer = peer;
    }

    @Override
    public void onCompleted(Object binder) {
        // The interactor passes an untyped result, and it is cast to UserBinder, so a result of
        // any other type fails here with a ClassCastException.
        onCompleted((UserBinder) binder);
    }

    public void onCompleted(UserBinder binder) {
        Log.i(CallManager.TAG, "queryMeet: completed");
        // Nothing is logged when tryCancelCall returns true for this callback or when there is no
        // interactor to write the log.
        if (!CallManager.tryCancelCall(this.manager, this.callback, null) && this.manager.interactor != null) {
            UserCallLogsInteractor.CallLogParam param = new UserCallLogsInteractor.CallLogParam();
            param.callStatus = CallStatus.INITIALIZED.getCode();
            param.callType = 10;
            param.clientType = 10;
            param.meetId = this.meetId;
            param.meetBinderId = binder.getBinderId();
            SipConfig config = SipConfig.build(MyProfileInteractorImpl.getInstance().getSIPConfiguration());
            Log.i(CallManager.TAG, "makeUserCallLog: sip address={}", param.peerSipAddress);
            // Keep only the characters that can be dialed
            String dialString = this.phoneNumber.replaceAll("[^0-9*#+]", "");
            Log.i(CallManager.TAG, "makeUserCallLog: dialString={}", dialString);
            // The display name is the first name if present, otherwise the last name. With neither
            // name, or with no peer at all, the address has no quoted name; for example, dial
            // string 5551234 gives <sip:5551234@gateway-address>.
            if (this.peer != null) {
                if (!StringUtils.isEmpty(this.peer.getFirstName())) {
                    param.peerSipAddress = String.format("\"%s\" <sip:%s@%s>", new Object[]{this.peer.getFirstName(), dialString, config.getSipGtwyAddr()});
                } else if (StringUtils.isEmpty(this.peer.getLastName())) {
                    param.peerSipAddress = String.format("<sip:%s@%s>", new Object[]{dialString, config.getSipGtwyAddr()});
                } else {
                    param.peerSipAddress = String.format("\"%s\" <sip:%s@%s>", new Object[]{this.peer.getLastName(), dialString, config.getSipGtwyAddr()});
                }
            } else {
                param.peerSipAddress = String.format("<sip:%s@%s>", new Object[]{dialString, config.getSipGtwyAddr()});
            }
            this.manager.interactor.createCallLog(param, new CallLogCallback(this, binder));
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Log.i(CallManager.TAG, "queryMeet: error with errorCode = {}, errorMessage = {}.", Integer.valueOf(errorCode), errorMessage);
        // The caller hears of the error first, and then the live meet is left or ended with no
        // callback, so the outcome of that leave is not reported.
        this.callback.onError(errorCode, errorMessage);
        LiveMeetManager.getInst().leaveOrEndMeet(null);
    }
}
