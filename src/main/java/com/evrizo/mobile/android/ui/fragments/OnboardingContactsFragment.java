package com.evrizo.mobile.android.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrizo.mobile.android.R;

/**
 * A page of the first-run tour (OnboardingActivity, which asks for the permissions): why the app reads the contacts.
 */
public class OnboardingContactsFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.onboarding_page, container, false);
        ((TextView) view.findViewById(R.id.onboarding_title)).setText(R.string.onboarding_contacts_title);
        ((TextView) view.findViewById(R.id.onboarding_text)).setText(R.string.onboarding_contacts_text);
        return view;
    }
}
