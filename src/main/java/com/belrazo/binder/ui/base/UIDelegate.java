package com.belrazo.binder.ui.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * A plug-in that drives part of a host fragment F for its presenter P, called from the
 * fragment's own life-cycle methods.
 */
public interface UIDelegate<P, F> {
    void initialize(P presenter);

    void onCreate(F fragment, Bundle savedInstanceState);

    void onViewCreated(F fragment, View view, Bundle savedInstanceState);

    void onActivityResult(F fragment, int requestCode, int resultCode, Intent data);

    void onResume(F fragment);

    void onDestroy(F fragment);
}
