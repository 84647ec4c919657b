package com.belrazo.binder.ui.flow;

import android.text.TextUtils;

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
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.ChecklistTask;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.BinderFeedsInteractor;
import com.belrazo.binder.model.interactor.BinderFeedsInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.XeAgentInteractor;
import com.belrazo.binder.model.interactor.XeAgentInteractorImpl;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.bbcode.BBCodeMaps;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.MXFileUtil;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.isdk.protocol.JsonResponse;
import com.belrazo.isdk.protocol.JsonResponseData;
import com.belrazo.util.Log;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public abstract class AbsFlowDetailsPresenter<T extends FlowDetailsView, K extends EntityBase> extends MvpPresenterBase<T, BinderFlow>
        implements BinderFlowInteractor.OnBinderFlowCallback, BinderFlowInteractor.OnChecklistTaskCallback, BinderFlowInteractor.OnFlowActivityCallback,
        BinderFeedsInteractor.OnBinderFeedCallback, BinderInteractor.OnBinderCallback, BinderFlowInteractor.OnFlowChecklistCallback {

    /**
     * Log tag shared by every log call in this presenter and its anonymous callbacks.
     */
    static final String TAG = "AbsFlowDetailsPresenter";
    /**
     * Pending voice-message feed made by createAudioFeed and handed to sendVoiceMessage, which
     * clears it right after sending.
     */
    protected BinderFeed mAudioFeed;
    protected BinderFlowInteractor mFlowInteractor;
    protected FileImportInteractor mFileImportInteractor;
    protected BinderFeedsInteractor mBinderFeedsInteractor;
    protected BinderInteractor mBinderInteractor;
    /**
     * Binder that owns the flow, holding only its object id. initialize sets it, and onViewCreate
     * replaces it once a binder id is known.
     */
    protected BinderObject mBinderObject;
    /**
     * The flow's base object, cast to K; it is set only when the flow subscription in
     * initFlowInteractor succeeds, and onViewCreate reads it only when mData gives no binder id.
     */
    protected K mBaseObject;
    /**
     * Flow passed to initialize; its id and binder id seed mBinderFlow and the binder load.
     */
    protected BinderFlow mData;
    /**
     * Flow instance built in onBinderLoadSuccess and bound to mFlowInteractor; the update methods
     * read its current name, note and marked state.
     */
    protected BinderFlow mBinderFlow;
    /**
     * True only after the latest flow subscription succeeded; onBinderUpToDate rebuilds the flow
     * interactor while it is false.
     */
    private boolean isFlowValid;
    private boolean hasBoardOwnerDelegate;
    /**
     * Owner capability tags from fetchOwnerCap; while null, every has* capability check below
     * returns true.
     */
    private Map<String, String> ownerCapTags;

    /**
     * Registers on the bus before the null check, so cleanup's unregister has a matching register
     * even when data is null. A null flow leaves the file and feed interactors unset, which turns
     * most commands into no-ops.
     */
    @Override
    public void initialize(BinderFlow data) {
        BusProvider.getInstance().register(this);
        mBinderInteractor = makeBinderInteractor();
        if (data == null) {
            return;
        }
        mData = data;
        mBinderObject = new BinderObject();
        mBinderObject.setObjectId(data.getBinderId());
        mFileImportInteractor = new FileImportInteractorImpl();
        mFileImportInteractor.init(mBinderObject);
        mBinderFeedsInteractor = new BinderFeedsInteractorImpl();
        mBinderFeedsInteractor.init(mBinderObject, this);
    }

    /**
     * Finds the binder id first from mData, then from a BinderTodo base object, and starts the
     * binder load with this presenter as its callback. The load's success triggers
     * onBinderLoadSuccess, where the flow interactor gets created. The binder object and
     * file-import interactor are rebuilt here for that id, replacing the ones made in initialize.
     */
    @Override
    public void onViewCreate(T currentView) {
        super.onViewCreate(currentView);
        mView = currentView;
        String binderId = mData != null ? mData.getBinderId() : null;
        if (TextUtils.isEmpty(binderId) && mBaseObject != null && mBaseObject instanceof BinderTodo) {
            binderId = ((BinderTodo) mBaseObject).getBinderId();
        }
        if (!TextUtils.isEmpty(binderId)) {
            mBinderInteractor.init(this);
            mBinderInteractor.load(binderId, null);
            mBinderObject = new BinderObject();
            mBinderObject.setObjectId(binderId);
            mFileImportInteractor = new FileImportInteractorImpl();
            mFileImportInteractor.init(mBinderObject);
        }
    }

    /**
     * Factory for the flow interactor, called on each initFlowInteractor run so a new instance
     * replaces the old one.
     */
    BinderFlowInteractor createFlowInteractor() {
        return new BinderFlowInteractorImpl();
    }

    /**
     * Overridable factory for the binder interactor created in initialize.
     */
    protected BinderInteractor makeBinderInteractor() {
        return new BinderInteractorImpl();
    }

    /**
     * Releases each interactor and nulls it, so the null guards in the command methods stop later
     * calls after teardown. The feed's audio placeholder and file importer are dropped too.
     */
    @Override
    public void cleanup() {
        super.cleanup();

        if (mFlowInteractor != null) {
            mFlowInteractor.cleanup();
            mFlowInteractor = null;
        }
        if (mBinderInteractor != null) {
            mBinderInteractor.cleanup();
            mBinderInteractor = null;
        }
        if (mBinderFeedsInteractor != null) {
            mBinderFeedsInteractor.cleanup();
            mBinderFeedsInteractor = null;
        }
        mAudioFeed = null;
        mFileImportInteractor = null;
        // Any exception from unregister is logged instead of thrown, so teardown still completes.
        try {
            BusProvider.getInstance().unregister(this);
        } catch (Exception e) {
            Log.e(TAG, "unregister error");
        }
    }

    /**
     * Bookmarks or unbookmarks the flow; failures are only logged, and nothing is sent before the
     * flow interactor exists.
     */
    public void setBookmark(boolean isBookmarked) {
        if (mFlowInteractor != null) {
            mFlowInteractor.setBookmarked(isBookmarked, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "setBookmark errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * Shows progress, then hides it again from either the success or the error callback of the
     * due-date update.
     */
    public void setDueDate(long dueTime) {
        showProgress();
        if (mFlowInteractor != null) {
            mFlowInteractor.setDueDate(dueTime, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "setDueDate errorCode = {}, message = {}", errorCode, message);
                    hideProgress();
                }
            });
        }
    }

    /**
     * Default: the add button is not handled here, so false is returned; subclasses can return
     * true to consume the click.
     */
    public boolean handleAddButtonClick() {
        return false;
    }

    /**
     * Flow-level change: both the header and the base-object views are refreshed.
     */
    @Override
    public void onBinderFlowUpdated() {
        Log.i(TAG, "onBinderFlowUpdated");
        if (mView != null) {
            mView.updateHeaderView();
            mView.notifyBaseObjectUpdate();
        }
    }

    @Override
    public void onBinderFeedsCreated(List<BinderFeed> feeds) {

    }

    @Override
    public void onBinderFeedsUpdated(List<BinderFeed> feeds) {

    }

    @Override
    public void onBinderFeedsDeleted(List<BinderFeed> feeds) {

    }

    /**
     * Newly created activity feeds are passed straight to the view's list.
     */
    @Override
    public void onActivitiesCreated(List<BinderFeed> feeds) {
        Log.i(TAG, "onActivitiesCreated");
        if (mView != null) {
            mView.notifyItemsAdded(feeds);
        }
    }

    @Override
    public void onActivitiesUpdated(List<BinderFeed> feeds) {
        Log.i(TAG, "onActivitiesUpdated");
        if (mView != null) {
            mView.notifyItemsUpdated(feeds);
        }
    }

    /**
     * After the view drops the deleted feeds, the loop looks for the first feed whose type is in
     * the listed set. It posts one flow-refresh event and refreshes the base object, and the break
     * keeps that to once per batch. For example, a batch of types 102 and 641 posts exactly one
     * event.
     */
    @Override
    public void onActivitiesDeleted(List<BinderFeed> feeds) {
        Log.i(TAG, "onActivitiesDeleted");
        if (mView != null) {
            mView.notifyItemsDeleted(feeds);
        }
        for (BinderFeed feed : feeds) {
            int type = feed.getType();
            if (type == 640 || type == 641 || type == 642 || type == 645
                    || type == 646 || type == 647 || type == 606) {
                sendFlowRefreshEvent();
                if (mView != null) {
                    mView.notifyBaseObjectUpdate();
                }
                break;
            }
        }
    }

    /**
     * Posts ACTION_FLOW_ATTACHMENT_DELETE on the shared bus for other subscribers.
     */
    private void sendFlowRefreshEvent() {
        ActionEvent event = new ActionEvent(ActionEvent.ACTION_FLOW_ATTACHMENT_DELETE);
        BusProvider.getInstance().post(event);
    }

    /**
     * Tells the view to close or update, and posts ACTION_FLOW_DELETED carrying mBinderFlow, which
     * is null if the binder never finished loading.
     */
    @Override
    public void onBinderFlowDeleted() {
        if (mView != null) {
            mView.notifyBaseObjectDelete();
        }
        ActionEvent event = new ActionEvent(mBinderFlow, ActionEvent.ACTION_FLOW_DELETED);
        BusProvider.getInstance().post(event);
    }

    /**
     * Write permission comes from the binder interactor; after cleanup it is false.
     */
    public boolean canWrite() {
        if (mBinderInteractor != null) {
            return mBinderInteractor.canWrite();
        }
        return false;
    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus status) {

    }

    /**
     * Runs once the binder has loaded. It subscribes to members and fetches bots for the view,
     * then builds mBinderFlow from mData's id and the binder object id. Only then does it create
     * the flow interactor, because initFlowInteractor binds that interactor to mBinderFlow.
     */
    @Override
    public void onBinderLoadSuccess(boolean up2Date) {
        if (mBinderInteractor != null) {
            mBinderInteractor.subscribeMembers(new Interactor.Callback<List<BinderMember>>() {
                @Override
                public void onCompleted(List<BinderMember> result) {
                    if (mView != null) {
                        mView.reloadBinderMembers(result);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });

            mBinderInteractor.fetchBots(new Interactor.Callback<List<Bot>>() {
                @Override
                public void onCompleted(List<Bot> result) {
                    if (mView != null) {
                        mView.reloadBots(result);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });
        }
        // A new BinderFlow is built on every load success. With null mData it keeps no id, and
        // initFlowInteractor returns early.
        mBinderFlow = new BinderFlow();
        if (mData != null) {
            mBinderFlow.setId(mData.getId());
            mBinderFlow.setObjectId(mBinderObject.getObjectId());
        }
        initFlowInteractor();
    }

    /**
     * Fetches owner capabilities into hasBoardOwnerDelegate and ownerCapTags, then tells the view
     * to re-read the tags. If the earlier flow subscription failed, the flow interactor is
     * rebuilt, so an up-to-date binder retries it.
     */
    @Override
    public void onBinderUpToDate() {
        mBinderInteractor.fetchOwnerCap(new Interactor.Callback<Map<String, Object>>() {
            @Override
            public void onCompleted(Map<String, Object> result) {
                // A key is copied only when present, so a reply without it keeps the earlier
                // value; the result is cast to Boolean and to a string map as received.
                if (result.containsKey("has_board_owner_delegate")) {
                    hasBoardOwnerDelegate = (Boolean) result.get("has_board_owner_delegate");
                }
                if (result.containsKey("tags")) {
                    ownerCapTags = (Map<String, String>) result.get("tags");
                }
                if (mView != null) {
                    mView.updateOwnerCapTags();
                }
            }

            @Override
            public void onError(int errorCode, String message) {

            }
        });

        Log.i(TAG, "onBinderUpToDate: mIsFlowValid={}", isFlowValid);
        if (!isFlowValid) {
            initFlowInteractor();
        }
    }

    @Override
    public void onBinderUpToDateFailed(int errCode, String msg) {

    }

    @Override
    public void onBinderLoadFailed(int errCode, String msg) {

    }

    @Override
    public void onBinderLoadError(int errCode, String msg) {

    }

    @Override
    public void onBinderTooManyFeeds() {

    }

    @Override
    public void onBinderDeleted() {
        if (mView != null) {
            mView.showBinderDeletedAlert();
        }
    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {

    }

    /**
     * A member change may change this user's role, so write permission is read again and the views
     * are updated.
     */
    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {
        refreshRoleViews();
    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {

    }

    /**
     * Reads canWrite before the view check, so it requires mBinderInteractor to still be set.
     */
    private void refreshRoleViews() {
        boolean canWrite = mBinderInteractor.canWrite();
        if (mView != null) {
            mView.updateViewsAfterRoleChange(canWrite);
        }
    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long time) {

    }

    /**
     * Rebuilds the flow interactor from scratch. Any earlier one is cleaned up first so it does
     * not keep its subscriptions, and the new one takes this presenter for all four callback
     * roles. mBaseObject, the activity list, the checklists and onFlowDataReady wait for the
     * subscribe success. A failure clears isFlowValid, which lets onBinderUpToDate retry.
     */
    private void initFlowInteractor() {
        if (mData == null) {
            return;
        }
        if (mFlowInteractor != null) {
            mFlowInteractor.cleanup();
            mFlowInteractor = null;
        }
        mFlowInteractor = createFlowInteractor();
        mFlowInteractor.init(mBinderFlow, this, this, this, this);

        mFlowInteractor.subscribe(new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                Log.i(TAG, "initFlowInteractor: success");
                isFlowValid = true;
                // Unchecked cast: the base object of the subscribed flow is taken as the
                // subclass's K.
                mBaseObject = (K) mBinderFlow.getBaseObject();
                mFlowInteractor.subscribeActivities(new Interactor.Callback<List<BinderFeed>>() {
                    @Override
                    public void onCompleted(List<BinderFeed> result) {
                        if (mView != null) {
                            mView.setListData(result);
                        }
                    }

                    @Override
                    public void onError(int errorCode, String message) {

                    }
                });
                subscribeChecklists();
                if (mView != null) {
                    mView.onFlowDataReady(mBinderFlow);
                }
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "initFlowInteractor: errorCode={}, message={}", errorCode, message);
                isFlowValid = false;
            }
        });
        // References are subscribed with no callback; their changes reach this presenter through
        // the onFlowAttachments callbacks.
        mFlowInteractor.subscribeReferences(null);
    }

    /**
     * Attachment creations, updates and deletions all refresh the base-object view, because
     * attachments are shown as part of the flow.
     */
    @Override
    public void onFlowAttachmentsCreated(List<FlowReference> references) {
        if (mView != null) {
            mView.notifyBaseObjectUpdate();
        }
    }

    @Override
    public void onFlowAttachmentsUpdated(List<FlowReference> references) {
        if (mView != null) {
            mView.notifyBaseObjectUpdate();
        }
    }

    @Override
    public void onFlowAttachmentsDeleted(List<FlowReference> references) {
        if (mView != null) {
            mView.notifyBaseObjectUpdate();
        }
    }

    @Override
    public void onFlowTodoUpdated() {
        Log.i(TAG, "onFlowTodoUpdated");
        if (mView != null) {
            mView.notifyBaseObjectUpdate();
        }
    }

    /**
     * Task and checklist changes only ask the view to redraw its checklist section.
     */
    @Override
    public void onChecklistTasksCreated(List<ChecklistTask> tasks) {
        if (mView != null) {
            mView.notifyChecklistUpdate();
        }
    }

    @Override
    public void onChecklistTasksUpdated(List<ChecklistTask> tasks) {
        if (mView != null) {
            mView.notifyChecklistUpdate();
        }
    }

    @Override
    public void onChecklistTasksDeleted(List<ChecklistTask> tasks) {
        if (mView != null) {
            mView.notifyChecklistUpdate();
        }
    }


    /**
     * A new checklist may now be the first one, so the subscription is redone and
     * subscribeChecklists picks up its tasks.
     */
    @Override
    public void onChecklistsCreated(List<BinderChecklist> checklists) {
        subscribeChecklists();
        if (mView != null) {
            mView.notifyChecklistUpdate();
        }
    }

    @Override
    public void onChecklistsUpdated(List<BinderChecklist> checklists) {
        if (mView != null) {
            mView.notifyChecklistUpdate();
        }
    }

    @Override
    public void onChecklistsDeleted(List<BinderChecklist> checklists) {
        if (mView != null) {
            mView.notifyChecklistUpdate();
        }
    }

    /**
     * Subscribes to the flow's checklists, and then to the tasks of the first checklist only when
     * the list is non-empty. Task results come in through the onChecklistTasks callbacks, not
     * through this callback. A second check on mFlowInteractor in the callback skips work if
     * cleanup ran in the meantime.
     */
    private void subscribeChecklists() {
        if (mFlowInteractor != null) {
            mFlowInteractor.subscribeChecklists(new Interactor.Callback<List<BinderChecklist>>() {
                @Override
                public void onCompleted(List<BinderChecklist> result) {
                    if (mFlowInteractor != null && result != null && !result.isEmpty()) {
                        mFlowInteractor.subscribeChecklistTasks(result.get(0), new Interactor.Callback<List<ChecklistTask>>() {
                            @Override
                            public void onCompleted(List<ChecklistTask> result) {

                            }

                            @Override
                            public void onError(int errorCode, String message) {

                            }
                        });
                    }
                }

                @Override
                public void onError(int errorCode, String message) {

                }
            });
        }
    }

    /**
     * Changes only the note: the current name and marked state from mBinderFlow are passed back
     * unchanged, with no mentions.
     */
    public void updateTodoDes(String des) {
        if (mFlowInteractor != null) {
            mFlowInteractor.update(mBinderFlow.getName(), null, des, mBinderFlow.isMarked(), null);
        }
    }

    /**
     * Changes the name and mentions while keeping the current note and marked state.
     */
    public void updateTodoName(String name, List<String> mentions) {
        if (mFlowInteractor != null) {
            mFlowInteractor.update(name, mentions, mBinderFlow.getNote(), mBinderFlow.isMarked(), null);
        }
    }

    /**
     * Reassigns the flow with no completion callback; the result reaches the view through the flow
     * update callbacks.
     */
    public void assignTo(UserObject newAssignee) {
        Log.i(TAG, "assignTo: newAssignee={}, mBaseObject={}", newAssignee, mBaseObject);
        if (mFlowInteractor != null) {
            mFlowInteractor.assignTo(newAssignee, null);
        }
    }

    /**
     * Sets the marked flag, resending the current name and note so they stay unchanged.
     */
    public void flagTodo(boolean flag) {
        Log.i(TAG, "flagTodo: isFlag={}", flag);
        if (mFlowInteractor != null) {
            mFlowInteractor.update(mBinderFlow.getName(), null, mBinderFlow.getNote(), flag, null);
        }
    }

    /**
     * Calls makeTodo with false and the current name, the opposite of makeTodo below, which passes
     * true.
     */
    public void closeTodo() {
        if (mFlowInteractor != null) {
            mFlowInteractor.makeTodo(false, mBinderFlow.getName(), null, null);
        }
    }

    /**
     * Each capability check below returns true unless the tag is present with a value other than
     * "1". For example, no tags or no such key gives true, "1" gives true, and "0" gives false.
     */
    public boolean hasCopyMoveToAnotherBinder() {
        return ownerCapTags == null || !ownerCapTags.containsKey("Allow_CopyMove_AnotherBinder") || ownerCapTags.get(
                "Allow_CopyMove_AnotherBinder").equals("1");
    }

    public boolean hasShareOption() {
        return ownerCapTags == null || !ownerCapTags.containsKey("Show_Share") || ownerCapTags.get("Show_Share").equals(
                "1");
    }

    public boolean ownerHasDelegate() {
        return hasBoardOwnerDelegate;
    }

    public boolean hasAddFile() {
        return ownerCapTags == null || !ownerCapTags.containsKey("Show_Add_File") || ownerCapTags.get("Show_Add_File").equals(
                "1");
    }

    public boolean hasTodo() {
        return ownerCapTags == null || !ownerCapTags.containsKey("Show_Todo") || ownerCapTags.get("Show_Todo").equals(
                "1");
    }

    /**
     * True when this user is a delegate or owner either as a binder member or through the binder's
     * team. Either membership may be null and is then skipped.
     */
    public boolean isDelegateOrOwner() {
        return mBinderObject != null && ((mBinderObject.getMyselfInBinder() != null && (mBinderObject.getMyselfInBinder().isDelegate() || mBinderObject.getMyselfInBinder().isOwner())) || (mBinderObject.getMyselfInTeam() != null && (
                mBinderObject.getMyselfInTeam().isDelegate() || mBinderObject.getMyselfInTeam().isOwner())));
    }

    /**
     * False when no binder object exists; otherwise the user binder's public-conversation flag.
     */
    public boolean isPublicConversation() {
        if(mBinderObject != null){
            return mBinderObject.getUserBinder().isOrgPublicBinder();
        }
        return false;
    }
    //chat message
    public void sendTextMessage(String msg, List<String> mentions) {
        if (mFlowInteractor != null) {
            String oriMsg = msg;
            Map<String, String> emojis = BBCodeMaps.getFilterMap();
            for (Map.Entry<String, String> entry : emojis.entrySet()) {
                msg = msg.replaceAll(entry.getKey().toString(), entry.getValue().toString());
            }
            if (msg.equals(oriMsg)) {
                oriMsg = null;
            }
            mBinderFeedsInteractor.sendTextMessage(msg, oriMsg, mentions, mBaseObject, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "sendTextMessage success");
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "sendTextMessage errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * Uploads one file under its own file name into the given folder. Both outcomes dismiss the
     * large-file alert that uploadFiles may have shown, and errors also open the error dialog.
     */
    public void uploadFile(BinderFolder folder, String path) {
        if (mFlowInteractor != null) {
            File file = new File(path);
            mFlowInteractor.uploadResourceFile(folder, path, file.getName(), new Interactor.Callback<BinderReference>() {

                @Override
                public void onCompleted(BinderReference result) {
                    if (mView != null) {
                        mView.dismissLargerFileAlertDialog();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "uploadResourceFile onError(), errorCode={}, message={}", errorCode, message);
                    if (mView != null) {
                        mView.dismissLargerFileAlertDialog();
                    }
                    if (mView != null) {
                        mView.showUploadFileErrorDialog(errorCode, message);
                    }
                }
            });
        }
    }

    /**
     * Stops on a null or empty list, or when UserCapUtil.checkFileSize returns true. A large total
     * size only shows an alert, and the loop still starts one separate upload per path.
     */
    public void uploadFiles(BinderFolder folder, List<String> paths) {
        if (null == paths || paths.isEmpty()) {
            Log.e(TAG, "uploadFile path is null");
            return;
        }
        if (UserCapUtil.checkFileSize(paths)) {
            return;
        }
        if (MXFileUtil.isFilesSizeLarger(paths)) {
            if (mView != null) {
                mView.showLargerFileUploadAlert();
            }
        }
        for (String path : paths) {
            uploadFile(folder, path);
        }
    }

    /**
     * Edits an existing comment with the same text filtering as sendTextMessage, but through the
     * flow interactor rather than the feeds interactor.
     */
    public void updateTextMessage(BinderComment binderComment, String msg, List<String> mentions) {
        if (mFlowInteractor != null) {
            String oriMsg = msg;
            Map<String, String> emojis = BBCodeMaps.getFilterMap();
            for (Map.Entry<String, String> entry : emojis.entrySet()) {
                msg = msg.replaceAll(entry.getKey().toString(), entry.getValue().toString());
            }
            if (msg.equals(oriMsg)) {
                oriMsg = null;
            }
            mFlowInteractor.updateTextMessage(binderComment, msg, oriMsg, mentions, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "sendTextMessage errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * Creates a file from a URL, rejecting an empty URL. The returned response goes to
     * handleCreateFileResponse, which attaches a pending file to the flow.
     */
    public void createUrlFile(String url, String name) {
        if (mFileImportInteractor == null) {
            Log.e(TAG, "createUrlFile mFileImportInteractor is null");
            return;
        }
        if (StringUtils.isEmpty(url)) {
            Log.w(TAG, "createUrlFile(), <url> must not be empty!");
            return;
        }

        JsonResponse response = mFileImportInteractor.createUrlFile(null, url, name, true, new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile result) {
                Log.i(TAG, "createUrlFile onCompleted()");
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "createUrlFile errorCode = {}, message = {}", errorCode, message);
            }
        });
        handleCreateFileResponse(response);
    }

    /**
     * Checks in order for a null info, an empty path, the size cap and a file missing on disk,
     * returning on each. The large-file alert can appear before the existence check, and the
     * callbacks dismiss it again.
     */
    public void createVideoFile(ImageProcessor.VideoInfo info) {
        if (info == null) {
            Log.e(TAG, "createVideo(), info is null");
            return;
        }
        String srcPath = info.path;
        if (TextUtils.isEmpty(srcPath)) {
            return;
        }

        if (UserCapUtil.checkFileSize(info.path)) {
            return;
        }
        if (MXFileUtil.isFilesSizeLarger(Arrays.asList(info.path))) {
            if (mView != null) {
                mView.showLargerFileUploadAlert();
            }
        }

        File video = new File(srcPath);
        if (!video.exists()) {
            return;
        }

        if (mFileImportInteractor != null) {
            JsonResponse response = mFileImportInteractor.createVideoFile(null, video.getAbsolutePath(), null, info.width, info.height, info.backgroupPath, info.thumbnailPath, info.length, true, new Interactor.Callback<BinderFile>() {
                @Override
                public void onCompleted(BinderFile result) {
                    Log.i(TAG, "createVideoFile onCompleted()");
                    if (mView != null) {
                        mView.dismissLargerFileAlertDialog();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "createVideoFile onError(), errorCode={}, message={}", errorCode, message);
                    if (mView != null) {
                        mView.dismissLargerFileAlertDialog();
                    }
                    if (mView != null) {
                        mView.showUploadFileErrorDialog(errorCode, message);
                    }
                }
            });
            handleCreateFileResponse(response);
        }
    }

    /**
     * A null list is logged and ignored; otherwise each image is handled independently by
     * createImageFile.
     */
    public void createImageFiles(List<ImageProcessor.BitmapInfo> infoList) {
        if (infoList == null) {
            Log.e(TAG, "Oops! createImageWithGroup(), model is null");
            return;
        }

        if (infoList.size() > 0) {
            for (ImageProcessor.BitmapInfo info : infoList) {
                createImageFile(info);
            }
        }
    }

    /**
     * GIFs are switched to original size so the original file is sent and not the processed one.
     * The response is then handled like every other create call, to attach the file.
     */
    public void createImageFile(ImageProcessor.BitmapInfo info) {
        if (UserCapUtil.checkFileSize(info.path)) {
            return;
        }

        if (mFileImportInteractor != null) {
            if (AndroidUtils.isGif(info.originalPath)) {
                info.useOriginalSize = true;
            }
            JsonResponse response = mFileImportInteractor.createImageFile(null,
                    info.path,
                    null,
                    info.outWidth, info.outHeight,
                    info.thumbnailPath,
                    info.useOriginalSize ? info.originalPath : null,
                    true, new Interactor.Callback<BinderFile>() {

                        @Override
                        public void onCompleted(BinderFile binderFile) {
                            Log.i(TAG, "createImageFile onCompleted()");
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "createImageFile onError(), errorCode={}, message={}", errorCode, message);
                            if (mView != null) {
                                mView.showUploadFileErrorDialog(errorCode, message);
                            }
                        }
                    });
            handleCreateFileResponse(response);
        }
    }

    /**
     * Creates a map-snapshot style file from the bitmap info, with its address and tags, then
     * attaches it through the response handler.
     */
    public void createLocationFile(ImageProcessor.BitmapInfo info, String address) {
        if (mFileImportInteractor != null) {
            JsonResponse response = mFileImportInteractor.createLocationFile(
                    null,
                    info.path,
                    address,
                    info.outWidth,
                    info.outHeight,
                    info.thumbnailPath,
                    info.tags,
                    true, new Interactor.Callback<BinderFile>() {

                        @Override
                        public void onCompleted(BinderFile binderFile) {
                            Log.i(TAG, "createLocationFile onCompleted()");
                        }

                        @Override
                        public void onError(int errorCode, String message) {
                            Log.e(TAG, "createLocationFile onError(), errorCode={}, message={}", errorCode, message);
                        }
                    });
            handleCreateFileResponse(response);
        }
    }

    /**
     * For the flow's own binder, the files are attached directly. Otherwise a temporary interactor
     * on the source binder copies them into this binder, and the copies are attached. The
     * temporary interactor is cleaned up in both callbacks.
     */
    public void copyBinderFiles(String binderId, List<BinderFile> items) {
        if (TextUtils.equals(binderId, mBinderObject.getObjectId())) {
            createAttachments(items, null);
        } else {
            final BinderFileFolderInteractor fileInteractor = new BinderFileFolderInteractorImpl();
            BinderObject object = new BinderObject();
            object.setObjectId(binderId);
            fileInteractor.init(object, null, null);
            fileInteractor.copyFiles(items, mBinderObject.getUserBinder(), null, true, new Interactor.Callback<List<BinderFile>>() {

                @Override
                public void onCompleted(List<BinderFile> copiedItems) {
                    if (fileInteractor != null) {
                        fileInteractor.cleanup();
                    }
                    if (copiedItems != null) {
                        createAttachments(copiedItems, null);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "copyFiles onError(), errorCode={}, message={}", errorCode, message);
                    if (fileInteractor != null) {
                        fileInteractor.cleanup();
                    }
                }
            });
        }
    }

    /**
     * The whiteboard is reported to the view first, then attached to the flow when a file came
     * back.
     */
    public void createWhiteboardFile(int width, int height, final String content) {
        if (mFileImportInteractor != null) {
            mFileImportInteractor.createWhiteboardFile(null, width, height, content, true, new Interactor.Callback<BinderFile>() {
                @Override
                public void onCompleted(BinderFile binderFile) {
                    if (mView != null) {
                        mView.onWhiteboardCreatedSuccess(binderFile);
                    }
                    if (binderFile != null) {
                        createAttachments(Arrays.asList(binderFile), null);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "createWhiteboardFile onError(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Creates a web-content file and attaches it to the flow once the callback returns it.
     */
    public void createWebFile(String title, String content, int width, int height, String thumbnailImage) {
        if (mFileImportInteractor != null) {
            mFileImportInteractor.createWebFile(null, title, content, width, height, thumbnailImage, true, new Interactor.Callback<BinderFile>() {
                @Override
                public void onCompleted(BinderFile binderFile) {
                    if (binderFile != null) {
                        createAttachments(Arrays.asList(binderFile), null);
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "createWebFile onError(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Only a PENDING response is handled. The id comes from the first element of a "file_id" list
     * as its "item_id", or from a plain "file_id" string when the list is null or empty. A
     * non-empty id becomes a BinderFile in this binder that is attached at once, so the file need
     * not finish uploading first. Other codes, a null response or an empty id attach nothing.
     */
    protected void handleCreateFileResponse(JsonResponse response) {
        if (response == null) {
            return;
        }
        JsonResponse.ResponseCodeType codeType = response.getCodeType();
        String fileId = null;
        if (codeType == JsonResponse.ResponseCodeType.PENDING) {
            JsonResponseData responseDatas = response.getDatas();
            BinderFile binderFile = null;
            if (responseDatas != null) {
                List<JsonResponseData> files = responseDatas.datasWithKey("file_id");
                if (files == null || files.isEmpty()) {
                    fileId = responseDatas.stringValueWithKey("file_id");
                } else {
                    JsonResponseData fileData = files.get(0);
                    if (fileData != null) {
                        fileId = fileData.stringValueWithKey("item_id");
                    }
                }

                Log.d(TAG, "handleCreateFileResponse(), id={}", fileId);
                if (!StringUtils.isEmpty(fileId)) {
                    binderFile = new BinderFile();
                    binderFile.setId(fileId);
                    binderFile.setObjectId(mBinderObject.getObjectId());
                }
            }

            if (binderFile != null) {
                createAttachments(Arrays.asList(binderFile), null);
            }
        }
    }

    /**
     * Links the files or pages to the flow as references; the view later learns of them through
     * onFlowAttachmentsCreated.
     */
    protected void createAttachments(List<BinderFile> binderFileList, List<BinderPage> binderPageList) {
        if (mFlowInteractor != null) {
            mFlowInteractor.createReferences(binderFileList, binderPageList, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "createReferences onError(), errorCode={}, message={}", errorCode, message);
                }
            });
        }
    }

    /**
     * Sets a personal reminder time in milliseconds, with no completion callback.
     */
    public void setRemindMe(long timeInMillis) {
        Log.i(TAG, "setRemindMe: timeInMillis={}", timeInMillis);
        if (mFlowInteractor != null) {
            mFlowInteractor.setReminderMe(timeInMillis, null);
        }
    }

    /**
     * Makes a placeholder voice-message feed for the path and keeps it until sendVoiceMessage uses
     * it.
     */
    public void createAudioFeed(String path) {
        if (mBinderFeedsInteractor != null) {
            mAudioFeed = mBinderFeedsInteractor.createVoiceMessageFeed(path);
        }
    }

    public void resetAudioFeed() {
        mAudioFeed = null;
    }

    // send voice message
    public void sendVoiceMessage(String path, long duration, String fileName) {
        if (mBinderFeedsInteractor != null) {
            mBinderFeedsInteractor.sendVoiceMessage(mAudioFeed, path, duration, fileName, mBaseObject, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                }

                @Override
                public void onError(int errorCode, String message) {
                    resetAudioFeed();
                }
            });
        }
        resetAudioFeed();
    }

    /**
     * Same filtering as sendTextMessage, but an unchanged message passes an empty string rather
     * than null as the original, and the feed is edited through the feeds interactor.
     */
    public void updateCommentOffline(BinderFeed feed, String msg, List<String> mentions) {
        if (mBinderFeedsInteractor != null) {
            String oriMsg = msg;
            Map<String, String> emojis = BBCodeMaps.getFilterMap();
            for (Map.Entry<String, String> entry : emojis.entrySet()) {
                msg = msg.replaceAll(entry.getKey().toString(), entry.getValue().toString());
            }
            if (msg.equals(oriMsg)) {
                oriMsg = "";
            }
            mBinderFeedsInteractor.updateTextMessage(feed, msg, oriMsg,mentions, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {

                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "updateCommentOffline errorCode = {}, message = {}", errorCode, message);
                }
            });
        }
    }

    /**
     * Posts ACTION_FLOW_DETAIL_CLOSED so bus listeners learn the detail screen closed.
     */
    public void sendCloseEvent() {
        ActionEvent event = new ActionEvent(ActionEvent.ACTION_FLOW_DETAIL_CLOSED);
        BusProvider.getInstance().post(event);
    }

    public void makeTodo(String name, List<String> mentions) {
        if (mFlowInteractor != null) {
            mFlowInteractor.makeTodo(true, name, mentions, null);
        }
    }

    /**
     * The deletion route depends on the feed. A type 102 feed that is a flow reply is deleted
     * through the feeds interactor, and any other feed's comment through the flow interactor.
     */
    public void deleteTextMessage(BinderFeed feed) {
        BinderComment binderComment = BinderFeedUtil.getComment(feed);
        if (feed.getType() == 102 && feed.isFlowReply()) {
            if (mBinderFeedsInteractor != null) {
                mBinderFeedsInteractor.deleteComment(binderComment, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {
                        Log.i(TAG, "deleteComment: success");
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "deleteComment: errorCode = {}, message = {}", errorCode, message);
                    }
                });
            }
        } else {
            if (mFlowInteractor != null) {
                mFlowInteractor.deleteTextMessage(binderComment, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void result) {

                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(TAG, "deleteTextMessage errorCode = {}, message = {}", errorCode, message);

                    }
                });
            }
        }
    }

    /**
     * Shows progress and hides it in both callbacks; unlike the other commands, this one calls
     * mFlowInteractor with no null check.
     */
    public void deleteFlowAttachment(FlowReference reference) {
        showProgress();
        mFlowInteractor.deleteReference(reference, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void result) {
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "deleteFlowAttachment errorCode = {}, message = {}", errorCode, message);
                hideProgress();
            }
        });
    }

    /**
     * Marks the flow complete or not complete, with no completion callback.
     */
    public void completeTodo(boolean complete) {
        Log.i(TAG, "completeTodo: isCompleted={}", complete);
        if (mFlowInteractor != null) {
            mFlowInteractor.setCompleted(complete, null);
        }
    }

    /**
     * Imports an agent entry into this binder, using a new interactor for the current user.
     * Progress shows before the import and is hidden by either callback, which also clean up the
     * temporary interactor. A null agent or entry returns before any progress shows.
     */
    public void importAgentFiles(XeAgent agent, Entry entry) {
        if (agent == null || entry == null) {
            return;
        }

        if (mView != null) {
            mView.showProgress();
        }

        final Me me = MyProfileInteractorImpl.getInstance().getCurrentUser();
        final XeAgentInteractor agentInteractor = new XeAgentInteractorImpl();
        agentInteractor.init(me, null);

        if (mBinderObject != null) {
            agentInteractor.importEntryTo(agent, entry, mBinderObject.getUserBinder().getBinderId(), new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                    Log.i(TAG, "import desktop files - import files successfully!");
                    if (mView != null) {
                        mView.hideProgress();
                    }
                    if (agentInteractor != null) {
                        agentInteractor.cleanup();
                    }
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(TAG, "import desktop files failed and error code is " + errorCode + ", error message is " + message);
                    if (mView != null) {
                        mView.hideProgress();
                    }
                    if (mView != null) {
                        mView.showUploadFileErrorDialog(errorCode, message);
                    }
                    if (agentInteractor != null) {
                        agentInteractor.cleanup();
                    }
                }
            });
        }
    }
}
