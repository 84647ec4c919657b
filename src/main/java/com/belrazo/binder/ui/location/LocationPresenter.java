/*
 * Declares what the location provider may ask of the screen: list contents, progress visibility,
 * the selected place, file paths, and closing with the result. Each call corresponds to a
 * LocationView method of the same name.
 */
package com.belrazo.binder.ui.location;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenter;

import java.util.ArrayList;

public interface LocationPresenter extends MvpPresenter<LocationView, UserBinder> {

    public void clearListItems();

    public void closeForResult();

    public void hideProgress();

    public void setAddressText();

    public void setAutoCompleteAdapter(AbsPlaceAutocompleteAdapter adapter);

    public void setFilePath(String originalPath, String thumbnailPath);

    public void setListItems(ArrayList<MXPlace> places);

    public void setPlace(MXPlace place, boolean updateText, boolean isCurrentLocation);

    public void setSearchResultListItems(ArrayList<MXPlace> places);

    public void showList(boolean show);

    public void showProgress();
}
