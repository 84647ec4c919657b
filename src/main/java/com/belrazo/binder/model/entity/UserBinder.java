/*
 * Wraps one user board entry held by the binder SDK and exposes its properties as typed getters,
 * most of which read a named property through the base class on each call. Meeting fields can be
 * memoized: after setMeetCacheEnable(true), each meeting getter loads its property once into an
 * AtomicReference and keeps returning it until clearCache or another setMeetCacheEnable call
 * empties the holders. Members, owner, tags and the meeting recording are resolved through the
 * inner board id, which is cached separately. Tag lookup, the cover download and marking as read
 * send requests to the SDK and report back through listeners.
 */
package com.belrazo.binder.model.entity;

import android.text.TextUtils;

import com.belrazo.binder.model.DownloadAdapter;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.lang3.StringUtils;

public class UserBinder extends EntityBase {


    /**
     * Lazily filled holders where null means the property has not been read yet. binderId,
     * meetFlag and innerBinderId are filled on first read whatever the cache switch says, and
     * clearCache leaves them alone. The other holders are used only while meetCacheEnabled is
     * true.
     */
    private AtomicReference<String> binderId = new AtomicReference<>();
    private AtomicReference<Boolean> meetFlag = new AtomicReference<>();
    private AtomicReference<Long> lastFeedTimestamp = new AtomicReference<>();
    private AtomicReference<String> innerBinderId = new AtomicReference<>();
    private AtomicReference<String> meetTopic = new AtomicReference<>();
    private AtomicReference<Boolean> meetStarted = new AtomicReference<>();
    private AtomicReference<Boolean> meetEnded = new AtomicReference<>();
    private AtomicReference<Long> meetStartTime = new AtomicReference<>();
    private AtomicReference<Long> meetEndTime = new AtomicReference<>();
    private AtomicReference<Long> scheduledStartTime = new AtomicReference<>();
    private AtomicReference<Long> scheduledEndTime = new AtomicReference<>();
    private AtomicReference<BinderMember> owner = new AtomicReference<>();
    private AtomicReference<String> sessionKey = new AtomicReference<>();
    private AtomicReference<Integer> memberCount = new AtomicReference<>();

    /**
     * Member list taken from the inner board, kept only while the meeting cache is on.
     */
    private AtomicReference<List<BinderMember>> meetMembers = new AtomicReference<>();
    /**
     * category and meetRecordResource are rebuilt only when the id they point to changes.
     * innerBinder works the same way, except that an empty inner id yields a new instance on every
     * call.
     */
    private UserCategory category;
    private InnerBinder innerBinder;
    private BinderResource meetRecordResource;
    /**
     * Id of the pending cover-path request. While it is non-empty, downloadThumbnailPath does not
     * send a second request.
     */
    private String thumbnailRequestId;
    /**
     * Off by default, so the meeting getters read their property on every call until
     * setMeetCacheEnable(true) is called.
     */
    private boolean meetCacheEnabled = false;

    public UserBinder() {
        super();
    }

    public UserBinder(String objectId, String id) {
        super(objectId, id);
    }

    public boolean canWrite() {
        // Write access needs an access type of at least 200. For example, 200 grants it and 199
        // does not.
        return getAccessType() >= 200;
    }

    /**
     * Resets each meeting holder to null so that the next cached getter call reloads it from the
     * property.
     */
    public void clearCache() {
        lastFeedTimestamp.set(null);
        meetTopic.set(null);
        meetStarted.set(null);
        meetEnded.set(null);
        meetStartTime.set(null);
        meetEndTime.set(null);
        scheduledStartTime.set(null);
        scheduledEndTime.set(null);
        owner.set(null);
        sessionKey.set(null);
        memberCount.set(null);
        meetMembers.set(null);
    }

    public void downloadThumbnailPath(OnDownloadListener listener) {
        // Only one cover download runs at a time. While thumbnailRequestId is set, further calls
        // return without sending anything, and their listener is never called.
        if (StringUtils.isEmpty(thumbnailRequestId)) {
            String requestId = UUID.randomUUID().toString();
            thumbnailRequestId = requestId;
            super.getPropertyValueAsync("cover_path", requestId, new DownloadAdapter("cover_path", listener) {
                @Override
                public void onResponse(JsonResponse response, String objectId) {
                    // The adapter passes the response on to the listener. The guard is cleared
                    // only when the SDK marks the request as done, so any response not marked done
                    // keeps it in place.
                    super.onResponse(response, objectId);
                    if (response.isRequestDone()) {
                        thumbnailRequestId = null;
                    }
                }
            });
        }
    }

    public int getAccessType() {
        return super.getPropertyIntValue("access_type");
    }

    public String getAgenda() {
        return super.getProperty("meet_agenda");
    }

    public int getAssignedToMeTodoCount() {
        int result = 0;
        // Delegates to the inner board. The count stays 0 only if no inner board is returned.
        BinderObject binderObject = getInnerBinder();
        if (binderObject != null) {
            result = binderObject.getAssignedToMeTodoCount();
        }
        return result;
    }

    public String getBinderId() {
        // Read from board_id once and then reused. setBinderId can replace it, and a null property
        // leaves the holder empty, so the property is read again on the next call.
        if (binderId.get() == null) {
            binderId.set(super.getProperty("board_id"));
        }
        return binderId.get();
    }

    public UserCategory getCategory() {
        // The category id is read fresh on each call. The wrapper is reused while the id is
        // unchanged, rebuilt when it differs (say c1 and then c2), and set to null when the id is
        // empty.
        String id = super.getProperty("category");
        if (!StringUtils.isEmpty(id)) {
            if (category == null || !StringUtils.equals(category.getId(), id)) {
                category = new UserCategory();
                category.setId(id);
                category.setObjectId(mObjectId);
            }
        } else {
            category = null;
        }
        return category;
    }

    public long getCreatedTime() {
        return super.getPropertyLongValue("created_time");
    }

    public InnerBinder getInnerBinder() {
        // A non-empty inner id keeps one wrapper per id. An empty id returns a new wrapper with no
        // object id on every call.
        String id = getInnerBinderId();
        if (StringUtils.isNotEmpty(id)) {
            if (innerBinder == null || !StringUtils.equals(innerBinder.getObjectId(), id)) {
                innerBinder = new InnerBinder();
                innerBinder.setObjectId(id);
            }
        } else {
            innerBinder = new InnerBinder();
        }
        return innerBinder;
    }


    public long getLastAccessedTime() {
        return super.getPropertyLongValue("accessed_time");
    }

    public long getLastFeedTimestamp() {
        // Cached path: the first call stores the property, and later calls return it until
        // clearCache runs. The other meeting getters below follow the same pattern.
        if (meetCacheEnabled) {
            if (lastFeedTimestamp.get() == null) {
                lastFeedTimestamp.set(super.getPropertyLongValue("last_feed_timestamp"));
            }
            return lastFeedTimestamp.get();
        }
        return super.getPropertyLongValue("last_feed_timestamp");
    }

    public long getMeetEndTime() {
        if (meetCacheEnabled) {
            if (meetEndTime.get() == null) {
                meetEndTime.set(super.getPropertyLongValue("meet_end_time"));
            }
            return meetEndTime.get();
        }
        return super.getPropertyLongValue("meet_end_time");
    }

    public List<BinderMember> getMeetMembers() {
        if (meetCacheEnabled) {
            if (meetMembers.get() == null) {
                // Members come from the inner board. A cached list is not refreshed when the board
                // changes, only after clearCache.
                meetMembers.set(getInnerBinder().getMembers());
            }
            return meetMembers.get();
        }
        return getInnerBinder().getMembers();
    }

    public BinderResource getMeetRecordResource() {
        // The recording resource lives on the inner board, so its id is read with the inner board
        // id as the object id. The wrapper is reused while the resource id is unchanged and set to
        // null when that id is empty.
        String objectId = getInnerBinderId();
        String resourceId = mBinderSdk.getPropertyStringValue(objectId, "", "meet_record_resource");
        if (!StringUtils.isEmpty(resourceId)) {
            if (meetRecordResource == null || !StringUtils.equals(meetRecordResource.getId(), resourceId)) {
                meetRecordResource = new BinderResource();
                meetRecordResource.setId(resourceId);
                meetRecordResource.setObjectId(objectId);
            }
        } else {
            meetRecordResource = null;
        }
        return meetRecordResource;
    }

    public long getMeetStartTime() {
        if (meetCacheEnabled) {
            if (meetStartTime.get() == null) {
                meetStartTime.set(super.getPropertyLongValue("meet_start_time"));
            }
            return meetStartTime.get();
        }
        return super.getPropertyLongValue("meet_start_time");
    }

    public String getMeetTopic() {
        if (meetCacheEnabled) {
            if (meetTopic.get() == null) {
                meetTopic.set(super.getProperty("meet_topic"));
            }
            return meetTopic.get();
        }
        return super.getProperty("meet_topic");
    }

    public String getMeetUrl() {
        return super.getProperty("meet_url");
    }

    public int getMemberCount() {
        if (meetCacheEnabled) {
            if (memberCount.get() == null) {
                // The long property is narrowed to int, so values above Integer.MAX_VALUE wrap.
                memberCount.set((int) super.getPropertyLongValue("total_members"));
            }

            return memberCount.get();
        }
        return (int) super.getPropertyLongValue("total_members");
    }

    public String getName() {
        if (isMeet()) {
            // for meet, get meet topic first
            String topic = getMeetTopic();
            if (!TextUtils.isEmpty(topic)) return topic;
        }
        // Reached for boards that are not meetings, and for meetings whose topic is null or empty.
        return super.getProperty("name");
    }

    public int getNotificationLevel() {
        return super.getPropertyIntValue("push_notification_level");
    }

    public int getOpenedTodoCount() {
        return (int) super.getPropertyLongValue("total_open_todos");
    }

    public String getOriginalBinderId() {
        return super.getProperty("meet_original_board_id");
    }

    public UserBinder getOriginalRecurringMeet() {
        // Builds a new wrapper that shares this entry's object id and takes its id from
        // original_recurrent_meet_userboard. Nothing is fetched here.
        UserBinder userBinder = new UserBinder();
        userBinder.setObjectId(getObjectId());
        String id = super.getProperty("original_recurrent_meet_userboard");
        userBinder.setId(id);
        return userBinder;
    }

    public BinderMember getOwner() {
        if (meetCacheEnabled) {
            if (owner.get() == null) {
                owner.set(getInnerBinder().getOwner());
            }
            return owner.get();

        }
        return getInnerBinder().getOwner();
    }

    public int getPageCount() {
        return (int) super.getPropertyLongValue("total_pages");
    }

    public String getRRule() {
        return super.getProperty("rrule");
    }

    public long getScheduledEndTime() {
        if (meetCacheEnabled) {
            if (scheduledEndTime.get() == null) {
                scheduledEndTime.set(super.getPropertyLongValue("scheduled_end_time"));
            }
            return scheduledEndTime.get();
        }
        return super.getPropertyLongValue("scheduled_end_time");
    }

    public long getScheduledStartTime() {
        if (meetCacheEnabled) {
            if (scheduledStartTime.get() == null) {
                scheduledStartTime.set(super.getPropertyLongValue("scheduled_start_time"));
            }
            return scheduledStartTime.get();
        }

        return super.getPropertyLongValue("scheduled_start_time");
    }

    public String getSessionKey() {
        if (meetCacheEnabled) {
            if (sessionKey.get() == null) {
                sessionKey.set(super.getProperty("meet_session_key"));
            }
            return sessionKey.get();
        }
        return super.getProperty("meet_session_key");
    }

    public int getStatus() {
        return super.getPropertyIntValue("status");
    }

    public List<BinderTag> getTags() {
        // The list is returned right after the request is sent. The listener appends tags to this
        // same list when it handles the response, so the list's content depends on when the SDK
        // calls back.
        final List<BinderTag> tags = new ArrayList<>();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        String requestId = UUID.randomUUID().toString();
        request.setRequestId(requestId);
        String objectId = getInnerBinderId();
        request.setObjectId(objectId);
        request.addDataItem("property", "tags");
        // Each tag is tied to the inner board id captured here, not to the object id passed to the
        // callback.
        final String id = objectId;
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String objectId) {
                // A failed request, a missing data block or a missing tags key each leave the list
                // empty.
                if (!response.isRequestSuccess()) {
                    return;
                }
                JsonResponseData datas = response.getDatas();
                if (datas == null) {
                    return;
                }
                List<JsonResponseData> rawTags = datas.datasWithKey("tags");
                if (rawTags == null) {
                    return;
                }
                for (JsonResponseData data : rawTags) {
                    BinderTag tag = new BinderTag();
                    // Only the id and the object id are set on each tag.
                    tag.setId(data.stringValueWithKey("id"));
                    tag.setObjectId(id);
                    tags.add(tag);
                }
            }
        });

        return tags;
    }

    public String getThumbnailPath() {
        return super.getProperty("cover_path");
    }

    public long getTotalSignaturesCount() {
        return super.getPropertyLongValue("board_total_signatures");
    }

    public int getTotalTodoCount() {
        return (int) super.getPropertyLongValue("total_todos");
    }

    public int getUnreadFeedCount() {
        return (int) super.getPropertyLongValue("feed_unread_count");
    }

    public long getUpdatedTime() {
        return super.getPropertyLongValue("updated_time");
    }

    public long getWaitingSignaturesCount() {
        return super.getPropertyLongValue("user_board_waiting_signatures");
    }

    public boolean hasCallFlag() {
        // Looks through the tags from getTags for one named API_MXCallFlag, whatever its value.
        // isUCMeet adds the check that the value is true.
        List<BinderTag> tags = getTags();
        if (tags != null) {
            for (BinderTag tag : tags) {
                if (tag != null) {
                    if ("API_MXCallFlag".equals(tag.getName())) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public boolean hasCover() {
        return super.getPropertyBoolValue("has_cover");
    }

    public boolean isAnonymousBinder() {
        return super.getPropertyBoolValue("is_anonymous_board");
    }

    public boolean isBusinessLibrary() {
        return super.getPropertyBoolValue("is_business_library");
    }

    public boolean isConversation() {
        return super.getPropertyBoolValue("isconversation");
    }

    public boolean isDirectChat() {
        // A direct chat is a conversation with exactly two members, so 2 counts and 3 does not.
        // The count may come from the meeting cache.
        return isConversation() && getMemberCount() == 2;
    }

    public boolean isExternal() {
        // only for org member
        if (MyProfileInteractorImpl.getInstance().isOrgMember()) {
            // Non-org users get false without is_external ever being read.
            return super.getPropertyBoolValue("is_external");

        }
        return false;
    }

    public boolean isFavorite() {
        return super.getPropertyBoolValue("is_favorite");
    }

    public boolean isJBHEnabled() {
        return super.getPropertyBoolValue("is_jbh_meet");
    }

    public boolean isMeet() {
        // Cached whatever the meeting cache switch says. setIsMeet overrides the value, and
        // setIsMeet(null) makes the next call read is_meet again.
        if (meetFlag.get() == null) {
            meetFlag.set(super.getPropertyBoolValue("is_meet"));
        }
        return meetFlag.get();
    }

    public boolean isMeetEnded() {
        if (meetCacheEnabled) {
            if (meetEnded.get() == null) {
                meetEnded.set(super.getPropertyBoolValue("is_meet_ended"));
            }
            return meetEnded.get();

        }

        return super.getPropertyBoolValue("is_meet_ended");
    }

    public boolean isMeetStarted() {
        if (meetCacheEnabled) {
            if (meetStarted.get() == null) {
                meetStarted.set(super.getPropertyBoolValue("is_meet_started"));
            }
            return meetStarted.get();
        }

        return super.getPropertyBoolValue("is_meet_started");
    }

    public boolean isNotificationOff() {
        // Only the exact level 20 counts as off. Any other level, higher or lower, does not.
        return getNotificationLevel() == 20;
    }

    public boolean isOrgPublicBinder() {
        return super.getPropertyBoolValue("is_org_public_board");
    }

    public boolean isOwner() {
        return super.getPropertyBoolValue("is_owner");
    }

    public boolean isRecurringMeet() {
        return super.getPropertyBoolValue("is_recurring_meet");
    }

    public boolean isRestricted() {
        return super.getPropertyBoolValue("is_restricted");
    }

    public boolean isSendNotificationOff() {
        return super.getPropertyBoolValue("is_send_notification_off");
    }

    public boolean isUCMeet() {
        List<BinderTag> tags = getTags();
        if (tags != null) {
            for (BinderTag tag : tags) {
                if (tag != null) {
                    if ("API_MXCallFlag".equals(tag.getName())) {
                        // Matches only when the call flag tag's value equals the lowercase string
                        // that Boolean.TRUE.toString() returns.
                        if (Boolean.TRUE.toString().equals(tag.getValue())) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    public void markAsRead(final Interactor.Callback<Void> callback) {
        // Org public boards are marked read through OrgPublicBinder, which receives the same
        // callback.
        if (isOrgPublicBinder()) {
            OrgPublicBinder orgPublicBinder = OrgPublicBinder.fromUserBinder(this);
            orgPublicBinder.markAsRead(callback);

        } else {
            JsonRequest request = new JsonRequest("USER_CLEAR_USERBOARD_UNREAD_BADGE");
            String requestId = UUID.randomUUID().toString();
            request.setRequestId(requestId);
            request.setObjectId(mObjectId);
            // The request names the user board by this entry's object id and id.
            request.addDataItem("userboard_id", mId);
            mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String objectId) {
                    // Only a SUCCESS code completes the callback, with null. Any other code passes
                    // the error code and description to onError. A null callback is simply
                    // skipped.
                    if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        if (callback != null) {
                            callback.onCompleted(null);
                        }
                    } else {
                        if (callback != null) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            });
        }


    }

    public void setBinderId(String binderId) {
        this.binderId.set(binderId);
    }

    private String getInnerBinderId() {
        // Cached once read. setInnerBinderId can override it, which changes what getInnerBinder,
        // getMeetRecordResource and getTags address.
        if (innerBinderId.get() == null) {
            innerBinderId.set(super.getProperty("inner_board_id"));
        }
        return innerBinderId.get();
    }

    public void setInnerBinderId(String id) {
        innerBinderId.set(id);
    }

    public void setIsMeet(Boolean isMeet) {
        meetFlag.set(isMeet);
    }

    /**
     * Presets the cached timestamp. It is returned only while the meeting cache is on, and the
     * next clearCache drops it.
     */
    public void setLastFeedTimestamp(Long lastFeedTs) {
        lastFeedTimestamp.set(lastFeedTs);
    }

    public void setMeetCacheEnable(boolean enable) {
        // Turning the cache on or off always empties the meeting holders, so nothing cached under
        // an earlier setting survives the switch.
        meetCacheEnabled = enable;
        clearCache();
    }

}
