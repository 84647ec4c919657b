/*
 * Presents the signature files of one binder that are waiting for the current user to sign.
 * initialize builds a binder object from the user binder and starts two interactors. onViewCreate
 * subscribes to the binder's signature files, and the create, delete and update callbacks then
 * keep the loaded list current. Each change reruns refreshPendingSignFiles, which filters the full
 * list into pendingSignFiles and hands the result to the view. Decline and discard go through the
 * binder interactor, with progress shown until the call completes.
 */
package com.belrazo.binder.ui.files.sign;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.BinderObject;
import com.belrazo.binder.model.entity.SignatureFile;
import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractor;
import com.belrazo.binder.model.interactor.BinderFileFolderInteractorImpl;
import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.binder.ui.vo.UserBinderVO;
import com.belrazo.util.Log;

import java.util.ArrayList;
import java.util.List;

public class SignDocListPresenterImpl extends MvpPresenterBase<SignDocListView, UserBinderVO>
        implements BinderFileFolderInteractor.OnSignatureFileCallback, BinderInteractor.OnBinderCallback, SignDocListPresenter {
    private static final String TAG = SignDocListPresenterImpl.class.getSimpleName();


    /**
     * Every signature file of the binder, as delivered by the subscription and then patched by the
     * change callbacks. It stays null until the first load completes, and onBinderMembersUpdated
     * checks for that.
     */
    private List<SignatureFile> signatureFiles;

    /**
     * Filtered subset shown in the list. It is created on the first refresh and then cleared and
     * refilled, so the same list object goes to the view each time.
     */
    private List<SignatureFile> pendingSignFiles;

    private BinderFileFolderInteractor fileFolderInteractor;
    private BinderInteractor binderInteractor;

    /**
     * Holds only the binder id, set in initialize. It is given to the file interactor and passed
     * along on every navigation.
     */
    private BinderObject binderObject;

    @Override
    public void cleanup() {
        super.cleanup();
        if (fileFolderInteractor != null) {
            fileFolderInteractor.cleanup();
            fileFolderInteractor = null;
        }
        if (binderInteractor != null) {
            binderInteractor.cleanup();
            binderInteractor = null;
        }
    }

    @Override
    public void continuePrepareDoc(SignatureFile signatureFile) {
        // Navigation happens only while a view is attached; with no view, the request is dropped.
        if (mView != null) {
            mView.navToContinuePrepSign(binderObject, signatureFile);
        }
    }

    @Override
    public void declineSign(final SignatureFile signatureFile, String reason) {
        Log.i(TAG, "declineSign() called with: signatureFile = {}, reason = {}", signatureFile, reason);

        // Progress is shown before the call and hidden in both callbacks, and success needs no
        // further change here.
        showProgress();
        binderInteractor.declineSignatureFile(signatureFile, reason, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "declineSignatureFile - onCompleted() called with: response = {}", response);
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "declineSignatureFile - onError() called with: errorCode = {}, message = {}",
                        errorCode, errorMessage);
                hideProgress();
                if (mView != null) {
                    // Only this exact pair selects the deleted-file message: a 400 with "item
                    // object not found" calls showFileWasDeletedError. A 400 with any other text,
                    // or any other code such as 500, shows the generic error.
                    if (errorCode == 400 && "item object not found".equals(errorMessage)) {
                        mView.showFileWasDeletedError();
                    } else {
                        mView.showGenericError();
                    }
                }
            }
        });
    }

    @Override
    public void discardFile(final SignatureFile signatureFile) {
        Log.i(TAG, "discardFile() called with: signatureFile = {}", signatureFile);

        showProgress();
        binderInteractor.deleteSignatureFile(signatureFile, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(TAG, "deleteSignatureFile - onCompleted() called with: response = {}", response);
                hideProgress();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "deleteSignatureFile - onError() called with: errorCode = {}, message = {}",
                        errorCode, errorMessage);
                hideProgress();
                // Unlike declineSign, every failure here goes to the base showError with the raw
                // message.
                showError(errorMessage);
            }
        });
    }

    @Override
    public BinderObject getBinderObject() {
        return binderObject;
    }

    /**
     * The binder interactor needs a full callback, but only member updates matter to this list, so
     * the other binder events are ignored.
     */
    @Override
    public void onBinderDeleted() {

    }

    @Override
    public void onBinderThumbnailUpdated() {

    }

    @Override
    public void onBinderMembersCreated(List<BinderMember> members) {

    }

    @Override
    public void onBinderMembersDeleted(List<BinderMember> members) {

    }

    @Override
    public void onBinderMembersUpdated(List<BinderMember> members) {
        // Member events can arrive before the first file load, and with no list yet there is
        // nothing to filter.
        if (signatureFiles == null) {
            return;
        }
        // A refresh is needed only when the current user is among the updated members. One refresh
        // covers any number of such members.
        for (BinderMember member : members) {
            if (member.isMyself()) {
                refreshPendingSignFiles();
                break;
            }
        }
    }

    @Override
    public void onBinderUpdated() {

    }

    @Override
    public void onBinderLoadError(int errorCode, String errorMessage) {

    }

    @Override
    public void onBinderMemberTyping(BinderMember member, long id) {

    }

    @Override
    public void onBinderLoadSuccess(boolean userEnterBinder) {

    }

    @Override
    public void onBinderLoadFailed(int errorCode, String errorMessage) {

    }

    @Override
    public void onBinderUpToDate() {

    }

    @Override
    public void onBinderUpToDateFailed(int errorCode, String errorMessage) {

    }

    @Override
    public void onUserEnterBinder(final BinderInteractor.ReadStatus status) {

    }

    @Override
    public void onSignatureFilesCreated(List<SignatureFile> files) {
        Log.i(TAG, "onSignatureFilesCreated() called with: files = {}", files);
        // Change callbacks patch the full list and then refilter it, relying on the subscription
        // having loaded signatureFiles first.
        signatureFiles.addAll(files);
        refreshPendingSignFiles();
    }

    @Override
    public void onSignatureFilesDeleted(List<SignatureFile> files) {
        Log.i(TAG, "onSignatureFilesDeleted() called with: files = {}", files);
        signatureFiles.removeAll(files);
        refreshPendingSignFiles();
    }

    @Override
    public void onSignatureFilesUpdated(List<SignatureFile> files) {
        Log.i(TAG, "onSignatureFilesUpdated() called with: files = {}", files);
        // removeAll drops every entry equal to an updated file, then addAll appends the new
        // versions. An updated file therefore replaces its old copy but moves to the end of the
        // list.
        signatureFiles.removeAll(files);
        signatureFiles.addAll(files);
        refreshPendingSignFiles();
    }

    @Override
    public void startSign(SignatureFile signatureFile) {
        if (mView != null) {
            mView.navToSign(binderObject, signatureFile);
        }
    }

    private void refreshPendingSignFiles() {
        // The list is created lazily once and reused afterward.
        if (pendingSignFiles == null) {
            pendingSignFiles = new ArrayList<>();
        } else {
            pendingSignFiles.clear();
        }

        // keep files in sign status 20 whose current signee is the current user
        for (SignatureFile signatureFile : signatureFiles) {
            if (signatureFile.getSignStatus() == 20
                    && signatureFile.getCurrentSignee() != null
                    && signatureFile.getCurrentSignee().getActor().isMyself()) {
                pendingSignFiles.add(signatureFile);
            }
        }

        // The pending list is rebuilt even with no view attached; only the hand-off needs one.
        if (mView != null) {
            mView.setListItems(pendingSignFiles);
        }
    }

    /**
     * Package-private so that a subclass in this package can supply another implementation.
     */
    BinderInteractor createBinderInteractor() {
        return new BinderInteractorImpl();
    }

    @Override
    public void initialize(UserBinderVO userBinderVO) {
        UserBinder userBinder = userBinderVO.toUserBinder();

        binderObject = new BinderObject();
        binderObject.setObjectId(userBinder.getBinderId());

        fileFolderInteractor = createFileFolderInteractor();
        fileFolderInteractor.init(binderObject, null, this);

        binderInteractor = createBinderInteractor();
        binderInteractor.init(this);
        // Loads the binder and subscribes to member changes, passing null where a callback could
        // go.
        binderInteractor.load(userBinder, null);
        binderInteractor.subscribeMembers(null);
    }

    @Override
    public void onViewCreate(SignDocListView view) {
        super.onViewCreate(view);
        // The view shows its own progress indicator while the initial list loads.
        if (mView != null) {
            mView.showProgress();
        }
        fileFolderInteractor.subscribeSignatureFiles(new Interactor.Callback<List<SignatureFile>>() {
            @Override
            public void onCompleted(List<SignatureFile> response) {
                Log.i(TAG, "subscribeSignatureFiles() - onCompleted() called with: size = {}", (response == null ? 0 : response.size()));
                // The response becomes the full list as is and may be null, as the size log
                // allows. For example, five files of which two are in status 20 with the current
                // user as current signee put two rows in the view.
                signatureFiles = response;

                if (mView != null) {
                    refreshPendingSignFiles();
                    mView.hideProgress();
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(TAG, "onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                // A failed load only ends progress and shows the raw message; signatureFiles stays
                // unset.
                if (mView != null) {
                    mView.hideProgress();
                    mView.showError(errorMessage);
                }
            }
        });
    }

    /**
     * Package-private factory, matching createBinderInteractor, so another file interactor can be
     * supplied.
     */
    BinderFileFolderInteractor createFileFolderInteractor() {
        return new BinderFileFolderInteractorImpl();
    }
}
