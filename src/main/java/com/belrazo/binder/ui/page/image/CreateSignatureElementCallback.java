/*
 * Receives the result of creating a page element and, depending on the annotation sign stage,
 * continues with assignment alone or with assignment followed by signing. On success it first
 * tells the view to map the temporary id to the new element id. In stage 1, when the element has
 * no signee yet, it assigns the element to the given assignee through a separate callback. In
 * stage 4 it assigns, then signs with the SVG tag and first resource, reloads the element's
 * resource and completes the caller's callback. Every failure goes to the presenter's error
 * handling.
 */
package com.belrazo.binder.ui.page.image;

import com.belrazo.binder.model.entity.BinderPageElement;
import com.belrazo.binder.model.entity.BinderSignatureElement;
import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.annotation.model.AnnotationDataMgr;
import com.belrazo.isdk.util.TextUtils;
import com.belrazo.util.Log;

import java.util.List;

/**
 * Handles a newly created signature element: maps its temporary id and assigns it,
 * signing it right away when the sign stage asks for that.
 */
class CreateSignatureElementCallback implements Interactor.Callback<BinderPageElement> {
    final ImagePagePresenterImpl presenter;
    final String tempId;
    final UserObject assignee;
    /**
     * Raw lists whose first entries only are read, cast to String, in the stage 4 path.
     */
    final List resourceIds;
    final String svgTag;
    final List resourcePaths;
    final Interactor.Callback callback;

    CreateSignatureElementCallback(ImagePagePresenterImpl presenter, String tempId, UserObject assignee, List resourceIds, String svgTag, List resourcePaths, Interactor.Callback callback) {
        this.presenter = presenter;
        this.tempId = tempId;
        this.assignee = assignee;
        this.resourceIds = resourceIds;
        this.svgTag = svgTag;
        this.resourcePaths = resourcePaths;
        this.callback = callback;
    }

    @Override
    public void onCompleted(BinderPageElement response) {
        Log.i(ImagePagePresenterImpl.TAG, "createSignatureElement() - onCompleted called with: response = {}", response);
        // The view may be absent; the id mapping is skipped then, but the rest of the flow still
        // runs.
        if (presenter.view != null) {
            presenter.view.idMap(tempId, response.getId());
        }
        final String elementId = response.getId();
        final BinderSignatureElement signatureElement = response.toSignatureElement();
        // Stage 1 with a signee already recorded, and any stage other than 1 or 4, fall through
        // without further calls, so the caller's callback is not invoked from this method.
        if (AnnotationDataMgr.getInstance().getSignStage() == 1 &&
                AnnotationDataMgr.getInstance().getSignee(elementId) == null) {
            // An assignee with a null or empty id only logs an error; no assignment is made and
            // the caller's callback is not called.
            if (assignee != null && !TextUtils.isEmpty(assignee.getId())) {
                presenter.interactor.assignSignatureElementTo(response, assignee,
                        new AssignSignatureElementCallback(this, elementId, signatureElement));
            } else {
                Log.e(ImagePagePresenterImpl.TAG, "Assignee should not be null");
            }
        } else if (AnnotationDataMgr.getInstance().getSignStage() == 4) {
            // Each list contributes its first entry, or null if it is null or empty; for example,
            // ids ["r1","r2"] give "r1".
            final String resourceName = resourceIds != null && resourceIds.size() > 0 ? (String) resourceIds.get(0) : null;
            final String resourcePath = resourcePaths != null && resourcePaths.size() > 0 ? (String) resourcePaths.get(0) : null;

            final BinderSignatureElement signatureElementFinal = response.toSignatureElement();
            // The local-signed flag is looked up by the temporary id, not the new element id.
            signatureElementFinal.setLocalSigned(AnnotationDataMgr.getInstance().isLocalSignStatus(tempId));
            // Signing is nested in the assignment's completion, so it runs only after assignment
            // succeeds.
            presenter.interactor.assignSignatureElementTo(signatureElementFinal, assignee, new Interactor.Callback<Void>() {
                @Override
                public void onCompleted(Void response) {
                    Log.i(ImagePagePresenterImpl.TAG, "assignSignatureElementTo() - onCompleted() called with: response = {}", response);
                    presenter.interactor.signElement(signatureElementFinal, svgTag, resourceName, resourcePath,
                            new Interactor.Callback<Void>() {
                                @Override
                                public void onCompleted(Void response) {
                                    Log.i(ImagePagePresenterImpl.TAG, "signElementOffline - onCompleted() called with: response = {}", response);
                                    if (presenter.view != null) {
                                        // The element resource is reloaded only when both a resource
                                        // name and a resource path were given.
                                        if (resourceName != null && resourcePath != null) {
                                            presenter.view.loadResourceForElement(elementId);
                                        }
                                    }
                                    // The caller's callback is optional and receives null as its
                                    // result.
                                    if (callback != null) {
                                        callback.onCompleted(null);
                                    }
                                }

                                @Override
                                public void onError(int errorCode, String message) {
                                    Log.e(ImagePagePresenterImpl.TAG, "signElementOffline - onError() called with: errorCode = {}, message = {}",
                                            errorCode, message);
                                    presenter.handleError(errorCode, message, callback);
                                }
                            }
                    );
                }

                @Override
                public void onError(int errorCode, String message) {
                    Log.e(ImagePagePresenterImpl.TAG, "assignSignatureElementTo() - onError() called with: errorCode = {}, message = {}",
                            errorCode, message);
                    presenter.handleError(errorCode, message, callback);
                }
            });
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        Log.e(ImagePagePresenterImpl.TAG, "createSignatureElement() - onError called with: errorCode = {}, message = {}", errorCode, message);
        // Creation failure skips every later step and hands the error, with the caller's callback,
        // to the presenter.
        presenter.handleError(errorCode, message, callback);
    }
}
