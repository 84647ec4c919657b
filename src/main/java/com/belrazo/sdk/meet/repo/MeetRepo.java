package com.belrazo.sdk.meet.repo;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.meet.model.Meet;
import com.belrazo.sdk.meet.model.MeetSession;

import java.util.List;

/**
 * <p>
 *     MeetRepo提供了获取，创建，接受创建，拒绝创建和删除会议的方法。
 * </p>
 * <pre>
 * Starts a video meeting, and also accepts video meeting:
 *     startMeetWithTopic(String topic, ApiCallback<MeetSession> callback)
 *     acceptMeet(String meetID, ApiCallback<Meet> callback)
 *     declineMeet(String meetID, ApiCallback<Void> callback)

Deletes meeting:
    deleteMeet(Meet meet, ApiCallback<Void> callback)
 </pre>
 */
public interface MeetRepo extends BaseRepo<Meet> {

    /**
     * Starts a Meeting (audio or video conferencing) with default value.
     * @param topic The topic of the meeting.
     * @param callback The ApiCallback to be called after this operation succeeds or fails.
     */
    void startMeetWithTopic(String topic, ApiCallback<MeetSession> callback);

    /**
     * Starts a Meeting (audio or video conferencing).
     * @param topic The topic of the meeting.
     * @param agenda The agenda of the meeting.
     * @param timezoneID The tag of the meeting.
     * @param callback The ApiCallback to be called after this operation succeeds or fails.
     */
    void startMeetWithTopic(String topic, String agenda, String timezoneID, ApiCallback<MeetSession> callback);

    /**
     * Starts a Meeting (audio or video conferencing).
     * @param topic The topic of the meeting.
     * @param chat The {@link Chat} instance used for inviting the participants in the chat into the live meeting.
     * @param callback The ApiCallback to be called after this operation succeeds or fails.
     */
    void startMeetWithTopic(String topic, Chat chat, ApiCallback<MeetSession> callback);

    /**
     * Starts a Meeting (audio or video conferencing).
     * @param topic The topic of the meeting.
     * @param chat The {@link Chat} instance used for inviting the participants in the chat into the live meeting.
     * @param agenda The agenda of the meeting.
     * @param timezoneID The tag of the meeting.
     * @param callback The ApiCallback to be called after this operation succeeds or fails.
     */
    void startMeetWithTopic(String topic, Chat chat, String agenda, String timezoneID, ApiCallback<MeetSession> callback);

    /**
     * Starts a meeting with meetId.
     * @param meetId The ID of the meeting.
     * @param callback The ApiCallback to be called after this operation succeeds or fails.
     */
    void startMeetWithMeetID(String meetId, ApiCallback<MeetSession> callback);

    /**
     * Join the meet that you have accepted it.
     * @param meetId The ID of the meeting.
     * @param callback The ApiCallback to be called after this operation succeeds or fails.
     */
    void joinMeet(String meetId, ApiCallback<MeetSession> callback);

    /**
     * Fetches the meetings from server.
     * @param callback The ApiCallback to be called after this operation succeeds or fails.
     */
    void fetchMeets(final ApiCallback<List<Meet>> callback);

    /**
     * Accepts the meeting invitation.
     * @param meetId The ID of the meeting session.
     * @param callback The ApiCallback to be called after this operation succeeds or fails.
     */
    void acceptMeet(String meetId, ApiCallback<Meet> callback);

    /**
     * Declines the meeting invitation.
     * @param meetId The ID of the meeting session.
     * @param callback The ApiCallback to be called after this operation succeeds or fails.
     */
    void declineMeet(String meetId, ApiCallback<Void> callback);

    /**
     * Deletes the meeting.
     * @param meet The meeting to be deleted.
     * @param callback The ApiCallback to be called after this operation succeeds or fails.
     */
    void deleteMeet(Meet meet, ApiCallback<Void> callback);

}
