package com.evrizo.engine.sdk;

/**
 * Lets the application show its own incoming-call screen for a given call.
 */
public interface CallPresentationListener {
    
    /*!
     *  \brief Note, you must implement this method in order to get data show on activity which designed by you. 
     */
    public void onShowIncomingCallUi(Call call);
}
