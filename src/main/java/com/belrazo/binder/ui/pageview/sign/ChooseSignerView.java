/*
 * Lets the choose-signer presenter hand its assembled list of selectable users to the screen.
 */
package com.belrazo.binder.ui.pageview.sign;

import com.belrazo.binder.model.entity.UserObject;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface ChooseSignerView extends MvpView {
    /* show the data in view */
    void showUsers(List<UserObject> users);
}
