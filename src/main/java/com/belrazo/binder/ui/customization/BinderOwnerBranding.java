package com.belrazo.binder.ui.customization;

import com.belrazo.binder.model.interactor.BinderInteractorImpl;
import com.belrazo.binder.model.interactor.Interactor;

import java.util.Map;

/**
 * The capabilities a binder owner's org grants in its binders (its "tags" switch features such as
 * to-dos on or off).
 */
public class BinderOwnerBranding {

    public static void fetchOwnerCap(String orgId, Interactor.Callback<Map<String, Object>> callback) {
        new BinderInteractorImpl().fetchOrgCap(orgId, callback);
    }
}
