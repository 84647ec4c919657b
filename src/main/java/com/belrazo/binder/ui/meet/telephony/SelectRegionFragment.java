/*
 * Shows the telephony dial-in numbers so the user can pick a country or region, and returns that
 * choice to the caller. The fragment is the view for SelectRegionPresenterImpl. It creates the
 * presenter in onCreate, builds the list adapter in onViewCreated and then hands itself to the
 * presenter, which pushes the numbers back through setListItems. Tapping a row finishes with
 * RESULT_OK and the chosen location and number, while the Cancel button closes the screen with no
 * result.
 */
package com.belrazo.binder.ui.meet.telephony;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrazo.binder.ui.base.MXFragment;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.meetsdk.MxSession;
import com.belrazo.sdk.R;

import java.util.List;

public class SelectRegionFragment extends MXFragment implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        SimpleBarConfigurationFactory,
        SelectRegionView {
    private static final String TAG = SelectRegionFragment.class.getSimpleName();

    private ListView listView;
    private DialInListAdapter adapter;
    /**
     * The current location and number, read from the arguments in onCreate and given to the
     * adapter when the list is built.
     */
    private String location;
    private String number;
    private SelectRegionPresenter presenter;

    private void closeAdaptiveUI() {
        UIDevice.destroyAdaptiveUI(getActivity());
    }

    @Override
    public com.belrazo.binder.ui.base.SimpleBarConfiguration getBarConfiguration(boolean create) {
        return new com.belrazo.binder.ui.base.SimpleBarConfiguration() {
            @Override
            public void configure(ActionBarView actionBarView) {
                actionBarView.setTitle(R.string.country_or_region);
                actionBarView.hideLeftButton();
                actionBarView.showRightButtonAsNormal(R.string.Cancel);
            }
        };
    }

    @Override
    public void onClick(View v) {
        // Only the action bar's right text button is handled here; getBarConfiguration labels it
        // Cancel, and it closes the UI without setting a result.
        if (v.getId() == R.id.btn_right_text) {
            closeAdaptiveUI();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        location = (String) getArguments().get("extra_key_location");
        number = (String) getArguments().get("extra_key_number");
        presenter = new SelectRegionPresenterImpl();
        presenter.initialize(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_select_region, container, false);
        return mRootView;
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            presenter.cleanup();
            presenter = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Lets the presenter drop its view reference while the fragment may still live on;
            // full cleanup waits for onDestroy.
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MxSession.PhoneNumberInfo item = adapter.getItem(position);
        Intent data = new Intent();
        Bundle extras = new Bundle();
        // The result extras reuse the same keys that onCreate reads from the arguments.
        extras.putString("extra_key_location", item.location);
        extras.putString("extra_key_number", item.number);
        data.putExtras(extras);
        UIDevice.destroyAdaptiveUIForResult(getActivity(), Activity.RESULT_OK, data);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) mRootView.findViewById(android.R.id.list);
        adapter = new DialInListAdapter(getActivity(), location, number);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        // The adapter must exist before this call, because the presenter at once pushes the
        // numbers into setListItems, which drops them while the adapter is null.
        if (presenter != null) {
            presenter.onViewCreate(this);
        }
    }

    @Override
    public void setListItems(List<MxSession.PhoneNumberInfo> items) {
        // Items that arrive before onViewCreated has built the adapter are ignored, not queued.
        if (adapter != null) {
            adapter.addAll(items);
        }
    }
}
