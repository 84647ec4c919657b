package com.belrazo.sdk.common.model;

import android.os.Parcelable;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.ApiCallback;

import java.util.List;

/**
 * Parcelable user record; shared chats and avatar are fetched asynchronously through callbacks
 * rather than returned directly.
 */
public interface User extends Parcelable {

    /**
     * Check if self.
     * @return true if self; false otherwise.
     */
    boolean isMyself();

    /**
     * Get unique ID of user.
     * @return The unique ID of user.
     */
    String getUniqueId();

    /**
     * Get account email of user.
     * @return The email of user.
     */
    String getEmail();

    /**
     * Get firstname of user.
     * @return The firstname of user.
     */
    String getFirstName();

    /**
     * Get lastname of user.
     * @return The lastname of user.
     */
    String getLastName();

    /**
     * Get the title of user.
     * @return The title of user.
     */
    String getTitle();

    /**
     * Fetch avatar of user.
     * @param apiCallback Callback interface for fetch user avatar.
     */
    void fetchAvatar(ApiCallback<String> apiCallback);

    /**
     * Get the ID of the organization this user belongs to
     * @return Organization Id
     */
    String getOrgId();

    /**
     * Get shared chats with user.
     * @param apiCallback Callback interface for get shared chats.
     */
    public void getSharedChats(ApiCallback<List<Chat>> apiCallback);

}
