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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.conversation.BinderView;
import com.belrazo.binder.ui.conversation.ConversationModelDelegate;
import com.belrazo.binder.ui.util.UserNameUtil;
import com.belrazo.binder.ui.vo.BinderFeedVO;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.sdk.R;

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
    private ConversationModelDelegate mDelegate;
    private UserBinder mUserBinder;
    private String mTargetFeedId;
    private boolean mSendTodoMode;
    private BinderFeed mEditingFeed;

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
        refreshSendChatUI(false);
        checkOpenIn();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_chat_send) {
            String text = mInput.getText().toString().trim();
            if (TextUtils.isEmpty(text)) {
                return;
            }
            if (mEditingFeed != null) {
                mPresenter.updateCommentOffline(mEditingFeed, text, new ArrayList<String>());
                mEditingFeed = null;
            } else if (mSendTodoMode) {
                mPresenter.createTodo(text, null, null);
                mSendTodoMode = false;
                mInput.setHint(R.string.Type_a_message);
            } else {
                mPresenter.createCommentOffline(text, null, 0, null, new ArrayList<String>());
            }
            mInput.setText("");
        }
    }

    /**
     * The long-press menu of a message: favourite, and for my own text messages edit (in the input
     * bar, sent back with the send button) and delete.
     */
    private boolean showFeedMenu(View anchor, final DecoratedFeed item) {
        if (item == null || item.getOriginalFeed() == null) {
            return false;
        }
        final BinderFeed feed = item.getOriginalFeed();
        int buttons = ChatPopupMenu.BTN_FAVORITE;
        if (item.isChatFeed() && feed.getBinderComment() != null && feed.isSentFromMyself()) {
            buttons |= ChatPopupMenu.BTN_EDIT | ChatPopupMenu.BTN_DELETE;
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
                }
            }
        });
        menu.show();
        return true;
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

    @Override
    public void addPageButtonClicked() {
        Fragment parent = getParentFragment();
        if (parent instanceof View.OnClickListener && getView() != null) {
            ((View.OnClickListener) parent).onClick(getView().findViewById(R.id.btn_chat_send));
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
        showError(getString(R.string.voice_message_not_supported));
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
                    new ChatFragmentClosure32(this, mAdapter.getCount() - added));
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
        Fragment parent = getParentFragment();
        if (parent instanceof BinderView) {
            ((BinderView) parent).navigateToMeet(meetTopic);
        }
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
