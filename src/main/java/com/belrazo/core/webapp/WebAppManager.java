/*
 * Base for the web app managers: it holds the profile interactor they share and reads the current
 * user's id and token from it on each call.
 */
package com.belrazo.core.webapp;

import com.belrazo.binder.model.interactor.MyProfileInteractor;

public class WebAppManager {
    final MyProfileInteractor interactor;

    WebAppManager(MyProfileInteractor mgr) {
        interactor = mgr;
    }

    public final String getCuser() {
        return interactor.getCurrentUser().getUserId();
    }

    public final String getToken() {
        return interactor.getCurrentUser().getUserToken();
    }

}
