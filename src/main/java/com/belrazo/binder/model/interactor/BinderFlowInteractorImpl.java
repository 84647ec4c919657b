/*
 * Drives one flow through the binder SDK. After init stores the flow, its listeners and a binder
 * object keyed by the flow's binder id, each action method builds a JsonRequest with a fresh UUID
 * request id, an item id and an object id, sends it, and turns the reply's code type into
 * onCompleted or onError on the caller's callback. Subscription methods register a listener under
 * a new UUID and then send a long request with that id. onExecute replies go to the caller's
 * callback, while onResponse pushes are merged into per-type maps keyed by item id and passed on
 * as created, updated and deleted lists to the listeners given to init.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.BinderChecklist;
import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.model.entity.ChecklistTemplate;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.TeamMember;
import com.belrazo.binder.model.entity.UserObject;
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

/**
 * Holds one flow at a time. init must run before any other method, because most of them read
 * this.flow without a null check; setCompleted and update are the only ones that report a missing
 * flow through the callback instead of failing.
 */
public class BinderFlowInteractorImpl implements BinderFlowInteractor {
    private static final String TAG;
    /**
     * Request id and listener key of the live activities subscription, or null when there is none,
     * so unsubscribeActivities knows whether there is anything to unregister.
     */
    private String activitiesSubscribeId;
    /**
     * Gets flow-level events from handleFlowEvent and reference changes from
     * handleReferencesUpdate, reported as attachments created, updated and deleted; it may be
     * null, and every use checks for that first.
     */
    private OnBinderFlowCallback binderFlowCallback;
    /**
     * Built in init with the flow's binder id as its object id. uploadFile hands it to
     * FileImportInteractorImpl, and its object id becomes the object id of upload requests and of
     * the BinderReference returned from an upload.
     */
    private BinderObject binderObject;
    /**
     * Key of the single checklist-task subscription. Subscribing to another checklist's tasks
     * first unregisters this one, so only one checklist's tasks are followed at a time.
     */
    private String checklistTasksSubscribeId;
    private String checklistsSubscribeId;
    /**
     * Key of the flow event subscription. While it is non-empty, unsubscribeFlow also sends an
     * UNSUBSCRIBE_BOARD_FLOW request before unregistering the listener.
     */
    private String flowSubscribeId;
    private String referencesSubscribeId;
    /**
     * Key of the checklist-template subscription, which is addressed by the flow's binder id
     * rather than by the flow item.
     */
    private String templatesSubscribeId;
    /**
     * Taken from SdkFactory when the instance is built; every request and listener registration in
     * this class goes through it.
     */
    private final MxBinderSdk binderSdk = SdkFactory.getBinderSdk();
    /**
     * Maps item id to the single BinderFeed made for that id, so list replies and later pushes
     * hand callers the same instance for an id. cleanup does not clear this or the maps below.
     */
    private Map<String, BinderFeed> feedMap = new HashMap();
    /**
     * Checklists by item id, shared by handleChecklistsResponse and handleChecklistsUpdate so both
     * hand out the same object for an id.
     */
    private Map<String, BinderChecklist> checklistMap = new HashMap();
    /**
     * Tasks by item id across every checklist subscribed so far, since subscribing to another
     * checklist does not clear it.
     */
    private Map<String, ChecklistTask> checklistTaskMap = new HashMap();
    /**
     * Templates by item id. Entries carry the binder id as object id, unlike the other maps, which
     * use the flow's object id.
     */
    private Map<String, ChecklistTemplate> templateMap = new HashMap();
    /**
     * References by item id, filled by handleReferencesResponse and kept current by
     * handleReferencesUpdate.
     */
    private Map<String, FlowReference> referenceMap = new HashMap();
    /**
     * The flow every request targets. Its id is used as item id and its object id or binder id as
     * object id, depending on the request.
     */
    private BinderFlow flow;
    /**
     * Receives activity lists from handleActivitiesUpdate; may be null.
     */
    private OnFlowActivityCallback activityCallback;
    private OnFlowChecklistCallback checklistCallback;
    private OnChecklistTaskCallback checklistTaskCallback;

    static {
        TAG = BinderFlowInteractorImpl.class.getSimpleName();
    }

    /**
     * Sends BOARD_REQUEST_ASSIGN_FLOW for this flow and reports only success or failure; a null
     * assignee clears the assignment.
     */
    @Override
    public void assignTo(final UserObject assigneeUser, final Interactor.Callback<Void> callback) {
        JsonRequest reqSetAssignee = new JsonRequest("BOARD_REQUEST_ASSIGN_FLOW");
        reqSetAssignee.setRequestId(UUID.randomUUID().toString());
        reqSetAssignee.setItemId(this.flow.getId());
        reqSetAssignee.setObjectId(this.flow.getObjectId());
        if (assigneeUser != null) {
            BinderMember assignee;
            // Example: a BinderMember whose isTeam() is true sends only assignee_team_id from its
            // team. A TeamMember that is not such a team member sends assignee_id plus its own
            // assignee_team_id. Any other user sends assignee_id alone. The assignment in the
            // condition only happens after the instanceof check passes, so the cast cannot fail.
            if (assigneeUser instanceof BinderMember && (assignee = (BinderMember) assigneeUser).isTeam()) {
                String teamId = assignee.getTeam().getTeamId();
                reqSetAssignee.addDataItem("assignee_team_id", teamId);
            } else {
                reqSetAssignee.addDataItem("assignee_id", assigneeUser.getId());
                if (assigneeUser instanceof TeamMember) {
                    TeamMember tm = (TeamMember) assigneeUser;
                    reqSetAssignee.addDataItem("assignee_team_id", tm.getTeamId());
                }
            }
        } else {
            // No data items are added in this case; the is_null option alone tells the request to
            // clear the assignee.
            reqSetAssignee.addOptionItem("is_null", Boolean.TRUE);
        }
        Log.i(TAG, "assignTo(), req={}", reqSetAssignee);
        this.binderSdk.sendRequest(reqSetAssignee, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String param) {
                // A SUCCESS code type completes the callback with null. Any other code type is
                // passed on as onError with the server's code and description. A null callback
                // means the reply is dropped without notice.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    Interactor.Callback callback2 = callback;
                    if (callback2 != null) {
                        callback2.onCompleted(null);
                        return;
                    }
                    return;
                }
                Interactor.Callback callback3 = callback;
                if (callback3 != null) {
                    callback3.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Drops all six subscriptions. Only the flow subscription sends an unsubscribe request to the
     * server; the others only unregister their local listeners. Calling it when nothing is
     * subscribed does nothing, because each step checks its id first.
     */
    @Override
    public void cleanup() {
        unsubscribeFlow();
        unsubscribeActivities();
        unsubscribeReferences();
        unsubscribeChecklists();
        unsubscribeChecklistTasks();
        unsubscribeChecklistTemplates();
    }

    /**
     * Creates a checklist under this flow and returns a BinderChecklist that holds only the new id
     * and the flow's object id. Other fields are left for the checklist subscription to supply.
     */
    @Override
    public void createCheckList(String checklistName, List<String> mentionedUserIds, final Interactor.Callback<BinderChecklist> callback) {
        Log.i(TAG, "createCheckList: checklistName={}", checklistName);
        // StringUtils.isEmpty treats null and "" alike, so both fail here with the local code 404
        // and no request is sent.
        if (StringUtils.isEmpty(checklistName)) {
            Log.w(TAG, "createCheckList: <checklistName> must not be empty!");
            if (callback != null) {
                callback.onError(404, "No checklist name");
                return;
            }
            return;
        }
        JsonRequest req = new JsonRequest("CREATE_FLOW_CHECKLIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.flow.getId());
        req.setObjectId(this.flow.getObjectId());
        req.addDataItem("name", checklistName);
        // Mentions are sent only when there is at least one id; null and empty lists both leave
        // the key out of the request.
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.addDataItem("mentioned_user_ids", mentionedUserIds);
        }
        Log.i(TAG, "createCheckList: req={}", req);
        this.binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String param) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    // If the reply carries no data the callback still completes, with null instead
                    // of a checklist, so callers must check for it.
                    BinderChecklist checklist = null;
                    JsonResponseData data = response.getDatas();
                    if (data != null) {
                        // item_id in the reply is taken as the new checklist's id; it is not
                        // checked for emptiness here.
                        String checklistId = data.stringValueWithKey("item_id");
                        checklist = new BinderChecklist();
                        checklist.setId(checklistId);
                        checklist.setObjectId(BinderFlowInteractorImpl.this.flow.getObjectId());
                    }
                    Interactor.Callback callback2 = callback;
                    if (callback2 != null) {
                        callback2.onCompleted(checklist);
                        return;
                    }
                    return;
                }
                Interactor.Callback callback3 = callback;
                if (callback3 != null) {
                    callback3.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Adds a task to the given checklist. The request's item id is the checklist's id, not the
     * flow's, while the object id still comes from the flow.
     */
    @Override
    public void createChecklistTask(BinderChecklist checklist, String taskName, List<String> mentionedUserIds, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "createChecklistTask: taskName={}", taskName);
        // The checklist is checked before the task name, so a call with both missing reports "No
        // checklist".
        if (checklist == null) {
            Log.w(TAG, "createChecklistTask: <checklist> must not be null!");
            if (callback != null) {
                callback.onError(404, "No checklist");
                return;
            }
            return;
        }
        if (StringUtils.isEmpty(taskName)) {
            Log.w(TAG, "createChecklistTask: <taskName> must not be empty!");
            if (callback != null) {
                callback.onError(404, "No task name");
                return;
            }
            return;
        }
        JsonRequest req = new JsonRequest("CREATE_FLOW_CHECKLIST_TASK");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(checklist.getId());
        req.setObjectId(this.flow.getObjectId());
        req.addDataItem("name", taskName);
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.addDataItem("mentioned_user_ids", mentionedUserIds);
        }
        Log.i(TAG, "createChecklistTask: req={}", req);
        this.binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String param) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    Interactor.Callback callback2 = callback;
                    if (callback2 != null) {
                        callback2.onCompleted(null);
                        return;
                    }
                    return;
                }
                Interactor.Callback callback3 = callback;
                if (callback3 != null) {
                    callback3.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Creates a checklist template from this flow. The request is addressed by the binder id with
     * no item id, and the flow id travels in the flow_item_id data item. Nothing is validated
     * locally: an empty name or an empty sub-task array is simply left out of the request.
     */
    @Override
    public void createChecklistTemplate(String name, String[] subTasks, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "createChecklistTemplate: name={}, subTasks={}", name, subTasks);
        JsonRequest req = new JsonRequest("CREATE_CHECKLIST_TEMPLATE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setObjectId(this.flow.getBinderId());
        if (StringUtils.isNotEmpty(name)) {
            req.addDataItem("name", name);
        }
        req.addDataItem("flow_item_id", this.flow.getId());
        if (subTasks != null && subTasks.length > 0) {
            // The array is passed as is, so the order of sub-tasks in the request matches the
            // caller's order.
            req.addDataItem("subtasks", subTasks);
        }
        Log.i(TAG, "createChecklistTemplate: req={}", req);
        this.binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String param) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    Interactor.Callback callback2 = callback;
                    if (callback2 != null) {
                        callback2.onCompleted(null);
                        return;
                    }
                    return;
                }
                Interactor.Callback callback3 = callback;
                if (callback3 != null) {
                    callback3.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Attaches binder files and pages to this flow as references in one request. Null or empty
     * lists leave out their key, so calling with both null still sends a request with neither key.
     */
    @Override
    public void createReferences(List<BinderFile> files, List<BinderPage> pages, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("FLOW_CREATE_REFERENCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.flow.getId());
        req.setObjectId(this.flow.getObjectId());
        if (files != null && !files.isEmpty()) {
            List<String> fileIds = new ArrayList<>();
            // Null entries are skipped: files [a, null, b] become "files": [a.getId(), b.getId()].
            // A list holding only nulls still sends an empty "files" array.
            for (BinderFile file : files) {
                if (file != null) {
                    fileIds.add(file.getId());
                }
            }
            req.addDataItem("files", fileIds);
        }
        if (pages != null && !pages.isEmpty()) {
            List<String> pageIds = new ArrayList<>();
            for (BinderPage page : pages) {
                if (page != null) {
                    pageIds.add(page.getId());
                }
            }
            req.addDataItem("pages", pageIds);
        }
        Log.i(TAG, "createReferences: req={}", req);
        this.binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String param) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    Interactor.Callback callback2 = callback;
                    if (callback2 != null) {
                        callback2.onCompleted(null);
                        return;
                    }
                    return;
                }
                Interactor.Callback callback3 = callback;
                if (callback3 != null) {
                    callback3.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Deletes a checklist by naming the flow as item id and the checklist in the checklist_id data
     * item, unlike task deletion, which names the checklist as item id.
     */
    @Override
    public void deleteChecklist(BinderChecklist checklist, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "deleteChecklist");
        if (checklist == null) {
            Log.w(TAG, "deleteChecklist: <checklist> must not be null!");
            if (callback != null) {
                callback.onError(404, "No checklist");
                return;
            }
            return;
        }
        JsonRequest req = new JsonRequest("DELETE_FLOW_CHECKLIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.flow.getId());
        req.setObjectId(this.flow.getObjectId());
        req.addDataItem("checklist_id", checklist.getId());
        Log.i(TAG, "deleteChecklist: req={}", req);
        this.binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String param) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    Interactor.Callback callback2 = callback;
                    if (callback2 != null) {
                        callback2.onCompleted(null);
                        return;
                    }
                    return;
                }
                Interactor.Callback callback3 = callback;
                if (callback3 != null) {
                    callback3.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Deletes one task. The checklist id is the item id and the task id goes in task_id, so both
     * objects must be non-null; each missing one fails locally with its own message and code 404.
     */
    @Override
    public void deleteChecklistTask(BinderChecklist checklist, ChecklistTask checklistTask, final Interactor.Callback<Void> callback) {
        if (checklist == null) {
            Log.w(TAG, "deleteChecklistTask: <checklist> must not be null!");
            if (callback != null) {
                callback.onError(404, "No checklist");
                return;
            }
            return;
        }
        if (checklistTask == null) {
            Log.w(TAG, "deleteChecklistTask: <task> must not be null!");
            if (callback != null) {
                callback.onError(404, "No checklist task");
                return;
            }
            return;
        }
        JsonRequest req = new JsonRequest("DELETE_FLOW_CHECKLIST_TASK");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(checklist.getId());
        req.setObjectId(this.flow.getObjectId());
        req.addDataItem("task_id", checklistTask.getId());
        Log.i(TAG, "deleteChecklistTask: req={}", req);
        this.binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String param) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    Interactor.Callback callback2 = callback;
                    if (callback2 != null) {
                        callback2.onCompleted(null);
                        return;
                    }
                    return;
                }
                Interactor.Callback callback3 = callback;
                if (callback3 != null) {
                    callback3.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * The template is dereferenced without a null check, so callers must pass a non-null template.
     * Its id is the item id, and the binder id is the object id.
     */
    @Override
    public void deleteChecklistTemplate(ChecklistTemplate template, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "deleteChecklistTemplate: template={}", template);
        JsonRequest req = new JsonRequest("DELETE_CHECKLIST_TEMPLATE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(template.getId());
        req.setObjectId(this.flow.getBinderId());
        Log.i(TAG, "deleteChecklistTemplate: req={}", req);
        this.binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String param) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    Interactor.Callback callback2 = callback;
                    if (callback2 != null) {
                        callback2.onCompleted(null);
                        return;
                    }
                    return;
                }
                Interactor.Callback callback3 = callback;
                if (callback3 != null) {
                    callback3.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Removes one reference from this flow; its id is wrapped in a one-element array under
     * references.
     */
    @Override
    public void deleteReference(FlowReference reference, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "deleteReference");
        if (reference == null) {
            Log.w(TAG, "deleteReference: <reference> must not be null!");
            if (callback != null) {
                // A null reference is reported with this message and code 404, and nothing is
                // sent.
                callback.onError(404, "No deleted file list");
                return;
            }
            return;
        }
        JsonRequest req = new JsonRequest("FLOW_DELETE_REFERENCE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.flow.getId());
        req.setObjectId(this.flow.getObjectId());
        req.addDataItem("references", new String[]{reference.getId()});
        Log.i(TAG, "deleteReference: req={}", req);
        this.binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String param) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    Interactor.Callback callback2 = callback;
                    if (callback2 != null) {
                        callback2.onCompleted(null);
                        return;
                    }
                    return;
                }
                Interactor.Callback callback3 = callback;
                if (callback3 != null) {
                    callback3.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Deletes a flow comment by id. This request, like the other comment requests and the bookmark
     * and due-date requests, goes through sendBytesRequest rather than sendRequest.
     */
    @Override
    public void deleteTextMessage(BinderComment comment, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "deleteTextMessage");
        if (comment == null) {
            Log.w(TAG, "deleteTextMessage: no comment object!");
            if (callback != null) {
                callback.onError(404, "No comment");
                return;
            }
            return;
        }
        JsonRequest req = new JsonRequest("DELETE_FLOW_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.flow.getId());
        req.setObjectId(this.flow.getObjectId());
        req.addDataItem("comment_id", comment.getId());
        Log.i(TAG, "deleteTextMessage: req={}", req);
        this.binderSdk.sendBytesRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String param) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    Interactor.Callback callback2 = callback;
                    if (callback2 != null) {
                        callback2.onCompleted(null);
                        return;
                    }
                    return;
                }
                Interactor.Callback callback3 = callback;
                if (callback3 != null) {
                    callback3.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Stores the flow and listeners; it sends nothing and leaves existing subscriptions and maps
     * as they are. Calling it again points later requests at the new flow, while listeners already
     * registered keep running until cleanup or the matching subscribe call replaces them.
     */
    @Override
    public void init(BinderFlow binderFlow, OnBinderFlowCallback binderFlowCallback, OnFlowActivityCallback activityCallback, OnFlowChecklistCallback checklistCallback, OnChecklistTaskCallback checklistTaskCallback) {
        this.flow = binderFlow;
        // A fresh BinderObject whose object id is the binder id, not the flow's object id; upload
        // requests use it.
        BinderObject binderObject = new BinderObject();
        this.binderObject = binderObject;
        binderObject.setObjectId(this.flow.getBinderId());
        this.binderFlowCallback = binderFlowCallback;
        this.activityCallback = activityCallback;
        this.checklistCallback = checklistCallback;
        this.checklistTaskCallback = checklistTaskCallback;
    }

    @Override
    public void makeTodo(boolean todo, String name, List<String> mentionedUserIds, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "makeTodo: isTodo={}, name={}", Boolean.valueOf(todo), name);
        JsonRequest req = new JsonRequest("BASIC_FLOW_REQUEST_SET_TODO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.flow.getId());
        req.setObjectId(this.flow.getObjectId());
        req.addDataItem("is_todo", todo);
        // Example: makeTodo(true, "Ship", ...) sends is_todo=true and name="Ship". makeTodo(false,
        // "Ship", ...) sends only is_todo=false. makeTodo(true, "", ...) throws before anything is
        // sent.
        if (todo && !StringUtils.isEmpty(name)) {
            req.addDataItem("name", name);
        } else if (todo) {
            // This is thrown to the caller synchronously instead of going through the callback,
            // unlike the other argument checks in this class.
            throw new IllegalArgumentException("name must be specified!");
        }
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.addDataItem("mentioned_user_ids", mentionedUserIds);
        }
        Log.i(TAG, "makeTodo: req={}", req);
        this.binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String param) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    Interactor.Callback callback2 = callback;
                    if (callback2 != null) {
                        callback2.onCompleted(null);
                        return;
                    }
                    return;
                }
                Interactor.Callback callback3 = callback;
                if (callback3 != null) {
                    callback3.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Posts a plain and/or rich text comment. Each text is added only when non-empty, so passing
     * both empty still sends a request with no text at all.
     */
    @Override
    public void sendTextMessage(String message, String richMessage, List<String> mentionedUserIds, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "sendTextMessage: text={}, richText={}", message, richMessage);
        JsonRequest req = new JsonRequest("CREATE_FLOW_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.flow.getId());
        req.setObjectId(this.flow.getObjectId());
        if (!StringUtils.isEmpty(message)) {
            req.addDataItem("text", message);
        }
        if (!StringUtils.isEmpty(richMessage)) {
            req.addDataItem("rich_text", richMessage);
        }
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.addDataItem("mentioned_user_ids", mentionedUserIds);
        }
        Log.i(TAG, "sendTextMessage: req={}", req);
        this.binderSdk.sendBytesRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String param) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    Interactor.Callback callback2 = callback;
                    if (callback2 != null) {
                        callback2.onCompleted(null);
                        return;
                    }
                    return;
                }
                Interactor.Callback callback3 = callback;
                if (callback3 != null) {
                    callback3.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Uploads a recorded audio file as a comment. The path must be non-empty; an empty path fails
     * locally with code 404.
     */
    @Override
    public void sendVoiceMessage(String audioPath, long duration, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "sendVoiceMessage: filePath={}, duration={}", audioPath, Long.valueOf(duration));
        if (StringUtils.isEmpty(audioPath)) {
            Log.w(TAG, "sendVoiceMessage: <filePath> must not be null!");
            if (callback != null) {
                callback.onError(404, "No file path");
                return;
            }
            return;
        }
        JsonRequest req = new JsonRequest("UPLOAD_FLOW_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.flow.getId());
        req.setObjectId(this.flow.getObjectId());
        if (StringUtils.isNotEmpty(audioPath)) {
            req.addDataItem("path", audioPath);
        }
        // A duration of zero or less is left out, so the request then carries only the path.
        if (duration > 0) {
            req.addDataItem("duration", duration);
        }
        Log.i(TAG, "sendVoiceMessage: req={}", req);
        this.binderSdk.sendBytesRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String param) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    Interactor.Callback callback2 = callback;
                    if (callback2 != null) {
                        callback2.onCompleted(null);
                        return;
                    }
                    return;
                }
                Interactor.Callback callback3 = callback;
                if (callback3 != null) {
                    callback3.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Sets or clears the bookmark on this flow. The value is always sent, so repeating the current
     * state still sends a request.
     */
    @Override
    public void setBookmarked(boolean bookmarked, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "setBookmarked: bookmarked={}", Boolean.valueOf(bookmarked));
        JsonRequest req = new JsonRequest("FLOW_BOOKMARK");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.flow.getId());
        req.setObjectId(this.flow.getObjectId());
        req.addDataItem("is_bookmarked", bookmarked);
        Log.i(TAG, "setBookmarked: req={}", req);
        this.binderSdk.sendBytesRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String param) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    Interactor.Callback callback2 = callback;
                    if (callback2 != null) {
                        callback2.onCompleted(null);
                        return;
                    }
                    return;
                }
                Interactor.Callback callback3 = callback;
                if (callback3 != null) {
                    callback3.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    @Override
    public void setCompleted(boolean completed, final Interactor.Callback<Void> callback) {
        BinderFlow binderFlow = this.flow;
        if (binderFlow != null && binderFlow.hasTodoFlag()) {
            JsonRequest req = new JsonRequest("FLOW_REQUEST_SET_COMPLETE");
            req.setRequestId(UUID.randomUUID().toString());
            req.setItemId(this.flow.getId());
            req.setObjectId(this.flow.getObjectId());
            req.addDataItem("is_completed", completed);
            Log.i(TAG, "setCompleted: req={}", req);
            this.binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String param) {
                    if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        Interactor.Callback callback2 = callback;
                        if (callback2 != null) {
                            callback2.onCompleted(null);
                            return;
                        }
                        return;
                    }
                    Interactor.Callback callback3 = callback;
                    if (callback3 != null) {
                        callback3.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            });
            return;
        }
        if (callback != null) {
            callback.onError(500, "Invalid flow");
        }
    }

    /**
     * Sends dueTime as given; no range or sign check is made here, and its unit is whatever the
     * server expects for due_time.
     */
    @Override
    public void setDueDate(long dueTime, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "setDueDate: dueTime={}", Long.valueOf(dueTime));
        JsonRequest req = new JsonRequest("FLOW_SET_DUE_DATE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.flow.getId());
        req.setObjectId(this.flow.getObjectId());
        req.addDataItem("due_time", dueTime);
        Log.i(TAG, "setDueDate: req={}", req);
        this.binderSdk.sendBytesRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String param) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    Interactor.Callback callback2 = callback;
                    if (callback2 != null) {
                        callback2.onCompleted(null);
                        return;
                    }
                    return;
                }
                Interactor.Callback callback3 = callback;
                if (callback3 != null) {
                    callback3.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Changes the flow's marked state. is_marked is added only when flagged differs from the
     * current flow's isMarked(), so asking for the current state sends an update request with no
     * data item.
     */
    @Override
    public void setFlagged(boolean flagged, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "setFlagged: flagged={}", Boolean.valueOf(flagged));
        JsonRequest req = new JsonRequest("FLOW_REQUEST_UPDATE_FLOW_INFO");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.flow.getId());
        req.setObjectId(this.flow.getObjectId());
        if (flagged != this.flow.isMarked()) {
            req.addDataItem("is_marked", flagged);
        }
        Log.i(TAG, "setFlagged: req={}", req);
        this.binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String param) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    Interactor.Callback callback2 = callback;
                    if (callback2 != null) {
                        callback2.onCompleted(null);
                        return;
                    }
                    return;
                }
                Interactor.Callback callback3 = callback;
                if (callback3 != null) {
                    callback3.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Sends the reminder time unchanged and reports only success or failure. Like setDueDate, it
     * does no check on the value.
     */
    @Override
    public void setReminderMe(long reminderTime, final Interactor.Callback<Void> callback) {
        JsonRequest req = new JsonRequest("FLOW_REQUEST_SET_REMINDER");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.flow.getId());
        req.setObjectId(this.flow.getObjectId());
        req.addDataItem("reminder_time", reminderTime);
        Log.i(TAG, "setReminderMe(), req={}", req);
        this.binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String param) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    Interactor.Callback callback2 = callback;
                    if (callback2 != null) {
                        callback2.onCompleted(null);
                        return;
                    }
                    return;
                }
                Interactor.Callback callback3 = callback;
                if (callback3 != null) {
                    callback3.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Subscribes to events for this flow. Any previous flow subscription is dropped first, so
     * there is at most one listener and one server subscription per instance.
     */
    @Override
    public void subscribe(final Interactor.Callback<Void> callback) {
        unsubscribeFlow();
        this.flowSubscribeId = UUID.randomUUID().toString();
        // The listener is registered under the new id before the request carrying that id is sent,
        // so it is in place when the SDK routes replies for that id. onResponse pushes go to
        // handleFlowEvent, and onExecute reports the subscribe outcome to the callback.
        this.binderSdk.registerSubscribeListener(this.flowSubscribeId, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onResponse(JsonResponse response, String param) {
                BinderFlowInteractorImpl.this.handleFlowEvent(response);
            }

            @Override
            public void onExecute(JsonResponse response, String param) {
                // The callback is told only whether the subscription was accepted; flow changes
                // arrive later through the OnBinderFlowCallback given to init.
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    Interactor.Callback callback2 = callback;
                    if (callback2 != null) {
                        callback2.onCompleted(null);
                        return;
                    }
                    return;
                }
                Interactor.Callback callback3 = callback;
                if (callback3 != null) {
                    callback3.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
        // The request id doubles as the subscription key, linking replies to the listener
        // registered above and letting unsubscribeFlow know it has something to cancel.
        JsonRequest req = new JsonRequest("SUBSCRIBE_BOARD_FLOW");
        req.setRequestId(this.flowSubscribeId);
        req.setSubscribe(true);
        req.setItemId(this.flow.getId());
        req.setObjectId(this.flow.getObjectId());
        Log.i(TAG, "subscribe(), request={}", req);
        this.binderSdk.sendLongRequest(req);
    }

    /**
     * Subscribes to this flow's activities. The first list goes to the callback through
     * handleActivitiesResponse, and later pushes go to the activity listener through
     * handleActivitiesUpdate.
     */
    @Override
    public void subscribeActivities(final Interactor.Callback<List<BinderFeed>> callback) {
        Log.i(TAG, "subscribeActivities");
        unsubscribeActivities();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        String uuid = UUID.randomUUID().toString();
        this.activitiesSubscribeId = uuid;
        this.binderSdk.registerSubscribeListener(uuid, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onResponse(JsonResponse response, String param) {
                BinderFlowInteractorImpl.this.handleActivitiesUpdate(response);
            }

            @Override
            public void onExecute(JsonResponse response, String param) {
                BinderFlowInteractorImpl.this.handleActivitiesResponse(response, callback);
            }
        });
        req.setRequestId(this.activitiesSubscribeId);
        req.setItemId(this.flow.getId());
        req.setObjectId(this.flow.getObjectId());
        req.setSubscribe(true);
        // The property item selects which list RETRIEVE_LIST returns. The other subscribe methods
        // differ only in this value and in the ids they address.
        req.addDataItem("property", "activities");
        Log.i(TAG, "subscribeActivities(), req={}", req);
        this.binderSdk.sendLongRequest(req);
    }

    /**
     * Follows the tasks of one checklist. The checklist's own id and object id address the
     * request, so it must come from this flow or from a call such as createCheckList.
     */
    @Override
    public void subscribeChecklistTasks(BinderChecklist checklist, final Interactor.Callback<List<ChecklistTask>> callback) {
        Log.i(TAG, "subscribeChecklistTasks");
        // A null checklist returns at once: no callback is invoked and the previous task
        // subscription stays active.
        if (checklist == null) {
            Log.w(TAG, "subscribeChecklistTasks: <checklist> must not be null!");
            return;
        }
        unsubscribeChecklistTasks();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        String uuid = UUID.randomUUID().toString();
        this.checklistTasksSubscribeId = uuid;
        this.binderSdk.registerSubscribeListener(uuid, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onResponse(JsonResponse response, String param) {
                BinderFlowInteractorImpl.this.handleChecklistTasksUpdate(response);
            }

            @Override
            public void onExecute(JsonResponse response, String param) {
                BinderFlowInteractorImpl.this.handleChecklistTasksResponse(response, callback);
            }
        });
        req.setRequestId(this.checklistTasksSubscribeId);
        req.setItemId(checklist.getId());
        req.setObjectId(checklist.getObjectId());
        req.setSubscribe(true);
        req.addDataItem("property", "checklist_tasks");
        Log.i(TAG, "subscribeChecklistTasks(), req={}", req);
        this.binderSdk.sendLongRequest(req);
    }

    /**
     * Subscribes to checklist templates at binder level. The request carries no item id, only the
     * flow's binder id as object id.
     */
    @Override
    public void subscribeChecklistTemplates(final Interactor.Callback<List<ChecklistTemplate>> callback) {
        Log.i(TAG, "subscribeChecklistTemplates");
        unsubscribeChecklistTemplates();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        String uuid = UUID.randomUUID().toString();
        this.templatesSubscribeId = uuid;
        this.binderSdk.registerSubscribeListener(uuid, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onResponse(JsonResponse response, String param) {
                BinderFlowInteractorImpl.this.handleChecklistTemplatesUpdate(response);
            }

            @Override
            public void onExecute(JsonResponse response, String param) {
                BinderFlowInteractorImpl.this.handleChecklistTemplatesResponse(response, callback);
            }
        });
        req.setRequestId(this.templatesSubscribeId);
        req.setObjectId(this.flow.getBinderId());
        req.setSubscribe(true);
        req.addDataItem("property", "checklist_templates");
        Log.i(TAG, "subscribeChecklistTemplates(), req={}", req);
        this.binderSdk.sendLongRequest(req);
    }

    /**
     * Subscribes to this flow's checklists. Any earlier checklist subscription is unregistered
     * first, so replacing it never leaves two listeners writing into checklistMap.
     */
    @Override
    public void subscribeChecklists(final Interactor.Callback<List<BinderChecklist>> callback) {
        Log.i(TAG, "subscribeChecklists");
        unsubscribeChecklists();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        String uuid = UUID.randomUUID().toString();
        this.checklistsSubscribeId = uuid;
        this.binderSdk.registerSubscribeListener(uuid, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onResponse(JsonResponse response, String param) {
                BinderFlowInteractorImpl.this.handleChecklistsUpdate(response);
            }

            @Override
            public void onExecute(JsonResponse response, String param) {
                BinderFlowInteractorImpl.this.handleChecklistsResponse(response, callback);
            }
        });
        req.setRequestId(this.checklistsSubscribeId);
        req.setItemId(this.flow.getId());
        req.setObjectId(this.flow.getObjectId());
        req.setSubscribe(true);
        req.addDataItem("property", "checklists");
        Log.i(TAG, "subscribeChecklists(), req={}", req);
        this.binderSdk.sendLongRequest(req);
    }

    /**
     * Subscribes to this flow's references. The initial list is filtered in
     * handleReferencesResponse, while pushes are reported as attachment changes.
     */
    @Override
    public void subscribeReferences(final Interactor.Callback<List<FlowReference>> callback) {
        Log.i(TAG, "subscribeReferences");
        unsubscribeReferences();
        JsonRequest req = new JsonRequest("RETRIEVE_LIST");
        String uuid = UUID.randomUUID().toString();
        this.referencesSubscribeId = uuid;
        this.binderSdk.registerSubscribeListener(uuid, new MxBinderSdk.OnSubscribeListener() {
            @Override
            public void onResponse(JsonResponse response, String param) {
                BinderFlowInteractorImpl.this.handleReferencesUpdate(response);
            }

            @Override
            public void onExecute(JsonResponse response, String param) {
                BinderFlowInteractorImpl.this.handleReferencesResponse(response, callback);
            }
        });
        req.setRequestId(this.referencesSubscribeId);
        req.setObjectId(this.flow.getObjectId());
        req.setItemId(this.flow.getId());
        req.setSubscribe(true);
        req.addDataItem("property", "references");
        Log.i(TAG, "subscribeReferences(), req={}", req);
        this.binderSdk.sendLongRequest(req);
    }

    @Override
    public void update(String name, List<String> mentionedUserIds, String note, boolean flag, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "update: name={}, description={}, marked={}", name, note, Boolean.valueOf(flag));
        BinderFlow binderFlow = this.flow;
        if (binderFlow != null && binderFlow.hasTodoFlag()) {
            JsonRequest req = new JsonRequest("FLOW_REQUEST_UPDATE_FLOW_INFO");
            req.setRequestId(UUID.randomUUID().toString());
            req.setItemId(this.flow.getId());
            req.setObjectId(this.flow.getObjectId());
            // StringUtils.equals is null-safe, so a null name against a null flow name counts as
            // unchanged, while a null name against a set name sends name as null.
            if (!StringUtils.equals(name, this.flow.getName())) {
                req.addDataItem("name", name);
            }
            if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
                req.addDataItem("mentioned_user_ids", mentionedUserIds);
            }
            if (!StringUtils.equals(note, this.flow.getNote())) {
                req.addDataItem("note", note);
            }
            if (flag != this.flow.isMarked()) {
                req.addDataItem("is_marked", flag);
            }
            Log.i(TAG, "makeTodo: req={}", req);
            this.binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
                @Override
                public void onResponse(JsonResponse response, String param) {
                    if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                        Interactor.Callback callback2 = callback;
                        if (callback2 != null) {
                            callback2.onCompleted(null);
                            return;
                        }
                        return;
                    }
                    Interactor.Callback callback3 = callback;
                    if (callback3 != null) {
                        callback3.onError(response.getErrorCode(), response.getErrorDescription());
                    }
                }
            });
            return;
        }
        if (callback != null) {
            callback.onError(500, "Invalid flow");
        }
    }

    /**
     * Renames a checklist after three checks: the checklist is present, the new name is non-empty,
     * and it differs from the checklist's current name.
     */
    @Override
    public void updateChecklist(BinderChecklist checklist, String newChecklistName, List<String> mentionedUserIds, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "updateChecklist: newChecklistName={}", newChecklistName);
        if (checklist == null) {
            Log.w(TAG, "updateChecklist: <checklist> must not be null!");
            if (callback != null) {
                callback.onError(404, "No checklist");
                return;
            }
            return;
        }
        if (StringUtils.isEmpty(newChecklistName)) {
            Log.w(TAG, "updateChecklist: <newChecklistName> must not be empty!");
            if (callback != null) {
                callback.onError(404, "No task name");
                return;
            }
            return;
        }
        // When the name is unchanged, the method returns without sending anything and without
        // invoking the callback, so callers waiting on the callback get no reply in that case.
        if (StringUtils.equals(newChecklistName, checklist.getName())) {
            Log.w(TAG, "updateChecklist: no changes, ignore it!");
            return;
        }
        JsonRequest req = new JsonRequest("UPDATE_FLOW_CHECKLIST");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(checklist.getId());
        req.setObjectId(this.flow.getObjectId());
        req.addDataItem("name", newChecklistName);
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.addDataItem("mentioned_user_ids", mentionedUserIds);
        }
        Log.i(TAG, "updateChecklist: req={}", req);
        this.binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String param) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    Interactor.Callback callback2 = callback;
                    if (callback2 != null) {
                        callback2.onCompleted(null);
                        return;
                    }
                    return;
                }
                Interactor.Callback callback3 = callback;
                if (callback3 != null) {
                    callback3.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Updates one task. The task id is the item id, an empty new name leaves the name untouched,
     * and mentions are added only when present.
     */
    @Override
    public void updateChecklistTask(ChecklistTask checklistTask, String newTaskName, List<String> mentionedUserIds, boolean completed, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "updateChecklistTask: newTaskName={}", newTaskName);
        if (checklistTask == null) {
            Log.w(TAG, "updateChecklistTask: <checklistTask> must not be null!");
            if (callback != null) {
                callback.onError(404, "No checklist task");
                return;
            }
            return;
        }
        JsonRequest req = new JsonRequest("UPDATE_FLOW_CHECKLIST_TASK");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(checklistTask.getId());
        req.setObjectId(this.flow.getObjectId());
        if (StringUtils.isNotEmpty(newTaskName)) {
            req.addDataItem("name", newTaskName);
        }
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.addDataItem("mentioned_user_ids", mentionedUserIds);
        }
        // is_completed is always sent, so every call also sets the completion state; callers that
        // only rename must pass the task's current state.
        req.addDataItem("is_completed", completed);
        Log.i(TAG, "updateChecklistTask: req={}", req);
        this.binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String param) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    Interactor.Callback callback2 = callback;
                    if (callback2 != null) {
                        callback2.onCompleted(null);
                        return;
                    }
                    return;
                }
                Interactor.Callback callback3 = callback;
                if (callback3 != null) {
                    callback3.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Updates a template by its id at binder level. The template must be non-null, since its id
     * and name are read without a check.
     */
    @Override
    public void updateChecklistTemplate(ChecklistTemplate template, String name, String[] subTasks, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "updateChecklistTemplate: template={}, name={}, subTasks={}", template, name, subTasks);
        JsonRequest req = new JsonRequest("UPDATE_CHECKLIST_TEMPLATE");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(template.getId());
        req.setObjectId(this.flow.getBinderId());
        // The name is sent only when it differs from the template's current name; sub-tasks are
        // sent only when the array is non-empty, so an empty array cannot clear them.
        if (!StringUtils.equals(name, template.getName())) {
            req.addDataItem("name", name);
        }
        if (subTasks != null && subTasks.length > 0) {
            req.addDataItem("subtasks", subTasks);
        }
        Log.i(TAG, "updateChecklistTemplate: req={}", req);
        this.binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String param) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    Interactor.Callback callback2 = callback;
                    if (callback2 != null) {
                        callback2.onCompleted(null);
                        return;
                    }
                    return;
                }
                Interactor.Callback callback3 = callback;
                if (callback3 != null) {
                    callback3.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Edits an existing comment, addressed by the comment's id as item id. Text, rich text and
     * mentions are each sent only when present.
     */
    @Override
    public void updateTextMessage(BinderComment comment, String message, String richMessage, List<String> mentionedUserIds, final Interactor.Callback<Void> callback) {
        Log.i(TAG, "updateTextMessage: text={}, richText={}", message, richMessage);
        if (comment == null) {
            Log.w(TAG, "updateTextMessage: no comment object!");
            if (callback != null) {
                callback.onError(404, "No comment");
                return;
            }
            return;
        }
        JsonRequest req = new JsonRequest("UPDATE_FLOW_COMMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(comment.getId());
        req.setObjectId(this.flow.getObjectId());
        if (!StringUtils.isEmpty(message)) {
            req.addDataItem("text", message);
        }
        if (!StringUtils.isEmpty(richMessage)) {
            req.addDataItem("rich_text", richMessage);
        }
        if (mentionedUserIds != null && !mentionedUserIds.isEmpty()) {
            req.addDataItem("mentioned_user_ids", mentionedUserIds);
        }
        // is_modified is always set to true on an edit.
        req.addDataItem("is_modified", Boolean.TRUE);
        Log.i(TAG, "updateTextMessage: req={}", req);
        this.binderSdk.sendBytesRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String param) {
                if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
                    Interactor.Callback callback2 = callback;
                    if (callback2 != null) {
                        callback2.onCompleted(null);
                        return;
                    }
                    return;
                }
                Interactor.Callback callback3 = callback;
                if (callback3 != null) {
                    callback3.onError(response.getErrorCode(), response.getErrorDescription());
                }
            }
        });
    }

    /**
     * Uploads a file and attaches it as a clip; it differs from uploadResourceFile only in the
     * attach_clip option passed to uploadFile.
     */
    @Override
    public void uploadClipFile(BinderFolder folder, String path, String filename, final Interactor.Callback<BinderReference> callback) {
        uploadFile(folder, path, filename, true, callback);
    }

    @Override
    public void uploadResourceFile(BinderFolder folder, String path, String filename, final Interactor.Callback<BinderReference> callback) {
        uploadFile(folder, path, filename, false, callback);
    }

    /**
     * Shared upload path. It gets an upload feed id and file id from a FileImportInteractor bound
     * to the binder object, then sends FLOW_UPLOAD_ATTACHMENT with both ids and hands every reply
     * to handleUploadResourceResponse.
     */
    private void uploadFile(BinderFolder folder, String path, String filename, final boolean attach, final Interactor.Callback<BinderReference> callback) {
        Log.i(TAG, "uploadResourceFile: path={}, fileName={}", path, filename);
        if (StringUtils.isEmpty(path)) {
            Log.w(TAG, "uploadResourceFile: no file path!");
            if (callback != null) {
                callback.onError(404, "no file path");
                return;
            }
            return;
        }
        // A new import interactor is made per upload and initialised with the binder object, so
        // the ids it generates belong to this flow's binder.
        FileImportInteractor fileImportInteractor = new FileImportInteractorImpl();
        fileImportInteractor.init(this.binderObject);
        FileImportInteractor.UploadFileFeed uplodaFile = new FileImportInteractor.UploadFileFeed();
        fileImportInteractor.generateUploadFileFeed(uplodaFile);
        Log.i(TAG, "uploadResourceFile(), uploadId={}, uploadFileId={}", uplodaFile.mFeedId, uplodaFile.mFileId);
        // If either generated id is empty, the method returns after logging, without sending
        // anything and without invoking the callback.
        if (StringUtils.isEmpty(uplodaFile.mFeedId) || StringUtils.isEmpty(uplodaFile.mFileId)) {
            Log.w(TAG, "uploadResourceFile(), generate upload id failed.");
            return;
        }
        JsonRequest req = new JsonRequest("FLOW_UPLOAD_ATTACHMENT");
        req.setRequestId(UUID.randomUUID().toString());
        req.setItemId(this.flow.getId());
        req.setObjectId(this.binderObject.getObjectId());
        // Progress reporting is turned on, so the listener may be called more than once;
        // handleUploadResourceResponse acts only on SUCCESS and ERROR code types.
        req.setReportProgress(true);
        req.addDataItem("path", path);
        // A null file name is sent as an empty string; the name key is always present.
        req.addDataItem("name", filename == null ? "" : filename);
        req.addDataItem("upload_id", uplodaFile.mFeedId);
        req.addDataItem("upload_file_id", uplodaFile.mFileId);
        req.addOptionItem("attach_clip", attach);
        Log.i(TAG, "uploadResourceFile(), req={}", req);
        this.binderSdk.sendRequest(req, new MxBinderSdk.OnResponseListener() {
            @Override
            public void onResponse(JsonResponse response, String param) {
                BinderFlowInteractorImpl.this.handleUploadResourceResponse(response, callback);
            }
        });
    }

    /**
     * Keeps templateMap in step with pushed template changes: ADD reuses or creates the entry,
     * UPDATE looks up only known ids, and DELETE removes the entry. Non-success or empty pushes
     * change nothing.
     */
    private void handleChecklistTemplatesUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleActivitiesUpdate(), no response content!");
            return;
        }
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<ChecklistTemplate> added = new ArrayList<>();
            List<ChecklistTemplate> updated = new ArrayList<>();
            List<ChecklistTemplate> deleted = new ArrayList<>();
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> templateDatas = data.datasWithKey("checklist_templates");
                if (templateDatas != null) {
                    for (JsonResponseData item : templateDatas) {
                        String itemId = item.stringValueWithKey("id");
                        String operation = item.stringValueWithKey("operation");
                        // The operation comparisons are case-sensitive and null-safe; items whose
                        // operation is none of ADD, UPDATE or DELETE are skipped.
                        if ("ADD".equals(operation)) {
                            ChecklistTemplate template = this.templateMap.get(itemId);
                            if (template == null) {
                                template = new ChecklistTemplate();
                                template.setId(itemId);
                                template.setObjectId(this.flow.getBinderId());
                                this.templateMap.put(itemId, template);
                            }
                            added.add(template);
                        } else if ("UPDATE".equals(operation)) {
                            ChecklistTemplate checklistTemplate = this.templateMap.get(itemId);
                            if (checklistTemplate != null) {
                                updated.add(checklistTemplate);
                            }
                        } else if ("DELETE".equals(operation)) {
                            ChecklistTemplate checklistTemplate2 = this.templateMap.remove(itemId);
                            if (checklistTemplate2 != null) {
                                deleted.add(checklistTemplate2);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the initial activity list in reply order, reusing any BinderFeed already stored for
     * an id. Feeds already in the map but absent from this reply stay in the map.
     */
    private void handleActivitiesResponse(JsonResponse response, Interactor.Callback<List<BinderFeed>> callback) {
        if (response == null) {
            Log.w(TAG, "no response");
            return;
        }
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFeed> feeds = new ArrayList<>();
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> activityDatas = data.datasWithKey("activities");
                if (activityDatas != null) {
                    for (JsonResponseData item : activityDatas) {
                        String itemId = item.stringValueWithKey("id");
                        // Example: a reply listing ids [f1, f2] where f1 is already mapped returns
                        // [the stored f1, a new f2], and f2 is added to feedMap.
                        BinderFeed feed = this.feedMap.get(itemId);
                        if (feed == null) {
                            feed = new BinderFeed();
                            feed.setId(itemId);
                            feed.setObjectId(this.flow.getObjectId());
                            this.feedMap.put(itemId, feed);
                        }
                        feeds.add(feed);
                    }
                }
            }
            // A successful reply with no data or no activities key still completes the callback,
            // with an empty list.
            if (callback != null) {
                callback.onCompleted(feeds);
                return;
            }
            return;
        }
        if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

    /**
     * Same pattern as handleActivitiesResponse for checklists: entities are reused from
     * checklistMap or created with the flow's object id, and the full list goes to the callback.
     */
    private void handleChecklistsResponse(JsonResponse response, Interactor.Callback<List<BinderChecklist>> callback) {
        if (response == null) {
            Log.w(TAG, "no response");
            return;
        }
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderChecklist> checklists = new ArrayList<>();
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> checklistDatas = data.datasWithKey("checklists");
                if (checklistDatas != null) {
                    for (JsonResponseData item : checklistDatas) {
                        String itemId = item.stringValueWithKey("id");
                        BinderChecklist checklist = this.checklistMap.get(itemId);
                        if (checklist == null) {
                            checklist = new BinderChecklist();
                            checklist.setId(itemId);
                            checklist.setObjectId(this.flow.getObjectId());
                            this.checklistMap.put(itemId, checklist);
                        }
                        checklists.add(checklist);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(checklists);
                return;
            }
            return;
        }
        if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

    /**
     * Builds the initial task list for the subscribed checklist. New tasks get the flow's object
     * id, not the checklist's, and are stored in the map shared by all checklists.
     */
    private void handleChecklistTasksResponse(JsonResponse response, Interactor.Callback<List<ChecklistTask>> callback) {
        if (response == null) {
            Log.w(TAG, "no response");
            return;
        }
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<ChecklistTask> tasks = new ArrayList<>();
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> taskDatas = data.datasWithKey("checklist_tasks");
                if (taskDatas != null) {
                    for (JsonResponseData item : taskDatas) {
                        String itemId = item.stringValueWithKey("id");
                        ChecklistTask task = this.checklistTaskMap.get(itemId);
                        if (task == null) {
                            task = new ChecklistTask();
                            task.setId(itemId);
                            task.setObjectId(this.flow.getObjectId());
                            this.checklistTaskMap.put(itemId, task);
                        }
                        tasks.add(task);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(tasks);
                return;
            }
            return;
        }
        if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

    /**
     * Dispatches each event in a successful push by name. FLOW_UPDATED and
     * FLOW_SET_BOOKMARK_UPDATE both map to onBinderFlowUpdated, FLOW_DELETED maps to
     * onBinderFlowDeleted, FLOW_TODO_UPDATED maps to onFlowTodoUpdated, and other names are
     * ignored.
     */
    private void handleFlowEvent(JsonResponse response) {
        List<JsonResponseData> events;
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            JsonResponseData data = response.getDatas();
            // Unlike the other handlers, this one does not check for a null response, so it relies
            // on the SDK always passing one. A push without an event key is ignored.
            if (data != null && data.hasKey("event") && (events = data.datasWithKey("event")) != null) {
                for (JsonResponseData event : events) {
                    String eventName = event.stringValueWithKey("name");
                    if ("FLOW_UPDATED".equals(eventName)) {
                        OnBinderFlowCallback onBinderFlowCallback = this.binderFlowCallback;
                        if (onBinderFlowCallback != null) {
                            onBinderFlowCallback.onBinderFlowUpdated();
                        }
                    } else if ("FLOW_DELETED".equals(eventName)) {
                        OnBinderFlowCallback onBinderFlowCallback2 = this.binderFlowCallback;
                        if (onBinderFlowCallback2 != null) {
                            onBinderFlowCallback2.onBinderFlowDeleted();
                        }
                    } else if ("FLOW_SET_BOOKMARK_UPDATE".equals(eventName)) {
                        OnBinderFlowCallback onBinderFlowCallback3 = this.binderFlowCallback;
                        if (onBinderFlowCallback3 != null) {
                            onBinderFlowCallback3.onBinderFlowUpdated();
                        }
                    } else if ("FLOW_TODO_UPDATED".equals(eventName)) {
                        OnBinderFlowCallback onBinderFlowCallback4 = this.binderFlowCallback;
                        if (onBinderFlowCallback4 != null) {
                            onBinderFlowCallback4.onFlowTodoUpdated();
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the initial reference list, reusing or creating a FlowReference for each id, but
     * returns only references whose getFiles() is non-null and non-empty. Every id is still stored
     * in referenceMap, whether or not it is returned.
     */
    private void handleReferencesResponse(JsonResponse response, Interactor.Callback<List<FlowReference>> callback) {
        if (response == null) {
            Log.w(TAG, "handleReferencesResponse(), no response content!");
            return;
        }
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<FlowReference> references = new ArrayList<>();
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> refDatas = data.datasWithKey("references");
                if (refDatas != null) {
                    for (JsonResponseData item : refDatas) {
                        String itemId = item.stringValueWithKey("id");
                        FlowReference reference = this.referenceMap.get(itemId);
                        if (reference == null) {
                            reference = new FlowReference();
                            reference.setId(itemId);
                            reference.setObjectId(this.flow.getObjectId());
                            this.referenceMap.put(itemId, reference);
                        }
                        // This filter applies only to the initial list; handleReferencesUpdate
                        // reports references without checking their files.
                        List<EntityBase> files = reference.getFiles();
                        if (files != null && !files.isEmpty()) {
                            references.add(reference);
                        }
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(references);
                return;
            }
            return;
        }
        if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

    /**
     * Sorts each pushed activity into added, updated or deleted and tells the activity listener
     * once per non-empty group, in that order. Example: ADD f3, UPDATE of an unknown f9, DELETE of
     * a known f1 gives added [f3] and deleted [f1], so onActivitiesCreated and onActivitiesDeleted
     * run and onActivitiesUpdated does not.
     */
    private void handleActivitiesUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleActivitiesUpdate(), no response content!");
            return;
        }
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderFeed> added = new ArrayList<>();
            List<BinderFeed> updated = new ArrayList<>();
            List<BinderFeed> deleted = new ArrayList<>();
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> activitiyDatas = data.datasWithKey("activities");
                if (activitiyDatas != null) {
                    for (JsonResponseData item : activitiyDatas) {
                        String itemId = item.stringValueWithKey("id");
                        String operation = item.stringValueWithKey("operation");
                        // An ADD for an id already in the map reports the stored instance instead
                        // of making a duplicate, so a repeated ADD still appears in the added
                        // list.
                        if ("ADD".equals(operation)) {
                            BinderFeed feed = this.feedMap.get(itemId);
                            if (feed == null) {
                                feed = new BinderFeed();
                                feed.setId(itemId);
                                feed.setObjectId(this.flow.getObjectId());
                                this.feedMap.put(itemId, feed);
                            }
                            added.add(feed);
                        } else if ("UPDATE".equals(operation)) {
                            BinderFeed feed2 = this.feedMap.get(itemId);
                            if (feed2 != null) {
                                updated.add(feed2);
                            }
                        } else if ("DELETE".equals(operation)) {
                            BinderFeed feed3 = this.feedMap.remove(itemId);
                            if (feed3 != null) {
                                deleted.add(feed3);
                            }
                        }
                    }
                }
            }
            // The listener is checked once; with no listener, the map changes above still happen
            // but nobody is told.
            OnFlowActivityCallback onFlowActivityCallback = this.activityCallback;
            if (onFlowActivityCallback != null) {
                if (!added.isEmpty()) {
                    this.activityCallback.onActivitiesCreated(added);
                }
                if (!updated.isEmpty()) {
                    this.activityCallback.onActivitiesUpdated(updated);
                }
                if (!deleted.isEmpty()) {
                    this.activityCallback.onActivitiesDeleted(deleted);
                }
            }
        }
    }

    /**
     * Applies checklist pushes to checklistMap with the same ADD/UPDATE/DELETE rules as
     * handleActivitiesUpdate and reports each non-empty group to the checklist listener.
     */
    private void handleChecklistsUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleActivitiesUpdate(), no response content!");
            return;
        }
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<BinderChecklist> added = new ArrayList<>();
            List<BinderChecklist> updated = new ArrayList<>();
            List<BinderChecklist> deleted = new ArrayList<>();
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> checklistDatas = data.datasWithKey("checklists");
                if (checklistDatas != null) {
                    for (JsonResponseData item : checklistDatas) {
                        String itemId = item.stringValueWithKey("id");
                        String operation = item.stringValueWithKey("operation");
                        if ("ADD".equals(operation)) {
                            BinderChecklist checklist = this.checklistMap.get(itemId);
                            if (checklist == null) {
                                checklist = new BinderChecklist();
                                checklist.setId(itemId);
                                checklist.setObjectId(this.flow.getObjectId());
                                this.checklistMap.put(itemId, checklist);
                            }
                            added.add(checklist);
                        } else if ("UPDATE".equals(operation)) {
                            BinderChecklist checklist2 = this.checklistMap.get(itemId);
                            if (checklist2 != null) {
                                updated.add(checklist2);
                            }
                        } else if ("DELETE".equals(operation)) {
                            BinderChecklist checklist3 = this.checklistMap.remove(itemId);
                            if (checklist3 != null) {
                                deleted.add(checklist3);
                            }
                        }
                    }
                }
            }
            OnFlowChecklistCallback onFlowChecklistCallback = this.checklistCallback;
            if (onFlowChecklistCallback != null) {
                if (!added.isEmpty()) {
                    this.checklistCallback.onChecklistsCreated(added);
                }
                if (!updated.isEmpty()) {
                    this.checklistCallback.onChecklistsUpdated(updated);
                }
                if (!deleted.isEmpty()) {
                    this.checklistCallback.onChecklistsDeleted(deleted);
                }
            }
        }
    }

    /**
     * Applies task pushes to the shared checklistTaskMap and reports created, updated and deleted
     * tasks to the task listener; each group is skipped when empty.
     */
    private void handleChecklistTasksUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleActivitiesUpdate(), no response content!");
            return;
        }
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<ChecklistTask> added = new ArrayList<>();
            List<ChecklistTask> updated = new ArrayList<>();
            List<ChecklistTask> deleted = new ArrayList<>();
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> taskDatas = data.datasWithKey("checklist_tasks");
                if (taskDatas != null) {
                    for (JsonResponseData item : taskDatas) {
                        String itemId = item.stringValueWithKey("id");
                        String operation = item.stringValueWithKey("operation");
                        if ("ADD".equals(operation)) {
                            ChecklistTask checklistTask = this.checklistTaskMap.get(itemId);
                            if (checklistTask == null) {
                                checklistTask = new ChecklistTask();
                                checklistTask.setId(itemId);
                                checklistTask.setObjectId(this.flow.getObjectId());
                                this.checklistTaskMap.put(itemId, checklistTask);
                            }
                            added.add(checklistTask);
                        } else if ("UPDATE".equals(operation)) {
                            ChecklistTask checklistTask2 = this.checklistTaskMap.get(itemId);
                            if (checklistTask2 != null) {
                                updated.add(checklistTask2);
                            }
                        } else if ("DELETE".equals(operation)) {
                            ChecklistTask checklistTask3 = this.checklistTaskMap.remove(itemId);
                            if (checklistTask3 != null) {
                                deleted.add(checklistTask3);
                            }
                        }
                    }
                }
            }
            OnChecklistTaskCallback onChecklistTaskCallback = this.checklistTaskCallback;
            if (onChecklistTaskCallback != null) {
                if (!added.isEmpty()) {
                    this.checklistTaskCallback.onChecklistTasksCreated(added);
                }
                if (!updated.isEmpty()) {
                    this.checklistTaskCallback.onChecklistTasksUpdated(updated);
                }
                if (!deleted.isEmpty()) {
                    this.checklistTaskCallback.onChecklistTasksDeleted(deleted);
                }
            }
        }
    }

    /**
     * Applies reference pushes to referenceMap and reports them on the flow listener as
     * attachments created, updated and deleted. Unlike the initial list, no files filter is
     * applied.
     */
    private void handleReferencesUpdate(JsonResponse response) {
        if (response == null) {
            Log.w(TAG, "handleReferencesUpdate(), no response content!");
            return;
        }
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<FlowReference> added = new ArrayList<>();
            List<FlowReference> updated = new ArrayList<>();
            List<FlowReference> deleted = new ArrayList<>();
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> refDatas = data.datasWithKey("references");
                if (refDatas != null) {
                    for (JsonResponseData item : refDatas) {
                        String itemId = item.stringValueWithKey("id");
                        String operation = item.stringValueWithKey("operation");
                        if ("ADD".equals(operation)) {
                            FlowReference reference = this.referenceMap.get(itemId);
                            if (reference == null) {
                                reference = new FlowReference();
                                reference.setId(itemId);
                                reference.setObjectId(this.flow.getObjectId());
                                this.referenceMap.put(itemId, reference);
                            }
                            added.add(reference);
                        } else if ("UPDATE".equals(operation)) {
                            FlowReference reference2 = this.referenceMap.get(itemId);
                            if (reference2 != null) {
                                updated.add(reference2);
                            }
                        } else if ("DELETE".equals(operation)) {
                            FlowReference reference3 = this.referenceMap.remove(itemId);
                            if (reference3 != null) {
                                deleted.add(reference3);
                            }
                        }
                    }
                }
            }
            OnBinderFlowCallback onBinderFlowCallback = this.binderFlowCallback;
            if (onBinderFlowCallback != null) {
                if (!added.isEmpty()) {
                    this.binderFlowCallback.onFlowAttachmentsCreated(added);
                }
                if (!updated.isEmpty()) {
                    this.binderFlowCallback.onFlowAttachmentsUpdated(updated);
                }
                if (!deleted.isEmpty()) {
                    this.binderFlowCallback.onFlowAttachmentsDeleted(deleted);
                }
            }
        }
    }

    /**
     * Turns an upload reply into a BinderReference that carries the returned item id and the
     * binder's object id. The response is read without a null check.
     */
    private void handleUploadResourceResponse(JsonResponse response, Interactor.Callback<BinderReference> callback) {
        JsonResponse.ResponseCodeType codeType = response.getCodeType();
        if (codeType == JsonResponse.ResponseCodeType.SUCCESS) {
            BinderReference reference = null;
            JsonResponseData data = response.getDatas();
            if (data != null) {
                String itemId = data.stringValueWithKey("item_id");
                Log.d(TAG, "handleUploadResourceResponse(), id={}", itemId);
                // An empty or missing item_id still counts as success: the callback completes with
                // a null reference.
                if (!StringUtils.isEmpty(itemId)) {
                    reference = new BinderReference();
                    reference.setId(itemId);
                    reference.setObjectId(this.binderObject.getObjectId());
                }
            }
            if (callback != null) {
                ((Interactor.Callback) callback).onCompleted(reference);
                return;
            }
            return;
        }
        // Only an ERROR code type reaches onError; any other non-success code type, such as those
        // arriving while progress is reported, is ignored, so the callback fires only on the final
        // outcome.
        if (codeType == JsonResponse.ResponseCodeType.ERROR && callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

    /**
     * Builds the initial template list. Templates are keyed in templateMap and carry the binder id
     * as object id, so they match the ones created by handleChecklistTemplatesUpdate.
     */
    private void handleChecklistTemplatesResponse(JsonResponse response, Interactor.Callback<List<ChecklistTemplate>> callback) {
        if (response == null) {
            Log.w(TAG, "no response");
            return;
        }
        if (response.getCodeType() == JsonResponse.ResponseCodeType.SUCCESS) {
            List<ChecklistTemplate> templates = new ArrayList<>();
            JsonResponseData data = response.getDatas();
            if (data != null) {
                List<JsonResponseData> templateDatas = data.datasWithKey("checklist_templates");
                if (templateDatas != null) {
                    for (JsonResponseData item : templateDatas) {
                        String itemId = item.stringValueWithKey("id");
                        ChecklistTemplate template = this.templateMap.get(itemId);
                        if (template == null) {
                            template = new ChecklistTemplate();
                            template.setId(itemId);
                            template.setObjectId(this.flow.getBinderId());
                            this.templateMap.put(itemId, template);
                        }
                        templates.add(template);
                    }
                }
            }
            if (callback != null) {
                callback.onCompleted(templates);
                return;
            }
            return;
        }
        if (callback != null) {
            callback.onError(response.getErrorCode(), response.getErrorDescription());
        }
    }

    /**
     * Cancels the flow subscription when one is active. It sends UNSUBSCRIBE_BOARD_FLOW with a
     * fresh request id and no listener, so its outcome is not observed, and then removes the local
     * listener and clears the id.
     */
    private void unsubscribeFlow() {
        if (StringUtils.isNotEmpty(this.flowSubscribeId)) {
            JsonRequest req = new JsonRequest("UNSUBSCRIBE_BOARD_FLOW");
            req.setObjectId(this.flow.getObjectId());
            req.setRequestId(UUID.randomUUID().toString());
            // The unsubscribe request names only the flow's object id, not the flow item or the
            // subscription id.
            this.binderSdk.sendRequest(req, null);
            this.binderSdk.unregisterSubscribeListener(this.flowSubscribeId);
            this.flowSubscribeId = null;
        }
    }

    /**
     * Only unregisters the references listener and clears its id; no request is sent to the
     * server, as with the other list subscriptions below.
     */
    private void unsubscribeReferences() {
        if (!StringUtils.isEmpty(this.referencesSubscribeId)) {
            this.binderSdk.unregisterSubscribeListener(this.referencesSubscribeId);
            this.referencesSubscribeId = null;
        }
    }

    private void unsubscribeActivities() {
        if (StringUtils.isNotEmpty(this.activitiesSubscribeId)) {
            this.binderSdk.unregisterSubscribeListener(this.activitiesSubscribeId);
            this.activitiesSubscribeId = null;
        }
    }

    private void unsubscribeChecklists() {
        if (StringUtils.isNotEmpty(this.checklistsSubscribeId)) {
            this.binderSdk.unregisterSubscribeListener(this.checklistsSubscribeId);
            this.checklistsSubscribeId = null;
        }
    }

    /**
     * Drops the single task listener, whichever checklist it was for, and leaves checklistTaskMap
     * untouched.
     */
    private void unsubscribeChecklistTasks() {
        if (StringUtils.isNotEmpty(this.checklistTasksSubscribeId)) {
            this.binderSdk.unregisterSubscribeListener(this.checklistTasksSubscribeId);
            this.checklistTasksSubscribeId = null;
        }
    }

    /**
     * Clears the template subscription key after unregistering its listener, so a later
     * subscribeChecklistTemplates starts from a clean state.
     */
    private void unsubscribeChecklistTemplates() {
        if (StringUtils.isNotEmpty(this.templatesSubscribeId)) {
            this.binderSdk.unregisterSubscribeListener(this.templatesSubscribeId);
            this.templatesSubscribeId = null;
        }
    }
}
