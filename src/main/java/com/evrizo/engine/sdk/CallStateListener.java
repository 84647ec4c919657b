package com.evrizo.engine.sdk;

/*!
 \brief Provides notification of call state changes.
 */
public interface CallStateListener {
    /*!
     \brief Notify the remote party has changed during a call.
     \param call The call the remote party changed on.
     */
    void onCallRemotePartyChanged(Call call);
    /*!
     \brief Notify the call state has changed.
     \param call The call the call state changed on.
     \param callState The new call state.
     */
    void onCallStateChanged(Call call, Call.CallStates callState);
        /*!
     \brief Notify the call duration has changed.
     \param call The call the call duration changed on.
     \param callDuration The new call duration.
     */
    void onCallDurationChanged(Call call, long callDuration);
}
