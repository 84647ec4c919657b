/*
 * Forwards each presenter call unchanged to the attached LocationView, and holds no state of its
 * own besides that view. Calls made before onViewCreate, or while no view is set, are dropped
 * silently by the null checks. The fragment creates this presenter, attaches itself as the view at
 * the end of onViewCreated, and passes the presenter to the location provider.
 */
package com.belrazo.binder.ui.location;

import com.belrazo.binder.model.entity.UserBinder;
import com.belrazo.binder.ui.base.MvpPresenterBase;

import java.util.ArrayList;

public class LocationPresenterImpl extends MvpPresenterBase<LocationView, UserBinder> implements LocationPresenter {
    private static final String TAG = "LocationPresenterImpl";

    public LocationPresenterImpl() {
        super();
    }

    public void cleanup() {
        super.cleanup();
    }

    /**
     * Every forwarding method below uses this same null check, so the provider can call at any
     * time without failing.
     */
    public void clearListItems() {
        if (this.mView != null) {
            this.mView.clearListItems();
        }
    }

    public void closeForResult() {
        if (this.mView != null) {
            this.mView.closeForResult();
        }
    }

    public void hideProgress() {
        if (this.mView != null) {
            this.mView.hideProgress();
        }
    }

    /**
     * Takes no action. The fragment calls it with null.
     */
    public void initialize(UserBinder binder) {
    }

    public void setAddressText() {
        if (this.mView != null) {
            this.mView.setAddressText();
        }
    }

    public void setAutoCompleteAdapter(AbsPlaceAutocompleteAdapter adapter) {
        if (this.mView != null) {
            this.mView.setAutoCompleteAdapter(adapter);
        }
    }

    public void setFilePath(String originalPath, String thumbnailPath) {
        if (this.mView != null) {
            this.mView.setFilePath(originalPath, thumbnailPath);
        }
    }

    public void setListItems(ArrayList<MXPlace> places) {
        if (this.mView != null) {
            this.mView.setListItems(places);
        }
    }

    public void setPlace(MXPlace place, boolean updateText, boolean isCurrentLocation) {
        if (this.mView != null) {
            this.mView.setPlace(place, updateText, isCurrentLocation);
        }
    }

    public void setSearchResultListItems(ArrayList<MXPlace> places) {
        if (this.mView != null) {
            this.mView.setSearchResultListItems(places);
        }
    }

    public void showList(boolean show) {
        if (this.mView != null) {
            this.mView.showList(show);
        }
    }

    public void showProgress() {
        if (this.mView != null) {
            this.mView.showProgress();
        }
    }

    /**
     * Keeps the view so that each forwarding method can reach it.
     */
    public void onViewCreate(LocationView locationView) {
        super.onViewCreate(locationView);
        this.mView = locationView;
    }

}
