package com.belrazo.binder.ui.common;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.belrazo.sdk.R;

/**
 * The tablet form of MXStackActivity: a dialog holding a stack of fragments, starting with the
 * primary fragment named in its arguments (MXStackActivity's extras).
 */
public class StackFragment extends DialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_stack, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.action_bar).setVisibility(View.GONE);
        Bundle args = getArguments();
        if (savedInstanceState == null && args != null) {
            String clazz = args.getString(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_CLAZZ);
            if (!TextUtils.isEmpty(clazz)) {
                Fragment primary = getChildFragmentManager().getFragmentFactory().instantiate(
                        requireContext().getClassLoader(), clazz);
                primary.setArguments(args.getBundle(MXStackActivity.EXTRA_PRIMARY_FRAGMENT_ARGS));
                getChildFragmentManager().beginTransaction().add(R.id.layout_stack, primary).commit();
            }
        }
    }
}
