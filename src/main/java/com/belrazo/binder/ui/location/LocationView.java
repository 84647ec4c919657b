/*
 * Lists the widget updates the presenter can push to the location screen. LocationFragment
 * implements these by changing its list adapters, address label, current place and visibility.
 */
package com.belrazo.binder.ui.location;

import com.belrazo.binder.ui.base.MvpView;

import java.util.ArrayList;

public interface LocationView extends MvpView {
    public void clearListItems();

    public void closeForResult();

    public void setAddressText();

    public void setAutoCompleteAdapter(AbsPlaceAutocompleteAdapter adapter);

    public void setFilePath(String originalPath, String thumbnailPath);

    public void setListItems(ArrayList<MXPlace> places);

    public void setPlace(MXPlace place, boolean updateText, boolean isCurrentLocation);

    public void setSearchResultListItems(ArrayList<MXPlace> places);

    public void showList(boolean show);
}
