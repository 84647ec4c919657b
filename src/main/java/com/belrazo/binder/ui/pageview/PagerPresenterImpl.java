/*
 * Connects a paged document view to the binder's data. It turns interactor callbacks and event-bus
 * actions into calls on PagerView, and user actions into interactor requests. Calls must come in
 * the order initialize, onViewCreate, then cleanup, because onViewCreate uses the binder
 * interactor that initialize builds, and cleanup unregisters from the bus. The signing flow shares
 * state across methods: initSign or reloadPages stores signatureFile, and startMySign waits until
 * the binder is loaded, through onBinderLoadSuccess with upToDate or onBinderUpToDate. It then
 * collects the current signee's elements, which the prev/next navigators walk. Most one-off
 * actions build a short-lived interactor and report back through view callbacks that check for a
 * null view, because replies can arrive after onViewDestroy.
 */
package com.belrazo.binder.ui.pageview;

import android.os.Bundle;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderPositionComment;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.BinderSignee;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderFlowInteractor;
import com.belrazo.binder.model.interactor.BinderFlowInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.PageViewInteractor;
import com.belrazo.binder.model.interactor.PageViewInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.ShareResourceCallback;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.DecoratedFile;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.vo.BinderFileVO;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;
import com.radaee.pdf.Document;
import com.squareup.otto.Subscribe;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.parceler.Parcels;

public class PagerPresenterImpl implements BinderFileFolderInteractor.OnBinderFilePageCallback,
        BinderFileFolderInteractor.OnSignatureFileCallback, BinderInteractor.OnBinderCallback,
        PageElementsDataProvider, PagerPresenter {

    static final String TAG = "PagerPresenterImpl";

    /**
     * Null before onViewCreate and after onViewDestroy. Asynchronous callbacks check it before
     * every use, since interactor replies can outlive the view.
     */
    PagerView view;

    /**
     * Page types accepted for clipping. isClipSupported matches page types against this array, and
     * selectClipFile passes the same values as the file selector's whitelist, so the two checks
     * stay in step when the array changes.
     */
    private final static Integer[] clipPageTypes = {0, 10, 20, 50, 60};

    /**
     * Copied from the binder in initialize and handed to binderInteractor.load in onViewCreate.
     */
    private String binderObjectId;
    private BinderObject binder;
    private PageViewInteractor pageViewInteractor;
    private BinderInteractor binderInteractor;
    private BinderFlowInteractor flowInteractor;
    private BinderFileFolderInteractor fileFolderInteractor;
    /**
     * The signature file currently being assigned or signed. It is set by initSign and reloadPages
     * and read by nearly every signing method, which treat null as no signing in progress.
     */
    SignatureFile signatureFile;
    /**
     * Holds a signature file that deleteFile is deleting until the request completes. This lets
     * onSignatureFilesDeleted recognise a deletion started here and skip the deleted-file error
     * for it.
     */
    private SignatureFile deletedSignatureFile;
    private PageProfileInteractor pageProfileInteractor;
    /**
     * Owner, editor and viewer privilege sets. fetchBinderMemberPrivileges fills them from the
     * owner capability map, or with fixed fallback values on error. getBinderMemberPrivileges
     * picks one of them by the binder's access type.
     */
    private BinderMemberPrivileges ownerPrivileges;
    private BinderMemberPrivileges editorPrivileges;
    private BinderMemberPrivileges viewerPrivileges;
    /**
     * Feature tags from the owner capability map, loaded in onBinderUpToDate. The value is null
     * until then, and the has* feature checks treat null as every feature allowed.
     */
    private Map<String, String> binderTags;
    /**
     * Callback given to initSign. startMySign completes it once it has requested the element
     * subscriptions for every page.
     */
    private Interactor.Callback<Void> signCallback;
    /**
     * Set by startSignWithAnnotation and passed to createSignatureFile by both createSignFile
     * overloads.
     */
    private boolean signWithAnnotation;
    /**
     * Compared in checkLockedFile and cleared there after the first match. cleanup also resets it.
     */
    private BinderFile lockedFile;
    /**
     * Latest element list delivered to a getPageElements subscription, which getPageElements
     * returns to its caller. cleanup clears it to null.
     */
    private AtomicReference<List<BinderPageElement>> elementsRef = new AtomicReference<>();
    /**
     * Converted PDF of a signature file being shared. shareFile sets it, and the email-public-link
     * event with link type 2 consumes it and clears it on either outcome.
     */
    private BinderResource resourceForShare = null;
    /**
     * Single-page list set after a successful sharePage. The link type 1 email event uses it and
     * then clears it.
     */
    private List<BinderPage> pagesForShare = null;
    /**
     * After a successful non-signature shareFile, holds exactly that one file. The link type 3
     * email event sends it without clearing it.
     */
    private List<BinderFile> filesForShare = new ArrayList<>();

    /**
     * Sign elements assigned to the current signee, in the order the page subscriptions deliver
     * them. startMySign rebuilds the list, and getPrevSignElement and getNextSignElement walk it.
     */
    private List<BinderSignatureElement> signatureElements;
    /**
     * Maps each collected sign element to the page it was found on, so getPageByElement can answer
     * without another lookup.
     */
    private Map<BinderSignatureElement, BinderPage> elementPageMap;

    /**
     * Read from the has_board_owner_delegate capability in onBinderUpToDate. It stays false when
     * that key is absent.
     */
    private boolean ownerHasDelegate;
    /**
     * Scratch flags for the stage-4 branch of isAllElementSigned. That method resets them, and its
     * per-page element callbacks update them.
     */
    private boolean hasSignElements = false;
    private boolean allElementsSigned = false;
    /**
     * True while submitSignatureFile is in flight. onSignatureFilesUpdated uses it so that the
     * status change caused by this client's own submit is not taken as signing from elsewhere.
     */
    private boolean signSubmitting = false;
    /**
     * Gate for startMySign on non-anonymous binders. It is set once the binder reports up to date
     * and reset by cleanup.
     */
    private boolean binderLoaded = false;

    /**
     * Stores the view, registers this presenter as the binder callback, and starts loading the
     * binder. initialize must have run first, or binderInteractor is null. Load results return
     * through onBinderLoadSuccess, onBinderLoadFailed and onBinderLoadError.
     */
    @Override
    public void onViewCreate(PagerView view) {
        this.view = view;
        binderInteractor.init(this);
        binderInteractor.load(binderObjectId,null);
    }

    /**
     * Releases the view and the page-profile interactor used for position comments. The other
     * interactors stay alive until cleanup, so the presenter can be reattached to a new view.
     */
    @Override
    public void onViewDestroy() {
        if (pageProfileInteractor != null) {
            pageProfileInteractor.cleanup();
            pageProfileInteractor = null;
        }

        view = null;
    }

    /**
     * Builds the page-view, binder and file-folder interactors for this binder and registers on
     * the event bus. The binder interactor is only constructed here; onViewCreate initializes it
     * with this presenter as callback and starts the load.
     */
    @Override
    public void initialize(BinderObject binder) {
        this.binder = binder;
        this.pageViewInteractor = new PageViewInteractorImpl();
        this.pageViewInteractor.init(binder, this);
        this.binderInteractor = new BinderInteractorImpl();
        this.fileFolderInteractor = new BinderFileFolderInteractorImpl();
        this.fileFolderInteractor.init(this.binder, null, this);
        this.binderObjectId = binder.getObjectId();

        // Must be paired with the unregister in cleanup. Until then the bus keeps delivering
        // actions to onSubscribeEvent.
        BusProvider.getInstance().register(this);
    }

    /**
     * Tears down every interactor, drops signing and sharing state and unregisters from the bus.
     * Afterwards binderLoaded is false, so startMySign would stop early on a non-anonymous binder
     * until a new load completes.
     */
    @Override
    public void cleanup() {
        if (pageViewInteractor != null) {
            pageViewInteractor.cleanup();
            pageViewInteractor = null;
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
        if(fileFolderInteractor != null){
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }
        if (flowInteractor != null) {
            flowInteractor.cleanup();
            flowInteractor = null;
        }
        lockedFile = null;
        signatureFile = null;
        signCallback = null;
        binderLoaded = false;
        resourceForShare = null;
        pagesForShare = null;
        elementsRef.set(null);

        BusProvider.getInstance().unregister(this);
    }

    /**
     * Resolves the entity's flow asynchronously and then asks the view to open it with the given
     * arguments. Fetch errors are ignored, so on failure nothing opens. Without a binder
     * interactor the call does nothing.
     */
    @Override
    public void preNavigateToFlow(final EntityBase entity, final Bundle flowArguments, final boolean loadCommentInput) {
        if(binderInteractor != null) {
            if(entity instanceof BinderPositionComment && TextUtils.isEmpty(entity.getId())){
                // A position comment without an id has no flow yet: open an empty one.
                if(view != null){
                    view.navigateToFlow(new BinderFlow(), flowArguments, loadCommentInput);
                }
                return;
            }
            binderInteractor.fetchFlow(entity, new Interactor.Callback<BinderFlow>() {
                @Override
                public void onCompleted(BinderFlow binderFlow) {
                    // A null flow leaves the view where it is.
                    if (view != null && binderFlow != null) {
                        view.navigateToFlow(binderFlow,flowArguments, loadCommentInput);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {

                }
            });
        }
    }

    /**
     * Fetches the entity's flow, shows its comment count, and then keeps that count live through
     * subscribeFlowActivities. Errors are ignored and the count is left unchanged.
     */
    @Override
    public void preShowCommentCount(EntityBase entity) {
        if (binderInteractor != null) {
            binderInteractor.fetchFlow(entity, new Interactor.Callback<BinderFlow>() {
                @Override
                public void onCompleted(BinderFlow binderFlow) {
                    if (view != null && binderFlow != null) {
                        view.setCommentCount(binderFlow.getCommentCount());
                    }
                    // Runs even when the view has gone, so the activity subscription is set up
                    // regardless of the view.
                    subscribeFlowActivities(binderFlow);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {

                }
            });

        }

    }

    /**
     * Replaces any earlier flow interactor, so only one flow's activities are watched at a time.
     * Created and updated activities re-read the count from the flow object rather than from the
     * delivered list, so the count always comes from the flow. Deletions do not refresh it.
     */
    private void subscribeFlowActivities(final BinderFlow flow) {
        if (flowInteractor != null) {
            flowInteractor.cleanup();
            flowInteractor = null;
        }

        flowInteractor = new BinderFlowInteractorImpl();
        flowInteractor.init(flow, null, new BinderFlowInteractor.OnFlowActivityCallback() {
            @Override
            public void onActivitiesCreated(List<BinderFeed> activities) {
                if (view != null) {
                    view.setCommentCount(flow.getCommentCount());
                }
            }

            @Override
            public void onActivitiesUpdated(List<BinderFeed> activities) {
                if (view != null) {
                    view.setCommentCount(flow.getCommentCount());
                }
            }

            @Override
            public void onActivitiesDeleted(List<BinderFeed> activities) {

            }
        }, null, null);
        // The subscription starts only after init has attached the activity callback, so no
        // notification is lost before the callback exists.
        flowInteractor.subscribeActivities(null);
    }

    /**
     * Event-bus entry point, registered in initialize, that dispatches on the action id. Each case
     * checks the view itself, because bus events can arrive while no view is attached.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        switch (event.getId()) {
            case ActionEvent.ACTION_SAVE_AND_SHARE_BELRAZO_CLIP:
                sharePageFromEvent(event);
                break;
            case ActionEvent.ACTION_HIDE_PAGE_COMMENT_VIEW:
                if (view != null) {
                    view.hideCommentsView();
                }
                break;
            case ActionEvent.ACTION_JUMP_TO_PAGE:
                BinderPage page = (BinderPage) event.getSource();
                if (view != null) {
                    view.jumpToPage(page);
                }
                break;
            case ActionEvent.ACTION_INVITEE_MEMBER_TO_SHARE_PUBLIC_LINK:
                // Link type 2 emails resourceForShare, type 1 emails pagesForShare and type 3
                // emails filesForShare. Each list was filled earlier by shareFile or sharePage.
                // The selected contacts become the email address list, and a null selection gives
                // an empty list.
                int linkType = event.getArguments().getInt("email_public_link_type");
                List<ContactInfo> toSelection = (List<ContactInfo>) event.getSource();
                event.getArguments().getString("email_public_link_url");
                List<String> emailList = new ArrayList<>();
                if (toSelection != null) {
                    for(ContactInfo contactInfo : toSelection){
                        emailList.add(contactInfo.getEmail());
                    }
                }
                // For type 2, a missing resource returns from the whole handler rather than
                // breaking out of the switch. The same applies to type 1.
                if(linkType == 2) {
                    if (resourceForShare == null){
                       return;
                    }
                    // A fresh interactor with no callback sends the email, independently of the
                    // presenter's own binderInteractor.
                    BinderInteractor interactor = new BinderInteractorImpl();
                    interactor.init(null);
                    interactor.emailPublicViewUrl(resourceForShare, emailList, null, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.d(TAG, "emailPublicViewUrl onCompleted");
                            // Cleared on success and on error alike, so a later event cannot
                            // resend the same resource.
                            resourceForShare = null;
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, errorMsg);
                            resourceForShare = null;
                        }
                    });

                } else if(linkType == 1) {
                    if (pagesForShare == null){
                        return;
                    }
                    BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
                    interactor.init(binder, null, null);
                    interactor.emailPublicViewUrl(null, null, pagesForShare, emailList, null, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.d(TAG, "emailPublicViewUrl onCompleted");
                            pagesForShare = null;
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, errorMsg);
                            pagesForShare = null;
                        }
                    });
                }
                // Tested separately rather than as another else-if. filesForShare is created at
                // construction and only cleared or refilled, so this branch sends whatever list
                // the last shareFile left, which may be empty.
                if (linkType == 3) {
                    BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
                    interactor.init(binder, null, null);
                    interactor.emailPublicViewUrl(null, filesForShare, null, emailList, null, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.d(TAG, "emailPublicViewUrl onCompleted");
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, errorMsg);
                        }
                    });
                }
                break;
            case ActionEvent.ACTION_INVITEE_MEMBERS_TO_ASSIGN_FIELD:
                // Records the chosen user as assignee. If no signature file exists yet, it creates
                // one with this signer. Otherwise it adds the user as a signee through an
                // interactor bound to the existing file's first page and tells the view to refresh
                // the signer.
                UserObject user = (UserObject) event.getSource();
                AnnotationDataMgr.getInstance().setAssignee(user);
                if(view != null) {
                    if (signatureFile == null) {
                        // The current page is passed as the entity, and createSignFile resolves a
                        // BinderPage to its file.
                        createSignFile(view.getCurrentPage(), false, user);
                    } else {
                        if(view != null)
                            view.showProgress();
                        PageProfileInteractor interactor = new PageProfileInteractorImpl();
                        interactor.init(signatureFile.getFirstPage(), null);
                        interactor.createSignee(user, new Interactor.Callback<BinderSignee>() {
                            @Override
                            public void onCompleted(BinderSignee signee) {
                                Log.i(TAG, "createSignee - onCompleted() called with: response = {}", signee);
                                if (view != null) {
                                    view.hideProgress();
                                    view.updateSigner();
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                Log.i(TAG, "createSignee - onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                                if (view != null) {
                                    view.hideProgress();
                                    view.showError(errorMsg);
                                }
                            }
                        });
                    }
                }
                break;
            case ActionEvent.ACTION_COPY_FILE_TO:
                handleCopyFileEvent(event);
                break;
            // Matches the action id that selectClipFile puts in the selector arguments, so this
            // case receives the files picked for a clip.
            case 1100:
                List<DecoratedFile> decorateFiles = (List<DecoratedFile>) event.getSource();
                // An empty selection only logs a warning and shows nothing.
                int count = decorateFiles.size();
                if (count == 0) {
                    Log.w(TAG, "Unexpected file number({}) selected for clip!", count);
                } else {
                    if(view != null) {
                        List<BinderFile> clipFiles = new ArrayList<>();
                        for(DecoratedFile decorateFile : decorateFiles) {
                            // Each decorated file carries the BinderFile as its source, which is
                            // unwrapped before handing the list to the view.
                            clipFiles.add((BinderFile)decorateFile.getSource());
                        }
                        view.showFile(clipFiles);
                    } else {
                        Log.w(TAG, "file selected for clip, but no view exists!");
                    }
                }
                break;
            case ActionEvent.ACTION_INVITEE_EMAIL_TO_ASSIGN_FIELD:
                // Same two paths as the user case, but for an email address. On success the
                // created signee's actor replaces the stored assignee, so later assignment uses
                // the real account object.
                String email = (String) event.getSource();
                AnnotationDataMgr.getInstance().setAssigneeEnail(email);

                if(view != null){
                    if (signatureFile == null) {
                        createSignFile(view.getCurrentPage(), false, email);
                    } else {
                        if (view != null) {
                            view.showProgress();
                        }
                        PageProfileInteractor interactor = new PageProfileInteractorImpl();
                        interactor.init(signatureFile.getFirstPage(),null);
                        interactor.createSignee(email, new Interactor.Callback<BinderSignee>() {
                            @Override
                            public void onCompleted(BinderSignee response) {
                                AnnotationDataMgr.getInstance().setAssignee(response.getActor());
                                Log.i(TAG, "createSignee - onCompleted() called with: response = {}", response);
                                if (view != null) {
                                    view.hideProgress();
                                    view.updateSigner();
                                }
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                Log.i(TAG, "createSignee - onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                                if (view != null) {
                                    view.hideProgress();
                                    view.showError(errorMsg);
                                }
                            }
                        });
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * The entity to share travels in the event tag, not in the source.
     */
    private void sharePageFromEvent(ActionEvent event) {
        EntityBase entity = (EntityBase) event.getTag();
        if (view != null) {
            view.sharePage(entity);
        }
    }

    /**
     * Runs for every load result, whether cached or fresh. It fetches privileges, subscribes to
     * signature files and members, and fetches bots. Only when upToDate is true does it mark the
     * binder loaded and resume a pending sign.
     */
    @Override
    public void onBinderLoadSuccess(boolean upToDate) {
        Log.i(TAG, "onBinderLoadSuccess: upToDate={}", upToDate);

        fetchBinderMemberPrivileges();

        if(fileFolderInteractor != null){
            // From here on, signature file changes arrive in onSignatureFilesUpdated and
            // onSignatureFilesDeleted.
            fileFolderInteractor.subscribeSignatureFiles(null);
        }

        if (binderInteractor != null) {
            binderInteractor.subscribeMembers(new Interactor.Callback<List<BinderMember>>() {
                @Override
                public void onCompleted(List<BinderMember> members) {
                    if (view != null) {
                        view.reloadBinderMembers(members);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {

                }
            });

            binderInteractor.fetchBots(new Interactor.Callback<List<Bot>>() {
                @Override
                public void onCompleted(List<Bot> bots) {
                    if (view != null) {
                        view.reloadBots(bots);
                    }
                }

                @Override
                public void onError(int code, String message) {

                }
            });
        }

        // When the load is not yet up to date, onBinderUpToDate performs this transition later.
        if (upToDate) {
            binderLoaded = true;

            // initSign may have been called before loading finished. startMySign then returned
            // early, so it is retried here now that the gate is open.
            if (signatureFile != null) {
                startMySign();
            }
        }
    }

    /**
     * Load failures and errors are only logged. The view is left as it is.
     */
    @Override
    public void onBinderLoadFailed(int code, String message) {
        Log.d(TAG,"onBinderLoadFailed==" + message);
    }

    @Override
    public void onBinderLoadError(int code, String message) {
        Log.d(TAG,"onBinderLoadError==" + message);
    }

    @Override
    public void onBinderUpdated() {

    }

    /**
     * The binder is gone, so the whole pager closes.
     */
    @Override
    public void onBinderDeleted() {
        if (view != null) {
            view.closeView();
        }
    }

    @Override
    public void onBinderFilesCreated(List<BinderFile> files) {

    }

    @Override
    public void onBinderFilesUpdated(List<BinderFile> files) {

    }

    @Override
    public void onBinderFilesDeleted(List<BinderFile> files) {

    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long lastingInSecs) {

    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {

    }

    /**
     * Role changes can alter what the user may do, so the view re-applies its permission-dependent
     * UI.
     */
    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {
        if (view != null) {
            view.updateViewsAfterRoleChange();
        }
    }

    @Override
    public void onBinderFileOrderUpdated(BinderFolder folder) {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    /**
     * Reads the owner capability map for the delegate flag and the feature tags. If
     * onBinderLoadSuccess has not done so, it also performs the one-time loaded transition and
     * resumes a pending sign.
     */
    @Override
    public void onBinderUpToDate() {
        if (binderInteractor != null) {

            binderInteractor.fetchOwnerCap(new Interactor.Callback<Map<String, Object>>() {
                @Override
                public void onCompleted(Map<String, Object> capMap) {
                    // Absent keys leave the previous values, so ownerHasDelegate stays false and
                    // binderTags stays null by default.
                    if (capMap.containsKey("has_board_owner_delegate")) {
                        ownerHasDelegate = (Boolean) capMap.get("has_board_owner_delegate");
                    }
                    if (capMap.containsKey("tags")) {
                        binderTags = (Map<String, String>)capMap.get("tags");
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    //ignored.
                }
            });
        }

        // This guard stops startMySign from running a second time when onBinderLoadSuccess already
        // marked the binder loaded.
        if (!binderLoaded) {
            binderLoaded = true;
            
            if (signatureFile != null) {
                startMySign();
            }
        }
    }

    @Override
    public void onBinderUpToDateFailed(int code, String message) {
        Log.d(TAG,"onBinderUpToDateFailed==" + message);
    }

    @Override
    public void onBinderPagesCreated(List<BinderPage> pages) {

    }

    @Override
    public void onBinderPagesUpdated(List<BinderPage> pages) {

    }

    @Override
    public void onBinderPagesDeleted(List<BinderPage> pages) {

    }

    @Override
    public void onBinderPageOrderUpdated() {

    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {

    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {

    }

    @Override
    public void onSignatureFilesCreated(List<SignatureFile> files) {

    }

    /**
     * Reacts only to updates that contain the current signature file, and only in sign stages 2
     * and 3 as reported by AnnotationDataMgr. List membership relies on SignatureFile equality.
     */
    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> files) {
        if (AnnotationDataMgr.getInstance().getSignStage() == 2) {
            if (signatureFile != null && files.contains(signatureFile)) {
                if (view != null) {
                    if (!signSubmitting && signatureFile.getSignStatus() != 20) {
                        // Signed on another client!
                        Log.w(TAG, "onSignatureFilesUpdated: Signed on another client.");
                        view.navigateToViewSignFileAfterAssignField(signatureFile);
                        return;
                    }
                    // Compares the server count of my signee's elements with how many of them
                    // AnnotationDataMgr marks as locally signed. For example, 3 elements with 3
                    // marked gives true to updateUIForSign, while 3 with 2 gives false.
                    int signedCount = signatureFile.mySignee().getElementCount();
                    int localSignedCount = 0;
                    for (BinderSignatureElement signatureElement : signatureFile.mySignee().getElements()) {
                        if (AnnotationDataMgr.getInstance().isLocalSignStatus(signatureElement.getId()))
                            localSignedCount++;
                    }
                    view.updateUIForSign(signedCount <= localSignedCount);
                }
            }
        }
        // In stage 3, any update to the current file sends the view to the signed-file view.
        if (AnnotationDataMgr.getInstance().getSignStage() == 3) {
            if (signatureFile != null && files.contains(signatureFile)) {
                if (view != null) {
                    view.navigateToViewSignFileAfterAssignField(signatureFile);
                }
            }
        }
    }

    /**
     * Shows the deleted-file error only in stages 2 or 3, only when the current file is in the
     * deleted list, and only when the deletion was not started by deleteFile.
     */
    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> files) {

        if (signatureFile == null) {
            return;
        }

        if (AnnotationDataMgr.getInstance().getSignStage() == 2 ||
                AnnotationDataMgr.getInstance().getSignStage() == 3) {
            if(files != null && files.contains(signatureFile)){
                // deletedSignatureFile is set by deleteFile, so a deletion started here closes the
                // view through that method's own callback instead of showing this error.
                if (!signatureFile.equals(deletedSignatureFile)) {
                    if (view != null) {
                        view.showFileWasDeletedError(signatureFile);
                    }
                }
            }
        }
    }

    /**
     * Prepares signing for signatureFile. It first makes the profile signature and initials
     * available locally, then subscribes to elements on every page and collects those assigned to
     * the current signee. Requires a non-null signatureFile and a loaded binder; anonymous binders
     * skip the load check.
     */
    private void startMySign(){
        Log.i(TAG, "startMySign: mIsBinderLoaded={}", binderLoaded);

        if (!binderLoaded && !binder.isAnonymousBinder()) {
            Log.w(TAG, "startMySign: the binder is not loaded!");

            return;
        }

        // A profile that has a signature but no cached value downloads it. An inline base64 value
        // is instead decoded into mysignature.png in the temp folder, which is the path
        // getMySignature substitutes.
        if(MyProfileInteractorImpl.getInstance().hasSignature()) {
            if(TextUtils.isEmpty(MyProfileInteractorImpl.getInstance().getSignature())) {
                downloadMySignature();
            } else if(MyProfileInteractorImpl.getInstance().getSignature().contains("base64")){
                // Store the base64 signature as a local PNG file.
                AndroidUtils.saveBitmapToPng(AndroidUtils.base64Decode(MyProfileInteractorImpl.getInstance().getSignature()),
                        ApplicationDelegate.getTempFolder() + "/mysignature.png");
            }
        }

        // Initials are downloaded only when the profile has them but the cached value is empty.
        // Unlike the signature, no base64 branch exists.
        if(MyProfileInteractorImpl.getInstance().hasInitials() &&
                TextUtils.isEmpty(MyProfileInteractorImpl.getInstance().getInitials())) {
            downloadMyInitials();
        }

        // The lists are reused and cleared, so every call rebuilds them from the page callbacks
        // that follow.
        if (signatureElements == null) {
            signatureElements = new ArrayList<>();
        } else {
            signatureElements.clear();
        }

        if (elementPageMap == null) {
            elementPageMap = new HashMap<>();
        } else {
            elementPageMap.clear();
        }

        // Each page gets its own interactor and subscription. Elements arrive per page, and the
        // order of these callbacks sets the order of signatureElements and therefore of prev/next
        // navigation.
        for (final BinderPage page : signatureFile.getPages()) {
            PageProfileInteractor interactor = new PageProfileInteractorImpl();
            interactor.init(page, null);
            interactor.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {
                @Override
                public void onCompleted(List<BinderPageElement> elements) {
                    // Read when each page reports, so it reflects the signee who is current at
                    // that moment.
                    EntityBase currentSignee = signatureFile.getCurrentSignee();

                    for (BinderPageElement element : elements) {
                        if (SignUtils.isSignElement(element.getType())) {
                            BinderSignatureElement signatureElement = element.toSignatureElement();
                            if (signatureElement == null) {
                                Log.w(TAG, "startMySign: cannot convert to signature element!");
                                continue;
                            }

                            BinderSignee signee = signatureElement.getSignee();
                            if (signee == null) {
                                Log.w(TAG, "startMySign: cannot get signee from element!");
                                continue;
                            }

                            // Every sign element's signee is registered with AnnotationDataMgr,
                            // whoever it belongs to. Only the current signee's elements enter the
                            // navigation list and the page map.
                            AnnotationDataMgr.getInstance().setSignee(signatureElement.getId(), signee.getActor());

                            // Matches by signee id. With no current signee nothing is collected,
                            // and prev/next then return null.
                            if (currentSignee != null && StringUtils.equals(
                                    signee.getId(), currentSignee.getId())) {
                                signatureElements.add(signatureElement);
                                elementPageMap.put(signatureElement, page);
                            }
                        }
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "subscribeElements - onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                }
            });
        }

        // Runs right after the subscriptions are requested. It does not wait for their element
        // callbacks unless those fire synchronously.
        if (signCallback != null) {
            signCallback.onCompleted(null);
        }
    }

    /**
     * Walks signatureElements backwards with wrap-around. A null lastElementId, the first element,
     * or an id not in the list all yield the last element. With the list [a, b, c], the element
     * before c is b and the element before a is c. Returns null when there is no file or no
     * element.
     */
    @Override
    public BinderSignatureElement getPrevSignElement(String lastElementId) {
        BinderSignatureElement prevSignElement = null;

        if (signatureFile == null || signatureElements.size() == 0) {
            return null;
        }

        if (lastElementId == null) {
            return signatureElements.get(signatureElements.size() - 1);
        }

        for (ListIterator<BinderSignatureElement> iterator = signatureElements.listIterator();
             iterator.hasNext(); ) {
            BinderSignatureElement signatureElement = iterator.next();
            if (signatureElement.getId().equals(lastElementId)) {
                break;
            } else {
                prevSignElement = signatureElement;
            }
        }

        if (prevSignElement == null) {
            return signatureElements.get(signatureElements.size() - 1);
        } else {
            return prevSignElement;
        }
    }

    /**
     * Mirror of getPrevSignElement that scans from the end toward the front. It returns the
     * element after lastElementId and wraps to the first. With [a, b, c], the element after a is b
     * and after c is a. An unknown id runs the loop to the front and also returns a.
     */
    @Override
    public BinderSignatureElement getNextSignElement(String lastElementId) {
        BinderSignatureElement nextSignElement = null;

        if (signatureFile == null || signatureElements.size() == 0) {
            return null;
        }

        if (lastElementId == null) {
            return signatureElements.get(0);
        }

        for (ListIterator<BinderSignatureElement> iterator =
             signatureElements.listIterator(signatureElements.size());
             iterator.hasPrevious(); ) {
            BinderSignatureElement signatureElement = iterator.previous();
            if (signatureElement.getId().equals(lastElementId)) {
                break;
            } else {
                nextSignElement = signatureElement;
            }
        }

        if (nextSignElement == null) {
            return signatureElements.get(0);
        } else {
            return nextSignElement;
        }
    }

    /**
     * Answers from the map built in startMySign, so it depends on element equality and hashing.
     * Elements not collected there give null.
     */
    @Override
    public BinderPage getPageByElement(BinderSignatureElement signatureElement) {
        if (elementPageMap.containsKey(signatureElement)) {
            return elementPageMap.get(signatureElement);
        } else {
            return null;
        }
    }

    /**
     * Starts an element subscription for the page and returns what elementsRef holds at that
     * moment. That is this page's list only if the callback has already fired; otherwise it is the
     * list from an earlier call, or null.
     */
    @Override
    public List<BinderPageElement> getPageElements(BinderPage binderPage) {
        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(binderPage, null);
        interactor.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {
            @Override
            public void onCompleted(List<BinderPageElement> elements) {
                elementsRef.set(elements);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "subscribeElements(), errorCode={}, message={}", errorCode, errorMsg);
            }
        });

        return elementsRef.get();
    }

    /**
     * Answers by sign stage. Stage 1 asks whether any signee to sign has elements, stage 4 scans
     * every page's elements, and other stages check my signee's elements. The element with id
     * elementId is skipped, so it counts as signed; a null id skips nothing. Returns false without
     * a signature file.
     */
    @Override
    public boolean isAllElementSigned(final String elementId) {
        if (signatureFile != null) {
            if (AnnotationDataMgr.getInstance().getSignStage() == 1) {
                for (BinderSignee signee : signatureFile.getOrderedSigneesToSign()) {
                    // Returns true at the first signee with one or more elements, and false when
                    // none has any.
                    if (signee.getElements().size() > 0) {
                        return true;
                    }
                }
                return false;
            }

            // The flags are fields because anonymous callbacks cannot assign to local variables.
            // The result reflects only the callbacks that have run by the time the page loop ends.
            if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
                hasSignElements = false;
                allElementsSigned = true;


                for (BinderPage page : signatureFile.getPages()) {
                    PageProfileInteractor interactor = new PageProfileInteractorImpl();
                    interactor.init(page, null);
                    interactor.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {
                        @Override
                        public void onCompleted(List<BinderPageElement> elements) {
                            for (BinderPageElement element : elements) {
                                if(!SignUtils.isSignElement(element.getType()))
                                    continue;
                                hasSignElements  =  true;
                                BinderSignatureElement signatureElement = element.toSignatureElement();
                                // One unsigned sign element other than elementId clears
                                // allElementsSigned and stops scanning that page's list.
                                if (!signatureElement.getId().equals(elementId) && !signatureElement.isSigned()) {
                                    allElementsSigned = false;
                                    break;
                                }
                            }
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                        }
                    });
                }
                // Finding no sign elements at all gives false rather than a vacuous true.
                if(!hasSignElements)
                    return false;
                return allElementsSigned;
            } else {
                // An element counts when it is signed on the server or locally. onSignConfirm
                // passes null, so in that case every element must count.
                for (BinderSignatureElement selectedElement: signatureFile.mySignee().getElements()) {
                    if (!selectedElement.getId().equals(elementId)) {
                        if (selectedElement.isSigned() || selectedElement.isLocalSigned())
                            continue;
                        else
                            return false;
                    }
                }
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Resolves a page to its file (other entities give null) and asks binderInteractor to create
     * the signature file. CreateSignatureFileForUserCallback receives this presenter, the signer
     * and sendNow. Without a view nothing is requested.
     */
    @Override
    public void createSignFile(EntityBase entity, boolean sendNow, UserObject signer) {
        Log.i(TAG, "createSignFile() called with: file = {}, signNow = {}", entity, sendNow);

        BinderFile binderFile = (entity instanceof  BinderFile) ? (BinderFile)entity : ((entity instanceof  BinderPage) ?
                ((BinderPage) entity).getFile() : null);
        if (view != null) {
            view.showProgress();
            binderInteractor.createSignatureFile(binderFile, signWithAnnotation, new CreateSignatureFileForUserCallback(this, signer, sendNow));
        }
    }

    /**
     * Same as the user overload, except that the email goes to
     * CreateSignatureFileForEmailCallback. onSubscribeEvent uses it for email assignees.
     */
    public void createSignFile(EntityBase entity, boolean sendNow, String signEmail) {
        Log.i(TAG, "createSignFile() called with: file = {}, signNow = {}", entity, sendNow);
        BinderFile binderFile = (entity instanceof  BinderFile) ? (BinderFile)entity : ((entity instanceof  BinderPage) ?
                ((BinderPage) entity).getFile() : null);
        if (view != null) {
            view.showProgress();
            binderInteractor.createSignatureFile(binderFile, signWithAnnotation, new CreateSignatureFileForEmailCallback(this, signEmail, sendNow));
        }
    }

    /**
     * Deletes the current signature file without setting deletedSignatureFile, so
     * onSignatureFilesDeleted can still report the deletion in stages 2 or 3. The result is only
     * logged.
     */
    @Override
    public void deleteSignFile() {
        if(signatureFile != null){

            binderInteractor.deleteSignatureFile(signatureFile, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "deleteSignatureFile() - onCompleted() called with: response = {}", response);
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "deleteSignatureFile() - onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * Finalizes field assignment for the current signature file. On success it moves the view to
     * the signed-file view; on failure it shows the server message.
     */
    @Override
    public void doneAssignField() {
        Log.i(TAG, "doneAssignField() called");

        if (view != null) {
            view.showProgress();
        }

        if (signatureFile != null) {
            binderInteractor.finalizeSignatureFile(signatureFile, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "finalizeSignatureFile - onCompleted() called with: response = {}", response);
                    if (view != null) {
                        view.hideProgress();
                        view.navigateToViewSignFileAfterAssignField(signatureFile);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "finalizeSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                    if (view != null) {
                        view.hideProgress();
                        view.showError(errorMsg);
                    }
                }
            });
        }
    }

    /**
     * Sends the new signee order for the current signature file. The view confirms that assignment
     * is done only after the server accepts the order.
     */
    @Override
    public void reorderSignees(List<BinderSignee> signees) {
        Log.i(TAG, "reorderSignees() called with: signees = {}", signees);

        binderInteractor.reorderSignees(signees, signatureFile, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "reorderSignees - onCompleted() called with: response = {}", response);
                if (view != null) {
                    view.doneAssignFieldsConfirmed();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "reorderSignees - onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                if (view != null) {
                    view.showError(errorMsg);
                }
            }
        });
    }

    /**
     * Signees of the current file in signing order, or null when no signature file is set.
     */
    @Override
    public List<BinderSignee> getAssigneeList() {
        if (signatureFile != null) {
            return signatureFile.getOrderedSigneesToSign();
        }
        return null;
    }

    /**
     * Starts a download of the profile signature whose result is only logged. getMySignature reads
     * the profile afresh each time it is called.
     */
    @Override
    public void downloadMySignature() {
        MyProfileInteractorImpl.getInstance().downloadUserSignature(new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate(String s, long l, long l2) {

            }

            @Override
            public void onComplete(String address, String path){
                Log.i(TAG, "onComplete() called with: requestId = {}, result = {}", address, path);
            }

            @Override
            public void onError(String address, int errorCode, String errorMessage) {
                Log.e(TAG, "onError() called with: requestId = {}, errorCode = {}, errorMessage = {}", address, errorCode, errorMessage);
            }
        });
    }

    /**
     * Same pattern as downloadMySignature, but for the profile initials.
     */
    @Override
    public void downloadMyInitials() {
        MyProfileInteractorImpl.getInstance().downloadUserInitials(new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate(String s, long l, long l2) {

            }

            @Override
            public void onComplete(String address, String path) {
                Log.i(TAG, "onComplete() called with: requestId = {}, result = {}", address, path);
            }

            @Override
            public void onError(String address, int errorCode, String errorMessage) {
                Log.e(TAG, "onError() called with: requestId = {}, errorCode = {}, errorMessage = {}", address, errorCode, errorMessage);
            }
        });
    }

    /**
     * Anonymous binders use the path held by AnnotationDataMgr. Otherwise the profile signature is
     * used, and an inline base64 value is replaced by the temp PNG that startMySign writes. The
     * chosen path is stored back into AnnotationDataMgr. Returns null when the profile has no
     * signature.
     */
    @Override
    public String getMySignature() {
        String path = null;

        if (binder.isAnonymousBinder()) {
            path = AnnotationDataMgr.getInstance().getMySignaturePath();
        } else {
            if(MyProfileInteractorImpl.getInstance().hasSignature()) {
                path = MyProfileInteractorImpl.getInstance().getSignature();
                if (path.contains("base64"))
                    path = ApplicationDelegate.getTempFolder() + "/mysignature.png";
                AnnotationDataMgr.getInstance().setMySignaturePath(path);
            }
        }

        return path;
    }

    /**
     * Same choice as getMySignature, but for initials, which get no base64 substitution.
     */
    @Override
    public String getMyInitials() {
        String path = null;

        if (binder.isAnonymousBinder()) {
            path = AnnotationDataMgr.getInstance().getMyInitialPath();
        } else {
            if(MyProfileInteractorImpl.getInstance().hasInitials()) {
                path = MyProfileInteractorImpl.getInstance().getInitials();
                AnnotationDataMgr.getInstance().setMyInitialPath(path);
            }
        }

        return path;
    }

    /**
     * Replaces pageProfileInteractor with one bound to the given page. All its page callbacks are
     * empty, so it serves only as a handle for the comment calls below. onViewDestroy cleans up
     * whichever instance is current.
     */
    private void initPageProfileInteractor(BinderPage page) {
        pageProfileInteractor = new PageProfileInteractorImpl();
        pageProfileInteractor.init(page,new PageProfileInteractor.OnBinderPageCallback(){

            @Override
            public void onPageUpdated() {

            }

            @Override
            public void onPageVectorUpdated() {

            }

            @Override
            public void onPageDeleted() {

            }

            @Override
            public void onPageActivitiesCreated(List<BinderFeed> activities) {

            }

            @Override
            public void onPageActivitiesUpdated(List<BinderFeed> activities) {

            }

            @Override
            public void onPageActivitiesDeleted(List<BinderFeed> activities) {

            }

            @Override
            public void onPositionCommentsCreated(List<BinderPositionComment> comments) {

            }

            @Override
            public void onPositionCommentsUpdated(List<BinderPositionComment> comments) {

            }

            @Override
            public void onPositionCommentsDeleted(List<BinderPositionComment> comments) {

            }

            @Override
            public void onPageCommentsCreated(List<BinderComment> comments) {

            }

            @Override
            public void onPageCommentsUpdated(List<BinderComment> comments) {

            }

            @Override
            public void onPageCommentsDeleted(List<BinderComment> comments) {

            }

            @Override
            public void onPageElementsCreated(List<BinderPageElement> elements) {

            }

            @Override
            public void onPageElementsUpdated(List<BinderPageElement> elements) {

            }

            @Override
            public void onPageElementsDeleted(List<BinderPageElement> elements) {

            }
        });

    }

    /**
     * Moves a position comment to new coordinates. The float values are truncated toward zero, so
     * 12.9 becomes 12. Results are ignored.
     */
    @Override
    public void updatePositionComment(BinderPage page,BinderPositionComment comment,float  positionX,float positionY){
        initPageProfileInteractor(page);
        pageProfileInteractor.updateComment(comment,(int)positionX,(int)positionY,null,null,new Interactor.Callback<Void>(){
            @Override
            public void onCompleted(Void response) {

            }

            @Override
            public void onError(int errorCode, String errorMessage) {

            }
        });
    }
    /**
     * Creates a position comment, with optional media and mentions, on a fresh page interactor.
     * The outcome is only logged.
     */
    @Override
    public void createPositionComments(BinderPage page,int positionX, int positionY, String comment, String mediaAddr, long mediaDuration, List<String> mentionList){

        initPageProfileInteractor(page);
        pageProfileInteractor.createPositionComment(positionX, positionY, comment, mediaAddr, mediaDuration, mentionList, new Interactor.Callback<BinderPositionComment>() {
            @Override
            public void onCompleted(BinderPositionComment response) {
                Log.i(TAG, "onCompleted() called with: response = {}", response);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
            }
        });
    }
    /**
     * Re-reads the binder members, passing false through, and gives them to the view. Errors are
     * ignored.
     */
    @Override
    public void reloadMentionList(){
        if (binderInteractor != null) {
            binderInteractor.retrieveMembers(false, new Interactor.Callback<List<BinderMember>>() {
                @Override
                public void onCompleted(List<BinderMember> members) {
                    if (view != null) {
                        view.reloadBinderMembers(members);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {

                }
            });
        }
    }

    /**
     * Resolves the page to its file and delegates to the file overload. A null page or a page
     * without a file does nothing.
     */
    @Override
    public void createTodo(final String content, List<String> assigneeIds, final BinderPage binderPage) {
        Log.i(TAG, "createTodo: title={}, page={}", content, binderPage);

        if(binderPage != null){
            final BinderFile file = binderPage.getFile();
            Log.i(TAG, "createTodo: file={}", file);

            if(file != null){
                createTodo(content, assigneeIds, file);
            }
        }
    }

    @Override
    public void createTodo(final String content, List<String> assignees, final BinderFile file) {

        if (pageViewInteractor != null) {
            pageViewInteractor.createTodo(content, assignees, new Interactor.Callback<BinderTodo>() {
                @Override
                public void onCompleted(BinderTodo binderTodo) {
                    if (binderTodo != null) {

                        final TodoProfileInteractor interactor = new TodoProfileInteractorImpl();
                        interactor.init(binderTodo, null);

                        List<EntityBase> attachments = new ArrayList<>();
                        attachments.add(file);

                        interactor.createReferences(attachments, new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void response) {
                                Log.i(TAG, "addTodoAttachments: success");
                                interactor.cleanup();
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                Log.e(TAG, "createReferences(), errorCode={}, message={}", errorCode, errorMsg);

                                interactor.cleanup();
                            }
                        });
                    }
                    if (view != null) {
                        view.onBinderTodoRequestSuccess();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "createTodo(), errorCode={}, message={}", errorCode, errorMsg);

                    if (view != null) {
                        view.onBinderTodoRequestFailed(errorCode, errorMsg);
                    }
                }
            });
        }
    }

    /**
     * Fills the three privilege sets from the owner capability map; missing keys keep the previous
     * values. On error it uses fixed fallback values, so getBinderMemberPrivileges still returns
     * non-null sets. Either way the view is told to refresh.
     */
    public void fetchBinderMemberPrivileges(){
        if(binderInteractor != null){
            binderInteractor.fetchOwnerCap(new Interactor.Callback<Map<String, Object>>() {
                @Override
                public void onCompleted(Map<String, Object> capMap) {
                    if (capMap.containsKey("board_owner_privileges")) {
                        ownerPrivileges = (BinderMemberPrivileges) capMap.get("board_owner_privileges");
                    }
                    if (capMap.containsKey("board_editor_privileges")) {
                        editorPrivileges = (BinderMemberPrivileges)capMap.get("board_editor_privileges");
                    }
                    if (capMap.containsKey("board_viewer_privileges")) {
                        viewerPrivileges = (BinderMemberPrivileges)capMap.get("board_viewer_privileges");
                    }
                    if (view != null) {
                        view.showBinderMemberPrivileges();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "fetchBinderMemberPrivileges errorCode = {}, message = {}", errorCode, errorMsg);
                    ownerPrivileges = new BinderMemberPrivileges(16380L);
                    editorPrivileges = new BinderMemberPrivileges(16364L);
                    viewerPrivileges = new BinderMemberPrivileges(12288L);
                    if (view != null) {
                        view.showBinderMemberPrivileges();
                    }
                }
            });
        }
    }

    /**
     * Keeps the extension by appending it to the new title, unless the extension is empty or ends
     * in digits. For example, title report with extension pdf becomes report.pdf, but with
     * extension part2 nothing is appended.
     */
    @Override
    public void renameFile(BinderFile file, String title) {
        if(file == null){
            Log.w(TAG, "< file> cannot be null!");
            return;
        }

        if (!StringUtils.isEmpty(file.getExtension()) && !Pattern.compile("\\d+$").matcher(file.getExtension()).find()) {
            title = title + "." + file.getExtension();
        }

        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binder, null,null);
        interactor.renameFile(file,title,new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "renameFile(), success!");

                if (view != null) {
                    view.refreshTitle();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "renameFile(), errorCode={}, message={}", errorCode, errorMsg);
            }
        });
    }

    /**
     * Signature files are deleted through binderInteractor and close the view on success. Other
     * files are deleted through a fresh file-folder interactor and leave the view open. A null
     * file only logs a warning.
     */
    @Override
    public void deleteFile(BinderFile file) {

        if(file == null){
            Log.w(TAG, "< file> cannot be null!");
            return;
        }
        if (file instanceof SignatureFile) {
            // Set before the request, so a deletion notice that arrives before the completion
            // callback is still recognised as this presenter's own.
            deletedSignatureFile = (SignatureFile) file;
            binderInteractor.deleteSignatureFile(file, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    deletedSignatureFile = null;
                    if (view != null) {
                        view.closeView();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "deleteSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                }
            });
        } else {
            BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
            interactor.init(binder, null, null);
            interactor.deleteFiles(Arrays.asList(file), new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.e(TAG, "deleteFile(), success!");
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "deleteFile(), errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * Makes the given file current and subscribes to its pages. Each delivery either shows the
     * deleted error, when the current file reports deleted, or hands the pages to
     * showPagesForSign.
     */
    @Override
    public void reloadPages(SignatureFile signatureFile) {
        Log.i(TAG, "reloadPages() called with: signatureFile = {}", signatureFile);
        // refresh pages
        this.signatureFile = signatureFile;
        if (view != null) {
            view.showProgress();
        }
        pageViewInteractor.subscribePages(signatureFile, new Interactor.Callback<List<BinderPage>>() {
            @Override
            public void onCompleted(List<BinderPage> response) {
                Log.i(TAG, "subscribePages - onCompleted() called with: response = {}", response);
                if (view != null) {
                    view.hideProgress();
                    // Checks the field rather than the argument, so the file that is current when
                    // the pages arrive is the one tested.
                    if(PagerPresenterImpl.this.signatureFile != null && PagerPresenterImpl.this.signatureFile.isDeleted()) {
                        view.showFileWasDeletedError(PagerPresenterImpl.this.signatureFile);
                    } else {
                        List<EntityBase> entities = new ArrayList<>();
                        // Copied into a list of EntityBase because showPagesForSign takes that
                        // element type.
                        entities.addAll(response);
                        view.showPagesForSign(entities);
                    }
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "subscribePages - onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                if (view != null) {
                    view.hideProgress();
                    view.showError(errorMsg);
                    if(PagerPresenterImpl.this.signatureFile != null && PagerPresenterImpl.this.signatureFile.isDeleted()) {
                        view.showFileWasDeletedError(PagerPresenterImpl.this.signatureFile);
                    }
                }
            }
        });
    }

    /**
     * Rotates immediately when the page has no elements and no position comments. Otherwise it
     * asks the view to confirm, and the confirmation returns through rotatePageConfirmed. Pages
     * that BinderPageUtil says cannot rotate are refused.
     */
    @Override
    public void rotatePage(BinderPage page) {
        if(page == null){
            Log.w(TAG, "<page> cannot be null!");
            return;
        }

        if (!BinderPageUtil.canRotate(page)) {
            Log.w(TAG, "The page cannot be rotated!");
            return;
        }

        if (page.getElementCount() <= 0 && page.getPositionCommentCount() <= 0) {
            rotatePageConfirmed(page);
        } else {
            if (view != null) {
                view.showRotatePageConfirm(page);
            }
        }
    }

    /**
     * Passes 90 to rotate on each call, so repeated confirmations accumulate. The result is only
     * logged.
     */
    @Override
    public void rotatePageConfirmed(BinderPage page){
        if(page == null){
            Log.w(TAG, "<page> cannot be null!");
            return;
        }

        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page,null);
        interactor.rotate(90L, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "rotate() success!");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "rotate(), errorCode={}, message={}", errorCode, errorMsg);
            }
        });
    }

    /**
     * Renames a single page and asks the view to refresh its title on success. A null page only
     * logs a warning.
     */
    @Override
    public void renamePage(BinderPage page, String title) {
        if(page == null){
            Log.w(TAG, "<page> cannot be null!");
            return;
        }

        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page,null);
        interactor.rename(title, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "rename(), success!");
                if (view != null) {
                    view.refreshTitle();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "rename(), errorCode={}, message={}", errorCode, errorMsg);
            }
        });
    }

    /**
     * Signature files share their converted PDF through binderInteractor and remember it in
     * resourceForShare for a later type 2 email. Other files request a public URL through an
     * interactor bound to the loaded binder; on success filesForShare then holds only this file
     * for a type 3 email.
     */
    @Override
    public void shareFile(final BinderFile file) {
        if (file instanceof SignatureFile) {
            final SignatureFile signatureFile = (SignatureFile) file;
            // Stored before the request, so it stays set even if the URL request fails.
            resourceForShare = signatureFile.getConvertedPdf();
            binderInteractor.fetchPublicViewUrl(resourceForShare, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                    if (view != null) {
                        view.onResourcePublicViewUrlRequestSuccess(signatureFile, viewUrl, pictureUrl, downloadUrl);
                    }
                }

                @Override
                public void onRequestPublicViewUrlFailed(int code, String message) {
                    Log.e(TAG, "onRequestPublicViewUrlFailed() called with: code = {}, message = {}", code, message);
                }
            });
        } else {
            if(view != null){
                view.showProgress();
            }

            BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
            interactor.init(binderInteractor.getBinder(),null,null);
            interactor.requestPublicViewUrl(file, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                    if (view != null){
                        view.hideProgress();
                        // Updated only while a view exists, so a reply after onViewDestroy leaves
                        // the previous share list in place.
                        filesForShare.clear();
                        filesForShare.add(file);
                        view.onResourcePublicViewUrlRequestSuccess(file, viewUrl, pictureUrl, downloadUrl);
                    }
                }

                @Override
                public void onRequestPublicViewUrlFailed(int code, String message) {
                    Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", code, message);

                    if (view != null) {
                        view.hideProgress();
                        view.onResourcePublicViewUrlRequestFailed(code, message);
                    }
                }

            });
        }
    }

    /**
     * GIF pages are shared as their whole file, and other pages as that single page. On success
     * pagesForShare is set for a type 1 email. binderPage must not be null.
     */
    @Override
    public void sharePage(final BinderPage binderPage){
        if (view != null) {
            view.showProgress();
        }

        List<BinderFile> files = null;
        List<BinderPage> pages = null;

        if (binderPage.isGif()) {
            files = Arrays.asList(binderPage.getFile());
        } else {
            pages = Arrays.asList(binderPage);
        }
        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binder, null,null);
        interactor.requestPublicViewUrl(files,pages,new OnRequestPublicViewUrlCallback(){
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                if (view != null) {
                    view.hideProgress();
                    view.onPagePublicViewUrlRequestSuccess(binderPage, viewUrl, pictureUrl, downloadUrl);
                }

                // Set whether or not a view is still attached.
                pagesForShare = Arrays.asList(binderPage);
            }

            @Override
            public void onRequestPublicViewUrlFailed(int code, String message) {
                if (view != null) {
                    view.hideProgress();
                    view.onPagePublicViewUrlRequestFailed(code, message);
                }
            }
        });
    }

    /**
     * Builds a download name from the first page and requests a public URL for all the pages. It
     * then rebuilds the link as domain plus /board/ plus binder id plus hostAddress plus the part
     * of the server download URL from the last &t= onward. A null or empty page list does nothing.
     */
    @Override
    public void requestDownloadUrl(final String hostAddress, final List<BinderPage> binderPages, final boolean isOriginal) {

        if (binderPages == null || binderPages.isEmpty()) {
            return;
        }
        BinderPage binderPage = binderPages.get(0);
        BinderFile binderFile = binderPage.getFile();
        String fileName = null;
        if (binderFile != null) {
            fileName = binderFile.getName();
        }
        // Falls back to the page sequence number when the file has no name.
        if (TextUtils.isEmpty(fileName)) {
            fileName = String.valueOf(binderPage.getSequence());
        }

        // Type 70 pages get .mp4 appended first. When the original is not requested, everything
        // from the first dot onward is replaced with .pdf. For example, scan.v2.jpg becomes
        // scan.pdf, and a type 70 page named 7 ends as 7.pdf.
        if (binderPage.getType() == 70)
            fileName = fileName + ".mp4";
        if (!isOriginal) {
            if (fileName.contains(".")) {
                fileName = fileName.substring(0, fileName.indexOf("."));
            }
            fileName = fileName + ".pdf";
        }
        final String downloadName = fileName;

        if (view != null) {
            view.showProgress();
        }

        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(),null,null);
        interactor.requestPublicViewUrl(null, binderPages, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                Log.d(TAG, "requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);
                final String anonymousUserUrl = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + binder.getObjectId() + hostAddress;
                // lastIndexOf picks the final &t=, so a download URL ending in ?x=1&t=abc
                // contributes &t=abc to the rebuilt link.
                String newPublishUrl = downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                newPublishUrl = anonymousUserUrl + newPublishUrl;

                if (view != null) {
                    view.hideProgress();
                    view.onRequestDownloadUrlSuccess(newPublishUrl, downloadName);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int code, String message) {
                Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", code, message);
                if (view != null) {
                    view.hideProgress();
                    view.onRequestDownloadUrlFailed(code, message);
                }
            }
        });

    }

    /**
     * Same link rewrite as the page variant, using urlSuffix. On failure it falls back to the
     * resource's own URL when it has one, which the view receives as success; otherwise the error
     * is reported. Without a binder interactor nothing happens.
     */
    @Override
    public void requestDownloadUrl(final String urlSuffix, final BinderResource resource) {
        if (resource == null) {
            return;
        }

        final String name = resource.getName();

        if (binderInteractor != null) {
            if (view != null) {
                view.showProgress();
            }

            binderInteractor.fetchPublicViewUrl(resource, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                    Log.d(TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);
                    String anonymousUserUrl = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + binder.getObjectId() + urlSuffix;
                    String newPublishUrl = downloadUrl.substring(downloadUrl.lastIndexOf("&t="), downloadUrl.length());
                    newPublishUrl = anonymousUserUrl + newPublishUrl;
                    if (view != null) {
                        view.onRequestDownloadUrlSuccess(newPublishUrl, name);
                        view.hideProgress();
                    }
                }

                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String errorMsg) {
                    Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, errorMsg);
                    if (view != null) {
                        String publicUrl = resource.getUrl();
                        if (TextUtils.isEmpty(publicUrl)) {
                            view.onRequestDownloadUrlFailed(errorCode, errorMsg);
                        } else {
                            view.onRequestDownloadUrlSuccess(publicUrl, name);
                        }

                        view.hideProgress();
                    }
                }
            });
        }
    }

    /**
     * Skips null names and original documents ending in .eml or .html. Otherwise it downloads the
     * page's vector file, reads it as text, and opens the web editor with that content.
     */
    @Override
    public void editWebNote(final BinderPage page) {
        if (page != null) {

            final String name = page.getOriginalDocumentName();
            if (name != null && !name.endsWith(".eml")&& !name.endsWith(".html")){
                if (view != null) {
                    view.showProgress();
                }

                page.downloadVectorPath(new EntityBase.OnDownloadListener() {
                    @Override
                    public void onProgressUpdate(String s, long l, long l2) {
                    }

                    @Override
                    public void onComplete(String address, String path) {
                        Log.i(TAG, "downloadVectorPath(), result={}", path);

                        if (view != null) {
                            view.hideProgress();
                            String content = readWebContent2(path);
                            view.openWebEditor(page, content);
                        }
                    }

                    @Override
                    public void onError(String address, int errorCode, String errorMessage) {
                        Log.e(TAG, "downloadVectorPath(), errorCode={}, errorMessage={}", errorCode, errorMessage);

                        if (view != null) {
                            view.hideProgress();
                        }
                    }
                });
            }
        }
    }

    /**
     * When requestOrRemove is true, it asks for the page editor lock and reports the outcome to
     * the view along with the content to edit. When false, it releases the lock and only logs the
     * result.
     */
    @Override
    public void lockWebEditor(final BinderPage page,final String content,boolean requestOrRemove) {
        if(page == null){
            Log.w(TAG, "lockWebEditor(), <page> cannot be null!");
            return;
        }
        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page,null);
        if(requestOrRemove){
            //request editing lock.
            interactor.requestPageEditor(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "requestPageEditor(), completed!");

                    if (view != null) {
                        view.onLockWebEditorSuccess(page,content);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "requestPageEditor(), errorCode={}, message={}", errorCode, errorMsg);

                    if (view != null) {
                        view.onLockWebEditorFailed(errorCode, errorMsg);
                    }
                }
            });
        } else {
            //remove editing lock.
            interactor.removePageEditor(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(TAG, "removePageEditor(), completed!");
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "removePageEditor(), errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * Uploads a new vector file for the page, passing true through. A null page or an empty path
     * is refused with a warning.
     */
    @Override
    public void updateWebNote(BinderPage page, String path) {
        if(page == null || StringUtils.isEmpty(path)){
            Log.w(TAG, "updateWebNote(), <page> or <path> cannot be null!");
            return;
        }
        PageProfileInteractor interactor = new PageProfileInteractorImpl();
        interactor.init(page,null);
        interactor.updateVector(path, true, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "updateVector(), completed!");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "updateVector(), errorCode={}, message={}", errorCode, errorMsg);
            }
        });
    }

    /**
     * Reads the file as UTF-8 and joins its lines without line breaks, so two lines a and b come
     * back as ab. An I/O error returns whatever was read so far, and an empty path returns null.
     */
    private String readWebContent2(String path) {
        if (StringUtils.isEmpty(path)) {
            Log.w(TAG, "readWebContent(), <vectorPath> is empty!");
            return null;
        }

        StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try{
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));

            String line = reader.readLine();
            while(line != null) {
                builder.append(line);
                line = reader.readLine();
            }
            // The finally block closes the reader again; a second close on a BufferedReader has no
            // further effect.
            reader.close();
        } catch(IOException e) {
            Log.e(TAG, "readWebContent()", e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return builder.toString();
    }

    /**
     * Declines with a reason and closes the view on success. An error with code 400 and message
     * item object not found is shown as a deleted file, with a null argument; any other error is
     * shown as generic.
     */
    @Override
    public void declineSign(SignatureFile signatureFile, String declineReason) {
        Log.i(TAG, "declineSign() called with: signatureFile = {}, reason = {}", signatureFile, declineReason);

        if (view != null) {
            view.showProgress();
        }

        binderInteractor.declineSignatureFile(signatureFile, declineReason, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "declineSignatureFile - onCompleted() called with: response = {}", response);
                if (view != null) {
                    view.hideProgress();
                    view.closeView();
                }
            }

            @Override
            public void onError(int code, String message) {
                Log.e(TAG, "declineSignatureFile - onError() called with: errorCode = {}, message = {}", code, message);
                if (view != null) {
                    view.hideProgress();
                }
                if (view != null) {
                    if (code == 400 && "item object not found".equals(message)) {
                        view.showFileWasDeletedError(null);
                    } else {
                        view.showGenericError();
                    }
                }
            }
        });
    }

    /**
     * Delegates to the binder interactor, and is false once cleanup has released it.
     */
    @Override
    public boolean canWrite() {
        if (binderInteractor != null) {
            return binderInteractor.canWrite();
        } else {
            return false;
        }
    }

    /**
     * pageViewInteractor must still exist, so this may only be called between initialize and
     * cleanup.
     */
    @Override
    public void setLocalMode(boolean localMode) {
        pageViewInteractor.setLocalMode(localMode, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "setLocalMode(), completed!");
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.i(TAG, "setLocalMode(), errorCode={}, message={}", errorCode, errorMsg);
            }
        });
    }

    /**
     * Chooses by the binder's access type: 300 gives the owner set, 200 the editor set, and
     * anything else the viewer set. The chosen value can be null until fetchBinderMemberPrivileges
     * completes.
     */
    @Override
    public BinderMemberPrivileges getBinderMemberPrivileges(){
        if(binder != null){
            if(binder.getAccessType() == 300){
                return ownerPrivileges;
            } else if(binder.getAccessType() == 200){
                return editorPrivileges;
            } else {
                return viewerPrivileges;
            }
        } else {
            return null;
        }
    }

    /**
     * Requires write access on the binder. Type 0 pages always qualify. Other pages need a
     * thumbnail, a type outside the excluded list, and must not be a GIF. For example, type 10
     * with a thumbnail qualifies, while type 20 never does. Entities that are not pages are never
     * supported.
     */
    @Override
    public boolean isSignSupported(EntityBase entity) {
        if (!binder.canWrite()) {
            // No permission!
            return false;
        }

        if (entity instanceof BinderPage) {
            BinderPage binderPage = (BinderPage) entity;
            if (binderPage.getType() == 0) {
                return true;
            } else {
                return binderPage.hasThumbnail() && binderPage.getType() != 60
                        && binderPage.getType() != 20
                        && binderPage.getType() != 70
                        && binderPage.getType() != 30
                        && binderPage.getType() != 40
                        && binderPage.getType() != 90
                        && binderPage.getType() != 999
                        && binderPage.getType() != 1
                        && binderPage.getType() != 80
                        && !binderPage.isGif();
            }
        }

        return false;
    }

    /**
     * The page type must appear in clipPageTypes, so 50 passes and 70 does not. A null page gives
     * false.
     */
    @Override
    public boolean isClipSupported(BinderPage page) {
        if(page == null) return false;

        int pageType = page.getType();
        for(Integer type : clipPageTypes){
            if(pageType == type){
                return true;
            }
        }

        return false;
    }

    /**
     * Opens the file selector with action id 1100, limited to clip page types and flagged as an
     * upload selection. The picked files come back through the 1100 case in onSubscribeEvent.
     */
    @Override
    public void selectClipFile(){
        if(view != null){
            Bundle argument = new Bundle();
            UserBinderVO userBinderVO = new UserBinderVO();
            userBinderVO.copyFrom(binder.getUserBinder());
            argument.putInt("action_id", 1100);
            argument.putParcelable("UserBinderVO", Parcels.wrap(userBinderVO));
            argument.putString("binder_id", binder.getUserBinder().getBinderId());
            argument.putBoolean("uploading_select", true);
            argument.putIntegerArrayList("page_type_white_list", new ArrayList<>(Arrays.asList(clipPageTypes)));

            view.navigateToFileSelector(argument);
        }
    }

    /**
     * Handles only action_module 0 with a BinderFileVO entity. It copies that file to the binder
     * given in the event source, into the folder from BinderFolderVO when present or with a null
     * folder otherwise. A feature flag decides whether the copy suppresses feed entries.
     */
    private void handleCopyFileEvent(ActionEvent event){
        Bundle arguments = event.getArguments();
        if (arguments != null && arguments.getInt("action_module") == 0) {

            // get source file which will be copied
            Object entity = Parcels.unwrap(arguments.getParcelable("entity"));
            final BinderFile binderFile;

            if (entity instanceof BinderFileVO) {
                BinderFileVO fileVO = (BinderFileVO) entity;
                // Only the item id and the object id are carried over from the value object.
                binderFile = new BinderFile();
                binderFile.setId(fileVO.getItemId());
                binderFile.setObjectId(fileVO.getObjectId());
            } else {
                return;
            }

            BinderFolderVO folderVO = Parcels.unwrap(
                    event.getArguments().getParcelable("BinderFolderVO"));
            final BinderFolder targetFolder;
            if (folderVO != null) {
                targetFolder = folderVO.toBinderFolder();
            } else {
                targetFolder = null;
            }

            // get target binder that the source file is being copied to
            final UserBinder userBinder = (UserBinder) event.getSource();
            boolean suppressFeed = Flaggr.getInstance()
                    .isEnabled(R.bool.enable_suppress_feed_for_copy_file);

            BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
            interactor.init(binder,null,null);
            interactor.copyFiles(Arrays.asList(binderFile), userBinder, targetFolder,suppressFeed,false,new Interactor.Callback<List<BinderFile>>() {
                @Override
                public void onCompleted(List<BinderFile> response) {
                    if (view != null) {
                        view.onBinderFileCopyRequestSuccess(userBinder);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    if (view != null) {
                        view.onBinderFileCopyRequestFailed(errorCode, errorMsg);
                    }
                }
            });
        }
    }

    /**
     * Allowed unless a Show_Share tag exists with a value other than 1. Null tags, before
     * onBinderUpToDate has loaded them, allow sharing.
     */
    @Override
    public boolean hasShareOption() {
        return binderTags == null || !binderTags.containsKey("Show_Share") || binderTags.get("Show_Share").equals("1");
    }

    @Override
    public boolean hasCopyMoveToAnotherBinder() {
        // Same rule as hasShareOption, using the Allow_CopyMove_AnotherBinder tag.
        return binderTags == null || !binderTags.containsKey("Allow_CopyMove_AnotherBinder") || binderTags.get("Allow_CopyMove_AnotherBinder").equals("1");
    }

    @Override
    public boolean isPublicConversation() {
        return binder.getUserBinder().isOrgPublicBinder();
    }

    @Override
    public boolean hasTodo() {
        // Hidden by a Show_Todo tag with a value other than 1, and also hidden in public
        // conversations even when tags allow it.
        if (binderTags != null && binderTags.containsKey("Show_Todo") && !binderTags.get("Show_Todo").equals("1")) {
            return false;
        }
        return !isPublicConversation();
    }

    @Override
    public boolean hasAddFile() {
        // Same rule as hasShareOption, using the Show_Add_File tag.
        return binderTags == null || !binderTags.containsKey("Show_Add_File") || binderTags.get("Show_Add_File").equals("1");
    }

    @Override
    public SignatureFile getCurrentSignFile() {
        return signatureFile;
    }

    /**
     * Only records the annotation flag for the next createSignFile and shows the sign option menu.
     * The file argument is only logged.
     */
    @Override
    public void startSignWithAnnotation(EntityBase file, boolean withAnnotation) {
        Log.i(TAG, "startSignWithAnnotation() called with: file = {}, withAnnotation = {}", file, withAnnotation);

        signWithAnnotation = withAnnotation;
        if (view != null) {
            view.showSignOptionMenu();
        }
    }

    /**
     * Makes signatureFile current, keeps the callback, and starts signing now. If the binder is
     * not loaded yet, startMySign returns early, and the load callbacks run it again; the callback
     * fires at that point.
     */
    @Override
    public void initSign(SignatureFile signatureFile, Interactor.Callback<Void> callback) {
        Log.i(TAG, "initSign: signatureFile={}", signatureFile);

        this.signatureFile = signatureFile;
        this.signCallback = callback;

        startMySign();
    }

    /**
     * Refuses with a generic error unless isAllElementSigned(null) holds. It then submits the
     * given file with signSubmitting set, so onSignatureFilesUpdated does not mistake this
     * client's own submit for an outside one. The flag is cleared on both outcomes.
     */
    @Override
    public void onSignConfirm(BinderFile file) {
        Log.i(TAG, "onSignConfirm() called with: file = {}", file);

        if (!isAllElementSigned(null)) {
            Log.e(TAG, "onSignConfirm: not all elements signed");

            if (view != null) {
                view.showGenericError();
            }

            return;
        }

        signSubmitting = true;

        binderInteractor.submitSignatureFile(file, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "submitSignatureFile - onCompleted() called with: response = {}", response);
                signSubmitting = false;
                if (view != null) {
                    view.doneSign();
                    view.navigateToViewSignFileAfterAssignField(signatureFile);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.i(TAG, "submitSignatureFile - onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                signSubmitting = false;
                if (view != null) {
                    view.showGenericError();
                }
            }
        });
    }

    /**
     * Acts only when the current signee is the user. It then calls signElementOffline with null
     * values on each of that signee's elements through an interactor bound to the first page.
     * Errors are logged.
     */
    @Override
    public void resetSignedElements() {
        Log.i(TAG, "resetSignedElements() called");

        if (signatureFile != null) {
            BinderSignee currentSignee = signatureFile.getCurrentSignee();
            if (currentSignee != null && currentSignee.getActor().isMyself()) {
                PageProfileInteractor interactor = new PageProfileInteractorImpl();
                interactor.init(this.signatureFile.getFirstPage(), null);

                for (BinderSignatureElement element : currentSignee.getElements()) {
                    interactor.signElementOffline(element, null, null, null, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {

                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                        }
                    });
                }
            }
        }
    }

    /**
     * Downloads the file's original resource and tries to open it as a PDF with the password.
     * Result 0 opens the PDF in the view, and any other result shows invalid password. A null file
     * or resource only logs, and an empty downloaded path does nothing.
     */
    @Override
    public void validatePassword(final BinderFile file, final String password) {
        Log.i(TAG, "validatePassword");

        if (file != null) {
            final BinderResource rsc = file.getOriginalResource();

            Log.i(TAG, "validatePassword: rsc={}", rsc);

            if (rsc != null) {
                if (view != null) {
                    view.showValidatingPassword(file);
                }

                rsc.download(new EntityBase.OnDownloadListener() {
                    @Override
                    public void onProgressUpdate(String s, long l, long l2) {

                    }

                    @Override
                    public void onComplete(String address, String path) {
                        Log.i(TAG, "validatePassword: file path={}", path);

                        if (view != null) {
                            view.hideProgress();
                        }

                        if (!StringUtils.isEmpty(path)) {
                            Document pdfDoc = new Document();
                            int result = pdfDoc.Open(path, password);

                            Log.i(TAG, "validatePassword: result={}", result);

                            if (view != null) {
                                if (result == 0) {
                                    view.openPdf(file, path, password);
                                } else {
                                    view.showInvalidPassword(file);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(String address, int errorCode, String errorMessage) {
                        Log.e(TAG, "validatePassword: errorCode={}, errorMessage={}", errorCode, errorMessage);

                        if (view != null) {
                            view.hideProgress();
                        }
                    }
                });
            }
        } else {
            Log.w(TAG, "validatePassword: no file object!");
        }
    }

    /**
     * For a page, returns true when any page of its file has an annotation. Other entities give
     * false.
     */
    @Override
    public boolean hasAnnotationOnFile(EntityBase file) {
        if (file instanceof BinderPage) {
            for (BinderPage page: ((BinderPage) file).getFile().getPages()) {
                if (page.hasAnnotation()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * True when the user is delegate or owner, either as binder member or as team member. False
     * when there is no binder.
     */
    @Override
    public boolean isDelegateOrOwner() {
        if (binder != null) {
            if (binder.getMyselfInBinder() != null && binder.getMyselfInBinder().isDelegate()) {
                return true;
            }
            if (binder.getMyselfInBinder() != null && binder.getMyselfInBinder().isOwner()) {
                return true;
            }
            if (binder.getMyselfInTeam() != null && binder.getMyselfInTeam().isDelegate()) {
                return true;
            }
            if (binder.getMyselfInTeam() != null && binder.getMyselfInTeam().isOwner()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean ownerHasDelegate() {
        return ownerHasDelegate;
    }

    /**
     * Always declines, leaving share handling to the caller.
     */
    @Override
    public boolean handleShareResource(String id, String name, String value) {
        return false;
    }

    @Override
    public boolean handleShareResourceFailed(int code, String message) {
        // When a share callback is configured, forwards the failure to it and returns true.
        // Otherwise returns false so the caller handles it.
        ShareResourceCallback callback = MXUICustomizer.getShareResourceCallback();
        if (callback != null) {
            callback.shareResourceFailed(code, message);
            return true;
        }

        return false;
    }

    /**
     * Fetches the page's flow and tells the view whether it is bookmarked; a null flow counts as
     * not bookmarked. Errors are logged.
     */
    @Override
    public void checkBookmarkFlag(EntityBase page){
        Log.i(TAG, "checkBookmarkFlag: page={}", page);

        if (binderInteractor != null && page != null) {
            binderInteractor.fetchFlow(page, new Interactor.Callback<BinderFlow>() {
                @Override
                public void onCompleted(BinderFlow binderFlow) {
                    Log.i(TAG, "checkBookmarkFlag: completed");

                    if (view != null) {
                        view.setBookmarkActivated((binderFlow != null && binderFlow.isBookmarked()));
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "checkBookmarkFlag: errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * Fetches the flow and sets its bookmark through a short-lived flow interactor. The view is
     * not updated here.
     */
    @Override
    public void setBookmark(EntityBase page, final boolean activated) {
        Log.i(TAG, "setBookmark: page={}, activated={}", page, activated);

        if (binderInteractor != null && page != null) {
            binderInteractor.fetchFlow(page, new Interactor.Callback<BinderFlow>() {
                @Override
                public void onCompleted(BinderFlow binderFlow) {
                    Log.i(TAG, "setBookmark: completed");

                    BinderFlowInteractor interactor = new BinderFlowInteractorImpl();
                    interactor.init(binderFlow, null, null, null, null);
                    interactor.setBookmarked(activated, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "setBookmarked: completed");
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "setBookmarked: errorCode={}, message={}", errorCode, errorMsg);
                        }
                    });
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "setBookmark: errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * Acts only when a view exists and the file equals lockedFile. Convert status 80 shows the
     * invalid-password prompt, and lockedFile is cleared after one match in any case.
     */
    @Override
    public void checkLockedFile(BinderFile file) {
        if (view != null) {
            if ((lockedFile != null) && lockedFile.equals(file)) {
                if (file.getServerConvertStatus() == 80) {
                    view.showInvalidPassword(file);
                }
                lockedFile = null;
            }
        }
    }
}
