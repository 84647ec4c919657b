package com.belrazo.sdk.chat.model;

import com.belrazo.sdk.common.model.User;

import java.util.List;

/**
 * <p>This interface represents a sign file object in SDK.
 */

public interface SignFile extends File {

    /**
     * Represents sign file state for current user.
     */
    enum FileSigneeState {
        INVALID,
        PENDING,
        SIGNING,
        DECLINED,
        SIGNED, // All actions of this user done with file. User can wait for some other signer to sign the file
        CANCELED,;

        /**
         * Looks up by ordinal, so reordering or inserting constants changes which int maps to
         * which state.
         */
        public static FileSigneeState valueOf(int value) {
            FileSigneeState[] values = FileSigneeState.values();
            for (FileSigneeState status : values) {
                if (status.ordinal() == value) {
                    return status;
                }
            }
            // Any unmatched int, negative or past CANCELED (5), falls back to INVALID instead of
            // throwing.
            return FileSigneeState.INVALID;
        }
    }

    /**
     * Represents sign file state for all users
     */
    enum SignFileState {
        /**
         * Codes are spaced by ten, so lookup depends on these explicit values, not on declaration
         * order.
         */
        INVALID(0),
        PREPARING(10), // Set-up of signees is still going on
        IN_PROGRESS(20), // Signing is going on/File is being worked upon
        FINISHED(30),
        FAILED(40);

        private final int code;

        SignFileState(int value) {
            code = value;
        }

        public int value() {
            return code;
        }

        /**
         * Overloads the built-in valueOf(String) and matches on the code; for example 20 gives
         * IN_PROGRESS.
         */
        public static SignFileState valueOf(int value) {
            SignFileState[] values = SignFileState.values();
            for (SignFileState status : values) {
                if (status.value() == value) {
                    return status;
                }
            }
            // Any unknown code, such as 15, gives INVALID.
            return INVALID;
        }
    }

    /**
     * Get the owner of this file.
     *
     * @return The owner object of this file.
     */
    User getOwner();

    /**
     * Returns current signee of this file
     *
     * @return User who currently has to sign the file.
     */
    User getCurrentSignee();

    /**
     * Returns list of signees of this file with their signing status
     *
     * @return List of signees
     */
    List<User> getAllSignees();

    /**
     * Returns the decline time of this file
     *
     * @return Decline time of sign file
     */
    long getDeclineTime();

    /**
     * Returns the decline reason of this file
     *
     * @return Decline reason of sign file
     */
    String getDeclineReason();

    /**
     * Returns the updated time of the file for a signee
     *
     * @param signee Signee of the file
     *
     * @return the updated time of the file for a signee
     */
    long getUpdatedTimeForSignee(User signee);

    /**
     * Returns the signing status of a signee for the file
     *
     * @param signee Signee of the file
     *
     * @return signing status of a signee for the file
     */
    FileSigneeState getStateForSignee(User signee);

    /**
     * Returns the state of current file
     *
     * @return The FileState of current file
     */
    SignFileState getState();
}
