package com.evrizo.engine.sdk;

/*!
 *  Receives the outcome of an operation performed on a call.
 */
public interface CallOperationResultListener {

    /**
     * Reason passed to callOperationFailure; Unknown is the fallback when no more specific reason
     * applies.
     */
    public enum FailureReasons {
        Unknown,
        NotPermitted
    }

    /*!
     *  \brief Informs that an operation on a certain call succeeded.
     *
     *  \param [in] call - The call that the operation succeeded on.
     */
    public void callOperationSuccess(Call call);

    /*!
     *  \brief Informs about the failure of an operation.
     */
    void callOperationFailure(FailureReasons reason);
}
