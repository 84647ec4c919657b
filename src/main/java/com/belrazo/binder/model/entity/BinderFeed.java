/*
 * Wraps one feed entry, reading its values as named properties through the EntityBase property
 * getters and turning id properties into lightweight child entities that carry an id and an object
 * id. Most child getters cache the object they build and rebuild it only when the underlying id
 * property changes, so repeated calls with an unchanged id return the same instance. An offline
 * flag switches the actor, comment, type and timestamp getters from reading properties to
 * returning values stored through their setters, and those setters throw unless the feed is
 * offline. The page, email attachment and affected user lists are fetched with RETRIEVE_LIST
 * requests sent through mBinderSdk, and a response listener fills the returned list. Upload
 * progress and convert status are held locally and combined by getTotalProgress.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class BinderFeed extends EntityBase {
    private static final String LOG_TAG = "BinderFeed";
    /**
     * Most of the entity fields below are caches that a getter replaces when its id property
     * changes and clears to null when the property is empty. Code that holds an old reference
     * keeps the stale object after the id changes.
     */
    private BinderFile mFile;
    private BinderPage mFirstPage;
    private BinderFolder mFolder;
    private BinderPositionComment mPositionComment;
    private BinderComment mPageComment;
    private BinderResource mResource;
    private BinderResource mOriginalResource;
    private BinderComment mBinderComment;
    private BinderTransaction mTransaction;
    private BinderComment mTodoComment;
    private BinderSignee mSignee;
    private BinderTodo mTodo;
    private UserBinder mMeet;
    private UserBinder mInnerBinder;
    private BinderMember mActor;
    private BinderMember mDelegate;
    private BinderComment mFlowComment;
    private BinderTodo mActivityTodo;
    private BinderFlow mActivityFlow;
    private BinderObject mBinderObject;
    private SignatureFile mSignatureFile;
    private SignatureFile mOriginalSignatureFile;
    /**
     * Only the values 30 and 10 are read, by getTotalProgress. Any other value, including the
     * initial 0, reports no progress.
     */
    private int mConvertStatus;
    /**
     * In online mode getCreatedTime, getUpdatedTime and getType overwrite this field and the two
     * fields after it from properties on every call. In offline mode only the matching setter
     * changes them.
     */
    private long mCreatedTime;
    /**
     * A fraction that getTotalProgress multiplies by 100 while mConvertStatus is 10.
     */
    private float mFileUploadProgress;
    /**
     * Picks where several getters take their values. When true, properties are not read and the
     * setters are allowed.
     */
    private boolean mIsOffline;
    private long mUpdatedTime;
    private int mType;

    /**
     * One list instance is reused across getEmailAttachments calls, so a list a caller already
     * holds is cleared and refilled by the next call.
     */
    private List<BinderResource> mEmailAttachments;

    public BinderFeed() {
        // A feed built this way is online: its setters for actor, comment, type and times throw
        // UnsupportedOperationException.
        this(false);
    }

    public BinderFeed(boolean isOffline) {
        this.mConvertStatus = 0;
        this.mIsOffline = isOffline;
    }

    /**
     * Creates a new instance.
     *
     * @param feedId   The feed id
     * @param objectId The object id
     * @return The new feed.
     */
    public static BinderFeed newInstance(String feedId, String objectId) {
        // Only the id and object id are set. Every other value comes from properties looked up
        // through those two ids.
        BinderFeed feed = new BinderFeed();
        feed.setId(feedId);
        feed.setObjectId(objectId);
        return feed;
    }

    public BinderFlow getActivityFlow() {
        // The cached flow is reused only while its id matches the property. A changed id replaces
        // it, and an id rejected by StringUtils.isEmpty clears it to null.
        String flowId = super.getProperty("feed_activity_flow");
        if (!StringUtils.isEmpty(flowId)) {
            if (mActivityFlow == null || !StringUtils.equals(mActivityFlow.getId(), flowId)) {
                mActivityFlow = new BinderFlow();
                mActivityFlow.setId(flowId);
                mActivityFlow.setObjectId(mObjectId);
            }
        } else {
            mActivityFlow = null;
        }
        return mActivityFlow;
    }

    public BinderTodo getActivityTodo() {
        // Uses the same reuse, replace and clear rule as getActivityFlow, keyed on the
        // activity_todo property.
        String todoId = super.getProperty("activity_todo");
        if (!StringUtils.isEmpty(todoId)) {
            if (mActivityTodo == null || !StringUtils.equals(mActivityTodo.getId(), todoId)) {
                mActivityTodo = new BinderTodo();
                mActivityTodo.setId(todoId);
                mActivityTodo.setObjectId(mObjectId);
            }
        } else {
            mActivityTodo = null;
        }
        return mActivityTodo;
    }

    public BinderMember getActor() {
        // For type 1200 feeds whose signature file has sign status 30, the signature file's
        // creator takes the place of the actor property. Any other status falls through to the
        // normal lookup.
        if (getType() == 1200) {
            SignatureFile file = getSignatureFile();
            if (file != null && file.getSignStatus() == 30) return file.getCreator();
        }

        String actorId = null;
        // Online, an empty actor id yields a fresh BinderMember with no id rather than null. So
        // null only comes back offline when setActor was never called with a member.
        if (!mIsOffline) {
            actorId = super.getProperty("actor");
            if (!StringUtils.isEmpty(actorId)) {
                if (mActor == null || !StringUtils.equals(mActor.getId(), actorId)) {
                    mActor = new BinderMember();
                    mActor.setId(actorId);
                    mActor.setObjectId(mObjectId);
                }
            } else {
                mActor = new BinderMember();
            }
        }
        // These warnings log the inputs that led to a null actor so the case can be traced. The
        // method still returns null to the caller.
        if (mActor == null) {
            Log.w(LOG_TAG, "getActor(), id={}", actorId);
            Log.w(LOG_TAG, "getActor(), mIsOffline={}", mIsOffline);
            Log.w(LOG_TAG, "getActor(), feed type={}", getType());
        }
        return mActor;
    }

    public String getActorId() {
        BinderMember actor = getActor();
        // Offline with no actor set this returns null. Online with an empty actor property it
        // returns the empty member's id.
        return actor != null ? actor.getId() : null;
    }

    public List<EntityBase> getAttachedFiles() {
        int type = getType();
        if (type == 606) {
            BinderReference reference = getTodoReference();
            if (reference != null) {
                return reference.getFiles();
            }
        } else {
            FlowReference reference = getFlowReference();
            if (reference != null) {
                return reference.getFiles();
            }
        }
        // Reached when the chosen reference id property is empty. In that case callers get null,
        // not an empty list.
        return null;
    }

    public BinderComment getBinderComment() {
        // Offline, the property is skipped and the value stored by setBinderComment is returned
        // unchanged.
        if (!mIsOffline) {
            String commentId = super.getProperty("board_comment");
            if (!StringUtils.isEmpty(commentId)) {
                if (mBinderComment == null || !StringUtils.equals(mBinderComment.getId(), commentId)) {
                    mBinderComment = new BinderComment();
                    mBinderComment.setId(commentId);
                    mBinderComment.setObjectId(mObjectId);
                }
            } else {
                mBinderComment = null;
            }
        }
        return mBinderComment;
    }

    public String getBinderId() {
        return super.getProperty("board_id");
    }

    public String getBinderName() {
        return super.getProperty("board_name");
    }

    /**
     * Gets the binder object that the feed belongs to.
     *
     * @return The binder object.
     */
    public BinderObject getBinderObject() {
        // Unlike the other caches this one is keyed on the feed's object id, not on an id
        // property. An empty object id builds a new, empty BinderObject on every call.
        String objectId = getObjectId();
        if (!StringUtils.isEmpty(objectId)) {
            if (mBinderObject == null || !StringUtils.equals(objectId, mBinderObject.getObjectId())) {
                mBinderObject = new BinderObject();
                mBinderObject.setObjectId(objectId);
            }
        } else {
            mBinderObject = new BinderObject();
        }
        return mBinderObject;
    }

    public String getBoardViewTokens() {
        return super.getProperty("view_tokens_token");
    }

    public BinderMember getBotUser() {
        // No cache here: each call with a non-empty id returns a new member, so two calls never
        // return the same instance.
        String botId = super.getProperty("view_token_actor_file_as");
        BinderMember botUser = null;
        if (!StringUtils.isEmpty(botId)) {
            botUser = new BinderMember();
            botUser.setId(botId);
            botUser.setObjectId(mObjectId);
        }
        return botUser;
    }

    public long getCallEndTime() {
        return super.getPropertyLongValue("call_log_end_time");
    }

    public long getCallStartTime() {
        return super.getPropertyLongValue("call_log_start_time");
    }

    public int getCallStatus() {
        // The long property is narrowed by a plain cast, which keeps only its low 32 bits.
        return (int) super.getPropertyLongValue("call_log_status");
    }

    public int getConvertStatus() {
        return mConvertStatus;
    }

    public void setConvertStatus(int status) {
        mConvertStatus = status;
    }

    public long getCreatedTime() {
        // Online, every call refreshes the stored time from the created_time property. Offline, it
        // returns what setCreatedTime stored, or 0 if nothing was set.
        if (!mIsOffline) {
            mCreatedTime = super.getPropertyLongValue("created_time");
        }
        return mCreatedTime;
    }

    public void setCreatedTime(long time) {
        if (!mIsOffline) {
            // Online, the time always comes from properties, so a stored value would be
            // overwritten on the next getCreatedTime call. Setting is therefore refused.
            throw new UnsupportedOperationException(
                    "The operation is only supported in offline mode.");
        }
        mCreatedTime = time;
    }

    public String getCurrentUserId() {
        return super.getProperty("current_user_id");
    }

    public String getCurrentUserToken() {
        return super.getProperty("current_user_token");
    }

    public BinderMember getDelegate() {
        String delegateId = null;
        // Follows the same online and offline rules as getActor, but there is no setter for the
        // delegate. So offline this returns whatever an earlier online call cached, or null.
        if (!mIsOffline) {
            delegateId = super.getProperty("owner_delegate");
            if (!StringUtils.isEmpty(delegateId)) {
                if (mDelegate == null || !StringUtils.equals(mDelegate.getId(), delegateId)) {
                    mDelegate = new BinderMember();
                    mDelegate.setId(delegateId);
                    mDelegate.setObjectId(mObjectId);
                }
            } else {
                mDelegate = new BinderMember();
            }
        }
        if (mDelegate == null) {
            Log.w(LOG_TAG, "getDelegate(), id={}", delegateId);
            Log.w(LOG_TAG, "getDelegate(), mIsOffline={}", mIsOffline);
            Log.w(LOG_TAG, "getDelegate(), feed type={}", getType());
        }
        return mDelegate;
    }

    public long getDueDate() {
        return super.getPropertyLongValue("flow_due_date");
    }

    public BinderMember getEffectedUser() {
        List<BinderMember> users = getEffectedUsers();
        // Calls getEffectedUsers, so it sends a full list request just to take the first entry. It
        // returns null while that list is still empty.
        if (users != null && !users.isEmpty()) return users.get(0);
        return null;
    }

    public List<BinderMember> getEffectedUsers() {
        // The list is created empty and handed back after sendRequest returns. Its entries are
        // whatever the listener has added by the time the caller reads it.
        final List<BinderMember> users = new ArrayList<>();

        String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setObjectId(mObjectId);
        request.setItemId(mId);
        request.addDataItem("property", "effected_users");
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId1) {
                // Any non-success response leaves the list empty. The caller gets no other sign
                // that the request failed.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    List<JsonResponseData> effectedUserDatas =
                            data.datasWithKey("effected_users");
                    if (effectedUserDatas != null) {
                        for (JsonResponseData userData : effectedUserDatas) {
                            BinderMember user = new BinderMember();
                            // Each entry is a member carrying only the returned id and this feed's
                            // object id. Duplicate ids are kept, unlike in getEmailAttachments.
                            user.setId(userData.stringValueWithKey("id"));
                            user.setObjectId(mObjectId);
                            users.add(user);
                        }
                    }
                }
            }
        });
        return users;
    }

    public int getEmailAttachmentCount() {
        return (int) super.getPropertyLongValue("email_attachment_files_count");
    }

    public List<BinderResource> getEmailAttachments() {
        // The shared list is created once and cleared at the start of each call, so the result
        // holds only entries from the latest response.
        if (mEmailAttachments == null) {
            mEmailAttachments = new ArrayList<>();
        }
        mEmailAttachments.clear();

        String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setItemId(mId);
        request.setObjectId(mObjectId);
        request.addDataItem("property", "email_attachment_files");

        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    List<JsonResponseData> attachmentDatas =
                            data.datasWithKey("email_attachment_files");
                    if (attachmentDatas != null) {
                        for (JsonResponseData resData : attachmentDatas) {
                            String resId = resData.stringValueWithKey("id");
                            // Ids already in the shared list are skipped, so a response with [a,
                            // b, a] yields two attachments, a and b.
                            if (findEmailAttachment(resId) == null) {
                                BinderResource attachment = new BinderResource();
                                attachment.setObjectId(mObjectId);
                                attachment.setId(resId);
                                mEmailAttachments.add(attachment);
                            }
                        }
                    }
                }
            }
        });
        return mEmailAttachments;
    }

    public String getEmailSubject() {
        return super.getProperty("email_subject");
    }

    public long getFavoriteTimestamp() {
        return super.getPropertyLongValue("favorite_timestamp");
    }

    public String getFeedFileName() {
        return super.getProperty("file_name");
    }

    public String getFeedSignatureFileName() {
        return super.getProperty("signature_name");
    }

    public BinderFile getFile() {
        String fileId = super.getProperty("file");
        if (!StringUtils.isEmpty(fileId)) {
            if (mFile == null || !StringUtils.equals(mFile.getId(), fileId)) {
                mFile = new BinderFile();
                mFile.setId(fileId);
                mFile.setObjectId(mObjectId);
            }
        } else {
            mFile = null;
        }
        return mFile;
    }

    public int getFileCount() {
        return (int) super.getPropertyLongValue("files_count");
    }

    public String getFileName() {
        // A non-empty file id wins and the name comes from the BinderFile. Only when the file
        // property is empty does the file_name property serve as the fallback.
        BinderFile file = getFile();
        if (file != null) {
            return file.getName();
        }
        return super.getProperty("file_name");
    }

    public List<BinderFile> getFiles() {
        // Returns an empty list, never null, when the files property is missing. This differs from
        // getSteps and getStepLogs.
        List<BinderFile> files = new ArrayList<>();
        ArrayList<String> fileIds = super.getPropertyStringArrayValue("files");
        if (fileIds != null) {
            for (String fileId : fileIds) {
                BinderFile file = new BinderFile();
                file.setId(fileId);
                file.setObjectId(mObjectId);
                files.add(file);
            }
        }
        return files;
    }

    public BinderPage getFirstPage() {
        String pageId = super.getProperty("first_page");
        if (!StringUtils.isEmpty(pageId)) {
            if (mFirstPage == null || !StringUtils.equals(mFirstPage.getId(), pageId)) {
                mFirstPage = new BinderPage();
                mFirstPage.setId(pageId);
                mFirstPage.setObjectId(mObjectId);
            }
        } else {
            mFirstPage = null;
        }
        return mFirstPage;
    }

    public BinderFlow getFlow() {
        // Builds a new flow on each call with a non-empty id. No field is cached.
        String flowId = super.getProperty("flow");
        BinderFlow flow = null;
        if (!StringUtils.isEmpty(flowId)) {
            flow = new BinderFlow();
            flow.setId(flowId);
            flow.setObjectId(mObjectId);
        }
        return flow;
    }

    public BinderComment getFlowComment() {
        if (!mIsOffline) {
            String commentId = super.getProperty("flow_comment");
            if (!StringUtils.isEmpty(commentId)) {
                if (mFlowComment == null || !StringUtils.equals(mFlowComment.getId(), commentId)) {
                    mFlowComment = new BinderComment();
                    mFlowComment.setId(commentId);
                    mFlowComment.setObjectId(mObjectId);
                }
            } else {
                mFlowComment = null;
            }
        }
        return mFlowComment;
    }

    public FlowReference getFlowReference() {
        String referenceId = super.getProperty("flow_reference");
        FlowReference reference = null;
        if (!StringUtils.isEmpty(referenceId)) {
            reference = new FlowReference();
            reference.setId(referenceId);
            reference.setObjectId(mObjectId);
        }
        return reference;
    }

    public BinderFolder getFolder() {
        String folderId = super.getProperty("folder");
        if (!StringUtils.isEmpty(folderId)) {
            if (mFolder == null || !StringUtils.equals(mFolder.getId(), folderId)) {
                mFolder = new BinderFolder();
                mFolder.setId(folderId);
                mFolder.setObjectId(mObjectId);
            }
        } else {
            mFolder = null;
        }
        return mFolder;
    }

    public String getFolderName() {
        // Uses the same fallback as getFileName: the folder entity's name when a folder id exists,
        // otherwise the folder_name property.
        BinderFolder folder = getFolder();
        if (folder != null) {
            return folder.getName();
        }
        return super.getProperty("folder_name");
    }

    public InnerBinder getInnerBinder() {
        // Starts with a fresh, empty InnerBinder that is returned whenever the userboard property
        // is empty or matches the cached id.
        InnerBinder innerBinder = new InnerBinder();
        String binderId = super.getProperty("userboard");
        if (!StringUtils.isEmpty(binderId)) {
            if (mInnerBinder == null || !StringUtils.equals(binderId, mInnerBinder.getId())) {
                UserBinder userBinder = new UserBinder();
                // The inner binder is looked up under the current user's id as object id, not this
                // feed's object id.
                userBinder.setObjectId(mBinderSdk.getUserId());
                userBinder.setId(binderId);
                // The result comes from the temporary UserBinder, which is not stored in
                // mInnerBinder.
                innerBinder = userBinder.getInnerBinder();
            }
        }
        return innerBinder;
    }

    public int getLastMeetStatus() {
        return super.getPropertyIntValue("meet_last_status");
    }

    public UserBinder getMeet() {
        String meetId = super.getProperty("meet");
        if (!StringUtils.isEmpty(meetId)) {
            if (mMeet == null || !StringUtils.equals(mMeet.getId(), meetId)) {
                mMeet = new UserBinder();
                mMeet.setId(meetId);
                // Like getInnerBinder, the meet is scoped to the current user's id rather than to
                // the feed's object id.
                mMeet.setObjectId(mBinderSdk.getUserId());
            }
        } else {
            mMeet = null;
        }
        return mMeet;
    }

    public long getMeetEndedTime() {
        return super.getPropertyLongValue("meet_ended_time");
    }

    public String getMeetId() {
        return super.getProperty("meet_board_id");
    }

    public String getMeetKey() {
        return super.getProperty("meet_key");
    }

    public String getMeetRRule() {
        return super.getProperty("meet_rrule");
    }

    public String getMeetRecordName() {
        return super.getProperty("session_recording_name");
    }

    public long getMeetRecordSequence() {
        return super.getPropertyLongValue("session_recording_sequence");
    }

    public String getMeetRecordUrl() {
        return super.getProperty("session_recording_url");
    }

    public long getMeetScheduledEndTime() {
        return super.getPropertyLongValue("meet_schedule_end_time");
    }

    public long getMeetScheduledStartTime() {
        return super.getPropertyLongValue("meet_schedule_start_time");
    }

    public long getMeetStartedTime() {
        return super.getPropertyLongValue("meet_started_time");
    }

    public int getMeetStatus() {
        return super.getPropertyIntValue("meet_status");
    }

    public String getMeetTopic() {
        return super.getProperty("meet_topic");
    }

    public BinderResource getOriginalResource() {
        String resId = super.getProperty("original_resource");
        if (!StringUtils.isEmpty(resId)) {
            if (mOriginalResource == null || !StringUtils.equals(mOriginalResource.getId(), resId)) {
                mOriginalResource = new BinderResource();
                mOriginalResource.setId(resId);
                mOriginalResource.setObjectId(mObjectId);
            }
        } else {
            mOriginalResource = null;
        }
        return mOriginalResource;
    }

    public SignatureFile getOriginalSignatureFile() {
        String fileId = super.getProperty("feed_original_signature_file");
        if (!StringUtils.isEmpty(fileId)) {
            // Uses the same reuse and clear rule as getSignatureFile, keyed on the
            // feed_original_signature_file property.
            if (mOriginalSignatureFile == null || !StringUtils.equals(mOriginalSignatureFile.getId(),
                    fileId)) {
                mOriginalSignatureFile = new SignatureFile();
                mOriginalSignatureFile.setId(fileId);
                mOriginalSignatureFile.setObjectId(mObjectId);
            }
        } else {
            mOriginalSignatureFile = null;
        }
        return mOriginalSignatureFile;
    }

    public BinderComment getPageComment() {
        String pageCommentId = super.getProperty("page_comment");
        if (!StringUtils.isEmpty(pageCommentId)) {
            if (mPageComment == null || !StringUtils.equals(mPageComment.getId(), pageCommentId)) {
                mPageComment = new BinderComment();
                mPageComment.setId(pageCommentId);
                mPageComment.setObjectId(mObjectId);
            }
        } else {
            mPageComment = null;
        }
        return mPageComment;
    }

    public int getPageCommentCount() {
        return (int) super.getPropertyLongValue("page_comments_count");
    }

    public int getPageCount() {
        return super.getPropertyIntValue("pages_count");
    }

    public List<BinderPage> getPages() {
        // Works the same way as getEffectedUsers: an empty list is returned and then filled by the
        // listener, one page per returned id.
        final List<BinderPage> pages = new ArrayList<BinderPage>();

        String requestId = UUID.randomUUID().toString();
        JsonRequest request = new JsonRequest("RETRIEVE_LIST");
        request.setRequestId(requestId);
        request.setItemId(mId);
        request.setObjectId(mObjectId);
        request.addDataItem("property", "pages");
        mBinderSdk.sendRequest(request, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId1) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    JsonResponseData data = response.getDatas();
                    List<JsonResponseData> pageDatas = data.datasWithKey("pages");
                    if (pageDatas != null) {
                        for (JsonResponseData pageData : pageDatas) {
                            String pageId = pageData.stringValueWithKey("id");
                            BinderPage page = new BinderPage();
                            page.setId(pageId);
                            page.setObjectId(mObjectId);
                            pages.add(page);
                        }
                    }
                }
            }
        });
        return pages;
    }

    public int getPinnedFeedContentType() {
        return super.getPropertyIntValue("pinned_content_type");
    }

    public BinderPositionComment getPositionComment() {
        String commentId = super.getProperty("page_position_comment");
        if (!StringUtils.isEmpty(commentId)) {
            if (mPositionComment == null || !StringUtils.equals(mPositionComment.getId(), commentId)) {
                mPositionComment = new BinderPositionComment();
                mPositionComment.setId(commentId);
                mPositionComment.setObjectId(mObjectId);
            }
        } else {
            mPositionComment = null;
        }
        return mPositionComment;
    }

    public BinderResource getResource() {
        String resourceId = super.getProperty("resource");
        if (!StringUtils.isEmpty(resourceId)) {
            if (mResource == null || !StringUtils.equals(mResource.getId(), resourceId)) {
                mResource = new BinderResource();
                mResource.setId(resourceId);
                mResource.setObjectId(mObjectId);
            }
        } else {
            mResource = null;
        }
        return mResource;
    }

    public String getResourceName() {
        BinderResource resource = getResource();
        // Returns null both when no resource id is set and when the resource has no name. Callers
        // cannot tell these two cases apart.
        if (resource != null) return resource.getName();
        return null;
    }

    public String getSenderEmail() {
        return super.getProperty("sender_email");
    }

    public String getSenderName() {
        return null;
    }

    public long getSequence() {
        return super.getPropertyLongValue("feed_sequence");
    }

    public SignatureFile getSignatureFile() {
        String fileId = super.getProperty("feed_signature_file");
        if (!StringUtils.isEmpty(fileId)) {
            if (mSignatureFile == null || !StringUtils.equals(mSignatureFile.getId(), fileId)) {
                mSignatureFile = new SignatureFile();
                mSignatureFile.setId(fileId);
                mSignatureFile.setObjectId(mObjectId);
            }
        } else {
            mSignatureFile = null;
        }
        return mSignatureFile;
    }

    public BinderSignee getSignee() {
        String signeeId = super.getProperty("feed_signature_signee");
        if (!StringUtils.isEmpty(signeeId)) {
            if (mSignee == null || !StringUtils.equals(mSignee.getId(), signeeId)) {
                mSignee = new BinderSignee();
                mSignee.setId(signeeId);
                mSignee.setObjectId(mObjectId);
            }
        } else {
            mSignee = null;
        }
        return mSignee;
    }

    public int getStatus() {
        return super.getPropertyIntValue("status");
    }

    public List<BinderTransaction.ActionLog> getStepLogs() {
        // The list is created only when the first id is seen. A missing property and an empty id
        // array both return null rather than an empty list.
        List<BinderTransaction.ActionLog> logs = null;
        ArrayList<String> stepLogIds = super.getPropertyStringArrayValue("transaction_step_logs");
        if (stepLogIds != null) {
            for (String logId : stepLogIds) {
                BinderTransaction.ActionLog log = new BinderTransaction.ActionLog();
                log.setId(logId);
                log.setObjectId(mObjectId);
                if (logs == null) logs = new ArrayList<>();
                logs.add(log);
            }
        }
        return logs;
    }

    public List<BinderTransaction.Step> getSteps() {
        List<BinderTransaction.Step> steps = null;
        // Follows the same lazy creation as getStepLogs. isTransactionUpdated relies on the null
        // result to mean no steps.
        ArrayList<String> stepIds = super.getPropertyStringArrayValue("transaction_steps");
        if (stepIds != null) {
            for (String stepId : stepIds) {
                BinderTransaction.Step step = new BinderTransaction.Step();
                step.setId(stepId);
                step.setObjectId(mObjectId);
                if (steps == null) steps = new ArrayList<>();
                steps.add(step);
            }
        }
        return steps;
    }

    public long getTimestamp() {
        return super.getPropertyLongValue("timestamp");
    }

    public BinderTodo getTodo() {
        String todoId = super.getProperty("todo");
        if (!StringUtils.isEmpty(todoId)) {
            if (mTodo == null || !StringUtils.equals(mTodo.getId(), todoId)) {
                mTodo = new BinderTodo();
                mTodo.setId(todoId);
                mTodo.setObjectId(mObjectId);
            }
        } else {
            mTodo = null;
        }
        return mTodo;
    }

    public BinderComment getTodoComment() {
        String commentId = super.getProperty("todo_comment");
        if (!StringUtils.isEmpty(commentId)) {
            if (mTodoComment == null || !StringUtils.equals(mTodoComment.getId(), commentId)) {
                mTodoComment = new BinderComment();
                mTodoComment.setId(commentId);
                mTodoComment.setObjectId(mObjectId);
            }
        } else {
            mTodoComment = null;
        }
        return mTodoComment;
    }

    public long getTodoDueDate() {
        return super.getPropertyLongValue("todo_due_date");
    }

    public BinderReference getTodoReference() {
        String referenceId = super.getProperty("todo_reference");
        BinderReference reference = null;
        if (!StringUtils.isEmpty(referenceId)) {
            reference = new BinderReference();
            reference.setId(referenceId);
            reference.setObjectId(mObjectId);
        }
        return reference;
    }

    public float getTotalProgress() {
        // For example, status 10 with progress 0.42 returns 42.0, status 30 returns 100 whatever
        // the progress, and any other status returns 0.
        switch (mConvertStatus) {
            case 30:
                return 100;
            case 10:
                // upload in progress: scale the fraction to percent
                return mFileUploadProgress * 100;
        }
        return 0;
    }

    public BinderTransaction getTransaction() {
        String transId = super.getProperty("transaction");
        if (!StringUtils.isEmpty(transId)) {
            if (mTransaction == null || !StringUtils.equals(mTransaction.getId(), transId)) {
                mTransaction = new BinderTransaction();
                mTransaction.setId(transId);
                mTransaction.setObjectId(mObjectId);
            }
        } else {
            mTransaction = null;
        }
        return mTransaction;
    }

    public JSONObject getTransactionDisplayStatus() {
        // The property holds JSON text. An empty value or text that fails to parse both produce an
        // empty JSONObject, so callers never receive null.
        String status = super.getProperty("display_status");
        try {
            if (!StringUtils.isEmpty(status)) {
                return new JSONObject(status);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    public String getTransactionTitle() {
        return super.getProperty("title");
    }

    public int getType() {
        // Online, the type is re-read on every call. Offline, it returns the value from setType,
        // which starts at 0.
        if (!mIsOffline) {
            mType = super.getPropertyIntValue("type");
        }
        return mType;
    }

    public void setType(int type) {
        // Follows the same rule as setCreatedTime: only an offline feed can hold a locally set
        // type.
        if (!mIsOffline) {
            throw new UnsupportedOperationException(
                    "The operation is only supported in offline mode.");
        }
        mType = type;
    }

    public long getUpdatedTime() {
        if (!mIsOffline) {
            mUpdatedTime = super.getPropertyLongValue("updated_time");
        }
        return mUpdatedTime;
    }

    public void setUpdatedTime(long time) {
        if (!mIsOffline) {
            throw new UnsupportedOperationException(
                    "The operation is only supported in offline mode.");
        }
        mUpdatedTime = time;
    }

    public long getViewTokenSequence() {
        return super.getPropertyLongValue("view_token_sequence");
    }

    public void setFileUploadProgress(float progress) {
        mFileUploadProgress = progress;
    }

    public boolean isEmailFeed() {
        return super.getPropertyBoolValue("is_email_feed");
    }

    public boolean isFavorite() {
        return super.getPropertyBoolValue("is_favorite");
    }

    public boolean isFlowAttachmentDeleted() {
        return super.getPropertyBoolValue("flow_attachment_is_deleted");
    }

    public boolean isFlowReply() {
        return super.getPropertyBoolValue("is_flow_reply");
    }

    public boolean isMeetDeleted() {
        return super.getPropertyBoolValue("is_meet_deleted");
    }

    public boolean isMeetFeed() {
        return super.getPropertyBoolValue("is_meet_feed");
    }

    public boolean isOffline() {
        return mIsOffline;
    }

    public boolean isPageComment() {
        // Type 260 is the only type treated as a page comment. No property is consulted.
        if (getType() == 260) return true;
        return false;
    }

    public boolean isPinned() {
        return false;
    }

    public boolean isPositionCommentFeed() {
        return super.getPropertyBoolValue("is_position_comment");
    }

    public boolean isPositionCommentReplyFeed() {
        return super.getPropertyBoolValue("is_position_comment_reply");
    }

    public boolean isSelfSigned() {
        return super.getPropertyBoolValue("feed_is_self_sign");
    }

    public boolean isSentFromMyself() {
        // Offline with no actor set, getActor returns null and this reports false. Online, an
        // empty actor still gets the isMyself check.
        UserObject actor = getActor();
        if (actor == null) return false;

        if (actor.isMyself()) return true;
        return false;
    }

    public boolean isServerFeed() {
        return super.getPropertyBoolValue("is_server_feed");
    }

    public boolean isTodoAttachmentDeleted() {
        return super.getPropertyBoolValue("todo_attachment_is_deleted");
    }

    public boolean isTodoFeed() {
        return super.getPropertyBoolValue("is_todo_feed");
    }

    public boolean isTransactionActive() {
        return super.getPropertyBoolValue("is_active");
    }

    public boolean isTransactionUpdated() {
        boolean updated = false;
        // Only type 1222 feeds with a transaction id can count as updated. Every other feed
        // returns false.
        int type = getType();
        if (type == 1222) {
            BinderTransaction transaction = getTransaction();
            if (transaction != null) {
                List<BinderTransaction.Step> step = getSteps();
                // A feed counts as updated when its transaction is no longer active or it carries
                // no transaction step ids. For example, an active transaction with steps [s1]
                // stays false.
                if (!transaction.isActive() || step == null) {
                    updated = true;
                }
            }
        }
        return updated;
    }

    public void setActor(BinderMember actor) {
        // Offline, this value is returned as is by getActor, which then skips the property lookup.
        if (!mIsOffline) {
            throw new UnsupportedOperationException(
                    "The operation is only supported in offline mode.");
        }
        mActor = actor;
    }

    public void setBinderComment(BinderComment comment) {
        // The stored comment is what getBinderComment returns while the feed stays offline.
        if (!mIsOffline) {
            throw new UnsupportedOperationException(
                    "The operation is only supported in offline mode.");
        }
        mBinderComment = comment;
    }

    public void setIsOffline(boolean offline) {
        // Switching modes does not clear any cached fields. Going offline keeps the last values
        // read online until a setter replaces them, and going online makes the getters read
        // properties again.
        if (mIsOffline != offline) {
            mIsOffline = offline;
        }
    }

    private BinderResource findEmailAttachment(String id) {
        // A linear search over the shared list that skips null entries. Its cost grows with the
        // list, which makes the dedupe in getEmailAttachments quadratic in the response size.
        if (mEmailAttachments != null && !mEmailAttachments.isEmpty()) {
            for (BinderResource attachment : mEmailAttachments) {
                if (attachment != null) {
                    // StringUtils.equals treats two nulls as equal, so a null id matches an
                    // attachment whose id is also null.
                    if (StringUtils.equals(attachment.getId(), id)) {
                        return attachment;
                    }
                }
            }
        }
        return null;
    }
}
