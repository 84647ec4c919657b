/*
 * Adapts a binder-layer UserObject to the SDK User interface. The constructor copies the profile
 * fields once, so later changes on the wrapped object do not show in the getters; fetchAvatar and
 * getSharedChats go back to the wrapped object. Equality and hashing delegate to the wrapped
 * object. Parceling carries just the id and object id, and the creator rebuilds a UserObject
 * holding only those two before running the same constructor.
 */
package com.belrazo.sdk.common.impl;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.belrazo.binder.model.SdkFactory;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MemberProfileInteractor;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.model.User;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UserImpl implements User {
    private static final String TAG = UserImpl.class.getSimpleName();

    public static final Parcelable.Creator<UserImpl> CREATOR = new Parcelable.Creator<UserImpl>() {
        @Override
        public UserImpl createFromParcel(Parcel parcel) {
            return createUser(parcel);
        }

        @Override
        public UserImpl[] newArray(int i) {
            return createUserArray(i);
        }

        public UserImpl[] createUserArray(int i) {
            return new UserImpl[i];
        }

        // Reads id then object id, matching the order in writeToParcel.
        public UserImpl createUser(Parcel parcel) {
            String id = parcel.readString();
            String objectId = parcel.readString();
            UserObject member = new UserObject();
            member.setId(id);
            member.setObjectId(objectId);
            return new UserImpl(member);
        }
    };
    private final UserObject userObject;
    private final String uniqueId;
    private final String orgId;
    private final String firstName;
    private final String lastName;
    private final String avatarUrl;
    private final boolean myself;
    private final String email;
    private final String jobTitle;
    private final boolean online;

    public UserImpl(UserObject userObject) {
        this.userObject = userObject;
        this.uniqueId = userObject.getUniqueId();
        this.orgId = userObject.getOrgId();
        this.firstName = userObject.getFirstName();
        this.lastName = userObject.getLastName();
        this.avatarUrl = userObject.getPicture();
        this.myself = userObject.isMyself();
        this.email = userObject.getEmail();
        this.jobTitle = userObject.getJobTitle();
        this.online = userObject.isOnline();
    }

    @Override
    public void fetchAvatar(ApiCallback<String> apiCallback) {
        // A non-empty cached picture is handed to the callback at once on the caller's thread; a
        // null or empty one falls back to a server fetch by object id and id, whose result reaches
        // the same callback.
        if (!TextUtils.isEmpty(avatarUrl)) {
            Log.i(TAG, "fetchAvatar(), fetch avatar directly.");
            apiCallback.onCompleted(avatarUrl);
        } else {
            Log.i(TAG, "fetchAvatar(), fetch avatar from server.");
            MethodWrapper.fetchAvatar(userObject.getObjectId(), userObject.getId(), apiCallback);
        }
    }

    @Override
    public String getEmail() {
        return this.email;
    }

    @Override
    public String getFirstName() {
        return this.firstName;
    }

    @Override
    public String getLastName() {
        return this.lastName;
    }

    @Override
    public String getOrgId() {
        return this.orgId;
    }

    @Override
    public void getSharedChats(final ApiCallback<List<Chat>> callback) {
        Log.i(TAG, "getSharedChats() called with callback = {}", callback);
        MemberProfileInteractor interactor =
                InteractorFactory.getInstance().makeMemberProfileInteractor();
        // The interactor is bound to the binder SDK and to this user's wrapped object before the
        // fetch starts.
        interactor.init(SdkFactory.getBinderSdk(), getUserObject());
        interactor.fetchSharedBinders(new Interactor.Callback() {
            @Override
            public void onCompleted(Object result) {
                handleSharedBinders((List<UserBinder>) result);
            }

            private void handleSharedBinders(List<UserBinder> list) {
                Log.i(TAG, "getSharedChats() done with result size = {}", list.size());
                // The interactor is released once the result is in; a fresh one is made for each
                // call, so none is reused across requests.
                interactor.cleanup();
                List<Chat> chats = new ArrayList<>();
                for (UserBinder binder : list) {
                    // Filter out null and meets.
                    if ((binder != null) && !binder.isMeet()) {
                        // Each remaining binder becomes a ChatImpl; for example three binders with
                        // one null and one meet yield a one-element list.
                        chats.add(new ChatImpl(binder));
                    }
                }
                callback.onCompleted(chats);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                Log.e(TAG, "getSharedChats() called failed with errorCode = {}, errorMsg = {}",
                        errCode, errMsg);
                // Binder error codes are mapped to SDK codes and the message is taken from the
                // mapped code, not from errMsg.
                int sdkErrorCode = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                String sdkErrorMsg = ErrorCodeUtils.convertToSDKErrorMessage(sdkErrorCode);
                callback.onError(sdkErrorCode, sdkErrorMsg);
            }
        });
    }

    @Override
    public String getTitle() {
        return this.jobTitle;
    }

    @Override
    public String getUniqueId() {
        return this.uniqueId;
    }

    public UserObject getUserObject() {
        return this.userObject;
    }

    @Override
    public int hashCode() {
        // Hashing and equals both delegate to the wrapped UserObject, so two wrappers around equal
        // objects act as one key in hash collections; the cached fields are never compared.
        return this.userObject.hashCode();
    }

    @Override
    public boolean isMyself() {
        return myself;
    }

    public boolean isOnline() {
        return this.online;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass rather than instanceof, so a subclass instance never equals a plain UserImpl.
        if ((obj == null) || (getClass() != obj.getClass())) {
            return false;
        }
        UserImpl userImpl = (UserImpl) obj;
        return userObject.equals(userImpl.userObject);
    }

    @Override
    public String toString() {
        return "User{" + "mUniqueID='" +
                this.uniqueId + '\'' + ", mOrgID='" + this.orgId + '\'' + ", mFirstName='" +
                this.firstName + '\'' + ", mLastName='" + this.lastName + '\'' +
                ", mEmail='" + this.email + '\'' + ", mTitle='" + this.jobTitle + '\'' +
                ", mLastName='" + this.lastName + '\'' + ", mIsOnline='" + this.online + '\'' +
                ", isMyself='" + this.myself + '\'' + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only the two identifiers are written; names, email, title and flags on the receiving
        // side come from the UserObject rebuilt in createUser.
        parcel.writeString(userObject.getId());
        parcel.writeString(userObject.getObjectId());
    }
}
