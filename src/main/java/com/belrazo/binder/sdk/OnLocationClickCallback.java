package com.belrazo.binder.sdk;

import android.os.Bundle;

/**
 * This interface defines the callback to be invoked when a location thumbnail is clicked.
 */
public interface OnLocationClickCallback {

    /**
     * Receives notification that a location thumbnail is clicked.
     *
     * @param objectId the id of the object
     * @param extras   Bundle object contains the longitude and latitude of the location
     */
    void onLocationClicked(String objectId, Bundle extras);
}
