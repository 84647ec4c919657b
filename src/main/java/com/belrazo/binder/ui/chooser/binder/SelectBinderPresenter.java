/*
 * Actions the binder chooser's view asks of its presenter: load the binder list, create a named
 * binder, report a picked binder.
 */
package com.belrazo.binder.ui.chooser.binder;

import android.os.Bundle;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

public interface SelectBinderPresenter extends MvpPresenter<SelectBinderView, Void> {

    void loadBinders();

    void createBinder(String name);

    void onBoardSelected(UserBinder binder, Bundle args);
}
