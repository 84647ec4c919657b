package com.belrazo.binder.ui.base;

/**
 * Tells the presenter when the view goes away, and on onDestroy cleans it up and drops the
 * reference.
 */
public class MvpFragment<P extends MvpPresenter> extends MXFragment implements MvpView {
    /**
     * The sub class should define the type of presenter to initialize/release/attach/detach
     * this Fragment to/from Presenter.
     */
    protected P mPresenter;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPresenter != null) {
            mPresenter.onViewDestroy();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.cleanup();
            mPresenter = null;
        }
    }
}
