/*
 * Adapts a file-folder interactor into the SignFile repository. fetchSignFiles subscribes to the
 * signature-file list, wraps each entry in SignFileImpl and maps interactor error codes to SDK
 * codes before passing them on. setOnChangedListener initialises the interactor with the chat's
 * inner binder and forwards created, deleted and updated batches to the listener as converted
 * lists. cleanup releases the interactor and sets it to null, and both fetch and listener setup
 * dereference it, so they must run before cleanup.
 */
package com.belrazo.sdk.chat.impl;

import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.sdk.chat.model.Chat;
import com.belrazo.sdk.chat.model.SignFile;
import com.belrazo.sdk.chat.repo.SignFileRepo;
import com.belrazo.sdk.common.ApiCallback;
import com.belrazo.sdk.common.BaseRepo;
import com.belrazo.sdk.common.impl.ErrorCodeUtils;
import com.belrazo.sdk.common.impl.InteractorFactory;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SignFileRepoImpl implements SignFileRepo {
    private static final String TAG = SignFileRepoImpl.class.getSimpleName();

    private final Chat chat;

    /**
     * Not final because cleanup clears it.
     */
    private BinderFileFolderInteractor interactor;

    public SignFileRepoImpl(Chat chat) {
        this.chat = chat;
        interactor = InteractorFactory.getInstance().makeBinderFileFolderInteractor();
    }

    @Override
    public void cleanup() {
        // The null check makes a second cleanup call do nothing.
        if (interactor != null) {
            interactor.cleanup();
            interactor = null;
        }
    }

    @Override
    public void fetchSignFiles(final ApiCallback<List<SignFile>> apiCallback) {
        Log.i(TAG, "getList() called with apiCallback = {}", apiCallback);
        interactor.subscribeSignatureFiles(new Interactor.Callback<List<SignatureFile>>() {
            @Override
            public void onCompleted(List<SignatureFile> signatureFiles) {
                Log.i(TAG, "getList() onCompleted with signatureFiles size = {}", signatureFiles.size());
                apiCallback.onCompleted(toSignFileList(signatureFiles));
            }

            @Override
            public void onError(int errorCode, String message) {
                Log.e(TAG, "getList() onError() with errorCode={}, message={}", errorCode, message);
                // The code is converted first, and the message is then looked up from the
                // converted code. The interactor's original message only reaches the log.
                errorCode = ErrorCodeUtils.convertToSDKErrorCode(errorCode);
                message = ErrorCodeUtils.convertToSDKErrorMessage(errorCode);
                apiCallback.onError(errorCode, message);
            }
        });

    }

    public Chat getChat() {
        return chat;
    }

    @Override
    public List<SignFile> getList() {
        throw new UnsupportedOperationException("Use API fetchSignFiles() instead.");
    }

    @Override
    public void setOnChangedListener(final BaseRepo.OnRepoChangedListener<SignFile> listener) {
        Log.i(TAG, "setOnChangedListener() called with listener = {}", listener);
        // Requires the chat to be a ChatImpl; any other Chat implementation fails this cast with
        // ClassCastException.
        interactor.init(((ChatImpl) chat).getUserBinder().getInnerBinder(),
                null,
                new BinderFileFolderInteractor.OnSignatureFileCallback() {
                    @Override
                    public void onSignatureFilesCreated(List<SignatureFile> signatureFiles) {
                        Log.i(TAG, "onSignatureFilesCreated() with size = {}", signatureFiles.size());
                        // With a null listener the interactor is still initialised, but each event
                        // batch is only logged.
                        if (listener != null) {
                            listener.onCreated(toSignFileList(signatureFiles));
                        }
                    }

                    @Override
                    public void onSignatureFilesDeleted(List<SignatureFile> signatureFiles) {
                        Log.i(TAG, "onSignatureFilesDeleted() with size = {}", signatureFiles.size());
                        if (listener != null) {
                            listener.onDeleted(toSignFileList(signatureFiles));
                        }
                    }

                    @Override
                    public void onSignatureFilesUpdated(List<SignatureFile> signatureFiles) {
                        Log.i(TAG, "onSignatureFilesUpdated() with size = {}", signatureFiles.size());
                        if (listener != null) {
                            listener.onUpdated(toSignFileList(signatureFiles));
                        }
                    }
                });
    }

    /**
     * A null input gives an empty list. Otherwise order is kept, and each entry gets a new
     * SignFileImpl.
     */
    private List<SignFile> toSignFileList(List<SignatureFile> signatureFiles) {
        List<SignFile> list = new ArrayList<>();
        if (signatureFiles != null) {
            for (SignatureFile file : signatureFiles) {
                list.add(new SignFileImpl(file));
            }
        }
        return list;
    }
}
