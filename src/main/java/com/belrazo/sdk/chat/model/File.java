package com.belrazo.sdk.chat.model;

import android.os.Parcelable;

import com.belrazo.sdk.common.ApiCallback;

/**
 * A file in a chat; being Parcelable, it can be passed through an Android Intent or Bundle.
 */
public interface File extends Parcelable {

    /**
     * Get the parent chat object.
     *
     * @return The chat or null if this file does not belong to a chat object.
     */
    Chat getChat();

    /**
     * Get the file name.
     */
    String getName();

    /**
     * Get parent folder.
     *
     * @return The parent folder.
     */
    Folder getParentFolder();

    /**
     * Get the creation time of this file.
     *
     * @return The time in 'ms'
     */
    long getCreatedTime();

    /**
     * Get the last updated time of this file.
     *
     * @return The time in 'ms'
     */
    long getUpdatedTime();

    /**
     * Fetch the thumbnail of a file.
     */
    void fetchThumbnail(ApiCallback<String> callback);
}
