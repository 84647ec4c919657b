package com.belrazo.sdk.chat.model;

import android.os.Parcelable;

/**
 * A folder in a chat; getParentFolder lets callers walk up the folder tree.
 */
public interface Folder extends Parcelable {

    /**
     * Get the parent chat object.
     *
     * @return The chat or null if this folder does not belong to a chat object.
     */
    Chat getChat();

    /**
     * Get folder name.
     */
    String getName();

    /**
     * Get parent folder.
     *
     * @return The parent folder.
     */
    Folder getParentFolder();

    /**
     * Get the creation time of this folder.
     *
     * @return The time in 'ms'
     */
    long getCreatedTime();

    /**
     * Get the last updated time of this folder.
     *
     * @return The time in 'ms'
     */
    long getUpdatedTime();
}
