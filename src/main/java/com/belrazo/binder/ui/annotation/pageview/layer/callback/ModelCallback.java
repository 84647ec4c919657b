/*
 * Asynchronous model operations a layer calls to create, update or delete an annotation element or
 * resolve a resource path, each reporting its outcome through an Interactor.Callback.
 */
package com.belrazo.binder.ui.annotation.pageview.layer.callback;

import com.belrazo.binder.model.interactor.Interactor;

import java.util.List;

public interface ModelCallback {
    void createElement(String elementId, String uniqueId, int entityType, List<String> users, List<String> invitedUserEmails, Interactor.Callback<Void> callback);

    void deleteElement(String elementId, int entityType, Interactor.Callback<Void> callback);

    void updateElement(String elementId, String uniqueId, int entityType, List<String> users, List<String> invitedUserEmails, Interactor.Callback<Void> callback);

    void getResourcePath(String binderId, String resourceId, Interactor.Callback<String> callback);
}
