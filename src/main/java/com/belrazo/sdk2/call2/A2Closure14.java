package com.belrazo.sdk2.call2;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.UserCallLogsInteractor;
import com.belrazo.binder.ui.call.uc.SipConfig;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

import org.apache.commons.lang3.StringUtils;

/**
 * Callback for the meet query that records an outgoing phone call log once the meet's binder is
 * known.
 */
class A2Closure14 implements Interactor.Callback {
    final ApiCallback val$callback;
    final String val$meetId;
    final String val$phoneNumber;
    final UserObject val$peer;
    final CallManager this$0;

    A2Closure14(CallManager this$0, ApiCallback apiCallback, String str, String str2, UserObject userObject) {
        this.this$0 = this$0;
        this.val$callback = apiCallback;
        this.val$meetId = str;
        this.val$phoneNumber = str2;
        this.val$peer = userObject;
    }

    @Override
    public void onCompleted(Object binder) {
        onCompleted((UserBinder) binder);
    }

    public void onCompleted(UserBinder binder) {
        Log.i(CallManager.TAG, "queryMeet: completed");
        // Nothing is logged when access$2100 returns true for this callback or when there is no
        // interactor to write the log.
        if (!CallManager.access$2100(this.this$0, this.val$callback, null) && this.this$0.interactor != null) {
            UserCallLogsInteractor.CallLogParam param = new UserCallLogsInteractor.CallLogParam();
            param.callStatus = 100;
            param.callType = 10;
            param.clientType = 10;
            param.meetId = this.val$meetId;
            param.meetBinderId = binder.getBinderId();
            // The gateway address from the current profile's SIP configuration becomes the host
            // part of the peer SIP address.
            SipConfig config = SipConfig.build(MyProfileInteractorImpl.getInstance().getSIPConfiguration());
            // This logs the address before it is assigned below, so it prints the field's prior
            // value.
            Log.i(CallManager.TAG, "makeUserCallLog: sip address={}", param.peerSipAddress);
            // Keep only the characters that can be dialed
            String dialString = this.val$phoneNumber.replaceAll("[^0-9*#+]", "");
            Log.i(CallManager.TAG, "makeUserCallLog: dialString={}", dialString);
            // The display name is the first name, else the last name, else omitted. For example
            // "Ann" and "+1 (555) 010" give "Ann" <sip:+1555010@gateway>.
            if (this.val$peer != null) {
                if (!StringUtils.isEmpty(this.val$peer.getFirstName())) {
                    param.peerSipAddress = String.format("\"%s\" <sip:%s@%s>", new Object[]{this.val$peer.getFirstName(), dialString, config.getSipGtwyAddr()});
                } else if (StringUtils.isEmpty(this.val$peer.getLastName())) {
                    param.peerSipAddress = String.format("<sip:%s@%s>", new Object[]{dialString, config.getSipGtwyAddr()});
                } else {
                    param.peerSipAddress = String.format("\"%s\" <sip:%s@%s>", new Object[]{this.val$peer.getLastName(), dialString, config.getSipGtwyAddr()});
                }
            } else {
                param.peerSipAddress = String.format("<sip:%s@%s>", new Object[]{dialString, config.getSipGtwyAddr()});
            }
            this.this$0.interactor.createCallLog(param, new CallLogCallback(this, binder));
        }
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        Log.i(CallManager.TAG, "queryMeet: error with errorCode = {}, errorMessage = {}.", Integer.valueOf(errorCode), errorMessage);
        this.val$callback.onError(errorCode, errorMessage);
        LiveMeetManager.getInst().leaveOrEndMeet(null);
    }
}
