/*
 * Reports whether embedded apps are enabled by asking the shared profile interactor whether the
 * current user has a portal, and logs each answer.
 */
package com.belrazo.core.webapp;

import com.belrazo.binder.model.interactor.MyProfileInteractor;
import com.belrazo.util.Log;

public class EmbeddedAppManager extends WebAppManager {
    private static final String TAG = EmbeddedAppManager.class.getSimpleName();

    public boolean isEnabled() {
        boolean ret = interactor.getCurrentUser().hasPortal();
        Log.d(TAG, "isEnabled: " + ret);
        return ret;
    }

    EmbeddedAppManager(MyProfileInteractor interactor) {
        super(interactor);
    }
}
