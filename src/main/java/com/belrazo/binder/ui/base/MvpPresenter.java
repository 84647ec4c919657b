package com.belrazo.binder.ui.base;

/**
 * Presenter side of the MVP contract. initialize gets the presenter's data, onViewCreate and
 * onViewDestroy attach and detach the view, cleanup releases everything.
 */
public interface MvpPresenter<V extends MvpView, D> {
    void initialize(D data);

    void onViewCreate(V view);

    void onViewDestroy();

    void cleanup();
}
