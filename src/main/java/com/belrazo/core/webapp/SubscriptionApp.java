/*
 * Wraps a group binder as a subscription app, passing most queries straight to the binder and
 * keeping read state in a per-binder user tag. Unread status compares the binder's last feed time
 * with the stored last-read time, and markAsRead writes that feed time back to the tag. Equality
 * and hash code follow the binder, so separate wrappers for one binder can be matched and stored
 * in sets.
 */
package com.belrazo.core.webapp;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.GroupBinder;
import com.belrazo.binder.model.interactor.MxTag;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.util.Log;

public class SubscriptionApp {
    private static final String TAG = SubscriptionApp.class.getSimpleName();
    private final GroupBinder binder;
    /**
     * Filled from the binder's id on the first getId call and reused after that.
     */
    private String cachedId = null;
    private final SubscriptionTagStore tagStore;

    SubscriptionApp(GroupBinder binder, MyProfileInteractor interactor) {
        this.binder = binder;
        tagStore = new SubscriptionTagStore(interactor, binder.getBinderId());
    }

    GroupBinder getBinder() {
        return binder;
    }

    public void downloadCover(final DownloadCallback callback) {
        Log.d(TAG, "downloadCover({})...", getId());
        EntityBase.OnDownloadListener listener = null;
        // A null callback is passed to the binder as a null listener; otherwise the adapter
        // forwards completion, the error code and progress to the callback.
        if (callback != null) { // to wrap DownloadCallback
            listener = new EntityBase.OnDownloadListener() {

                @Override
                public void onComplete(String id, String path) {
                    Log.d(TAG, "downloadCover({}) complete, path={}, getCover()={}", getId(), path,
                            getCoverPath());
                    callback.onSuccess();
                }

                @Override
                public void onError(String id, int code, String errorMsg) {
                    Log.d(TAG, "downloadCover({}) failed", getId());
                    callback.onFailure(code);
                }

                @Override
                public void onProgressUpdate(String id, long downloadedSize, long totalSize) {
                    callback.onProgress(downloadedSize, totalSize);
                }
            };
        }
        binder.downloadCover(listener);
    }

    @Override
    public boolean equals(Object o) {
        boolean ret = false;
        if (o != null) {
            if (this == o) {
                ret = true;
            } else if (o instanceof SubscriptionApp) {
                SubscriptionApp that = (SubscriptionApp) o;
                // Two apps are equal when they share the same binder instance or the same binder
                // id, so fresh wrappers built for one binder match.
                ret = binder == that.binder || getId().equals(that.getId());
            }
        }
        return ret;
    }

    public String getCoverPath() {
        return binder.getCoverPath();
    }

    public long getCreatedTime() {
        return binder.getCreatedTime();
    }

    public String getId() {
        if (cachedId == null) {
            cachedId = binder.getBinderId();
        }
        return cachedId;
    }

    public SubscriptionArticle getLastArticle() {
        BinderFeed f = binder.getLastFeed();
        // Returns null when the binder has no last feed; otherwise a new article wrapper is built
        // on each call.
        return f == null ? null : new SubscriptionArticle(f);
    }

    public long getLastUpdateTime() {
        return binder.getLastUpdatedTime();
    }

    public String getName() {
        return binder.getName();
    }

    public long getUpdatedTime() {
        return binder.getUpdatedTime();
    }

    public boolean hasCover() {
        return binder.hasCover();
    }

    public boolean hasUnreadArticles() {
        BinderFeed lastFeed = binder.getLastFeed();
        if (lastFeed == null) {
            return false;
        }
        // Without a stored tag the last-read time is 0, so a feed with feed time 500 against read
        // time 0 counts as unread.
        return lastFeed.getUpdatedTime() > tagStore.getLastReadTime();
    }

    @Override
    public int hashCode() {
        return binder.hashCode();
    }

    public boolean isFreeSubscription() {
        return binder.isFreeSubscription();
    }

    public boolean isSubscribed() {
        return binder.isSubscribed();
    }

    public void markAsRead() {
        BinderFeed lastFeed = binder.getLastFeed();
        if (lastFeed == null) {
            Log.d(TAG, "Unable to mark as read: no feed found");
            return;
        }
        // Stores the last feed's time, not the current clock, so a feed updated after this reads
        // as unread again.
        tagStore.setLastReadTime(lastFeed.getUpdatedTime());
    }

    @Override
    public String toString() {
        String s = SubscriptionApp.class.getSimpleName();
        return s + "{id=" + getId() + "}";
    }

    public interface DownloadCallback {

        void onProgress(long downloadedSize, long totalSize);

        void onSuccess();

        void onFailure(int code);

    }

    /**
     * Keeps one user tag per binder, keyed "subscription_" plus the binder id, whose value is the
     * last-read time as a decimal string.
     */
    private static class SubscriptionTagStore {

        private final MyProfileInteractor interactor;
        private final String tagKey;

        private static String buildTagKey(String binderId) {
            return "subscription_" + binderId;
        }

        private MxTag findReadTag() {
            // Scans the user's tags in order, and the first one with a matching key wins.
            for (MxTag e : interactor.getTags()) {
                if (tagKey.equals(e.getKey())) {
                    return e;
                }
            }
            return null;
        }

        long getLastReadTime() {
            long ret = 0;
            MxTag t = findReadTag();
            if (t != null) {
                try {
                    // A value that doesn't parse as a long is logged and treated as 0, the same as
                    // never read.
                    ret = Long.valueOf(t.getValue());
                } catch (Exception e) {
                    Log.w(TAG, "Illegal last read time: " + t.getKey());
                    e.printStackTrace();
                }
            }
            return ret;
        }

        void setLastReadTime(long timeStamp) {
            MxTag lastReadTag = findReadTag();
            // Creates the tag the first time and updates the found tag on later calls.
            if (lastReadTag == null) {
                interactor.createUserTag(tagKey, String.valueOf(timeStamp), null);
            } else {
                interactor.updateUserTag(lastReadTag, String.valueOf(timeStamp), null);
            }
        }

        SubscriptionTagStore(MyProfileInteractor interactor, String binderId) {
            this.interactor = interactor;
            tagKey = buildTagKey(binderId);
        }

    }

}
