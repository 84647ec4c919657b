/*
 * Contract for a location screen delegate bound to LocationPresenter and LocationFragment. Besides
 * the UIDelegate binding, it adds stop and pause hooks, a current-location lookup that answers
 * through an Interactor callback, moves to the current location or a given place, snapshot
 * capture, keyword place search and selection of an autocomplete item by position.
 */
package com.belrazo.binder.ui.provider;

import android.content.Context;

import com.belrazo.binder.model.interactor.Interactor;
import com.belrazo.binder.ui.base.UIDelegate;
import com.belrazo.binder.ui.location.LocationFragment;
import com.belrazo.binder.ui.location.LocationPresenter;
import com.belrazo.binder.ui.location.MXPlace;

public interface LocationServiceProvider extends UIDelegate<LocationPresenter, LocationFragment> {

    void onStop(LocationFragment fragment);

    void onPause(LocationFragment fragment);

    void getCurrentLocation(Context context, Interactor.Callback<MXPlace> callback);

    void animateToCurrentLocation();

    void animateTo(MXPlace place);

    void getSnapshot();

    void searchPlaceByKeyWord(String s);

    void OnItemClickAutoTextView(int pos);

    void notifyItemClick();
}
