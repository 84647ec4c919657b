package com.belrazo.sdk.meet.model;

import com.belrazo.sdk.common.ApiCallback;

/**
 * The MeetDetail provides access to update meet properties.
 */
public interface MeetDetail {

    /**
     * Updates topic of the meet.
     * @param topic The new topic to be updated.
     * @param callback The ApiCallback to be called after this operation succeeds or fails.
     */
    void updateMeetTopic(String topic, ApiCallback<Meet> callback);

    /**
     * Updates agenda of the meet.
     * @param agenda The new agenda to be updated.
     * @param callback The ApiCallback to be called after this operation succeeds or fails.
     */
    void updateMeetAgenda(String agenda, ApiCallback<Meet> callback);

    /**
     * Cleans up this instance.
     */
    void cleanup();

}
