package com.belrazo.sdk.common.model;

import android.graphics.Bitmap;

import com.belrazo.sdk.common.ApiCallback;

/**
 * Profile of the signed-in user; adds write operations on top of the read-only User view for
 * changing the own avatar and name.
 */
public interface MyProfile extends User {

    /**
     * Update current user's avatar
     * @param avatar Avatar image.
     * @param apiCallback Callback interface for updating user avatar.
     */
    void updateMyAvatar(Bitmap avatar, ApiCallback<Void> apiCallback);

    /**
     * Update current user's first name and last name
     * @param first The first name to be modified
     * @param last The last name to be modified
     * @param apiCallback Callback interface for updating user name.
     */
    void updateMyProfile(String first, String last, ApiCallback<Void> apiCallback);
}
