package com.belrazo.binder.ui.location.tencent.map;

import com.belrazo.binder.ui.app.LocationServiceFactory;
import com.belrazo.binder.ui.provider.LocationServiceProvider;

/**
 * Location services on the Tencent map: each call gives a new provider, bound to the screen that
 * asks for it.
 */
public class LocationServiceFactoryImpl implements LocationServiceFactory {

    @Override
    public LocationServiceProvider getLocationProvider() {
        return new LocationServiceProviderImpl();
    }
}
