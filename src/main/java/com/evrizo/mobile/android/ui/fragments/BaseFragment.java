/*
 * A Fragment base class whose view teardown only defers to the superclass.
 */
package com.evrizo.mobile.android.ui.fragments;

import androidx.fragment.app.Fragment;

public class BaseFragment extends Fragment {

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
