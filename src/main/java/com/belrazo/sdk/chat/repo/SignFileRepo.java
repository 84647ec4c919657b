package com.belrazo.sdk.chat.repo;

import com.belrazo.sdk.chat.model.SignFile;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;

import java.util.List;

/**
 * Defines APIs for sign files of the current user.
 */
public interface SignFileRepo extends BaseRepo<SignFile> {

    /**
     * Fetch all sign files related to a user
     */
    void fetchSignFiles(ApiCallback<List<SignFile>> callback);
}
