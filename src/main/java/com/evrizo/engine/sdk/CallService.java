package com.evrizo.engine.sdk;

import android.annotation.TargetApi;

import java.util.List;

/*!
 *   \brief The represents the CallService 
 */
public interface CallService {
    
    /*!
     *  \brief Places an outgoing call.
     *
     *  \param [in] remoteParty - Remote party to call.
     *  \param [in] subject - User's sepecified call subject.
     *  \param [in] operationResultListener - Listener for notify when operation succeeded or failed to complete.
     *  \return Returns Call object if operation succeeded.
     */
    
    Call placeCall(String remoteParty);
    /**
     * The listener reports success with the Call or failure with a FailureReasons value, so the
     * returned Call alone does not prove the operation completed.
     */
    Call placeCall(String remoteParty, String callSubject, CallOperationResultListener operationResultListener);


    /// <returns>Returns true if there are active calls.</returns>
    boolean isActive();
    /// Provides retrieval of call collection.
    List<Call> getCalls();
    
    /*!
     *  \brief Provides retrieval of specified call by call id.
     *
     *  \return Returns call if operation succeeded.
     */   
    
    Call getCall(String callId);
    
    /// <returns>Returns true if outgoing calls is allowed.</returns>
    boolean isPlaceCallAllowed();    

    /// Adds a listener for call state changes.
    /// <param name="callStateListener">Listener to add.</param>
    void registerCallStateListener(CallStateListener callStateListener);
    /**
     * Pass the same instance that was registered; removal goes by that listener object.
     */
    void unRegisterCallStateListener(CallStateListener callStateListener );

    /**
     * Marked for API level 23; choosing the system-managed mode is an alternative to the
     * self-managed mode below.
     */
    @TargetApi(23)
    void setUseSystemManagedConnectionService(boolean useSystemManagedConnectionService);

    /**
     * Marked for API level 26, so callers should check the device level before using self-managed
     * mode.
     */
    @TargetApi(26)
    void setUseSelfManagedConnectionService(boolean useSelfManagedConnection);

    /// Adds a listener for call service.
    /// <param name="callService">Listener to add.</param>
    void registerCallServiceListener(CallLifecycleListener callService);
    /**
     * Takes the same listener type as registerCallServiceListener and should receive the instance
     * given there.
     */
    void unregisterCallServiceListener(CallLifecycleListener callLifecycleListener);

    
    /*!
     *  \brief Adds a CallControlListener for the current call.
     *  \param [in] iCallControl - User's implementation of \ref CallControlListener interface.
     *  \sa unRegisterCallControlListener
     */
    void registerCallControlListener(CallControlListener iCallControl);
    
    /*!
     *  \brief Removes a CallControlListener from the current call.
     *  \param [in] iCallControl - User's implementation of \ref CallControlListener interface.
     *  \sa registerCallControlListener
     */
    void unRegisterCallControlListener(CallControlListener iCallControl);

    /**
     * The registered listener is what receives onShowIncomingCallUi for incoming calls.
     */
    void registerCallPresentationListener(CallPresentationListener callPresentationListener);

    /**
     * Pass the instance given to registerCallPresentationListener.
     */
    void unregisterCallPresentationListener(CallPresentationListener callPresentationListener);
}
