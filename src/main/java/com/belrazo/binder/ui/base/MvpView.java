package com.belrazo.binder.ui.base;

/**
 * View side of the MVP contract: what every presenter may ask of its screen.
 */
public interface MvpView {
    void showProgress();

    void hideProgress();

    void showError(String message);
}
