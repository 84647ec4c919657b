package com.belrazo.binder.sdk;

/**
 * This interface defines the callback methods to handle the exceeded user actions.
 */
public interface UserActionExceededCallback {

    /**
     * Receives notification that the number of chat members exceeded the limit.
     */
    void onNumberOfChatMemberExceeded();

    /**
     * Receives notification that the meet members exceeded the limit
     *
     * @param limitNum the allowed number of meet members
     */
    void onNumberOfMeetMemberExceeded(long limitNum);

    /**
     * Receives notification that the storage limitation is exceeded.
     */
    void onStorageExceeded();

    /**
     * Receives notification that the chat history exceeded
     *
     * @param maxRecord the max chat history record allowed
     */
    void onChatHistoryExceeded(long maxRecord);

    /**
     * Receives notification that the file size is exceeded.
     *
     * @param file             the name of the file size exceeded
     * @param allowedFileSizeM the allowed file size limitation in M
     */
    void onSizeOfFileExceeded(String file, long allowedFileSizeM);

    /**
     * Receives notification that the meet expired
     *
     * @param meetId         the id of the meet
     * @param closedDuration total duration in seconds
     */
    void onMeetExpired(String meetId, long closedDuration);

    /**
     * Receives notification that the meet will expire in left time.
     *
     * @param meetId       the id of the meet
     * @param duration     the duration of the meet
     * @param willExpireIn in seconds
     */
    void onMeetWillExpired(String meetId, long duration, long willExpireIn);

}
