package com.belrazo.binder.ui.search;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.belrazo.binder.ui.base.MXListFragment;
import com.belrazo.sdk.R;

/**
 * Base for search result lists. It inflates the result list layout into the inherited root view
 * and exposes its loading ProgressBar to subclasses. It also offers a case-insensitive substring
 * matcher.
 */
public abstract class AbsSearchResultsFragment extends MXListFragment {
    private static final String TAG = AbsSearchResultsFragment.class.getSimpleName();
    protected ProgressBar mPbLoading;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mRootView = inflater.inflate(R.layout.fragment_searchresult_list, container, false);
        mPbLoading = (ProgressBar)mRootView.findViewById(R.id.pb_loading);

        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Returns false when either string is null or empty. For example, text "Weekly Plan" with
     * keyword "plan" matches, while keyword "" never matches.
     */
    protected boolean isMatched(String text, String keyword) {
        return !TextUtils.isEmpty(text) && !TextUtils.isEmpty(keyword) && text.toLowerCase().indexOf(keyword.toLowerCase()) != -1;
    }
}
