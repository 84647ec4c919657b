package com.belrazo.binder.ui.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.BinderComment;
import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.binder.ui.adapter.MentionedPeopleAdapter;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.chooser.binder.SelectBinderFragment;
import com.belrazo.binder.ui.common.Navigator;
import com.belrazo.binder.ui.conversation.BinderView;
import com.belrazo.binder.ui.conversation.ConversationModelDelegate;
import com.belrazo.binder.ui.eventbus.ActionEvent;
import com.belrazo.binder.ui.importer.FileImportFragment;
import com.belrazo.binder.ui.meet.LiveMeetManager;
import com.belrazo.binder.ui.util.FragmentUtil;
import com.belrazo.binder.ui.util.MentionedPeopleUtil;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.widget.AutoMentionedTextView;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.common.ActionListener;
import com.belrazo.sdk.common.impl.ActionListenerManager;

import org.parceler.Parcels;

import java.util.ArrayList;
import java.util.List;

/**
 * The Chat tab of a binder: its feed list, loaded and kept current by ChatPresenterImpl, and the
 * input bar that sends a message (or, after showSendTodoViews, creates a to-do).
 */
public class ChatFragment extends MvpFragment<ChatPresenter> implements ChatView, View.OnClickListener {

    ListView mListView;
    ChatAdapter mAdapter;
    private EditText mInput;
    private TextView mTipView;
    private TextView mTypingView;
    private View mLoadingFooter;
    private View mAddPageContainer;
    private ConversationModelDelegate mDelegate;
    private UserBinder mUserBinder;
    private String mTargetFeedId;
    private boolean mSendTodoMode;
    private BinderFeed mEditingFeed;
    private MentionedPeopleAdapter<BinderMember> mMentionAdapter;
    private Button mVoiceButton;
    private BinderFeed mRecordingFeed;
    private long mRecordingStart;

    public void setDelegate(ConversationModelDelegate delegate) {
        mDelegate = delegate;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        UserBinderVO binderVO = Parcels.unwrap(args.getParcelable(UserBinderVO.KEY));
        mUserBinder = binderVO.toUserBinder();
        Parcelable feedVO = args.getParcelable("BinderFeedVO");
        if (feedVO != null) {
            mTargetFeedId = ((BinderFeedVO) Parcels.unwrap(feedVO)).getItemId();
        }
        mPresenter = new ChatPresenterImpl();
        mPresenter.initialize(mUserBinder);
    }

    @Override
    protected void onCreateView(Bundle savedInstanceState) {
        setContentView(R.layout.fragment_chat);
        mRootView = getContentView();
        mListView = (ListView) mRootView.findViewById(R.id.lv_chat_feeds);
        mInput = (EditText) mRootView.findViewById(R.id.et_chat_input);
        mTipView = (TextView) mRootView.findViewById(R.id.tv_chat_tip);
        mTypingView = (TextView) mRootView.findViewById(R.id.tv_typing_indicator);
        mRootView.findViewById(R.id.btn_chat_send).setOnClickListener(this);
        for (int id : new int[] {R.id.btn_chat_meet, R.id.btn_chat_call, R.id.btn_chat_search, R.id.btn_chat_settings, R.id.btn_chat_add}) {
            mRootView.findViewById(id).setOnClickListener(this);
        }
        mAddPageContainer = mRootView.findViewById(R.id.add_page_container);
        // The chat's add bar: its entries go to the binder screen (onFileEntryClick) as from the chat.
        if (getChildFragmentManager().findFragmentById(R.id.add_page_container) == null) {
            FileImportFragment addPage = FileImportFragment.newInstance(
                    (FileImportFragment.OnFileImportEntryListener) getParentFragment(), mUserBinder.getBinderId(), false);
            addPage.getArguments().putString("REQUEST_FROM", "CHAT");
            FragmentUtil.addFragmentById(getChildFragmentManager(), addPage, R.id.add_page_container);
        }
        mVoiceButton = (Button) mRootView.findViewById(R.id.btn_chat_voice);
        mVoiceButton.setOnClickListener(this);
        mMentionAdapter = new MentionedPeopleAdapter<>(getActivity(), null);
        final AutoMentionedTextView mentionInput = (AutoMentionedTextView) mInput;
        mentionInput.setAdapter(mMentionAdapter);
        mentionInput.setOnAutoMentionedListener(new AutoMentionedTextView.OnAutoMentionedListener() {
            @Override
            public void onPerformFiltering(CharSequence constraint) {
                mMentionAdapter.setFilterString(constraint.toString().substring(1));
            }
        });
        mLoadingFooter = mInflater.inflate(R.layout.row_chat_loading, mListView, false);

        mAdapter = new ChatAdapter(getActivity(), (BinderChatProvider) mPresenter);
        mListView.setAdapter(mAdapter);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && mPresenter != null) {
                    if (view.getFirstVisiblePosition() == 0) {
                        mPresenter.loadMoreFeeds(true);
                    } else if (isLastPosition() && !mPresenter.isLoadNewest()) {
                        mPresenter.loadMoreFeeds(false);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openFeedFile((DecoratedFeed) parent.getItemAtPosition(position));
            }
        });
        mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                return showFeedMenu(view, (DecoratedFeed) parent.getItemAtPosition(position));
            }
        });
        mInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (count > 0 && !mSendTodoMode && mPresenter != null) {
                    mPresenter.sendTypeIndication();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPresenter.onViewCreate(this);
        mPresenter.reloadMentionList();
        refreshSendChatUI(false);
        checkOpenIn();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the chat stops a voice message that plays, as a thread's details do.
        if (mAdapter != null) {
            mAdapter.stopVoice();
        }
    }

    @Override
    public void onDestroyView() {
        // A voice message still recording is stopped and sent before the chat's views go.
        if (mRecordingFeed != null) {
            onVoiceClicked();
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_chat_voice) {
            onVoiceClicked();
        } else if (v.getId() == R.id.btn_chat_meet) {
            onMeetClicked();
        } else if (v.getId() == R.id.btn_chat_add) {
            mAddPageContainer.setVisibility(mAddPageContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (v.getId() == R.id.btn_chat_call) {
            mPresenter.initateVoiceCall(peerMember());
        } else if (v.getId() == R.id.btn_chat_search || v.getId() == R.id.btn_chat_settings) {
            // The host app's own screens for the chat (search, settings with mute and members).
            ActionListener<com.belrazo.sdk.chat.model.Chat> chatTools = (ActionListener<com.belrazo.sdk.chat.model.Chat>)
                    ActionListenerManager.getInstance().getObject(null, ActionListenerManager.TAG_CHAT_SETTINGS_CONTROLLER);
            if (chatTools != null) {
                chatTools.onAction(v, new ChatImpl(mUserBinder));
            }
        } else if (v.getId() == R.id.btn_chat_send) {
            String text = mInput.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            if (mEditingFeed != null) {
                mPresenter.updateCommentOffline(mEditingFeed, text,
                        MentionedPeopleUtil.getMentionedUserIds(text, mMentionAdapter.getOriginalValues()));
                mEditingFeed = null;
            } else if (mSendTodoMode) {
                mPresenter.createTodo(text, null, null);
                mSendTodoMode = false;
                mInput.setHint(R.string.Type_a_message);
            } else {
                mPresenter.createCommentOffline(text, null, 0, null,
                        MentionedPeopleUtil.getMentionedUserIds(text, mMentionAdapter.getOriginalValues()));
            }
            mInput.setText("");
        }
    }

    /**
     * The long-press menu of a message: favourite; for a message also share, copy to (forward to
     * another chat), add a to-do and comments (its thread); for my own text messages edit (in the
     * input bar, sent back with the send button) and delete.
     */
    private boolean showFeedMenu(View anchor, final DecoratedFeed item) {
        if (item == null || item.getOriginalFeed() == null) {
            return false;
        }
        final BinderFeed feed = item.getOriginalFeed();
        int buttons = ChatPopupMenu.BTN_FAVORITE;
        final BinderComment comment = feed.getBinderComment();
        if ((item.isChatFeed() || item.getFeedType() == DecoratedFeed.TYPE_AUDIO) && comment != null) {
            buttons |= ChatPopupMenu.BTN_COMMENT;
            if (!comment.hasMedia()) {
                buttons |= ChatPopupMenu.BTN_SHARE | ChatPopupMenu.BTN_TODO;
                if (mPresenter.hasCopyMoveToAnotherBinder()) {
                    buttons |= ChatPopupMenu.BTN_COPY;
                }
            }
            if (feed.isSentFromMyself()) {
                buttons |= ChatPopupMenu.BTN_DELETE;
                if (!comment.hasMedia()) {
                    buttons |= ChatPopupMenu.BTN_EDIT;
                }
            }
        }
        ChatPopupMenu menu = new ChatPopupMenu(anchor);
        menu.setTag(item);
        menu.addButtons(buttons);
        menu.setListener(new ChatPopupMenu.OnPopupButtonsListener() {
            @Override
            public void onButtonClick(int id, Object o) {
                if (id == ChatPopupMenu.BTN_EDIT) {
                    mEditingFeed = feed;
                    mInput.setText(feed.getBinderComment().getText());
                    mInput.requestFocus();
                } else if (id == ChatPopupMenu.BTN_DELETE) {
                    mPresenter.deleteFeed(feed, false);
                } else if (id == ChatPopupMenu.BTN_FAVORITE) {
                    mPresenter.setFavorite(feed, !feed.isFavorite());
                } else if (id == ChatPopupMenu.BTN_COMMENT) {
                    Navigator.navigateToFlow(getActivity(), feed, false);
                } else if (id == ChatPopupMenu.BTN_TODO) {
                    mPresenter.createTodo(comment.getText(), null, null);
                } else if (id == ChatPopupMenu.BTN_SHARE) {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, comment.getText());
                    startActivity(Intent.createChooser(intent, getString(R.string.Share)));
                } else if (id == ChatPopupMenu.BTN_COPY) {
                    forward(feed);
                }
            }
        });
        menu.show();
        return true;
    }

    /**
     * Copies the message into a chat (and folder) the user picks; the presenter does the copy when
     * the chooser reports the pick.
     */
    private void forward(BinderFeed feed) {
        mPresenter.setCopiedFeed(feed);
        UserBinderVO binderVO = new UserBinderVO();
        binderVO.copyFrom(mUserBinder);
        Bundle extras = new Bundle();
        extras.putString("sourceBoardId", mUserBinder.getBinderId());
        extras.putString("action_type", "action_copy_feed_resource");
        extras.putInt("action_id", ActionEvent.ACTION_COPY_FEED_RESOURCE_TO);
        extras.putInt("action_module", 2);
        extras.putBoolean("only_show_folders", true);
        extras.putBoolean("show_current_binder", false);
        extras.putParcelable("UserBinderVO", Parcels.wrap(binderVO));
        UIDevice.showAdaptiveUI(getActivity(), Navigator.getActivity(8),
                SelectBinderFragment.class.getName(), extras, "select_binder_fragment");
    }

    /** A file or page of the stream opens in the page viewer. */
    private void openFeedFile(DecoratedFeed item) {
        BinderFeed feed = item == null ? null : item.getOriginalFeed();
        if (feed == null) {
            return;
        }
        EntityBase opened = feed.getFile() != null ? feed.getFile() : feed.getFirstPage();
        if (opened != null) {
            BinderObject binderObject = new BinderObject();
            binderObject.setObjectId(mUserBinder.getBinderId());
            Navigator.navigateToPageView(getActivity(), binderObject, opened);
        }
    }

    /** The other member of a 1:1 chat; null in a group, where the call goes to the whole chat. */
    private BinderMember peerMember() {
        if (!mUserBinder.isDirectChat()) {
            return null;
        }
        for (BinderMember member : mUserBinder.getInnerBinder().getMembers()) {
            if (!member.isMyself()) {
                return member;
            }
        }
        return null;
    }

    /** Joins the chat's meeting when one is on, starts a scheduled one, else meets now in the chat. */
    private void onMeetClicked() {
        if (mUserBinder.isMeetStarted()) {
            mPresenter.joinMeet(mUserBinder);
        } else if (mUserBinder.isMeet()) {
            mPresenter.startScheduledMeet(mUserBinder);
        } else {
            navigateToMeet(mUserBinder.getName());
        }
    }

    /**
     * The voice button starts recording into a new voice message; pressed again it stops and sends
     * the recording.
     */
    private void onVoiceClicked() {
        AudioRecorder recorder = AudioRecorder.getInstance();
        if (mRecordingFeed == null) {
            recorder.createFilePath();
            mPresenter.createVoiceMessageFeed(recorder.getRecordAbsPath());
            return;
        }
        BinderFeed feed = mRecordingFeed;
        mRecordingFeed = null;
        recorder.stop(false);
        mPresenter.setVoiceButtonHold(false);
        mVoiceButton.setText(R.string.chat_voice);
        mPresenter.sendVoiceMessage(feed, recorder.getRecordAbsPath(),
                System.currentTimeMillis() - mRecordingStart, null);
    }

    /**
     * Turns the input bar into a to-do title box: the next send creates a to-do in this binder.
     */
    public void showSendTodoViews() {
        mSendTodoMode = true;
        if (mInput != null) {
            mInput.setHint(R.string.Add_a_To_Do);
            mInput.requestFocus();
        }
    }

    /**
     * Uploads the files another app handed over ("open in"), once, when they are for this binder.
     */
    public void checkOpenIn() {
        Bundle args = getArguments();
        if (mPresenter != null && args != null && args.containsKey("extra_open_in_binder")) {
            UserBinderVO vo = Parcels.unwrap(args.getParcelable("extra_open_in_binder"));
            args.remove("extra_open_in_binder");
            if (vo != null) {
                mPresenter.uploadOpenInFiles(vo.toUserBinder());
            }
        }
    }

    /**
     * Leaves to-do mode on back; returns whether the press was used.
     */
    public boolean onBackPressed() {
        if (mSendTodoMode) {
            mSendTodoMode = false;
            mInput.setHint(R.string.Type_a_message);
            return true;
        }
        return false;
    }

    /** An entry of the add bar was tapped: the bar closes. */
    @Override
    public void addPageButtonClicked() {
        if (mAddPageContainer != null) {
            mAddPageContainer.setVisibility(View.GONE);
        }
    }

    @Override
    public void showPendingInvites(int pendingCount) {
        showTip(pendingCount, R.plurals.pending_invites);
    }

    @Override
    public void showPendingTransactions(int pendingCount) {
        showTip(pendingCount, R.plurals.pending_transactions);
    }

    @Override
    public void showPendingDocuments(int pendingCount) {
        showTip(pendingCount, R.plurals.pending_documents);
    }

    private void showTip(int count, int pluralsId) {
        if (mTipView == null) {
            return;
        }
        mTipView.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        if (count > 0) {
            mTipView.setText(getResources().getQuantityString(pluralsId, count, count));
        }
    }

    @Override
    public void showBinderEmail(String binderEmail) {
        if (mTipView != null && !TextUtils.isEmpty(binderEmail)) {
            mTipView.setVisibility(View.VISIBLE);
            mTipView.setText(binderEmail);
        }
    }

    @Override
    public void scrollToBottom() {
        if (mListView != null && mAdapter != null) {
            mListView.setSelection(mAdapter.getCount() - 1);
        }
    }

    @Override
    public void showNewMessageBadge(boolean newMessage, int newMessageCounter) {
        if (mTipView == null) {
            return;
        }
        mTipView.setVisibility(newMessage ? View.VISIBLE : View.GONE);
        if (newMessage) {
            mTipView.setText(getResources().getQuantityString(R.plurals.new_messages, newMessageCounter, newMessageCounter));
        }
    }

    @Override
    public void scrollToFeed(EntityBase feed, boolean isTimelineFeed) {
        if (feed != null && mAdapter != null) {
            int position = mAdapter.getDisplayPosition(feed.getId());
            if (position >= 0) {
                mListView.setSelection(position);
            }
        }
    }

    @Override
    public void onUserEnterBinder(BinderInteractor.ReadStatus readAt) {
        updateListUI();
    }

    @Override
    public boolean isLastPosition() {
        return mListView == null || mAdapter == null
                || mListView.getLastVisiblePosition() >= mAdapter.getCount() - 1;
    }

    @Override
    public void showBinderMemberPrivileges() {
        if (mAdapter != null && mPresenter != null) {
            mAdapter.setMemberPrivileges(mPresenter.getBinderMemberPrivileges());
        }
        refreshSendChatUI(false);
    }

    @Override
    public void refreshSendChatUI(boolean isOngoingView) {
        if (mInput != null && mPresenter != null) {
            boolean canWrite = mPresenter.canWrite();
            mInput.setEnabled(canWrite);
            mRootView.findViewById(R.id.btn_chat_send).setEnabled(canWrite);
        }
    }

    @Override
    public void updateTypingIndicator(BinderMember member, final long typingEnd) {
        if (mTypingView == null) {
            return;
        }
        long shownFor = typingEnd - System.currentTimeMillis();
        if (member == null || shownFor <= 0) {
            mTypingView.setVisibility(View.GONE);
            return;
        }
        mTypingView.setText(getString(R.string.x_is_typing, UserNameUtil.getActorFullName(member)));
        mTypingView.setVisibility(View.VISIBLE);
        mTypingView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mTypingView != null && System.currentTimeMillis() >= typingEnd) {
                    mTypingView.setVisibility(View.GONE);
                }
            }
        }, shownFor);
    }

    @Override
    public void updateListUI() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void startRecording(BinderFeed feed) {
        if (!AudioRecorder.getInstance().start()) {
            showError(getString(R.string.voice_message_not_supported));
            return;
        }
        mRecordingFeed = feed;
        mRecordingStart = System.currentTimeMillis();
        mPresenter.setVoiceButtonHold(true);
        mVoiceButton.setText(R.string.chat_voice_stop);
    }

    @Override
    public void setTargetFeed(BinderFeed feed) {
        if (feed != null) {
            mTargetFeedId = feed.getId();
            scrollToTargetFeed();
        }
    }

    private void scrollToTargetFeed() {
        if (mTargetFeedId != null && mAdapter != null) {
            int position = mAdapter.getDisplayPosition(mTargetFeedId);
            if (position >= 0) {
                mListView.setSelection(position);
                mTargetFeedId = null;
            }
        }
    }

    @Override
    public void notifyItemsAdded(List<BinderFeed> newItems, boolean addToBottom) {
        if (mAdapter == null) {
            return;
        }
        boolean atBottom = isLastPosition();
        mAdapter.addAllWithInsertUnreadMessageLineFeed(newItems);
        if (addToBottom && atBottom) {
            scrollToBottom();
        }
    }

    @Override
    public void notifyItemsUpdated(List<BinderFeed> items) {
        updateListUI();
    }

    @Override
    public void notifyItemsDeleted(List<BinderFeed> items) {
        if (mAdapter != null && items != null) {
            for (BinderFeed feed : items) {
                mAdapter.remove(feed);
            }
        }
    }

    @Override
    public void notifyListDataChanged() {
        updateListUI();
    }

    @Override
    public void removeLoadingFootView() {
        if (mListView != null && mListView.getFooterViewsCount() > 0) {
            mListView.removeFooterView(mLoadingFooter);
        }
    }

    @Override
    public void addLoadingFootView() {
        if (mListView != null && mListView.getFooterViewsCount() == 0) {
            mListView.addFooterView(mLoadingFooter, null, false);
        }
    }

    @Override
    public void setListItems(List<BinderFeed> feeds) {
        if (mAdapter == null) {
            return;
        }
        mAdapter.initOriginalFeeds(feeds, 0);
        scrollToBottom();
        scrollToTargetFeed();
    }

    @Override
    public void onLoadMoreData(List<BinderFeed> feeds, boolean hasMore, boolean scrollToLastUnreadFeed) {
        if (mAdapter == null || feeds == null) {
            return;
        }
        if (hasMore) {
            // older feeds go on top; keep the rows shown where they were
            int before = mAdapter.getCount();
            mAdapter.showMore(feeds);
            int added = mAdapter.getCount() - before;
            mListView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new RestoreScrollPositionListener(this, mAdapter.getCount() - added));
        } else {
            mAdapter.addAll(feeds);
        }
        if (scrollToLastUnreadFeed) {
            int unread = mAdapter.getNewMessagesDisplayPosition();
            if (unread >= 0) {
                mListView.setSelection(unread);
            }
        }
        scrollToTargetFeed();
    }

    @Override
    public void onResourceRequestPublicViewUrlSuccess(BinderFeed data, String downloadUrl, String passcode, String expireDate) {
        shareLink(downloadUrl);
    }

    @Override
    public void onResourceRequestPublicViewUrlFailed(int errorCode, String errorMsg) {
        showError(errorMsg);
    }

    @Override
    public void onPageRequestPublicViewUrlSuccess(BinderFile page, List<BinderPage> allPages, String downloadUrl, String passcode, String expireDate) {
        shareLink(downloadUrl);
    }

    @Override
    public void onPageRequestPublicViewUrlFailed(int errorCode, String errorMsg) {
        showError(errorMsg);
    }

    private void shareLink(String url) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, url);
        startActivity(Intent.createChooser(intent, getString(R.string.Public_Link)));
    }

    @Override
    public void onRequestDownloadUrlSuccess(String downloadUrl, String filename) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadUrl)));
    }

    @Override
    public void onRequestDownloadUrlFailed(int errorCode, String errorMsg) {
        showError(errorMsg);
    }

    @Override
    public void navigateToMeet(String meetTopic) {
        final Fragment parent = getParentFragment();
        if (!(parent instanceof BinderView)) {
            return;
        }
        if (LiveMeetManager.isMeetInProgress()) {
            ((BinderView) parent).navigateToMeet(meetTopic);
            return;
        }
        // Not started yet: a meet now in this chat, its other members invited (as the presenter's meet call invites its peer).
        LiveMeetManager.getInst().startMeet(meetTopic, mUserBinder.getBinderId(), false, new LiveMeetManager.OnMeetStartCallback() {
            @Override
            public void onMeetStarted(String meetId) {
                List<String> userIds = new ArrayList<>();
                for (BinderMember member : mUserBinder.getInnerBinder().getMembers()) {
                    if (!member.isMyself()) {
                        userIds.add(member.getUserId());
                    }
                }
                if (!userIds.isEmpty()) {
                    InviteesVO invitees = new InviteesVO();
                    invitees.setUserIds(userIds);
                    LiveMeetManager.getInst().invite(invitees, null, null);
                }
                ((BinderView) parent).navigateToMeet(meetId);
            }

            @Override
            public void onMeetStartFailed(int errorCode, String message) {
                showError(message);
            }
        });
    }

    @Override
    public void onCopyFeedResourceSuccess(UserBinder dst, boolean multiCopy) {
        Toast.makeText(getActivity(), R.string.Copied_Successfully, Toast.LENGTH_SHORT).show();
        if (mDelegate != null) {
            mDelegate.openTargetBinderAfterCopied(dst);
        }
    }

    @Override
    public void onCopyFeedResourceFailed() {
        showError(getString(R.string.Something_went_wrong_Please_try_again));
    }

    @Override
    public void reloadBots(List<Bot> bots) {
        updateListUI();
    }

    @Override
    public void reloadBinderMembers(List<BinderMember> binderMembers) {
        MentionedPeopleUtil.addBinderMembers(mMentionAdapter, binderMembers);
        updateListUI();
    }

    @Override
    public void navigateToBotAutoLink(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    @Override
    public void showError(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }
}
