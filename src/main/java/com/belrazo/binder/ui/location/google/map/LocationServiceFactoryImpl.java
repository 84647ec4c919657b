package com.belrazo.binder.ui.location.google.map;

import com.belrazo.binder.ui.app.LocationServiceFactory;
import com.belrazo.binder.ui.provider.LocationServiceProvider;

/**
 * Location services for the Google map setting. The Google Maps SDK is not served, so this hands
 * on to the provider of the Tencent map, whose stand-in locates and searches through the platform.
 */
public class LocationServiceFactoryImpl implements LocationServiceFactory {

    @Override
    public LocationServiceProvider getLocationProvider() {
        return new com.belrazo.binder.ui.location.tencent.map.LocationServiceProviderImpl();
    }
}
