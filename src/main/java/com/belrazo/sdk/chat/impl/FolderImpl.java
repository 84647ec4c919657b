/*
 * Wraps a binder folder as an SDK Folder, copying its name and timestamps at construction and
 * building its parent chain eagerly, and makes it Parcelable. Only the folder id and the owning
 * binder id cross a parcel, so a folder read back holds a BinderFolder carrying just those two
 * values.
 */
package com.belrazo.sdk.chat.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.BinderFolder;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.common.impl.UserBinderUtils;

public class FolderImpl implements Folder {
    private final Folder parentFolder;
    private final BinderFolder binderFolder;
    private final String name;
    private final long createdTime;
    private final long updatedTime;

    public FolderImpl(BinderFolder binderFolder) {
        name = binderFolder.getName();
        updatedTime = binderFolder.getUpdatedTime();
        createdTime = binderFolder.getCreatedTime();
        // Recurses up the parent chain, so the whole ancestor path is wrapped now; the recursion
        // stops at the first folder whose parent is null.
        parentFolder = null == binderFolder.getParent() ? null : new FolderImpl(binderFolder.getParent());

        this.binderFolder = binderFolder;
    }

    public BinderFolder getBinderFolder() {
        return binderFolder;
    }

    @Override
    public Chat getChat() {
        // Looks up the user binder by the folder's object id on each call; returns null when none
        // is found, otherwise a new ChatImpl.
        UserBinder userBinder = UserBinderUtils.getUserBinder(binderFolder.getObjectId());
        return null == userBinder ? null : new ChatImpl(userBinder);
    }

    @Override
    public long getCreatedTime() {
        return createdTime;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Folder getParentFolder() {
        return parentFolder;
    }

    @Override
    public long getUpdatedTime() {
        return updatedTime;
    }

    @Override
    public String toString() {
        return "Folder{" +
                ", mName=" + name +
                ", mCreatedTime=" + createdTime +
                ", mUpdatedTime=" + updatedTime +
                ", mParentFolder=" + (null == parentFolder ? null : parentFolder.getName()) +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match readFromParcel: folder id first, then the binder id.
        dest.writeString(binderFolder.getId());
        dest.writeString(binderFolder.getObjectId());
    }

    public static final Parcelable.Creator<FolderImpl> CREATOR = new Parcelable.Creator<FolderImpl>() {

        @Override
        public FolderImpl createFromParcel(Parcel source) {
            return readFromParcel(source);
        }

        @Override
        public FolderImpl[] newArray(int size) {
            return newFolderArray(size);
        }

        // Only id and objectId are set on the rebuilt BinderFolder, so the name, times and parent
        // of the result come from whatever that bare entity reports.
        private FolderImpl readFromParcel(Parcel in) {

            String binderFolderId = in.readString();
            String binderId = in.readString();

            BinderFolder binderFolder = new BinderFolder();
            binderFolder.setId(binderFolderId);
            binderFolder.setObjectId(binderId);

            return new FolderImpl(binderFolder);
        }

        public FolderImpl[] newFolderArray(int size) {
            return new FolderImpl[size];
        }
    };
}
