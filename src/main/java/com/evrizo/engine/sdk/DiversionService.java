package com.evrizo.engine.sdk;

public interface DiversionService {

    /*!
     * The status of operation with server to {query, set} diversion phone number.
     * if the operation failed on server-side, the result will be returned via 'DiversionServiceListener',
     * and the value of 'DiversionRequestStatus' is 'DONE'.
     */
    public enum DiversionRequestStatus {
        /**
         * The ids match the ordinal order, which fromInt relies on.
         */
        IDLE(0),
        IN_PROGRESS(1),
        DONE(2);

        /**
         * Numeric value used when the status is exchanged as an int.
         */
        private final int id;

        DiversionRequestStatus(int id) {
            this.id = id;
        }

        /**
         * Indexes values() directly, so i must be 0 to 2; any other value throws
         * ArrayIndexOutOfBoundsException. Example: fromInt(2) gives DONE.
         */
        public static DiversionRequestStatus fromInt(int i) {
            return DiversionRequestStatus.values()[i];
        }

        public int getValue() {
            return id;
        }
    }

    /*!
     * This method is used to retrieve the user current's phone number mapping (asynchronously)
     * which will be received (and updated) to 'DiversionServiceListener', and to receive the resultant operation status.
     */
    void QueryDiversionPhoneNumber(String serverUrl, String certificate, String username, String password);

    /*!
     * This method is used to set the user phone number mapping (asynchronously)
     * which will be received (and updated) to 'DiversionServiceListener', and to receive the resultant operation status.
     */
    void SetDiversionPhoneNumber(String serverUrl, String certificate, String username, String password, String newPhoneNumber);

    /*!
	 * This method is a getter to the user current's phone number mapping.
	 */
    String GetDiversionPhoneNumber();

    /*!
	 * This method is a getter to the query operation current status. (see: 'DiversionRequestStatus').
	 */
    DiversionRequestStatus GetQueryDiversionRequestStatus();

    /*!
	 * This method is a getter to the set operation current status. (see: 'DiversionRequestStatus').
	 */
    DiversionRequestStatus GetSetDiversionRequestStatus();

    /*!
	 * Adds an 'DiversionServiceListener' to DivertionService current listeners.
	 */
    void  AddDiversionServiceListener(DiversionServiceListener listener);

    /*!
	 * Removes an 'DiversionServiceListener' from DivertionService current listeners.
	 */
    void  RemoveDiversionServiceListener(DiversionServiceListener listener);
}
