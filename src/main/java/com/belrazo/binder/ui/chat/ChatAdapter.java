package com.belrazo.binder.ui.chat;

import android.content.Context;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.vo.BinderMemberPrivileges;
import com.belrazo.binder.sdk.MXUICustomizer;
import com.belrazo.binder.ui.flaggr.Flaggr;
import com.belrazo.binder.ui.util.UserCapUtil;
import com.belrazo.binder.ui.vo.DecoratedFeed;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;

import java.util.ArrayList;
import java.util.List;

public class ChatAdapter extends ChatListViewAdapter {
    public static BinderFeed mockUnreadMessageFeed = new BinderFeed();
    private BinderMemberPrivileges memberPrivileges;
    private long historyStartTime = 0;
    private boolean creationFeedSeen = false;

    private boolean fullReload = false;
    private boolean unreadAtEnd = false;
    private boolean unreadLineInserted = false;
    private boolean historyExceededNotified = false;
    private List<BinderFeed> originalFeeds = new ArrayList<>();

    public ChatAdapter(Context context, BinderChatProvider binderChatProvider) {
        super(context, binderChatProvider);
    }

    private DecoratedFeed decorate(BinderFeed feed) {
        return feed == mockUnreadMessageFeed ? DecoratedFeed.wrap(mockUnreadMessageFeed, 16) : DecoratedFeed.wrap(feed);
    }

    private boolean isHidden(BinderFeed feed) {

        if (feed == null) {
            return true;
        }

        if (feed == mockUnreadMessageFeed) {//exclude this
            return false;
        }

        final int feedType = feed.getType();

        //check public conversation
        if (mDataProvider.isPublicConversation()) {
            if (feedType == 1100 ||
                    feedType == 1110
                    ) {
                return true;
            }

            switch (feedType) {
                case 500:
                case 501:
                case 502:
                case 503:
                case 504:
                case 505:
                case 506:
                    return true;
            }
        }

        if (feedType != 100 && feedType != 804 && !(feedType >= 800 && feedType <= 806)) {
            return false;
        }
        boolean chatCreationFeedEnabled = true;
        ChatControllerImpl controller = mChatController;
        if (controller == null || controller.getChatConfig() == null) {
            // chat config is not available, assuming true
            chatCreationFeedEnabled = true;
        } else {
            chatCreationFeedEnabled = controller.getChatConfig().isChatCreationFeedEnabled();
        }

        if (!chatCreationFeedEnabled && feedType == 100) {
            return true;
        }

        if (!Flaggr.getInstance().isEnabled(R.bool.enable_meet_recording_feed) && feedType == 804) {
            return true;
        }

        if (!Flaggr.getInstance().isEnabled(R.bool.enable_other_meet_feeds) &&
                feedType >= 800 && feedType <= 806 &&
                !DecoratedFeed.isMissedCallFeed(feed)
                ) {
            return true;
        }

        return false;
    }

    private void rebuildFeeds() {

        clear();
        updateTimeStamp();

        originalFeeds.size();
        final long timeLimit = UserCapUtil.getBoardHistoryMax();

        for (BinderFeed feed : originalFeeds) {
            if (isHidden(feed)) {
                continue;
            }

            if (isBeyondHistory(feed, timeLimit)) {
                long originalBoardHistoryMax = UserCapUtil.getOriginalBoardHistoryMaxValue();
                if (!historyExceededNotified) {

                    // hook SDK API
                    ChatControllerImpl controller = mChatController;
                    if (controller != null
                            && controller.getOnMessageHistoryBeyondPermissionEventListener() != null) {
                        mChatController.getOnMessageHistoryBeyondPermissionEventListener()
                                .onEvent(originalBoardHistoryMax / (3600 * 24));
                    }

                    // hook history exceeded callback
                    if (MXUICustomizer.getUserActionExceededCallback() != null) {
                        MXUICustomizer.getUserActionExceededCallback()
                                .onChatHistoryExceeded(originalBoardHistoryMax);
                    }

                    historyExceededNotified = true;
                }
                continue;
            }

            if (feed.getType() == 100) {
                creationFeedSeen = true;
            }

            super.add(decorate(feed));
        }
        updateTimeStamp();
    }

    public void addAll(List<BinderFeed> newFeeds) {
        if (newFeeds == null) {
            return;
        }
        for (BinderFeed feed : newFeeds) {
            if (isHidden(feed) || exist(feed)) {
                continue;
            }
            add(decorate(feed));
        }
    }

    /**
     * Adds the items contained in the specified collection to the collection.
     *
     * @param newItems The collection of items to add to the collection.
     */
    public void addAllWithInsertUnreadMessageLineFeed(List<BinderFeed> newItems) {

        if (newItems == null) {
            return;
        }

        fullReload = false;
        if (historyStartTime > 0) {
            insertUnreadLine(newItems);
        }

        addAll(newItems);

    }

    public boolean exist(BinderFeed newItem) {
        if (originalFeeds != null) {
            return originalFeeds.contains(newItem);
        }
        return false;
    }

    public int getDisplayPosition(String id) {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            DecoratedFeed feed = getItem(i);
            EntityBase base = feed.getOriginalFeed();
            if (base != null && TextUtils.equals(base.getId(), id)) {
                return i;
            }
        }
        return -1;
    }

    public List<BinderFeed> getFeeds() {
        List<BinderFeed> feedList = new ArrayList<BinderFeed>();
        feedList.addAll(originalFeeds);
        if (feedList.contains(mockUnreadMessageFeed)) {
            feedList.remove(mockUnreadMessageFeed);
        }

        return feedList;
    }

    public int getNewMessagesDisplayPosition() {
        int count = getCount();
        for (int i = 0; i < count; i++) {
            DecoratedFeed feed = getItem(i);
            if (feed.getOriginalFeed() == mockUnreadMessageFeed)
                return i;
        }
        return -1;
    }

    public int getOriginalIndex(DecoratedFeed item) {
        return originalFeeds.indexOf(item.getOriginalFeed());
    }

    public int getPosition(String id) {
        int position = -1;
        if (originalFeeds != null) {
            for (int i = 0; i < originalFeeds.size(); i++) {
                BinderFeed feed = originalFeeds.get(i);
                if (feed == null) {
                    return position;
                }
                if (feed != null) {
                    if (TextUtils.equals(feed.getId(), id)) {
                        position = originalFeeds.size() - i;
                        break;
                    }
                }
            }
        }
        return position;
    }

    public int getUnreadFeedIndex() {
        int originalIndex = originalFeeds.indexOf(mockUnreadMessageFeed);
        return originalIndex < 0 ? originalIndex : (this.originalFeeds.size() - this.originalFeeds.indexOf(mockUnreadMessageFeed) - 1);
    }

    /**
     * init origin feed
     */
    public void initOriginalFeeds(List<BinderFeed> feeds, long unreadHistoryTs) {

        if (feeds == null) {
            return;
        }

        //reset every time history reloads
        creationFeedSeen = false;

        removeAll();

        originalFeeds = feeds;
        historyStartTime = unreadHistoryTs;

        fullReload = true;

        if (historyStartTime > 0) {
            insertUnreadLine(originalFeeds);
        }

        rebuildFeeds();
    }

    public void remove(BinderFeed item) {

        if (item == null) {
            return;
        }
        originalFeeds.remove(item);

        int count = getCount();
        for (int i = 0; i < count; i++) {
            DecoratedFeed feed = getItem(i);
            if (feed != null && feed.getOriginalFeed().equals(item)) {
                super.remove(feed);
                break;
            }
        }
        updateTimeStamp();
    }

    public void removeAll() {

        if (originalFeeds != null) {
            originalFeeds.clear();
        }

        super.clear();
        updateTimeStamp();
    }

    /**
     * Hides the feed that is being edited
     */
    public void removeEditFeedFromUI(DecoratedFeed popup) {
        remove(popup);
        notifyDataSetChanged();
    }

    /**
     * resume the feed which we do an edit
     */
    public void resumeEditFeedToUI(BinderFeed popup) {
        int originalIndex = originalFeeds.indexOf(popup);
        if (originalIndex < 0) {
            return;
        }
        insert(decorate(popup), originalIndex - (originalFeeds.size() - (getCount() + 1)));
        updateTimeStamp();
    }

    /**
     * set Member Privileges
     */
    public void setMemberPrivileges(BinderMemberPrivileges memberPrivileges) {
        this.memberPrivileges = memberPrivileges;
        if (memberPrivileges != null) {
            memberPrivileges.canHistoryFromJoinTime();
        }
    }

    public void showMore(List<BinderFeed> feeds) {

        originalFeeds.size();
        final long timeLimit = UserCapUtil.getBoardHistoryMax();
        fullReload = true;

        if (historyStartTime > 0) {
            insertUnreadLine(feeds);
        }

        int i = 0;
        for (BinderFeed feed : feeds) {
            //always add to originalFeeds even if hidden feeds
            originalFeeds.add(i, feed);

            if (isHidden(feed)) {
                continue;
            }

            if (isBeyondHistory(feed, timeLimit)) {
                long originalBoardHistoryMax = UserCapUtil.getOriginalBoardHistoryMaxValue();
                if (!historyExceededNotified) {

                    // hook SDK API
                    ChatControllerImpl controller = mChatController;
                    if (controller != null
                            && controller.getOnMessageHistoryBeyondPermissionEventListener() != null) {
                        mChatController.getOnMessageHistoryBeyondPermissionEventListener()
                                .onEvent(originalBoardHistoryMax / (3600 * 24));
                    }

                    // hook MXUICustomizer API
                    if (MXUICustomizer.getUserActionExceededCallback() != null) {
                        MXUICustomizer.getUserActionExceededCallback()
                                .onChatHistoryExceeded(originalBoardHistoryMax);
                    }

                    historyExceededNotified = true;
                }
                continue;
            }

            if (feed.getType() == 100) {
                creationFeedSeen = true;
            }

            super.insert(decorate(feed), i);
            i += 1;
        }
        updateTimeStamp();
    }

    public int size() {
        return originalFeeds.size();
    }

    private boolean isOlderThan(BinderFeed feed, long timeLimit) {
        if (feed == null || feed == mockUnreadMessageFeed) {
            return false;
        }

        if (feed.getTimestamp() > 0 && feed.getTimestamp() < timeLimit) {
            return true;
        }

        return false;
    }

    @Override
    public void add(DecoratedFeed popup) {
        if (popup != null)
            originalFeeds.add(popup.getOriginalFeed());

        super.add(popup);
        updateTimeStamp();
    }

    private void insertUnreadLine(List<BinderFeed> newFeeds) {


        if (unreadLineInserted) {
            return;
        }

        long startTime = historyStartTime;
        if (startTime == 0) {
            return;
        }

        long lastViewedTimeMills = UserCapUtil.getBoardHistoryMax();
        if (lastViewedTimeMills > startTime) {
            startTime = lastViewedTimeMills;
        }

        int foundIndex;
        //walk back from the newest feed; stop at the first one that is missing, older than the start time, or mine
        for (foundIndex = newFeeds.size() - 1; foundIndex >= 0; foundIndex--) {
            BinderFeed feed = newFeeds.get(foundIndex);
            if (feed == null || feed.getTimestamp() < startTime || feed.getActor().isMyself()) {
                break;
            }
        }


        if (fullReload && foundIndex == -1) {
            unreadAtEnd = true;
        } else if (fullReload && foundIndex == newFeeds.size() - 1 && unreadAtEnd) {
            if (!unreadLineInserted) {
                newFeeds.add(foundIndex + 1, mockUnreadMessageFeed);
                unreadAtEnd = false;
                unreadLineInserted = true;
            }
        } else if (fullReload && foundIndex >= 0 && foundIndex < (newFeeds.size() - 1) &&
                !unreadLineInserted) {
            newFeeds.add(foundIndex + 1, mockUnreadMessageFeed);
            unreadAtEnd = false;
            unreadLineInserted = true;
        } else if (!fullReload &&
                foundIndex >= -1 && foundIndex < (newFeeds.size() - 1) &&
                !unreadLineInserted) {
            newFeeds.add(foundIndex + 1, mockUnreadMessageFeed);
            unreadLineInserted = true;
        }

    }

    private boolean isBeyondHistory(BinderFeed feed, long timeLimit) {
        return isOlderThan(feed, timeLimit) && feed.getType() != 100;
    }

    void removeHiddenFeeds() {
        for (DecoratedFeed feed : mOriginalValues) {
            if (isHidden(feed.getOriginalFeed())) {
                mOriginalValues.remove(feed);
            }
        }
        updateShowingObject();
    }

}
