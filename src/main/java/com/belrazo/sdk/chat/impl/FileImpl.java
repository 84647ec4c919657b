package com.belrazo.sdk.chat.impl;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderPage;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.File;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.SDKErrorInfo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.UserBinderUtils;
import com.belrazo.util.Log;

/**
 * Snapshot of a BinderFile. Name and times are copied at construction, like FolderImpl.
 */
public class FileImpl implements File {
    private static final String TAG = "FileImpl";

    private final BinderFile binderFile;
    private final Folder parentFolder;
    private final String name;
    private final long createdTime;
    private final long updatedTime;

    public FileImpl(BinderFile binderFile) {
        this.binderFile = binderFile;
        name = binderFile.getName();
        createdTime = binderFile.getCreatedTime();
        updatedTime = binderFile.getUpdatedTime();
        parentFolder = null == binderFile.getParent() ? null : new FolderImpl(binderFile.getParent());
    }

    public BinderFile getBinderFile() {
        return binderFile;
    }

    @Override
    public Chat getChat() {
        // The file's object id is the id of the binder that holds it.
        UserBinder userBinder = UserBinderUtils.getUserBinder(binderFile.getObjectId());
        return null == userBinder ? null : new ChatImpl(userBinder);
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
    public long getCreatedTime() {
        return createdTime;
    }

    @Override
    public long getUpdatedTime() {
        return updatedTime;
    }

    /**
     * Downloads the thumbnail of the file's first page; the callback gets its local path.
     */
    @Override
    public void fetchThumbnail(final ApiCallback<String> callback) {
        Log.i(TAG, "fetchThumbnail() called with: callback = {}", callback);
        BinderPage page = binderFile.getFirstPage();
        if (page == null) {
            int code = SDKErrorInfo.SDKErrorCode_InvalidObject;
            callback.onError(code, ErrorCodeUtils.convertToSDKErrorMessage(code));
            return;
        }
        page.downloadThumbnailPath(new EntityBase.OnDownloadListener() {
            @Override
            public void onComplete(String id, String path) {
                callback.onCompleted(path);
            }

            @Override
            public void onError(String id, int errCode, String errMsg) {
                Log.e(TAG, "fetchThumbnail() failed with errorCode = {}, errorMessage = {}", errCode, errMsg);
                int code = ErrorCodeUtils.convertToSDKErrorCode(errCode);
                callback.onError(code, ErrorCodeUtils.convertToSDKErrorMessage(code));
            }

            @Override
            public void onProgressUpdate(String id, long downloaded, long total) {
            }
        });
    }

    @Override
    public String toString() {
        return "File{mName=" + name + ", mCreatedTime=" + createdTime + ", mUpdatedTime=" + updatedTime + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(binderFile.getId());
        dest.writeString(binderFile.getObjectId());
    }

    public static final Parcelable.Creator<FileImpl> CREATOR = new Parcelable.Creator<FileImpl>() {
        @Override
        public FileImpl createFromParcel(Parcel in) {
            // The read order must match writeToParcel: the file id first, then the binder id.
            BinderFile binderFile = new BinderFile();
            binderFile.setId(in.readString());
            binderFile.setObjectId(in.readString());
            return new FileImpl(binderFile);
        }

        @Override
        public FileImpl[] newArray(int size) {
            return new FileImpl[size];
        }
    };
}
