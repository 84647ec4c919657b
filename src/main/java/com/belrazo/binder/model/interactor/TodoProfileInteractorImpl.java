package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.util.CoreFileUtil;
import com.belrazo.isdk.MxBinderSdk;
import com.belrazo.isdk.protocol.JsonRequest;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang3.StringUtils;

public class TodoProfileInteractorImpl implements TodoProfileInteractor {

    private static final String TAG = "TodoProfileInteractorImpl";

    /**
     * Fetched once when the instance is created; every request and listener registration in this
     * class goes through it.
     */
    private MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
    /**
     * Set by init and read by nearly every method for the item id and object id; if it is null,
     * those methods throw NullPointerException.
     */
    private BinderTodo todo;
    private OnTodoProfileCallback callback;
    /**
     * Cache of comment entities by server id, filled by both the initial list and ADD updates and
     * shrunk only by DELETE updates, so a comment keeps the same object identity while it stays
     * cached; unsubscribing does not clear it.
     */
    private Map<String, BinderComment> commentsById = new HashMap<>();
    /**
     * Request id of the current comments subscription and also the key its listener is registered
     * under; null when none is active. activitiesSubscribeId and referencesSubscribeId follow the
     * same pattern.
     */
    private String commentsSubscribeId;

    /**
     * Activity cache keyed by server id, maintained the same way as commentsById.
     */
    private Map<String, BinderFeed> activitiesById = new HashMap<>();
    private String activitiesSubscribeId;

    /**
     * Unlike the list ids, this id is reused by later subscribeBoardTodo calls rather than
     * replaced, and it is cleared only by unsubscribeBoardTodo.
     */
    private String todoSubscribeId;
    /**
     * Reference cache keyed by server id; it may hold references with no files, which
     * handleReferencesResponse keeps cached but leaves out of the list it reports.
     */
    private Map<String, BinderReference> referencesById = new HashMap<>();
    private String referencesSubscribeId;

    @Override
    public void init(BinderTodo todo, OnTodoProfileCallback callback) {
        this.todo = todo;
        this.callback = callback;
        if (null != todo && null != callback) {

            subscribeBoardTodo();
        }
    }


    /**
     * Tears down all four subscriptions; each step is skipped when its subscription id is empty,
     * so a repeated call does nothing further.
     */
    @Override
    public void cleanup() {
        // The three list subscriptions are only unregistered locally; no unsubscribe request is
        // sent to the server for them.
        unsubscribeComments();
        unsubscribeActivities();
        unsubscribeReferences();

        unsubscribeBoardTodo();
    }

    /**
     * mark Todo to be complete or un complete.
     *
     * @param isComplete <code>true</code> to complete Todo. <code>false</code> to un complete Todo.
     * @param callback   the callback will be executed once after modify request is processed.
     */
    @Override
    public void markCompleted(boolean isComplete, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.todo.getId());
        req.setObjectId(this.todo.getObjectId());
        req.addDataItem("is_complete", isComplete);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Same UPDATE_TODO shape and response handling as markCompleted, carrying only is_favorite.
     */
    @Override
    public void markFlagged(boolean isFavorite, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.todo.getId());
        req.setObjectId(this.todo.getObjectId());
        req.addDataItem("is_favorite", isFavorite);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * set due date and time for Todo.
     *
     * @param time     the time value in milliseconds
     * @param callback the callback will be executed once after modify request is processed.
     */
    @Override
    public void setDueDate(long time, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.todo.getId());
        req.setObjectId(this.todo.getObjectId());
        // The long is sent exactly as given, with no range check, so zero or a negative value goes
        // out unchanged.
        req.addDataItem("due_time", time);

        Log.d(TAG, "setDueDate(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * set reminder me with the specified reminder time
     *
     * @param time     the reminder time value
     * @param callback the callback will be executed once after the reminder request is processed.
     */
    @Override
    public void setReminderMe(long time, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("TODO_SET_REMINDER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.todo.getId());
        req.setObjectId(this.todo.getObjectId());
        req.addDataItem("reminder_time", time);
        Log.d(TAG, "setReminderMe(), req={}", req);
        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    @Override
    public void assignTo(UserObject obj, final Interactor.Callback<Void> callback) {
        // ASSIGN_TODO carries the assignee id and, when the object is a TeamMember, its team id as
        // well.
        JsonRequest req = new JsonRequest("ASSIGN_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.todo.getId());
        req.setObjectId(this.todo.getObjectId());
        // With a null obj the request is still sent, just with no assignee fields at all.
        if (null != obj) {
            req.addDataItem("assignee_item_id", obj.getId());
            if (obj instanceof TeamMember) {
                req.addDataItem("team_id", ((TeamMember) obj).getTeamId());
            }
        }

        Log.d(TAG, "assignTo(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Copy this Todo to another board
     *
     * @param binder   the destination UserBinder to copy <code>todo</code> to.
     * @param callback the callback will be executed once after copy request is processed.
     */
    @Override
    public void copyTodo(UserBinder binder, final Interactor.Callback<Void> callback) {

        // A null destination logs a warning and returns without calling the callback, so the
        // caller gets neither completion nor error.
        if (null == binder) {
            Log.w(TAG, "copyTodo(), <destBinder> cannot be null");
            return;
        }

        JsonRequest req = new JsonRequest("BOARD_COPY_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.todo.getObjectId());
        req.addDataItem("todo_id", this.todo.getId());
        req.addDataItem("to_board_id", binder.getBinderId());

        Log.d(TAG, "copyTodo(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Delete the Todo
     *
     * @param callback the callback will be executed once after delete request is processed.
     */
    @Override
    public void deleteTodo(final Interactor.Callback<Void> callback) {

        JsonRequest req = new JsonRequest("DELETE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.todo.getObjectId());
        req.addDataItem("todo_id", this.todo.getId());

        Log.d(TAG, "deleteTodo(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * update name or note or dueTime of Todo.
     *
     * @param name     the new name value, <code>null</code> to keep unchanged
     * @param note     the new note value, <code>null</code> to keep unchanged
     * @param dueTime  the new dueTime value, -1 to keep unchanged.
     * @param callback the callback will be executed once after modify request is processed.
     */
    @Override
    public void update(String name, List<String> mentionedUserIds, String note, long dueTime, final Interactor.Callback<Void> callback) {
        // Builds one UPDATE_TODO carrying only the fields that were given. For example, name
        // "Plan", note null and dueTime -1 yields a request with just name, plus mention ids if
        // any; when none of the three is given, nothing is sent.
        JsonRequest req = new JsonRequest("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.todo.getId());
        req.setObjectId(this.todo.getObjectId());

        boolean modified = false;
        if (null != name) {
            req.addDataItem("name", name);
            modified = true;

            // Mention ids travel only together with a new name; when name is null they are dropped
            // even if the list is non-empty.
            if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
                req.addDataItem("mentioned_user_ids", mentionedUserIds);
            }
        }
        if (null != note) {
            req.addDataItem("note", note);
            modified = true;
        }
        // -1 means keep unchanged, so a due time of exactly -1 cannot be set through this method;
        // any other value, including 0, is sent.
        if (dueTime != -1) {
            req.addDataItem("due_time", dueTime);
            modified = true;
        }
        // When nothing was set, the request is never sent and the callback is never invoked; only
        // a warning is logged.
        if (modified) {
            binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        if (null != callback) {
                            callback.onCompleted(null);
                        }
                    } else {
                        if (null != callback) {
                            callback.onError(response.getErrorCode(), response.getErrorDescription());
                        }
                    }
                }
            });
        } else {
            Log.w(TAG, "update: no change!");
        }
    }

    /**
     * update name of Todo.
     *
     * @param name     the new name value, cannot be <code>null</code> nor empty.
     * @param callback the callback will be executed once after modify request is processed.
     */
    @Override
    public void updateName(String name, final Interactor.Callback<Void> callback) {
        // StringUtils.isEmpty is true for both null and "", so either one throws before any
        // request is built; a name of only spaces passes.
        if (StringUtils.isEmpty(name)) {
            throw new IllegalArgumentException("<name> must not be empty!");
        }

        JsonRequest req = new JsonRequest("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.todo.getId());
        req.setObjectId(this.todo.getObjectId());
        req.addDataItem("name", name);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });

    }

    /**
     * update note of Todo.
     *
     * @param note     the new note.
     * @param callback the callback will be executed once after modify request is processed.
     */
    @Override
    public void updateNote(String note, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("UPDATE_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.todo.getId());
        req.setObjectId(this.todo.getObjectId());
        // The note is sent as given; the null-means-unchanged rule of update does not apply here.
        req.addDataItem("note", note);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Subscribe to the comments of this Todo; the callback receives the current comment list.
     */
    @Override
    public void subscribeComments(final Interactor.Callback<List<BinderComment>> callback) {
        // Drops any earlier comments listener first, so this instance keeps at most one comments
        // listener and a second call replaces the first.
        unsubscribeComments();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        // The same fresh id keys the listener and is set as the request id below, tying the
        // subscription request to this listener.
        commentsSubscribeId = UUID.randomUUID().toString();
        // onExecute results go to handleCommentsResponse, which reports a full list to this
        // method's callback; onResponse results go to handleCommentsUpdate, which reports change
        // batches to the init callback.
        binderSdk.registerSubscribeListener(commentsSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                handleCommentsResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleCommentsUpdate(response);
            }
        });
        // The listener is registered before the request is sent, so it is already in place when
        // anything is delivered under this id.
        req.setRequestId(commentsSubscribeId);
        req.setObjectId(todo.getObjectId());
        req.setItemId(todo.getId());
        req.setSubscribe(true);
        req.addDataItem("property", "todo_comments");

        Log.d(TAG, "subscribeComments(), req={}", req);

        // Sent as a long request with no response listener argument; results arrive only through
        // the subscribe listener registered above.
        binderSdk.sendLongRequest(req);
    }

    /**
     * Only the local listener is removed; clearing the id makes repeat calls no-ops, and the
     * comment cache is kept.
     */
    private void unsubscribeComments() {
        if (!StringUtils.isEmpty(commentsSubscribeId)) {
            binderSdk.unregisterSubscribeListener(commentsSubscribeId);
            commentsSubscribeId = null;
        }
    }

    /**
     * Same local-only teardown as unsubscribeComments, applied to the references subscription.
     */
    private void unsubscribeReferences() {
        if (!StringUtils.isEmpty(referencesSubscribeId)) {
            binderSdk.unregisterSubscribeListener(referencesSubscribeId);
            referencesSubscribeId = null;
        }
    }

    /**
     * Same local-only teardown as unsubscribeComments, applied to the activities subscription.
     */
    private void unsubscribeActivities() {
        if (!StringUtils.isEmpty(activitiesSubscribeId)) {
            binderSdk.unregisterSubscribeListener(activitiesSubscribeId);
            activitiesSubscribeId = null;
        }
    }

    /**
     * create a comment with the given text, or upload an audio comment from the given file.
     *
     * @param text     the comment text which cannot be null or empty when no file is given.
     * @param callback the callback will be executed once after create request is processed.
     */
    @Override
    public void createComment(String text, List<String> mentionedUserIds, String filePath,
                              long duration, final Interactor.Callback<BinderComment> callback) {
        // A non-empty filePath turns this into an upload carrying a file and duration; otherwise
        // it is a plain text comment.
        JsonRequest req = new JsonRequest(StringUtils.isEmpty(filePath) ? "CREATE_TODO_COMMENT" : "UPLOAD_TODO_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.todo.getId());
        req.setObjectId(todo.getObjectId());
        if (StringUtils.isNotEmpty(filePath)) {
            // The path sent is the absolute path of the File returned by
            // CoreFileUtil.copyFileToDirectory for the SDK's resource temp folder, not filePath
            // itself.
            req.addDataItem("path", CoreFileUtil.copyFileToDirectory(filePath, SdkFactory.getBinderSdk().getResourceTempFolder())
                    .getAbsolutePath());
            req.addDataItem("duration", duration);
        } else if (StringUtils.isEmpty(text)) {
            throw new IllegalArgumentException("createComment(), <text> must not be empty!");
        }
        if (StringUtils.isNotEmpty(text)) {
            req.addDataItem("text", text);
        }
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.addDataItem("mentioned_user_ids", mentionedUserIds);
        }

        Log.d(TAG, "createComment(), req={}", req);

        // Comment creation goes through sendBytesRequest rather than sendRequest, as updateComment
        // does.
        binderSdk.sendBytesRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {

                    BinderComment comment = null;
                    JsonResponseData retData = response.getDatas();
                    if (null != retData) {
                        String commentId = retData.stringValueWithKey("item_id");
                        comment = new BinderComment();
                        comment.setId(commentId);
                        comment.setObjectId(todo.getObjectId());
                    }
                    if (null != callback) {
                        callback.onCompleted(comment);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Update a comment with the given message.
     *
     * @param text     the comment text which cannot be null or empty.
     * @param callback the callback will be executed once after update request is processed.
     */
    @Override
    public void updateComment(BinderComment comment, String text, List<String> mentionedUserIds,
                              final Interactor.Callback<Void> callback) {
        // Both guards log and return without calling the callback.
        if (null == comment) {
            Log.w(TAG, "<comment> cannot be null!");
            return;
        }

        if (StringUtils.isEmpty(text)) {
            Log.w(TAG, "<text> cannot be empty!");
            return;
        }
        JsonRequest req = new JsonRequest("UPDATE_TODO_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(comment.getId());
        req.setObjectId(todo.getObjectId());
        req.addDataItem("text", text);
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.addDataItem("mentioned_user_ids", mentionedUserIds);
        }
        // is_modified is sent as true with every edit made through this method.
        req.addDataItem("is_modified", Boolean.TRUE);

        Log.d(TAG, "updateComment(), req={}", req);

        binderSdk.sendBytesRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Delete the given comment.
     *
     * @param comment  the comment to delete.
     * @param callback the callback will be executed once after delete request is processed.
     */
    @Override
    public void deleteComment(BinderComment comment, final Interactor.Callback<Void> callback) {
        if (null == comment) {
            Log.w(TAG, "<comment> cannot be null!");
            return;
        }

        // The local cache entry for the comment is removed only when the comments subscription
        // later reports a DELETE for its id.
        JsonRequest req = new JsonRequest("DELETE_TODO_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.todo.getId());
        req.setObjectId(this.todo.getObjectId());
        req.addDataItem("comment_id", comment.getId());


        Log.d(TAG, "deleteComment(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });
    }

    /**
     * Applies one pushed batch to activitiesById and reports it to the init callback, grouped as
     * created, updated and deleted; a non-SUCCESS push is dropped without notice.
     */
    private void handleActivitiesUpdate(JsonResponse response) {

        if (null == response) {
            Log.w(TAG, "handleActivitiesUpdate(), no response content!");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {

            List<BinderFeed> createdActivities = new ArrayList<>();
            List<BinderFeed> updatedActivities = new ArrayList<>();
            List<BinderFeed> deletedActivities = new ArrayList<>();

            JsonResponseData retData = response.getDatas();
            if (null != retData) {
                List<JsonResponseData> dataList = retData.datasWithKey("todo_activities");
                if (dataList != null) {
                    for (JsonResponseData data : dataList) {
                        String activityId = data.stringValueWithKey("id");
                        String activityState = data.stringValueWithKey("operation");
                        // The operation string is compared exactly, so an entry with any other
                        // value, or none, matches no branch and is skipped.
                        boolean isAdded = "ADD".equals(activityState);
                        boolean isUpdated = "UPDATE".equals(activityState);
                        boolean isDeleted = "DELETE".equals(activityState);

                        BinderFeed activity;
                        if (isAdded) {
                            activity = activitiesById.get(activityId);
                            if (null == activity) {
                                activity = new BinderFeed();
                                activity.setId(activityId);
                                activity.setObjectId(todo.getObjectId());

                                activitiesById.put(activityId, activity);
                            } //else ignore duplicated ADD operation
                            // An ADD for an id that is already cached is still reported as
                            // created, with the existing instance.
                            createdActivities.add(activity);
                        } else if (isUpdated) {
                            activity = activitiesById.get(activityId);
                            if (null != activity) {
                                updatedActivities.add(activity);
                            } //else ignore non-existing UPDATE operation
                        } else if (isDeleted) {
                            // remove both drops the cache entry and yields the instance to report,
                            // so a DELETE for an unknown id produces nothing.
                            activity = activitiesById.remove(activityId);
                            if (null != activity) {
                                deletedActivities.add(activity);
                            } //else ignore non-existing DELETE operation
                        }
                    }
                }
            }
            // Each group is reported only when non-empty and always in the order created, updated,
            // deleted. For example, a batch [ADD a, UPDATE a, DELETE x] with x unknown yields
            // onActivitiesCreated([a]), then onActivitiesUpdated([a]), and no delete call.
            if (null != callback) {
                if (!createdActivities.isEmpty()) {
                    callback.onActivitiesCreated(createdActivities);
                }
                if (!updatedActivities.isEmpty()) {
                    callback.onActivitiesUpdated(updatedActivities);
                }
                if (!deletedActivities.isEmpty()) {
                    callback.onActivitiesDeleted(deletedActivities);
                }
            }
        }
    }

    /**
     * Builds the full comment list in server order, reusing cached instances by id and caching new
     * ones. Nothing is removed from the cache here, so comments absent from this list stay cached.
     * A null response only logs, and an error goes to the subscription callback's onError.
     */
    private void handleCommentsResponse(JsonResponse response, Interactor.Callback<List<BinderComment>> callback) {

        if (null == response) {
            Log.w(TAG, "handleCommentsResponse(), no response content!");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderComment> todoCommentList = new ArrayList<>();

            JsonResponseData retData = response.getDatas();
            if (null != retData) {
                List<JsonResponseData> dataList = retData.datasWithKey("todo_comments");
                if (dataList != null) {
                    for (JsonResponseData data : dataList) {
                        String commentId = data.stringValueWithKey("id");
                        BinderComment todoComment = commentsById.get(commentId);
                        if (null == todoComment) {
                            todoComment = new BinderComment();
                            todoComment.setId(commentId);
                            todoComment.setObjectId(todo.getObjectId());

                            commentsById.put(commentId, todoComment);
                        }
                        todoCommentList.add(todoComment);
                    }
                }
            }

            if (null != callback) {
                callback.onCompleted(todoCommentList);
            }
        } else {
            if (null != callback) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Same batching rules as handleActivitiesUpdate, with results reported through the onComments
     * callbacks.
     */
    private void handleCommentsUpdate(JsonResponse response) {

        if (null == response) {
            Log.w(TAG, "handleCommentsUpdate(), no response content!");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {

            // The three lists start null and are allocated only on first use, which is why each is
            // null-checked before reporting.
            List<BinderComment> createdComments = null;
            List<BinderComment> updatedComments = null;
            List<BinderComment> deletedComments = null;

            JsonResponseData retData = response.getDatas();
            if (null != retData) {
                List<JsonResponseData> dataList = retData.datasWithKey("todo_comments");
                if (dataList != null) {
                    for (JsonResponseData data : dataList) {
                        String commentId = data.stringValueWithKey("id");
                        String commentState = data.stringValueWithKey("operation");
                        boolean isAdded = "ADD".equals(commentState);
                        boolean isUpdated = "UPDATE".equals(commentState);
                        boolean isDeleted = "DELETE".equals(commentState);

                        BinderComment comment;
                        if (isAdded) {
                            comment = commentsById.get(commentId);
                            if (null == comment) {
                                comment = new BinderComment();
                                comment.setId(commentId);
                                comment.setObjectId(todo.getObjectId());

                                commentsById.put(commentId, comment);
                            } //else ignore this duplicated ADD operation
                            if (null == createdComments) {
                                createdComments = new ArrayList<>();
                            }
                            createdComments.add(comment);
                        } else if (isUpdated) {
                            comment = commentsById.get(commentId);
                            if (null != comment) { //else ignore this non-existing UPDATE operation
                                if (null == updatedComments) {
                                    updatedComments = new ArrayList<>();
                                }
                                updatedComments.add(comment);
                            }
                        } else if (isDeleted) {
                            comment = commentsById.remove(commentId);
                            if (null != comment) { //else ignore this non-existing DELETE operation
                                if (null == deletedComments) {
                                    deletedComments = new ArrayList<>();
                                }
                                deletedComments.add(comment);
                            }
                        }
                    }
                }
            }

            if (null != callback) {
                if (null != createdComments && !createdComments.isEmpty()) {
                    callback.onCommentsCreated(createdComments);
                }
                if (null != updatedComments && !updatedComments.isEmpty()) {
                    callback.onCommentsUpdated(updatedComments);
                }
                if (null != deletedComments && !deletedComments.isEmpty()) {
                    callback.onCommentsDeleted(deletedComments);
                }
            }
        }
    }

    /**
     * A second call keeps the existing id and listener and only resends the subscribe request, so
     * one listener is registered per id.
     */
    private void subscribeBoardTodo() {
        JsonRequest req = new JsonRequest("SUBSCRIBE_BOARD_TODO");

        if (StringUtils.isEmpty(todoSubscribeId)) {
            todoSubscribeId = UUID.randomUUID().toString();
            // onExecute is left empty; only deliveries through onResponse are acted on.
            binderSdk.registerSubscribeListener(todoSubscribeId, new MxBinderSdk.OnSubscribeListener() {
                @Override
                public void onExecute(JsonResponse response, String requestId) {

                }

                @Override
                public void onResponse(JsonResponse response, String requestId) {
                    handleTodoUpdate(response);
                }
            });
        }
        req.setRequestId(todoSubscribeId);
        req.setItemId(todo.getId());
        req.setObjectId(todo.getObjectId());
        req.setSubscribe(true);

        Log.d(TAG, "subscribe(), req={}", req);

        binderSdk.sendLongRequest(req);

    }

    private void unsubscribeBoardTodo() {
        if (!StringUtils.isEmpty(todoSubscribeId)) {

            JsonRequest req = new JsonRequest("UNSUBSCRIBE_BOARD_TODO");
            req.setRequestId(UUID.randomUUID().toString());
            req.setItemId(todo.getId());
            req.setObjectId(todo.getObjectId());

            Log.d(TAG, "unsubscribe(), req={}", req);

            binderSdk.sendRequest(req, null);

            // The listener is unregistered right after the request is sent and the id is cleared,
            // so a later subscribeBoardTodo creates a new id and listener.
            binderSdk.unregisterSubscribeListener(todoSubscribeId);
            todoSubscribeId = null;
        }
    }

    /**
     * Reads the event list of a push and calls one callback method per recognised event name, in
     * list order; a push with several events triggers several calls, while other names and error
     * responses are ignored.
     */
    private void handleTodoUpdate(JsonResponse response) {
        if (null == response) {
            Log.w(TAG, "handleTodoUpdate(), no response content!");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData retData = response.getDatas();
            if (null != retData) {
                List<JsonResponseData> eventList = retData.datasWithKey("event");
                if (null != eventList) {
                    for (JsonResponseData eventData : eventList) {
                        String eventName = eventData.stringValueWithKey("name");
                        if ("TODO_UPDATED".equals(eventName)) {
                            if (null != callback) {
                                callback.onTodoUpdated();
                            }
                        } else if ("TODO_DELETED".equals(eventName)) {
                            if (null != callback) {
                                callback.onTodoDeleted();
                            }
                        } else if ("TODO_REMINDER_UPDATED".equals(eventName)) {
                            if (null != callback) {
                                callback.onTodoReminderUpdated();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void subscribeActivities(final Interactor.Callback<List<BinderFeed>> callback) {
        unsubscribeActivities();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        activitiesSubscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(activitiesSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                handleActivitiesResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleActivitiesUpdate(response);
            }
        });
        req.setRequestId(activitiesSubscribeId);
        req.setObjectId(todo.getObjectId());
        req.setItemId(todo.getId());
        req.setSubscribe(true);
        req.addDataItem("property", "todo_activities");

        Log.d(TAG, "subscribeActivities(), req={}", req);

        binderSdk.sendLongRequest(req);
    }

    /**
     * Same rules as handleCommentsResponse, applied to activities and activitiesById.
     */
    private void handleActivitiesResponse(JsonResponse response,
                                          Interactor.Callback<List<BinderFeed>> callback) {

        if (null == response) {
            Log.w(TAG, "handleActivitiesResponse(), no response content!");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFeed> todoActivityList = new ArrayList<>();

            JsonResponseData retData = response.getDatas();
            if (null != retData) {
                List<JsonResponseData> dataList = retData.datasWithKey("todo_activities");
                if (dataList != null) {
                    for (JsonResponseData data : dataList) {
                        String activityId = data.stringValueWithKey("id");
                        BinderFeed todoActivity = activitiesById.get(activityId);
                        if (null == todoActivity) {
                            todoActivity = new BinderFeed();
                            todoActivity.setId(activityId);
                            todoActivity.setObjectId(todo.getObjectId());

                            activitiesById.put(activityId, todoActivity);
                        }
                        todoActivityList.add(todoActivity);
                    }
                }
            }

            if (null != callback) {
                callback.onCompleted(todoActivityList);
            }
        } else {
            if (null != callback) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    @Override
    public void subscribeReferences(final Interactor.Callback<List<BinderReference>> callback) {
        unsubscribeReferences();

        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        referencesSubscribeId = UUID.randomUUID().toString();
        binderSdk.registerSubscribeListener(referencesSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onExecute(JsonResponse response, String requestId) {
                handleReferencesResponse(response, callback);
            }

            @Override
            public void onResponse(JsonResponse response, String requestId) {
                handleReferencesUpdate(response);
            }
        });
        req.setRequestId(referencesSubscribeId);
        req.setObjectId(todo.getObjectId());
        req.setItemId(todo.getId());
        req.setSubscribe(true);
        req.addDataItem("property", "todo_references");

        Log.d(TAG, "subscribeReferences(), req={}", req);

        binderSdk.sendLongRequest(req);
    }

    /**
     * Like handleCommentsResponse, except a reference is reported only if getFiles() returns a
     * non-empty list. Every id is still cached, so the reported list can be shorter than the
     * server's list.
     */
    private void handleReferencesResponse(JsonResponse response,
                                          Interactor.Callback<List<BinderReference>> callback) {

        if (null == response) {
            Log.w(TAG, "handleReferencesResponse(), no response content!");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderReference> todoReferenceList = new ArrayList<>();

            JsonResponseData retData = response.getDatas();
            if (null != retData) {
                List<JsonResponseData> dataList = retData.datasWithKey("todo_references");
                if (dataList != null) {
                    for (JsonResponseData data : dataList) {
                        String referenceId = data.stringValueWithKey("id");
                        BinderReference todoReference = referencesById.get(referenceId);
                        if (null == todoReference) {
                            todoReference = new BinderReference();
                            todoReference.setId(referenceId);
                            todoReference.setObjectId(todo.getObjectId());

                            referencesById.put(referenceId, todoReference);
                        }
                        List<EntityBase> references = todoReference.getFiles();
                        if (references != null && !references.isEmpty())
                            todoReferenceList.add(todoReference);
                    }
                }
            }

            if (null != callback) {
                callback.onCompleted(todoReferenceList);
            }
        } else {
            if (null != callback) {
                callback.onError(response.getErrorCode(), response.getErrorDescription());
            }
        }
    }

    /**
     * Same ADD/UPDATE/DELETE batching as activities, reported through the onAttachments callbacks
     * and without the file filter used for the full list.
     */
    private void handleReferencesUpdate(JsonResponse response) {

        if (null == response) {
            Log.w(TAG, "handleReferencesUpdate(), no response content!");
            return;
        }

        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {

            List<BinderReference> createdReferences = new ArrayList<>();
            List<BinderReference> updatedReferences = new ArrayList<>();
            List<BinderReference> deletedReferences = new ArrayList<>();

            JsonResponseData retData = response.getDatas();
            if (null != retData) {
                List<JsonResponseData> dataList = retData.datasWithKey("todo_references");
                if (dataList != null) {
                    for (JsonResponseData data : dataList) {
                        String referenceId = data.stringValueWithKey("id");
                        String referenceState = data.stringValueWithKey("operation");
                        boolean isAdded = "ADD".equals(referenceState);
                        boolean isUpdated = "UPDATE".equals(referenceState);
                        boolean isDeleted = "DELETE".equals(referenceState);

                        BinderReference reference;
                        if (isAdded) {
                            reference = referencesById.get(referenceId);
                            if (null == reference) {
                                reference = new BinderReference();
                                reference.setId(referenceId);
                                reference.setObjectId(todo.getObjectId());

                                referencesById.put(referenceId, reference);
                            } //else ignore duplicated ADD operation
                            createdReferences.add(reference);
                        } else if (isUpdated) {
                            reference = referencesById.get(referenceId);
                            if (null != reference) {
                                updatedReferences.add(reference);
                            } //else ignore non-existing UPDATE operation
                        } else if (isDeleted) {
                            reference = referencesById.remove(referenceId);
                            if (null != reference) {
                                deletedReferences.add(reference);
                            } //else ignore non-existing DELETE operation
                        }
                    }
                }
            }

            if (null != callback) {
                if (!createdReferences.isEmpty()) {
                    callback.onAttachmentsCreated(createdReferences);
                }
                if (!updatedReferences.isEmpty()) {
                    callback.onAttachmentsUpdated(updatedReferences);
                }
                if (!deletedReferences.isEmpty()) {
                    callback.onAttachmentsDeleted(deletedReferences);
                }
            }
        }
    }

    @Override
    public void createReferences(List<EntityBase> referenceList, final Interactor.Callback<Void> callback) {

        // Null or empty input logs a warning and returns without calling the callback.
        if (null == referenceList || referenceList.isEmpty()) {
            Log.w(TAG, "createReferences(), no pages or files!");
            return;
        }

        List<String> pages = new ArrayList<>();
        List<String> files = new ArrayList<>();

        // Items are sorted by runtime type into file ids and page ids, and anything that is
        // neither is skipped. A list holding only other types therefore still sends a request,
        // with neither files nor pages.
        for (EntityBase reference : referenceList) {
            if (BinderFile.class.isInstance(reference)) {
                files.add(reference.getId());
            } else if (BinderPage.class.isInstance(reference)) {
                pages.add(reference.getId());
            } //else ignore
        }

        JsonRequest req = new JsonRequest("TODO_CREATE_REFERENCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.todo.getId());
        req.setObjectId(this.todo.getObjectId());

        // Each key is added only when it has ids; for example, two files and no pages sends only
        // files, with two ids.
        if (!files.isEmpty()) {
            req.addDataItem("files", files);
        }
        if (!pages.isEmpty()) {
            req.addDataItem("pages", pages);
        }

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });

    }

    @Override
    public void deleteReference(BinderReference reference, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("TODO_DELETE_REFERENCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(todo.getId());
        req.setObjectId(todo.getObjectId());
        req.addDataItem("todo_references", new String[]{reference.getId()});

        Log.d(TAG, "deleteReference(), req={}", req);

        binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String requestId) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    if (null != callback) {
                        callback.onCompleted(null);
                    }
                } else {
                    if (null != callback) {
                        callback.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            }
        });

    }
}
