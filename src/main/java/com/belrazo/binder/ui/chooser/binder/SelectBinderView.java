/*
 * Callbacks the presenter uses to give the chooser screen its loaded binder list and the outcome
 * of creating a binder.
 */
package com.belrazo.binder.ui.chooser.binder;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpView;

import java.util.Collection;

public interface SelectBinderView extends MvpView {
    void updateBinders(Collection<UserBinder> binders);

    void onNewBinderCreateFailed(int code, String message);

    void onNewBinderCreateSuccess(UserBinder binder);
}
