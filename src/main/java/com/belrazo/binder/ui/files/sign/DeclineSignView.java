package com.belrazo.binder.ui.files.sign;

import com.belrazo.binder.ui.base.MvpView;

/**
 *
 * To define the view behavior of the decline sign panel.
 * <p>
 */
public interface DeclineSignView extends MvpView {

    void declineSignSuccess();

    void showFileWasDeletedError();

    void showGenericError();

    void onFileDeleted();
}
