package com.belrazo.binder.ui.page.image;

import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.model.interactor.PageProfileInteractor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.util.Log;

/**
 * Handles the result of assigning a signature element: records the signee and
 * uploads the element's first resource when there is one.
 */
class AssignSignatureElementCallback implements Interactor.Callback<Void> {

    final CreateSignatureElementCallback parent;
    final String markerId;
    final BinderSignatureElement signatureElement;

    /**
     * markerId is the local marker id. It is used as the key when the signee is recorded.
     */
    AssignSignatureElementCallback(CreateSignatureElementCallback parent, String markerId, BinderSignatureElement signatureElement) {
        this.parent = parent;
        this.markerId = markerId;
        this.signatureElement = signatureElement;
    }

    /**
     * The signee is recorded before any upload, so it is set even if the upload later fails.
     */
    public void onCompleted(Void response) {
        AnnotationDataMgr.getInstance().setSignee(markerId, parent.assignee);
        Log.i(ImagePagePresenterImpl.TAG, "assignSignatureElementTo() - onCompleted() called with: response = {}", response);
        if (parent.resourceIds != null && !parent.resourceIds.isEmpty()) {
            PageProfileInteractor interactor = parent.presenter.interactor;
            // Only the first resource name/path pair is uploaded, with the element's svg tag. The paths
            // must be non-empty whenever the names are.
            interactor.uploadSignatureElementResource(signatureElement, parent.svgTag, (String) parent.resourceIds.get(0), (String) parent.resourcePaths.get(0), false, parent.callback);
        } else {
            if (parent.callback != null) {
                parent.callback.onCompleted(null);
            }
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(ImagePagePresenterImpl.TAG, "assignSignatureElementTo() - onError() called with: errorCode = {}, message = {}", errorCode, message);
        // The error goes through the presenter, so the callback is skipped when no view is
        // attached.
        parent.presenter.handleError(errorCode, message, parent.callback);
    }
}
