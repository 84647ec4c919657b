package com.belrazo.binder.ui.base;

import android.view.LayoutInflater;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * A plug-in that adds its own view to a host fragment and follows the view's life.
 */
public interface ViewDelegate {
    void initialize(MvpPresenter presenter);

    View onCreateView(Fragment fragment, LayoutInflater inflater);

    void onViewCreated();

    void onViewDestroyed();
}
