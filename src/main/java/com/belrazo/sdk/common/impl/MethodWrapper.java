package com.belrazo.sdk.common.impl;

import com.belrazo.binder.model.entity.BinderFile;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.FileImportInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.util.StringUtils;
import com.belrazo.sdk.chat.impl.ChatImpl;
import com.belrazo.sdk.chat.impl.FolderImpl;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.Folder;
import com.belrazo.sdk.chat.model.TransactionData;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.util.Log;

/**
 * The wrapper class, used for wrapping the implement methods.
 */
public class MethodWrapper {
    private static final String TAG = "MethodWrapper";

    /**
     * Wrapper of method fetchAvatar
     *
     * @param userid        The user id
     * @param avatarUrl     The avatar url
     * @param apiCallback   The callback for avatar fetching
     */
    public static void fetchAvatar(String userid, String avatarUrl,
                                   final ApiCallback<String> apiCallback) {
        Log.i(TAG, "fetchAvatar() called");
        UserObject userObject = new UserObject(userid, avatarUrl);
        // The 2x picture is downloaded, and its local path is passed to the callback on success.
        userObject.downloadPicture2x(new EntityBase.OnDownloadListener() {
            @Override
            public void onComplete(String s, String path) {
                Log.i(TAG, "fetchAvatar() onComplete(): path = {}", path);
                apiCallback.onCompleted(path);
            }

            @Override
            public void onError(String s, int errorCode, String errorMessage) {
                Log.e(TAG, "fetchAvatar(): onError() called with: errorCode = {}, message = {}",
                        errorCode, errorMessage);
                // The code is converted first so the message matches the SDK code, not the raw
                // model code.
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                errorMessage = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, errorMessage);
            }

            // Progress is not forwarded, so the callback hears only completion or error.
            @Override
            public void onProgressUpdate(String s, long len, long total) {
            }
        });
    }

    /**
     * Wrapper of method getTransactionData
     *
     * buttonId should not be empty, this method uses params to initialize a data object
     * used to update the transaction button.
     *
     * @param binderTransaction The binder transaction
     * @param step              the step
     * @param buttonId          buttonId is the button id in the arguments of onButtonClicked
     * @param payload           the do JSON payload
     * @return The transaction data object
     */
    public static TransactionData getTransactionData(
            BinderTransaction binderTransaction, BinderTransaction.Step step,
            String buttonId, String payload) {
        Log.i(TAG, "getTransactionData() called with binderTransaction = {}, " +
                        "step = {}, buttonId = {}, , payload = {}.",
                binderTransaction, step, buttonId, payload);

        // Bad input is only logged and execution continues, so a null transaction or step still
        // throws on the next lines.
        if (binderTransaction == null || step == null || StringUtils.isEmpty(buttonId)) {
            Log.e(TAG, "getTransactionData() error with unsatisfied data.");
        }

        String transactionId = binderTransaction.getObjectId();
        String stepId = step.getId();
        // The transaction's sequence number is passed to TransactionData as the version.
        long version = binderTransaction.getSequence();
        return new TransactionData(transactionId, version, stepId, buttonId, payload);
    }

    /**
     * Wrapper of method importFile
     *
     * @param chat             The chat object
     * @param folderToImportTo The folder to import to, null means import to the root folder
     * @param apiCallback      The callback for file import
     */
    public void importFileToChat(final Chat chat, Folder folderToImportTo,
                                 String filePath, String fileName,
                                 final ApiCallback<Void> apiCallback) {
        Log.i(TAG, "importFile() called with filePath = {}, to folder = {}, callback = {}.",
                filePath, folderToImportTo, apiCallback);

        FileImportInteractor importInteractor = InteractorFactory.getInstance()
                .makeFileImportInteractor();

        // A fresh BinderObject carrying only the chat's binder id is enough to target the upload.
        BinderObject binder = new BinderObject();
        // The chat must be a ChatImpl, or this cast throws.
        binder.setObjectId(((ChatImpl) chat).getUserBinder().getBinderId());
        importInteractor.init(binder);
        importInteractor.uploadResourceFile(
                folderToImportTo == null ? null : ((FolderImpl) folderToImportTo).getBinderFolder(),
                filePath, fileName, false,
                new Interactor.Callback<BinderFile>() {
                    @Override
                    public void onCompleted(BinderFile binderFile) {
                        Log.i(TAG, "importFile() onCompleted with file name = {}", binderFile.getName());
                        // The uploaded file is only logged; the SDK callback always gets null.
                        apiCallback.onCompleted(null);
                    }

                    @Override
                    public void onError(int errorCode, String info) {
                        Log.e(TAG, "importFile() onError called with: errorCode = {}, message = {}",
                                errorCode, info);
                        errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                        info = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                        apiCallback.onError(errorCode, info);
                    }
                });
    }
}
