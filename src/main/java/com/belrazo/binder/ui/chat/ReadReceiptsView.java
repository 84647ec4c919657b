/*
 * Display contract for read receipts: it receives the full status list, and single updates when a
 * user enters the binder.
 */
package com.belrazo.binder.ui.chat;

import com.belrazo.binder.model.interactor.BinderInteractor;
import com.belrazo.binder.ui.base.MvpView;

import java.util.List;

public interface ReadReceiptsView extends MvpView {
    void setReadStatus(List<BinderInteractor.ReadStatus> readStatuses);

    void onUserEnterBinder(BinderInteractor.ReadStatus readStatus);
}
