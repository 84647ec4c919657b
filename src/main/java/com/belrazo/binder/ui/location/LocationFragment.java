/*
 * Runs the place-picking screen. The map and its lifecycle are handed to a location provider
 * obtained from the application, while this fragment owns the address label, the search box and
 * one list that shows either nearby places or search results. The provider receives the presenter,
 * and the presenter forwards each call straight back to this fragment, so provider updates reach
 * the widgets through the LocationView methods. The current choice lives in mSelectPlace: list
 * taps, setPlace and setFilePath change it, and closeForResult hands it back to the calling
 * activity. Search mode hides the action bar and map and swaps the list's adapter, and
 * showSearchUI(false) undoes all of that.
 */
package com.belrazo.binder.ui.location;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrazo.binder.ui.app.ApplicationDelegate;
import com.belrazo.binder.ui.app.LocationServiceFactory;
import com.belrazo.binder.ui.base.MXActivity;
import com.belrazo.binder.ui.base.MvpFragment;
import com.belrazo.binder.ui.base.SimpleBarConfiguration;
import com.belrazo.binder.ui.base.SimpleBarConfigurationFactory;
import com.belrazo.binder.ui.provider.LocationServiceProvider;
import com.belrazo.binder.ui.util.AndroidUtils;
import com.belrazo.binder.ui.util.UIDevice;
import com.belrazo.binder.ui.widget.ActionBarView;
import com.belrazo.sdk.R;
import com.belrazo.util.Log;

import java.util.ArrayList;

public class LocationFragment extends MvpFragment<LocationPresenter> implements View.OnClickListener, MXActivity.IBackPressedListener, SimpleBarConfigurationFactory, LocationView {
    private static final String TAG = LocationFragment.class.getSimpleName();
    /**
     * Set in onCreate only when the application supplies a location service factory. It stays null
     * otherwise, which is why every call through it below is guarded.
     */
    private LocationServiceProvider locationServiceProvider;

    public TextView mSelectAddressTv;
    /**
     * Icon placed left of the label for the current position. mThisDrawable is the pin icon for
     * any other chosen place.
     */
    private Drawable currentPositionDrawable;
    public Drawable mThisDrawable;

    private ListView poiList;
    private RelativeLayout mapViewLayout;
    public ProgressBar mProgressLoading;

    /**
     * Starts as an empty place, so closeForResult can return something before anything is chosen.
     * List taps and setPlace replace the instance, and setFilePath writes into whichever instance
     * is current at that moment.
     */
    public MXPlace mSelectPlace = new MXPlace();

    /**
     * Holds the nearby places shown under the map. searchListAdapter holds search results, and
     * both take turns on the same poiList.
     */
    private PlaceListAdapter listAdapter;
    public PlaceListAdapter searchListAdapter;

    public AutoCompleteTextView mSearchEd;
    private ImageButton myLocationButton;

    private ActionBarView actionBar;

    /**
     * Handles picks from the autocomplete dropdown and passes only the row position on.
     */
    private AdapterView.OnItemClickListener onAutoCompleteItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            LocationFragment.this.OnItemClickAutoTextView(i);
        }
    };

    /**
     * The provider resolves the suggestion first. setAddressText then reads mSelectPlace, so the
     * label shows whatever place is current once the provider call returns, and search mode is
     * closed afterwards.
     */
    public void OnItemClickAutoTextView(int i) {
        if (this.locationServiceProvider != null) {
            this.locationServiceProvider.OnItemClickAutoTextView(i);
        }
        setAddressText();
        showSearchUI(false);
    }

    /**
     * Moves the selection back to the first row before appending the place.
     */
    public void add(MXPlace place) {
        if (this.listAdapter == null) {
            return;
        } else {
            this.listAdapter.selectPosition = 0;
            this.listAdapter.add(place);
            return;
        }
    }

    public void animateTo(MXPlace place) {
        if (this.locationServiceProvider != null) {
            this.locationServiceProvider.animateTo(place);
        }
    }

    public void animateToCurrentLocation() {
        if (this.locationServiceProvider != null) {
            this.locationServiceProvider.animateToCurrentLocation();
        }
    }

    public void clearListItems() {
        if (this.listAdapter == null) {
            return;
        } else {
            this.listAdapter.selectPosition = 0;
            this.listAdapter.clear();
            return;
        }
    }

    /**
     * Returns the place currently held in mSelectPlace, including any paths that setFilePath
     * stored on it.
     */
    public void closeForResult() {
        if (this.mSelectPlace != null) {
            destroyAdaptiveUIForResult(this.mSelectPlace);
        }
    }

    /**
     * Returns the place under the "place" extra, with RESULT_OK. The caller reads it back as a
     * Serializable.
     */
    public void destroyAdaptiveUIForResult(MXPlace place) {
        // The place is wrapped in a Bundle and attached to the Intent as extras, so it arrives
        // under the "place" key.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("place", place);
        intent.putExtras(bundle);
        UIDevice.destroyAdaptiveUIForResult(this.getActivity(), Activity.RESULT_OK, intent);
    }

    /**
     * The configure callback keeps the bar in actionBar. showSearchUI hides and shows that bar,
     * and the list click handler uses its visibility to tell the two modes apart.
     */
    public SimpleBarConfiguration getBarConfiguration(boolean flag) {
        return new SimpleBarConfiguration() {
            public void configure(ActionBarView actionBarView) {
                LocationFragment.this.actionBar = actionBarView;
                String title = null;
                if (!TextUtils.isEmpty(((CharSequence) title))) {
                }
                else {
                    title = LocationFragment.this.getString(R.string.Location);
                }

                actionBarView.showRightButtonAsBold(R.string.Send);
                actionBarView.showLeftButtonAsNormal(R.string.Cancel);
                actionBarView.setTitle(title);
                actionBarView.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View view) {
                        int id = view.getId();
                        // Cancel closes the screen without a result. Send asks the provider for a
                        // map snapshot through requestSnapshot.
                        if (id == R.id.btn_left_text) {
                            UIDevice.destroyAdaptiveUI(LocationFragment.this.getActivity());
                        }
                        else if (id == R.id.btn_right_text) {
                            LocationFragment.this.requestSnapshot();
                        }
                    }
                });
            }
        };
    }

    public void getSnapshot() {
        if (this.locationServiceProvider != null) {
            this.locationServiceProvider.getSnapshot();
        }
    }

    public void hideProgress() {
        if (this.mProgressLoading != null) {
            this.mProgressLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Results are passed on after super, with this fragment as the host.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (this.locationServiceProvider != null) {
            this.locationServiceProvider.onActivityResult(this, requestCode, resultCode, data);
        }
    }

    /**
     * Search mode is the only path shown here that hides mapViewLayout. A shown map therefore
     * means normal mode and the method returns false; otherwise it leaves search mode and returns
     * true.
     */
    public boolean onBack() {
        if (this.mapViewLayout.isShown()) {
            return false;
        }

        this.showSearchUI(false);
        return true;
    }

    /**
     * Tapping the search field switches into search mode.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.et_map_search) {
            this.showSearchUI(true);
        }
    }

    /**
     * The presenter must exist before the provider is initialized, because the provider is handed
     * that presenter. The provider's onCreate then runs with the saved state.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.mPresenter = new LocationPresenterImpl();
        this.mPresenter.initialize(null);
        LocationServiceFactory locationServiceFactory = ApplicationDelegate.getInstance().getLocationServiceFactory();
        if (locationServiceFactory != null) {
            this.locationServiceProvider = locationServiceFactory.getLocationProvider();
            this.locationServiceProvider.initialize(this.mPresenter);
            this.locationServiceProvider.onCreate(this, savedInstanceState);
        }
    }

    /**
     * Inflates the layout without attaching it; onViewCreated looks up all widgets afterwards.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_map, container, false);
    }

    /**
     * The provider is told before super.onDestroy, and the same order is kept in onPause and
     * onStop.
     */
    public void onDestroy() {
        if (this.locationServiceProvider != null) {
            this.locationServiceProvider.onDestroy(this);
        }

        super.onDestroy();
    }

    public void onPause() {
        if (this.locationServiceProvider != null) {
            this.locationServiceProvider.onPause(this);
        }

        super.onPause();
    }

    /**
     * The provider resumes before super.onResume, in the same order as the other lifecycle calls.
     */
    public void onResume() {
        if (this.locationServiceProvider != null) {
            this.locationServiceProvider.onResume(this);
        }

        super.onResume();
    }

    public void onStop() {
        if (this.locationServiceProvider != null) {
            this.locationServiceProvider.onStop(this);
        }

        super.onStop();
    }

    /**
     * The provider sets up its part of the view first. Widgets are then looked up and wired, and
     * the presenter is attached last, so any call it makes back finds the fields already set.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (this.locationServiceProvider != null) {
            this.locationServiceProvider.onViewCreated(this, view, savedInstanceState);
        }

        // setCompoundDrawables only draws a drawable whose bounds are set, so each icon gets
        // bounds equal to its minimum size.
        this.currentPositionDrawable = this.getResources().getDrawable(R.drawable.location_current_position);
        this.currentPositionDrawable.setBounds(0, 0, this.currentPositionDrawable.getMinimumWidth(), this.currentPositionDrawable.getMinimumHeight());
        this.mThisDrawable = this.getResources().getDrawable(R.drawable.location_pin_2);
        this.mThisDrawable.setBounds(0, 0, this.mThisDrawable.getMinimumWidth(), this.mThisDrawable.getMinimumHeight());
        this.mSelectAddressTv = (TextView)view.findViewById(R.id.tv_map_select_address);
        this.mSelectAddressTv.setText(this.getString(R.string.current_location));
        this.mapViewLayout = (RelativeLayout)view.findViewById(R.id.rl_map_view_layout);
        this.mSearchEd = (AutoCompleteTextView)view.findViewById(R.id.et_map_search);
        this.mSearchEd.setOnClickListener(this);
        this.mSearchEd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
                // An empty query hides the spinner instead of searching.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String text = LocationFragment.this.mSearchEd.getText().toString();
                    if (!TextUtils.isEmpty(((CharSequence) text))) {
                        LocationFragment.this.searchPlaceByKeyWord(text);
                    }
                    else {
                        LocationFragment.this.mProgressLoading.setVisibility(View.GONE);
                    }

                    // Returning true consumes the search action. Other editor actions return false
                    // and are left to default handling.
                    return true;
                }

                return false;
            }
        });

        // Typing does not search here; only clearing the box is handled, by hiding the spinner.
        // Searches start from the keyboard's search action.
        this.mSearchEd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                String textString = editable.toString();
                if (textString.length() == 0) {
                    LocationFragment.this.mProgressLoading.setVisibility(View.GONE);
                    return;
                }
            }
        });

        this.mSearchEd.setOnItemClickListener(this.onAutoCompleteItemClickListener);
        // Created here but not attached to any list until showSearchUI(true) attaches it.
        this.searchListAdapter = new PlaceListAdapter(this.getActivity());
        this.poiList = (ListView)view.findViewById(R.id.map_poi_list);
        this.mProgressLoading = (ProgressBar)view.findViewById(R.id.map_progress_loading);
        // The nearby-places adapter is attached first, so the list opens in normal mode.
        this.listAdapter = new PlaceListAdapter(this.getActivity());
        this.poiList.setAdapter(this.listAdapter);
        // The position i indexes whichever adapter is attached to poiList at the moment of the
        // tap.
        this.poiList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int i, long l) {
                Log.d(LocationFragment.TAG, "onItemClick position:" + i);
                if (LocationFragment.this.locationServiceProvider != null) {
                    LocationFragment.this.locationServiceProvider.notifyItemClick();
                }

                // showSearchUI(true) hides the action bar, so a visible bar means the tap hit a
                // nearby place. This relies on actionBar having been set by configure.
                if (LocationFragment.this.actionBar.isShown()) {
                    // Records the tapped row as selected and redraws the rows before the map
                    // moves.
                    LocationFragment.this.listAdapter.selectPosition = i;
                    LocationFragment.this.listAdapter.notifyDataSetChanged();
                    LocationFragment.this.mSelectPlace = LocationFragment.this.listAdapter.getItem(i);
                    LocationFragment.this.animateTo(LocationFragment.this.mSelectPlace);
                    LocationFragment.this.setAddressText();
                }
                else {
                    // In search mode the list is bound to searchListAdapter, so the pick comes
                    // from search results. showSearchUI(false) then puts back the nearby list.
                    LocationFragment.this.mSelectPlace = LocationFragment.this.searchListAdapter.getItem(i);
                    // A null address is left as it is; only a present address is trimmed.
                    if (LocationFragment.this.mSelectPlace.getAddress() != null) {
                        LocationFragment.this.mSelectPlace.setAddress(LocationFragment.this.mSelectPlace.getAddress().trim());
                    }
                    LocationFragment.this.animateTo(LocationFragment.this.mSelectPlace);
                    LocationFragment.this.setAddressText();
                    LocationFragment.this.showSearchUI(false);
                }
            }
        });

        // Resets the label to the current-location text and icon, then asks the provider to move
        // the map. mSelectPlace is left unchanged here.
        this.myLocationButton = (ImageButton) view.findViewById(R.id.mx_my_location);
        this.myLocationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clickedView) {
                LocationFragment.this.mSelectAddressTv.setText(LocationFragment.this.getString(R.string.current_location));
                LocationFragment.this.mSelectAddressTv.setCompoundDrawables(LocationFragment.this.currentPositionDrawable, null, null, null);
                LocationFragment.this.animateToCurrentLocation();
            }
        });

        if (this.mPresenter != null) {
            this.mPresenter.onViewCreate(this);
        }

    }

    /**
     * Does nothing when no provider exists. Results are expected back through
     * setSearchResultListItems.
     */
    public void searchPlaceByKeyWord(String keyword) {
        if (this.locationServiceProvider != null) {
            this.locationServiceProvider.searchPlaceByKeyWord(keyword);
        }

    }

    /**
     * The title wins over the address, and a value made only of spaces counts as empty. For
     * example, title "  " with address "Main St" shows "Main St"; if both are empty, the generic
     * this-location text is used. The chosen text is shown untrimmed.
     */
    public void setAddressText() {
        this.mSelectAddressTv.setCompoundDrawables(this.mThisDrawable, null, null, null);
        if (!TextUtils.isEmpty(this.mSelectPlace.getTitle()) && !TextUtils.isEmpty(this.mSelectPlace.getTitle().trim())) {
            this.mSelectAddressTv.setText(this.mSelectPlace.getTitle());
        }
        else if (!TextUtils.isEmpty(this.mSelectPlace.getAddress()) && !TextUtils.isEmpty(this.mSelectPlace.getAddress().trim())) {
            this.mSelectAddressTv.setText(this.mSelectPlace.getAddress());
        }
        else {
            this.mSelectAddressTv.setText(this.getString(R.string.this_location));
        }
    }

    /**
     * A null adapter is ignored, so any adapter already set stays.
     */
    public void setAutoCompleteAdapter(AbsPlaceAutocompleteAdapter adapter) {
        if (this.mSearchEd != null && adapter != null) {
            this.mSearchEd.setAdapter(adapter);
        }
    }

    /**
     * Paths are written onto the current mSelectPlace, so they travel with it when closeForResult
     * returns that place.
     */
    public void setFilePath(String originalPath, String thumbnailPath) {
        if (this.mSelectPlace != null) {
            this.mSelectPlace.setOriginalPath(originalPath);
            this.mSelectPlace.setThumbnailPath(thumbnailPath);
        }
    }

    /**
     * Replaces the nearby list and selects the first row again.
     */
    public void setListItems(ArrayList<MXPlace> places) {
        if (this.listAdapter == null) {
            return;
        } else {
            this.listAdapter.selectPosition = 0;
            this.listAdapter.clear();
            this.listAdapter.addAll(places);
            return;
        }
    }

    /**
     * When updateText is false the place is replaced silently and the label keeps its old text and
     * icon.
     */
    public void setPlace(MXPlace place, boolean updateText, boolean isCurrentLocation) {
        this.mSelectPlace = place;
        if (updateText) {
            if (isCurrentLocation) {
                this.showCurrentLocationText();
            }
            else {
                this.showThisLocationText();
            }
        }
    }

    /**
     * A null list is ignored and leaves the previous results in place; an empty list clears them.
     */
    public void setSearchResultListItems(ArrayList<MXPlace> places) {
        if (this.searchListAdapter == null || places == null) {
            return;
        } else {
            this.searchListAdapter.clear();
            this.searchListAdapter.addAll(places);
            return;
        }
    }

    public void showCurrentLocationText() {
        if (this.mSelectAddressTv != null) {
            this.mSelectAddressTv.setText(this.getString(R.string.current_location));
            this.mSelectAddressTv.setCompoundDrawables(this.currentPositionDrawable, null, null, null);
        }
    }

    /**
     * The my-location button is shown and hidden together with the list.
     */
    public void showList(boolean show) {
        if (show) {
            this.poiList.setVisibility(View.VISIBLE);
            this.myLocationButton.setVisibility(View.VISIBLE);
        }
        else {
            this.poiList.setVisibility(View.GONE);
            this.myLocationButton.setVisibility(View.GONE);
        }
    }

    public void showProgress() {
        if (this.mProgressLoading != null) {
            this.mProgressLoading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Entering search mode hides the bar and map and binds search results to the list. Leaving
     * restores both, rebinds the nearby list, clears the query, hides the keyboard and empties the
     * search results. The query is cleared before the keyboard is hidden.
     */
    public void showSearchUI(boolean show) {
        if (show) {
            if (this.actionBar != null) {
                this.actionBar.setVisibility(View.GONE);
            }
            if (this.mapViewLayout != null) {
                this.mapViewLayout.setVisibility(View.GONE);
            }

            this.poiList.setAdapter(this.searchListAdapter);
            this.mProgressLoading.setVisibility(View.GONE);
        }
        else {
            if (this.actionBar != null) {
                this.actionBar.setVisibility(View.VISIBLE);
            }
            if (this.mapViewLayout != null) {
                this.mapViewLayout.setVisibility(View.VISIBLE);
            }

            this.poiList.setAdapter(this.listAdapter);
            // Clearing the text also fires afterTextChanged with an empty string, which hides the
            // spinner.
            this.mSearchEd.setText("");
            AndroidUtils.hideSoftKeyboard(this.getActivity(), this.mSearchEd);
            this.searchListAdapter.clear();
            this.mProgressLoading.setVisibility(View.GONE);
        }
    }

    public void showThisLocationText() {
        if (this.mSelectAddressTv != null) {
            this.mSelectAddressTv.setText(this.getString(R.string.this_location));
            this.mSelectAddressTv.setCompoundDrawables(this.mThisDrawable, null, null, null);
        }
    }

    /**
     * Reached from the Send button; it goes to the provider through getSnapshot.
     */
    private void requestSnapshot() {
        getSnapshot();
    }
}
