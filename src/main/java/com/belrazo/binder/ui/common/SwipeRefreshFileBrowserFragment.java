package com.belrazo.binder.ui.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.belrazo.sdk.R;

/**
 * A FileBrowserFragment whose list can be pulled down to reload; subclasses reload in onRefresh
 * and call setRefreshing(false) once the list is back.
 */
public abstract class SwipeRefreshFileBrowserFragment<T> extends FileBrowserFragment<T>
    implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_swipe_refresh_file_browser, container, false);
        swipeRefreshLayout = (SwipeRefreshLayout) mRootView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        return mRootView;
    }

    @Override
    public void onRefresh() {
        setRefreshing(true);
    }

    protected void setRefreshing(boolean refreshing) {
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(refreshing);
        }
    }
}
