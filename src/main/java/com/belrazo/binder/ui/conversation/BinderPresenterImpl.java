/*
 * Drives a single binder (conversation) screen: it loads the binder through a BinderInteractor,
 * reacts to its load, update and member callbacks, and pushes titles, member counts, call-button
 * state and dialogs to a BinderView. initialize must run before onViewCreate, which fetches the
 * owner's capability tags and starts the load; cleanup releases the interactors and unregisters
 * from the event bus. Image, video and resource uploads first pass through resolveFileConflict,
 * which looks up a same-named file and, on a match, parks a ReplaceFileAction in a static map
 * until the view answers through setReplaceFileAction. Bus events, meet and audio-call starts,
 * agent imports and invitations are routed to the view or to LiveMeetManager.
 */
package com.belrazo.binder.ui.conversation;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.AbsTodo;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.Entry;
import com.belrazo.binder.model.entity.Me;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.XeAgent;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.FileImportInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.XeAgentInteractor;
import com.belrazo.binder.model.interactor.XeAgentInteractorImpl;
import com.belrazo.binder.model.util.FilterBotUtil;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.MXUIFeatureConfig;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.call.CallModel;
import com.belrazo.binder.ui.call.mxaudio.MXAudioCallManager;
import com.belrazo.binder.ui.customization.BinderOwnerBranding;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.task.ImageProcessor;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.ConnectionStatusHelp;
import com.belrazo.binder.ui.util.MXFileUtil;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.BinderMemberVO;
import com.belrazo.binder.ui.vo.EntityVO;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.impl.ChatMemberImpl;
import com.belrazo.sdk.chat.model.ChangedChatMemberInfo;
import com.belrazo.sdk.chat.model.UploadFilesData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk2.meet.MeetCall;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.parceler.Parcels;

/**
 * Acts both as the presenter the view calls and as the OnBinderCallback that BinderInteractor
 * notifies, so the same instance receives user actions and server-side binder changes. Every
 * asynchronous callback re-checks mView and the interactor fields because the view can detach and
 * cleanup can null those fields before a callback arrives.
 */
public class BinderPresenterImpl extends MvpPresenterBase<BinderView, UserBinder> implements BinderInteractor.OnBinderCallback, BinderPresenter {
    private static final String TAG = "BinderPresenterImpl";

    /**
     * The binder this screen was opened for; set once in initialize and used for the binder id,
     * the owner org id and the conversation and public checks.
     */
    private UserBinder userBinder;
    /**
     * Built in initialize from the binder id alone and handed to the import and file-folder
     * interactors, so all of them address the same binder; its members and conversation flag are
     * read after the load succeeds.
     */
    private BinderObject binderObject;
    private FileImportInteractor fileImportInteractor;
    private BinderFileFolderInteractor binderFileFolderInteractor;
    /**
     * First member that is not the current user, picked in onBinderLoadSuccess for conversations;
     * it is cleared when a deletion leaves fewer than two members, and startAudioCall fills it if
     * still empty.
     */
    private BinderMember peerMember; // for 1-1 chat
    /**
     * Null until subscribeMembers reports the member list; the created and deleted callbacks then
     * append to it and remove from it, and updateCallButton and preScheduleMeet read it.
     */
    private List<BinderMember> members;
    /**
     * Exists only while waiting for the connection to come back after an up-to-date failure with
     * error code 3000; it is dropped once the status reaches 1 or on cleanup.
     */
    private ConnectionStatusHelp connectionStatusHelp;

    /**
     * Number of files from the current uploadFiles batch that have not yet finished; each outcome
     * decrements it and the large-file alert is dismissed once it is at or below zero.
     */
    private int uploadingCount = 0;

    /**
     * Tag map taken from the owner capability fetch; while it is null every capability check below
     * treats the feature as enabled.
     */
    private Map<String, String> ownerCaps;
    private BinderInteractor binderInteractor;

    // keyed by the action's toString()
    private static final HashMap<String, ReplaceFileAction> pendingReplaceActions = new HashMap<>();
    /**
     * Looked up by binder id under the "ChatController" key and may be null; every use checks it
     * and its listeners first, falling back to built-in behaviour when absent.
     */
    private ChatControllerImpl chatController;

    /**
     * Must be called before onViewCreate: it builds the shared BinderObject and the three
     * interactors that later methods rely on, and registers for bus events first so no ActionEvent
     * is missed.
     */
    @Override
    public void initialize(UserBinder binder) {
        BusProvider.getInstance().register(this);
        userBinder = binder;
        binderObject = new BinderObject();
        binderObject.setObjectId(userBinder.getBinderId());
        // Goes through createBinderInteractor so the factory method decides the implementation;
        // init(this) makes this presenter the receiver of the binder load and change callbacks.
        binderInteractor = createBinderInteractor();
        binderInteractor.init(this);
        fileImportInteractor = new FileImportInteractorImpl();
        fileImportInteractor.init(binderObject);
        binderFileFolderInteractor = new BinderFileFolderInteractorImpl();
        // The file-folder interactor is bound to the same binder and is later used for conflict
        // lookups and for deleting a file when the user picks replace.
        binderFileFolderInteractor.init(binderObject, null, null);

        chatController = (ChatControllerImpl) ActionListenerManager.getInstance()
            .getObject(userBinder.getBinderId(), "ChatController");
    }

    /**
     * Tears down in the reverse role of initialize: interactors are cleaned and nulled, which
     * makes late callbacks that check these fields skip their work, and the bus registration is
     * removed last.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        peerMember = null;
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        if (fileImportInteractor != null) {
            // The import interactor has no cleanup call here; it is only dropped so later conflict
            // callbacks see null and stop before uploading.
            fileImportInteractor = null;
        }
        if (binderFileFolderInteractor != null) {
            binderFileFolderInteractor.cleanup();
            binderFileFolderInteractor = null;
        }
        // Discards every prompt still waiting for an answer; a later setReplaceFileAction for one
        // of their keys finds nothing and does nothing.
        pendingReplaceActions.clear();
        uploadingCount = 0;
        if (connectionStatusHelp != null) {
            connectionStatusHelp.cleanup();
            connectionStatusHelp = null;
        }
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Capability fetch and binder load run side by side; the progress shown here is hidden in
     * onBinderLoadSuccess once the binder arrives.
     */
    @Override
    public void onViewCreate(BinderView view) {
        super.onViewCreate(view);
        fetchOwnerCap();
        mView.showProgress();
        reloadBinder();
    }

    /**
     * Creates one image in the folder after the name-conflict check: UserCapUtil.checkFileSize
     * returning true drops the image without any dialog, otherwise the name is the last path
     * segment, for example "/sdcard/a/b.jpg" gives "b.jpg".
     */
    @Override
    public void createImageFile(final ImageProcessor.BitmapInfo info, final BinderFolder folder) {
        if (UserCapUtil.checkFileSize(info.path)) {
            return;
        }

        resolveFileConflict(folder, resolveFileName(info.path, null), new Interactor.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean proceed) {
                // False means the user chose cancel in the replace prompt, so nothing is uploaded.
                if (!proceed) {
                    return;
                }

                // The prompt may stay open long enough for cleanup to run, so the interactor is
                // re-checked here rather than before the conflict lookup.
                if (fileImportInteractor == null) {
                    return;
                }

                //for gif, keep the original
                if (!TextUtils.isEmpty(info.originalPath) && AndroidUtils.isGif(info.originalPath)) {
                    // Setting the flag makes the call below pass originalPath instead of null, so
                    // the untouched source file is sent.
                    info.useOriginalSize = true;
                }

                // Arguments are folder, processed path, no explicit name, the output size, the
                // thumbnail and the optional original path; the success handler does nothing more,
                // while errors show the upload error dialog.
                fileImportInteractor.createImageFile(folder, info.path, null, info.outWidth, info.outHeight,
                    info.thumbnailPath, info.useOriginalSize ? info.originalPath : null, false, new Interactor.Callback<BinderFile>() {

                        @Override
                        public void onCompleted(BinderFile model) {
                            onFileCreated(model);
                        }

                        @Override
                        public void onError(int errCode, String errMsg) {
                            Log.e(TAG, "onError(), errorCode={}, message={}", errCode, errMsg);
                            if (mView != null) {
                                mView.showUploadFileErrorDialog(errCode, errMsg);
                            }
                        }

                        public void onFileCreated(BinderFile file) {
                        }
                    });
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "onError(), errorCode={}, message={}", errCode, errMsg);
                if (mView != null) {
                    mView.showUploadFileErrorDialog(errCode, errMsg);
                }
            }
        });
    }

    /**
     * Each image runs its own conflict check and upload independently, so several replace prompts
     * can be shown for one batch; an empty list does nothing.
     */
    @Override
    public void createImageFiles(List<ImageProcessor.BitmapInfo> models, BinderFolder folder) {
        if (models == null) {
            Log.e(TAG, "Oops! createImageWithGroup(), model is null");
            return;
        }

        if (models.size() > 0) {
            for (ImageProcessor.BitmapInfo bitmapInfo : models) {
                createImageFile(bitmapInfo, folder);
            }
        }
    }


    /**
     * Unlike images and videos, location snapshots skip both the size check and the conflict
     * check, and failures are only logged without a dialog.
     */
    @Override
    public void createLocationFile(final ImageProcessor.BitmapInfo info, final BinderFolder folder, String address) {

        if (fileImportInteractor != null) {
            fileImportInteractor.createLocationFile(folder, info.path, address, info.outWidth, info.outHeight,
                info.thumbnailPath, info.tags, false, new Interactor.Callback<BinderFile>() {

                    @Override
                    public void onCompleted(BinderFile model) {
                        onFileCreated(model);
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        Log.e(TAG, "createLocationFile onError(), errorCode={}, message={}", errCode, errMsg);
                    }

                    public void onFileCreated(BinderFile file) {
                        Log.d(TAG, "createLocationFile onCompleted(),getName {}", file.getName());
                    }
                });
        }
    }

    /**
     * Checks run in order: missing info, empty path, size cap, large-file alert, existence on
     * disk; only then does the conflict lookup start.
     */
    @Override
    public void createVideoFile(final ImageProcessor.VideoInfo info, final BinderFolder folder) {
        if (info == null) {
            Log.e(TAG, "createVideo(), info is null");
            return;
        }

        if (TextUtils.isEmpty(info.path)) {
            return;
        }

        if (UserCapUtil.checkFileSize(info.path)) {
            Log.w(TAG, "createVideoFile: exceed max file size!");
            return;
        }

        // A large file only raises an alert; the upload continues and both callbacks below dismiss
        // the alert when it ends.
        if (MXFileUtil.isFilesSizeLarger(Arrays.asList(info.path))) {
            if (mView != null) {
                mView.showLargerFileUploadAlert();
            }
        }

        final File file = new File(info.path);
        if (!file.exists()) {
            return;
        }

        resolveFileConflict(folder, resolveFileName(file.getAbsolutePath(), null), new Interactor.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean proceed) {
                if (!proceed) {
                    return;
                }

                if (fileImportInteractor == null) {
                    return;
                }

                // Passes the resolved absolute path, the video dimensions, the background and
                // thumbnail images and the length; no explicit name is given, so the server sees
                // the same last segment used for the conflict lookup.
                fileImportInteractor.createVideoFile(folder, file.getAbsolutePath(), null, info.width, info.height,
                    info.backgroupPath, info.thumbnailPath, info.length, false, new Interactor.Callback<BinderFile>() {

                        @Override
                        public void onCompleted(BinderFile model) {
                            onFileCreated(model);
                        }

                        @Override
                        public void onError(int errCode, String errMsg) {
                            Log.e(TAG, "createVideoFile(), errorCode={}, message={}", errCode, errMsg);
                            if (mView != null) {
                                mView.dismissLargerFileAlertDialog();
                                mView.showUploadFileErrorDialog(errCode, errMsg);
                            }
                        }

                        public void onFileCreated(BinderFile file) {
                            if (mView != null) {
                                mView.dismissLargerFileAlertDialog();
                            }
                        }
                    });
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "createVideoFile(), errorCode={}, message={}", errCode, errMsg);
                if (mView != null) {
                    mView.dismissLargerFileAlertDialog();
                    mView.showUploadFileErrorDialog(errCode, errMsg);
                }
            }
        });
    }

    /**
     * Whiteboards skip the conflict check; on success the view is told about the new file, while
     * errors are only logged.
     */
    @Override
    public void createWhiteboardFile(BinderFolder folder, int priority, int pageCount, String title) {
        if (fileImportInteractor != null) {
            fileImportInteractor.createWhiteboardFile(folder, priority, pageCount, title, false, new Interactor.Callback<BinderFile>() {

                @Override
                public void onCompleted(BinderFile model) {
                    onFileCreated(model);
                }

                @Override
                public void onError(int errCode, String errMsg) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errCode, errMsg);
                }

                public void onFileCreated(BinderFile file) {
                    if (mView != null) {
                        mView.onBinderFileCreatedSuccess(file);
                    }
                }
            });
        }
    }

    @Override
    public void fetchEntityBySequence(String sequence, long timestamp) {
        if (binderInteractor != null) {
            binderInteractor.fetchEntityBySequence(sequence, timestamp, new Interactor.Callback<EntityBase>() {
                @Override
                public void onCompleted(EntityBase result) {
                    onEntityFetched(result);
                }

                @Override
                public void onError(int errCode, String sMessage) {
                    Log.e(TAG, "fetchEntityBySequence onError(), errorCode={}, message={}", errCode, sMessage);
                }

                public void onEntityFetched(EntityBase entity) {
                    if (mView != null && entity != null) {
                        if (entity instanceof BinderFeed) {
                            BinderFeed feed = (BinderFeed) entity;
                            mView.scrollToFeed(feed);
                        } else if (entity instanceof BinderFlow) {
                            BinderFlow flow = (BinderFlow) entity;
                            mView.showDetailFlow(flow);
                        } else if (entity instanceof AbsTodo) {
                            AbsTodo task = (AbsTodo) entity;
                            mView.showTodoDetail(task);
                        } else if (entity instanceof BinderPage) {
                            BinderPage page = (BinderPage) entity;
                            mView.showBinderPage(page);
                        }
                    }
                }
            });
        }
    }

    /**
     * Fetches the binder owner's org capabilities and stores their "tags" map as ownerCaps for the
     * is*Enabled checks. The view is told false only when "Show_Todo" is present and not exactly
     * "1", for example {"Show_Todo":"0"}; a missing key, "1", a map without "tags" or a fetch
     * error all yield true.
     */
    @Override
    public void fetchOwnerCap() {
        BinderOwnerBranding.fetchOwnerCap(userBinder.getOwner().getOrgId(), new Interactor.Callback<Map<String, Object>>() {
            @Override
            public void onCompleted(Map<String, Object> ownerCapes) {
                onOwnerCapFetched(ownerCapes);
            }

            @Override
            public void onError(int errCode, String sMessage) {
                if (mView != null) {
                    mView.notifyOwnerCapUpdated(true);
                }
            }

            public void onOwnerCapFetched(Map<String, Object> ownerCapes) {
                if (ownerCapes.containsKey("tags")) {
                    // A response without "tags" leaves ownerCaps untouched, so on the first fetch
                    // it stays null and every capability stays enabled.
                    Map<String, String> tags = (Map<String, String>) ownerCapes.get("tags");
                    ownerCaps = tags;
                    if (tags.containsKey("Show_Todo")) {
                        String value = tags.get("Show_Todo");
                        if (!value.equals("1") && mView != null) {
                            mView.notifyOwnerCapUpdated(false);
                            return;
                        }
                    }
                }
                if (mView != null) {
                    mView.notifyOwnerCapUpdated(true);
                }
            }
        });
    }

    @Override
    public BinderMember getPeerMember() {
        return peerMember;
    }

    @Override
    public boolean handleInviteMembers() {
        return false;
    }

    /**
     * Reload is used both on first view creation and after reconnecting; the result arrives
     * through the OnBinderCallback methods, not a return value.
     */
    private void reloadBinder() {
        if (binderInteractor != null) {
            binderInteractor.load(userBinder, null);
        }
    }

    /**
     * Decides call-button visibility in a fixed order: public conversations and binders with a
     * single non-bot member always disable it; a conversation enables it only when the peer has a
     * user id and "Start_Meet_From_Binder" allows it; other binders also need write access.
     * Example: a group binder with three human members, write access and no capability map gets an
     * enabled button.
     */
    private void updateCallButton() {
        if (binderObject != null && binderInteractor != null) {
            if (mView == null) {
                Log.w(TAG, "checkCallButton: mView is null!");
                return;
            }

            if(isPublicConversation()){
                mView.updateCallButton(false);
                return;
            }

            // only one member left once bots are filtered out
            if (members != null && FilterBotUtil.filterBotMembers(members).size() == 1) {
                mView.updateCallButton(false);
                return;
            }

            if (binderObject.isConversation()) {
                if (peerMember != null && !org.apache.commons.lang3.StringUtils.isEmpty(peerMember.getUserId())) {
                    mView.updateCallButton(isStartMeetFromBinderEnabled());
                } else {
                    mView.updateCallButton(false);
                }
            } else {
                mView.updateCallButton(binderInteractor.canWrite() && isStartMeetFromBinderEnabled());
            }
        } else {
            Log.w(TAG, "checkCallButton: no binder object!");
        }
    }

    /**
     * Copies each member's object id and item id into a BinderMemberVO for navigateToMeet; returns
     * null when no binder object exists.
     */
    private ArrayList<EntityVO> getMemberVOs() {
        BinderObject binderObj = binderObject;
        if (binderObj != null) {
            List<BinderMember> memberList = binderObj.getMembers(true);
            ArrayList<EntityVO> memberVOList = new ArrayList<EntityVO>();
            for (BinderMember member : memberList) {
                EntityVO binderMember = new BinderMemberVO();
                binderMember.setObjectId(member.getObjectId());
                binderMember.setItemId(member.getId());
                memberVOList.add(binderMember);
            }
            return memberVOList;
        }
        return null;
    }

    /**
     * Same rule as the capability checks below: with no map or no key the feature is on, and a
     * present key enables it only for the exact string "1", so "0" or "true" both turn it off.
     */
    private boolean isBinderOptionsEnabled() {
        return ownerCaps == null || !ownerCaps.containsKey("Show_Binder_Options") || ownerCaps.get("Show_Binder_Options").equals("1");
    }

    @Override
    public boolean isPublicConversation() {
        return userBinder != null && userBinder.isOrgPublicBinder();
    }

    private boolean isStartMeetFromBinderEnabled() {
        return ownerCaps == null || !ownerCaps.containsKey("Start_Meet_From_Binder") || ownerCaps.get("Start_Meet_From_Binder").equals("1");
    }

    @Override
    public boolean isMeetNowEnable() {
        return ownerCaps == null || !ownerCaps.containsKey("Show_Meet_Now") || ownerCaps.get("Show_Meet_Now").equals("1");
    }

    @Override
    public boolean isScheduleMeetEnable() {
        return ownerCaps == null || !ownerCaps.containsKey("Show_Schedule_Meet") || ownerCaps.get("Show_Schedule_Meet").equals("1");
    }

    @Override
    public boolean hasAddFile() {
        return ownerCaps == null || !ownerCaps.containsKey("Show_Add_File") || ownerCaps.get("Show_Add_File").equals("1");
    }

    @Override
    public void onBinderLoadError(int errCode, String sMessage) {
    }

    @Override
    public void onBinderLoadFailed(int errCode, String sMessage) {
    }

    /**
     * Runs once the binder data is available: it picks the conversation peer, lets the view build
     * itself and computes the call button, then subscribes to the member list so the button is
     * recomputed with bot filtering once members arrive.
     */
    @Override
    public void onBinderLoadSuccess(boolean isCacheUsed) {
        Log.d(TAG, "The binder was loaded: {}" + userBinder.getBinderId());
        if (binderObject.isConversation()) {
            // The peer is the first member that is not the current user; in a conversation with
            // only the current user it stays null.
            for (BinderMember m : binderObject.getMembers()) {
                if (m.isMyself()) {
                    continue;
                }
                peerMember = m;
                break;
            }
        }
        if (mView != null) {
            mView.setTitle(BinderUtil.getDisplayTitle(binderObject));
            // initView runs before onBinderLoaded and before the call button is computed, since
            // updateCallButton writes to views the initialization creates.
            mView.initView();
            mView.onBinderLoaded();
            mView.showBinderSetting(isBinderOptionsEnabled());
            mView.hideProgress();
            updateCallButton();
        }
        // Called even when the view is detached; the member list is still stored for later
        // call-button and scheduling decisions.
        binderInteractor.subscribeMembers(new Interactor.Callback<List<BinderMember>>() {

            @Override
            public void onCompleted(List<BinderMember> members) {
                onMembersLoaded(members);
            }

            @Override
            public void onError(int errCode, String sMessage) {
            }

            public void onMembersLoaded(List<BinderMember> binderMembers) {
                members = binderMembers;
                updateCallButton();
            }
        });
    }

    /**
     * Asks the view to refresh its feeds with no sequence and a timestamp of -1 once the binder is
     * fully synchronised.
     */
    @Override
    public void onBinderUpToDate() {
        Log.d(TAG, "onBinderUpToDate");
        if (mView != null) {
            mView.fetchFeedBySequece(null, -1L);
        }
    }

    /**
     * Only error code 3000 starts waiting for the connection; each such failure creates a new
     * helper, and when it reports status 1 the binder is reloaded and the helper is dropped so it
     * fires only once.
     */
    @Override
    public void onBinderUpToDateFailed(int errorCode, String sessionId) {
        if (errorCode == 3000) {
            connectionStatusHelp = new ConnectionStatusHelp();
            connectionStatusHelp.registerConnectionStatusCallback(new Interactor.Callback<Integer>() {
                @Override
                public void onCompleted(Integer connectionStatus) {
                    onConnectionStatus(connectionStatus);
                }

                @Override
                public void onError(int errorCode, String sessionId) {

                }

                public void onConnectionStatus(Integer connectionStatus) {
                    if (connectionStatus.intValue() == 1) {
                        reloadBinder();
                        if (connectionStatusHelp != null) {
                            connectionStatusHelp.cleanup();
                            connectionStatusHelp = null;
                        }
                    }
                }
            });

        }
    }

    @Override
    public void onBinderUpdated() {
        Log.d(TAG, "onBinderUpdated");
        if (mView != null) {
            mView.updateViews();
        }
    }

    @Override
    public void onBinderThumbnailUpdated() {
        Log.d(TAG, "onBinderThumbnailUpdated");

        if (mView != null) {
            mView.updateViews();
        }
    }

    /**
     * The view decides how to react to deletion; nothing here is released, which remains cleanup's
     * job.
     */
    @Override
    public void onBinderDeleted() {
        Log.d(TAG, "onBinderUpdated");

        if (mView != null) {
            mView.onBinderDeleted();
        }
    }

    /**
     * Appends the new members without checking for duplicates, forwards them to the host as JOINED
     * changes when a listener is registered, and refreshes the call button and member count on an
     * attached view.
     */
    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {
        Log.d(TAG, "onBinderMembersCreated");
        // The member subscription may not have answered yet, so the list is created on demand and
        // the count below reflects only members seen so far.
        if (this.members == null) {
            this.members = new ArrayList<BinderMember>();
        }
        this.members.addAll(members);

        if (chatController != null && chatController.getOnMembersChangedEventListener() != null) {
            chatController.getOnMembersChangedEventListener().onEvent(toChangedMemberInfos(members, ChangedChatMemberInfo.ChangedStatus.JOINED));
        }

        if (mView != null) {
            updateCallButton();
            mView.updateMembersCount(this.members.size());
        }
    }

    /**
     * Removes every local member whose id matches a deleted one, comparing each pair, then
     * forwards the deletions as LEFT changes.
     */
    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {
        Log.d(TAG, "onBinderMembersDeleted");
        if (this.members == null) {
            this.members = new ArrayList<BinderMember>();
        }
        for (Iterator<BinderMember> it = this.members.iterator(); it.hasNext(); ) {
            BinderMember thisMember = it.next();
            for (BinderMember member : members) {
                if (thisMember.getId().equals(member.getId())) {
                    it.remove();
                }
            }
        }

        if (chatController != null && chatController.getOnMembersChangedEventListener() != null) {
            chatController.getOnMembersChangedEventListener().onEvent(toChangedMemberInfos(members, ChangedChatMemberInfo.ChangedStatus.LEFT));
        }

        if (userBinder != null && userBinder.isConversation()) {

            // A conversation left with fewer than two members has no peer; for example two members
            // minus one deletion gives size 1, so calls lose their target.
            if (this.members.size() < 2) {
                peerMember = null;
            }
        }
        if (mView != null) {
            updateCallButton();
            mView.updateMembersCount(this.members.size());
        }
    }

    /**
     * Only an update that includes the current user recomputes the call button, since canWrite
     * depends on that member; every update list is forwarded to the host as UPDATED changes.
     */
    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {
        Log.d(TAG, "onBinderMembersUpdated");
        if (members != null) {
            for (BinderMember member : members) {
                if (member.isMyself()) {
                    updateCallButton();
                    break;
                }
            }
        }

        if (chatController != null && chatController.getOnMembersChangedEventListener() != null) {
            chatController.getOnMembersChangedEventListener().onEvent(toChangedMemberInfos(members, ChangedChatMemberInfo.ChangedStatus.UPDATED));
        }
    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long timestamp) {
    }

    /**
     * When the host app supplies a more-files listener, the uploader target is set to this binder
     * and folder and the host handles the action, returning true; otherwise false lets the caller
     * use its own flow.
     */
    @Override
    public boolean handleMoreBtnClick(final Context context, final BinderFolder folder) {
        boolean ret = false;
        if (chatController != null && chatController.getMoreFilesActionListener() != null) {
            MXUICustomizer.setResourceUploader(binderObject, folder);

            chatController.getMoreFilesActionListener().onAction(null, null);
            ret = true;
        }
        return ret;
    }

    /**
     * Receives ActionEvents from the Otto bus; events whose arguments carry REQUEST_FROM equal to
     * "MEET" are ignored, all others are dispatched on their id.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        if (event.getArguments() != null && "MEET".equals(event.getArguments().getString("REQUEST_FROM"))) {
            // events raised from a meet are not handled here
        } else {
            switch (event.getId()) {
                case ActionEvent.ACTION_IMPORT_AGENT_FILE:
                    // The agent travels in the event source and the entry in its tag;
                    // importAgentFiles returns early if either is null.
                    XeAgent agent = (XeAgent) event.getSource();
                    Entry entry = (Entry) event.getTag();
                    importAgentFiles(agent, entry);
                    break;

                case ActionEvent.ACTION_ON_RENAME_BINDER_SUCCESS:
                    // This local variable hides the field. The cover case below assigns it again because
                    // it shares the switch scope.
                    UserBinder userBinder = (UserBinder) event.getSource();
                    if (userBinder != null && this.userBinder != null) {
                        if (BinderUtil.isSameUserBinder(userBinder, this.userBinder)) {
                            String binderName = (String) event.getTag();
                            if (mView != null) {
                                mView.setTitle(binderName);
                            }
                        }
                    }
                    break;
                // Only covers changed for this same binder update the view; the cover string comes
                // from the event tag.
                case ActionEvent.ACTION_ON_BINDER_COVER_CHANGE_SUCCESS:
                    userBinder = (UserBinder) event.getSource();
                    if (userBinder != null && this.userBinder != null) {
                        if (BinderUtil.isSameUserBinder(userBinder, this.userBinder)) {
                            String binderCover = (String) event.getTag();
                            if (mView != null) {
                                mView.setBinderCover(binderCover);
                            }
                        }
                    }
                    break;
                // Any binder deletion event closes the view; it is not compared with this binder.
                case ActionEvent.ACTION_DELETE_BINDER_SUCCESS:
                    if (mView != null) {
                        mView.onBinderClosed();
                    }
                    break;
                case ActionEvent.ACTION_ON_UPLOAD_RESOURCE:
                    // The host's upload listener, when present, receives the binder's used total
                    // size and the paths and performs the upload itself; otherwise the files are
                    // uploaded here.
                    BinderFolder folder = (BinderFolder) event.getSource();
                    List<String> filepathes = (List<String>) event.getTag();
                    if (chatController != null && chatController.getUploadFilesDataEventListener() != null) {
                        MXUICustomizer.setResourceUploader(binderObject, folder);
                        long usedTotalSize = binderObject.getUsedTotalSize();
                        chatController.getUploadFilesDataEventListener().onEvent(new UploadFilesData(usedTotalSize, filepathes));
                    } else {
                        uploadFiles(folder, filepathes);
                    }
                    break;
                // Copies files picked from another binder, identified by "binder_id" in the tag
                // bundle, into this binder and the optional target folder; the source interactor
                // is created per copy and cleaned up on either outcome.
                case ActionEvent.ACTION_IMPORT_BINDER_PAGES:
                    final List<DecoratedFile> files = (List<DecoratedFile>) event.getSource();
                    final String boardId = ((Bundle) event.getTag()).getString("binder_id", null);
                    if (files == null || boardId == null) {
                        Log.e(TAG, "Error, files or binder is null when import pages from binder.");
                        // Returning here ends the event handler just as break would; no other case
                        // runs.
                        return;
                    }
                    final List<BinderFile> binderFiles = new ArrayList<>();
                    for (DecoratedFile file : files) {
                        binderFiles.add((BinderFile) file.getSource());
                    }
                    final BinderFileFolderInteractor fileFolderInteractor = new BinderFileFolderInteractorImpl();
                    // This local binderObject also hides the field; it names the source binder the
                    // copy reads from, while this.userBinder is the destination.
                    BinderObject binderObject = new BinderObject();
                    binderObject.setObjectId(boardId);
                    BinderFolderVO folderVO = Parcels.unwrap(((Bundle) event.getTag()).getParcelable("BinderFolderVO"));
                    BinderFolder folder2 = null;
                    if (folderVO != null) {
                        folder2 = folderVO.toBinderFolder();
                    }

                    // The feature flag decides whether the copy suppresses its feed entry in the
                    // destination.
                    boolean suppressFeed = Flaggr.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);
                    fileFolderInteractor.init(binderObject, null, null);
                    fileFolderInteractor.copyFiles(binderFiles, this.userBinder, folder2, suppressFeed, false, new Interactor.Callback<List<BinderFile>>() {
                        @Override
                        public void onCompleted(List<BinderFile> files) {
                            onFilesCopied(files);
                        }

                        @Override
                        public void onError(int errCode, String sMessage) {
                            Log.e(TAG, "onError(), errorCode={}, message={}", errCode, sMessage);
                            if (fileFolderInteractor != null) {
                                fileFolderInteractor.cleanup();
                            }
                        }

                        public void onFilesCopied(List<BinderFile> list) {
                            if (fileFolderInteractor != null) {
                                fileFolderInteractor.cleanup();
                            }
                        }
                    });

                    break;
                case ActionEvent.ACTION_SWITCH_TO_TODO:
                    BinderTodo todo = (BinderTodo) event.getSource();
                    if (todo != null) {
                        if (mView != null) {
                            mView.switchToTodo(todo);
                        }
                    }
                    break;
                case ActionEvent.ACTION_SCROLL_TO_FEED:
                    if (mView != null) {
                        mView.switchToChatTab();
                    }
                    break;
                case ActionEvent.ACTION_BINDER_INITIATE_AUDIO_CALL:
                    // A null member means no target was chosen, so startAudioCall derives the peer
                    // from the binder; otherwise that member is called directly.
                    BinderMember binderMember = (BinderMember) event.getSource();
                    if (binderMember == null) {
                        startAudioCall();
                    } else {
                        startAudioCallWithMember(binderMember);
                    }
                    break;
                case ActionEvent.ACTION_CHAT_VOICE_BUTTON_HOLD:
                    // While the voice button is held, swiping between pages is disabled so the
                    // gesture stays on the button.
                    boolean voiceButtonHeld = (boolean) event.getSource();
                    if (mView != null) {
                        mView.setViewPagerScrollEnable(!voiceButtonHeld);
                    }
                    break;
            }
        }
    }

    @Override
    public void openTodoFlowDetail(BinderTodo todo) {
        Log.d(TAG, "openTodoFlowDetail: task={}", todo);
        if (binderInteractor != null) {
            binderInteractor.fetchFlow(todo, new Interactor.Callback<BinderFlow>() {

                @Override
                public void onCompleted(BinderFlow binderFlow) {
                    onFlowFetched(binderFlow);
                }

                @Override
                public void onError(int errCode, String sMessage) {
                    Log.e(TAG, "openTodoFlowDetail: errorCode={}, message={}", errCode, sMessage);
                }

                public void onFlowFetched(BinderFlow flow) {
                    Log.d(TAG, "openTodoFlowDetail: success. flow={}", flow);
                    if (mView != null) {
                        mView.openFlowDetail(flow);
                    }
                }
            });
        }
    }

    /**
     * The key is the string given to showReplaceFileView, that is the action's toString(), not a
     * file name. remove() ensures each prompt is answered at most once; 0 replaces, 1 keeps both,
     * 2 cancels, and any other value discards the prompt without calling back.
     */
    @Override
    public void setReplaceFileAction(String filename, int action) {
        ReplaceFileAction replaceAction = pendingReplaceActions.remove(filename);
        if (replaceAction != null) {
            switch (action) {
                case 0:
                    replaceAction.replace();
                    break;
                case 1:
                    replaceAction.keepBoth();
                    break;
                case 2:
                    replaceAction.cancel();
                    break;
            }
        }
    }

    @Override
    public List<BinderMember> preScheduleMeet() {
        List<BinderMember> members = this.members;
        if (members != null) {
            return FilterBotUtil.filterBotMembers(members);
        }
        return null;
    }

    /**
     * Refuses when a meet is already running or the binder is not a meet; a started meet is
     * joined, otherwise the scheduled meet is started. The peer lookup only feeds the log line.
     */
    @Override
    public void startMeet(UserBinder binder) {
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            return;
        }

        if (binder == null || !binder.isMeet()) {
            Log.w(TAG, "startScheduledMeet(), the parameter is invalid!");
            return;
        }

        if (binder.isMeetStarted()) {
            joinMeet(binder);
        } else {
            BinderMember peer = BinderUtil.getSecondParticipant(binder);
            Log.d(TAG, "startScheduledMeet: peer={}", peer);
            startScheduledMeet(binder);
        }
    }

    /**
     * Joins by the binder's session key and does nothing when it is empty; on success the view
     * navigates to the meet id, and on failure only the progress is hidden.
     */
    @Override
    public void joinMeet(UserBinder binder) {

        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            return;
        }
        Log.d("CalendarPresenterImpl", "joinMeet meetId" + binder.getSessionKey());

        if (TextUtils.isEmpty(binder.getSessionKey())) {
            return;
        }

        if (mView != null) {
            mView.showProgress();
        }

        LiveMeetManager.getInst().joinMeet(binder.getSessionKey(), new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String meetId) {
                if (mView != null) {
                    mView.navigateToMeet(meetId);
                    mView.hideProgress();
                }
            }

            @Override
            public void onPersonalRoomJoined(LiveMeetManager.RoomStatus roomStatus) {

            }

            @Override
            public void onMeetJoinFailed(int errCode, String msg) {

                if (mView != null) {
                    mView.hideProgress();
                }
            }
        }, null);
    }

    /**
     * Starts the meet scheduled in this binder and navigates to it on success; on failure only the
     * progress is hidden.
     */
    private void startScheduledMeet(UserBinder binder) {
        if (mView != null) {
            mView.showStartMeetProgress();
        }

        LiveMeetManager.getInst().startScheduledMeet(binder, null, new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String meetId) {
                if (mView != null) {
                    mView.navigateToMeet(meetId);
                    mView.hideProgress();
                }
            }

            @Override
            public void onMeetStartFailed(int errCode, String msg) {
                if (mView != null) {
                    mView.hideProgress();
                }
            }
        }, null);
    }


    /**
     * No longer used for calls; kept as an empty implementation of the interface method.
     */
    @Deprecated
    @Override
    public void makeCall(final String number) {

    }

    /**
     * Always reports that SIP calls are not supported.
     */
    @Deprecated
    @Override
    public boolean supportSipCall() {
        return false;
    }

    /**
     * Only a binder of exactly two members gets a one-to-one call; any other member count opens
     * the meet screen with all members as VOs. The call also needs a peer and no team member: with
     * VOIP enabled an audio call is placed, otherwise a meet titled with the user's name is
     * started and the peer invited.
     */
    @Override
    public void startAudioCall() {
        Log.d(TAG, "startAudioCall: begin");
        BinderObject binderObject = this.binderObject;
        boolean hasTeam = false;
        if (binderObject != null) {
            if (binderObject.getMemberCount() == 2) {
                List<BinderMember> members = binderObject.getMembers(true);
                if (members != null) {
                    // Team members set hasTeam and are skipped, the current user is skipped, and
                    // the first remaining member becomes the peer only if none was chosen at load
                    // time.
                    for (BinderMember m : members) {
                        if (m.isTeam()) {
                            hasTeam = true;
                            continue;
                        }
                        if (m.isMyself()) {
                            continue;
                        }

                        if (peerMember == null) {
                            peerMember = m;
                        }
                    }
                }

                Log.d(TAG, "startAudioCall: mPeerMember={}", peerMember);
                if (peerMember != null && !hasTeam) {
                    if (MXUIFeatureConfig.hasVOIP()) {
                        mView.showAudioCallProgress();
                        CallModel.CallConfig config = new CallModel.CallConfig();
                        config.originalBinder = userBinder;
                        LiveMeetManager.getInst().startAudioCall(null, new UserImpl(peerMember), config, new ApiCallback<MeetCall>() {

                            @Override
                            public void onCompleted(MeetCall meetCall) {
                                onCallSessionCreated(meetCall);
                            }

                            @Override
                            public void onError(int errCode, String errMsg) {
                                if (mView != null) {
                                    mView.showCallFailedAlert();
                                    mView.hideProgress();
                                }
                            }

                            public void onCallSessionCreated(MeetCall call) {
                                // The audio call screen reads the session from MXAudioCallManager,
                                // so it is stored before navigating.
                                MXAudioCallManager.getInstance().setCallSession(call);
                                if (mView != null) {
                                    mView.navigateToAudioCall(peerMember);
                                    mView.hideProgress();
                                }
                            }
                        });
                    } else {

                        if (mView != null) {
                            mView.showStartMeetProgress();
                        }
                        // The meet title comes from the _Meet string resource filled with the
                        // current user's name.
                        String meetTitle = ApplicationDelegate.getString(R.string._Meet, MyProfileInteractorImpl.getInstance().getCurrentUser().getName());
                        final BinderMember peer = peerMember;

                        LiveMeetManager.getInst().startMeet(meetTitle, null, new LiveMeetManager.OnMeetStartCallback() {
                            @Override
                            public void onMeetStartFailed(int errCode, String msg) {
                                if (mView != null) {
                                    mView.hideProgress();
                                }
                            }

                            @Override
                            public void onMeetStarted(String meetId) {
                                // The peer is invited by email when one is known; only when the
                                // email is empty does the invite fall back to the user id.
                                InviteesVO inviteesVO = new InviteesVO();
                                List<String> emails = new ArrayList<>();
                                // The peer is taken before the meet starts, so a later member
                                // deletion that clears peerMember does not affect it.
                                String email = peer.getEmail();
                                if (!TextUtils.isEmpty(email)) {
                                    emails.add(email);
                                }
                                inviteesVO.setEmails(emails);
                                if (emails.isEmpty()) {
                                    List<String> userIds = new ArrayList<>();
                                    userIds.add(peer.getUserId());
                                    inviteesVO.setUserIds(userIds);
                                }
                                LiveMeetManager.getInst().invite(inviteesVO, null, null);
                                if (mView != null) {
                                    mView.navigateToMeet(meetId);
                                    mView.hideProgress();
                                }
                            }
                        });
                    }
                } else {
                    // A binder with a team member, or without a peer, falls back to the meet
                    // screen with all members.
                    mView.navigateToMeet(getMemberVOs());
                }
            } else {
                mView.navigateToMeet(getMemberVOs());
            }
        }
        Log.d(TAG, "startAudioCall: end");
    }

    /**
     * Calls the given member directly, without the member count, team or VOIP checks used by
     * startAudioCall.
     */
    private void startAudioCallWithMember(BinderMember member) {
        if (mView != null) {
            mView.showAudioCallProgress();
        }
        CallModel.CallConfig config = new CallModel.CallConfig();
        config.originalBinder = userBinder;
        LiveMeetManager.getInst().startAudioCall(null, new UserImpl(member), config, new ApiCallback<MeetCall>() {
            @Override
            public void onCompleted(MeetCall meetCall) {
                onCallSessionCreated(meetCall);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                if (mView != null) {
                    mView.showCallFailedAlert();
                    mView.hideProgress();
                }
            }

            public void onCallSessionCreated(MeetCall call) {
                MXAudioCallManager.getInstance().setCallSession(call);

                if (mView != null) {

                    mView.navigateToAudioCall(member);
                    mView.hideProgress();
                }
            }
        });
    }

    /**
     * Sets uploadingCount to the number of pending files. The count is decreased after each
     * file whether its upload succeeds or not; once it reaches zero the large-file alert
     * is dismissed.
     */

    private boolean uploadFiles(BinderFolder folder, List<String> paths) {
        // Returns false and uploads nothing when the size check reports true for the paths.
        if (UserCapUtil.checkFileSize(paths)) {
            return false;
        }

        if (MXFileUtil.isFilesSizeLarger(paths)) {
            if (mView != null) {
                mView.showLargerFileUploadAlert();
            }
        }

        // The count is set before the loop because missing files are counted down synchronously
        // inside it; for example three paths with one missing leave 2 after the loop, and the
        // alert closes after the other two finish.
        uploadingCount = paths.size();
        for (int index = 0; index < paths.size(); index++) {
            uploadLocalFile(folder, paths.get(index));
        }
        return true;
    }

    private void uploadLocalFile(BinderFolder folder, String path) {
        File file = new File(path);
        if (!file.exists()) {
            --uploadingCount;
            if (uploadingCount <= 0) {
                if (mView != null) {
                    mView.dismissLargerFileAlertDialog();
                }
            }
        } else {
            uploadResourceFile(folder, path, file.getName());
        }
    }

    /**
     * An explicit filename takes precedence over the path's last segment for both the conflict
     * lookup and the upload; each terminal outcome, success or either error, decrements
     * uploadingCount once.
     */
    @Override
    public void uploadResourceFile(final BinderFolder folder, final String path, String filename) {
        resolveFileConflict(folder, resolveFileName(path, filename), new Interactor.Callback<Boolean>() {
            @Override
            public void onCompleted(Boolean proceed) {
                if (!proceed) {
                    return;
                }

                if (fileImportInteractor == null) {
                    return;
                }

                fileImportInteractor.uploadResourceFile(folder, path, filename, false, new Interactor.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile result) {
                        onResourceFileUploaded(result);
                    }

                    @Override
                    public void onError(int errCode, String errMsg) {
                        Log.e(TAG, "onError(), errorCode={}, message={}", errCode, errMsg);
                        --uploadingCount;
                        if (uploadingCount <= 0) {
                            if (mView != null) {
                                mView.dismissLargerFileAlertDialog();
                            }
                        }
                        if (mView != null) {
                            mView.showUploadFileErrorDialog(errCode, errMsg);
                        }
                    }

                    public void onResourceFileUploaded(BinderFile file) {
                        Log.d(TAG, "uploadResourceFile onCompleted");
                        --uploadingCount;
                        if (uploadingCount <= 0) {
                            if (mView != null) {
                                mView.dismissLargerFileAlertDialog();
                            }
                        }
                    }
                });
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "onError(), errorCode={}, message={}", errCode, errMsg);

                --uploadingCount;
                if (uploadingCount <= 0) {
                    if (mView != null) {
                        mView.dismissLargerFileAlertDialog();
                    }
                }
                if (mView != null) {
                    mView.showUploadFileErrorDialog(errCode, errMsg);
                }
            }
        });
    }

    /**
     * Imports an agent entry into the binder the interactor currently holds, using a per-call
     * XeAgentInteractor for the current user that is cleaned up on success and on error.
     */
    public void importAgentFiles(XeAgent agent, Entry entry) {
        if (agent == null || entry == null) {
            return;
        }

        if (mView != null) {
            mView.showProgress();
        }
        Me user = MyProfileInteractorImpl.getInstance().getCurrentUser();
        final XeAgentInteractor agentInteractor = new XeAgentInteractorImpl();
        agentInteractor.init(user, null);
        // These checks come after the progress was shown and after the agent interactor was
        // initialized.
        if (binderInteractor == null) {
            return;
        }
        UserBinder binder = binderInteractor.getUserBinder();
        if (binder == null) {
            return;
        }
        String binderId = binder.getBinderId();
        agentInteractor.importEntryTo(agent, entry, binderId, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void aVoid) {
                onFilesImported(aVoid);
            }

            @Override
            public void onError(int errCode, String sMessage) {
                Log.e(TAG, "import desktop files failed and error code is " + errCode + ", error message is " + sMessage);
                if (mView != null) {
                    mView.hideProgress();
                }
                if (mView != null) {
                    mView.showUploadFileErrorDialog(errCode, sMessage);
                }

                if (agentInteractor != null) {
                    agentInteractor.cleanup();
                }
            }

            public void onFilesImported(Void aVoid) {
                Log.d(TAG, "import desktop files - import files successfully!");
                if (mView != null) {
                    mView.hideProgress();
                }

                if (agentInteractor != null) {
                    agentInteractor.cleanup();
                }
            }

        });
    }

    /**
     * Sends the invitation through the binder interactor with the arguments 200, null and true as
     * given; failures first pass the error code to UserCapUtil.checkBinderLimitationErrorCode,
     * then to the view.
     */
    @Override
    public void invite(InviteesVO inviteesVO) {
        if (binderInteractor != null) {
            binderInteractor.inviteMembers(inviteesVO, 200, null, true, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                    onInvitesSent(aVoid);
                }

                @Override
                public void onError(int errCode, String sMessage) {
                    Log.e(TAG, "onError(), errorCode={}, message={}", errCode, sMessage);
                    UserCapUtil.checkBinderLimitationErrorCode(errCode);
                    if (mView != null) {
                        mView.onInviteSentFailed(errCode, sMessage);
                    }
                }

                public void onInvitesSent(Void aVoid) {
                    Log.d(TAG, "inviteMembers onCompleted");
                    // When the binder needs approval for requests, the owner capabilities decide
                    // the message: "has_board_owner_delegate" true shows the pending tip, false, a
                    // missing key or a fetch error show plain success.
                    if (binderInteractor != null && BinderUtil.requestNeedApproval(binderObject)) {
                        binderInteractor.fetchOwnerCap(new Interactor.Callback<Map<String, Object>>() {
                            @Override
                            public void onCompleted(Map<String, Object> result) {
                                onOwnerCapChecked(result);

                            }

                            @Override
                            public void onError(int errCode, String sMessage) {
                                if (mView != null) {
                                    mView.onInviteSentSuccess();
                                }
                            }

                            public void onOwnerCapChecked(Map<String, Object> ownerCaps) {
                                if (ownerCaps.containsKey("has_board_owner_delegate")) {
                                    boolean value = (boolean) ownerCaps.get("has_board_owner_delegate");
                                    Log.d(TAG, "fetchOwnerCap: value={}", value);
                                    if (mView != null) {
                                        if (value) {
                                            mView.showPendingInviteTip();
                                        } else {
                                            mView.onInviteSentSuccess();
                                        }
                                    }
                                } else {
                                    if (mView != null) {
                                        mView.onInviteSentSuccess();
                                    }
                                }
                            }
                        });
                    } else {
                        if (mView != null) {
                            mView.onInviteSentSuccess();
                        }
                    }
                }
            });
        }
    }

    /**
     * If the file to be created has a conflicting file on server, then prompt the user to
     * keep both, replace or cancel the file when upload.
     *
     * @param name: the name of the file
     */
    private void resolveFileConflict(final BinderFolder folder, final String name, final Interactor.Callback<Boolean> callback) {
        // The callback receives true to proceed or false to stop; lookup failures and failed
        // deletions go to its onError. When no same-named file exists it proceeds at once,
        // otherwise the answer waits for the user's choice.
        findFileByName(folder, name, new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(final BinderFile file) {
                onFileFound(file);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                callback.onError(errCode, errMsg);
            }

            public void onFileFound(final BinderFile file) {
                if (file == null) {
                    // no file found, just create a new one
                    callback.onCompleted(true);
                } else {
                    // file found, let the user choose what to do
                    final ReplaceFileAction action = new ReplaceFileAction() {

                        @Override
                        public void replace() {
                            // Replace deletes the existing file first and proceeds only after the
                            // deletion succeeds, so the new file never coexists with the old one.
                            binderFileFolderInteractor.deleteFiles(Arrays.asList(file), new Interactor.Callback<Void>() {
                                @Override
                                public void onCompleted(Void aVoid) {
                                    onFilesDeleted(aVoid);
                                }

                                @Override
                                public void onError(int errCode, String errMsg) {
                                    callback.onError(errCode, errMsg);
                                }

                                public void onFilesDeleted(Void aVoid) {
                                    // continue upload file
                                    callback.onCompleted(true);
                                }
                            });
                        }

                        @Override
                        public void keepBoth() {
                            // just upload the file with exist name directly
                            callback.onCompleted(true);
                        }

                        @Override
                        public void cancel() {
                            // cancel this file uploading
                            callback.onCompleted(false);
                        }
                    };
                    // The anonymous action does not override toString, so the key is its class
                    // name and identity hash, distinct per prompt. Without an attached view no
                    // prompt is stored and the callback never fires.
                    if (mView != null) {
                        pendingReplaceActions.put(action.toString(), action);
                        mView.showReplaceFileView(name, action.toString());
                    }
                }
            }

        });
    }

    /**
     * Package-private factory called from initialize; overriding it changes which BinderInteractor
     * implementation the presenter uses.
     */
    BinderInteractor createBinderInteractor() {
        return new BinderInteractorImpl();
    }


    /**
     * Wraps each member in a ChatMemberImpl with the given status; a null or empty list gives an
     * empty, non-null result, so host listeners always receive a list.
     */
    private List<ChangedChatMemberInfo> toChangedMemberInfos(List<BinderMember> members, ChangedChatMemberInfo.ChangedStatus changedStatus) {
        List<ChangedChatMemberInfo> results = new ArrayList<>();
        if (members == null || members.isEmpty()) {
            return results;
        }

        for (BinderMember member : members) {
            results.add(new ChangedChatMemberInfo(changedStatus, new ChatMemberImpl(member)));
        }
        return results;
    }

    /**
     * Looks up the file with the given name in the folder. Passes null to the callback if no
     * file matches or the interactor is gone; errors go to the callback's onError.
     *
     * @param filename The file name.
     */
    private void findFileByName(BinderFolder folder, final String filename, final Interactor.Callback<BinderFile> callback) {
        // Without the interactor the lookup reports no match, so the upload proceeds as a new
        // file.
        if (binderFileFolderInteractor == null) {
            callback.onCompleted(null);
            return;
        }

        binderFileFolderInteractor.subscribeSubFiles(folder, new Interactor.Callback<List<BinderFile>>() {

            @Override
            public void onCompleted(List<BinderFile> files) {
                onSubFilesLoaded(files);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "subscribeSubFiles(), errorCode={}, message={}", errCode, errMsg);
                callback.onError(errCode, errMsg);
            }

            // Names are compared with exact, case-sensitive equals, and when several files share
            // the name the last one in the list wins.
            public void onSubFilesLoaded(List<BinderFile> files) {
                BinderFile fileFound = null;
                if (files != null) {
                    for (BinderFile file : files) {
                        if (filename.equals(file.getName())) {
                            fileFound = file;
                        }
                    }
                }
                callback.onCompleted(fileFound);
            }
        });
    }

    /**
     * Prefers the explicit name, otherwise the text after the last separator, otherwise "".
     * Examples: ("/a/b/c.pdf", null) gives "c.pdf", ("c.pdf", null) gives "c.pdf", and (any path,
     * "doc.txt") gives "doc.txt".
     */
    private static String resolveFileName(String path, String name) {
        if (!TextUtils.isEmpty(name)) {
            return name;
        }

        if (!TextUtils.isEmpty(path)) {
            int index = path.lastIndexOf(File.separator);
            return index >= 0 ? path.substring(index + 1) : path;
        }

        return "";
    }

    /**
     * The three answers a replace prompt can receive; each completes the pending conflict callback
     * with proceed or stop, and replace may end in onError if the deletion fails.
     */
    private interface ReplaceFileAction {
        void replace();

        void keepBoth();

        void cancel();
    }


}
