/*
 * Drives one chat screen. It loads the chat through a binder interactor, keeps a sliding window of
 * feeds in memory, and pushes results and counts to the ChatView held in mView. Callbacks from the
 * feeds, binder and file interactors, plus events from the bus, arrive on this object and update
 * the window, the member privileges, and the pending signature, transaction and invite badges.
 * initialize must run before onViewCreate, which starts the load; onBinderLoadSuccess then
 * subscribes to feeds and members and triggers the first feed load. Many one-off actions create a
 * short-lived interactor that is cleaned up in its own callback, and cleanup releases the
 * long-lived ones.
 */
package com.belrazo.binder.ui.chat;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Patterns;
import android.webkit.MimeTypeMap;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderFlow;
import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderReference;
import com.belrazo.binder.model.entity.BinderResource;
import com.belrazo.binder.model.entity.BinderTodo;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.FlowReference;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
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
import com.belrazo.binder.model.interactor.OnRequestPublicViewUrlCallback;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.model.interactor.PageProfileInteractorImpl;
import com.belrazo.binder.model.interactor.TodoProfileInteractor;
import com.belrazo.binder.model.interactor.TodoProfileInteractorImpl;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.sdk.ShareResourceCallback;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.bbcode.BBCodeMaps;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.eventbus.BusProvider;
import com.belrazo.binder.ui.files.PageElementsDataProvider;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.page.sign.SignUtils;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderPageUtil;
import com.belrazo.binder.ui.util.BinderReferenceUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFolderVO;
import com.belrazo.binder.ui.vo.ContactInfo;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.chat.model.ShareData;
import com.belrazo.sdk.common.impl.ActionListenerManager;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.util.Log;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.commons.io.FileUtils;
import org.jsoup.internal.StringUtil;
import org.parceler.Parcels;

/**
 * Acts both as the presenter the view calls and as the listener for feed, signature-file, binder
 * and transaction callbacks. As a PageElementsDataProvider it also hands out page elements. All
 * state lives in the fields below and is changed from these callbacks and from view calls.
 */
public class ChatPresenterImpl extends MvpPresenterBase<ChatView, UserBinder>
        implements BinderFeedsInteractor.OnBinderFeedCallback,
        BinderFileFolderInteractor.OnSignatureFileCallback, BinderInteractor.OnBinderCallback,
        BinderInteractor.OnTransactionCallback,
        BinderChatProvider,
        ChatPresenter, PageElementsDataProvider {

    private static final String TAG = "ChatPresenterImpl";

    /**
     * Long-lived interactors are created in initialize and set to null in cleanup. Most methods
     * check them for null, so calls made after cleanup do nothing.
     */
    private BinderFeedsInteractor feedsInteractor;
    private BinderInteractor binderInteractor;
    private BinderFileFolderInteractor fileFolderInteractor;

    /**
     * Page size for feed loads. It is the backward and forward count in reloadFeeds, and the
     * minimum and increment used by loadMoreFeeds.
     */
    public static final int LOAD_FEED_BACKWARD_COUNT = 30;

    /**
     * The chat passed to initialize. binderObject is a fresh object that carries only this chat's
     * id and is shared by the feeds and file interactors.
     */
    private UserBinder binder;
    private BinderObject binderObject;
    /**
     * Latest signature files from the subscription. The create, update and delete callbacks edit
     * this list in place, and updatePendingSignatures counts it.
     */
    private List<SignatureFile> signatureFiles;
    /**
     * Transactions from the subscription in onBinderLoadSuccess. The onBinderTransactions
     * callbacks add to or remove from this list before each recount.
     */
    private List<BinderTransaction> transactions;
    /**
     * One privilege set per access level. fetchBinderMemberPrivileges fills them, and
     * getBinderMemberPrivileges picks one by the chat's access type.
     */
    private BinderMemberPrivileges ownerPrivileges;
    private BinderMemberPrivileges editorPrivileges;
    private BinderMemberPrivileges viewerPrivileges;

    /**
     * Both values are set from the owner-capability map in onBinderLoadSuccess. tags holds the
     * string flags read by the hasXxx checks and stays null until that fetch succeeds.
     */
    private boolean ownerHasDelegate;
    private Map<String, String> tags;

    private BinderTodo mForwardTodo = null;
    private BinderFeed mCopiedFeed = null;
    private BinderResource mPublicViewResource = null;
    private BinderFile mPublicViewFile = null;
    private List<BinderFile> mCopiedFiles = null;

    /**
     * Looked up by chat id when the view is created. It supplies the host's listeners for chat
     * deletion, add files, avatar clicks and share.
     */
    private ChatControllerImpl chatController;
    /**
     * Holds the last element list delivered by any page-element subscription. getPageElements
     * returns whatever it holds at the moment of the call.
     */
    private AtomicReference<List<BinderPageElement>> pageElements =
            new AtomicReference<>();

    /**
     * Tells the next reloadFeeds where to anchor. The anchor is either a feed sequence, or an
     * entity key with a sequence that must first be resolved to a feed. setEntityBase keeps only
     * one of the two forms set.
     */
    private Long mBaseFeedSequence = null;
    private String mEntityKey = null;
    private Long mEntitySequence = null;
    /**
     * In-memory window of loaded feeds, oldest first. Backward pages are inserted at the front in
     * the order received; forward pages and live feeds are appended at the end.
     */
    private final LinkedList<BinderFeed> feeds = new LinkedList<>();
    /**
     * True once the window reaches the newest feed, either by loading the latest page or because a
     * forward page came back empty. While it is true, new feeds are appended and forward paging is
     * skipped.
     */
    private boolean loadNewest = false;
    /**
     * Mirrors the upToDate flag from the last binder load. It becomes true on onBinderUpToDate.
     */
    private boolean binderUpToDate = false;

    /**
     * Guards loadCreateBinderFeed. The flag is set before the request and nothing here clears it,
     * so only the first call sends a request.
     */
    private boolean createFeedLoading = false;

    /**
     * Registers for bus events first, then creates the interactors. The feeds interactor is bound
     * to binderObject at once; the binder and file interactors are only initialised in
     * onViewCreate. The create* factories are package-private, so a subclass in the same package
     * can override them.
     */
    @Override
    public void initialize(UserBinder binder) {
        BusProvider.getInstance().register(this);

        this.binder = binder;
        feedsInteractor = createFeedsInteractor();
        binderObject = new BinderObject();
        binderObject.setObjectId(this.binder.getBinderId());
        feedsInteractor.init(binderObject, this);

        binderInteractor = createBinderInteractor();
        fileFolderInteractor = createFileFolderInteractor();
    }

    /**
     * Needs initialize to have run, since it uses binderInteractor, fileFolderInteractor and
     * binderObject. The progress shown here is hidden in onBinderLoadSuccess. The callbacks are
     * wired before load starts so that the load result reaches this presenter.
     */
    @Override
    public void onViewCreate(ChatView view) {
        super.onViewCreate(view);
        showProgress();
        binderInteractor.init(this);
        binderInteractor.setOnTransactionCallback(this);
        fileFolderInteractor.init(binderObject, null, this);
        binderInteractor.load(binder, null);
        // The controller is looked up by chat id under "ChatController" and may be null. Every
        // later use checks it for null first.
        chatController = (ChatControllerImpl) ActionListenerManager.getInstance()
                .getObject(binder.getBinderId(), "ChatController");
    }

    /**
     * Each interactor is cleaned and nulled, so later calls hit the null checks. Pending copy and
     * share selections and the cached page elements are dropped. The bus registration made in
     * initialize is undone last.
     */
    @Override
    public void cleanup() {
        super.cleanup();
        if (feedsInteractor != null) {
            feedsInteractor.cleanup();
            feedsInteractor = null;
        }

        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }

        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }

        mCopiedFeed = null;
        mCopiedFiles = null;
        mPublicViewResource = null;
        mPublicViewFile = null;
        pageElements.set(null);

        BusProvider.getInstance().unregister(this);
    }

    /**
     * Marks the chat read. It runs when a server feed arrives or updates while the app is in the
     * foreground, and when the binder becomes up to date.
     */
    @Override
    public void clearUnreadMessages() {
        if (binder != null) {
            binder.markAsRead(null);
        }
    }

    /**
     * Fetches a public view link for one file and the given pages, using a throwaway interactor
     * bound to the loaded binder. The file is kept in mPublicViewFile so a later email-link event
     * of type 1 can send the same file. The view receives either the URLs or the error code.
     */
    @Override
    public void requestFilePublicViewUrlForShare(final BinderFile file, List<BinderPage> pages) {
        if (file == null) {
            return;
        }

        if (mView != null) {
            mView.showProgress();
        }

        // set file for email action
        mPublicViewFile = file;

        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);

        interactor.requestPublicViewUrl(Arrays.asList(file), pages, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                if (mView != null) {
                    mView.hideProgress();
                    mView.onPageRequestPublicViewUrlSuccess(file, pages, viewUrl, pictureUrl, downloadUrl);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", errorCode, message);
                if (mView != null) {
                    mView.hideProgress();
                    mView.onPageRequestPublicViewUrlFailed(errorCode, message);
                }
            }
        });
    }

    /**
     * Builds a download file name from the first page, then requests a signed link for all the
     * pages. The name comes from the page's file, or else from the page sequence. Type 70 pages
     * get ".mp4", and unless keepBoardUrl is set, everything from the first dot on is replaced
     * with ".pdf".
     */
    @Override
    public void requestDownloadUrl(String urlSuffix, List<BinderPage> pages, boolean keepBoardUrl) {
        if (pages == null || pages.isEmpty()) {
            return;
        }

        BinderPage page = pages.get(0);
        BinderFile binderFile = page.getFile();
        String fileName = binderFile != null ? binderFile.getName() : null;
        if (TextUtils.isEmpty(fileName)) {
            fileName = String.valueOf(page.getSequence());
        }

        if (page.getType() == 70) {
            fileName += ".mp4";
        }

        // Example: the file name "report.v2.docx" with keepBoardUrl false becomes "report.pdf",
        // because the cut is at the first dot. A nameless type 70 page with sequence 12 becomes
        // "12.mp4", then "12.pdf".
        if (!keepBoardUrl){
            if (fileName.contains(".")){
                fileName = fileName.substring(0, fileName.indexOf("."));
            }
            fileName += ".pdf";
        }

        final String finalFileName = fileName;
        final String finalUrlSuffix = urlSuffix;

        if (mView != null) {
            mView.showProgress();
        }

        BinderFileFolderInteractor interactor = new BinderFileFolderInteractorImpl();
        interactor.init(binderInteractor.getBinder(), null, null);

        interactor.requestPublicViewUrl(null, pages, new OnRequestPublicViewUrlCallback() {
            @Override
            public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                Log.d(TAG, "requestPublicViewUrl viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);
                // The returned download link is not used as is. The URL is rebuilt as domain +
                // "/board/" + chat id + urlSuffix, and only the tail of downloadUrl from its last
                // "&t=" onward is appended. For a downloadUrl ending "?x=1&t=abc", params is
                // "&t=abc".
                String url = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + binder.getBinderId() + finalUrlSuffix;
                int lastIndex = downloadUrl.lastIndexOf("&t=");
                String params = downloadUrl.substring(lastIndex, downloadUrl.length());
                String downUrl = url + params;
                if (mView != null) {
                    mView.hideProgress();
                    mView.onRequestDownloadUrlSuccess(downUrl, finalFileName);
                }
            }

            @Override
            public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                Log.e(TAG, "requestPublicViewUrl(), code={}, message={}", errorCode, message);
                if (mView != null) {
                    mView.hideProgress();
                    mView.onRequestDownloadUrlFailed(errorCode, message);
                }
            }
        });
    }

    /**
     * Does the same URL rebuild as the page variant, but for a single resource. The link comes
     * from binderInteractor and the file name is the resource name unchanged. Nothing happens when
     * the resource is null or binderInteractor has been released.
     */
    @Override
    public void requestDownloadUrl(String urlSuffix, BinderResource binderResource) {
        if (binderResource == null) {
            return;
        }

        final String finalFileName = binderResource.getName();
        final String finalUrlSuffix = urlSuffix;

        if (binderInteractor != null) {
            showProgress();
            binderInteractor.fetchPublicViewUrl(binderResource, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                    Log.d(TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}", viewUrl, pictureUrl, downloadUrl);

                    String url = ApplicationDelegate.getInstance().getDomainUrl() + "/board/" + binder.getBinderId() + finalUrlSuffix;

                    int lastIndex = downloadUrl.lastIndexOf("&t=");
                    String params = downloadUrl.substring(lastIndex, downloadUrl.length());
                    String downUrl = url + params;

                    if (mView != null) {
                        mView.onRequestDownloadUrlSuccess(downUrl, finalFileName);
                    }

                    hideProgress();
                }

                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                    Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, message);
                    if (mView != null) {
                        mView.onRequestDownloadUrlFailed(errorCode, message);
                    }

                    hideProgress();
                }
            });
        }
    }

    /**
     * Fetches public view URLs for a resource attached to a feed. The resource is stored before
     * the request, so a later email-link event of type 2 can email it whether or not the fetch
     * succeeds. The feed is passed back with the URLs so the view knows which item they belong to.
     */
    @Override
    public void fetchPublicViewUrlForShare(final BinderFeed feed, BinderResource binderResource) {
        if (binderInteractor != null) {
            mPublicViewResource = binderResource;
            showProgress();
            binderInteractor.fetchPublicViewUrl(binderResource, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                    Log.d(TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}",viewUrl, pictureUrl, downloadUrl);
                    if (mView != null){
                        mView.onResourceRequestPublicViewUrlSuccess(feed, viewUrl, pictureUrl, downloadUrl);
                    }

                    hideProgress();
                }

                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                    Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, message);
                    if (mView != null){
                        mView.onResourceRequestPublicViewUrlFailed(errorCode, message);
                    }

                    hideProgress();
                }
            });
        }
    }

    /**
     * Delegates to MeetRecordUrlFetcher, which loads the given chat with its own interactor before
     * it can resolve the recording by sequence. The result arrives through the same view callbacks
     * that fetchPublicViewUrlForShare uses.
     */
    @Override
    public void fetchMeetRecordUrlForShare(BinderFeed feed, UserBinder chat, final long sequence) {
        new MeetRecordUrlFetcher(feed, sequence).loadBinder(chat);
    }

    /**
     * Passes the text with a null callback, so the view is not told how the update went.
     */
    @Override
    public void updateDescription(String desc) {
        if (binderInteractor != null) {
            binderInteractor.updateDescription(desc, null);
        }
    }

    /**
     * Loads the chat's very first feed by asking for base sequence 0 with one forward item. The
     * result is inserted at the front of the window and reported to the view as a backward page
     * without the loading indicator.
     */
    @Override
    public void loadCreateBinderFeed() {
        if (createFeedLoading)
            return;
        createFeedLoading = true;
        feedsInteractor.retrieveFeeds(0L, null, 1, new Interactor.Callback<Collection<BinderFeed>>() {
            @Override
            public void onCompleted(Collection<BinderFeed> feedList) {
                if (feedList == null) {
                    return;
                }
                Log.d(TAG, "loadFeedsBy, count={}", feedList.size());
                // Results that arrive after the view is gone are dropped without touching the
                // window.
                if (mView == null) {
                    return;
                }
                int index = 0;
                for (BinderFeed feed : feedList) {
                    feeds.add(index, feed);
                    index++;
                }
                if (mView != null) {
                    mView.onLoadMoreData(new ArrayList<>(feedList), true, false);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.d(TAG, "loadFeedsBy, error={}, message={}", errorCode, errorMsg);
            }
        });
    }
    /**
     * Replaces the whole window with the page around baseFeedSequence. A null base with only a
     * backward count asks for the latest page. Both loading branches of reloadFeeds end here.
     */
    public void loadFeedsBy(final Long baseFeedSequence, Integer backwardCount, Integer forwardCount) {
        Log.d(TAG, "loadFeedsBy, mBaseFeedSequence = {}", baseFeedSequence);
        feedsInteractor.retrieveFeeds(baseFeedSequence, backwardCount, forwardCount, new Interactor.Callback<Collection<BinderFeed>>() {
            @Override
            public void onCompleted(Collection<BinderFeed> feedList) {
                if (feedList == null) {
                    return;
                }
                Log.d(TAG, "loadFeedsBy, baseFeedSequence={}, count={}", baseFeedSequence, feedList.size());
                if (mView == null) {
                    return;
                }
                // Clearing and then adding makes the window equal to the received page. The view
                // gets a copy, so later changes to feeds do not alter the list it holds.
                feeds.clear();
                feeds.addAll(feedList);
                mView.setListItems(new ArrayList<BinderFeed>(feeds));
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.d(TAG, "loadFeedsBy, baseFeedSequence={}, error={}, message={}", baseFeedSequence, errorCode, errorMsg);
            }
        });
    }

    /**
     * Forward paging stops once the newest feed is loaded. Backward paging is always passed on,
     * with the default count and no loading indicator.
     */
    @Override
    public void loadMoreFeeds(boolean isBackward) {
        if (!isBackward && loadNewest) {
            return;
        }
        loadMoreFeeds(isBackward, null, false);
    }

    /**
     * Anchors on the oldest feed when paging backward, on the newest when paging forward, and on
     * nothing when the window is empty. The count is clamped: null or below 30 becomes 30,
     * otherwise 30 is added (40 becomes 70). Only a backward request uses it; a forward request
     * always asks for 30.
     */
    @Override
    public void loadMoreFeeds(final boolean isBackward, Integer count, final boolean showLoading) {
        Log.d(TAG, "loadMoreFeeds, isBackward={}", isBackward);
        BinderFeed preFeed = null;
        if (!feeds.isEmpty()) {
            if (isBackward) {
                preFeed = feeds.get(0);
            } else {
                preFeed = feeds.get(feeds.size() - 1);
            }
        }
        if (count == null) {
            count = LOAD_FEED_BACKWARD_COUNT;
        } else if (count < LOAD_FEED_BACKWARD_COUNT) {
            count = LOAD_FEED_BACKWARD_COUNT;
        } else {
            count += LOAD_FEED_BACKWARD_COUNT;
        }
        Integer backCount = null;
        Integer forwardCount = null;
        if (isBackward) {
            backCount = count;
        } else {
            forwardCount = LOAD_FEED_BACKWARD_COUNT;
        }
        // A null anchor sequence is sent when the window is empty.
        feedsInteractor.retrieveFeeds(preFeed == null ? null : preFeed.getSequence(), backCount, forwardCount, new Interactor.Callback<Collection<BinderFeed>>() {
            @Override
            public void onCompleted(Collection<BinderFeed> feedList) {
                if (feedList == null) {
                    return;
                }
                Log.d(TAG, "loadMoreFeeds, isBackward={}, count={}", isBackward, feedList.size());
                // Backward results keep their received order at the head. With window [5,6] and
                // page [2,3,4], the window becomes [2,3,4,5,6].
                int index = 0;
                for (BinderFeed feed : feedList) {
                    if (isBackward) {
                        feeds.add(index, feed);
                        index++;
                    } else {
                        feeds.addLast(feed);
                    }
                }

                // An empty forward page means nothing newer exists, which switches the window into
                // live mode.
                if (!isBackward && feedList.isEmpty()) {
                    loadNewest = true;
                }

                if (mView != null) {
                    mView.onLoadMoreData(new ArrayList<>(feedList), isBackward, showLoading);
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.d(TAG, "loadMoreFeeds, isBackward={}, error={}, message={}", isBackward, errorCode, errorMsg);
            }
        });
    }

    @Override
    public boolean isLoadNewest() {
        return loadNewest;
    }

    /**
     * A null key means sequence is already a feed sequence. Otherwise the key and sequence name an
     * entity that reloadFeeds must look up first. Setting one form clears the other.
     */
    @Override
    public void setEntityBase(String entityKey, Long sequence) {
        if (entityKey == null) {
            mBaseFeedSequence = sequence;
            mEntityKey = null;
            mEntitySequence = null;
        } else {
            mBaseFeedSequence = null;
            mEntityKey = entityKey;
            mEntitySequence = sequence;
        }
    }

    @Override
    public boolean isBinderUpToDate() {
        return binderUpToDate;
    }

    /**
     * Chooses how to load. A known feed sequence loads 30 before and 30 after it and leaves live
     * mode. An entity is resolved to a feed first, and then this method runs again. With neither,
     * the latest 30 are loaded and the window is marked as newest.
     */
    @Override
    public void reloadFeeds() {
        Log.d(TAG, "reloadFeeds, mBaseFeedSequence = {}", mBaseFeedSequence);
        if (mBaseFeedSequence != null) {
            loadNewest = false;
            loadFeedsBy(mBaseFeedSequence, LOAD_FEED_BACKWARD_COUNT, LOAD_FEED_BACKWARD_COUNT);
        } else if (mEntitySequence != null && mEntityKey != null) {
            // Fetch the entity first to find the feed sequence to load around
            if (binderInteractor != null) {
                binderInteractor.fetchEntityBySequence(mEntityKey, mEntitySequence, new Interactor.Callback<EntityBase>() {
                    @Override
                    public void onCompleted(EntityBase entity) {
                        if (entity == null) {
                            return;
                        }
                        BinderFeed baseFeed = null;
                        if (entity instanceof BinderFeed) {
                            baseFeed = (BinderFeed) entity;
                        } else if (entity instanceof BinderTodo) {
                            BinderTodo todo = (BinderTodo) entity;
                            baseFeed = todo.getOriginalFeed();
                        }

                        if (baseFeed != null) {
                            mBaseFeedSequence = baseFeed.getSequence();
                        }

                        if (mView != null) {
                            mView.setTargetFeed(baseFeed);
                        }

                        mEntityKey = null;
                        mEntitySequence = null;
                        reloadFeeds();

                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {

                    }
                });
            }
        } else {
            loadNewest = true;
            loadFeedsBy(null, LOAD_FEED_BACKWARD_COUNT, null);
        }
    }

    /**
     * Runs once the chat is loaded and drives the rest of startup in order. It hides progress and
     * records the up-to-date state, then subscribes to feeds and loads the first window, and
     * subscribes to invites. Next it fetches owner capabilities, members, privileges and bots and
     * refreshes the input bar, and last it subscribes to signature files and transactions. When
     * the chat is not up to date, a loading footer stays until onBinderUpToDate removes it.
     */
    @Override
    public void onBinderLoadSuccess(boolean upToDate) {
        Log.d(TAG, "onBinderLoadSuccess, upToData={}", upToDate);
        hideProgress();

        binderUpToDate = upToDate;

        if (!upToDate && mView != null) {
            mView.addLoadingFootView();
        }

        if (feedsInteractor != null) {
            feedsInteractor.subscribeAllFeeds(null);
            reloadFeeds();
        }

        subscribePendingInvites();

        if (binderInteractor != null) {
            // The owner-capability map carries untyped values: the delegate flag is cast to
            // Boolean and "tags" to a string map. fetchBinderMemberPrivileges makes a second fetch
            // of the same map to read the privilege entries.
            binderInteractor.fetchOwnerCap(new Interactor.Callback<Map<String, Object>>() {
                @Override
                public void onCompleted(Map<String, Object> tagsMap) {
                    if (tagsMap.containsKey("has_board_owner_delegate")) {
                        Boolean result = (Boolean) tagsMap.get("has_board_owner_delegate");
                        ownerHasDelegate = result.booleanValue();
                    }

                    if (tagsMap.containsKey("tags")) {
                        tags = (Map<String, String>) tagsMap.get("tags");
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });

            binderInteractor.subscribeMembers(new Interactor.Callback<List<BinderMember>>() {
                @Override
                public void onCompleted(List<BinderMember> members) {
                    if (mView != null) {
                        mView.reloadBinderMembers(members);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });

            fetchBinderMemberPrivileges();

            binderInteractor.fetchBots(new Interactor.Callback<List<Bot>>() {
                @Override
                public void onCompleted(List<Bot> botList) {
                    if(mView != null) {
                        mView.reloadBots(botList);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });

            refreshChatUI();
        }

        if (fileFolderInteractor != null) {
            // The first delivery replaces the list, and each delivery recounts the pending badge.
            // Later changes arrive through the onSignatureFiles callbacks, which edit the list.
            fileFolderInteractor.subscribeSignatureFiles(new Interactor.Callback<List<SignatureFile>>() {
                @Override
                public void onCompleted(List<SignatureFile> signatureFiles) {
                    Log.i(TAG, "subscribeSignatureFiles onCompleted() called with: size = {}", signatureFiles == null ? 0 : signatureFiles.size());
                    ChatPresenterImpl.this.signatureFiles = signatureFiles;
                    updatePendingSignatures();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "subscribeSignatureFiles() - onError() called with: errorCode = {}, message = {}", errorCode, errorMsg);
                }
            });
        }

        // The first delivery sets the list that the onBinderTransactions callbacks later edit.
        // Each delivery recounts the transactions assigned to the current user.
        binderInteractor.subscribeTransactions(new Interactor.Callback<List<BinderTransaction>>() {
            @Override
            public void onCompleted(List<BinderTransaction> binderTransactions) {
                Log.i(TAG, "subscribeTransactions: size={}", binderTransactions == null ? 0 : binderTransactions.size());
                transactions = binderTransactions;
                updatePendingTransactions();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "subscribeTransactions(): errorCode = {}, message = {}", errorCode, errorMsg);
            }
        });
    }

    @Override
    public void onBinderLoadError(int errorCode, String errorMsg) {
    }

    /**
     * A failed load only resets the pending-invite badge to zero.
     */
    @Override
    public void onBinderLoadFailed(int errorCode, String errorMsg) {
        if (mView != null) {
            mView.showPendingInvites(0);
        }
    }

    /**
     * New feeds always go to the view, but they join the window only in live mode; otherwise the
     * window does not reach the newest end. The parameter hides the field, so this.feeds is the
     * window. The new-message badge appears only when the window is not live and the list is not
     * at its last item. In the foreground, any server feed among them marks the chat read.
     */
    @Override
    public void onBinderFeedsCreated(List<BinderFeed> feeds) {
        Log.d(TAG, "onBinderFeedsCreated()");
        if (mView != null) {
            if (!loadNewest && !mView.isLastPosition()) {
                mView.showNewMessageBadge(true, feeds.size());
            }

            mView.notifyItemsAdded(feeds, loadNewest);
            if (loadNewest) {
                this.feeds.addAll(feeds);
            }

            updatePendingInvites();
        }

        if (ApplicationDelegate.getInstance().isForeground() && feeds != null && feeds.size() > 0) {
            // Clear unread state if any server feed arrived
            boolean hasMessage = false;
            for (BinderFeed feed : feeds) {
                if (feed.isServerFeed()) {
                    hasMessage = true;
                    break;
                }
            }

            if (hasMessage) {
                clearUnreadMessages();
            }
        }
    }

    /**
     * Updates go to the view and the invite badge is recounted, while the window list itself is
     * not edited. The same foreground rule as for created feeds marks the chat read.
     */
    @Override
    public void onBinderFeedsUpdated(List<BinderFeed> feeds) {
        Log.d(TAG, "onBinderFeedsUpdated()");
        if (null != mView) {
            mView.notifyItemsUpdated(feeds);
            updatePendingInvites();
        }

        if (ApplicationDelegate.getInstance().isForeground() && feeds != null && feeds.size() > 0) {
            // Clear unread state if any server feed was updated
            boolean hasMessage = false;
            for (BinderFeed feed : feeds) {
                if (feed.isServerFeed()) {
                    hasMessage = true;
                    break;
                }
            }

            if (hasMessage) {
                clearUnreadMessages();
            }
        }
    }

    /**
     * Appends the new files and recounts. It relies on the list set by the first subscription
     * delivery.
     */
    @Override
    public void onSignatureFilesCreated(List<SignatureFile> signatureFiles) {
        this.signatureFiles.addAll(signatureFiles);
        updatePendingSignatures();
    }

    /**
     * An update removes and then re-adds, relying on SignatureFile equality to drop the old
     * entries. Updated entries move to the end of the list.
     */
    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> signatureFiles) {
        this.signatureFiles.removeAll(signatureFiles);
        this.signatureFiles.addAll(signatureFiles);
        updatePendingSignatures();
    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> signatureFiles) {
        this.signatureFiles.removeAll(signatureFiles);
        updatePendingSignatures();
    }

    /**
     * The window is trimmed only while a view is attached, together with the view notice.
     */
    @Override
    public void onBinderFeedsDeleted(List<BinderFeed> feeds) {
        Log.d(TAG, "onBinderFeedsDeleted()");
        if (null != mView) {
            this.feeds.removeAll(feeds);
            mView.notifyItemsDeleted(feeds);
        }
    }

    /**
     * A flood of feeds is reloaded as a fresh newest page only in live mode. Otherwise the window
     * does not cover the newest end and is left as it is.
     */
    @Override
    public void onBinderTooManyFeeds() {
        Log.d(TAG, "onBinderTooManyFeeds()");
        if (isLoadNewest()) {
            reloadFeeds();
        }
    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long timestamp) {
        Log.d(TAG, "ChatPresenter onBinderMemberTyping");
        if (mView != null) {
            mView.updateTypingIndicator(member, timestamp);
        }
    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {

    }

    /**
     * Only a change to the current user's own membership posts a role-updated event, refreshes
     * write access and recounts invites. The scan stops at the first such member. The list is
     * redrawn for any non-null update.
     */
    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {
        if (members != null) {
            for (BinderMember member : members) {
                if (member.isMyself()) {
                    ActionEvent event = new ActionEvent(ActionEvent.ACTION_MY_ROLE_UPDATED_IN_BINDER);
                    event.setTag(member);
                    BusProvider.getInstance().post(event);
                    refreshChatUI();
                    updatePendingInvites();
                    break;
                }
            }
            if (mView != null) {
                mView.notifyListDataChanged();
            }
        }
    }

    /**
     * Any deletion triggers a check of whether the current user is still among the members.
     */
    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {
        checkMyselfInBinder();
    }

    @Override
    public void onBinderThumbnailUpdated() {
    }

    @Override
    public void onBinderUpdated() {
        if (mView != null) {
            mView.notifyListDataChanged();
        }
    }

    @Override
    public void onBinderDeleted() {
    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {
        if (mView != null) {
            mView.onUserEnterBinder(readStatus);
        }
    }

    /**
     * Adds the created transactions, then recounts those assigned to the user.
     */
    @Override
    public void onBinderTransactionsCreated(List<BinderTransaction> transactionList) {
        transactions.addAll(transactionList);
        updatePendingTransactions();
    }

    /**
     * Recounts the list as it stands; updated entries are not replaced here.
     */
    @Override
    public void onBinderTransactionsUpdated(List<BinderTransaction> transactionList) {
        updatePendingTransactions();
    }

    @Override
    public void onBinderTransactionsDeleted(List<BinderTransaction> transactionList) {
        transactions.removeAll(transactionList);
        updatePendingTransactions();
    }

    /**
     * Removes the loading footer added in onBinderLoadSuccess, redraws the list and marks the chat
     * read.
     */
    @Override
    public void onBinderUpToDate() {
        Log.d(TAG, "onBinderUpToDate");
        binderUpToDate = true;

        if (mView != null) {
            mView.removeLoadingFootView();
            mView.updateListUI();
        }

        clearUnreadMessages();
    }

    @Override
    public void onBinderUpToDateFailed(int errorCode, String errorMsg) {
    }

    /**
     * Handles bus events for sharing, copying and scrolling. Most branches consume a selection
     * stored earlier through setCopiedFeed, setCopiedFiles, setForwardTodo or a public-link
     * request, and each request clears it when it ends. The early returns leave the whole method,
     * not only the switch.
     */
    @Subscribe
    public void onSubscribeEvent(ActionEvent event) {
        int eventType = event.getId();

        switch (eventType) {
            case ActionEvent.ACTION_INVITEE_MEMBER_TO_SHARE_PUBLIC_LINK:
                // Collects one email entry per chosen contact; a null contact list gives an empty
                // list.
                int linkAction = event.getArguments().getInt("email_public_link_type");

                List<ContactInfo> contactInfos = (List<ContactInfo>) event.getSource();
                event.getArguments().getString("email_public_link_url");

                List<String> emails = new ArrayList<>();
                if (contactInfos != null) {
                    for (ContactInfo info : contactInfos) {
                        emails.add(info.getEmail());
                    }
                }

                // Type 2 uses the resource stored by fetchPublicViewUrlForShare; type 1 uses the
                // file stored by requestFilePublicViewUrlForShare. Nothing is sent when the
                // matching field is null, and any other type sends nothing.
                if (linkAction == 2) {
                    // Email the public link of a resource
                    if (binderInteractor != null) {

                        if (mPublicViewResource == null) {
                            return;
                        }

                        binderInteractor.emailPublicViewUrl(mPublicViewResource, emails, null, new Interactor.Callback<Void>() {
                            @Override
                            public void onCompleted(Void o) {
                                Log.d(TAG, "emailPublicViewUrl onCompleted");
                                mPublicViewResource = null;
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, errorMsg);
                                mPublicViewResource = null;
                            }
                        });
                    }
                } else if (linkAction == 1) {

                    // Email the public link of a file
                    if (mPublicViewFile == null) {
                        return;
                    }

                    BinderFileFolderInteractor emailInteractor = new BinderFileFolderInteractorImpl();
                    emailInteractor.init(binderObject, null, null);
                    List<BinderFile> files = new ArrayList<>();
                    files.add(mPublicViewFile);
                    emailInteractor.emailPublicViewUrl(null, files, null, emails, null, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void o) {
                            Log.d(TAG, "emailPublicViewUrl onCompleted");
                            mPublicViewFile = null;
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "emailPublicViewUrl errorCode = {}, message = {}", errorCode, errorMsg);
                            mPublicViewFile = null;
                        }
                    });
                }

                break;
            case ActionEvent.ACTION_COPY_CHAT_TO:

                // This local binder hides the field and is the target chat taken from the event.
                // The text to copy comes from the "data" entry of the Bundle tag, and an empty
                // text ends the handler.
                final UserBinder binder = (UserBinder) event.getSource();
                String text = null;
                Bundle bundle = (Bundle) event.getTag();
                if (bundle != null) {
                    text = bundle.getString("data");
                }

                if (TextUtils.isEmpty(text)) {
                    return;
                }

                Log.d(TAG, "chat copy \"{}\" to binder {}:", text, binder.getName());
                // A separate interactor loads the target chat. A feeds interactor bound to a new
                // object with the target id sends the text, so the message lands in the target
                // chat, not this one. The loading interactor is cleaned right after the send
                // starts.
                BinderObject binderObj = new BinderObject();
                binderObj.setObjectId(binder.getBinderId());
                BinderInteractor targetBinderInteractor = new BinderInteractorImpl();
                targetBinderInteractor.init(null);
                targetBinderInteractor.load(binder.getBinderId(), null);
                BinderFeedsInteractor feedsInteractor1 = new BinderFeedsInteractorImpl();
                feedsInteractor1.init(binderObj, null);

                showProgress();
                feedsInteractor1.forwardTextMessage(text, null, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        hideProgress();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "forwardTextMessage errorCode = {}, message = {}", errorCode, errorMsg);
                        hideProgress();
                    }
                });

                targetBinderInteractor.cleanup();

                break;

            case ActionEvent.ACTION_COPY_FILE_TO:

                // Only action module 2 is handled. The folder comes from the parceled
                // BinderFolderVO and may be null. A null target drops the stored files, and the
                // suppress-feed flag decides whether the copy posts a feed.
                if (event.getArguments().getInt("action_module") == 2) {
                    BinderFolderVO folderVO = Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                    BinderFolder folder = folderVO != null ? folderVO.toBinderFolder() : null;

                    final UserBinder targetBinder = (UserBinder) event.getSource();

                    if (targetBinder == null) {
                        mCopiedFiles = null;
                        return;
                    }
                    if (fileFolderInteractor != null && mCopiedFiles != null) {
                        boolean suppressFeed = Flaggr.getInstance().isEnabled(R.bool.enable_suppress_feed_for_copy_file);
                        final boolean finalSuppressFeed = suppressFeed;
                        fileFolderInteractor.copyFiles(mCopiedFiles, targetBinder, folder, finalSuppressFeed, false, new Interactor.Callback<List<BinderFile>>() {
                            @Override
                            public void onCompleted(List<BinderFile> files) {
                                if (mView != null) {
                                    // isCurrentBinder tells the view whether the files went into
                                    // the chat on screen.
                                    mView.onCopyFeedResourceSuccess(targetBinder, isCurrentBinder(targetBinder));
                                }
                                mCopiedFiles = null;
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                Log.e(TAG, "copyFeedResource errorCode = {}, message = {}", errorCode, errorMsg);
                                if (mView != null) {
                                    mView.onCopyFeedResourceFailed();
                                }
                                mCopiedFiles = null;
                            }
                        });
                    }

                }

                break;
            case ActionEvent.ACTION_COPY_TODO_TO:
                final UserBinder userBinder = (UserBinder) event.getSource();
                Log.d(TAG, "todo copy to binder: {}", userBinder == null ? null : userBinder.getName());

                if (mForwardTodo == null || userBinder == null) {
                    return;
                }
                showProgress();

                TodoProfileInteractor todoProfileInteractor = new TodoProfileInteractorImpl();
                todoProfileInteractor.init(mForwardTodo, null);
                todoProfileInteractor.copyTodo(userBinder, new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        mForwardTodo = null;
                        hideProgress();
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "copyTodo errorCode = {}, message = {}", errorCode, errorMsg);
                        mForwardTodo = null;
                        hideProgress();
                    }
                });

                break;
            // Requires module 2, a live feeds interactor and a stored feed. A null target clears
            // the stored feed. The feed's resource is copied into the chosen chat and the optional
            // folder.
            case ActionEvent.ACTION_COPY_FEED_RESOURCE_TO:
                final int actionModule = event.getArguments().getInt("action_module");
                if (actionModule == 2 && feedsInteractor != null && mCopiedFeed != null) {
                    BinderFolderVO copyFolderVO = Parcels.unwrap(event.getArguments().getParcelable("BinderFolderVO"));
                    final BinderFolder binderFolder = copyFolderVO != null ? copyFolderVO.toBinderFolder() : null;

                    final UserBinder userBinder1 = (UserBinder) event.getSource();
                    if (userBinder1 == null) {
                        mCopiedFeed = null;
                        return;
                    }

                    feedsInteractor.copyFeedResource(mCopiedFeed, userBinder1, binderFolder, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            if (mView != null) {
                                mView.onCopyFeedResourceSuccess(userBinder1, isCurrentBinder(userBinder1));
                            }
                            mCopiedFeed = null;
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "copyFeedResource errorCode = {}, message = {}", errorCode, errorMsg);
                            if (mView != null) {
                                mView.onCopyFeedResourceFailed();
                            }
                            mCopiedFeed = null;
                        }
                    });
                }
                break;
            // An add-button event from CHAT notifies the view, then runs into the scroll case, so
            // an event whose source is a feed also scrolls to that feed.
            case ActionEvent.ACTION_ADD_BUTTON_CLICKED:
                Bundle arguments = event.getArguments();
                if (arguments != null &&
                        "CHAT".equals(arguments.getString("REQUEST_FROM"))) {
                    if (mView != null) {
                        mView.addPageButtonClicked();
                    }
                }
                // falls through
            case ActionEvent.ACTION_SCROLL_TO_FEED:
                BinderFeed feed = (BinderFeed) event.getSource();
                if (feed != null) {
                    if (mView != null) {
                        mView.scrollToFeed(feed, true);
                    }
                }
                break;
        }
    }

    /**
     * In live mode the newest message is already in the window, so scrolling is enough. Otherwise
     * reloadFeeds runs, which loads the newest page only when no anchor is set.
     */
    @Override
    public void preScrollToNewMessage() {
        if (loadNewest) {
            if (mView != null) {
                mView.scrollToBottom();
            }
        } else {
            reloadFeeds();
        }
    }

    @Override
    public void setSendNotificationOff(boolean data) {
        if (binderInteractor != null) {
            binderInteractor.setSendNotificationOff(data);
        }
    }

    /**
     * Posts the hold state on the bus with startRecord as the event source.
     */
    @Override
    public void setVoiceButtonHold(boolean startRecord) {
        ActionEvent actionEvent = new ActionEvent(startRecord, ActionEvent.ACTION_CHAT_VOICE_BUTTON_HOLD);
        BusProvider.getInstance().post(actionEvent);
    }

    /**
     * Each hasXxx check defaults to allowed. It returns true when tags are not loaded, the key is
     * absent, or its value is "1". With tags {"Show_Share":"0"}, hasShareOption returns false.
     */
    @Override
    public boolean hasCopyMoveToAnotherBinder() {
        return tags == null || !tags.containsKey("Allow_CopyMove_AnotherBinder") ||
                tags.get("Allow_CopyMove_AnotherBinder").equals("1");
    }

    @Override
    public boolean hasShareOption() {
        return tags == null || !tags.containsKey("Show_Share") ||
                tags.get("Show_Share").equals("1");
    }

    @Override
    public boolean hasAddFile() {
        return tags == null || !tags.containsKey("Show_Add_File") ||
                tags.get("Show_Add_File").equals("1");
    }

    /**
     * Combines the Show_Todo tag test with the public-chat check, so a public chat gets false even
     * when the tag is "1".
     */
    @Override
    public boolean hasTodo() {
        // todo is not supported in public binder.
        return (tags == null || !tags.containsKey("Show_Todo") ||
                tags.get("Show_Todo").equals("1")) && !binder.isOrgPublicBinder();
    }

    @Override
    public boolean canWrite() {
        if (binderInteractor != null) {
            return binderInteractor.canWrite();
        }

        return false;
    }

    /**
     * Returns true only when the user can write and the feed has a first page; BinderPageUtil then
     * decides for that page. It is false before initialize.
     */
    @Override
    public boolean canAnnotate(BinderFeed feed) {
        if (binder == null) {
            return false;
        }
        if (canWrite()) {
            BinderPage firstPage = feed.getFirstPage();
            if (firstPage != null) {
                return BinderPageUtil.isAnnotationAvailable(firstPage);
            }
        }
        return false;
    }

    @Override
    public String getBinderId() {
        if (binder != null) {
            return binder.getBinderId();
        }
        return null;
    }

    @Override
    public boolean isPublicConversation() {
        return binder != null && binder.isOrgPublicBinder();
    }

    /**
     * True for the chat owner, or for a delegate either as a chat member or as a team member.
     */
    @Override
    public boolean isDelegateOrOwner() {
        if ((binder != null) && binder.isOwner()) {
            return true;
        }
        if (binderObject != null) {
            return (binderObject.getMyselfInBinder() != null && binderObject.getMyselfInBinder().isDelegate()) ||
                    (binderObject.getMyselfInTeam() != null && binderObject.getMyselfInTeam().isDelegate());
        }
        return false;
    }

    @Override
    public boolean isExternal() {
        if (binder != null) {
            return binder.isExternal();
        }

        return false;
    }

    @Override
    public boolean isOwner() {
        if (binder != null) {
            return binder.isOwner();
        }
        return false;
    }

    /**
     * Picks the set by access type: 300 gives the owner set, 200 the editor set, and any other
     * value the viewer set. The result is null until fetchBinderMemberPrivileges has stored that
     * set, and null when binderObject is absent.
     */
    @Override
    public BinderMemberPrivileges getBinderMemberPrivileges() {
        if (binderObject != null) {
            if (binderObject.getAccessType() == 300) {
                return ownerPrivileges;
            }else if (binderObject.getAccessType() == 200) {
                return editorPrivileges;
            }
            return viewerPrivileges;
        }
        return null;
    }

    @Override
    public void requestBinderEmailAddress() {
        if (binderInteractor != null) {
            String binderEmail = binderInteractor.getBinderEmail();
            if (mView != null) {
                mView.showBinderEmail(binderEmail);
            }
        }
    }

    @Override
    public void sendTypeIndication() {
        if (binderInteractor != null) {
            binderInteractor.sendTypingIndication(new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void o) {
                }

                @Override
                public void onError(int errorCode, String errorMsg) {

                }
            });
        }
    }

    @Override
    public void sendVoiceMessage(final BinderFeed feed, String data, long duration,String lang) {
        if (feedsInteractor != null) {
            feedsInteractor.sendVoiceMessage(feed, data, duration,lang, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.d(TAG, "sendVoiceMessage success");
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "sendVoiceMessage errorCode = {}, message = {}", errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * Creates a link file in the given folder with a one-off import interactor. Success is not
     * reported to the view, and errors are only logged.
     */
    @Override
    public void createUrlFile(String url, BinderFolder folder, String name) {
        FileImportInteractor interactor = new FileImportInteractorImpl();
        interactor.init(binderObject);
        interactor.createUrlFile(folder, url, name, false, new Interactor.Callback<BinderFile>() {
            @Override
            public void onCompleted(BinderFile binderFile) {

            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "createUrlFile errorCode = {}, message = {}", errorCode, errorMsg);
            }
        });
    }

    /**
     * Hands local file paths to whatever listens for upload events, tagged as coming from CHAT.
     * Nothing is posted for a null or empty list.
     */
    public void uploadFiles(List<String> files) {
        if (files != null && files.size() > 0) {
            ActionEvent event = new ActionEvent(null, ActionEvent.ACTION_ON_UPLOAD_RESOURCE);
            Bundle bundle = new Bundle();
            bundle.putString("REQUEST_FROM", "CHAT");
            event.setArguments(bundle);
            event.setTag(files);
            BusProvider.getInstance().post(event);
        }
    }

    @Override
    public void createBinderTodoWithMessage(String content, List<String> ids) {
        createTodo(content, null, ids);
    }

    @Override
    public void createTodo(String content, String dueDate, List<String> ids) {
        if (feedsInteractor != null) {
            feedsInteractor.createTodo(content, dueDate, ids, new Interactor.Callback<BinderTodo>() {
                @Override
                public void onCompleted(BinderTodo task) {
                }

                @Override
                public void onError(int code, String msg) {
                    Log.e(TAG, "createTodo errorCode = {}, message = {}", code, msg);
                }
            });
        }
    }

    @Override
    public void addToDoWithFeedResource(BinderFeed feed, String content, List<String> ids) {
        final List<EntityBase> references = new ArrayList<>();
        BinderResource resource = feed.getResource();
        if (resource != null) {
            BinderFile file = resource.getFile();
            if (file != null) {
                references.add(file);
            }
        }
        if (references.isEmpty()) {
            BinderPage firstPage = feed.getFirstPage();
            if (firstPage != null) {
                references.add(firstPage);
            }
        }
        if (references.isEmpty()) {
            Log.e(TAG, "addToDoWithFeedResource: Can not create todo if without resource.");
            return;
        }
        if (feedsInteractor != null) {
            feedsInteractor.createTodo(content, null, ids, new Interactor.Callback<BinderTodo>() {
                @Override
                public void onCompleted(BinderTodo todo) {
                    final TodoProfileInteractor todoProfileInteractor = new TodoProfileInteractorImpl();
                    todoProfileInteractor.init(todo, null);
                    todoProfileInteractor.createReferences(references, new Interactor.Callback<Void>() {
                        @Override
                        public void onCompleted(Void response) {
                            Log.i(TAG, "onCompleted called with: response = {}", response);
                            todoProfileInteractor.cleanup();
                        }

                        @Override
                        public void onError(int errorCode, String errorMsg) {
                            Log.e(TAG, "onError called with: errorCode = {}, message = {}", errorCode, errorMsg);
                            todoProfileInteractor.cleanup();
                        }
                    });
                }

                @Override
                public void onError(int code, String msg) {
                    Log.e(TAG, "createTodo errorCode = {}, message = {}", code, msg);
                }
            });
        }
    }

    /**
     * Runs the text through each BBCode filter entry, using the keys as regular expressions in
     * replaceAll. The unfiltered text is sent along only when filtering changed it; otherwise null
     * is sent.
     */
    @Override
    public void createCommentOffline(String contentText, String docTitle, long dueTime,String dueTimezoneId, List<String> commentLabelUsers) {
        if (feedsInteractor != null) {
            String contentFilter = contentText;
            // Apply the BBCode filter map
            for (Map.Entry<String, String> entry : BBCodeMaps.getFilterMap().entrySet()) {
                contentFilter = contentFilter.replaceAll(entry.getKey().toString(),entry.getValue().toString());
            }

            String originalText = contentFilter.equals(contentText) ? null : contentText;

            feedsInteractor.sendTextMessage(contentFilter, originalText, commentLabelUsers, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void data) {

                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "sendTextMessage errorCode = {}, message = {}", errorCode, errorMsg);
                }
            });
        }
    }

    @Override
    public void updateCommentOffline(BinderFeed feed, String content, List<String> commentLabelUsers) {
        if (feedsInteractor != null) {
            String contentFilter = content;
            // Apply the BBCode filter map
            for (Map.Entry<String, String> entry : BBCodeMaps.getFilterMap().entrySet()) {
                contentFilter = contentFilter.replaceAll(entry.getKey().toString(), entry.getValue().toString());
            }

            // Unlike createCommentOffline, an unchanged text sends an empty string rather than
            // null as the original.
            String originalText = contentFilter.equals(content) ? "" : content;

            feedsInteractor.updateTextMessage(feed, contentFilter, originalText, commentLabelUsers, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void aVoid) {
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "updateCommentOffline errorCode = {}, message = {}", errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * A position comment carries its own page; other page comments use the feed's first page. If
     * the comment or page is absent, the call ends. The one-off interactor is cleaned up in either
     * outcome.
     */
    @Override
    public void updatePageComment(BinderFeed feed, String content, List<String> commentLabelUsers) {
        if (feed == null) {
            return;
        }

        BinderComment pageComment = null;
        BinderPage page = null;
        if (feed.isPositionCommentFeed()) {
            pageComment = feed.getPositionComment();
            page = pageComment.getPage();
        } else {
            pageComment = feed.getPageComment();
            page = feed.getFirstPage();
        }
        if (pageComment == null || page == null) {
            return;
        }

        final PageProfileInteractor pageProfileInteractor = new PageProfileInteractorImpl();
        pageProfileInteractor.init(page, null);
        pageProfileInteractor.updateComment(pageComment, content, commentLabelUsers, new Interactor.Callback<Void>() {

            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "PAGE updateComment(), completed.");
                if (pageProfileInteractor != null) {
                    pageProfileInteractor.cleanup();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "PAGE updateComment(), errorCode={}, message={}", errorCode, errorMsg);
                if (pageProfileInteractor != null) {
                    pageProfileInteractor.cleanup();
                }
            }
        });
    }

    @Override
    public void updateTodoComment(BinderFeed feed, String text, List<String> labelUsers) {
        if (feed == null) {
            return;
        }

        BinderTodo todo = feed.getTodo();
        if (todo == null || todo.isDeleted()) {
            return;
        }

        final TodoProfileInteractor todoProfileInteractor = new TodoProfileInteractorImpl();
        todoProfileInteractor.init(todo, null);
        todoProfileInteractor.updateComment(feed.getTodoComment(), text, labelUsers,
                new Interactor.Callback<Void>() {
                    @Override
                    public void onCompleted(Void response) {
                        Log.i(TAG, "Todo updateTodoComment(), completed.");
                        if (todoProfileInteractor != null) {
                            todoProfileInteractor.cleanup();
                        }
                    }

                    @Override
                    public void onError(int errorCode, String errorMsg) {
                        Log.e(TAG, "Todo updateTodoComment(), errorCode={}, message={}", errorCode, errorMsg);
                        if (todoProfileInteractor != null) {
                            todoProfileInteractor.cleanup();
                        }
                    }
                });
    }

    /**
     * Gathers the files behind the flow reference, taking a page's file when the entity is a page,
     * and deletes them with a one-off interactor. Entities of any other type are skipped.
     */
    @Override
    public void deleteFlowAttachment(BinderFeed feed) {
        if (feed == null) {
            return;
        }

        BinderFlow flow = feed.getFlow();
        if (flow == null) {
            return;
        }

        FlowReference reference = feed.getFlowReference();
        if (reference == null) {
            return;
        }

        List<EntityBase> entities = reference.getFiles();
        List<BinderFile> files = new ArrayList<>();
        for (EntityBase entity : entities) {
            if (entity instanceof BinderFile) {
                BinderFile file = (BinderFile) entity;
                files.add(file);
            } else if (entity instanceof BinderPage) {
                BinderPage page = (BinderPage) entity;
                BinderFile file = page.getFile();
                if (file != null) {
                    files.add(file);
                }
            }
        }

        final BinderFileFolderInteractor fileInteractor = new BinderFileFolderInteractorImpl();
        fileInteractor.init(binderInteractor.getBinder(), null, null);
        fileInteractor.deleteFiles(files, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                fileInteractor.cleanup();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "deleteFiles(), errorCode={}, message={}", errorCode, errorMsg);
                fileInteractor.cleanup();
            }
        });
    }

    @Override
    public void deleteTodoAttachment(BinderFeed feed) {
        if (feed == null) {
            return;
        }

        BinderTodo todo = feed.getTodo();
        if (todo == null || todo.isDeleted()) {
            return;
        }

        BinderReference todoReference = feed.getTodoReference();
        if (null == todoReference || todoReference.isDeleted()) {
            return;
        }

        List<EntityBase> entities = todoReference.getFiles();
        List<BinderFile> files = new ArrayList<>();
        for (EntityBase entity : entities) {
            if (entity instanceof BinderFile) {
                BinderFile file = (BinderFile) entity;
                files.add(file);
            } else if (entity instanceof BinderPage) {
                BinderPage page = (BinderPage) entity;
                BinderFile file = page.getFile();
                if (file != null) {
                    files.add(file);
                }
            }
        }

        final BinderFileFolderInteractor fileInteractor = new BinderFileFolderInteractorImpl();
        fileInteractor.init(binderInteractor.getBinder(), null, null);
        fileInteractor.deleteFiles(files, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                fileInteractor.cleanup();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "deleteFiles(), errorCode={}, message={}", errorCode, errorMsg);
                fileInteractor.cleanup();
            }
        });
    }

    @Override
    public void deleteTodoComment(BinderFeed feed) {
        if (feed == null) {
            return;
        }

        BinderTodo todo = feed.getTodo();
        if (todo == null || todo.isDeleted()) {
            return;
        }

        final TodoProfileInteractor todoProfileInteractor = new TodoProfileInteractorImpl();
        todoProfileInteractor.init(todo, null);
        todoProfileInteractor.deleteComment(feed.getTodoComment(), new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "Todo deleteComment(), completed.");
                if (todoProfileInteractor != null) {
                    todoProfileInteractor.cleanup();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "Todo deleteComment(), errorCode={}, message={}", errorCode, errorMsg);
                if (todoProfileInteractor != null) {
                    todoProfileInteractor.cleanup();
                }
            }
        });
    }

    /**
     * Deletes the feed's flow through binderInteractor; the outcome is only logged.
     */
    @Override
    public void deletePureTodo(BinderFeed feed) {
        if (feed == null) {
            return;
        }
        BinderFlow flow = feed.getFlow();
        if (flow == null) {
            return;
        }
        if (binderInteractor != null) {
            binderInteractor.deleteTodo(flow, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void data) {
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "deletePureTodo errorCode = {}, message = {}", errorCode, errorMsg);
                }
            });
        }
    }

    @Override
    public void deletePageComment(BinderFeed feed) {
        if (feed == null) {
            return;
        }

        BinderComment pageComment = null;
        BinderPage page = null;
        if (feed.isPositionCommentFeed()) {
            pageComment = feed.getPositionComment();
            page = pageComment.getPage();
        } else {
            pageComment = feed.getPageComment();
            page = feed.getFirstPage();
        }
        if (pageComment == null || page == null) {
            return;
        }

        final PageProfileInteractor pageInteractor = new PageProfileInteractorImpl();
        pageInteractor.init(page, null);

        pageInteractor.deleteComment(pageComment, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void data) {
                Log.i(TAG, "PAGE deleteComment(), completed.");
                if (pageInteractor != null) {
                    pageInteractor.cleanup();
                }
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "PAGE deleteComment(), errorCode={}, message={}", errorCode, errorMsg);
                if (pageInteractor != null) {
                    pageInteractor.cleanup();
                }
            }
        });
    }

    /**
     * Replies within a flow are deleted through the feeds interactor. Other flow comments go
     * through a one-off flow interactor that is cleaned up afterwards.
     */
    @Override
    public void deleteFlowComment(BinderFeed feed) {
        if (feed == null) {
            return;
        }

        if (feed.isFlowReply()) {
            BinderComment comment = BinderFeedUtil.getComment(feed);
            feedsInteractor.deleteComment(comment, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "deleteComment errorCode = {}, message = {}", errorCode, errorMsg);
                }
            });
        } else {
            BinderFlow flow = feed.getFlow();
            if (flow == null) {
                return;
            }

            BinderComment comment = feed.getFlowComment();
            if (comment == null) {
                return;
            }

            final BinderFlowInteractor flowInteractor = new BinderFlowInteractorImpl();
            flowInteractor.init(flow, null, null, null, null);
            flowInteractor.deleteTextMessage(comment, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    flowInteractor.cleanup();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "deleteFlowComment errorCode = {}, message = {}", errorCode, errorMsg);
                    flowInteractor.cleanup();
                }
            });
        }
    }

    @Override
    public void deleteSignatureFile(BinderFeed feed) {
        if (feed == null) {
            return;
        }

        SignatureFile signatureFile = feed.getSignatureFile();
        if (binderInteractor != null) {
            binderInteractor.deleteSignatureFile(signatureFile, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void data) {
                    Log.i(TAG, "deleteSignatureFile(), completed.");
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "deleteSignatureFile(), errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    @Override
    public void deleteFeed(BinderFeed feed, boolean deleteFile) {
        if (feed == null) {
            return;
        }
        if (feedsInteractor != null) {
            feedsInteractor.deleteFeed(feed, deleteFile, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void result) {
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "deleteFeed errorCode = {}, message = {}", errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * Files are deleted along with the feed only when the feed names a non-empty resource.
     */
    @Override
    public void deletePageFeed(BinderFeed feed) {
        if (feed == null) {
            return;
        }

        final String resourceName = feed.getResourceName();
        if (resourceName != null && resourceName.length() > 0) {
            deleteFeed(feed, true);
        } else {
            deleteFeed(feed, false);
        }
    }

    /**
     * Names the owner, or uses an empty name when none is known, and formats the feed's timestamp
     * as a date with the year.
     */
    @Override
    public String getBinderDescription(BinderFeed feed) {
        String userName = null;
        if (binderObject.getOwner() != null) {
            userName = binderObject.getOwner().getName();
        }
        String date = DateUtils.formatDateTime(ApplicationDelegate.getInstance().getApplication(),
                feed.getTimestamp(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        return ApplicationDelegate.getString(R.string.This_conversation_was_initiated_by, TextUtils.isEmpty(userName) ? "" : userName, date);
    }

    /**
     * Maps the feed type to its display sentence, filling in the actor, affected users, chat title
     * or file names as each string needs. text starts as "", so unlisted types return "". The
     * 200/201 branch returns null when the sub-type is not 6.
     */
    @Override
    public String getFeedContentText(BinderFeed feed) {
        String userName = BinderFeedUtil.getActorName(feed);
        String text = "";

        int action = feed.getType();
        switch (action) {
            case 200:
            case 201:
                int subType = BinderFeedUtil.getFeedPageCreateSubType(feed);
                if (subType == 6) {
                    BinderResource resource = feed.getResource();
                    if (resource != null && !TextUtils.isEmpty(resource.getName())) {
                        text = ApplicationDelegate.getString(R.string.failed_to_generate_preview_pages, resource.getName());
                    } else {
                        text = ApplicationDelegate.getString(R.string.failed_to_generate_preview_page_for_this_file);
                    }
                } else {
                    text = null;
                }
                break;
            case 101:
                text = ApplicationDelegate.getString(R.string.renamed_this_binder_to, userName);
                break;
            case 100:
                text = ApplicationDelegate.getString(R.string.user_started_this_conversation, userName);
                break;
            case 501:
                text = ApplicationDelegate.getString(R.string.Msg_Leave_Binder, userName, BinderUtil.getDisplayTitle(binder));
                break;
            case 500: {
                    UserObject actor = feed.getActor();
                    UserObject user = feed.getEffectedUser();
                    // The join text is used when the actor or affected user is absent or both are
                    // the same user. A login type of 100 switches to the bot wording.
                    if (actor == null || user == null || com.belrazo.binder.ui.util.StringUtils.equals(actor.getUserId(), user.getUserId())) {
                        text = ApplicationDelegate.getString(R.string.joined, userName);
                    } else {
                        if (user.getLoginType() == 100) {
                            text = ApplicationDelegate.getString(R.string.Msg_Add_Bot, userName, BinderFeedUtil.getEffectUserName(feed));
                        } else {
                            String effectedUsers = com.belrazo.binder.ui.util.StringUtils.join(BinderFeedUtil.getEffectedUsersWithFullName(feed), ", ");
                            text = ApplicationDelegate.getString(R.string.Msg_Invite_Binder_Member, userName, effectedUsers);
                        }
                    }
                }
                break;
            case 502: {
                    String effectedUsers = com.belrazo.binder.ui.util.StringUtils.join(BinderFeedUtil.getEffectedUsersWithFullName(feed), ", ");
                    UserObject user = feed.getEffectedUser();
                    if (user != null && user.getLoginType() == 100) {
                        text = ApplicationDelegate.getString(R.string.Msg_Add_Bot, userName, effectedUsers);
                    } else {
                        // Without any named users, the generic member string fills the slot.
                        if (TextUtils.isEmpty(effectedUsers)) {
                            effectedUsers = ApplicationDelegate.getString(R.string.Member);
                        }
                        text = ApplicationDelegate.getString(R.string.Msg_Invite_Binder_Member, userName, effectedUsers);
                    }
                }
                break;
            case 503:
                text = ApplicationDelegate.getString(R.string.declined_to_join, userName);
                break;
            case 250:
                List<BinderFile> files = feed.getFiles();
                List<String> names = new ArrayList<>();
                for (BinderFile file : files) {
                    names.add(file.getName());
                }
                // File names are joined with " , ", so files a and b give "a , b".
                String join = StringUtil.join(names, " , ");

                text = ApplicationDelegate.getString(R.string.feed_pages_delete, userName, join);
                break;
            case 240:
                // More than one page uses the count form; zero or one uses the single-page text.
                if (feed.getPageCount() > 1) {
                    text = ApplicationDelegate.getString(R.string.viewed_pages, feed.getPageCount());
                } else {
                    text = ApplicationDelegate.getString(R.string.viewed_a_page);
                }
                break;
            case 506:
                BinderMember members = feed.getEffectedUser();
                if (members != null) {
                    // Role text follows the affected member. A viewer gets the viewer text; an
                    // editor gets the delegate or plain editor text; anyone else, or no member,
                    // gets the generic text.
                    if (members.isViewer()) {
                        text = ApplicationDelegate.getString(R.string.x_changed_role_to_viewer, userName, BinderFeedUtil.getEffectUserName(feed));
                    } else if (members.isEditor()) {
                        if (members.isDelegate()) {
                            text = ApplicationDelegate.getString(R.string.x_changed_role_to_delegate, userName, BinderFeedUtil.getEffectUserName(feed));
                        } else {
                            text = ApplicationDelegate.getString(R.string.x_changed_role_to_editor, userName, BinderFeedUtil.getEffectUserName(feed));
                        }
                    } else {
                        text = ApplicationDelegate.getString(R.string.x_changed_role, userName, BinderFeedUtil.getEffectUserName(feed));
                    }
                } else {
                    text = ApplicationDelegate.getString(R.string.x_changed_role, userName, BinderFeedUtil.getEffectUserName(feed));
                }

                break;
            case 1100:
                String effectedUsers = com.belrazo.binder.ui.util.StringUtils.join(BinderFeedUtil.getEffectedUsersWithFullName(feed), ", ");
                BinderMember delegate = feed.getDelegate();
                String delegateName = null;
                if (delegate != null) {
                    delegateName = UserNameUtil.getActorFullName(delegate);
                }
                delegateName = com.belrazo.binder.ui.util.StringUtils.isEmpty(delegateName) ? "" : delegateName;
                // Statuses 10, 20 and 30 choose the waiting, approved and rejected strings; any
                // other status leaves the text empty. The delegate name is blank when there is no
                // delegate.
                switch (feed.getStatus()) {
                    case 10:
                        text = ApplicationDelegate.getString(R.string.FR_invite_waiting_approval, userName, effectedUsers, BinderUtil.getDisplayTitle(binder));
                        break;
                    case 20:
                        text = ApplicationDelegate.getString(R.string.FR_invite_approved, userName, effectedUsers, BinderUtil.getDisplayTitle(binder), delegateName);
                        break;
                    case 30:
                        text = ApplicationDelegate.getString(R.string.FR_invite_rejected, userName, effectedUsers, BinderUtil.getDisplayTitle(binder), delegateName);
                        break;
                    default:
                        break;
                }
                break;
            case 504:
            case 505:
                UserObject user = feed.getEffectedUser();
                if (user != null && user.getLoginType() == 100) {
                    text = ApplicationDelegate.getString(R.string.feed_relationship_remove_bot, userName, BinderFeedUtil.getEffectUserName(feed));
                } else {
                    text = ApplicationDelegate.getString(R.string.feed_relationship_remove, userName, BinderFeedUtil.getEffectUserName(feed));
                }
                break;
            case 1110:
                String effectedUsers2 = com.belrazo.binder.ui.util.StringUtils.join(BinderFeedUtil.getEffectedUsersWithFullName(feed), ", ");
                BinderMember delegate2 = feed.getDelegate();
                String delegateName2 = null;
                if (delegate2 != null) {
                    delegateName2 = UserNameUtil.getActorFullName(delegate2);
                }
                delegateName2 = com.belrazo.binder.ui.util.StringUtils.isEmpty(delegateName2) ? "" : delegateName2;
                switch (feed.getStatus()) {
                    case 10:
                        text = ApplicationDelegate.getString(R.string.FR_remove_waiting_approval, userName, effectedUsers2, BinderUtil.getDisplayTitle(binder));
                        break;
                    case 20:
                        text = ApplicationDelegate.getString(R.string.FR_remove_approved, userName, effectedUsers2, BinderUtil.getDisplayTitle(binder), delegateName2);
                        break;
                    case 30:
                        text = ApplicationDelegate.getString(R.string.FR_remove_rejected, userName, effectedUsers2, BinderUtil.getDisplayTitle(binder), delegateName2);
                        break;
                    default:
                        break;
                }
                break;
            case 1210:
                UserObject botUser1 = feed.getBotUser();
                if (botUser1 != null && botUser1.getLoginType() == 100) {
                    text = ApplicationDelegate.getString(R.string.feed_bot_create, userName);
                } else {
                    text = ApplicationDelegate.getString(R.string.feed_integration_create, userName);
                }
                break;
            case 1211:
                UserObject botUser2 = feed.getBotUser();
                if (botUser2 != null && botUser2.getLoginType() == 100) {
                    text = ApplicationDelegate.getString(R.string.feed_bot_delete, userName);
                } else {
                    text = ApplicationDelegate.getString(R.string.feed_integration_delete, userName);
                }
                break;
            case 701:
                String renamedFolderTo = feed.getFolderName();
                text = ApplicationDelegate.getString(R.string.renamed_a_folder_to, userName, renamedFolderTo);

                break;
            case 703:
                String deletedFolderName = feed.getFolderName();
                text = ApplicationDelegate.getString(R.string.deleted_a_folder_, deletedFolderName);
                break;
            case 700:
                String createdFolderName = feed.getFolderName();
                text = ApplicationDelegate.getString(R.string.created_a_folder_, userName, createdFolderName);
                break;
            case 270:
                String fileNameTo = feed.getFeedFileName();
                text = ApplicationDelegate.getString(R.string.renamed_a_file_, userName, fileNameTo);
                break;
            case 272:
                String movedFileName = feed.getFileName();
                if (!TextUtils.isEmpty(movedFileName)) {
                    text = ApplicationDelegate.getString(R.string.moved_a_file_, movedFileName);
                } else {
                    text = ApplicationDelegate.getString(R.string.moved_a_file);
                }
                break;
            case 1201:
                String fileName = SignUtils.getSignatureFileName(feed);
                text = ApplicationDelegate.getString(R.string.deleted, userName, fileName);
                break;
            case 1202:

                String signatureFileName = feed.getFeedSignatureFileName();
                text = ApplicationDelegate.getString(R.string.x_renamed_a_file_, userName, signatureFileName);
                break;
            case 104:
                // The recall flag chooses between the recall and the delete wording.
                if (Flaggr.getInstance().isEnabled(R.bool.enable_recall)) {
                    text = ApplicationDelegate.getString(R.string.recalled_a_message, userName);
                } else {
                    text = ApplicationDelegate.getString(R.string.deleted_a_message_, userName);
                }
                break;
            case 606:
                BinderReference todoReference = feed.getTodoReference();
                String todoName = BinderReferenceUtil.getFileName(todoReference);
                text = ApplicationDelegate.getString(R.string.x_removed_an_attachment_file_name, userName, todoName);
                break;
            default:
                break;
        }

        return text;
    }

    /**
     * Creates a local voice feed and tells the view to start recording into it.
     */
    @Override
    public void createVoiceMessageFeed(String data) {
        if (feedsInteractor != null) {
            BinderFeed feed = feedsInteractor.createVoiceMessageFeed(data);

            if (mView != null) {
                mView.startRecording(feed);
            }
        }
    }

    /**
     * On success the token goes to the view to open the bot link. Progress is hidden in both
     * callbacks.
     */
    @Override
    public void createWebAppToken(BinderFeed feed) {
        showProgress();
        if (feedsInteractor != null) {
            feedsInteractor.createWebAppToken(feed, new Interactor.Callback<String>() {
                @Override
                public void onCompleted(String token) {
                    hideProgress();
                    if (mView != null) {
                        mView.navigateToBotAutoLink(token);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    hideProgress();
                }
            });
        }
    }

    /**
     * Reads the three privilege sets from the owner-capability map; a key absent from the map
     * keeps the previous value. On error, fixed masks overwrite all three, even values from an
     * earlier success. The view is told in both cases.
     */
    @Override
    public void fetchBinderMemberPrivileges() {
        if (binderInteractor != null) {
            binderInteractor.fetchOwnerCap(new Interactor.Callback<Map<String, Object>>() {
                @Override
                public void onCompleted(Map<String, Object> tagsMap) {
                    if (tagsMap.containsKey("board_owner_privileges")) {
                        ownerPrivileges = (BinderMemberPrivileges) tagsMap.get("board_owner_privileges");
                    }

                    if (tagsMap.containsKey("board_editor_privileges")) {
                        editorPrivileges = (BinderMemberPrivileges) tagsMap.get("board_editor_privileges");
                    }

                    if (tagsMap.containsKey("board_viewer_privileges")) {
                        viewerPrivileges = (BinderMemberPrivileges) tagsMap.get("board_viewer_privileges");
                    }

                    if (mView != null) {
                        mView.showBinderMemberPrivileges();
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "fetchBinderMemberPrivileges errorCode = {}, message = {}", errorCode, errorMsg);

                    // fall back to default privileges
                    ownerPrivileges = new BinderMemberPrivileges(16380L);
                    editorPrivileges = new BinderMemberPrivileges(16364L);
                    viewerPrivileges = new BinderMemberPrivileges(12288L);

                    if (mView != null) {
                        mView.showBinderMemberPrivileges();
                    }
                }
            });
        }
    }

    @Override
    public void initateVoiceCall(BinderMember member) {
        BusProvider.getInstance().post(new ActionEvent(member, ActionEvent.ACTION_BINDER_INITIATE_AUDIO_CALL));
    }

    /**
     * Edits the flow comment on the feed with the same BBCode filtering as createCommentOffline.
     * Null is sent as the original when filtering changes nothing.
     */
    @Override
    public void updateFlowComment(BinderFeed feed, String text, List<String> labelUsers) {
        if (feed == null) {
            return;
        }

        BinderFlow flow = feed.getFlow();
        if (flow == null) {
            return;
        }

        BinderComment comment = feed.getFlowComment();
        final BinderFlowInteractor flowInteractor = new BinderFlowInteractorImpl();
        flowInteractor.init(flow, null, null, null, null);

        String contentFilter = text;
        // Apply the BBCode filter map
        for (Map.Entry<String, String> entry : BBCodeMaps.getFilterMap().entrySet()) {
            contentFilter = contentFilter.replaceAll(entry.getKey().toString(), entry.getValue().toString());
        }

        String originalText = contentFilter.equals(text) ? null : text;

        flowInteractor.updateTextMessage(comment, contentFilter, originalText, labelUsers, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                flowInteractor.cleanup();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "sendTextMessage errorCode = {}, message = {}", errorCode, errorMsg);
                flowInteractor.cleanup();
            }
        });
    }

    /**
     * Does nothing while a meet is in progress. Otherwise it starts the chat's scheduled meet and
     * passes the view the meet URL.
     */
    @Override
    public void startScheduledMeet(UserBinder chat) {
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            return;
        }

        showProgress();
        LiveMeetManager.getInst().startScheduledMeet(chat, null, new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String url) {
                if (mView != null) {
                    mView.navigateToMeet(url);
                }
                hideProgress();
            }

            @Override
            public void onMeetStartFailed(int errorCode, String errMsg) {
                hideProgress();
            }
        }, null);
    }

    /**
     * Joins by the chat's session key. A running meet or an empty key ends the call before any
     * progress is shown.
     */
    @Override
    public void joinMeet(UserBinder chat) {
        if (LiveMeetManager.isMeetInProgress()) {
            Log.w(TAG, "startScheduledMeet(), meet already started!");
            return;
        }

        Log.d(TAG, "joinMeet meetId {}", chat.getSessionKey());

        if (TextUtils.isEmpty(chat.getSessionKey())) {
            return;
        }

        showProgress();
        LiveMeetManager.getInst().joinMeet(chat.getSessionKey(), new LiveMeetManager.OnMeetJoinCallback() {
            @Override
            public void onMeetJoined(String meetUrl) {
                if (mView != null) {
                    mView.navigateToMeet(meetUrl);
                }
                hideProgress();
            }

            @Override
            public void onMeetJoinFailed(int errorCode, String errMsg) {
                hideProgress();
            }

            @Override
            public void onPersonalRoomJoined(LiveMeetManager.RoomStatus roomStatus) {
                //do nothing
            }
        }, null);
    }

    /**
     * Each invite delivery recounts the badge.
     */
    private void subscribePendingInvites() {
        if (feedsInteractor != null) {
            feedsInteractor.subscribePendingInvites(new Interactor.Callback<Collection<BinderFeed>>() {
                @Override
                public void onCompleted(Collection<BinderFeed> binderFeeds) {
                    Log.i(TAG, "subscribePendingInvites(), completed");
                    updatePendingInvites();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "subscribePendingInvites(), errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * Only an owner or delegate sees the count. By operator precedence the test is myself == null
     * || (!delegate && !owner), so an owner with 3 invites sees 3 and a plain member sees 0.
     */
    private void updatePendingInvites() {
        if (binderObject == null) {
            return;
        }

        BinderMember myself = binderObject.getMyselfInBinder();
        if (mView != null) {
            int count = (myself == null || !myself.isDelegate() && !myself.isOwner()) ? 0 : binderObject.getPendingInvitesCount();
            mView.showPendingInvites(count);
        }
    }

    @Override
    public boolean ownerHasDelegate() {
        return ownerHasDelegate;
    }

    @Override
    public void reloadMentionList() {
        if (binderInteractor != null) {
            binderInteractor.retrieveMembers(false, new Interactor.Callback<List<BinderMember>>() {
                @Override
                public void onCompleted(List<BinderMember> users) {
                    if (mView != null) {
                        mView.reloadBinderMembers(users);
                    }
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                }
            });
        }
    }

    @Override
    public void setCopiedFeed(BinderFeed feed) {
        mCopiedFeed = feed;
    }

    @Override
    public void setCopiedFiles(List<BinderFile> files) {
        mCopiedFiles = files;
    }

    @Override
    public void setForwardTodo(BinderTodo todo) {
        mForwardTodo = todo;
    }

    @Override
    public void setFavorite(BinderFeed feed, boolean favorite) {
        if (feedsInteractor != null) {
            showProgress();
            feedsInteractor.setFavorite(feed, favorite, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    hideProgress();
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG, "setFavorite errorCode = {}, message = {}", errorCode, errorMsg);
                    hideProgress();
                }
            });
        }
    }

    /**
     * Subscribes to the page's elements with a new interactor. It returns whatever pageElements
     * holds at that point: the new list if the callback has already run, or else an earlier value
     * or null. Each delivery replaces the shared value.
     */
    @Override
    public List<BinderPageElement> getPageElements(BinderPage page) {
        final PageProfileInteractor pageProfileInteractor = new PageProfileInteractorImpl();
        pageProfileInteractor.init(page, null);
        pageProfileInteractor.subscribeElements(new Interactor.Callback<List<BinderPageElement>>() {

            @Override
            public void onCompleted(List<BinderPageElement> elements) {
                pageElements.set(elements);
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "subscribeElements(), errorCode={}, message={}", errorCode, errorMsg);
            }
        });
        return pageElements.get();
    }

    /**
     * Factory hooks for the three long-lived interactors, called from initialize.
     */
    BinderFeedsInteractor createFeedsInteractor() {
        return new BinderFeedsInteractorImpl();
    }

    BinderInteractor createBinderInteractor() {
        return new BinderInteractorImpl();
    }

    BinderFileFolderInteractor createFileFolderInteractor() {
        return new BinderFileFolderInteractorImpl();
    }

    /**
     * Reads write access from binderInteractor to refresh the send area, then redraws the list.
     */
    private void refreshChatUI() {
        if (mView != null) {
            boolean canWrite = binderInteractor.canWrite();
            mView.refreshSendChatUI(canWrite);
            mView.notifyListDataChanged();
        }
    }

    /**
     * The current user counts as gone when no member reports isMyself. An empty member list
     * therefore also fires the delete listener.
     */
    private void checkMyselfInBinder() {
        if (binderInteractor == null) {
            return;
        }

        List<BinderMember> members = binderInteractor.getBinder().getMembers();
        boolean bleft = true;
        for (BinderMember member : members) {
            if (member.isMyself()) {
                bleft = false;
                break;
            }
        }

        if (bleft) {
            notifyChatDeleted();
        }
    }


    /**
     * Fires the host's delete listener only while a view is attached and the listener exists.
     */
    private void notifyChatDeleted() {
        if (mView != null && chatController != null && chatController.getOnChatDeleteEventListener() != null) {
           chatController.getOnChatDeleteEventListener().onEvent(null);
        }
    }

    /**
     * Returns false when the host has set no add-files listener. Otherwise binderObject is
     * registered as the upload target and true reports the click as handled.
     */
    @Override
    public boolean handleAddButtonClick() {
        if (binder == null || chatController == null || chatController.getAddFilesActionListener() == null) {
            return false;
        }

        MXUICustomizer.setResourceUploader(binderObject, null);
        return true;
    }

    /**
     * Wraps the member as a UserImpl for the host's avatar listener. It returns false when the
     * member, chat, controller or listener is absent.
     */
    @Override
    public boolean handleUserProfile(BinderMember member) {
        if (member == null || binder == null || chatController == null ||
                chatController.getMemberAvatarClickedActionListener() == null) {
            return false;
        }

        chatController.getMemberAvatarClickedActionListener().onAction(null, new UserImpl(member));
        return true;
    }

    /**
     * ShareData carries the document id and download URL to the host's share listener.
     */
    @Override
    public boolean handleShareResource(String documentId, String description, String downloadUrl) {
        if (binder == null || chatController == null || chatController.getShareActionListener() == null) {
            return false;
        }

        chatController.getShareActionListener().onAction(null, new ShareData(documentId, downloadUrl));
        return true;
    }

    /**
     * Returns true only when a share callback is registered in MXUICustomizer.
     */
    @Override
    public boolean handleShareResourceFailed(int errorCode, String errorMessage) {
        ShareResourceCallback callback = MXUICustomizer.getShareResourceCallback();
        if (callback != null) {
            callback.shareResourceFailed(errorCode, errorMessage);
            return true;
        }

        return false;
    }

    /**
     * Counts files with sign status 20 whose current signee is the user, and shows that count,
     * zero included.
     */
    private void updatePendingSignatures() {
        List<SignatureFile> pendingSignatures = new ArrayList<>();
        for (SignatureFile signatureFile : signatureFiles) {
            if (signatureFile.getSignStatus() == 20 &&
                    signatureFile.getCurrentSignee() != null &&
                    signatureFile.getCurrentSignee().getActor().isMyself()) {
                pendingSignatures.add(signatureFile);
            }
        }
        if (pendingSignatures.size() > 0) {
            mView.showPendingDocuments(pendingSignatures.size());
        } else {
            mView.showPendingDocuments(0);
        }
    }

    /**
     * Counts non-null transactions assigned to the user; a null list shows zero.
     */
    private void updatePendingTransactions() {
        List<BinderTransaction> pendingTransactions = new ArrayList<>();
        if (transactions != null) {
            for (BinderTransaction transaction : transactions) {
                if (transaction != null && transaction.isAssignedToMe()) {
                    pendingTransactions.add(transaction);
                }
            }
        }
        if (pendingTransactions.size() > 0) {
            mView.showPendingTransactions(pendingTransactions.size());
        } else {
            mView.showPendingTransactions(0);
        }
    }
    /**
     * True for the same instance or for the same chat according to BinderUtil. Null is never the
     * current chat.
     */
    private boolean isCurrentBinder(UserBinder otherBinder) {
        if (otherBinder != null) {
            if (otherBinder == binder) {
                return true;
            } else {
                return BinderUtil.isSameUserBinder(binder, otherBinder);
            }
        }

        return false;
    }

    @Override
    public void setFlowBookmark(BinderFlow flow, boolean bookmarked) {
        if (flow == null) {
            return;
        }

        final BinderFlowInteractor flowInteractor = new BinderFlowInteractorImpl();
        flowInteractor.init(flow, null, null, null, null);
        flowInteractor.setBookmarked(bookmarked, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                flowInteractor.cleanup();
            }

            @Override
            public void onError(int errorCode, String errorMsg) {
                Log.e(TAG, "setBookmark errorCode = {}, message = {}", errorCode, errorMsg);
                flowInteractor.cleanup();
            }
        });
    }

    /**
     * Reads the _display_name column of the first row. It returns "" when there is no row or no
     * such column, and closes the cursor in all cases.
     */
    private String getDisplayName(ContentResolver cr, Uri contentUri) {
        Cursor cursor = cr.query(contentUri, null, null, null, null);
        String value = "";
        try {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("_display_name");
                if (index != -1) {
                    value = cursor.getString(index);
                }

            }
        } catch (Exception excep) {
            excep.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return value;
    }
    /**
     * Uploads items shared into the app, but only when the chat passed in is the one the app
     * opened them for. Links become URL files, other web URLs become text messages, file URIs are
     * used by path, and content URIs are copied into the cache folder first. After a matching run
     * the pending URIs are cleared, even if some items failed.
     */
    @Override
    public void uploadOpenInFiles(UserBinder binder) {
        if (binder == null){
            return;
        }
        UserBinder openedBinder = ApplicationDelegate.getInstance().getOpenedBinder();
        List<Uri> uriList = ApplicationDelegate.getInstance().getOpenInUris();
        if (uriList != null && !uriList.isEmpty() &&
                openedBinder != null && BinderUtil.isSameUserBinder(binder, openedBinder)){
            List<String> files = new ArrayList<>();
            ContentResolver cr = ApplicationDelegate.getContentResolver();
            if (cr != null){
                for (Uri uri : uriList){

                    // The weblink check runs first, so a URI that matches both rules becomes a URL
                    // file, not a message.
                    if (StringUtils.isWeblink(uri.toString())){
                        createUrlFile(uri.toString(), null, uri.toString());
                        continue;
                    }else if (Patterns.WEB_URL.matcher(uri.toString()).matches()) {
                        createCommentOffline(uri.toString(), null, 0L, null, null);
                        continue;
                    }

                    String filePath = null;
                    if (uri.getScheme().equals("file")){
                        filePath = uri.getPath();
                    }else{
                        try{
                            // Only the last path segment of the display name is kept.
                            String fileName = getDisplayName(cr, uri);
                            if (!TextUtils.isEmpty(fileName)) {
                                fileName = new File(fileName).getName();
                            }
                            File tempFile = null;
                            File tempFolder = ApplicationDelegate.getContext().getCacheDir();
                            if(!TextUtils.isEmpty(fileName)) {
                                File candidate = new File(tempFolder,fileName);
                                // The display name is used only if its canonical parent is exactly
                                // the cache folder. A name such as ".." resolves outside it and
                                // falls back to a temp file named share*.ext, with the extension
                                // taken from the URI's MIME type.
                                if (tempFolder.getCanonicalFile().equals(candidate.getCanonicalFile().getParentFile())) {
                                    tempFile = candidate;
                                }
                            }
                            if (tempFile == null) {
                                tempFile = File.createTempFile("share",
                                        "." + MimeTypeMap.getSingleton().getExtensionFromMimeType(cr.getType(uri)),
                                        tempFolder);
                            }
                            // The whole stream is copied into the temp file. An IOException skips
                            // this URI and leaves filePath null, so nothing is added for it.
                            FileUtils.copyInputStreamToFile(cr.openInputStream(uri), tempFile);
                            filePath = tempFile.getAbsolutePath();
                        }catch (IOException e){
                            Log.e(TAG, "Error when create temp file", e);
                        }
                    }
                    if(!TextUtils.isEmpty(filePath)){
                        files.add(filePath);
                    }
                }
            }
            if (!files.isEmpty()){
                uploadFiles(files);
            }
            ApplicationDelegate.getInstance().setOpenInUris(null);
        }
    }

    /**
     * Shows progress, then starts a BotPostBackTask with the button data and the view.
     */
    @Override
    public void botPostBack(BinderFeed feed, String title, String action, String args, String url) {
        showProgress();
        new BotPostBackTask(feed, title, action, args, url, mView).execute();
    }

    @Override
    public void cancelUploading(BinderFeed feed){
        if (feedsInteractor != null) {
            feedsInteractor.cancelUploadingFeed(feed, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void data) {
                    Log.d(TAG, "cancelUploading(), success!");
                }

                @Override
                public void onError(int errorCode, String errorMsg) {
                    Log.e(TAG,"cancelUploading(), errorCode={}, message={}", errorCode, errorMsg);
                }
            });
        }
    }

    /**
     * Resolves a meeting recording in another chat. It owns its own interactor: it loads the chat,
     * finds the resource by sequence, fetches the resource's public URLs, and then cleans itself
     * up.
     */
    private class MeetRecordUrlFetcher {

        private final BinderInteractor interactor;
        private final BinderFeed feed;
        private final long sequence;
        /**
         * Set on the first lookup so that the second of the two callbacks does nothing.
         */
        private boolean fetched;


        /**
         * A private interactor loads the target chat so the meeting recording can be looked up by
         * sequence. Whichever of load success and up-to-date comes first starts the lookup.
         */
        MeetRecordUrlFetcher(BinderFeed feed, final long sequence) {
            this.feed = feed;
            this.sequence = sequence;
            interactor = new BinderInteractorImpl();
            interactor.init(new BinderInteractor.OnBinderCallback() {
                @Override
                public void onBinderLoadSuccess(boolean upToDate) {
                    fetchMeetRecordUrl();
                }

                @Override
                public void onBinderLoadFailed(int errorCode, String errorMsg) {

                }

                @Override
                public void onBinderMemberTyping(BinderMember member, long timestamp) {

                }

                @Override
                public void onBinderMembersCreated(List<BinderMember> members) {

                }

                @Override
                public void onBinderMembersUpdated(List<BinderMember> members) {

                }

                @Override
                public void onBinderMembersDeleted(List<BinderMember> members) {

                }

                @Override
                public void onBinderUpToDate() {
                    fetchMeetRecordUrl();
                }

                @Override
                public void onBinderUpToDateFailed(int errorCode, String errorMsg) {

                }

                @Override
                public void onBinderLoadError(int errorCode, String errorMsg) {

                }

                @Override
                public void onUserEnterBinder(BinderInteractor.ReadStatus readStatus) {

                }

                @Override
                public void onBinderUpdated() {

                }

                @Override
                public void onBinderDeleted() {

                }

                @Override
                public void onBinderThumbnailUpdated() {

                }
            });
        }

        /**
         * Called at every end of the lookup: no resource found, success or failure.
         */
        private void release() {
            interactor.cleanup();
        }

        private void loadBinder(final UserBinder binder) {
            interactor.load(binder, null);
        }

        /**
         * A recording that cannot be found ends quietly: the interactor is released and the view
         * is not told.
         */
        private void fetchMeetRecordUrl() {
            if (fetched) {
                return;
            }
            fetched = true;
            final BinderResource binderResource = interactor.getMeetRecordResource(sequence);
            if(null == binderResource) {
                release();
                return;
            }
            // Progress is the presenter's own. The URLs go to the same view callbacks that
            // fetchPublicViewUrlForShare uses.
            showProgress();
            interactor.fetchPublicViewUrl(binderResource, new OnRequestPublicViewUrlCallback() {
                @Override
                public void onRequestPublicViewUrlSuccess(String viewUrl, String pictureUrl, String downloadUrl) {
                    Log.d(TAG, "fetchPublicViewUrlForShare viewUrl {} pictureUrl {} downloadUrl {}",
                            viewUrl, pictureUrl, downloadUrl);
                    if (mView != null) {
                        mView.onResourceRequestPublicViewUrlSuccess(feed, viewUrl, pictureUrl, downloadUrl);
                    }

                    hideProgress();
                    release();
                }

                @Override
                public void onRequestPublicViewUrlFailed(int errorCode, String message) {
                    Log.e(TAG, "fetchPublicViewUrlForShare errorCode = {}, message = {}", errorCode, message);
                    if (mView != null) {
                        mView.onResourceRequestPublicViewUrlFailed(errorCode, message);
                    }

                    hideProgress();
                    release();
                }
            });
        }
    }
}
