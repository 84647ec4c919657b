/*
 * Callbacks the creation presenter uses to refresh the input bar by write permission and to refill
 * mention candidates.
 */
package com.belrazo.binder.ui.todo.creation;

import com.belrazo.binder.model.entity.BinderMember;
import com.belrazo.binder.model.entity.Bot;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface TodoCreationView extends MvpView {
    void updateViews();

    void updateViewsAfterRoleChange();

    void reloadBinderMembers(List<BinderMember> data);

    void reloadBots(List<Bot> data);
}
