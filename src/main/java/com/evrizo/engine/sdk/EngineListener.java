package com.evrizo.engine.sdk;

/*!
 * Receives events from engine.
 */
public interface EngineListener {
    /**
     * The numeric ids follow declaration order, and getValue exposes them for passing around as
     * ints.
     */
    enum SigningInFailureCode {
        Unknown(0),
        ConnectionFailed(1),
        AuthenticationFailed(2),
        UserDisabled(3),
        PasswordExpired(4);
        private final int id;
        SigningInFailureCode(int id) {
            this.id = id;
        }

        public int getValue() {
            return id;
        }
    }

    /**
     * Same ids and order as SigningInFailureCode, so the two can be mapped to each other by value.
     */
    enum SingingOutReason {
        SignoutReasonUnknown(0),
        SignoutReasonConnectionFailed(1),
        SignoutReasonAuthenticationFailed(2),
        SignoutReasonUserDisabled(3),
        SignoutReasonPasswordExpired(4);
        private final int id;
        private SingingOutReason(int id) {
            this.id = id;
        }

        public int getValue() {
            return id;
        }
    }

    /**
     * Sent when sign-in begins, before onSignedIn or onSigningInFailed.
     */
    void onSigningIn();

    /*!
     * The controller is enabled and ready to perform requests (can still fail).
     */
    void onSignedIn();

    /*!
     * Sign-in process has failed the controller will not be permitted to call any requests.
     */
    void onSigningInFailed(SigningInFailureCode reasonCode);


    /**
     * Sent when sign-out begins, before onSignedOut, with the same reason.
     */
    void onSigningOut(SingingOutReason singingOutReason);

    /*!
     * Can only happen after sign-in process has successfully completed.
     */
    void onSignedOut(SingingOutReason singingOutReason);
}
