package com.belrazo.sdk.chat.impl;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderTag;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserCategory;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.customization.Branding;
import com.belrazo.binder.ui.util.BinderFeedUtil;
import com.belrazo.binder.ui.util.BinderUtil;
import com.belrazo.sdk.R;
import com.belrazo.sdk.chat.model.Category;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.ChatDetail;
import com.belrazo.sdk.chat.model.ChatMember;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.impl.DataMapper;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.sdk.common.impl.UserImpl;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Equality and hashing delegate to the wrapped binder, so two wrappers built at different times
 * over equal binders compare equal even if their copied fields differ.
 */
public class ChatImpl implements Chat {
    /**
     * The tag uses the Chat interface's simple name, so log lines show Chat rather than ChatImpl.
     */
    private static final String logTag = Chat.class.getSimpleName();

    private final String binderId;

    private final boolean individualChat;

    private final String topic;

    private final boolean owned;

    /**
     * Falls back to the creation time when the binder reports no positive last-feed timestamp; see
     * the constructor.
     */
    private final long lastFeedTime;

    private final int unreadFeedCount;

    private final String lastFeedContent;

    private final User lastFeedMember;

    private final List<User> latestUpdatedMembers;

    private final int totalTodosCount;

    private final int openTodosCount;

    private final int assignToMeTodosCount;

    private final Category category;

    private final boolean favorite;

    private final boolean mute;

    private final boolean external;

    private final boolean accepted;

    private final User owner;

    private final long createdTime;

    /**
     * Total signature count, alongside the count waiting on the current user, both copied from the
     * binder's signature counters.
     */
    private final long signFilesCount;
    private final long myTurnSignFilesCount;
    /**
     * Other participant of a two-member conversation, or null; computed once by
     * findIndividualPeer.
     */
    private final ChatMember individualPeerMember;

    /**
     * Source of every copied field, target of all actions, and the basis for equals and hashCode.
     */
    private final UserBinder userBinder;

    /**
     * Precondition: orgBinder must be non-null because it is dereferenced at once; counts and
     * flags are copied here as primitives, so they do not follow later changes to the binder.
     */
    public ChatImpl(UserBinder orgBinder) {
        this.userBinder = orgBinder;
        this.binderId = this.userBinder.getBinderId();

        this.individualChat = this.userBinder.isConversation();
        this.topic = BinderUtil.getDisplayTitle(this.userBinder);
        this.owned = this.userBinder.isOwner();

        // Example: a last-feed timestamp of 0 with created time 1700 gives lastFeedTime 1700, so a
        // chat without feed still reports a usable time.
        if (this.userBinder.getLastFeedTimestamp() <= 0) {
            this.lastFeedTime = this.userBinder.getCreatedTime();
        } else {
            this.lastFeedTime = this.userBinder.getLastFeedTimestamp();
        }
        this.unreadFeedCount = this.userBinder.getUnreadFeedCount();

        this.lastFeedContent = BinderFeedUtil.getLastFeedContent(this.userBinder);
        this.lastFeedMember = DataMapper.getLastFeedMember(this.userBinder);
        this.latestUpdatedMembers = DataMapper.getLatestUpdatedMembers(this.userBinder);

        this.category = DataMapper.getCategory(this.userBinder);

        this.totalTodosCount = this.userBinder.getTotalTodoCount();
        this.openTodosCount = this.userBinder.getOpenedTodoCount();
        this.assignToMeTodosCount = this.userBinder.getAssignedToMeTodoCount();

        this.favorite = this.userBinder.isFavorite();

        // Mute is the binder's notification-off flag, so a muted chat is one with notifications
        // turned off.
        this.mute = this.userBinder.isNotificationOff();
        this.external = this.userBinder.isExternal();

        // status 0 means the binder has been accepted
        this.accepted = this.userBinder.getStatus() == 0;

        // A new UserImpl is created here on every construction, so getOwner never returns null.
        this.owner = new UserImpl(this.userBinder.getOwner());

        this.createdTime = this.userBinder.getCreatedTime();
        this.signFilesCount = this.userBinder.getTotalSignaturesCount();
        this.myTurnSignFilesCount = this.userBinder.getWaitingSignaturesCount();

        // Must run after userBinder is assigned, because findIndividualPeer reads the field
        // directly.
        this.individualPeerMember = findIndividualPeer();
    }

    /**
     * Returns the first member that is not the current user, but only for a conversation with
     * exactly two members; group chats, other member counts, and a null or empty member list all
     * give null.
     */
    private ChatMember findIndividualPeer() {
        if (!userBinder.isConversation() || userBinder.getMemberCount() != 2)
            return null;
        List<BinderMember> members = userBinder.getInnerBinder().getMembers();
        if (members == null || members.isEmpty())
            return null;

        for (BinderMember member : members) {
            if (member.isMyself())
                continue;
            return new ChatMemberImpl(member);
        }
        return null;
    }

    /**
     * Returns the cache path of the bundled default cover and writes the drawable there as a PNG
     * only when the file does not yet exist, so later calls reuse it; the path is returned even if
     * the file could not be opened, after logging the exception.
     */
    private String saveDefaultCover() {
        // Save default image to file system
        Resources res = ApplicationDelegate.getContext().getResources();
        // The fixed file name makes one image shared by all chats, written at most once while it
        // stays in the cache.
        String orgImgPath = ApplicationDelegate.getContext().getCacheDir().getPath() + "/default_binder_cover.png";
        File orgImgFile = new File(orgImgPath);
        if (orgImgFile.exists()) {
            return orgImgPath;
        }
        Bitmap orgImgBitmap = BitmapFactory.decodeResource(res, R.drawable.home_default_thumb_image);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(orgImgFile);
            orgImgBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (FileNotFoundException e) {
            Log.e(logTag, e.toString());
        } finally {
            // Close errors are swallowed so the path is still returned.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        return orgImgPath;
    }

    public UserBinder getUserBinder() {
        return userBinder;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // An exact class match, not instanceof, so a subclass instance never equals a ChatImpl.
        if (o == null || ChatImpl.class != o.getClass()) {
            return false;
        }

        ChatImpl other = (ChatImpl) o;
        return userBinder.equals(other.userBinder);
    }

    @Override
    public int hashCode() {
        return userBinder.hashCode();
    }

    @Override
    public String toString() {
        return "Chat{" +
                "mId='" + binderId + '\'' +
                ", mIsIndividualChat=" + individualChat +
                ", mTopic='" + topic + '\'' +
                ", mIsOwner=" + owned +
                ", mLastFeedTimeStamp=" + lastFeedTime +
                ", mUnreadFeedCount=" + unreadFeedCount +
                ", mLastFeedContent='" + lastFeedContent + '\'' +
                ", mLastFeedMember=" + lastFeedMember +
                ", mLatestUpdatedMembers=" + latestUpdatedMembers +
                ", mCategory=" + category +
                ", mOpenTodosCount=" + openTodosCount +
                ", mAssignToMeTodosCount=" + assignToMeTodosCount +
                '}';
    }

    /**
     * Picks the image source by chat shape: a two-member conversation downloads the other member's
     * picture, anything else downloads the binder thumbnail. Both paths feed the same listener,
     * which reports a local path through callback.
     */
    @Override
    public void fetchCover(final ApiCallback<String> callback) {
        Log.i(logTag, "fetchCover() called with: apiCallback = {}", callback);
        EntityBase.OnDownloadListener downloadListener = new EntityBase.OnDownloadListener() {

            @Override
            public void onComplete(String token, final String result) {
                Log.i(logTag, "fetchCover() completed with result = {}", result);
                // An empty download result falls back first to the branding default cover, then to
                // the bundled image from saveDefaultCover when branding also yields an empty path.
                if (TextUtils.isEmpty(result)) {
                    Branding.getInstance().getDefaultBrandingCoverPath(
                            new EntityBase.OnDownloadListener() {
                                @Override
                                public void onComplete(String token, String brandingPath) {
                                    String coverPath = TextUtils.isEmpty(brandingPath) ? saveDefaultCover() : brandingPath;
                                    callback.onCompleted(coverPath);
                                }

                                @Override
                                public void onError(String token, int errCode, String errMsg) {
                                    // If the branding lookup fails, the original empty result is
                                    // passed on as a success rather than an error.
                                    callback.onCompleted(result);
                                }

                                @Override
                                public void onProgressUpdate(String token, long cur, long max) {
                                }
                            });
                } else {
                    callback.onCompleted(result);
                }

            }

            @Override
            public void onError(String token, int errCode, String errMsg) {
                Log.e(logTag, "fetchCover() failed with errorCode = {}, error message = {}", errCode, errMsg);
                // The code is converted first because the message is looked up from the SDK code,
                // not the raw one.
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                String sdkErrorMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkErrorMsg);
            }

            @Override
            public void onProgressUpdate(String token, long downloadedSize, long totalSize) {
            }
        };

        // Same test as findIndividualPeer, so the cover comes from the first non-self member, the
        // same member individualPeerMember wraps.
        if (getUserBinder().isConversation() && getUserBinder().getMemberCount() == 2) {
            Log.i(logTag, "fetchCover() for 1-1 chat with 2 members");
            List<BinderMember> members = getUserBinder().getInnerBinder().getMembers();
            // If every listed member is the current user, the loop ends without starting a
            // download and callback is never invoked.
            for (BinderMember member : members) {
                if (!member.isMyself()) {
                    member.downloadPicture4x(downloadListener);
                    return;
                }
            }
        } else {
            Log.i(logTag, "fetchCover() for 1-1 chat with 1 members or for chat");
            // Covers group chats and conversations whose member count is not exactly 2.
            getUserBinder().downloadThumbnailPath(downloadListener);
        }
    }

    @Override
    public boolean isIndividualChat() {
        return individualChat;
    }

    public boolean isExternal() {
        return external;
    }

    @Override
    public boolean isAccepted() {
        return accepted;
    }

    @Override
    public ChatMember getIndividualPeerMember() {
        return individualPeerMember;
    }

    @Override
    public long getCreatedTime() {
        return createdTime;
    }

    @Override
    public String getId() {
        return binderId;
    }

    @Override
    public String getTopic() {
        return topic;
    }

    @Override
    public User getOwner() {
        return owner;
    }

    @Override
    public boolean isFavorite() {
        return favorite;
    }

    @Override
    public boolean isMute() {
        return mute;
    }

    @Override
    public long getLastFeedTimeStamp() {
        return lastFeedTime;
    }

    @Override
    public int getUnreadFeedCount() {
        return unreadFeedCount;
    }

    @Override
    public String getLastFeedContent() {
        return lastFeedContent;
    }

    @Override
    public User getLastFeedMember() {
        return lastFeedMember;
    }

    @Override
    public Category getCategory() {
        return category;
    }

    @Override
    public int getTotalTodosCount() {
        return totalTodosCount;
    }

    @Override
    public int getOpenTodosCount() {
        return openTodosCount;
    }

    @Override
    public long getSignFilesCount() {
        return signFilesCount;
    }

    @Override
    public long getMyTurnSignFilesCount() {
        return myTurnSignFilesCount;
    }

    @Override
    public int getAssignToMeTodosCount() {
        return assignToMeTodosCount;
    }

    @Override
    public ChatDetail getChatDetail() {
        return new ChatDetailImpl(this);
    }

    /**
     * Builds a new map on each call from the binder's tags. It strips a leading API_ prefix from
     * names and skips tags whose name or value is null. A later tag with the same resulting name
     * replaces an earlier one, so API_color and color collide.
     */
    @Override
    public Map<String, String> getTags() {
        Log.i(logTag, "getTags() called.");
        Map<String, String> tags = new HashMap<>();
        // The tag list must be non-null, since iterating it sits outside the try block.
        List<BinderTag> binderTags = userBinder.getTags();
        for (BinderTag binderTag : binderTags) {
            try {
                String name = binderTag.getName();
                if (name != null && name.startsWith("API_")) {
                    // Because startsWith matched, indexOf returns 0 and this drops exactly the
                    // first four characters; for example, API_region becomes region.
                    name = name.substring(name.indexOf("API_") + 4);
                }
                String value = binderTag.getValue();
                if (name != null && value != null) {
                    tags.put(name, value);
                }
            } catch (NullPointerException e) {
                Log.e(logTag, e.toString());
            }
        }

        return tags;
    }

    /**
     * Forwards to the binder and reports null on success, since there is no result value;
     * unreadFeedCount keeps the value copied at construction.
     */
    @Override
    public void markAsRead(final ApiCallback<Void> callback) {
        Log.i(logTag, "markAsRead() called with: apiCallback = {}", callback);

        Interactor.Callback markReadCallback = new Interactor.Callback() {
            @Override
            public void onCompleted(Object object) {
                Log.i(logTag, "markAsRead: success");
                callback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "markAsRead: onError() called with: errorCode = {}, message = {}",
                        errorCode, message);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkErrorMsg);
            }
        };
        getUserBinder().markAsRead(markReadCallback);
    }

    /**
     * Precondition: category must be a non-null CategoryImpl, since it is dereferenced for logging
     * and then cast to reach its UserCategory.
     */
    @Override
    public void moveToCategory(Category category, final ApiCallback<Void> callback) {
        Log.i(logTag, "moveChatTo() called with chat = {}, category = {},  callback = {}",
                getTopic(), category.getName(), callback);
        UserCategory other = ((CategoryImpl) category).getUserCategory();
        InteractorFactory.getInstance().makeUserCategoriesInteractor().assignToCategory(
                getUserBinder(), other, new Interactor.Callback() {
                    @Override
                    public void onCompleted(Object object) {
                        Log.i(logTag, "moveToCategory() success.");
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String s) {
                        Log.e(logTag, "moveToCategory() failed with errorCode = {}, errorMessage = {}",
                                errorCode, s);
                        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        callback.onError(sdkErrorCode, sdkErrorMessage);
                    }
                });
    }

    /**
     * Sends the new favorite state through the binders interactor; the favorite field keeps its
     * construction value, so isFavorite does not reflect the change.
     */
    @Override
    public void markAsFavorite(boolean favorite, final ApiCallback<Void> callback) {
        Log.i(logTag, "markAsFavorite() called with: isFavorite = {} apiCallback = {}", favorite, callback);

        Interactor.Callback markFavCallback = new Interactor.Callback() {
            @Override
            public void onCompleted(Object object) {
                Log.i(logTag, "markAsFavorite() success!");
                callback.onCompleted(null);
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(logTag, "markAsFavorite: onError() called with: errorCode = {}, message = {}",
                        errorCode, message);
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkErrorMessage);
            }
        };
        InteractorFactory.getInstance().makeUserBindersInteractor().markBinderAsFavorite(getUserBinder(), favorite, markFavCallback);
    }

    /**
     * No file descriptors are written, so no content flags are reported.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Only the two identifiers are written, in this order; createFromParcel reads them back in the
     * same order, so both sides must change together.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userBinder.getId());
        dest.writeString(userBinder.getObjectId());
    }

    /**
     * Same request and callback handling as markAsFavorite, passing the userBinder field directly.
     */
    public void setFavorite(boolean favorite, final ApiCallback<Void> callback) {
        Log.i(logTag, "setFavorite() called with favorite = {}, callback = {}.", favorite, callback);
        InteractorFactory.getInstance().makeUserBindersInteractor().markBinderAsFavorite(userBinder, favorite,
                new Interactor.Callback() {
                    @Override
                    public void onCompleted(Object object) {
                        Log.i(logTag, "setFavorite() success!");
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(logTag, "setFavorite() success: errorCode = {}, message = {}",
                                errorCode, message);
                        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        callback.onError(sdkErrorCode, sdkErrorMessage);
                    }
                });
    }

    /**
     * Sends the mute change through the binders interactor; the local mute field is not updated,
     * so isMute keeps its construction value.
     */
    @Override
    public void setMute(boolean mute, final ApiCallback<Void> callback) {
        Log.i(logTag, "setMute() called with mute = {}, callback = {}.", mute, callback);
        InteractorFactory.getInstance().makeUserBindersInteractor().mute(userBinder, mute,
                new Interactor.Callback() {
                    @Override
                    public void onCompleted(Object object) {
                        Log.i(logTag, "setMute() success!");
                        callback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String message) {
                        Log.e(logTag, "setMute() success: errorCode = {}, message = {}",
                                errorCode, message);
                        int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        String sdkErrorMessage = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                        callback.onError(sdkErrorCode, sdkErrorMessage);
                    }
                });
    }

    /**
     * Rebuilds a chat around a fresh UserBinder carrying only id and object id; the constructor
     * then reads every other field from that new binder.
     */
    public static final Parcelable.Creator<Chat> CREATOR = new Parcelable.Creator<Chat>() {
        @Override
        public Chat createFromParcel(Parcel in) {
            String id = in.readString();
            String objectId = in.readString();
            UserBinder orgBinder = new UserBinder();
            orgBinder.setId(id);
            orgBinder.setObjectId(objectId);
            return new ChatImpl(orgBinder);
        }

        @Override
        public Chat[] newArray(int size) {
            return new Chat[size];
        }
    };
}
