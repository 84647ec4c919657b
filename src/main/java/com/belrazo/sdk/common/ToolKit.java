package com.belrazo.sdk.common;

import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.common.impl.MethodWrapper;

/** This class provides some common utility for various usage. */
public final class ToolKit {
    /**
     * Save a local file to the chat object
     *
     * @param chat The Chat object to save the file
     * @param localFilePath The path of the local file to be saved
     * @param savedFileName The name after saving
     * @param callback Triggers after the file is saved into the given Chat
     */
    public static void saveFileToChat(
        Chat chat, String localFilePath, String savedFileName, ApiCallback<Void> callback) {
        // A new wrapper is made per call. The file is imported into the chat and the result is
        // delivered to the callback asynchronously. The null argument is passed through as is.
        MethodWrapper wrapper = new MethodWrapper();
        wrapper.importFileToChat(chat, null, localFilePath, savedFileName, callback);
    }
}
