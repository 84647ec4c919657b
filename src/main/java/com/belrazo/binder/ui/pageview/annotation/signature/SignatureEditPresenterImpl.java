/*
 * Drives the signature or initials editor using the profile interactor and AnnotationDataMgr.
 * initialize has to run first: it creates profileInteractor, records the mode, and tells the view
 * either a stored image path or null for an empty pad. Saving uploads the file through the
 * interactor and, on success, starts downloading the stored copy; upload and download results are
 * only logged. Deleting shows progress, clears the item through the interactor, hides progress on
 * both outcomes, and forwards the outcome to the caller's callback. On failure it also shows the
 * error in the view.
 */
package com.belrazo.binder.ui.pageview.annotation.signature;

import com.belrazo.binder.model.entity.EntityBase;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.binder.model.interactor.MyProfileInteractorImpl;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.binder.ui.base.MvpPresenterBase;
import com.belrazo.util.Log;

public class SignatureEditPresenterImpl extends MvpPresenterBase<SignatureEditView, Boolean>
        implements SignatureEditPresenter {
    private static final String logTag = SignatureEditPresenterImpl.class.getSimpleName();
    /**
     * Null until initialize assigns it; the save and delete methods dereference it, so they depend
     * on initialize having run.
     */
    MyProfileInteractor profileInteractor;

    /**
     * Mode recorded by initialize: true for initials, false for signature.
     */
    private boolean initials = false;

    @Override
    public void deleteInitials(Interactor.Callback<Void> callback) {
        Log.i(logTag, "deleteInitials() called with: callback = {}", callback);
        // Progress is shown before the request, and both callback paths hide it before forwarding,
        // so the view is not left showing progress.
        showProgress();
        profileInteractor.clearUserInitials(
            new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(logTag, "deleteInitials - onCompleted() called with: response = {}", response);
                    hideProgress();
                    // The caller's callback must be non-null; it is invoked only after progress is
                    // hidden.
                    callback.onCompleted(response);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(logTag, "deleteInitials - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                    hideProgress();
                    // A failure is shown in the view and also forwarded, so the caller can react
                    // as well.
                    showError(errorMessage);
                    callback.onError(errorCode, errorMessage);
                }
            });
    }

    @Override
    public void deleteSignature(Interactor.Callback<Void> callback) {
        Log.i(logTag, "deleteSignature() called with: callback = {}", callback);
        // Same flow as deleteInitials, using the interactor's signature-clearing call.
        showProgress();
        profileInteractor.clearUserSignature(
            new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(logTag, "deleteSignature - onCompleted() called with: response = {}", response);
                    hideProgress();
                    callback.onCompleted(response);
                }

                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e(logTag, "deleteSignature - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
                    hideProgress();
                    showError(errorMessage);
                    callback.onError(errorCode, errorMessage);
                }
            });
    }

    public void downloadMyInitials() {
        // Calls the singleton directly instead of profileInteractor, so this does not depend on
        // initialize; progress updates are ignored and the outcome is only logged.
        MyProfileInteractorImpl.getInstance().downloadUserInitials(new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate(String uuid, long progress, long fileSize) {
            }

            @Override
            public void onComplete(String uuid, String filePath) {
                Log.i(logTag, "onComplete() called with: requestId = {}, result = {}", uuid, filePath);
            }

            @Override
            public void onError(String uuid, int errorCode, String message) {
                Log.e(logTag, "onError() called with: requestId = {}, errorCode = {}, errorMessage = {}", uuid, errorCode, message);
            }
        });
    }

    public void downloadMySignature() {
        // Signature counterpart of downloadMyInitials, with the same logging-only handling.
        MyProfileInteractorImpl.getInstance().downloadUserSignature(new EntityBase.OnDownloadListener() {
            @Override
            public void onProgressUpdate(String uuid, long progress, long fileSize) {
            }

            @Override
            public void onComplete(String uuid, String filePath) {
                Log.i(logTag, "onComplete() called with: requestId = {}, result = {}", uuid, filePath);
            }

            @Override
            public void onError(String uuid, int errorCode, String message) {
                Log.e(logTag, "onError() called with: requestId = {}, errorCode = {}, errorMessage = {}", uuid, errorCode, message);
            }
        });
    }

    @Override
    public void saveInitials(String imageFile) {
        // No progress is shown here, and a failed upload is only logged, never reported to the
        // view.
        profileInteractor.updateUserInitials(imageFile, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(logTag, "updateUserInitials - onCompleted() called with: response = {}", response);
                // Only after a successful upload does this start fetching the stored initials.
                downloadMyInitials();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(logTag, "updateUserInitials - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
            }
        });
    }

    @Override
    public void saveSignature(String imageFile) {
        profileInteractor.updateUserSignature(imageFile, new Interactor.Callback<Void>() {
            @Override
            public void onCompleted(Void response) {
                Log.i(logTag, "updateUserSignature - onCompleted() called with: response = {}", response);
                downloadMySignature();
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                Log.e(logTag, "updateUserSignature - onError() called with: errorCode = {}, message = {}", errorCode, errorMessage);
            }
        });
    }

    @Override
    public void initialize(Boolean initials) {
        // Must come before the mode checks below, which query the interactor.
        profileInteractor = createInteractor();

        // The assignment inside the condition stores the unboxed mode and branches on it, so true
        // takes the initials path.
        if (this.initials = initials) {
            // In anonymous signing the stored local path is shown even without profile initials;
            // if that path is null, the view receives null and shows the empty pad.
            if (profileInteractor.hasInitials() || AnnotationDataMgr.getInstance().isAnonymousSign())
                mView.showSignature(AnnotationDataMgr.getInstance().getMyInitialPath());
            else {
                mView.showSignature(null);
            }
        } else {
            // Signature mode mirrors the initials branch, using the profile's signature flag and
            // the stored signature path.
            if (profileInteractor.hasSignature() || AnnotationDataMgr.getInstance().isAnonymousSign()) {
                mView.showSignature(AnnotationDataMgr.getInstance().getMySignaturePath());
            } else {
                mView.showSignature(null);
            }
        }
    }


    /**
     * Package-private factory; an override can supply a different MyProfileInteractor.
     */
    MyProfileInteractor createInteractor() {
        return MyProfileInteractorImpl.getInstance();
    }
}
